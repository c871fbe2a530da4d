/*
 * Checks that a language-selection page changes the session's language and that the next page
 * initialised in that session shows its labels in that language. The workplace is initialised
 * first in the same session; then pages 1 and 2 take turns, and each init reads the language
 * stored by the invoke before it.
 */
package com.zallador.cis.test.workplace;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The language-selection pages switch the session language; the next page's texts follow. */
public class LanguageSelectionTest
{
	static final String PAGE = "/HTMLBasedGUI/com.zallador.cis.test.workplace.LanguageSelection";
	static final String ADAPTER = "com.zallador.cis.test.workplace.LanguageSelectionAdapter";

	/**
	 * Appends n to both the adapter and page names, so n=1 picks LanguageSelectionAdapter1 with
	 * LanguageSelection1.html; body is sent after the request tag.
	 */
	static String page(String sid, String type, String pid, int n, String param, String body) throws Exception
	{
		return connector(sid, tag(type, pid, ADAPTER + n, PAGE + n + ".html", param) + body).body();
	}

	@Test
	public void eachPageSwitchesTheLanguageAndTheNextPageFollows() throws Exception
	{
		String sid = "CASA_lang";
		connector(sid, tag("init", "P1", "com.zallador.cis.workplace.MFWorkplaceAdapter",
				"/HTMLBasedGUI/com.zallador.cis.workplace.MFWorkplace.html", null));

		// Before any change the page answers its English label.
		String r = page(sid, "init", "101", 1, null, "");
		assertTrue(r, r.contains(record("$language", "Language")));
		// the field may hold the Natural language number; the page stores the CIS code for it
		page(sid, "invoke", "101", 1, "onLanguageChanged", prop("language", "2"));

		r = page(sid, "init", "102", 2, null, "");
		assertTrue(r, r.contains(record("$language", "Sprache")) && r.contains(record("language", "de")));
		// Number "1" switches back, so page 1 answers the English label and the stored code "en".
		page(sid, "invoke", "102", 2, "onLanguageChanged", prop("language", "1"));

		r = page(sid, "init", "103", 1, null, "");
		assertTrue(r, r.contains(record("$language", "Language")) && r.contains(record("language", "en")));
	}
}
