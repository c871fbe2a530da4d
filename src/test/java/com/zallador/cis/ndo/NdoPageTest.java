package com.zallador.cis.ndo;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import commonj.sdo.DataObject;

/** Jobs N1–N6 on the sample data-bound page ndodemo/orders (GenericAdapter on the page XSD). */
public class NdoPageTest
{
	static final String MODEL = "com.zallador.cis.adapter.ndodemo+orders";
	static final String PAGE = "/ndodemo/orders.html";
	/** A test page whose lists are bound by datatype presets alone (no generator tag binds them). */
	static final String BMODEL = "com.zallador.cis.adapter.ndodemo+bindings";
	static final String BPAGE = "/ndodemo/bindings.html";

	static String init(String sid, String props) throws Exception
	{
		return connector(sid, tag("init", "P1", MODEL, PAGE, null) + props).body();
	}

	static String invoke(String sid, String method, String props) throws Exception
	{
		return connector(sid, tag("invoke", "P1", MODEL, PAGE, method) + props).body();
	}

	@Test
	public void n1GraphFromTheXsdTypedValuesAndAMethodCall() throws Exception
	{
		String sid = "NDO_n1";
		String r = init(sid, prop("customer", "ann") + prop("amount", "1234,5") + prop("count", "7")
				+ prop("paid", "true") + prop("due", "20261224"));
		assertTrue(r, has(r, "amount", "1234,50") && has(r, "count", "7")
				&& has(r, "paid", "true") && has(r, "due", "20261224"));

		r = invoke(sid, "onSave", "");
		assertEquals("onSave", OrdersProcessor.s_method);
		DataObject data = OrdersProcessor.s_data;
		assertEquals(new BigDecimal("1234.5"), data.get("amount"));
		assertEquals(Integer.valueOf(7), data.get("count"));
		assertEquals(Boolean.TRUE, data.get("paid"));
		assertEquals("2026-12-24", data.get("due"));
		assertTrue(r, has(r, "customer", "ANN") && has(r, "messageShortText", "Saved 7"));

		r = invoke(sid, "onNext", "");
		assertTrue(r, has(r, "nextPage", "/ndodemo/next.html"));
	}

	@Test
	public void n2GridFillsFromTheListSortsAndSelects() throws Exception
	{
		String sid = "NDO_n2";
		String r = init(sid, prop("lines.rowCount", "10"));
		assertTrue(r, has(r, "dspSize", "3"));
		invoke(sid, "lines.sortInfo.onSort", prop("lines.sortInfo.sortProperty", "item") + prop("lines.sortInfo.ascending", "true"));
		r = invoke(sid, "xciProcessAsDefault", prop("lines.selectIndex", "1"));
		assertTrue(r, has(r, "lastSelectedIndex", "1"));
		assertEquals("a b c ", texts(OrdersProcessor.s_data.getList("lines"), "item"));
	}

	@Test
	public void n2TreeOpensAndClosesItsNodes() throws Exception
	{
		String sid = "NDO_n2t";
		String r = init(sid, prop("nodes.rowCount", "10"));
		assertTrue(r, r.contains("North") && !r.contains("Oslo"));
		r = invoke(sid, "nodes.items[0].toggle", "");
		assertTrue(r, r.contains("Oslo"));
		assertEquals(1, ((DataObject) OrdersProcessor.s_data.getList("nodes").get(0)).getInt("opened"));
		r = invoke(sid, "nodes.items[0].toggle", "");
		assertFalse(r, r.contains("Oslo"));
	}

	@Test
	public void n2ManagedGridInsertsCopiesAndDeletesRows() throws Exception
	{
		String sid = "NDO_n2m";
		connector(sid, tag("init", "P1", BMODEL, BPAGE, null) + prop("rows.rowCount", "10"));
		connector(sid, tag("invoke", "P1", BMODEL, BPAGE, "rows.onRowCopy") + prop("rows.selectIndex", "0"));
		assertEquals("rows.onRowCopy /xo:xdo/xo:data/xo:rows[2]", OrdersProcessor.s_method + " " + OrdersProcessor.s_inquery);
		assertEquals("x x y ", texts(OrdersProcessor.s_data.getList("rows"), "name"));
		connector(sid, tag("invoke", "P1", BMODEL, BPAGE, "rows.onRowInsert"));
		assertEquals("rows.onRowInsert /xo:xdo/xo:data/xo:rows[3]", OrdersProcessor.s_method + " " + OrdersProcessor.s_inquery);
		assertEquals("x x null y ", texts(OrdersProcessor.s_data.getList("rows"), "name"));
		connector(sid, tag("invoke", "P1", BMODEL, BPAGE, "rows.onRowDelete") + prop("rows.selectIndex", "0"));
		assertEquals("rows.onRowDelete", OrdersProcessor.s_method);
		assertEquals("x null y ", texts(OrdersProcessor.s_data.getList("rows"), "name"));
	}

	@Test
	public void n3GridInfoExportsItsListToTheSessionBuffer() throws Exception
	{
		String sid = "NDO_n3g";
		connector(sid, tag("init", "P1", BMODEL, BPAGE, null));
		String r = connector(sid, tag("invoke", "P1", BMODEL, BPAGE, "gridrows.onExportToFile")).body();
		assertTrue(r, r.contains("javascript:onExportToFile("));
		String csv = get("/servlet/StartDynamicContent?SESSIONID=" + sid + "&NAME=gridrows.csv").body();
		assertTrue(csv, csv.endsWith("b\na\n"));
	}

	@Test
	public void n3CustomControlInfosOnTheGraph() throws Exception
	{
		String sid = "NDO_n3";
		String r = init(sid, "");
		assertTrue(r, r.contains("b08items[1]") && r.contains("Bob") && r.contains("sdo"));

		r = invoke(sid, "address.onCheck", prop("address.zipCode", "64297"));
		assertTrue(r, has(r, "city", "Darmstadt"));
		assertEquals("address.onCheck", OrdersProcessor.s_method);
		assertEquals("Darmstadt", OrdersProcessor.s_data.getString("address/city"));
	}

	@Test
	public void n4ABlobOfTheGraphBecomesASessionBufferUrlAndBack() throws Exception
	{
		String sid = "NDO_n4";
		init(sid, "");
		String r = invoke(sid, "onImage", "");
		int at = r.indexOf("logo") + 4;
		String url = r.substring(at, at + Integer.parseInt(r.substring(at - 9, at - 4)));
		assertTrue(url, url.startsWith("../servlet/StartDynamicContent"));
		assertArrayEquals(OrdersProcessor.LOGO, getBytes(url.substring(2)).body());

		invoke(sid, "onSave", "");
		assertEquals("nat:logo1", OrdersProcessor.s_logo);
	}

	@Test
	public void n5SessionParametersPassBetweenContextAndHeader() throws Exception
	{
		String sid = "NDO_n5";
		String r = init(sid, "");
		assertTrue(r, has(r, "decimalSeparator", ","));
		r = invoke(sid, "onDecsep", "");
		assertEquals("en", OrdersProcessor.s_language);
		assertTrue(r, has(r, "decimalSeparator", "."));
	}

	@Test
	public void n6TriggerEventAndDocumentListeners() throws Exception
	{
		String sid = "NDO_n6";
		init(sid, prop("customer", "eve"));
		OrdersProcessor.s_methods.clear();
		String r = invoke(sid, "onTrigger", "");
		assertEquals("[onTrigger, onSave]", OrdersProcessor.s_methods.toString());
		assertTrue(r, has(r, "customer", "EVE"));

		r = invoke(sid, "onGenerateDocument", "");
		assertTrue(r, r.contains("nextPopup/HTMLBasedGUI/popupdbquerypdfoutput.html"));
		String xml = get("/servlet/StartDynamicContent?SESSIONID=" + sid + "&NAME=zzzGeneratedDocument.xml").body();
		assertTrue(xml, xml.contains("<customer>EVE</customer>"));
	}

	/** The answer holds the property with this value, as plain record or as record on the name table. */
	static boolean has(String r, String name, String value)
	{
		Matcher m = Pattern.compile("s(\\d)" + String.format("%02d", name.length()) + "(\\d+)" + Pattern.quote(name)).matcher(r);
		while (m.find())
		{
			String id = m.group(2);
			if (id.length() == Integer.parseInt(m.group(1))
					&& r.contains("q" + String.format("%02d", id.length()) + String.format("%05d", value.length()) + id + value))
				return true;
		}
		return r.contains(record(name, value));
	}

	static String texts(java.util.List l, String prop)
	{
		StringBuilder sb = new StringBuilder();
		for (Object o : l)
			sb.append(((DataObject) o).getString(prop)).append(' ');
		return sb.toString();
	}
}
