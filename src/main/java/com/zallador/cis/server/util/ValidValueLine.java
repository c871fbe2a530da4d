package com.zallador.cis.server.util;

/**
 * One line (id and display name) of a list of valid values of a property.
 * A line with id and name null and not selectable is a separator.
 */
public class ValidValueLine {

    public String m_id;
    String m_name;
    boolean m_selectable = true;
    boolean m_selected;
    int m_displayVariant;

    public ValidValueLine(String id) {
        this(id, null);
    }

    public ValidValueLine(String id, String name) {
        this(id, name, true);
    }

    public ValidValueLine(String id, String name, boolean selectable) {
        m_id = id;
        m_name = name;
        m_selectable = selectable;
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public boolean getSelectable() {
        return m_selectable;
    }

    public boolean getSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    /**
     * 0 = value and text are shown, 1 = value only, 2 = text only.
     */
    public void setDisplayVariant(int displayVariant) {
        m_displayVariant = displayVariant;
    }
}
