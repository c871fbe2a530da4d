package com.zallador.cis.editor;

import com.zallador.cis.popups.PopupWizardModel;
import com.zallador.cis.server.Adapter;

/**
 * Popup to enter an attribute value that spans several lines.
 * The value comes from an editor attribute (AttributeInfo6) or a wizard line
 * (PopupWizardModel.AttrLinesItem); onOK writes it back and closes the popup.
 */
public class EditorMultiLineInputAdapter6 extends Adapter {
	AttributeInfo6                 m_attributeInfo;
	PopupWizardModel.AttrLinesItem m_attrLine;
	String                         m_text;

	/** Edits the value of an attribute of the layout editor. */
	public void init(AttributeInfo6 attributeInfo) {
		m_attributeInfo = attributeInfo;
		m_attrLine = null;
		m_text = attributeInfo == null ? null : attributeInfo.getValue();
	}

	/** Edits the value of an attribute line of the control wizard. */
	public void init(PopupWizardModel.AttrLinesItem attrLine) {
		m_attrLine = attrLine;
		m_attributeInfo = null;
		m_text = attrLine == null ? null : attrLine.getValue();
	}

	public String getText() { return m_text; }
	public void setText(String value) { m_text = value; }

	/** Takes the value over into the attribute and closes the popup. */
	public void onOK() {
		String value = m_text == null || m_text.length() == 0 ? null : m_text;
		if (m_attributeInfo != null)
			m_attributeInfo.setValue(value, true);
		else if (m_attrLine != null)
			m_attrLine.setValue(value);
		closePage();
	}

	/** Closes the popup without change. */
	public void onCancel() {
		closePage();
	}
}
