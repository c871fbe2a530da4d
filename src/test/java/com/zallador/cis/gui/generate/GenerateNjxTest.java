package com.zallador.cis.gui.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * With the shipped cisconfig.xml (NATPAGELayoutProcessor, XSDGenerationAddon and the NATPAGE
 * tag notification handler) a NJX page gets its title, its movable grid columns become flex tags,
 * and its host adapter (.NS8) and data area (.NSA) are written; the internal validation property of
 * a decimal field in a grid row stays out of the data area.
 */
public class GenerateNjxTest {

	@Test
	public void layoutProcessorNumbersAndRewritesTheNjxPage() throws Exception {
		Path home = Path.of(System.getProperty("build.dir", "target"), "generatenjx").toAbsolutePath();
		HTMLGeneratorTest.copyTree(Path.of("src/test/resources/generatenjx"), home);
		Files.createDirectories(home.resolve("cis/config"));
		for (String f : new String[] { "cisconfig.xml", "editor.xml", "controllibraries.xml" })
			Files.copy(Path.of("src/main/webapp/cis/config", f), home.resolve("cis/config/" + f));
		Files.createDirectories(home.resolve("njx/accesspath"));
		System.setProperty("cis.home", home.toString());
		String d = home.resolve("njx") + "/";
		HTMLGenerator.main(new String[] { d + "xml/orders.xml", d + "orders.html", d + "orders.log", d + "accesspath/orders.access" });
		assertEquals("0", System.getProperty("/zallador/cis/htmlgenerator/exitstatus"));
		HTMLGeneratorTest.assertHas(Files.readString(home.resolve("njx/orders.html")), "<title>Orders</title>");
		// column header 7 and field 11 (after the inserted flex line 10) became movable columns
		HTMLGeneratorTest.assertHas(Files.readString(home.resolve("njx/accesspath/orders.access")),
				"V==>\\+xciMovableCols\\+lines_h\\.007_name=control;gridcolheader;propref;name",
				"V==>\\+xciMovableCols\\+lines_c\\.00011_name=control;field;valueprop;name");
		HTMLGeneratorTest.assertHas(Files.readString(home.resolve("njx/orders.log")), "<flexfield> \\(\\d+\\)\\s*xsdType/xs:string datatype/string flexprop/lines_c");
		HTMLGeneratorTest.assertHas(Files.readString(home.resolve("njx/nat/ORDERS.NS8")), "PROCESS PAGE U'/njx/orders'");
		String pda = Files.readString(home.resolve("njx/nat/ORDERDA.NSA"));
		HTMLGeneratorTest.assertHas(pda, "DYNAMIC", "2 AMOUNT \\(N7\\.2\\)");
		assertFalse(pda, pda.contains("__ZZZ"));
	}
}
