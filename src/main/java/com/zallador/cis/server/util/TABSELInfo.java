package com.zallador.cis.server.util;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.util.UniqueIdMgmt;

import java.util.Vector;

/**
 * Content of a TABSEL control: tab names and titles (kept as CSV strings for the client) and the
 * 0-based index of the selected tab. A click calls setSelectedItem(int) and then reactOnSelect().
 */
public class TABSELInfo {

    protected long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();
    protected String m_itemsCSV = "";
    protected String m_titlesCSV = "";
    protected int m_selectedItem;

    private Vector m_names = new Vector();
    private Vector m_titles = new Vector();

    public TABSELInfo() {
    }

    public long getChangeIndex() {
        return m_changeIndex;
    }

    public void addItem(String name, String title) {
        m_names.add(name);
        m_titles.add(title);
        m_itemsCSV = CSVManager.encodeString((String[]) m_names.toArray(new String[m_names.size()]));
        m_titlesCSV = CSVManager.encodeString((String[]) m_titles.toArray(new String[m_titles.size()]));
        m_changeIndex++;
    }

    public void clear() {
        m_names.clear();
        m_titles.clear();
        m_itemsCSV = "";
        m_titlesCSV = "";
        m_selectedItem = 0;
        m_changeIndex++;
    }

    public String getItemsCSV() {
        return m_itemsCSV;
    }

    public String getTitlesCSV() {
        return m_titlesCSV;
    }

    public int getSelectedItem() {
        return m_selectedItem;
    }

    public void setSelectedItem(int index) {
        m_selectedItem = index;
    }

    /** Hook: the user selected a tab (see getSelectedItem()). */
    public void reactOnSelect() {
    }
}
