package com.zallador.cis.editor;

/**
 * Popup to enter the hotkeys attribute of a control (key/method definitions as text).
 * The value comes from an editor attribute (AttributeInfo6) or a wizard line
 * (PopupWizardModel.AttrLinesItem); onOK writes it back and closes the popup.
 */
public class HotkeyInputAdapter extends EditorMultiLineInputAdapter6 {
	public String getHotkeys() { return m_text; }
	public void setHotkeys(String value) { m_text = value; }
}
