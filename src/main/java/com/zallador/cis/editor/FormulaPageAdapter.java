package com.zallador.cis.editor;

/**
 * Popup to enter the formula of a field: a function name followed by its parameters in brackets, for example "sum(a;b)".
 * The value comes from an editor attribute (AttributeInfo6) or a wizard line
 * (PopupWizardModel.AttrLinesItem); onOK writes it back and closes the popup.
 */
public class FormulaPageAdapter extends EditorMultiLineInputAdapter6 {
	public String getFormula() { return m_text; }
	public void setFormula(String value) { m_text = value; }

	/** Takes a formula of the form name(parameters) over into the attribute and closes the popup. */
	@Override
	public void onOK() {
		if (m_text != null && m_text.trim().length() > 0 && m_text.indexOf("(") <= 0) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "feErrorFormulaSyntax", m_text));
			return;
		}
		super.onOK();
	}
}
