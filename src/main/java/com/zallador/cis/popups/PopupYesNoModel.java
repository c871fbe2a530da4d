package com.zallador.cis.popups;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.ICommand;

/**
 * Model of the question popup with Yes and No buttons (page popupyesno.html): closes and runs
 * the command given for the chosen answer (none if null).
 */
public class PopupYesNoModel extends Adapter
{
   String m_text = "";
   ICommand m_yesCommand;
   ICommand m_noCommand;

   public void init(String text, ICommand yesCommand, ICommand noCommand)
   {
      m_text = text;
      m_yesCommand = yesCommand;
      m_noCommand = noCommand;
   }

   public String getText()
   {
      return m_text;
   }

   public void onYes()
   {
      closePage();
      if (m_yesCommand != null)
         m_yesCommand.execute();
   }

   public void onNo()
   {
      closePage();
      if (m_noCommand != null)
         m_noCommand.execute();
   }
}
