package com.zallador.cis.server.util;

/**
 * Position (column index), bound property and width of one column header of a grid.
 */
public class GRIDCOLHEADERInfo {

    int m_columnIndex;
    String m_propref;
    String m_width;

    public GRIDCOLHEADERInfo(int columnIndex, String propref, String width) {
        m_columnIndex = columnIndex;
        m_propref = propref;
        m_width = width;
    }

    public int getColumnIndex() {
        return m_columnIndex;
    }

    public String getPropref() {
        return m_propref;
    }

    public String getWidth() {
        return m_width;
    }
}
