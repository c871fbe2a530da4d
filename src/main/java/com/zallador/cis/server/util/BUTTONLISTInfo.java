package com.zallador.cis.server.util;

import com.zallador.cis.util.UniqueIdMgmt;

import java.util.Vector;

/**
 * Content of a BUTTONLIST control: the buttons (BUTTONLISTItem), which add themselves on construction.
 */
public class BUTTONLISTInfo {

    /** Changes whenever the buttons change, so the client knows it must redraw. */
    protected long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();

    Vector m_items = new Vector();

    public BUTTONLISTInfo() {
    }

    public long getChangeIndex() {
        return m_changeIndex;
    }

    public Object[] getItems() {
        return m_items.toArray();
    }

    public int size() {
        return m_items.size();
    }

    public void clear() {
        m_items.clear();
        m_changeIndex++;
    }

    void addItem(BUTTONLISTItem item) {
        m_items.add(item);
        m_changeIndex++;
    }
}
