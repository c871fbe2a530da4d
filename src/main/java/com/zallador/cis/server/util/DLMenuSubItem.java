package com.zallador.cis.server.util;

/**
 * Sub item of a DLMenu top item; adds itself to the top item on construction. invoke() runs when it is chosen.
 */
public class DLMenuSubItem {

    protected DLMenuTopItem m_topItem;
    String m_text;

    public DLMenuSubItem(DLMenuTopItem topItem, String text) {
        m_topItem = topItem;
        m_text = text;
        topItem.m_subItems.add(this);
    }

    public String getText() {
        return m_text;
    }

    /** Hook: the item was chosen. */
    public void invoke() {
    }
}
