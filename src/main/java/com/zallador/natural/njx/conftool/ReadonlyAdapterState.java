package com.zallador.natural.njx.conftool;

import com.zallador.cis.server.serialization.ISerAdapterItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value bag of Serializable values stored as adapter content. Typed getters return a value
 * only when the stored object has exactly that type.
 */
public class ReadonlyAdapterState implements ISerAdapterItem, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private Map<String, Serializable> m_values = new HashMap<String, Serializable>();
    
    public ReadonlyAdapterState() {
    }
    
    public Map<String, Serializable> getValues() {
        // Returns the live map, so changes made by the caller affect this state.
        return m_values;
    }
    
    public void setValues(Map<String, Serializable> values) {
        // Copies into a new map, so later edits to the caller's map have no effect. A null
        // argument leaves an empty map.
        m_values = new HashMap<String, Serializable>();
        if (values != null) {
            m_values.putAll(values);
        }
    }
    
    /**
     * 
     * @param key property key
     * @param value property value
     * @return this to support chained calls
     */
    public ReadonlyAdapterState put(String key, Serializable value) {
        // Null keys are ignored silently. Null values are stored, and the getters then return null
        // or the default.
        if (key != null) {
            m_values.put(key, value);
        }
        return this;
    }
    
    /**
     * get string property by key
     * 
     * @param key property key
     * @return value or null
     */
    public String getString(String key) {
        Serializable s = m_values.get(key);
        return s instanceof String ? (String)s: null;
    }

    /**
     * get string property by key
     * 
     * @param key property key
     * @return value or default
     */
    public String getString(String key, String def) {
        String val = getString(key);
        return val != null ? val : def;
    }

    /**
     * get boolean property by key
     * 
     * @param key property key
     * @return value or default
     */
    public boolean getBoolean(String key, boolean def) {
        Serializable s = m_values.get(key);
        return s instanceof Boolean ? ((Boolean)s).booleanValue(): def;
    }

    /**
     * get int property by key
     * 
     * @param key property key
     * @return value or default
     */
    public int getInt(String key, int def) {
        Serializable s = m_values.get(key);
        // Only an Integer matches. A stored Long 5L or String "5" returns def.
        return s instanceof Integer ? ((Integer)s).intValue(): def;
    }

    /**
     * get long property by key
     * 
     * @param key property key
     * @return value or default
     */
    public long getLong(String key, long def) {
        Serializable s = m_values.get(key);
        // Only a Long matches. An Integer value returns def.
        return s instanceof Long ? ((Long)s).longValue(): def;
    }

}
