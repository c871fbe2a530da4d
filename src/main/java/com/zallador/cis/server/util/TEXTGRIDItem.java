package com.zallador.cis.server.util;

import com.zallador.cis.server.IDynamicAccess;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property bag standing for one displayed row of a grouped TEXTGRID; the renderer reads it through IDynamicAccess.
 */
public class TEXTGRIDItem implements IDynamicAccess {

    private Map m_values = new LinkedHashMap();

    public TEXTGRIDItem() {
    }

    public Object getPropertyValue(String property) {
        return m_values.get(property);
    }

    public void setPropertyValue(String property, Object value) {
        m_values.put(property, value);
    }

    public String[] findDynamicAccessProperties() {
        return (String[]) m_values.keySet().toArray(new String[m_values.size()]);
    }

    public Class getClassForProperty(String property) {
        Object value = m_values.get(property);
        return value == null ? String.class : value.getClass();
    }

    public void invokeMethod(String method) {
        // a display row has no methods to call
    }
}
