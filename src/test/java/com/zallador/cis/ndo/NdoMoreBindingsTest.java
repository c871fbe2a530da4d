/*
 * Tests bindings of the example page ndodemo/more, each in its own session: a test calls init
 * once, then invoke with a method path and form properties, and compares the parsed answer, often
 * the message text a handler sets or item values joined by values. init and invoke delegate to
 * NdoPageTest.call with page "more", and NdoBmobileInfosTest imports both statically. Some tests
 * also post raw connector requests, either to read the answer as text or to open a second page in
 * the same session.
 */
package com.zallador.cis.ndo;

import static com.zallador.cis.ndo.NdoPageTest.values;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

/**
 * The bindings created from datatype presets alone on the example page ndodemo/more:
 * tabs, popup menu, lists, sub page, context, report, row table area, flex line.
 */
public class NdoMoreBindingsTest
{
	/**
	 * Sends an init request for page P1 without a method or extra properties.
	 */
	static Map<String, String> init(String sid) throws Exception
	{
		return NdoPageTest.call(sid, "init", "more", null, "");
	}

	/**
	 * props is a concatenation of prop(...) strings sent with the request; an empty string sends
	 * none.
	 */
	static Map<String, String> invoke(String sid, String method, String props) throws Exception
	{
		return NdoPageTest.call(sid, "invoke", "more", method, props);
	}

	@Test
	public void tabsFillFromTheGraphAndSwitch() throws Exception
	{
		String sid = "NDO_tabs";
		Map<String, String> a = init(sid);
		// Three bindings are checked in one answer: the select's items as a semicolon list, the
		// strip's selected index 1 and the sub tabs' item names.
		assertEquals("SelA;SelB 1 Orders Bindings", a.get("tsel.itemsCSV") + " " + a.get("tstrip.selIndex") + " " + values(a, "tsub.items", "name"));
		assertEquals("tsub.trigger Bindings", invoke(sid, "tsub.trigger", prop("tsub.selectedIndex", "1")).get("messageShortText"));
		assertEquals("tsel.onSelect SelB", invoke(sid, "tsel.reactOnSelect", prop("tsel.selectedItem", "1")).get("messageShortText"));
		// A method path can address a list item, here the first strip item's select, which sets
		// selIndex to 0.
		a = invoke(sid, "tstrip.items[0].select", "");
		assertEquals("tstrip.onSelect StripA 0", a.get("messageShortText") + " " + a.get("tstrip.selIndex"));
	}

	@Test
	public void popupMenuShowsItsNodesAndSelects() throws Exception
	{
		String sid = "NDO_popup";
		init(sid);
		// The menu is checked in the raw answer body, as text rather than as parsed properties.
		String r = connector(sid, tag("invoke", "P1", NdoPageTest.MODEL + "more", "/ndodemo/more.html", "onMenu")).body();
		assertTrue(r, r.contains("Print"));
		// The second popup object's reactOnSelect reports the selection through the message text.
		assertEquals("xcipopupmenu.reactOnSelect p", invoke(sid, "cISObjects1[1].reactOnSelect", "").get("messageShortText"));
	}

	@Test
	public void iconAndButtonListsCallTheItemMethod() throws Exception
	{
		String sid = "NDO_lists";
		Map<String, String> a = init(sid);
		assertEquals("Home Mail / Ok Cancel", values(a, "icons.items", "text") + " / " + values(a, "buttons.items", "text"));
		// Item index 1 is reported as icons[2] and, below, button index 0 as buttons[1].
		assertEquals("icons.onSelect icons[2] Mail", invoke(sid, "icons.items[1].execute", "").get("messageShortText"));
		assertEquals("onOk buttons[1] Ok", invoke(sid, "buttons.items[0].execute", "").get("messageShortText"));
	}

	@Test
	public void multiSelectWritesTheSelectionToTheList() throws Exception
	{
		String sid = "NDO_multi";
		assertEquals("true false", values(init(sid), "multi.items", "selected"));
		// Selection flags are posted per item, so onMulti sees the new selection and the answer
		// shows it.
		Map<String, String> a = invoke(sid, "onMulti", prop("multi.items[1].selected", "true") + prop("multi.items[0].selected", "false"));
		assertEquals("onMulti Blue: false true", a.get("messageShortText") + ": " + values(a, "multi.items", "selected"));
	}

	@Test
	public void tagCloudSelectsATag() throws Exception
	{
		String sid = "NDO_cloud";
		assertEquals("java;3;sdo;1", init(sid).get("cloud.tagCloudItems"));
		assertEquals("cloud.onSelect cloud/tclitem[2] sdo", invoke(sid, "cloud.trigger", prop("cloud.selectedIndex", "1")).get("messageShortText"));
	}

	@Test
	public void subPageAndContextBindings() throws Exception
	{
		String sid = "NDO_sub";
		// The sub page URL carries ONUNLOADBEHAVIOUR=NOTHING besides its own parameter.
		assertEquals("/ndodemo/bindings.html?x=1&ONUNLOADBEHAVIOUR=NOTHING", init(sid).get("sub.page"));
		// With an empty user name, the message is "Remembered " followed by nothing.
		assertEquals("Remembered ", invoke(sid, "onUser", prop("username", "")).get("messageShortText"));
		invoke(sid, "onUser", prop("username", "joe"));
		// Initialising a second page P2 in the same session shows the user name remembered from
		// P1.
		String r = connector(sid, tag("init", "P2", NdoPageTest.MODEL + "more", "/ndodemo/more.html", null)).body();
		assertEquals("Welcome back, joe", NdoPageTest.answer(r).get("messageShortText"));
	}

	@Test
	public void reportFillsFromTheGraphAndUploadsItsPdf() throws Exception
	{
		String sid = "NDO_report";
		String html = init(sid).get("report.html");
		assertTrue(html, html.contains("Pen") && html.contains("Orders"));
		assertEquals("report.onUploadPDF onUploadPDF", invoke(sid, "report.onUploadPDF", "").get("messageShortText"));
		byte[] pdf = getBytes("/servlet/StartDynamicContent?SESSIONID=" + sid + "&NAME=P1_onUploadPDF").body();
		// The first four bytes, read as ISO-8859-1, must be the PDF signature.
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
	}

	@Test
	public void rowTableAreaWritesCellsAndCallsTheRowMethod() throws Exception
	{
		String sid = "NDO_rta3";
		assertEquals("p q", values(init(sid), "xrows.items", "col_1"));
		// Cell col_1 of row 1 is posted and the row's onClick_2 is called in one request; the
		// answer shows Z in that row.
		Map<String, String> a = invoke(sid, "xrows.items[1].onClick_2", prop("xrows.items[1].col_1", "Z"));
		assertEquals("val.onClick xrows[2]: p Z", a.get("messageShortText") + ": " + values(a, "xrows.items", "col_1"));
	}

	@Test
	public void flexLineFillsItsListFromThePresetColumnsOnce() throws Exception
	{
		String sid = "NDO_flex";
		init(sid);
		Map<String, String> a = invoke(sid, "onRefresh", "");
		assertEquals("maxlength;5;width;100;valueprop;name field", a.get("flex.items[0].attributes") + " " + a.get("flex.items[0].type"));
		// Splitting on "valueprop;name" with limit -1 counts its occurrences, so after init and
		// onRefresh exactly one item may hold the preset column: one occurrence splits into two
		// parts, giving 1.
		assertEquals(1, values(a, "flex.items", "attributes").split("valueprop;name", -1).length - 1);
	}
}
