package com.zallador.cis.adapter.ndo;

/**
 * Counts the loaded items of a server-side scrolled list and writes the number of rows the
 * client shows (leading placeholders + loaded items + trailing placeholders) into the grid info
 * property "displaysize", when the schema has it.
 */
public class DisplaySizeCounter {
    private NDOList m_list;
    private NDOGridInfo m_gridInfo;
    private int m_count = 0;

    public DisplaySizeCounter(NDOList list, NDOGridInfo gridInfo) {
        m_list = list;
        m_gridInfo = gridInfo;
    }

    public int countDisplayItems() {
        m_count = m_list.getChildren().size();
        return m_count;
    }

    public void updateDisplaySize(int first, int trailingNulls) {
        int size = Math.max(first, 0) + m_count + Math.max(trailingNulls, 0);
        m_gridInfo.setSSSPropertyValue(m_list, "displaysize", String.valueOf(size));
    }
}
