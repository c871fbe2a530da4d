package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.GRIDCollection;

import java.io.File;
import java.util.Date;

/**
 * Popup "ViewEditorResources.html": lists the files behind the edited layout (layout XML, Java
 * source, literal file) with path, existence, last change on disk and whether the editor holds
 * unsaved changes of it.
 */
public class ViewEditorResourceAdapter extends Adapter {
	/** One resource file. */
	public class ResourceLine {
		String  m_kind;
		String  m_path;
		boolean m_exists;
		String  m_lastModified;
		boolean m_changed;

		public String getKind() { return m_kind; }
		public String getPath() { return m_path; }
		public boolean getExists() { return m_exists; }
		public String getLastModified() { return m_lastModified; }
		public boolean getChanged() { return m_changed; }
	}

	GRIDCollection m_resources = new GRIDCollection();

	/** Files may be null (then they are not listed). */
	public void init(File xmlFile, boolean xmlChanged, File sourceFile, boolean sourceChanged, File textFile, boolean textChanged) {
		m_resources.clear();
		add("XML", xmlFile, xmlChanged);
		add("Java", sourceFile, sourceChanged);
		add("Text", textFile, textChanged);
	}

	void add(String kind, File file, boolean changed) {
		if (file == null)
			return;
		ResourceLine line = new ResourceLine();
		line.m_kind = kind;
		line.m_path = file.getAbsolutePath();
		line.m_exists = file.exists();
		line.m_lastModified = file.exists() ? new Date(file.lastModified()).toString() : null;
		line.m_changed = changed;
		m_resources.add(line);
	}

	public GRIDCollection getResources() { return m_resources; }

	public void onClose() {
		closePage();
	}
}
