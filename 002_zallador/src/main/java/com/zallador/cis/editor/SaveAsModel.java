package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;

import java.io.File;

/**
 * Popup "editorsaveas.html": saves the current layout under a new name in the layout directory
 * and continues editing the new file.
 */
public class SaveAsModel extends Adapter {
	EditorModel6 m_editor;
	String       m_fromFileName;
	String       m_directory;
	String       m_fileName;

	public void setEditor(EditorModel6 editor) { m_editor = editor; }
	public void setFromFileName(String value) { m_fromFileName = value; }
	public String getFromFileName() { return m_fromFileName; }
	public void setDirectory(String value) { m_directory = value; }
	public String getDirectory() { return m_directory; }
	public String getFileName() { return m_fileName; }
	public void setFileName(String value) { m_fileName = value; }

	public void onOK() {
		String name = m_fileName == null ? "" : m_fileName.trim();
		if (!name.toLowerCase().endsWith(".xml"))
			name = name + ".xml";
		if (name.length() <= ".xml".length() || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "errorBadFileName", name));
			return;
		}
		String target = m_directory + name;
		if (new File(target).exists()) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "errorFileExists", name));
			return;
		}
		closePage();
		m_editor.saveInFile(target);
		m_editor.m_newFile = true;
		m_editor.loadFile(target);
	}

	public void onCancel() {
		closePage();
	}
}
