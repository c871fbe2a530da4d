package com.zallador.cis.server.util;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.util.UniqueIdMgmt;

import java.util.Vector;

/**
 * Content of a TAGCLOUD control: tags with their popularity and the index of the clicked tag.
 * A click sets the selected index and calls trigger().
 */
public class TAGCLOUDInfo {

    private long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();
    private Vector m_texts = new Vector();
    private Vector m_popularities = new Vector();
    private int m_selectedIndex = -1;

    public TAGCLOUDInfo() {
    }

    public long getChangeIndex() {
        return m_changeIndex;
    }

    public void setChangeIndex(long changeIndex) {
        m_changeIndex = changeIndex;
    }

    public void addTag(String text, int popularity) {
        m_texts.add(text);
        m_popularities.add(Integer.valueOf(popularity));
        m_changeIndex++;
    }

    public void clear() {
        m_texts.clear();
        m_popularities.clear();
        m_selectedIndex = -1;
        m_changeIndex++;
    }

    /**
     * The tags for the client as CSV: text and popularity of each tag in turn.
     */
    public String getTagCloudItems() {
        String[] values = new String[m_texts.size() * 2];
        for (int i = 0; i < m_texts.size(); i++) {
            values[2 * i] = (String) m_texts.get(i);
            values[2 * i + 1] = "" + m_popularities.get(i);
        }
        return CSVManager.encodeString(values);
    }

    public int getSelectedIndex() {
        return m_selectedIndex;
    }

    public void setSelectedIndex(int index) {
        m_selectedIndex = index;
    }

    /** Hook: the user clicked the tag at getSelectedIndex(). */
    public void trigger() {
    }
}
