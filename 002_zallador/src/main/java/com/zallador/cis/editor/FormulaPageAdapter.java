package com.zallador.cis.editor;

import com.zallador.cis.popups.PopupWizardModel;
import com.zallador.cis.server.Adapter;

/**
 * Popup to enter the formula of a field: a function name followed by its parameters in brackets, for example "sum(a;b)".
 * The value comes from an editor attribute (AttributeInfo6) or a wizard line
 * (PopupWizardModel.AttrLinesItem); onOK writes it back and closes the popup.
 */
public class FormulaPageAdapter extends Adapter
{
    AttributeInfo6                 m_attributeInfo;
    PopupWizardModel.AttrLinesItem m_attrLine;
    String                         m_formula;

    /** Edits the value of an attribute of the layout editor. */
    public void init(AttributeInfo6 attributeInfo)
    {
        m_attributeInfo = attributeInfo;
        m_attrLine = null;
        m_formula = attributeInfo == null ? null : attributeInfo.getValue();
    }

    /** Edits the value of an attribute line of the control wizard. */
    public void init(PopupWizardModel.AttrLinesItem attrLine)
    {
        m_attrLine = attrLine;
        m_attributeInfo = null;
        m_formula = attrLine == null ? null : attrLine.getValue();
    }

    public String getFormula() { return m_formula; }
    public void setFormula(String value) { m_formula = value; }

    /** Takes the value over into the attribute and closes the popup. */
    public void onOK()
    {
        if (m_formula != null && m_formula.trim().length() > 0 && m_formula.indexOf("(") <= 0)
        {
            outputMessage(MT_ERROR, replaceLiteral("CIS_EDIT", "feErrorFormulaSyntax", m_formula));
            return;
        }
        String value = m_formula == null || m_formula.length() == 0 ? null : m_formula;
        if (m_attributeInfo != null)
            m_attributeInfo.setValue(value, true);
        else if (m_attrLine != null)
            m_attrLine.setValue(value);
        closePage();
    }

    /** Closes the popup without change. */
    public void onCancel()
    {
        closePage();
    }
}
