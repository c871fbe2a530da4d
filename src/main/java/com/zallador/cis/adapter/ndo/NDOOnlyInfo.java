package com.zallador.cis.adapter.ndo;

import java.util.HashMap;
import java.util.Map;

/**
 * The NDO_ONLY presets of one node: names of properties that stay in the NDO and are hidden
 * from dynamic access.
 */
public class NDOOnlyInfo {
    private Map m_properties = new HashMap();

    public NDOOnlyInfo() {
    }

    public Map getPoperties() {
        return m_properties;
    }

    public void setPropertyValue(String name, Object value) {
        m_properties.put(name, value);
    }
}
