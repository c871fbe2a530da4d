package com.zallador.cis.editor;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

/** The layout editor opens, changes, undoes, saves and previews a layout of a sample project. */
public class EditorTest
{
	static final String EDITOR = "com.zallador.cis.editor.EditorModel6";
	static final String PAGE = "/HTMLBasedGUI/com.zallador.cis.editor.editor6.html";
	static final String LOOSE = "/HTMLBasedGUI/com.zallador.cis.editor.editorloosedata.html";


	/** The value of a simple property in an answer (its record p, name length, value length, name, value). */
	static String value(String answer, String name)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("p" + String.format("%02d", name.length()) + "(\\d{5})"
				+ java.util.regex.Pattern.quote(name)).matcher(answer);
		assertTrue(name, m.find());
		return answer.substring(m.end(), m.end() + Integer.parseInt(m.group(1)));
	}

	/** A project folder with one layout: page, pagebody, itr with a label "Hello", an empty itr. */
	static Path sampleProject(String name) throws Exception
	{
		Path p = root().resolve(name);
		Files.createDirectories(p.resolve("xml"));
		Files.writeString(p.resolve("xml/demo.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<page model=\"com.zallador.cis.server.testadapters.HelloAdapter\">\n"
				+ "<pagebody><itr><label name=\"Hello\"/></itr><itr/></pagebody></page>\n");
		return p;
	}

	static String open(String sid, String project) throws Exception
	{
		return connector(sid, tag("init", "P1", EDITOR, PAGE, null) + prop("project", project) + prop("layout", "demo")).body();
	}

	/** Drops a control of the palette onto the tree node at the 1-based index. */
	static String drop(String sid, String control, int index) throws Exception
	{
		return connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlDropped")
				+ prop("controlSelectionIndex", "" + index) + prop("droppedControlDragInfo", control)).body();
	}

	/** The tag (dragInfo) of the palette icon with the given image, whose image is served. */
	static String icon(String answer, String image) throws Exception
	{
		java.util.Map<String, String> a = com.zallador.cis.ndo.NdoPageTest.answer(answer);
		String key = a.entrySet().stream().filter(e -> e.getValue().equals("../HTMLBasedGUI/images/" + image))
				.map(java.util.Map.Entry::getKey).findFirst().orElse("");
		assertTrue(image, key.endsWith(".imageURL"));
		assertEquals(image, 200, get("/HTMLBasedGUI/images/" + image).statusCode());
		return a.get(key.replaceAll("imageURL$", "dragInfo"));
	}

	@Test
	public void editLayoutUndoSaveAndPreview() throws Exception
	{
		Path p = sampleProject("layout");
		String sid = "ED_layout";
		String r = open(sid, "layout");
		assertTrue(r.contains("pagebody"));

		// the palette: the first group on top with its icons, the other groups below; a group chosen
		// from below goes on top and shows its icons
		assertTrue(r, r.contains("Controls") && r.contains("Responsive Controls"));
		String field = icon(r, "ctrlFIELD.gif");
		assertEquals("itr", icon(connector(sid, tag("invoke", "P1", EDITOR, PAGE, "bottomButtons.items[0].execute")).body(), "ctrlITR.gif"));
		drop(sid, field, 5);
		// select the label and rename it, then preview
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "4"));
		r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onPluginPreview") + prop("attributes.items[0].value", "Bye")).body();
		assertTrue(Files.readString(p.resolve("xml/ZZZZZZZZGenerated_demo_.xml")).contains("name=\"Bye\""));
		String url = r.substring(r.indexOf("subPageURL") + 10);
		url = url.substring(0, url.indexOf(".html") + 5);
		assertTrue(url, url.startsWith("/layout/ZZZZZZZZGenerated_demo_"));
		assertTrue(Files.readString(p.resolve(url.substring(8))).contains("Bye"));

		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "undo"));
		r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "generateAndSave")).body();
		String xml = Files.readString(p.resolve("xml/demo.xml"));
		assertTrue(xml, xml.contains("<field/>") && xml.contains("name=\"Hello\"") && !xml.contains("Bye"));
		String html = Files.readString(p.resolve("demo.html"));
		assertTrue(html.contains(">Hello<") && html.contains("<!-- FIELD"));
		assertTrue(Files.exists(p.resolve("accesspath/demo.access")));
	}

	@Test
	public void insertsAGridWithItsColumnsAndAResponsiveControl() throws Exception
	{
		Path p = sampleProject("griddemo");
		String sid = "ED_grid";
		open(sid, "griddemo");
		assertTrue(Arrays.asList(Configuration.getInstance().getSubNodesForTagGroup("Grids and Trees")).contains("textgrid2"));
		assertTrue(Arrays.asList(Configuration.getInstance().getSubNodesForTagGroup("Responsive Controls")).contains("bmobile:button"));
		// the empty itr takes the grid as sub node or the pagebody beside it: the menu offers both
		assertTrue(drop(sid, "textgrid2", 5).contains("Add as preceding Node"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "cISObjects1[0].reactOnSelect"));
		drop(sid, "bmobile:button", 2);
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "cISObjects1[1].reactOnSelect"));
		// the row table area comes with a repeat without "to": it writes the proposed rowcount rows
		drop(sid, "rowtablearea2", 2);
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "cISObjects1[1].reactOnSelect"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "generateAndSave"));
		String xml = Files.readString(p.resolve("xml/demo.xml"));
		assertTrue(xml, xml.contains("<itr>\n      <textgrid2 griddataprop=\"lines\"")
				&& xml.contains("<column name=\"Column Text\" width=\"100\" property=\"column\"/>")
				&& xml.contains("<bmobile:button styleclasses=\"btn-default\" name=\"Button\"/>\n    <rowtablearea2 griddataprop=\"lines\" rowcount=\"5\""));
		String html = Files.readString(p.resolve("demo.html"));
		assertTrue(html.contains("id='TG_") && html.contains("BMOBILE:BUTTON begin"));
		assertTrue(html, html.contains("lines.items[4].selected") && !html.contains("lines.items[5]"));
	}

	/** ndodemo's print layout opens with its PDF preview, takes a cisfo:textgrid2 with a column and is saved with its texts. */
	@Test
	public void printLayoutPreviewsAndTakesAGrid() throws Exception
	{
		String sid = "ED_fop";
		String r = connector(sid, tag("init", "P1", EDITOR, PAGE, null) + prop("project", "ndodemo") + prop("layout", "orders_fop")).body();
		String url = value(connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onTab0")).body(), "subPageURL");
		assertTrue(url, url.startsWith("../ndodemo/ZZZZZZZZGenerated_orders_fop_") && url.endsWith(".pdf"));
		String pdf = com.zallador.cis.server.utiltest.Fop2Test.text(getBytes(url.substring(2)).body());
		assertTrue(pdf, pdf.contains("Order of") && pdf.contains("Page 1 of 1"));
		// palette groups of a print layout (names ending in a blank), node 12 is cisfo:body2: the grid of
		// the palette goes last into it, then the new grid (node 28) takes a column
		assertTrue(r, r.contains("Print Layout ") && r.contains("XSL-FO ") && !r.contains("Responsive Controls"));
		drop(sid, icon(r, "ctrlCISFO_TEXTGRID2.gif"), 12);
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "cISObjects1[1].reactOnSelect"));
		drop(sid, "cisfo:column", 28);
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "28"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("attributes.items[0].value", "lines")
				+ prop("controlSelectionIndex", "29"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onSave") + prop("attributes.items[1].value", "item"));
		String xml = Files.readString(root().resolve("ndodemo/xml/orders_fop.xml"));
		assertTrue(xml, xml.contains("    <cisfo:textgrid2 griddataprop=\"lines\">\n      <cisfo:column property=\"item\"/>\n"
				+ "    </cisfo:textgrid2>\n  </cisfo:body2>"));
		assertTrue(xml, xml.contains("<fo:block>Page <cisfo:pagenumber seperator=\" of \"/></fo:block>"));
	}

	@Test
	public void pasteBesideANodeNeedsACopyThatItsParentTakes() throws Exception
	{
		sampleProject("sidepaste");
		String sid = "ED_sidepaste";
		open(sid, "sidepaste");
		// node 4 is the label, node 2 the pagebody below the page
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "4"));
		String r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "pasteBefore")).body();
		assertTrue(r, r.contains(record("messageLongText", "Nothing has been copied yet.")));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "copy"));
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "2"));
		r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "pasteAfter")).body();
		assertTrue(r, r.contains(record("messageLongText", "The node above does not accept label.")));
	}

	@Test
	public void saveWithoutLayoutAndExitWithUnsavedChanges() throws Exception
	{
		connector("ED_none", tag("init", "P1", EDITOR, PAGE, null));
		String r = connector("ED_none", tag("invoke", "P1", EDITOR, PAGE, "onSave")).body();
		assertTrue(r.contains(record("messageLongText", "No layout is loaded.")));

		Path p = sampleProject("exitdemo");
		String sid = "ED_exit";
		open(sid, "exitdemo");
		drop(sid, "button", 5);
		r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onExit")).body();
		assertTrue(r, r.contains("com.zallador.cis.editor.editorloosedata.html"));
		assertFalse(Files.readString(p.resolve("xml/demo.xml")).contains("button"));
		connector(sid, tag("invoke", "P1", "com.zallador.cis.editor.LooseDataModel", LOOSE, "onSave"));
		assertTrue(Files.readString(p.resolve("xml/demo.xml")).contains("<button "));
	}
}
