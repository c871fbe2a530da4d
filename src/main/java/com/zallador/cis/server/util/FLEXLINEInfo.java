package com.zallador.cis.server.util;

import com.zallador.cis.server.Adapter;

/**
 * Content of a FLEXLINE control: a line whose fields (or column headers) are defined at runtime.
 * Each entry carries the encoded attribute list (CSV name/value pairs) of one control; column
 * header moves, resizes and sorts are reported like for a grid (SSSARRAYInfo).
 */
public class FLEXLINEInfo extends SSSARRAYInfo {

    public FLEXLINEInfo() {
    }

    public long getChangeIndex() {
        return m_changeIndex;
    }

    public void setChangeIndex(long changeIndex) {
        m_changeIndex = changeIndex;
    }

    public void setJavaNotationForSortprop(boolean flag) {
        super.setJavaNotationForSortprop(flag);
    }

    /**
     * Adds a field whose properties are bound in the given adapter.
     *
     * @param encodedAttributes  CSV encoded name/value pairs of the field's attributes
     */
    public void addField(Adapter adapter, String encodedAttributes) {
        add(new Entry(Entry.FIELD, encodedAttributes, false));
    }

    /**
     * Adds a column header; moves and resizes of the headers are reported to the listener.
     *
     * @param encodedAttributes  CSV encoded name/value pairs of the header's attributes
     * @param sortable           true if clicking the header sorts by the column
     */
    public void addGridColHeader(Adapter adapter, IGRIDCOLHEADERChangeListener listener, String encodedAttributes, boolean sortable) {
        registerGridColHeaderChangeListener(listener);
        add(new Entry(Entry.GRIDCOLHEADER, encodedAttributes, sortable));
    }

    /**
     * One control of the line.
     */
    public static class Entry {

        public static final String FIELD = "field";
        public static final String GRIDCOLHEADER = "gridcolheader";

        String m_type;
        String m_attributes;
        boolean m_sortable;

        Entry(String type, String attributes, boolean sortable) {
            m_type = type;
            m_attributes = attributes;
            m_sortable = sortable;
        }

        /** "field" or "gridcolheader". */
        public String getType() {
            return m_type;
        }

        /** The CSV encoded attributes of the control. */
        public String getAttributes() {
            return m_attributes;
        }

        public boolean getSortable() {
            return m_sortable;
        }
    }
}
