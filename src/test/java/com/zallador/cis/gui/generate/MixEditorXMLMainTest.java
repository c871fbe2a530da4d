package com.zallador.cis.gui.generate;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * MixEditorXML main, run as a command line tool (nothing initialised), merges editor.xml
 * with an editor extension file; it reports failures only (stack trace on stderr).
 */
public class MixEditorXMLMainTest {

	static final String EDITOR = "src/main/webapp/cis/config/editor.xml";
	static final String EXT = "src/test/resources/generate/demo/cisconfig/editor.xml";

	@Test
	public void mainMergesEditorXmlWithTheExtension() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			MixEditorXML.main(new String[] { EDITOR, EXT });
			assertEquals("", captured.toString());
			// the merge main made: the editor's tags and the extension's macro
			HTMLGeneratorTest.assertHas(MixEditorXML.buildCombinedXML(EDITOR, new String[] { EXT }),
					"<tag name=\"page\"", "<tag name=\"demo:greeting\"[\\s\\S]*<taginstance>");
			// an extension that is not well-formed is reported
			MixEditorXML.main(new String[] { EDITOR, "src/test/resources/generate/demo/xml/bad.xml" });
			HTMLGeneratorTest.assertHas(captured.toString(), "SAXParseException");
		} finally {
			System.setErr(err);
		}
	}
}
