package com.zallador.cis.server.util;

import java.util.Vector;

/**
 * Top item of a DLMenu; adds itself to its menu on construction and holds the sub items.
 */
public class DLMenuTopItem {

    protected DLMenu m_menu;
    String m_text;
    Vector m_subItems = new Vector();

    public DLMenuTopItem(DLMenu menu, String text) {
        m_menu = menu;
        m_text = text;
        menu.m_topItems.add(this);
    }

    public String getText() {
        return m_text;
    }

    public DLMenuSubItem[] getSubItems() {
        DLMenuSubItem[] items = new DLMenuSubItem[m_subItems.size()];
        m_subItems.copyInto(items);
        return items;
    }
}
