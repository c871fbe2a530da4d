package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.IPageContext;
import com.zallador.cis.server.IAdapterListener;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.adapterlistener.IPDFFOPListener;
import com.zallador.cis.server.adapterlistener.PDFFOPAdapterListener;
import com.zallador.sdo.impl.util.DataConverter;

import java.io.UnsupportedEncodingException;

/**
 * Documents of an NDO page: opens the document a page property refers to (a URL or a "nat:"
 * blob link), and puts the page's PDF into the page data as blob.
 */
public class XCIDocument {
    private AbstractNDOAdapter m_adapter;

    public XCIDocument(AbstractNDOAdapter adapter) {
        m_adapter = adapter;
    }

    /** Opens the document whose URL or blob link is the value of the page property relName. */
    public void showDocumentFor(String relName) {
        IPageContext pageContext = m_adapter.getPageContext();
        if (relName == null || pageContext == null || pageContext.getNDO() == null) return;
        String value = NDOUtil.getStringValueFromData(pageContext.getNDO().getData().getDataObject(), relName, true);
        if (value == null || value.length() == 0) return;
        BlobManager blobManager = pageContext.getBlobManager();
        if (blobManager != null && NDOUtil.isNatImage(value)) {
            String url = blobManager.convertBlobLink2Url(value);
            if (url == null || url.length() == 0) return;
            value = url;
        }
        m_adapter.openPageInNewWindow(value);
    }

    /**
    * Generates the page's PDF (through its PDF adapter listener) and appends it to the page data
    * under the given blob id.
    */
    public void uploadPDF(String blobId) {
        IPageContext pageContext = m_adapter.getPageContext();
        if (pageContext == null || pageContext.getBlobManager() == null || pageContext.getXCIData() == null) return;
        IAdapterListener listener = m_adapter.findAdapterListener(IPDFFOPListener.class);
        if (!(listener instanceof PDFFOPAdapterListener)) {
            ServerLog.append("E", "XCIDocument.uploadPDF: no PDF adapter listener for " + m_adapter.getPageName());
            return;
        }
        byte[] pdf = ((PDFFOPAdapterListener) listener).onGeneratePDF();
        if (pdf == null) return;
        try {
            pageContext.getBlobManager().appendObject(blobId, "application/pdf",
                    DataConverter.encodeBase64(pdf).getBytes("UTF-8"), pageContext.getXCIData());
        } catch (UnsupportedEncodingException e) {
            ServerLog.appendException(e);
        }
    }
}
