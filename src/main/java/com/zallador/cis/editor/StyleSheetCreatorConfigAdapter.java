package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;

/**
 * Popup "com.zallador.cis.editor.StyleSheetCreatorConfig" of the style sheet creator: edits
 * the output directory of the style sheets and whether it is relative to the web application.
 */
public class StyleSheetCreatorConfigAdapter extends Adapter {
	String  m_styleSheetDirectory;
	boolean m_relativeToWebContext;

	/** Takes the current settings into the popup. */
	public void init() {
		StyleSheetCreatorConfig config = StyleSheetCreatorConfig.findInstance();
		m_styleSheetDirectory = config.getStyleSheetDirectory();
		m_relativeToWebContext = "true".equals(config.getRelativeToWebContext());
	}

	public String getStyleSheetDirectory() { return m_styleSheetDirectory; }
	public void setStyleSheetDirectory(String value) { m_styleSheetDirectory = value; }

	public boolean getRelativeToWebContext() { return m_relativeToWebContext; }
	public void setRelativeToWebContext(boolean value) { m_relativeToWebContext = value; }

	/** Stores the settings and closes the popup. */
	public void onOK() {
		String dir = m_styleSheetDirectory == null ? null : m_styleSheetDirectory.trim().replace('\\', '/');
		if (dir != null && dir.length() > 0 && !dir.endsWith("/"))
			dir = dir + "/";
		StyleSheetCreatorConfig config = StyleSheetCreatorConfig.findInstance();
		config.setStyleSheetDirectory(dir == null || dir.length() == 0 ? null : dir);
		config.setRelativeToWebContext(m_relativeToWebContext ? "true" : "false");
		try {
			config.save();
		} catch (Exception e) {
			outputMessage(MT_ERROR, e.getMessage());
			return;
		}
		closePage();
	}

	public void onCancel() {
		closePage();
	}
}
