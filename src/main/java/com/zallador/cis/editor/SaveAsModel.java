/*
 * Vets the entered name with NewFileModel5.checkNewFileName, which returns null to stop, then has
 * the editor write its layout to the new path and reopen it from there.
 */
package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;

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
		String name = NewFileModel5.checkNewFileName(this, m_fileName, m_directory);
		if (name == null)
			return;
		// Plain concatenation, so the directory needs its trailing separator, e.g. "layouts/" +
		// "a.xml".
		String target = m_directory + name;
		closePage();
		// Saving comes before loadFile so the reload reads the file just written.
		m_editor.saveInFile(target);
		m_editor.m_newFile = true;
		m_editor.loadFile(target);
	}

	public void onCancel() {
		closePage();
	}
}
