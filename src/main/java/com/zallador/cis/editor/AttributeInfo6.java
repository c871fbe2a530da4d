package com.zallador.cis.editor;

import com.zallador.cis.server.util.ValidValueLine;

/**
 * One attribute of a node in the layout editor, shown as a line of the attribute grid. Data type,
 * input type and help text come from the editor configuration (editor.xml); value help comes from
 * the configuration's valid values, the editor's dynamic value help or the editor itself
 * (property/method/text id input types).
 */
public class AttributeInfo6 {
	String        m_attribute;
	String        m_tagName;
	String        m_value;
	/** Value as last taken over into the grid; kept equal to m_value. */
	String        m_cvalue;
	String        m_dataType;
	String        m_inputType;
	String        m_helpText;
	String        m_tooltip;
	String        m_regExp;
	String        m_regExpHint;
	boolean       m_popupAvailable;
	Configuration m_configuration;
	EditorModel6  m_editor;

	public AttributeInfo6(String attribute, String tagName, Configuration configuration, EditorModel6 editor) {
		m_attribute = attribute;
		m_tagName = tagName;
		m_configuration = configuration;
		m_editor = editor;
		if (m_configuration != null) {
			m_dataType = m_configuration.findDataTypeForTagAttribute(tagName, attribute);
			m_inputType = m_configuration.findInputTypeForTagAttribute(tagName, attribute);
			m_helpText = m_configuration.findHelpTextForTagAttribute(tagName, attribute);
		}
		if (m_helpText == null)
			m_helpText = attribute;
		m_popupAvailable = checkPopupAvailable();
		refreshEditorConfigSettings();
	}

	boolean checkPopupAvailable() {
		if (m_configuration == null)
			return false;
		if (m_configuration.checkIfDynamicValueHelpExists(m_inputType))
			return true;
		if ("multiline".equalsIgnoreCase(m_inputType))
			return true;
		if (m_dataType != null) {
			String dt = m_dataType.toLowerCase();
			if (dt.equals("hotkeys") || dt.equals("formula") || dt.equals("validationrules")
				|| dt.equals("cssfilename") || dt.equals("imagefilename"))
				return true;
		}
		if (m_editor != null && m_editor.checkIfDynamicHelpExists(m_dataType, m_attribute))
			return true;
		return m_configuration.findValidValuesForTagAttribute(m_tagName, m_attribute).length > 0;
	}

	public String getAttribute() { return m_attribute; }

	public String getValue() { return m_value; }

	/** Value set by the user: recorded in the editor history and marks the layout as changed. */
	public void setValue(String value) {
		setValue(value, true, true);
	}

	/** Sets the value; withHistory = true records the change in the history and marks the layout as changed. */
	public void setValue(String value, boolean withHistory) {
		setValue(value, withHistory, withHistory);
	}

	/**
	 * Sets the value; withHistory = true records the change in the editor history,
	 * markChanged = true marks the layout as changed.
	 */
	public void setValue(String value, boolean withHistory, boolean markChanged) {
		if (value != null && value.length() == 0)
			value = null;
		String oldValue = m_value;
		m_value = value;
		m_cvalue = value;
		if (m_editor == null)
			return;
		if (withHistory)
			m_editor.attributeChange(m_attribute, oldValue, value, markChanged);
		else if (markChanged)
			m_editor.changeHappened();
	}

	public String getHelpText() { return m_helpText; }
	public String getTooltip() { return m_tooltip; }
	public String getDataType() { return m_dataType; }
	public String getInputType() { return m_inputType; }
	public boolean getPopupAvailable() { return m_popupAvailable; }
	public String getRegExp() { return m_regExp; }
	public String getRegExpHint() { return m_regExpHint; }

	/** Builds the tooltip of the grid line: help text plus data type. */
	public void initTooltip() {
		m_tooltip = m_helpText;
		if (m_dataType != null && m_dataType.length() > 0)
			m_tooltip = m_tooltip + " (" + m_dataType + ")";
	}

	/** Re-reads the settings that depend on the project's editor configuration (name validation). */
	public void refreshEditorConfigSettings() {
		if (m_editor == null)
			return;
		try {
			m_regExp = m_editor.findReqExpForDatatype(m_inputType);
			m_regExpHint = m_regExp == null ? null : m_editor.findReqExpUserHintForDatatype(m_inputType);
		} catch (Throwable t) {
			// no project config available: no validation
			m_regExp = null;
			m_regExpHint = null;
		}
	}

	/**
	 * Value help of the value column: the editor's dynamic help if configured, the editor's own
	 * help for input types property/method/textid/hotkeys, otherwise the valid values of editor.xml.
	 */
	public ValidValueLine[] findValidValuesForValue() {
		if (m_editor != null) {
			ValidValueLine[] dyn = m_editor.findDynamicValueHelp(m_dataType, m_attribute);
			if (dyn != null)
				return dyn;
			if (m_configuration != null && m_configuration.checkIfDynamicValueHelpExists(m_inputType))
				return m_editor.findValidValuesForDataType(this, m_inputType.toLowerCase());
		}
		if (m_configuration == null)
			return new ValidValueLine[0];
		return m_configuration.findValidValuesForTagAttribute(m_tagName, m_attribute);
	}
}
