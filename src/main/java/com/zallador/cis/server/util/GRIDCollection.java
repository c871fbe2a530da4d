package com.zallador.cis.server.util;

import com.zallador.cis.util.VectorUtil;

import java.util.Iterator;
import java.util.Locale;

/**
 * List-backed grid collection (server side scrolling via SSSARRAYInfo) that adds row selection:
 * the selection flag of a row is the item property named by the select property, rows are
 * selected by index (single, ctrl and shift selection) and the last selected row is remembered.
 */
public class GRIDCollection extends SSSARRAYInfo {

    /** Index (into all items) of the row selected last, -1 = none. */
    protected int m_lastSelectedIndex = -1;

    /** Name of the item property holding the selection flag; null = no flags are written. */
    protected String m_selectProp;

    private String m_singleSelectProp;
    private String m_multiSelectProp;
    private String m_selectableProp;

    /** Locale used when sorting texts; null = default comparison. */
    protected Locale m_sortLocale;

    public GRIDCollection() {
    }

    public GRIDCollection(Locale sortLocale) {
        m_sortLocale = sortLocale;
    }

    protected SORTInfo createGridSortInfo() {
        return new MySORTInfo();
    }

    public long getChangeIndex() {
        return m_changeIndex;
    }

    /**
     * Marks the content as changed so that it is sent to the client again.
     */
    public void itemChanged() {
        m_changeIndex++;
    }

    public int getLastSelectedIndex() {
        return m_lastSelectedIndex;
    }

    public void setLastSelectedIndex(int index) {
        m_lastSelectedIndex = index;
    }

    public String getSelectProp() {
        return m_selectProp;
    }

    public void setSelectProp(String prop) {
        m_selectProp = prop;
    }

    /** The select property if the grid allows one selected row only, else null. */
    public String getSingleSelectProp() {
        return m_singleSelectProp;
    }

    public void setSingleSelectProp(String prop) {
        m_singleSelectProp = prop;
        m_selectProp = prop;
    }

    /** The select property if the grid allows several selected rows, else null. */
    public String getMultiSelectProp() {
        return m_multiSelectProp;
    }

    public void setMultiSelectProp(String prop) {
        m_multiSelectProp = prop;
        m_selectProp = prop;
    }

    /** Name of the item property telling whether a row may be selected. */
    public void setSelectableProp(String prop) {
        m_selectableProp = prop;
    }

    /**
     * True unless the selectable property of the item holds "false".
     */
    public boolean isItemSelectable(Object item) {
        if (item == null)
            return false;
        if (m_selectableProp == null)
            return true;
        Object value = ObjectAccessUtil.getPropertyValue(item, m_selectableProp, false);
        return value == null || !value.toString().equalsIgnoreCase("false");
    }

    /**
     * Selects the row with the given index as the only selected row. A negative index (the client
     * changed the flags itself, e.g. via check boxes) only marks the content as changed.
     */
    public void setSelectIndex(int index) {
        itemChanged();
        if (index < 0 || index >= m_items.size())
            return;
        for (int i = 0; i < m_items.size(); i++)
            if (i != index)
                writeSelected(m_items.get(i), false);
        Object item = m_items.get(index);
        if (isItemSelectable(item))
            writeSelected(item, true);
        m_lastSelectedIndex = index;
    }

    /**
     * Inverts the selection of the row with the given index (ctrl click).
     */
    public void setCtrlSelectIndex(int index) {
        itemChanged();
        if (index < 0 || index >= m_items.size())
            return;
        Object item = m_items.get(index);
        if (isItemSelectable(item))
            writeSelected(item, !readSelected(item));
        m_lastSelectedIndex = index;
    }

    /**
     * Selects the rows from the last selected row up to the given index (shift click); all
     * other rows are deselected. The last selected row stays the anchor.
     */
    public void setShiftSelectIndex(int index) {
        itemChanged();
        if (index < 0 || index >= m_items.size())
            return;
        int anchor = m_lastSelectedIndex;
        if (anchor < 0 || anchor >= m_items.size())
            anchor = index;
        int from = Math.min(anchor, index);
        int to = Math.max(anchor, index);
        for (int i = 0; i < m_items.size(); i++) {
            Object item = m_items.get(i);
            boolean inRange = i >= from && i <= to;
            writeSelected(item, inRange && isItemSelectable(item));
        }
        if (m_lastSelectedIndex < 0)
            m_lastSelectedIndex = index;
    }

    /**
     * Makes the listener load every item that is still a null placeholder.
     */
    protected void loadAllItems() {
        if (m_arrayInfoListener == null)
            return;
        for (Iterator it = m_items.iterator(); it.hasNext();) {
            if (it.next() == null) {
                m_arrayInfoListener.prepareAllItems(this);
                return;
            }
        }
    }

    /**
     * Reads the selection flag of an item; false when there is no select property or no item.
     */
    boolean readSelected(Object item) {
        if (item == null || m_selectProp == null)
            return false;
        Object value = ObjectAccessUtil.getPropertyValue(item, m_selectProp, false);
        return value != null && value.toString().equalsIgnoreCase("true");
    }

    /**
     * Writes the selection flag of an item (only if it differs); null items (not yet loaded) are skipped.
     */
    void writeSelected(Object item, boolean selected) {
        if (item == null || m_selectProp == null)
            return;
        if (readSelected(item) == selected)
            return;
        ObjectAccessUtil.setPropertyValue(item, m_selectProp, "" + selected);
    }

    /**
     * Sort info of a grid collection: sorts all items (loading them first) by one or several properties.
     */
    public class MySORTInfo extends SORTInfo {

        public void sort(String sortProperty, boolean ascending) {
            m_changeIndex++;
            loadAllItems();
            VectorUtil.sortVector(m_items, sortProperty, ascending, m_sortLocale);
            onSortPost(sortProperty, ascending);
        }

        /**
         * Sorts by several properties, the first one being the main key.
         */
        public void sort(String[] sortProperties, boolean[] ascending) {
            m_changeIndex++;
            loadAllItems();
            for (int i = sortProperties.length - 1; i >= 0; i--)
                VectorUtil.sortVector(m_items, sortProperties[i], ascending[i], m_sortLocale);
            onSortPost(sortProperties, ascending);
        }
    }
}
