/*
 * Drives the editor's file name popup in one session. The style sheet action opens the popup. onOK
 * refuses a file outside the allowed directory with a message. onOK with the project's CSS file,
 * followed by the editor's onSave, writes a relative stylesheetfile attribute into the layout.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The file name input of the editor takes a style sheet file of the CIS directory for the page. */
public class FileNameInputTest
{
	/**
	 * Adapter class and page of the popup; every popup request names both.
	 */
	static final String INPUT = "com.zallador.cis.editor.EditorFileInputToolbarwithTreeAdapter";
	static final String INPUTPAGE = "/HTMLBasedGUI/popupfilenameinputtree.html";

	@Test
	public void choosesAStyleSheetFile() throws Exception
	{
		Path p = sampleProject("filenamedemo");
		Files.createDirectories(p.resolve("styles"));
		Files.writeString(p.resolve("styles/my.css"), ".PAGEBody {}\n");
		String sid = "ED_filename";
		open(sid, "filenamedemo");
		String r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onStyleSheet")).body();
		assertEquals(INPUTPAGE, value(r, "nextPopup"));

		r = connector(sid, tag("invoke", "P1", INPUT, INPUTPAGE, "onOK") + prop("fileName", "/tmp/my.css")).body();
		// Both a file outside the project and a file inside it that is no style sheet get the same
		// message naming root().
		assertEquals("The file must lie below " + root() + "/", value(r, "messageLongText"));
		r = connector(sid, tag("invoke", "P1", INPUT, INPUTPAGE, "onOK") + prop("fileName", p.resolve("xml/demo.xml").toString())).body();
		assertEquals("The file must lie below " + root() + "/", value(r, "messageLongText"));

		connector(sid, tag("invoke", "P1", INPUT, INPUTPAGE, "onOK") + prop("fileName", p.resolve("styles/my.css").toString()));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onSave"));
		// The stored value is relative to the layout: the absolute path of
		// filenamedemo/styles/my.css becomes ../filenamedemo/styles/my.css.
		assertTrue(Files.readString(p.resolve("xml/demo.xml")).contains("stylesheetfile=\"../filenamedemo/styles/my.css\""));
	}
}
