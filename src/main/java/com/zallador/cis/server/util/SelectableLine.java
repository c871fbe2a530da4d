package com.zallador.cis.server.util;

/**
 * Base of a grid row that carries a selection flag.
 */
public class SelectableLine {

    protected boolean m_selected;

    public boolean getSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    /**
     * Called when the context menu of the row is requested; subclasses open their menu.
     */
    public void reactOnContextMenuRequest() {
    }
}
