/*
 * Generates an XML document from the page's SDO data and shows it in the PDF output popup, but
 * only when the adapter's invoke phase ends and the method just processed is "onGenerateDocument".
 * It serializes the page data to UTF-8 XML, stores the bytes in the session buffer and points the
 * popup model at the URL the buffer returns. init must run first, because every other method reads
 * m_adapter. Any error during generation is caught and written into the page trailer's output
 * message.
 */
package com.zallador.cis.server.adapterlistener;

import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.popups.PopupDBQueryPDFOutputModel;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.DefaultAdapterListener;
import com.zallador.cis.server.ServerLog;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.impl.HelperProvider;

import java.io.UnsupportedEncodingException;

public class DocumentAdapterListener extends DefaultAdapterListener
{
	/**
	 * Set by init and read by every other method, so it must be set before the first phase
	 * callback.
	 */
	private Adapter m_adapter;

	@Override
	public void init(Adapter adapter)
	{
		m_adapter = adapter;
	}

	@Override
	public void reactOnInvokePhaseEnd()
	{
		ServerLog.append("I", "DocumentAdapterListener called reactOnInvokePhaseEnd");

		// A null name means nothing was processed in this phase, so the listener does nothing.
		String currentMethod = m_adapter.findCurrentlyProcessedMethod();
		if (currentMethod == null)
		{
			return;
		}

		ServerLog.append("I", "CurrentlyProcessedMethod = " + currentMethod);

		try
		{
			// compareTo returning 0 is an exact, case-sensitive match; any other method name is
			// ignored.
			if (currentMethod.compareTo("onGenerateDocument") == 0)
			{
				onGenerateDocument();
			}
		}
		catch (Exception x)
		{
			// The exception message becomes the long text; if it is null, the short text is used
			// for both.
			showMessageInStatusBar("E", "FAILED: XML document generation.", x.getMessage());
		}
	}

	protected void showMessageInStatusBar(String messageType, String shortMessage, String longMessage)
	{
		// Assumes the adapter is an INDOAdapter and writes into the trailer's "outputmessage" data
		// object.
		DataObject trailerOutputMessage = ((INDOAdapter) m_adapter).getPageContext().getXCITrailer().getDataObject("outputmessage");
		if (longMessage == null)
		{
			longMessage = shortMessage;
		}
		trailerOutputMessage.set("messagetype", messageType);
		trailerOutputMessage.set("shorttext", shortMessage);
		trailerOutputMessage.set("longtext", longMessage);
	}

	protected byte[] getDataAsXML() throws UnsupportedEncodingException
	{
		// Other adapter types only log a warning and return an empty array, which
		// onGenerateDocument still passes on to showDocument.
		if (m_adapter instanceof INDOAdapter)
		{
			DataObject xciPage = ((INDOAdapter) m_adapter).getPageContext().getXCIData();
			// The page type's URI and name become the namespace and name of the root element in
			// the XML.
			String uri = xciPage.getType().getURI();
			String name = xciPage.getType().getName();
			String xmlString = null;
			XMLHelper xhelper = HelperProvider.getXMLHelper();
			xmlString = xhelper.save(xciPage, uri, name);
			return xmlString.getBytes("UTF-8");
		}
		else
		{
			ServerLog.append("W", "DocumentAdapterListener is only supported for XCIPAGE + NATPAGE");
			return new byte[0];
		}
	}

	public void onGenerateDocument() throws Exception
	{
		String xmlDocumentName = "zzzGeneratedDocument.xml";
		byte[] xmlContent = getDataAsXML();
		String mimeType = "text/xml";
		showDocument(xmlDocumentName, xmlContent, mimeType);
	}

	protected void showDocument(String documentName, byte[] documentContent, String mimeType)
	{
		// addDocument returns the URL under which the stored bytes are served. The model is
		// persisted before openPopup so the popup can read that URL.
		String documentUrl = m_adapter.findCISSessionContext().getSessionBuffer().addDocument(documentName, documentContent,
				mimeType);
		PopupDBQueryPDFOutputModel am = (PopupDBQueryPDFOutputModel) m_adapter.findAdapter(PopupDBQueryPDFOutputModel.class);
		am.setPdfUrl(documentUrl);
		m_adapter.persistPreparedAdapterModelState(am);
		m_adapter.openPopup("../HTMLBasedGUI/popupdbquerypdfoutput.html");
	}
}
