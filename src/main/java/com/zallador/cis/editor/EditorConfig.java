package com.zallador.cis.editor;

import com.zallador.cis.server.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Editor settings of one project (code generation style, source directory, value-help provider,
 * preview options). Kept once per project and stored as a properties XML file
 * "editorconfig.xml" in the project's application directory; missing entries take defaults.
 */
public class EditorConfig {
	/** Member qualifier meaning "package visibility" (no keyword). */
	public final static String MQ_PACKAGEVIS = "package";

	final static String FILENAME = "editorconfig.xml";

	static Hashtable s_instances = new Hashtable();

	String     m_project;
	Properties m_props = new Properties();

	EditorConfig(String project) {
		m_project = project;
	}

	/** The config of the project, read from file on first use. */
	public static EditorConfig findInstance(String project) {
		return findInstance(project, false);
	}

	/** The config of the project; reload = true reads the file again. */
	public static synchronized EditorConfig findInstance(String project, boolean reload) {
		String key = project == null ? "" : project;
		EditorConfig result = (EditorConfig) s_instances.get(key);
		if (result == null || reload) {
			result = new EditorConfig(project);
			result.read();
			s_instances.put(key, result);
		}
		return result;
	}

	String findFileName() {
		return Params.getApplicationDirectoryName(m_project) + FILENAME;
	}

	void read() {
		File f = new File(findFileName());
		if (!f.exists())
			return;
		try (InputStream in = new FileInputStream(f)) {
			m_props.loadFromXML(in);
		} catch (Exception e) {
			throw new RuntimeException("Error reading editor config " + f.getAbsolutePath(), e);
		}
	}

	/** Writes the current settings to the project's config file. */
	public void update() throws Exception {
		File f = new File(findFileName());
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			m_props.storeToXML(out, "editor configuration of project " + m_project);
		}
	}

	String get(String name, String defaultValue) {
		String v = m_props.getProperty(name);
		return v == null ? defaultValue : v;
	}

	/** Sets a setting by its key (see the getters); null removes it. */
	void set(String name, String value) {
		if (value == null)
			m_props.remove(name);
		else
			m_props.setProperty(name, value);
	}

	boolean getBoolean(String name, boolean defaultValue) {
		String v = m_props.getProperty(name);
		return v == null ? defaultValue : "true".equalsIgnoreCase(v.trim());
	}

	/** Prefix of generated member variables. */
	public String getPrefix() { return get("prefix", "m_"); }

	/** Whether generated getters/setters are written within one line. */
	public boolean getOneLine() { return getBoolean("oneline", true); }

	/** Tab width used for generated code. */
	public int getTabWidth() {
		try { return Integer.parseInt(get("tabwidth", "4").trim()); } catch (NumberFormatException e) { return 4; }
	}

	/** Qualifier of generated member variables ("private", "protected", "public" or MQ_PACKAGEVIS). */
	public String getMemberQualifier() { return get("memberqualifier", MQ_PACKAGEVIS); }

	/** Source directory of the project's adapter classes (null if not set). */
	public String getSourceDir() { return get("sourcedir", null); }

	/** Class name of the IEditorValidValuesProvider to use (null if none). */
	public String getValidValuesProvider() { return get("validvaluesprovider", null); }

	public boolean getPreviewWithDummyAdapter() { return getBoolean("previewwithdummyadapter", false); }

	public void setPreviewWithDummyAdapter(boolean value) { m_props.setProperty("previewwithdummyadapter", String.valueOf(value)); }

	public boolean getShowQuickPreview() { return getBoolean("showquickpreview", false); }

	/** True switches the check of property names off. */
	public boolean getDisablePropNameValidation() { return getBoolean("disablepropnamevalidation", false); }

	/** Regular expression that property and method names must match. */
	public String getPropNameValidation() { return get("propnamevalidation", "[a-zA-Z_][a-zA-Z0-9_]*"); }

	/** Text direction of the preview ("ltr" or "rtl"). */
	public String getPreviewDirection() { return get("previewdirection", "ltr"); }
}
