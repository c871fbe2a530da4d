package com.zallador.cis.server.util;

import com.zallador.cis.util.UniqueIdMgmt;

import java.util.Vector;

/**
 * Content of a TABSTRIP control: the tabs (by name) and the index of the selected tab.
 * selectTab(int) is the user's click; subclasses react in reactOnTabSelection(int).
 */
public class TABSTRIPInfo {

    protected long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();
    Vector m_items = new Vector();
    int m_selIndex;

    public TABSTRIPInfo() {
    }

    public long getChangeIndex() {
        return m_changeIndex;
    }

    public void addItem(String name) {
        m_items.add(new TabItem(name));
        m_changeIndex++;
    }

    public Object[] getItems() {
        return m_items.toArray();
    }

    /**
     * Removes all tabs; the first tab is selected afterwards.
     */
    public void clear() {
        m_items.clear();
        m_selIndex = 0;
        m_changeIndex++;
    }

    public int getSelIndex() {
        return m_selIndex;
    }

    /**
     * Sets the selected tab without calling reactOnTabSelection.
     */
    public void setSelIndex(int index) {
        m_selIndex = index;
        m_changeIndex++;
    }

    /**
     * Selects the tab with the given index and calls reactOnTabSelection.
     */
    public void selectTab(int index) {
        setSelIndex(index);
        reactOnTabSelection(index);
    }

    /**
     * Returns the selected tab, null if the index is outside the tabs.
     */
    public TabItem findSelectedItem() {
        if (m_selIndex < 0 || m_selIndex >= m_items.size())
            return null;
        return (TabItem) m_items.get(m_selIndex);
    }

    /** Hook: the user selected the tab with the given index. */
    public void reactOnTabSelection(int index) {
    }

    /**
     * One tab of the strip; the page selects it by invoking its select method.
     */
    public class TabItem {

        String m_name;

        public TabItem(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }

        /** The user's click on this tab. */
        public void select() {
            selectTab(m_items.indexOf(this));
        }
    }
}
