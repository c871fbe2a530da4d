/*
 * Copies each EditorConfig value into a popup field in init, turning the tab width into text so
 * the page edits it freely. onOK checks that text as an integer, writes each field back through
 * EditorConfig.set under its key, persists with update, and only then closes and notifies the
 * editor. init must run before onOK, since onOK dereferences m_config and m_tabWidth.
 */
package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.ValidValueLine;

/**
 * Popup "ViewEditorConfig5.html": shows and edits the editor settings of the project
 * (EditorConfig); onOK stores them and tells the editor to re-read them.
 */
public class ViewEditorConfig5Adapter extends Adapter {
	EditorModel6 m_editor;
	EditorConfig m_config;
	/**
	 * Both visibility flags start as true and init leaves them untouched; callers switch them off
	 * through the setters.
	 */
	boolean      m_showXMLDirectory = true;
	boolean      m_showSourceDirectory = true;

	String  m_prefix;
	boolean m_oneLine;
	/**
	 * Held as text; onOK rejects any value that Integer.parseInt cannot read.
	 */
	String  m_tabWidth;
	String  m_memberQualifier;
	String  m_sourceDir;
	String  m_validValuesProvider;
	boolean m_previewWithDummyAdapter;
	boolean m_showQuickPreview;
	boolean m_disablePropNameValidation;
	String  m_propNameValidation;
	String  m_previewDirection;

	public void init(EditorModel6 editor, EditorConfig config) {
		m_editor = editor;
		m_config = config;
		m_prefix = config.getPrefix();
		m_oneLine = config.getOneLine();
		m_tabWidth = String.valueOf(config.getTabWidth());
		m_memberQualifier = config.getMemberQualifier();
		m_sourceDir = config.getSourceDir();
		m_validValuesProvider = config.getValidValuesProvider();
		m_previewWithDummyAdapter = config.getPreviewWithDummyAdapter();
		m_showQuickPreview = config.getShowQuickPreview();
		m_disablePropNameValidation = config.getDisablePropNameValidation();
		m_propNameValidation = config.getPropNameValidation();
		m_previewDirection = config.getPreviewDirection();
	}

	public boolean getShowXMLDirectory() { return m_showXMLDirectory; }
	public void setShowXMLDirectory(boolean value) { m_showXMLDirectory = value; }
	public boolean getShowSourceDirectory() { return m_showSourceDirectory; }
	public void setShowSourceDirectory(boolean value) { m_showSourceDirectory = value; }

	public String getPrefix() { return m_prefix; }
	public void setPrefix(String value) { m_prefix = value; }
	public boolean getOneLine() { return m_oneLine; }
	public void setOneLine(boolean value) { m_oneLine = value; }
	public String getTabWidth() { return m_tabWidth; }
	public void setTabWidth(String value) { m_tabWidth = value; }
	public String getMemberQualifier() { return m_memberQualifier; }
	public void setMemberQualifier(String value) { m_memberQualifier = value; }
	public String getSourceDir() { return m_sourceDir; }
	public void setSourceDir(String value) { m_sourceDir = value; }
	public String getValidValuesProvider() { return m_validValuesProvider; }
	public void setValidValuesProvider(String value) { m_validValuesProvider = value; }
	public boolean getPreviewWithDummyAdapter() { return m_previewWithDummyAdapter; }
	public void setPreviewWithDummyAdapter(boolean value) { m_previewWithDummyAdapter = value; }
	public boolean getShowQuickPreview() { return m_showQuickPreview; }
	public void setShowQuickPreview(boolean value) { m_showQuickPreview = value; }
	public boolean getDisablePropNameValidation() { return m_disablePropNameValidation; }
	public void setDisablePropNameValidation(boolean value) { m_disablePropNameValidation = value; }
	public String getPropNameValidation() { return m_propNameValidation; }
	public void setPropNameValidation(String value) { m_propNameValidation = value; }
	public String getPreviewDirection() { return m_previewDirection; }
	public void setPreviewDirection(String value) { m_previewDirection = value; }

	/**
	 * The choices of the member qualifier field are the package-visibility constant of
	 * EditorConfig followed by the three Java access keywords.
	 */
	public ValidValueLine[] findValidValuesForMemberQualifier() {
		return new ValidValueLine[] { new ValidValueLine(EditorConfig.MQ_PACKAGEVIS), new ValidValueLine("private"),
			new ValidValueLine("protected"), new ValidValueLine("public") };
	}

	public ValidValueLine[] findValidValuesForPreviewDirection() {
		return new ValidValueLine[] { new ValidValueLine("ltr"), new ValidValueLine("rtl") };
	}

	/**
	 * Trims the value and maps null, empty or whitespace-only input to null, e.g. "  ab " gives
	 * "ab" and "   " gives null.
	 */
	static String empty2null(String s) {
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}

	/** Stores the settings and lets the editor take them over. */
	public void onOK() {
		// Only checks that the text parses; the number is discarded and the trimmed text is stored
		// below. RuntimeException covers NumberFormatException and the NullPointerException of a
		// null tab width. For example, " 4 " passes and stores "4", while "four" shows
		// errorTabWidth and keeps the popup open.
		try {
			Integer.parseInt(m_tabWidth.trim());
		} catch (RuntimeException e) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "errorTabWidth", m_tabWidth));
			return;
		}
		m_config.set("prefix", empty2null(m_prefix));
		// Booleans are stored as the strings "true" or "false".
		m_config.set("oneline", String.valueOf(m_oneLine));
		m_config.set("tabwidth", m_tabWidth.trim());
		m_config.set("memberqualifier", empty2null(m_memberQualifier));
		m_config.set("sourcedir", empty2null(m_sourceDir));
		m_config.set("validvaluesprovider", empty2null(m_validValuesProvider));
		m_config.set("previewwithdummyadapter", String.valueOf(m_previewWithDummyAdapter));
		m_config.set("showquickpreview", String.valueOf(m_showQuickPreview));
		m_config.set("disablepropnamevalidation", String.valueOf(m_disablePropNameValidation));
		m_config.set("propnamevalidation", empty2null(m_propNameValidation));
		m_config.set("previewdirection", empty2null(m_previewDirection));
		// If update fails, its message is shown and the page stays open, so the editor is not told
		// of settings that were not stored.
		try {
			m_config.update();
		} catch (Exception e) {
			outputMessage(MT_ERROR, e.getMessage());
			return;
		}
		closePage();
		// m_editor is null when init got no editor; then the settings are stored without notifying
		// anyone.
		if (m_editor != null)
			m_editor.reactOnEditorConfigUpdate();
	}

	public void onCancel() {
		closePage();
	}
}
