package com.zallador.cis.test.adapterlistener;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job W5: the listener named in a page's cit_adapterlisteners preset disables the popup parent. */
public class ConfigParentPopupTest
{
	static final String HELLO = "com.zallador.cis.server.testadapters.HelloAdapter";

	@Test
	public void listenerNamedInThePresetDisablesThePopupParent() throws Exception
	{
		String r = connector("CASA_pp", tag("init", "P1", HELLO, "/cisdemos/popupparent.html", null)).body();
		assertTrue(r, r.contains(record("popupparentdisabled", "true")));

		r = connector("CASA_pp", tag("init", "P2", HELLO, "/cisdemos/hello.html", null)).body();
		assertTrue(r, r.contains(record("popupparentdisabled", "false")));
	}
}
