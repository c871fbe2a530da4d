/*
 * Runs the two generator mains against the webapp's config. The DTD main reads editor.xml in
 * place, while the XSD main takes a home folder, so the config tree is first copied into a
 * temporary home under cis/config.
 */
package com.zallador.cis.editor;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;

/** The CreateEditorDTD and CreateEditorXSD mains write the DTD and XSD of editor.xml. */
public class EditorMainsTest
{
	static final Path CONFIG = Path.of("src/main/webapp/cis/config");

	@Test
	public void dtdAndXsdFromEditorXml() throws Exception
	{
		Path home = Files.createTempDirectory("editormains");
		try (Stream<Path> s = Files.walk(CONFIG))
		{
			// The cast to Iterable lets a for loop walk the stream; walk lists each directory
			// before its contents, so each target folder exists before its files are copied.
			for (Path f : (Iterable<Path>) s::iterator)
			{
				Path t = home.resolve("cis/config").resolve(CONFIG.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(t);
				else
					Files.copy(f, t);
			}
		}
		Path dtd = home.resolve("editor.dtd");
		CreateEditorDTD.main(new String[] { CONFIG.resolve("editor.xml").toString(), dtd.toString() });
		String text = Files.readString(dtd);
		assertTrue(text, text.contains("<!ELEMENT textgrid2 (column)*>") && text.contains("<!ELEMENT bmobile:accordion (bmobile:accordionitem)*>"));
		assertTrue(text, text.contains("flush (server | screen) #IMPLIED"));

		// The copied editor.xsd is deleted so that the assertions below read a file written by the
		// XSD main, not the copy.
		Files.delete(home.resolve("cis/config/xsd/editor.xsd"));
		// Besides editor.xsd, this main writes bmobile.xsd, datatype.xsd and the datatypes.txt
		// named here, all checked below.
		CreateEditorXSD.main(new String[] { home.toString(), "false", home.resolve("datatypes.txt").toString() });
		String xsd = Files.readString(home.resolve("cis/config/xsd/editor.xsd"));
		assertTrue(xsd, xsd.contains("<xs:element name=\"page\" type=\"pagetype\"/>"));
		assertTrue(xsd, xsd.contains("<xs:element name=\"label\" type=\"labeltype\"/>"));
		assertTrue(xsd, xsd.contains("<xs:element name=\"column\" type=\"columntype\"/>"));
		assertTrue(Files.readString(home.resolve("cis/config/xsd/bmobile.xsd")).contains("<xs:element name=\"button\" type=\"buttontype\"/>"));
		assertTrue(Files.readString(home.resolve("cis/config/xsd/datatype.xsd")).contains("flush"));
		assertTrue(Files.readString(home.resolve("datatypes.txt")).contains("//server : screen"));
	}
}
