package com.zallador.cis.popups;

import com.zallador.cis.server.Adapter;

/**
 * Model of the document output popup (page popupdbquerypdfoutput.html) that shows a generated
 * document (PDF, HTML, XML) from the session buffer by its URL.
 */
public class PopupDBQueryPDFOutputModel extends Adapter
{
   String m_pdfUrl;

   public String getPdfUrl()
   {
      return m_pdfUrl;
   }

   public void setPdfUrl(String value)
   {
      m_pdfUrl = value;
   }

   public void onClose()
   {
      closePage();
   }
}
