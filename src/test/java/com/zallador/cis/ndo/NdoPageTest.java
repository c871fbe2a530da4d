/*
 * Tests the example pages ndodemo/orders and ndodemo/bindings over the Connector servlet and
 * parses the answers itself. call builds an init or invoke tag for page P1 with the model MODEL
 * plus the page name, appends form properties, posts it and turns the body into a path-keyed map
 * through answer; values then joins one property over an indexed list. Other tests in the package
 * reuse call, answer and values. Content the pages put into the session buffer, such as images,
 * uploads, CSV, XML and PDF, is fetched back over StartDynamicContent and compared.
 */
package com.zallador.cis.ndo;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.zallador.cis.server.Params;
import com.zallador.cis.server.utiltest.Fop2Test;

/**
 * The example page ndodemo/orders (GenericAdapter on the page XSD, method
 * processor and adapter listeners from its generated access file) and ndodemo/bindings.
 */
public class NdoPageTest
{
	/**
	 * Prefix of the model argument; the page name is appended, e.g. MODEL + "orders".
	 */
	static final String MODEL = "com.zallador.cis.adapter.ndodemo+";

	/** Sends a request of the type to the example page and answers its properties by path. */
	static Map<String, String> call(String sid, String type, String page, String method, String props) throws Exception
	{
		// page names both the model suffix and the HTML path, so "orders" posts the model
		// ...ndodemo+orders for /ndodemo/orders.html; method is null for init.
		return answer(connector(sid, tag(type, "P1", MODEL + page, "/ndodemo/" + page + ".html", method) + props).body());
	}

	static Map<String, String> init(String sid, String props) throws Exception
	{
		return call(sid, "init", "orders", null, props);
	}

	static Map<String, String> invoke(String sid, String method, String props) throws Exception
	{
		return call(sid, "invoke", "orders", method, props);
	}

	@Test
	public void graphFromTheXsdTypedValuesAndAMethodCall() throws Exception
	{
		String sid = "NDO_graph";
		Map<String, String> a = init(sid, prop("customer", "ann") + prop("amount", "1234,5") + prop("count", "7")
				+ prop("paid", "true") + prop("due", "20261224"));
		// Typed values come back in the page's formats: the amount 1234,5 is answered as 1234,50.
		assertEquals("1234,50 7 true 20261224", a.get("amount") + " " + a.get("count") + " " + a.get("paid") + " " + a.get("due"));

		a = invoke(sid, "onSave", "");
		assertEquals("ANN", a.get("customer"));
		// The save handler receives the parsed values, so its message shows the amount as 1234.5
		// with a decimal point.
		assertEquals("Saved 7 for 1234.5, due 2026-12-24, paid", a.get("messageShortText"));
		// onSave upper-cases the customer, so ann became ANN, while an empty customer stays empty.
		assertEquals("", invoke(sid, "onSave", prop("customer", "")).get("customer"));

		assertEquals("/ndodemo/more.html", invoke(sid, "onNext", "").get("nextPage"));
	}

	@Test
	public void gridFillsFromTheListSortsAndSelects() throws Exception
	{
		String sid = "NDO_grid";
		// dspSize counts the three lines shown within a row count of 10.
		assertEquals("3", init(sid, prop("lines.rowCount", "10")).get("lines.dspSize"));
		Map<String, String> a = invoke(sid, "lines.sortInfo.onSort", prop("lines.sortInfo.sortProperty", "item")
				+ prop("lines.sortInfo.ascending", "true"));
		assertEquals("a b c", values(a, "lines.items", "item"));
		assertEquals("1", invoke(sid, "xciProcessAsDefault", prop("lines.selectIndex", "1")).get("lines.lastSelectedIndex"));
	}

	@Test
	public void treeOpensAndClosesItsNodes() throws Exception
	{
		String sid = "NDO_tree";
		assertEquals("North South", values(init(sid, prop("nodes.rowCount", "10")), "nodes.items", "text"));
		// Toggling the first node opens it and inserts its child after it; a second toggle removes
		// the child again.
		assertEquals("North Oslo South", values(invoke(sid, "nodes.items[0].toggle", ""), "nodes.items", "text"));
		assertEquals("North South", values(invoke(sid, "nodes.items[0].toggle", ""), "nodes.items", "text"));
	}

	@Test
	public void managedGridInsertsCopiesAndDeletesRows() throws Exception
	{
		String sid = "NDO_managed";
		call(sid, "init", "bindings", null, prop("rows.rowCount", "10"));
		Map<String, String> a = call(sid, "invoke", "bindings", "rows.onRowCopy", prop("rows.selectIndex", "0"));
		// The copy is placed right after row 0, giving x x y; here and at the insert below, the
		// bracket number in the message equals the 1-based position of the new row.
		assertEquals("rows.onRowCopy rows[2]: x x y", a.get("messageShortText") + ": " + values(a, "rows.items", "name"));
		a = call(sid, "invoke", "bindings", "rows.onRowInsert", "");
		// The inserted row has an empty name, which shows as the double space in the joined
		// values.
		assertEquals("rows.onRowInsert rows[3]: x x  y", a.get("messageShortText") + ": " + values(a, "rows.items", "name"));
		a = call(sid, "invoke", "bindings", "rows.onRowDelete", prop("rows.selectIndex", "0"));
		// Deleting row 0 leaves the empty inserted row between x and y.
		assertEquals("x  y", values(a, "rows.items", "name"));
	}

	@Test
	public void gridInfoSortsAndExportsItsListToTheSessionBuffer() throws Exception
	{
		String sid = "NDO_gridinfo";
		// The generated HTML must call iccBM_GRID for gridrows, tying the page to the grid
		// binding.
		assertTrue(get("/ndodemo/bindings.html").body().matches("(?s).*C\\.iccBM_GRID\\(\\w+,\\w+,'gridrows'.*"));
		assertEquals("b a", values(call(sid, "init", "bindings", null, ""), "gridrows.items", "name"));
		Map<String, String> a = call(sid, "invoke", "bindings", "gridrows.onSort", prop("gridrows.rowcount", "10") + prop("gridrows.sortcol", "name"));
		assertEquals("a b", values(a, "gridrows.items", "name"));
		String r = connector(sid, tag("invoke", "P1", MODEL + "bindings", "/ndodemo/bindings.html", "gridrows.onExportToFile")).body();
		// The export answers a script call rather than data; the CSV goes into the session buffer
		// under gridrows.csv and is fetched separately.
		assertTrue(r, r.contains("javascript:onExportToFile("));
		String csv = get("/servlet/StartDynamicContent?SESSIONID=" + sid + "&NAME=gridrows.csv").body();
		// endsWith allows anything before the rows while checking that they are in sorted order.
		assertTrue(csv, csv.endsWith("a\nb\n"));
	}

	@Test
	public void customControlInfosOnTheGraph() throws Exception
	{
		String sid = "NDO_custom";
		Map<String, String> a = init(sid, "");
		assertEquals("Ann Bob / java sdo", values(a, "contacts.items", "firstname") + " / " + values(a, "tags.items", "text"));
		a = invoke(sid, "address.onCheck", prop("address.zipCode", "64297"));
		assertEquals("Darmstadt address.onCheck address", a.get("address.city") + " " + a.get("messageShortText"));
	}

	@Test
	public void aBlobOfTheGraphBecomesASessionBufferUrl() throws Exception
	{
		String sid = "NDO_blob";
		assertTrue(get("/ndodemo/orders.html").body().matches("(?s).*C\\.iccBM_ICON\\(\\w+,\\w+,'logo'.*"));
		init(sid, "");
		String url = invoke(sid, "onImage", "").get("logo");
		// The URL is relative to the page; substring(2) drops the leading two dots to give the
		// server path.
		assertTrue(url, url.startsWith("../servlet/StartDynamicContent"));
		// the processor draws a bar as wide as the order has lines
		assertEquals(24, ImageIO.read(new ByteArrayInputStream(getBytes(url.substring(2)).body())).getWidth());
	}

	@Test
	public void anUploadedFileIsStoredAsBlobAndServedBack() throws Exception
	{
		String sid = "NDO_up";
		init(sid, "");
		byte[] content = { 1, 2, 3 };
		// The content id names a file in the webapp temp directory, so the upload is simulated by
		// writing that file first.
		Files.write(Path.of(Params.getWebappTempDirectoryName() + "ndoup1"), content);
		Map<String, String> a = invoke(sid, "up.onUploadFinished", prop("up.contentid", "ndoup1") + prop("up.cname", "pic") + prop("up.cext", "png"));
		assertEquals("Uploaded pic.png", a.get("messageShortText"));
		// logo then points at the stored blob, which must serve the written bytes unchanged.
		assertArrayEquals(content, getBytes(a.get("logo").substring(2)).body());
	}

	@Test
	public void sessionParametersPassBetweenContextAndHeader() throws Exception
	{
		String sid = "NDO_params";
		assertEquals(",", init(sid, "").get("decimalSeparator"));
		Map<String, String> a = invoke(sid, "onDecsep", "");
		// onDecsep switches the session's decimal separator from comma to point and reports the
		// language.
		assertEquals(". Decimal point for language en", a.get("decimalSeparator") + " " + a.get("messageShortText"));
	}

	@Test
	public void triggerEventAndDocumentListeners() throws Exception
	{
		String sid = "NDO_listeners";
		init(sid, prop("customer", "eve") + prop("count", "2"));
		Map<String, String> a = invoke(sid, "onTrigger", "");
		// The amount was never set, so the save message shows 0.
		assertEquals("EVE Saved 2 for 0", a.get("customer") + " " + a.get("messageShortText"));

		assertEquals("/HTMLBasedGUI/popupdbquerypdfoutput.html", invoke(sid, "onGenerateDocument", "").get("nextPopup"));
		// The generated XML document is read from the session buffer under the name the listener
		// uses.
		String xml = get("/servlet/StartDynamicContent?SESSIONID=" + sid + "&NAME=zzzGeneratedDocument.xml").body();
		assertTrue(xml, xml.contains("<customer>EVE</customer>"));
	}

	/**
	 * The page's PDF listener renders the print layout ndodemo/xml/orders_fop.xml with the
	 * typed values and every grid row (not only those the page shows) in the page's formats.
	 */
	@Test
	public void pdfOfThePageViaFop() throws Exception
	{
		String sid = "NDO_pdf";
		// The customer contains an ampersand to check that it reaches the PDF text; the row count
		// of 2 limits what the page shows, not what is printed.
		init(sid, prop("customer", "Ann & Co") + prop("amount", "1234,5") + prop("count", "7") + prop("due", "20261224")
				+ prop("lines.rowCount", "2"));
		String url = invoke(sid, "showPDFInpdfurl", "").get("pdfurl");
		String text = Fop2Test.text(getBytes(url.substring(2)).body());
		assertTrue(text, text.contains("Order of Ann & Co\n") && text.contains("Amount 1234,50, count 7, due 24.12.2026\n")
				&& text.contains("Page 1 of 1"));
		// Rows are printed in list order c a b, unsorted.
		assertTrue(text, text.contains("Item Qty\nc\na\nb\n") && text.contains("Line c\nLine a\nLine b\n"));
	}

	/** The properties of an answer by path, e.g. lines.items[0].item (names of the answer's name table resolved). */
	public static Map<String, String> answer(String r)
	{
		// Keeps the answer's order; a later property with the same path overwrites the earlier
		// value.
		Map<String, String> values = new LinkedHashMap<String, String>();
		// Table from 's' entries, mapping id to name, used to resolve 'q' properties.
		Map<String, String> names = new HashMap<String, String>();
		// Stack of open block names; joined with dots, they prefix each property, e.g. lines then
		// items[0] gives lines.items[0].
		Deque<String> path = new ArrayDeque<String>();
		int i = 0;
		// Record types are s for a name entry, p for a property by name, q for a property by name
		// id, b for block start, c for block end and x for a skipped record; any other character
		// is passed over one position at a time.
		while (i < r.length())
		{
			char type = r.charAt(i++);
			if (type == 's')
			{
				// An 's' record has a one-digit id length and a two-digit name length, then the id
				// and the name; e.g. s205 followed by a two-character id and a five-character
				// name.
				int idLength = r.charAt(i) - '0', length = Integer.parseInt(r.substring(i + 1, i + 3));
				names.put(r.substring(i + 3, i + 3 + idLength), r.substring(i + 3 + idLength, i + 3 + idLength + length));
				i += 3 + idLength + length;
			}
			else if (type == 'p' || type == 'q')
			{
				// A 'p' or 'q' record has a two-digit name length and a five-digit value length,
				// then the name and the value; e.g. p0400003nameabc stores abc under name at the
				// current path.
				int length = Integer.parseInt(r.substring(i, i + 2)), valueLength = Integer.parseInt(r.substring(i + 2, i + 7));
				String name = r.substring(i + 7, i + 7 + length);
				// A 'q' id without an earlier 's' entry resolves to null, and the value is stored
				// under a key ending in "null".
				values.put(String.join(".", path) + (path.isEmpty() ? "" : ".") + (type == 'q' ? names.get(name) : name),
						r.substring(i + 7 + length, i + 7 + length + valueLength));
				i += 7 + length + valueLength;
			}
			else if (type == 'b')
			{
				// A 'b' record carries a two-digit length and the block name, which stays pushed
				// until a 'c' pops it; a 'c' on an empty path throws NoSuchElementException.
				int length = Integer.parseInt(r.substring(i, i + 2));
				path.addLast(r.substring(i + 2, i + 2 + length));
				i += 2 + length;
			}
			else if (type == 'c')
				path.removeLast();
			else if (type == 'x')
				i += 2 + Integer.parseInt(r.substring(i, i + 2));
		}
		// Malformed lengths throw NumberFormatException or StringIndexOutOfBoundsException instead
		// of returning a map.
		return values;
	}

	/** The values of the property in the items of the list of the answer, e.g. "a b c". */
	static String values(Map<String, String> answer, String list, String prop)
	{
		StringBuilder sb = new StringBuilder();
		// Indices are read from 0 until the first missing one, so a gap ends the list and an empty
		// list gives "".
		for (int i = 0; answer.containsKey(list + "[" + i + "]." + prop); i++)
			sb.append(i == 0 ? "" : " ").append(answer.get(list + "[" + i + "]." + prop));
		return sb.toString();
	}
}
