/*
 * Prints the page data: onPrint renders the project's FOP template with this adapter as the data
 * object. It stores the PDF in the session buffer, and the URL the buffer returns becomes pdfUrl.
 */
package com.zallador.cis.server.utiltest;

import com.zallador.cis.print.fop.PDFFOPServiceFactory;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.WebResourceReader;

/** Test page adapter that prints its data through the FOP template print_fop.xml of its project. */
public class PrintAdapter extends Adapter
{
	String m_customer = "";
	String m_pdfUrl = "";

	public String getCustomer() { return m_customer; }
	public void setCustomer(String value) { m_customer = value; }
	public String getPdfUrl() { return m_pdfUrl; }

	public void onPrint()
	{
		// The template is read from the layout path of project utiltest with its line breaks kept.
		String template = WebResourceReader.readTextFileIntoStringWithLinebreak(Params.getLayoutResourcePath("utiltest") + "print_fop.xml");
		byte[] pdf = PDFFOPServiceFactory.createPDFFOPService(template, this).generatePDF();
		m_pdfUrl = findCISSessionContext().getSessionBuffer().addPDF("print.pdf", pdf);
	}
}
