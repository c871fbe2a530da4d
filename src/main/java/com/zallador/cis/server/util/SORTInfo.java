package com.zallador.cis.server.util;

/**
 * Current sort state of a grid collection (one sort property and direction, or a list of sort items).
 * Subclasses do the actual re-ordering in sort(String, boolean).
 */
public abstract class SORTInfo {

    private String m_sortProperty;
    private boolean m_ascending = true;
    private SORTItem[] m_sortItems = new SORTItem[0];

    public SORTInfo() {
    }

    public void setSortProperty(String sortProperty) {
        m_sortProperty = sortProperty;
        // a single sort property (or none) replaces a multi column sort
        m_sortItems = new SORTItem[0];
    }

    public void setAscending(boolean ascending) {
        m_ascending = ascending;
    }

    public void setSortItems(SORTItem[] sortItems) {
        m_sortItems = sortItems == null ? new SORTItem[0] : sortItems;
        // a multi column sort replaces the single sort property
        if (m_sortItems.length > 0)
            m_sortProperty = null;
    }

    /**
     * Sorts by the current state: the sort items if there are any, else the sort property.
     * Nothing happens when neither is set.
     */
    public void onSort() {
        if (m_sortItems.length > 0) {
            String[] props = new String[m_sortItems.length];
            boolean[] ascending = new boolean[m_sortItems.length];
            for (int i = 0; i < m_sortItems.length; i++) {
                props[i] = m_sortItems[i].getPropertyName();
                ascending[i] = m_sortItems[i].getIsAscending();
            }
            sort(props, ascending);
        } else if (m_sortProperty != null && m_sortProperty.length() > 0) {
            sort(m_sortProperty, m_ascending);
        }
    }

    /**
     * Re-orders the collection by the given property.
     */
    public abstract void sort(String sortProperty, boolean ascending);

    /**
     * Re-orders the collection by several properties, the first being the main key: sorts by the
     * last key first, so a stable sort leaves the first key deciding.
     */
    public void sort(String[] sortProperties, boolean[] ascending) {
        for (int i = sortProperties.length - 1; i >= 0; i--)
            sort(sortProperties[i], ascending[i]);
    }
}
