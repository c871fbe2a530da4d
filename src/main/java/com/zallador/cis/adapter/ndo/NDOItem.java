package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.IDynamicAccess;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A new grid row of an NDOMGDGRIDCollection before it becomes an NDO item: it collects the
 * property values the page sets on it, which are copied into the new item.
 */
public class NDOItem implements IDynamicAccess {
    private Map m_properties = new LinkedHashMap();

    public NDOItem() {
    }

    public Map getPoperties() {
        return m_properties;
    }

    public String[] findDynamicAccessProperties() {
        return (String[]) m_properties.keySet().toArray(new String[0]);
    }

    public Class getClassForProperty(String propertyName) {
        return null;
    }

    public Object getPropertyValue(String propertyName) {
        return m_properties.get(propertyName);
    }

    public void setPropertyValue(String propertyName, Object value) {
        m_properties.put(propertyName, value);
    }

    public void invokeMethod(String methodName) {
    }
}
