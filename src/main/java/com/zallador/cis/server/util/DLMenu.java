package com.zallador.cis.server.util;

import java.util.Vector;

/**
 * Two-level drop down menu: top items, each with sub items.
 */
public class DLMenu {

    Vector m_topItems = new Vector();

    public DLMenu() {
    }

    public DLMenuTopItem[] getTopItems() {
        DLMenuTopItem[] items = new DLMenuTopItem[m_topItems.size()];
        m_topItems.copyInto(items);
        return items;
    }
}
