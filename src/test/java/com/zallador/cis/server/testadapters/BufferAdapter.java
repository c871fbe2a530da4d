/*
 * onAdd adds one entry of each kind (HTML, PDF, SVG, document) to the session buffer. It keeps the
 * URLs that the add methods return in fields, which the getters expose to the page. The last call
 * adds a document whose name has a space and passes "inline"; its URL is not kept.
 */
package com.zallador.cis.server.testadapters;

import java.nio.charset.StandardCharsets;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.SessionBuffer;

/** Page adapter of the tests: puts content into its session buffer and shows the URLs it answers. */
public class BufferAdapter extends Adapter
{
	/**
	 * The fields start empty, so each getter answers "" until onAdd runs.
	 */
	String m_htmlUrl = "";
	String m_pdfUrl = "";
	String m_svgUrl = "";
	String m_documentUrl = "";

	public String getHtmlUrl() { return m_htmlUrl; }
	public String getPdfUrl() { return m_pdfUrl; }
	public String getSvgUrl() { return m_svgUrl; }
	public String getDocumentUrl() { return m_documentUrl; }

	public void onAdd()
	{
		SessionBuffer buffer = findCISSessionContext().getSessionBuffer();
		m_htmlUrl = buffer.addHTML("page.html", "<p>html</p>".getBytes(StandardCharsets.UTF_8));
		m_pdfUrl = buffer.addPDF("doc.pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
		m_svgUrl = buffer.addSVG("pic.svg", "<svg/>");
		m_documentUrl = buffer.addDocument("report_data.txt", "a;b".getBytes(StandardCharsets.UTF_8), "text/csv");
		buffer.addDocument("report_my data.txt", "a;b".getBytes(StandardCharsets.UTF_8), "text/csv", "inline");
	}
}
