package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.ValidValueLine;

import java.io.File;

/**
 * Popup "editornewfile5.html": asks for the name of a new layout file and the kind of page
 * (root tag); onOK starts the new layout in the editor (it is written when saved).
 */
public class NewFileModel5 extends Adapter {
	final static String[] PAGE_TYPES = { "page", "natpage", "mfpage" };

	EditorModel6 m_editor;
	String       m_fileName;
	String       m_projectName;
	String       m_xmlDirectory;
	String       m_pageType = "page";

	public void setEditor(EditorModel6 editor) { m_editor = editor; }

	public String getFileName() { return m_fileName; }
	public void setFileName(String value) { m_fileName = value; }

	public String getProjectName() { return m_projectName; }
	public void setProjectName(String value) { m_projectName = value; }

	public String getXmlDirectory() { return m_xmlDirectory; }
	public void setXmlDirectory(String value) { m_xmlDirectory = value; }

	public String getPageType() { return m_pageType; }
	public void setPageType(String value) { m_pageType = value; }

	public ValidValueLine[] findValidValuesForPageType() {
		ValidValueLine[] result = new ValidValueLine[PAGE_TYPES.length];
		for (int i = 0; i < PAGE_TYPES.length; i++)
			result[i] = new ValidValueLine(PAGE_TYPES[i]);
		return result;
	}

	public void onOK() {
		String name = checkNewFileName(this, m_fileName, m_xmlDirectory);
		if (name == null)
			return;
		closePage();
		m_editor.m_project = m_projectName;
		m_editor.m_topTagName = m_pageType == null || m_pageType.length() == 0 ? "page" : m_pageType;
		m_editor.m_layout = name.substring(0, name.length() - ".xml".length());
		m_editor.m_newFile = true;
		m_editor.loadNewFile(m_xmlDirectory + name);
	}

	public void onCancel() {
		closePage();
	}

	/**
	 * The name of a new layout file in the directory (".xml" appended when missing), or null after
	 * the popup has shown why it can't be taken: a bad name, or a file that exists.
	 */
	static String checkNewFileName(Adapter popup, String fileName, String directory) {
		String name = fileName == null ? "" : fileName.trim();
		if (!name.toLowerCase().endsWith(".xml"))
			name = name + ".xml";
		if (name.length() <= ".xml".length() || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
			popup.outputMessage(MT_ERROR, popup.replaceLiteral("CIS_EDIT", "errorBadFileName", name));
			return null;
		}
		if (new File(directory + name).exists()) {
			popup.outputMessage(MT_ERROR, popup.replaceLiteral("CIS_EDIT", "errorFileExists", name));
			return null;
		}
		return name;
	}
}
