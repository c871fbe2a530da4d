package com.zallador.cis.workplace;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The framework's own pages (HTMLBasedGUI) that the code opens: static pages, the grid export popup. */
public class FrameworkPagesTest
{
	@Test
	public void pagesNamedByTheCodeAnswer() throws Exception
	{
		String[] pages = { "general/aboutBlank.html", "general/blankpage.html", "general/sessiontimeout.html",
				"general/browserswitchonerror.html", "empty.html", "toolnotavailable.html", "popupExportGridItems.html",
				"com.zallador.cis.workplace.MFActivitiesWithMenu.html", "images/cut.gif" };
		for (String page : pages)
			assertEquals(page, 200, get("/HTMLBasedGUI/" + page).statusCode());
	}

	@Test
	public void gridExportPopupShowsTheGridText() throws Exception
	{
		String sid = "CASA_export";
		String model = "com.zallador.cis.adapter.ndodemo+bindings";
		connector(sid, tag("init", "P1", model, "/ndodemo/bindings.html", null));
		String r = connector(sid, tag("invoke", "P1", model, "/ndodemo/bindings.html", "gridrows.onCopyAllToClipboard")
				+ prop("cISAddons.popupexport", "true")).body();
		// a page popup whose adapter, included in the answer, holds the grid as text
		assertTrue(r, r.contains("/HTMLBasedGUI/popupExportGridItems.html") && r.contains(record("thetext", "b\na\n")));
	}
}
