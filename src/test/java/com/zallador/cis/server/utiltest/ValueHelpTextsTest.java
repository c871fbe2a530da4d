/*
 * Drives the translator page's project value help end to end and checks its texts and how '*'
 * patterns select ids. Within one session the steps must come in a fixed order: init the translate
 * page, open the value help there, init the valid-values popup, and only then send searches. Each
 * test uses its own session id, VH_1 or VH_2, so their popup states stay apart.
 */
package com.zallador.cis.server.utiltest;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The value help of the translator's project field shows the framework's texts
 * (HTMLBasedGUI/multilanguage/en) and searches with '*' as a wildcard.
 */
public class ValueHelpTextsTest
{
	static final String TRANSLATE = "com.zallador.cis.editor.TranslateAdapter";
	static final String TRANSLATEPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.translate.html";
	static final String VVR = "com.zallador.cis.server.util.ValidValuesRequestModel";
	static final String POPUP = "/HTMLBasedGUI/validvaluesrequest.html";

	/**
	 * Sends the popup's onSearch with the pattern as searchValue, so the popup must already be
	 * initialised in the same session.
	 */
	static Answer search(String sid, String value) throws Exception
	{
		return Answer.send(sid, VVR, POPUP, "invoke", "onSearch", "searchValue", value);
	}

	@Test
	public void valueHelpShowsItsTextsAndFindsByPrefixSuffixAndInfix() throws Exception
	{
		// The translate page is initialised first so that the openIdValueHelp invoke below reaches
		// its adapter in this session.
		Answer.send("VH_1", TRANSLATE, TRANSLATEPAGE, "init", null);
		Answer a = Answer.send("VH_1", TRANSLATE, TRANSLATEPAGE, "invoke", "openIdValueHelp", "param1", "project");
		assertEquals("Value Help", a.get("nextPopupTitle"));
		a = Answer.send("VH_1", VVR, POPUP, "init", null);
		assertEquals("Value", a.get("titles"));

		// A trailing '*' gives a prefix match, so "n*" finds both ids that start with n.
		a = search("VH_1", "n*");
		assertEquals(a.toString(), "", a.get("messageLongText"));
		// the matches, a separator line, then the whole list
		assertTrue(a.toString(), a.list("idValueLines", "id").startsWith("ndodemo,njxruntimetools,,"));
		// A leading '*' gives a suffix match, so only the id ending in "tools" comes first.
		assertTrue(search("VH_1", "*tools").list("idValueLines", "id").startsWith("njxruntimetools,,"));
		// A '*' in the middle matches as prefix "nd" plus suffix "o".
		assertTrue(search("VH_1", "nd*o").list("idValueLines", "id").startsWith("ndodemo,,"));
		// A trailing '*' also matches an empty rest, so the full id still finds itself.
		assertTrue(search("VH_1", "ndodemo*").list("idValueLines", "id").startsWith("ndodemo,,"));
	}

	@Test
	public void valueHelpNamesTheSearchThatFoundNothing() throws Exception
	{
		Answer.send("VH_2", TRANSLATE, TRANSLATEPAGE, "init", null);
		Answer.send("VH_2", TRANSLATE, TRANSLATEPAGE, "invoke", "openIdValueHelp", "param1", "project");
		Answer.send("VH_2", VVR, POPUP, "init", null);
		assertEquals("No value matches nodemo*.", search("VH_2", "nodemo*").get("messageLongText"));
		// Without '*' the value must equal a whole id, so "ndodem" does not find "ndodemo".
		assertEquals("No value matches ndodem.", search("VH_2", "ndodem").get("messageLongText"));
		// A blank value answers the hint text instead of a no-match message.
		assertEquals("Please enter a search value (* matches any characters).", search("VH_2", " ").get("messageLongText"));
	}
}
