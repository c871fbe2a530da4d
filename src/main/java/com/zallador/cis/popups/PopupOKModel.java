package com.zallador.cis.popups;

import com.zallador.cis.server.Adapter;

/**
 * Model of the message popup with one OK button (page popupok.html): shows a text (may contain
 * HTML) and closes on OK.
 */
public class PopupOKModel extends Adapter
{
   String m_text = "";
   String m_popupStyle = null;

   public void init(String text)
   {
      m_text = text;
      m_popupStyle = null;
   }

   /**
    * Same as init(text); the popup is shown with the given style sheet.
    */
   public void init(String text, String style)
   {
      m_text = text;
      m_popupStyle = style;
   }

   public String getText()
   {
      return m_text;
   }

   public void setText(String value)
   {
      m_text = value;
   }

   /**
    * The style passed with init, else the session style.
    */
   public String getStyle()
   {
      if (m_popupStyle != null)
         return m_popupStyle;
      return super.getStyle();
   }

   public void onOK()
   {
      closePage();
   }
}
