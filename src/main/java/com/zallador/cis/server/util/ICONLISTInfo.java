package com.zallador.cis.server.util;

import com.zallador.cis.util.UniqueIdMgmt;

import java.util.Vector;

/**
 * Content of an ICONLIST control: the icons (ICONLISTItem), which add themselves on construction.
 */
public class ICONLISTInfo {

    /** Changes whenever the icons change, so the client knows it must redraw. */
    protected long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();

    Vector m_items = new Vector();

    public ICONLISTInfo() {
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

    void addItem(ICONLISTItem item) {
        m_items.add(item);
        m_changeIndex++;
    }
}
