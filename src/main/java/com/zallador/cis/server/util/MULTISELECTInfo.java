/*
 * Holds the option list of a MULTISELECT control together with a change index. The index is raised
 * on every addItem and clearItems call, so a reader can tell from a changed value that the list
 * has been rebuilt since it last looked.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.util.UniqueIdMgmt;

import java.util.Vector;

/**
 * Content of a MULTISELECT control: its options (OPTIONInfo) with their selected flags.
 */
public class MULTISELECTInfo {

    /**
     * The first value comes from UniqueIdMgmt.createSessionUniqueId(), and each change adds one to
     * it.
     */
    protected long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();
    Vector m_items = new Vector();

    public MULTISELECTInfo() {
    }

    public long getChangeIndex() {
        return m_changeIndex;
    }

    /**
     * Returns a new array on each call, but the OPTIONInfo objects in it are the stored ones.
     * Calling setSelected on one of them changes this list without raising the change index.
     */
    public OPTIONInfo[] getItems() {
        OPTIONInfo[] items = new OPTIONInfo[m_items.size()];
        m_items.copyInto(items);
        return items;
    }

    public void addItem(OPTIONInfo option) {
        m_items.add(option);
        m_changeIndex++;
    }

    public void addItem(String id, String text, boolean selected) {
        addItem(new OPTIONInfo(id, text, selected));
    }

    public void clearItems() {
        m_items.clear();
        m_changeIndex++;
    }
}
