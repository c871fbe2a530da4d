package com.zallador.cis.server.utiltest;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import com.zallador.cis.print.fop.IFOP2DataObject;
import com.zallador.cis.print.fop.IPDFFOPService;
import com.zallador.cis.print.fop.PDFFOPPreviewOnly;
import com.zallador.cis.print.fop.PDFFOPServiceFactory;

/**
 * The cisfo "...2" print layout tags: a repeat over a data object's array; FOPProcessor's
 * order rules. (A page printed through its layout: NdoPageTest, on ndodemo/orders_fop.xml.)
 */
public class Fop2Test
{
	/** The text of a PDF as PDFBox reads it back. */
	public static String text(byte[] pdf) throws Exception
	{
		try (PDDocument document = PDDocument.load(pdf))
		{
			return new PDFTextStripper().getText(document).replace("\r", "");
		}
	}

	static int count(String text, String part)
	{
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** Data object of a layout previewed without data: FOPProcessor creates it from foppage2's objectclass. */
	public static class Lines implements IFOP2DataObject
	{
		public Lines(PDFFOPPreviewOnly previewOnly)
		{
		}

		public Line[] getLines()
		{
			return new Line[] { new Line("A", "1.5"), new Line("B", "1234.25"), new Line("C", "3") };
		}

		public String getDateFormat() { return "DD.MM.YYYY"; }
		public String getDayTimeFormat() { return "HH:MM"; }
		public String getDecimalSeparator() { return ","; }
		public String getTimeStampFormat() { return "HH:MM"; }
		public String getThousandSeparator() { return "."; }
		public String getLanguage() { return "en"; }
	}

	public static class Line
	{
		String m_name;
		BigDecimal m_price;

		Line(String name, String price)
		{
			m_name = name;
			m_price = new BigDecimal(price);
		}

		public String getName() { return m_name; }
		public BigDecimal getPrice() { return m_price; }
	}

	/** A repeat2 over an array of 3 items writes its content 3 times, with the styles of styleclasses2 and the number format of the data object. */
	@Test
	public void repeatOverThreeItemsGivesThreeBlocks() throws Exception
	{
		base();
		String template = "<cisfo:foppage2 objectclass=\"" + Lines.class.getName() + "\"><cisfo:styleclasses2>"
				+ "<cisfo:styleclass name=\"b\" font-weight=\"bold\"/></cisfo:styleclasses2><cisfo:body2>"
				+ "<cisfo:rowtablearea2 griddataprop=\"lines\"><cisfo:repeat2><fo:table-row><fo:table-cell>"
				+ "<fo:block><cisfo:field2 valueprop=\"name\" styleclass=\"b\"/> costs <cisfo:field2 valueprop=\"price\" datatype=\"N7.2\"/></fo:block>"
				+ "</fo:table-cell></fo:table-row></cisfo:repeat2></cisfo:rowtablearea2></cisfo:body2></cisfo:foppage2>";
		IPDFFOPService service = PDFFOPServiceFactory.createPDFFOPService(template, null);
		String xslfo = ((com.zallador.cis.print.fop.FOPProcessor) service).generateXSLFO();
		assertEquals(xslfo, 3, count(xslfo, "<fo:block>"));
		assertTrue(xslfo, xslfo.contains("<fo:inline font-weight=\"bold\">C</fo:inline> costs 3,00"));
		String text = text(service.generatePDF());
		assertEquals(text, "A costs 1,50\nB costs 1.234,25\nC costs 3,00\n", text);
	}

	/** FOPProcessor's order rules: a header after the body is refused with its error. */
	@Test
	public void headerAfterTheBodyGivesTheOrderError() throws Exception
	{
		IPDFFOPService service = PDFFOPServiceFactory.createPDFFOPService(
				"<cisfo:foppage2><cisfo:body2><fo:block>x</fo:block></cisfo:body2><cisfo:header2/></cisfo:foppage2>", null);
		try
		{
			service.generatePDF();
			fail();
		}
		catch (Error e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Header must defined before the body starts!"));
		}
	}
}
