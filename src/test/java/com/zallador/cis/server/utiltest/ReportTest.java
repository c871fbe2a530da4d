/*
 * Drives ReportAdapter and PrintAdapter in the test server and checks the HTML, print version, PDF
 * and chart output, plus a mixed chart and the pivot HTML, by their content. The report's print
 * version and PDF are read through the output popup model, which answers with the URL of the
 * document. PDF text is checked by inflating the content streams and looking for the text
 * operators that FOP writes. Pivot checks look for cell ids, styles and values in the HTML.
 */
package com.zallador.cis.server.utiltest;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;

import org.junit.Test;

import com.zallador.cis.chart.CHARTInfo;

/**
 * Report with HTML, print version, PDF and chart image; pivot report; a page
 * printed through its project's FOP template (read as web resource, with a tag prefix from the
 * project's controllibraries.xml).
 */
public class ReportTest
{
	static final String ADAPTER = "com.zallador.cis.server.utiltest.ReportAdapter";
	static final String PAGE = "/cisdemos/report.html";
	static final String POPUP = "com.zallador.cis.popups.PopupDBQueryPDFOutputModel";

	static Answer send(String sid, String type, String param, String... props) throws Exception
	{
		return Answer.send(sid, ADAPTER, PAGE, type, param, props);
	}

	/** Opens the output popup as its page would and reads the document it shows. */
	static byte[] popupDocument(String sid) throws Exception
	{
		// Within the report's session, the popup answers with the URL of the last generated
		// document. The URL begins with two dots, which are cut before the request.
		Answer a = Answer.send(sid, POPUP, "/HTMLBasedGUI/popupdbquerypdfoutput.html", "init", null);
		String url = a.get("pdfUrl");
		assertNotNull(a.toString(), url);
		return getBytes(url.substring(2)).body();
	}

	/** The text of the PDF's content streams (FOP writes them deflated). */
	static String pdfText(byte[] pdf) throws Exception
	{
		// ISO 8859-1 maps each byte to one char, so offsets in s equal byte offsets in pdf.
		String s = new String(pdf, StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		// Scans each stream keyword, and a match that is part of endstream is skipped by checking
		// the three characters before it.
		for (int i = s.indexOf("stream\n"); i >= 0; i = s.indexOf("stream\n", i + 1))
		{
			int end = s.indexOf("endstream", i);
			if (end < 0 || s.startsWith("end", i - 3))
				continue;
			Inflater inflater = new Inflater();
			// The data starts after the 7 characters of stream plus newline and runs up to
			// endstream.
			inflater.setInput(pdf, i + 7, end - i - 7);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try
			{
				while (!inflater.finished())
				{
					int n = inflater.inflate(buf);
					// Stops when no output comes, so a stream whose input runs out before it
					// finishes does not loop forever.
					if (n == 0)
						break;
					out.write(buf, 0, n);
				}
			}
			catch (java.util.zip.DataFormatException e)
			{
				// A stream that is not deflate data is skipped.
				continue;
			}
			text.append(out.toString(StandardCharsets.ISO_8859_1));
		}
		return text.toString();
	}

	@Test
	public void reportAnswersHtmlPrintVersionPdfAndChartImage() throws Exception
	{
		Answer a = send("CASA_report", "init", null);
		String html = a.get("report.html");
		assertTrue(html, html.contains("<div>Sales report</div>"));
		assertTrue(html, html.contains("<tr><td>South</td><td>30</td></tr>"));
		assertTrue(html, html.contains("StartDynamicContent.svg?SESSIONID=CASA_report"));
		// The first four bytes of the chart image are the start of the PNG signature.
		assertEquals("\u0089PNG", new String(ReportAdapter.s_chartImage, 0, 4, StandardCharsets.ISO_8859_1));

		a = send("CASA_report", "invoke", "report.onGeneratePrintVersion");
		assertEquals("/HTMLBasedGUI/popupdbquerypdfoutput.html", a.get("nextPopup"));
		String print = new String(popupDocument("CASA_report"), StandardCharsets.UTF_8);
		// The print version is HTML that calls print() and contains the table rows.
		assertTrue(print, print.contains("print();") && print.contains("<td>North</td><td>12</td>"));

		a = send("CASA_report", "invoke", "report.onGeneratePDF");
		byte[] pdf = popupDocument("CASA_report");
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
		String text = pdfText(pdf);
		// FOP writes shown text as TJ operators.
		assertTrue(text, text.contains("[(Sales report)] TJ") && text.contains("[(South)] TJ"));
	}

	@Test
	public void mixedChartDrawsADashedLineBesideALine()
	{
		CHARTInfo chart = new CHARTInfo("10cm", "6cm");
		chart.addXAxisScale("North");
		chart.addXAxisScale("South");
		chart.addDataDescription("Plan", "red", CHARTInfo.DASHEDLINECHART);
		chart.addDataDescription("Sales", "blue", CHARTInfo.LINECHART);
		chart.addData(0, 0, 20);
		chart.addData(1, 0, 25);
		chart.addData(0, 1, 12);
		chart.addData(1, 1, 30);
		String svg = chart.getChart();
		// The Plan series is drawn as a dashed line with a red stroke and a dash array.
		assertTrue(svg, svg.contains("stroke=\"red\" stroke-width=\"3.0\" stroke-linecap=\"round\" stroke-dasharray"));
	}

	@Test
	public void pivotReportHasGroupAndTotalLinesAndCollapsesAGroup() throws Exception
	{
		String html = send("CASA_pivot", "init", null).get("pivot.html");
		assertTrue(html, html.contains(">Bergen</td>") && html.contains(">7</td>"));
		// The North total lists 12, the sum of Oslo 5 and Bergen 7. Rome's value of 30 is 10 + 20,
		// and the grand total is 42.
		assertTrue(html, html.contains("id=\"3_TOTAL_0_North\"") && html.contains(">Total North</td>"));
		assertTrue(html, html.contains("id=\"3_VALUE_0_0_North\"") && html.contains(">12</td>"));
		assertTrue(html, html.contains("id=\"4_VALUE_0_1_Rome\" style=\"text-align:right;background-color:#D0D0FF;\">30</td>"));
		assertTrue(html, html.contains("id=\"6_ALL_0_VALUE\" style=\"text-align:right;background-color:#D0D0D0;\">42</td>"));

		// Clicking the North total cell collapses North: Bergen disappears, while Rome and the
		// total 42 stay.
		html = send("CASA_pivot", "invoke", "pivot.onClick", "pivot.selId", "3_TOTAL_0_North").get("pivot.html");
		assertFalse(html, html.contains("Bergen"));
		assertTrue(html, html.contains("id=\"3_TOTAL_0_North\" style=\"text-align:left;background-color:#D0FFD0;\">North</td>"));
		assertTrue(html, html.contains(">Rome</td>") && html.contains(">42</td>"));
	}

	@Test
	public void pivotAveragesEachGroupOverItsRows() throws Exception
	{
		send("CASA_pivotavg", "init", null);
		// Rome has the rows 10 and 20, North the rows 5 and 7
		String html = send("CASA_pivotavg", "invoke", "onAverage").get("pivot.html");
		assertTrue(html, html.contains("id=\"4_VALUE_0_1_Rome\" style=\"text-align:right;background-color:#D0D0FF;\">15</td>"));
		assertTrue(html, html.contains("id=\"3_VALUE_0_0_North\" style=\"text-align:right;background-color:#D0FFD0;\">6</td>"));
	}

	@Test
	public void pagePrintsItsDataThroughItsProjectsFopTemplate() throws Exception
	{
		String page = "/utiltest/print.html";
		String sid = "CASA_print";
		Answer.send(sid, PrintAdapter.class.getName(), page, "init", null);
		// The ampersand in the customer value must reach the PDF text unchanged.
		Answer a = Answer.send(sid, PrintAdapter.class.getName(), page, "invoke", "onPrint", "customer", "Ann & Bob");
		byte[] pdf = getBytes(a.get("pdfUrl").substring(2)).body();
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
		String text = pdfText(pdf);
		assertTrue(text, text.contains("(Invoice for Ann & Bob)") && text.contains("[(Page )] TJ"));
		// attribute values of the template reach the XSL-FO escaped again
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("/URI (https://example.org/pay?a=1&b=2)"));
	}
}
