/*
 * Generates layouts from a copied CIS home through HTMLGenerator.main and checks the written HTML,
 * JavaScript library page, log, access file, XSD and protocol files with regular expressions.
 * setUpHome builds the home once for the class and sets cis.home. Every test but the protocol test
 * calls generate, which passes the four standard paths and returns the exit status the generator
 * leaves in a system property. The tests cover pages of several control families, a macro,
 * property naming in XSD and protocol, and the error paths with exit status 2. All tests share one
 * home, so generating a page again overwrites its earlier outputs.
 */
package com.zallador.cis.gui.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallador.cis.gui.protocol.Protocol;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTMLGenerator main, the tag handler families, macros, the page XSD, the
 * protocol and the generator's error paths. The CIS home is a copy of
 * src/test/resources/generate with the shipped editor.xml and controllibraries.xml.
 */
public class HTMLGeneratorTest {

	/**
	 * Absolute CIS home below build.dir (default target), set by setUpHome and used by generate,
	 * read and errorPaths.
	 */
	static Path s_home;

	@BeforeClass
	public static void setUpHome() throws Exception {
		s_home = Path.of(System.getProperty("build.dir", "target"), "htmlgenerator").toAbsolutePath();
		copyTree(Path.of("src/test/resources/generate"), s_home);
		// The shipped editor.xml and controllibraries.xml join the copied config; Files.copy
		// without options throws if a target exists, so the test resources must not hold these two
		// files.
		for (String f : new String[] { "editor.xml", "controllibraries.xml" })
			Files.copy(Path.of("src/main/webapp/cis/config", f), s_home.resolve("cis/config/" + f));
		// accesspath must exist because generate names every access file inside it.
		Files.createDirectories(s_home.resolve("demo/accesspath"));
		// Set only once the home is complete, so every generate call in this class runs against
		// it.
		System.setProperty("cis.home", s_home.toString());
	}

	/**
	 * Replaces to with a copy of from. The old tree is deleted deepest first: reverse-sorted paths
	 * put a/b/c before a/b before a, so each directory is empty when File.delete reaches it.
	 * Files.walk lists a directory before its contents, and copying a directory creates an empty
	 * one, so each file's parent exists when the file is copied; from itself relativizes to "" and
	 * becomes to.
	 */
	static void copyTree(Path from, Path to) throws Exception {
		if (Files.exists(to))
			try (Stream<Path> s = Files.walk(to)) {
				s.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
			}
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
	}

	/** runs HTMLGenerator.main on demo/xml/&lt;page&gt;.xml, returns the exit status */
	static int generate(String page, String... more) {
		String d = s_home.resolve("demo") + "/";
		// The four arguments in order are layout XML, HTML, log and access file; page custom gives
		// demo/xml/custom.xml, demo/custom.html, demo/custom.log and
		// demo/accesspath/custom.access, with any extra arguments appended after them.
		String[] args = { d + "xml/" + page + ".xml", d + page + ".html", d + page + ".log", d + "accesspath/" + page + ".access" };
		List<String> all = new java.util.ArrayList<>(Arrays.asList(args));
		all.addAll(Arrays.asList(more));
		HTMLGenerator.main(all.toArray(new String[0]));
		// parseInt throws if the generator left the property unset, so a run that never sets it
		// fails here rather than passing.
		return Integer.parseInt(System.getProperty("/zallador/cis/htmlgenerator/exitstatus"));
	}

	static String read(String name) throws Exception {
		return Files.readString(s_home.resolve("demo/" + name));
	}

	/**
	 * Each regex only has to match somewhere in the text (find, not matches); without MULTILINE, ^
	 * anchors to the start of the whole text.
	 */
	static void assertHas(String text, String... regexes) {
		for (String r : regexes)
			assertTrue("missing " + r, Pattern.compile(r).matcher(text).find());
	}

	@Test
	public void mainWritesPageLibrariesLogAndAccessFile() throws Exception {
		assertEquals(0, generate("custom"));
		String html = read("custom.html");
		// ^<!DOCTYPE html> therefore requires the page to begin with the doctype; the library page
		// name follows the layout, custom giving custom_JLIBS.html.
		assertHas(html, "^<!DOCTYPE html>", "<iframe name='csciframe' src='custom_JLIBS.html'", "function casaInitPage\\(\\)");
		assertHas(read("custom_JLIBS.html"), "<script src=\"\\.\\./HTMLBasedGUI/general/cisbasic1\\.js\">");
		assertHas(read("custom.log"), "<page> \\(1\\)");
		// P==> entries name properties, as the protocol test's access paths P==>amount and
		// P==>gridlines also show.
		assertHas(read("accesspath/custom.access"), "J==>demo.CustomAdapter", "P==>address.zipCode");
	}

	@Test
	public void classicHandlersRenderUnderTheirParents() throws Exception {
		assertEquals(0, generate("classic"));
		String html = read("classic.html");
		// Back-references tie an id to its later use: SPLIT_(\d+)_1 must be followed by SPLIT_
		// with the same number and _2.
		assertHas(html, "casabacstylesheet", // PGHEAD through PAGE
				"<select  id='CFIX_\\d+'", "C\\.iccCOMBOFIX", "MENUBUTTON begin", "reactOnModelUpdateMENUBUTTON",
				"MENU begin", "C\\.initCasaControlMENU", "type=\"radio\"", "C\\.initCasaControlRADIOBUTTON",
				"C\\.iccFIELD\\(CF_\\d+,romu\\d+,C\\.reactFIELD,'city'", "<td width=\"100px\"  id=\"STATUSBARSTATUSBAR\"",
				"id=\"tab1\"[^>]*class='TABPAGETable'", "id='STP_\\d+_sub1'", "id='SPLIT_(\\d+)_1'[\\s\\S]*id='SPLIT_\\1_2'",
				"C\\.iccRESIZABLE", "C\\.iccGRIDCOLHEADER", "C\\.iccSELECTOR", "C\\.iccTREENODE\\(", "C\\.iccTREENODE3",
				"C\\.iccTREENODE4", "C\\.iccTEXTGRID\\(C_\\d+,romu\\d+,'orders\\.items'", "CASA_withblockscrolling",
				"C\\.iccSTR", "id='STATUSBAR\\d+'");
	}

	@Test
	public void serverSideScrollingGridsPassTheirSingleSelectProperty() throws Exception {
		assertEquals(0, generate("classic"));
		// classic.html is generated again here, so this check does not depend on test order.
		assertHas(read("classic.html"), "CASA_singleselectprop = 'rowsSingle';", "CASA_singleselectprop = 'items\\.singleSelectProp';");
	}

	@Test
	public void bmobileHandlersRenderUnderTheirParents() throws Exception {
		assertEquals(0, generate("mobile"));
		String html = read("mobile.html");
		// The same back-reference pattern pairs ids here, such as a PANELC number with the
		// collapsible PANEL of that number, or IFU and CA with one number.
		assertHas(html, "<body[^>]*>\\s*<div id='PAGECONTAINER' class='container-fluid'>",
				"id='PANELC(\\d+)'[\\s\\S]*class='mt-2 card-body collapse' id='PANEL\\1'", "C\\.iccBM_ICON",
				"<span id='CT_\\d+'", "C\\.iccBARTEXT", "<div class='col-auto'>", "C\\.iccBM_NUMBERINPUT",
				"card-link", "C\\.iccBM_TAGINPUT", "C\\.iccBM_TAGAUTOCOMPLETE", "<b>\\s*raw html</b>", "BMOBILE:FTEXT begin",
				"id='(C_\\d+)' class='accordion'[\\s\\S]*C\\.iccACCORDIONITEM[\\s\\S]*", "data-bs-parent=\"#C_\\d+\"",
				"C\\.iccACCORDIONHEADER", "id='side' class='offcanvas offcanvas-start'", "id=\"sideLabel\"",
				"id='IFU_(\\d+)'[\\s\\S]*<img alt='' class='img-fluid' id='CA_\\1'", "onIMAGEPreview(\\d+)\\(\\) [\\s\\S]*'javascript:parent\\.onIMAGEPreview\\1'",
				"id='MU_(\\d+)'[\\s\\S]*<canvas class='embed-responsive-item' id='CA_\\1'", "id='VD_(\\d+)'[\\s\\S]*C\\.iccBM_MEDIAUPLOAD\\([^)]*'VD_\\1'",
				"C\\.iccVIDEO", "<th class='gridselectoricons", "'gridlines\\.onSelectAll'", "C\\.iccBM_GRID\\([^)]*'gridlines',3,'Selector,,selected,'",
				"<td class='griditem", "CASA_colinfos\\[0\\]\\.property='column'", "C\\.iccBM_SIMPLEGRID",
				"C\\.iccBM_SUBPAGE", "C\\.initCasaControlSUBCISPAGE", "C\\.iccBM_BUTTON");
	}

	@Test
	public void customControlsOfTheTestPackageRenderAndExpand() throws Exception {
		assertEquals(0, generate("custom"));
		String html = read("custom.html");
		// The property paths inside quotes check that the custom controls expand their references,
		// such as contacts.items[1].phone.
		assertHas(html, "The text is: <b>Hello</b>", "NJXDEMOSPAN\\d+[\\s\\S]*csciframe\\.registerListener",
				"'address\\.zipCode'", "C\\.iccBUTTON\\(CB_\\d+,'address\\.onCheck'", "'contacts\\.items\\[1\\]\\.phone'");
	}

	@Test
	public void macroOfTheEditorExtensionIsExpanded() throws Exception {
		assertEquals(0, generate("macro"));
		assertHas(read("macro.html"), "class='LABELCellText' >Good morning<", "class='LABELCellText' >Hi<");
	}

	@Test
	public void xsdOfThePageDataIsWritten() throws Exception {
		assertEquals(0, generate("custom"));
		String xsd = read("xml/custom.xsd");
		// The XSD gives each dotted prefix its own complex type, e.g. address.city becomes element
		// city inside addressType, and lists methods such as address.onCheck as enumeration
		// values.
		assertHas(xsd, "<xs:complexType name=\"addressType\"><xs:sequence><xs:element name=\"city\"",
				"<xs:element name=\"contacts\" minOccurs=\"0\" maxOccurs=\"unbounded\" type=\"pg:contactsType\"/>",
				"<xs:enumeration value=\"address\\.onCheck\"/>");
	}

	@Test
	public void xsdHoldsASimplePropertyNamedFullnameBesideDottedOnes() throws Exception {
		assertEquals(0, generate("xsdnames"));
		// A plain property named fullname is written as its own element and does not clash with
		// the person type built from dotted names.
		assertHas(read("xml/xsdnames.xsd"), "<xs:element name=\"fullname\"",
				"<xs:complexType name=\"personType\"><xs:sequence><xs:element name=\"city\"");
	}

	@Test
	public void protocolHoldsPropertiesMethodsAndAccessPaths() throws Exception {
		// Unlike main, the generator is used directly: project and layout are set before
		// generateHTML, which takes the XML text rather than a file path, and getProtocol reads
		// the result afterwards.
		HTMLGenerator hg = new HTMLGenerator();
		hg.setProject("demo");
		hg.setLayout("mobile");
		hg.generateHTML(read("xml/mobile.xml"));
		Protocol p = hg.getProtocol();
		assertEquals("demo.MobileAdapter", p.getJavaClassName());
		assertTrue(Arrays.asList(p.getProperties()).containsAll(Arrays.asList("amount", "gridlines", "videourl")));
		assertTrue(Arrays.asList(p.getMethods()).containsAll(Arrays.asList("onSave", "gridlines.onSelectAll", "onInfo")));
		assertTrue(Arrays.asList(p.getAccessPaths()).containsAll(Arrays.asList("P==>amount", "P==>gridlines")));
		// array indices become [*], the last one too, so the two fields share one property
		hg = new HTMLGenerator();
		// This second generator gets no project or layout, only the XML text.
		hg.generateHTML("<page model=\"demo.ArrayAdapter\"><pagebody><itr><field valueprop=\"names[0]\"/>"
				+ "<field valueprop=\"names[1]\"/></itr></pagebody></page>");
		assertEquals(Arrays.asList("names[*]"), Arrays.asList(hg.getProtocol().getProperties()));
	}

	@Test
	public void errorPaths() throws Exception {
		// unknown tag: logged, rendered by the default handler; missing attribute: protocol error
		assertEquals(2, generate("errors", "false", "null", "false", s_home.resolve("demo/errors.prot.xml").toString()));
		assertHas(read("errors.log"), "Can not create control handler tagName=NOSUCHTAG");
		assertHas(read("errors.prot.xml"), "tag=\"tabpage\"[^>]*>\\s*<message type=\"E\" text=\"Property ID is not set\"");
		assertHas(read("errors.html"), "</html>");
		// bad XML: the page is the parser's error
		assertEquals(2, generate("bad"));
		String html = read("bad.html");
		// With XML that cannot be parsed, the whole HTML file is the parser's error text, starting
		// with Error: and holding no html element.
		assertHas(html, "^Error: org.xml.sax.SAXParseException");
		assertFalse(html.contains("<html"));
	}
}
