/*
 * Backs an "about" page with a five-tab strip. init adds localized tab names, selects the first
 * tab and loads info text from the session's community object. A tab selection passes the tab's
 * name to tabDisplayInfo, which compares it with the same localized literals and fills m_readme
 * with build data, configuration lines, license lines, fixed legal text or a readme file. The
 * visibility getters test the selected index, so they rely on the order in which init adds the
 * tabs. onSave writes version, runtime, host, configuration and license data as XML into the temp
 * directory.
 */
package com.zallador.cis.workplace;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISCommunity;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.CISVersion;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.TABSTRIPInfo;
import com.zallador.cis.util.StringMgmt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Vector;

public class MFWorkplaceAboutAdapter extends Adapter
{
    // --------------------------------------------
    // TRABSTRIP-Wrapper For CISInfo
    // --------------------------------------------

    MyTrabStripInfo m_cisInfo = new MyTrabStripInfo();

    public MyTrabStripInfo getCisInfo()
    {
        return m_cisInfo;
    }

    public void setCisInfo(MyTrabStripInfo cisInfo)
    {
        m_cisInfo = cisInfo;
    }

    /**
     * Non-static inner class, so a tab selection can call the enclosing adapter's tabDisplayInfo.
     */
    public class MyTrabStripInfo extends TABSTRIPInfo
    {

        public int getSelectedIndex()
        {
            return getSelIndex();
        }

        public void reactOnTabSelection(int number)
        {
            // Uses the selected item's name, which is the localized literal given to addItem in
            // init, not the number argument.
            String  route = findSelectedItem().getName();
            tabDisplayInfo(route, false);
        }
    }

    // --------------------------------------------
    // Property VersionField
    // --------------------------------------------

    String m_versionField;

    public String getVersionField()
    {
        return m_versionField;
    }

    public void setVersionField(String versionField)
    {
        m_versionField = versionField;
    }

    // --------------------------------------------
    // Property CopyrightText
    // --------------------------------------------

    String m_copyrightText;

    public String getCopyrightText()
    {
        return m_copyrightText;
    }

    public void setCopyrightText(String copyrightText)
    {
        m_copyrightText = copyrightText;
    }

    // --------------------------------------------
    // Property AdField
    // --------------------------------------------
    String m_adField;

    public String getAdField()
    {
        return m_adField;
    }

    public void setAdField(String adField)
    {
        m_adField = adField;
    }

    // --------------------------------------------
    // Property Info
    // --------------------------------------------
    String m_info;

    public String getInfo()
    {
        return m_info;
    }

    public void setInfo(String info)
    {
        m_info = info;
    }

    String m_legacyText = "Acme Corp Legal Notices";

    public String getLegacyText()
    {
        return m_legacyText;
    }

    public void setLegacyText(String legacyText)
    {
        m_legacyText = legacyText;
    }

    String m_privacyText = "Privacy Policy";

    public String getPrivacyText()
    {
        return m_privacyText;
    }

    public void setPrivacyText(String privacyText)
    {
        m_privacyText = privacyText;
    }

    // --------------------------------------------
    // CopyRigthtLink
    // --------------------------------------------

    String m_copyText = "Copyright 2005-2026 Acme Holding";

    public String getCopyText()
    {
        return m_copyText;
    }

    public void setCopyText(String copyText)
    {
        m_copyText = copyText;
    }

    
    public void onLegacy()
    {
       
       // Each link handler opens its page in a "_blank" target and then sets focus-management
       // suppression on the CIS addons object.
       openPageInTarget("http://documentation.vendor.example/legal/", "_blank");
        
       getCISAddons().setSuppressFocusManagement(true);
    }

    public void onPrivacy()
    {
        openPageInTarget("http://www.vendor.example", "_blank");

        getCISAddons().setSuppressFocusManagement(true);
    }

    public void onCopyRight()
    {
        openPageInTarget("http://www.vendor.example", "_blank");
        getCISAddons().setSuppressFocusManagement(true);
    }

    /**
     * Writes diagnostic information (configuration and license) into cisinfo.xml in the temp directory.
     */
    public void onSave()
    {
        // Fixed file name, so each save overwrites the previous diagnostic file.
        String filePath=  Params.getTempDirectoryName()+"/cisinfo.xml";
        StringBuffer cisinfo= new StringBuffer();
        cisinfo.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        cisinfo.append("<sagdiag>\n");
        cisinfo.append("\t<cuData>\n");
        cisinfo.append("\t\t<cuID/>\n");
        cisinfo.append("\t\t<cuName/>\n");
        cisinfo.append("\t\t<cuEmail/>\n");
        // Date.toString in the server's default format, padded with a space on each side inside
        // the element.
        cisinfo.append("\t\t<creationDate> "+ Calendar.getInstance().getTime()+" </creationDate>\n");
        cisinfo.append("\t\t<lastModified/>\n");
        cisinfo.append("\t</cuData>\n");
        cisinfo.append("\t<cisinfo-info version='"+ getVersion()+"'>\n");
        cisinfo.append("\t\t<javaruntime version='"+System.getProperty("java.version")+"'/>\n");
        try
        {
            // If the local host cannot be resolved, the stack trace is printed and the server
            // element is left out of the file.
            cisinfo.append("\t\t<server ipaddress='"+InetAddress.getLocalHost().getHostAddress()+"'/>\n");
        } catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        // The configuration's XML form is split into lines and each line is indented by two tabs.
        String[] lis2 = StringMgmt.separateIntoLines(CISConfig.getInstance().convertToXML());
        for (int i=0; i<lis2.length; i++)
            cisinfo.append("\t\t"+lis2[i]+"\n");
		// An absent license file gives an empty string, so no license lines are written.
		String xx= FileManager.checkIfFileExists(Params.getLisenceKeyPath()+ CISCommunity.FN_LIC) ? FileManager.readTextFileIntoStringWithLinebreak(Params.getLisenceKeyPath()+ CISCommunity.FN_LIC) : "";
		String[] lis = StringMgmt.separateIntoLines(xx);
		// Drops a first line that ends with an XML declaration and otherwise keeps only what
		// follows a "?>" in it. Example: `<?xml version="1.0"?><lic>` becomes `<lic>`, and a line
		// without "?>" is kept whole.
		if(lis.length>0 && !lis[0].trim().endsWith("?>"))
			cisinfo.append("\t\t"+lis[0].substring(lis[0].indexOf("?>")<0 ? 0 : lis[0].indexOf("?>")+2)+"\n");
        for (int i=1; i<lis.length; i++)
            cisinfo.append("\t\t"+lis[i]+"\n");
        cisinfo.append("\t</cisinfo-info>\n");
        cisinfo.append("</sagdiag>");
	 


        FileManager.writeStringIntoTextFile(filePath ,cisinfo.toString() );
        // Reports success with the temp directory name filled into the localized message.
        outputMessage(MT_SUCCESS, replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.msg1",Params.getTempDirectoryName()));
					
    }

    String m_readme;

    /**
     * Compares case-insensitively with the literals init used as tab names; if none match,
     * m_readme keeps its earlier value.
     */
    private void  tabDisplayInfo(String tabName, boolean switchToTab)
    {
        if (tabName.equalsIgnoreCase(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.basic")))
        {
            StringBuffer basic=new StringBuffer();
            basic.append("Acme Corp Natural for Ajax\n");
            basic.append("Build: "+getVersion()+"\n");
            basic.append("(c) Copyright 2005-2026 Acme Holding. All rights reserved\n");
            basic.append("Java Version :"+System.getProperty("java.version")+"\n");
            try
            {
                // A host lookup failure is ignored, so the basic text then ends after the Java
                // version line.
                basic.append("Host Address :"+InetAddress.getLocalHost().getHostAddress());
            } catch (UnknownHostException e)
            {
            }

            m_readme=basic.toString();
        }

        if (tabName.equalsIgnoreCase(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.config")))
        {
            StringBuffer xx= new StringBuffer();

            // The configuration's stored lines are cast to String and joined with line breaks.
            Vector v = CISConfig.getInstance().configList;
            for (int i=0; i<v.size(); i++)
                xx.append((String) v.get(i)+"\n");
            m_readme=xx.toString();
        }
        if (tabName.equalsIgnoreCase(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.Licence")))
        {
            StringBuffer xx= new StringBuffer();
            // A new reader is created on each selection, so the tab shows the license data as read
            // at that time.
            LicenseKeyReader lker= new LicenseKeyReader();

            for (int i=0; i<lker.lisence.size(); i++)
                xx.append((String) lker.lisence.get(i)+"\n");

            m_readme=xx.toString();

        }

        if (tabName.equalsIgnoreCase(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.legalaspects")))
        {
            StringBuffer xx= new StringBuffer();
            xx.append("(c) Copyright 2005-2026 Acme Holding, Springfield,\n");
            xx.append("Exampleland and/or its subsidiaries and/or its affiliates\n");
            xx.append("and/or their licensors.\n");

            xx.append("\n\n");
            xx.append("The name Acme Corp and all Acme Holding\n");
            xx.append("product names are either trademarks or registered\n");
            xx.append("trademarks of Acme Holding and/or its subsidiaries\n");
            xx.append("and/or its subsidiaries and/or its affiliates\n");
            xx.append("and/or their licensors. Other company and product names\n");
            xx.append("mentioned herein may be trademarks of their respective\n");
            xx.append("owners.Detailed information on trademarks and patents\n");
            xx.append("owned by Acme Holding and/or its subsidiaries is located\n");
            xx.append("at https://vendor.example/licenses.");
            xx.append("\n\n");
            xx.append("This software may include portions of third-party products.\n");
            xx.append("For third-party copyright notices and license terms,\n");
            xx.append("additional rights or restrictions, please refer to\n");
            xx.append("\"License Texts, Copyright Notices and Disclaimers of Third Party Products\".\n");
            xx.append("For certain specific third-party license restrictions,\n");
            xx.append("please refer to section E of the Legal Notices available under\n");
            xx.append("\"License Terms and Conditions for Use of Acme Holding Products / \n");
            xx.append("Copyright and Trademark Notices of Acme Holding Products\".\n");
            xx.append("These documents are part of the product documentation, located at\n");
            xx.append("https://vendor.example/licenses and/or in the root installation\n");
            xx.append("directory of the licensed product(s).\n");
            m_readme=xx.toString();

        }

        if (tabName.equalsIgnoreCase(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.readme")))
        {
            // Reads readme.txt from the configured readme directory, keeping its line breaks.
            m_readme= FileManager.readTextFileIntoStringWithLinebreak(Params.getReadmePath()+"readme.txt");
        }

    }

    public String getVersion()

    {
        return CISVersion.getInstance().getVersion();
    }

    public boolean getLinksVisible()
    {
        // Index 3 is the fourth tab added in init, the legal aspects tab.
        return m_cisInfo.getSelectedIndex() == 3;
    }

    public String getReadme()
    {
        return m_readme;
    }

    public void setReadme(String readme)
    {
        m_readme = readme;
    }

    public boolean getReadmeVisible()
    {
        // Index 4 is the readme tab added last in init; getRowTabVisible returns the opposite.
        return m_cisInfo.getSelectedIndex() == 4;
    }

    public boolean getRowTabVisible()
    {
        return m_cisInfo.getSelectedIndex() != 4;
    }

   
    public void init()
    {
        m_cisInfo.addItem(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.basic"));
        m_cisInfo.addItem(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.Licence"));
        m_cisInfo.addItem(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.config"));
        m_cisInfo.addItem(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.legalaspects"));
        m_cisInfo.addItem(replaceLiteral(MLMSG, "MFWorkplaceAboutAdapter.readme"));
        m_cisInfo.selectTab(0);
        // Looks up the session's community object by this adapter's session id, with null as the
        // second argument.
        CISCommunity src=
            InteractionSessionMgr.s_singleton.getCISCommunity(
                    findSessionId(),
                    null);

        // Takes getText2 and falls back to getText3 only when the first is null.
        m_info = src.getText2();
        if(m_info==null)
        	m_info = src.getText3();
    }

    public void reactOnDataTransferStart()
    {
        // Each data transfer and collection hook here only calls the Adapter version unchanged.
        super.reactOnDataTransferStart();
    }

    public void reactOnDataTransferEnd()
    {
        super.reactOnDataTransferEnd();
    }

    public void reactOnDataCollectionStart()
    {
        super.reactOnDataCollectionStart();
    }

    public void reactOnDataCollectionEnd()
    {

        super.reactOnDataCollectionEnd();
    }

}
