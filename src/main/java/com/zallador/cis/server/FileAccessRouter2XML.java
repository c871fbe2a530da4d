package com.zallador.cis.server;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads the routing file of an application (&lt;application&gt;/fileaccessrouter2.xml): its root
 * element's attribute rootdirectory names the directory that holds the application's files
 * instead of the application directory below the web application root.
 */
public class FileAccessRouter2XML
{
	private String m_fileName;
	private String m_rootdirectory;

	public FileAccessRouter2XML(String fileName)
	{
		m_fileName = fileName;
	}

	/** Reads the file; a missing or unreadable file leaves the root directory null. */
	public void loadFile()
	{
		m_rootdirectory = null;
		File file = new File(m_fileName);
		if (!file.isFile())
		{
			return;
		}
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(file);
			String value = doc.getDocumentElement().getAttribute("rootdirectory");
			m_rootdirectory = (value == null || value.length() == 0) ? null : value;
		}
		catch (Exception e)
		{
			ServerLog.append("W", "FileAccessRouter2XML.loadFile(): cannot read " + m_fileName + ": " + e);
		}
	}

	public String getRootdirectory()
	{
		return m_rootdirectory;
	}
}
