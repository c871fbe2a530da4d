/*
 * One option of a MULTISELECTInfo, holding an id, a display text and a selected flag, each with a
 * plain getter and setter.
 */
package com.zallador.cis.server.util;

/**
 * One option (id, text, selected flag) of a MULTISELECT control.
 */
public class OPTIONInfo {

    String m_id;
    String m_text;
    boolean m_selected;

    public OPTIONInfo(String id, String text, boolean selected) {
        m_id = id;
        m_text = text;
        m_selected = selected;
    }

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    public boolean getSelected() {
        return m_selected;
    }

    /**
     * Only this option's field changes here. The owning MULTISELECTInfo's change index stays the
     * same, because only its addItem and clearItems raise it.
     */
    public void setSelected(boolean selected) {
        m_selected = selected;
    }
}
