package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;
import static org.junit.Assume.*;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The UTF-8 check lists the layout and literal files of a project that read differently in
 * the platform encoding and converts the selected ones to UTF-8.
 */
public class UnicodeTransferTest
{
	static final String UTF = "com.zallador.cis.editor.UnicodeTransfer";
	static final String UTFPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.unicodetransfer.html";

	@Test
	public void listsAndConvertsANonUtf8File() throws Exception
	{
		String sid = "UT_convert";
		connector(sid, tag("init", "P1", UTF, UTFPAGE, null));
		assertEquals("Please choose a project.", value(connector(sid, tag("invoke", "P1", UTF, UTFPAGE, "onCheckUTF8")).body(), "messageLongText"));

		// only a platform encoding other than UTF-8 reads such a file differently
		assumeFalse(Charset.defaultCharset().equals(StandardCharsets.UTF_8));
		Path p = root().resolve("convertdemo");
		Files.createDirectories(p.resolve("xml"));
		Files.createDirectories(p.resolve("multilanguage/de"));
		Files.writeString(p.resolve("xml/demo.xml"), "<page/>\n");
		Files.write(p.resolve("multilanguage/de/demo.csv"), "greet;Gr\u00fc\u00dfe\n".getBytes(Charset.defaultCharset()));
		connector(sid, tag("invoke", "P1", UTF, UTFPAGE, "onCheckUTF8") + prop("projectName", "convertdemo"));
		// a second session lists the file too
		connector("UT_convert2", tag("init", "P1", UTF, UTFPAGE, null));
		connector("UT_convert2", tag("invoke", "P1", UTF, UTFPAGE, "onCheckUTF8") + prop("projectName", "convertdemo"));
		// lines: layout header, literal header, the csv file, total
		connector(sid, tag("invoke", "P1", UTF, UTFPAGE, "onConvertSelected") + prop("lines.items[2].selected", "true"));
		assertEquals("greet;Gr\u00fc\u00dfe\r\n", Files.readString(p.resolve("multilanguage/de/demo.csv"), StandardCharsets.UTF_8));
		assertEquals("<page/>\n", Files.readString(p.resolve("xml/demo.xml")));
		// its list is older than the conversion: converting it once more leaves the file alone
		connector("UT_convert2", tag("invoke", "P1", UTF, UTFPAGE, "onConvertSelected") + prop("lines.items[2].selected", "true"));
		assertEquals("greet;Gr\u00fc\u00dfe\r\n", Files.readString(p.resolve("multilanguage/de/demo.csv"), StandardCharsets.UTF_8));
	}

	@Test
	public void leavesAUtf8FileAlone() throws Exception
	{
		assumeFalse(Charset.defaultCharset().equals(StandardCharsets.UTF_8));
		String sid = "UT_utf8";
		Path p = root().resolve("utf8demo");
		Files.createDirectories(p.resolve("xml"));
		Files.createDirectories(p.resolve("multilanguage/de"));
		Files.writeString(p.resolve("multilanguage/de/demo.csv"), "greet;Gr\u00fc\u00dfe\n", StandardCharsets.UTF_8);
		connector(sid, tag("init", "P1", UTF, UTFPAGE, null));
		connector(sid, tag("invoke", "P1", UTF, UTFPAGE, "onCheckUTF8") + prop("projectName", "utf8demo"));
		// the file is not listed, so line 2 is the total and converting it changes nothing
		connector(sid, tag("invoke", "P1", UTF, UTFPAGE, "onConvertSelected") + prop("lines.items[2].selected", "true"));
		assertEquals("greet;Gr\u00fc\u00dfe\n", Files.readString(p.resolve("multilanguage/de/demo.csv"), StandardCharsets.UTF_8));
	}
}
