package com.zallador.cis.server.util;

/**
 * One key of a multi column sort: property name and direction.
 */
public class SORTItem {

    private String m_propertyName;
    private boolean m_isAscending = true;

    public SORTItem() {
    }

    public String getPropertyName() {
        return m_propertyName;
    }

    public void setPropertyName(String propertyName) {
        m_propertyName = propertyName;
    }

    public boolean getIsAscending() {
        return m_isAscending;
    }

    public void setIsAscending(boolean isAscending) {
        m_isAscending = isAscending;
    }
}
