package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.SelectableLine;

import java.io.File;
import java.util.Arrays;

/**
 * Popup "editoropenfile.html": lists the layout files (*.xml) of the layout directory; the
 * chosen one is loaded into the editor.
 */
public class OpenFileModel extends Adapter {
	/** One layout file. */
	public class FileLine extends SelectableLine {
		String m_name;

		public String getName() { return m_name; }
	}

	EditorModel6   m_editor;
	String         m_directory;
	GRIDCollection m_files = new GRIDCollection();
	String         m_fileName;

	/** Lists the layout files of the directory (ending with "/"). */
	public void init(String directory) {
		m_directory = directory;
		m_fileName = null;
		m_files.clear();
		File[] files = new File(directory).listFiles(f -> f.isFile() && f.getName().toLowerCase().endsWith(".xml"));
		if (files == null)
			return;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			FileLine line = new FileLine();
			line.m_name = files[i].getName();
			m_files.add(line);
		}
	}

	public void setEditor(EditorModel6 editor) { m_editor = editor; }

	public GRIDCollection getFiles() { return m_files; }

	public String getFileName() { return m_fileName; }
	public void setFileName(String value) { m_fileName = value; }

	/** Opens the file typed in, or else the selected one. */
	public void onOpen() {
		String name = m_fileName;
		if (name == null || name.trim().length() == 0) {
			for (int i = 0; i < m_files.size(); i++) {
				FileLine line = (FileLine) m_files.get(i);
				if (line.getSelected())
					name = line.m_name;
			}
		}
		if (name == null || name.trim().length() == 0) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "errorNoFileSelected"));
			return;
		}
		name = name.trim();
		if (!name.toLowerCase().endsWith(".xml"))
			name = name + ".xml";
		if (!new File(m_directory + name).exists()) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "errorFileNotExists", name));
			return;
		}
		closePage();
		m_editor.loadFile(m_directory + name);
	}

	public void onCancel() {
		closePage();
	}
}
