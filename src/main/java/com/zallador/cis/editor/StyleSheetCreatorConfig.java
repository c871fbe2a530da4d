package com.zallador.cis.editor;

import com.zallador.cis.server.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings of the style sheet creator: the directory the generated style sheets are written to
 * and whether that directory is relative to the web application ("true"/"false"). Kept once and
 * stored as properties XML "stylesheetcreator.xml" in the config directory.
 */
public class StyleSheetCreatorConfig {
	final static String FILENAME = "stylesheetcreator.xml";

	static StyleSheetCreatorConfig s_instance;

	String m_styleSheetDirectory;
	String m_relativeToWebContext;

	/** The settings, read from file on first use. */
	public static synchronized StyleSheetCreatorConfig findInstance() {
		if (s_instance == null) {
			StyleSheetCreatorConfig c = new StyleSheetCreatorConfig();
			c.read();
			s_instance = c;
		}
		return s_instance;
	}

	static File findFile() {
		return new File(Params.getConfigDirectoryWS() + FILENAME);
	}

	void read() {
		File f = findFile();
		if (!f.exists())
			return;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.loadFromXML(in);
		} catch (Exception e) {
			throw new RuntimeException("Error reading " + f.getAbsolutePath(), e);
		}
		m_styleSheetDirectory = p.getProperty("stylesheetdirectory");
		m_relativeToWebContext = p.getProperty("relativetowebcontext");
	}

	/** Writes the settings to the config file. */
	public void save() throws Exception {
		Properties p = new Properties();
		if (m_styleSheetDirectory != null)
			p.setProperty("stylesheetdirectory", m_styleSheetDirectory);
		if (m_relativeToWebContext != null)
			p.setProperty("relativetowebcontext", m_relativeToWebContext);
		try (OutputStream out = new FileOutputStream(findFile())) {
			p.storeToXML(out, "style sheet creator configuration");
		}
	}

	public String getStyleSheetDirectory() { return m_styleSheetDirectory; }
	public void setStyleSheetDirectory(String value) { m_styleSheetDirectory = value; }

	public String getRelativeToWebContext() { return m_relativeToWebContext; }
	public void setRelativeToWebContext(String value) { m_relativeToWebContext = value; }
}
