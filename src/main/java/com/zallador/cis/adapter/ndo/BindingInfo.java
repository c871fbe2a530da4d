package com.zallador.cis.adapter.ndo;

import java.util.HashMap;
import java.util.Map;

/**
 * Preset properties of one access path of a page: the binding class ("datatype"), the edit mask
 * ("EM", as the generator presets it) and properties to set on the binding.
 */
public class BindingInfo {
    private static final String DATATYPE = "datatype";
    private static final String EDITMASK = "EM";

    private Map m_properties = new HashMap();

    public BindingInfo() {
    }

    public static String getDatatypeProp() { return DATATYPE; }

    public static String getEditmaskProp() { return EDITMASK; }

    public String getDatatype() {
        Object value = m_properties.get(DATATYPE);
        return value == null ? null : value.toString();
    }

    public String getEditmask() {
        Object value = m_properties.get(EDITMASK);
        return value == null ? null : value.toString();
    }

    public void removeEditmask() {
        m_properties.remove(EDITMASK);
    }

    public Map getPoperties() {
        return m_properties;
    }

    public Object getPropertyValue(String name) {
        return m_properties.get(name);
    }

    public void setPropertyValue(String name, Object value) {
        m_properties.put(name, value);
    }
}
