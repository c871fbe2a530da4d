package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pages that the layout editor opens from its menu and tabs exist and answer through their adapters. */
public class EditorPagesTest
{
	/** Project pagesdemo: a layout with a formula field. */
	@BeforeClass
	public static void project() throws Exception
	{
		Path p = root().resolve("pagesdemo");
		Files.createDirectories(p.resolve("xml"));
		Files.writeString(p.resolve("xml/demo.xml"), "<page model=\"com.zallador.cis.server.testadapters.HelloAdapter\"><pagebody>"
				+ "<itr><field valueprop=\"name\" formula=\"1+1\"/></itr><itr/></pagebody></page>");
	}

	/** Runs a menu method of the editor, checks the page it opens and answers that page's init. */
	static String popup(String sid, String method, String adapter, String page) throws Exception
	{
		String r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, method)).body();
		assertEquals(method, "/HTMLBasedGUI/" + page, value(r, "nextPopup"));
		assertEquals(page, 200, get("/HTMLBasedGUI/" + page).statusCode());
		return connector(sid, tag("init", "P1", adapter, "/HTMLBasedGUI/" + page, null)).body();
	}

	@Test
	public void menuAndTabPagesOpenWithTheirData() throws Exception
	{
		String sid = "ED_pages";
		connector(sid, tag("init", "P1", EDITOR, PAGE, null) + prop("project", "pagesdemo") + prop("layout", "demo"));
		drop(sid, "button", 5);
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onPluginPreview"));
		String ed = "com.zallador.cis.editor.";

		String xml = value(popup(sid, "viewXML", ed + "TextAdapter", ed + "ViewXML.html"), "text");
		assertTrue(xml, xml.contains("<field valueprop=\"name\" formula=\"1+1\"/>") && xml.contains("<button"));
		assertTrue(value(popup(sid, "viewLog", ed + "TextAdapter", ed + "ViewLog.html"), "text").contains("<pagebody>"));
		popup(sid, "viewProtocol", ed + "ViewProtocolAdapter", ed + "ViewProtocol.html");
		assertEquals("Server Log", value(popup(sid, "viewServerLog", "com.zallador.cis.admin.ServerLogAdapter",
				"com.zallador.cis.admin.serverlog.html"), "title"));
		assertTrue(popup(sid, "viewEditorResources", ed + "ViewEditorResourceAdapter", ed + "ViewEditorResources.html")
				.contains("pagesdemo/xml/demo.xml"));
		assertTrue(popup(sid, "onFormulaOverview", ed + "FormulaandRulesOverviewAdapter", ed + "formulavalidationsoverview.html")
				.contains("1+1"));

		// the editor settings page sets the code assistant's source directory
		assertEquals("4", value(popup(sid, "viewEditorConfig", ed + "ViewEditorConfig5Adapter", ed + "ViewEditorConfig5.html"), "tabWidth"));
		connector(sid, tag("invoke", "P1", ed + "ViewEditorConfig5Adapter", "/HTMLBasedGUI/" + ed + "ViewEditorConfig5.html", "onOK")
				+ prop("sourceDir", "./src"));
		assertTrue(Files.readString(root().resolve("pagesdemo/editorconfig.xml")).contains("<entry key=\"sourcedir\">./src</entry>"));

		// tab 3: the XML binding view lists the bound properties
		String r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onTab3")).body();
		assertEquals(ed + "XMLBindingViewStatus.html", value(r, "subPageURL"));
		r = connector(sid, tag("init", "P1", ed + "EditorViewXMLBindingAdapter", "/HTMLBasedGUI/" + ed + "XMLBindingViewStatus.html", null)).body();
		assertTrue(r, r.contains("name") && r.contains("xmlBound"));

		// the toolbar's colour and border popups for the selected field, which has a style attribute
		connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onControlSelection") + prop("controlSelectionIndex", "4"));
		String c = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onColor")).body();
		assertEquals("/HTMLBasedGUI/com.zallador.cis.editor.colorPage.html", value(c, "nextPopup"));
		popup(sid, "onBorder", ed + "BorderNewPageAdapter", "borderNewPage.html");
		for (String page : new String[] { ed + "colorPage.html", "popupxmlpropertyinput.html",
				"com.zallador.cis.demo.democontroloverview.html" })
			assertEquals(page, 200, get("/HTMLBasedGUI/" + page).statusCode());
	}

	/** The shipped workplace description (outside the project's xml folder: xmlroot) opens and its preview shows its topics. */
	@Test
	public void workplacePreviewShowsTheShippedWorkplace() throws Exception
	{
		String sid = "ED_wp";
		connector(sid, tag("init", "P1", EDITOR, PAGE, null) + prop("project", "HTMLBasedGUI") + prop("layout", "mfworkplacebootstrap")
				+ prop("xmlroot", root().resolve("HTMLBasedGUI").toString()));
		String r = connector(sid, tag("invoke", "P1", EDITOR, PAGE, "onPluginPreview")).body();
		String page = "/HTMLBasedGUI/com.zallador.cis.editor.editormfworkplace.html";
		assertEquals(".." + page, value(r, "subPageURL"));
		r = connector(value(r, "subPageSessionId"), tag("init", "P1", "com.zallador.cis.workplace.MFWorkplaceAdapter", page, null)).body();
		assertTrue(r, r.contains("Help") && r.contains("Settings") && r.contains("Readme in a window"));
	}
}
