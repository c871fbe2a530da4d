package com.zallador.cis.ndo;

import static com.zallador.cis.ndo.NdoPageTest.has;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import org.junit.Test;

import commonj.sdo.DataObject;

/** Job N2 for the bindings created from datatype presets alone on the test page ndodemo/more: tabs, popup menu, lists. */
public class NdoMoreBindingsTest
{
	static final String MODEL = "com.zallador.cis.adapter.ndodemo+more";
	static final String PAGE = "/ndodemo/more.html";

	static String init(String sid) throws Exception
	{
		return connector(sid, tag("init", "P1", MODEL, PAGE, null)).body();
	}

	static String invoke(String sid, String method, String props) throws Exception
	{
		return connector(sid, tag("invoke", "P1", MODEL, PAGE, method) + props).body();
	}

	@Test
	public void tabsFillFromTheGraphAndSwitch() throws Exception
	{
		String sid = "NDO_tabs";
		String r = init(sid);
		assertTrue(r, has(r, "itemsCSV", "SelA;SelB") && has(r, "selIndex", "1"));
		invoke(sid, "tsub.trigger", prop("tsub.selectedIndex", "1"));
		assertEquals("tsub.trigger /xo:xdo/xo:data/xo:tsub", MoreProcessor.s_method + " " + MoreProcessor.s_inquery);
		assertEquals("1", MoreProcessor.s_data.getString("tsub/selectedIndex"));
		invoke(sid, "tsel.reactOnSelect", prop("tsel.selectedItem", "1"));
		assertEquals("tsel.onSelect", MoreProcessor.s_method);
		assertEquals(1, MoreProcessor.s_data.getInt("tsel/selectedItem"));
		invoke(sid, "tstrip.items[0].select", "");
		assertEquals("tstrip.onSelect", MoreProcessor.s_method);
		assertEquals(0, MoreProcessor.s_data.getInt("tstrip/selIndex"));
	}

	@Test
	public void popupMenuShowsItsNodesAndSelects() throws Exception
	{
		String sid = "NDO_popup";
		init(sid);
		String r = invoke(sid, "onMenu", "");
		assertTrue(r, r.contains("Print"));
		invoke(sid, "cISObjects1[1].reactOnSelect", "");
		assertEquals("xcipopupmenu.reactOnSelect", MoreProcessor.s_method);
		assertEquals("p", MoreProcessor.s_data.getString("xcipopupmenu/selectedReference"));
	}

	@Test
	public void iconAndButtonListsCallTheItemMethod() throws Exception
	{
		String sid = "NDO_lists";
		init(sid);
		invoke(sid, "icons.items[1].execute", "");
		assertEquals("icons.onSelect /xo:xdo/xo:data/xo:icons[2]", MoreProcessor.s_method + " " + MoreProcessor.s_inquery);
		invoke(sid, "buttons.items[0].execute", "");
		assertEquals("onOk /xo:xdo/xo:data/xo:buttons[1]", MoreProcessor.s_method + " " + MoreProcessor.s_inquery);
	}

	@Test
	public void multiSelectWritesTheSelectionToTheList() throws Exception
	{
		String sid = "NDO_multi";
		init(sid);
		invoke(sid, "onMulti", prop("multi.items[1].selected", "true") + prop("multi.items[0].selected", "false"));
		assertEquals("false true ", NdoPageTest.texts(MoreProcessor.s_data.getList("multi"), "selected"));
	}

	@Test
	public void tagCloudSelectsATag() throws Exception
	{
		String sid = "NDO_cloud";
		String r = init(sid);
		assertTrue(r, has(r, "tagCloudItems", "java;3;sdo;1"));
		invoke(sid, "cloud.trigger", prop("cloud.selectedIndex", "1"));
		assertEquals("cloud.onSelect /xo:xdo/xo:data/xo:cloud/xo:tclitem[2]", MoreProcessor.s_method + " " + MoreProcessor.s_inquery);
	}

	@Test
	public void subPageAndContextBindings() throws Exception
	{
		String sid = "NDO_sub";
		String r = init(sid);
		assertTrue(r, r.contains("/ndodemo/other.html?x=1&ONUNLOADBEHAVIOUR=NOTHING"));
		invoke(sid, "onUser", "");
		connector(sid, tag("init", "P2", MODEL, PAGE, null));
		assertEquals("xciInit joe", MoreProcessor.s_method + " " + MoreProcessor.s_data.getString("ctx/user"));
	}

	/** Job C12: the page's PDF listener renders the template ndodemo/xml/more_fop.xml and answers its URL in the property. */
	@Test
	public void pdfOfThePageViaFop() throws Exception
	{
		String sid = "NDO_pdf";
		init(sid);
		invoke(sid, "showPDFInpdfurl", "");
		assertEquals("showPDFInpdfurl", MoreProcessor.s_method);
		String url = MoreProcessor.s_data.getString("pdfurl");
		byte[] pdf = getBytes(url.substring(2)).body();
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
	}

	@Test
	public void reportFillsFromTheGraphAndUploadsItsPdf() throws Exception
	{
		String sid = "NDO_report";
		String r = init(sid);
		assertTrue(r, r.contains("Pen") && r.contains("Orders"));
		invoke(sid, "report.onUploadPDF", "");
		assertEquals("report.onUploadPDF onUploadPDF ", MoreProcessor.s_method + " " + MoreProcessor.s_blobs);
		byte[] pdf = java.util.Base64.getDecoder().decode(((DataObject) MoreProcessor.s_data.getList("xciobjects").get(0)).getBytes("content"));
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
	}

	@Test
	public void rowTableAreaWritesCellsAndCallsTheRowMethod() throws Exception
	{
		String sid = "NDO_rta3";
		connector(sid, tag("init", "P1", MODEL, PAGE, null) + prop("xrows.rowCount", "10"));
		invoke(sid, "xrows.items[1].onClick_2", prop("xrows.items[1].col_1", "Z"));
		assertEquals("val.onClick /xo:xdo/xo:data/xo:xrows[2]", MoreProcessor.s_method + " " + MoreProcessor.s_inquery);
		assertEquals("Z", MoreProcessor.s_data.getString("xrows[2]/xcols[1]/val"));
	}

	@Test
	public void flexLineFillsItsListFromThePresetColumnsOnce() throws Exception
	{
		String sid = "NDO_flex";
		init(sid);
		invoke(sid, "onNoop", "");
		assertEquals(1, NdoPageTest.texts(MoreProcessor.s_data.getList("flex"), "valueprop").split("name", -1).length - 1);
		DataObject col = (DataObject) MoreProcessor.s_data.getList("flex").get(0);
		assertEquals("100 FIELD name maxlength;5", col.getString("width") + " " + col.getString("control") + " "
				+ col.getString("valueprop") + " " + col.getString("attributes"));
	}
}
