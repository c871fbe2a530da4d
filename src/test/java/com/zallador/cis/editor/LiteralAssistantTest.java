/*
 * Builds a project whose layout has labels greet and bye, with an English file holding only greet
 * and a German file holding both, opens it on the editor's second tab and works the text view
 * adapter in the same session. Edits travel with onRefreshLanguage2 and are written by the
 * editor's onSave. A blocked write and an unreadable language file surface as the editor page's
 * messageLongText.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The literal assistant of the editor lists and edits the texts of the previewed page. */
public class LiteralAssistantTest
{
	/**
	 * Adapter class and page of the text view; the same sessions also address the editor through
	 * EDITOR and PAGE.
	 */
	static final String TEXTS = "com.zallador.cis.editor.EditorViewMultiLanguage6Adapter";
	static final String TEXTPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.editorviewmultilanguage6.html";

	/** Opens the layout (labels with text ids greet and bye) of a project with texts in en and de. */
	static Path openProject(String sid, String project) throws Exception
	{
		// Files.writeString replaces earlier content and createDirectories accepts existing
		// folders, so a rerun starts from the same texts; the editor is then inited on layout demo
		// and switched to tab 2 before any text view request.
		Path p = root().resolve(project);
		Files.createDirectories(p.resolve("xml"));
		Files.createDirectories(p.resolve("multilanguage/en"));
		Files.createDirectories(p.resolve("multilanguage/de"));
		Files.writeString(p.resolve("xml/demo.xml"), "<page model=\"com.acme.DemoAdapter\"><pagebody>"
				+ "<itr><label textid=\"greet\"/><label textid=\"bye\"/></itr></pagebody></page>");
		Files.writeString(p.resolve("multilanguage/en/demo.csv"), "greet;Hello\n");
		Files.writeString(p.resolve("multilanguage/de/demo.csv"), "greet;Hallo\nbye;Tschuess\n");
		connector(sid, tag("init", "P1", EDITOR, PAGE, null) + prop("project", project) + prop("layout", "demo"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onTab2"));
		return p;
	}

	@Test
	public void editsTheTextsOfThePage() throws Exception
	{
		Path p = openProject("ED_texts", "textsdemo");
		String r = connector("ED_texts", tag("model", "P1", TEXTS, TEXTPAGE, null)).body();
		assertEquals("demo", value(r, "pagename"));
		// fileContentAsString holds the first language's file, here the English one with its
		// single greet line.
		assertEquals("greet;Hello\n", value(r, "fileContentAsString"));
		// the text id of the page without text comes second; compare with German
		connector("ED_texts", tag("invoke", "P1", TEXTS, TEXTPAGE, "onRefreshLanguage2")
				+ prop("lines.items[1].text1", "Good bye") + prop("language2", "de"));
		// An empty message after the refresh shows the edit went through without error.
		assertEquals("", value(connector("ED_texts", tag("refresh", "P1", EDITOR, PAGE, null)).body(), "messageLongText"));
		connector("ED_texts", tag("invoke", "P1", EDITOR, PAGE, "onSave"));
		// The written file holds the new bye text beside the existing greet line, ordered bye then
		// greet.
		assertEquals("bye;Good bye\ngreet;Hello\n", Files.readString(p.resolve("multilanguage/en/demo.csv")));
	}

	@Test
	public void aFailedSaveBeforeChangingTheLanguageKeepsTheLanguage() throws Exception
	{
		String sid = "ED_textslang";
		Path p = openProject(sid, "textslang");
		connector(sid, tag("model", "P1", TEXTS, TEXTPAGE, null));
		// the English file cannot be written: a folder stands in its place
		Files.delete(p.resolve("multilanguage/en/demo.csv"));
		Files.createDirectories(p.resolve("multilanguage/en/demo.csv"));
		// Changing language1 to de with an unsaved edit asks through a yes/no popup; onYes tries
		// to save first, that write fails, and the check on language1 below shows the switch is
		// not taken.
		String r = connector(sid, tag("invoke", "P1", TEXTS, TEXTPAGE, "onRefreshLanguage2") + prop("lines.items[1].text1", "Good bye")
				+ prop("language2", "de") + prop("language1", "de")).body();
		assertEquals("/HTMLBasedGUI/popupyesno.html", value(r, "nextPopup"));
		connector(sid, tag("invoke", "P1", "com.zallador.cis.popups.PopupYesNoModel", "/HTMLBasedGUI/popupyesno.html", "onYes"));
		r = connector(sid, tag("refresh", "P1", EDITOR, PAGE, null)).body();
		assertTrue(value(r, "messageLongText"), value(r, "messageLongText").contains("Could not write file"));
		// language1 is read from the text view itself, where it still says en.
		assertEquals("en", value(connector(sid, tag("refresh", "P1", TEXTS, TEXTPAGE, null)).body(), "language1"));
	}

	@Test
	public void missingSecondLanguageFile() throws Exception
	{
		openProject("ED_textserr", "textserr");
		connector("ED_textserr", tag("invoke", "P1", TEXTS, TEXTPAGE, "onRefreshLanguage2") + prop("language2", "fr"));
		// the text view reports through the editor page
		String r = connector("ED_textserr", tag("refresh", "P1", EDITOR, PAGE, null)).body();
		// The message names the full path of the fr file that onRefreshLanguage2 tried to read.
		assertEquals("The text file " + root().resolve("textserr/multilanguage/fr/demo.csv") + " cannot be read.", value(r, "messageLongText"));
	}
}
