package com.zallador.cis.popups;

import com.zallador.cis.server.Adapter;

/**
 * Model of the online help popup (page popuponlinehelp.html) that shows the help page found by
 * the online help manager for a help id.
 */
public class PopupOnlineHelpModel extends Adapter
{
   String m_project;
   String m_helpId;
   String m_language;
   String m_onlineHelpURL;

   public String getProject()
   { return m_project; }
   public void setProject(String value)
   { m_project = value; }

   public String getHelpId()
   { return m_helpId; }
   public void setHelpId(String value)
   { m_helpId = value; }

   public String getLanguage()
   { return m_language; }
   public void setLanguage(String value)
   { m_language = value; }

   public String getOnlineHelpURL()
   { return m_onlineHelpURL; }
   public void setOnlineHelpURL(String value)
   { m_onlineHelpURL = value; }

   public void onClose()
   {
      closePage();
   }
}
