package com.zallador.cis.popups;

import com.zallador.cis.server.Adapter;

/**
 * Model of the grid export popup (page popupExportGridItems.html), used when the grid content
 * cannot be put into the clipboard by the browser: shows the exported text for copying.
 */
public class ExportGridItemsAdapter extends Adapter
{
   String m_thetext = "";

   /**
    * Clears the text of a previous export.
    */
   public void init()
   {
      m_thetext = "";
   }

   public String getThetext()
   {
      return m_thetext;
   }

   public void setThetext(String value)
   {
      m_thetext = value;
   }

   public void onClose()
   {
      closePagePopup();
   }
}
