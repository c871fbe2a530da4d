package com.zallador.cis.adapter.ndo;

/**
 * Pager of a tab control: the tabs beyond the straight tab count are pages; trigger records
 * which one was chosen.
 */
public class PagerInfo {
    private int m_pagerCount;
    private int m_selectedIndex = -1;
    private String m_selectedName;

    public PagerInfo(int pagerCount) {
        m_pagerCount = pagerCount;
    }

    public void trigger(int selectedIndex, String name) {
        m_selectedIndex = selectedIndex;
        m_selectedName = name;
    }

    public int getPagerCount() { return m_pagerCount; }

    public int getSelectedIndex() { return m_selectedIndex; }

    public String getSelectedName() { return m_selectedName; }
}
