package com.zallador.cis.test.adapterlistener;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The page that names the listener in its cit_adapterlisteners preset (macro adapterlisteners
 * of HTMLBasedGUI/cisconfig/editor.xml) opens its popups with the parent disabled; a page without it does not.
 */
public class ConfigParentPopupTest
{
	static final String ADAPTER = "com.zallador.cis.server.Adapter";
	static final String PAGE = "/HTMLBasedGUI/com.zallador.cis.test.adapterlistener.ConfigParentPopup.html";

	@Test
	public void listenerNamedInThePresetDisablesThePopupParent() throws Exception
	{
		String r = connector("CASA_pp", tag("init", "P1", ADAPTER, PAGE, null)).body();
		assertTrue(r, r.contains(record("popupparentdisabled", "true")));
		// the status bar's message popup
		r = connector("CASA_pp", tag("invoke", "P1", ADAPTER, PAGE, "reactonStatusBarHelpRequest")).body();
		assertTrue(r, r.contains(record("nextPopup", "/HTMLBasedGUI/statusbaroutput.html")) && r.contains(record("popupparentdisabled", "true")));

		r = connector("CASA_pp", tag("init", "P2", ADAPTER, "/HTMLBasedGUI/empty.html", null)).body();
		assertTrue(r, r.contains(record("popupparentdisabled", "false")));
	}
}
