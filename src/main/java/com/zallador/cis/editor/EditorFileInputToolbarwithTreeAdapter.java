package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;

import java.io.File;
import java.util.Arrays;

/**
 * Popup "popupfilenameinputtree.html" to choose an image file or a style sheet file from a tree
 * of the directories below the CIS directory. The chosen file is given as URL relative to the
 * page ("../&lt;project&gt;/...") and goes either into the attribute that opened the popup or, when
 * opened from the editor toolbar, to the editor (background image or page style sheet).
 */
public class EditorFileInputToolbarwithTreeAdapter extends Adapter {
	final static String[] IMAGE_EXTENSIONS = { "gif", "jpg", "jpeg", "png", "bmp", "svg", "ico" };
	final static String[] CSS_EXTENSIONS = { "css" };

	/** A directory or file of the tree; directories read their content when first opened. */
	public class FileNode extends NODEInfo {
		File    m_file;
		boolean m_loaded;

		FileNode(File file) {
			super(file.getName());
			m_file = file;
		}

		@Override
		public void reactOnToggle() {
			if (!m_loaded && m_file.isDirectory()) {
				m_loaded = true;
				addChildren(this);
			}
		}

		@Override
		public void reactOnSelect() {
			if (m_file.isFile())
				m_fileName = m_file.getPath();
		}
	}

	AttributeInfo6 m_attributeInfo;
	boolean        m_imageFile;
	boolean        m_forAttribute;
	String[]       m_extensions;
	String         m_fileName;
	TREECollection m_files = new TREECollection();

	/**
	 * @param attributeInfo attribute that receives the file (null when opened from the toolbar)
	 * @param imageFile     true: image files, false: style sheet files
	 * @param forAttribute  true: the result goes into attributeInfo, false: to the editor toolbar
	 */
	public void init(AttributeInfo6 attributeInfo, boolean imageFile, boolean forAttribute) {
		m_attributeInfo = attributeInfo;
		m_imageFile = imageFile;
		m_forAttribute = forAttribute;
		m_extensions = imageFile ? IMAGE_EXTENSIONS : CSS_EXTENSIONS;
		m_fileName = null;
		m_files.clear();
		File[] dirs = listSorted(new File(Params.getCISDirectoryName()));
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i].isDirectory())
				m_files.addTopNode(new FileNode(dirs[i]), false);
		}
	}

	File[] listSorted(File dir) {
		File[] files = dir.listFiles(f -> f.isDirectory() || matches(f.getName()));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	boolean matches(String name) {
		String lower = name.toLowerCase();
		for (int i = 0; i < m_extensions.length; i++)
			if (lower.endsWith("." + m_extensions[i]))
				return true;
		return false;
	}

	void addChildren(FileNode parent) {
		File[] files = listSorted(parent.m_file);
		for (int i = 0; i < files.length; i++)
			m_files.addSubNode(new FileNode(files[i]), parent, files[i].isFile(), false);
	}

	public TREECollection getFiles() { return m_files; }

	public String getFileName() { return m_fileName; }
	public void setFileName(String value) { m_fileName = value; }

	/** Takes over the chosen file and closes the popup. */
	public void onOK() {
		if (m_fileName == null || m_fileName.length() == 0) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "fniErrorFileNameNull"));
			return;
		}
		String fileName = m_fileName.replace('\\', '/');
		String cisDir = Params.getCISDirectoryName().replace('\\', '/');
		if (!fileName.startsWith(cisDir) || !matches(fileName)) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "fniErrorBadFileURL", cisDir));
			return;
		}
		String url = "../" + fileName.substring(cisDir.length());
		if (m_forAttribute) {
			if (m_attributeInfo != null)
				m_attributeInfo.setValue(url, true);
		} else {
			EditorModel6 editor = (EditorModel6) findAdapter(checkIfAdapterExists(EditorModel6.class) ? EditorModel6.class : EclipseEditorModel6.class);
			if (m_imageFile)
				editor.toolbarTakeoverBackgroundImage(url);
			else
				editor.toolbarTakeOverStyleSheet(url);
		}
		closePage();
	}

	/** Closes the popup without change. */
	public void onCancel() {
		closePage();
	}
}
