/*
 * Publishes a layout with text ids greet and bye through the editor's generateAndSave. It then
 * loads the layout into the translator, in a separate session per language pair, and saves edited
 * lines into the file of the first language. A second test checks bad language values and a
 * pending change at endProcess.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The literal translator edits the texts of a published layout in two languages. */
public class TranslatorTest
{
	static final String TRANSLATE = "com.zallador.cis.editor.TranslateAdapter";
	static final String TRANSLATEPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.translate.html";

	/**
	 * Inits the translator page and invokes load with the project, file name demo and both
	 * languages; returns the load response body, where refusals appear as messageLongText.
	 */
	static String load(String sid, String project, String language1, String language2) throws Exception
	{
		connector(sid, tag("init", "P1", TRANSLATE, TRANSLATEPAGE, null));
		return connector(sid, tag("invoke", "P1", TRANSLATE, TRANSLATEPAGE, "load") + prop("project", project)
				+ prop("fileName", "demo") + prop("language1", language1) + prop("language2", language2)).body();
	}

	@Test
	public void editsTextsInTwoLanguages() throws Exception
	{
		Path p = root().resolve("translatedemo");
		Files.createDirectories(p.resolve("xml"));
		Files.createDirectories(p.resolve("multilanguage/en"));
		Files.createDirectories(p.resolve("multilanguage/de"));
		Files.writeString(p.resolve("xml/demo.xml"), "<page model=\"com.acme.DemoAdapter\"><pagebody>"
				+ "<itr><label textid=\"greet\"/><label textid=\"bye\"/></itr></pagebody></page>");
		Files.writeString(p.resolve("multilanguage/en/demo.csv"), "greet;Hello\n");
		// publish the layout: its access file names the page and its text ids
		connector("TL_ed", tag("init", "P1", EDITOR, PAGE, null) + prop("project", "translatedemo") + prop("layout", "demo"));
		// Publishing runs in the editor's own session, before any translator session loads the
		// layout.
		connector("TL_ed", tag("invoke", "P1", EDITOR, PAGE, "generateAndSave"));

		String r = load("TL_en", "translatedemo", "en", "de");
		assertEquals("demo.csv", value(r, "translationFileName"));
		// The written file shows items[0] was bye although only greet has an English text: lines
		// are ordered by text id, bye before greet.
		connector("TL_en", tag("invoke", "P1", TRANSLATE, TRANSLATEPAGE, "save") + prop("lines.items[0].text1", "Good bye"));
		assertEquals("bye;Good bye\ngreet;Hello\n", Files.readString(p.resolve("multilanguage/en/demo.csv")));

		load("TL_de", "translatedemo", "de", "en");
		// With no German file yet, items[0] is bye and items[1] greet, giving bye;Tschuess then
		// greet;Hallo.
		connector("TL_de", tag("invoke", "P1", TRANSLATE, TRANSLATEPAGE, "save") + prop("lines.items[0].text1", "Tschuess")
				+ prop("lines.items[1].text1", "Hallo"));
		assertEquals("bye;Tschuess\ngreet;Hallo\n", Files.readString(p.resolve("multilanguage/de/demo.csv")));
	}

	@Test
	public void badLanguageAndUnsavedChanges() throws Exception
	{
		Files.createDirectories(root().resolve("translateerr/multilanguage/en"));
		// Empty languages are refused before anything else is checked.
		assertEquals("Please specify the language.", value(load("TL_err1", "translateerr", "", ""), "messageLongText"));
		// A language1 of ../../cis is refused with the project and file name message.
		assertEquals("Please specify the project and a valid text file name.", value(load("TL_err2", "translateerr", "../../cis", ""), "messageLongText"));
		// newTextId leaves an unsaved change, so endProcess asks through the yes/no popup instead
		// of ending.
		connector("TL_err2", tag("invoke", "P1", TRANSLATE, TRANSLATEPAGE, "newTextId"));
		String r = connector("TL_err2", tag("invoke", "P1", TRANSLATE, TRANSLATEPAGE, "endProcess")).body();
		assertEquals("/HTMLBasedGUI/popupyesno.html", value(r, "nextPopup"));
	}
}
