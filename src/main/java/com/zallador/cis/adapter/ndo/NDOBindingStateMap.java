package com.zallador.cis.adapter.ndo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zallador.cis.server.serialization.ISerAdapterItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores objects with ISerAdapterItem interface by key.
 */
public class NDOBindingStateMap implements ISerAdapterItem, Serializable {


	private static final long serialVersionUID = 1L;
	
	private Map<String, ISerAdapterItem> m_states;
	
	public NDOBindingStateMap() {
		m_states = new HashMap<String, ISerAdapterItem>();
				
	}
	
	/**
	 * Adds a key-value pair to the map.
	 * @param key key to store value to.
	 * @param value value to store. 
	 */
	public void put(String key, ISerAdapterItem value) {
		// Null keys or values are ignored without notice, so get returns null for them.
		if (key == null || value == null) return;
		m_states.put(key, value);
	}
	
	/**
	 * Returns the state stored for the given key.
	 * @param key key to retrieve state for.
	 * @return stored ISerAdapterItem or null.
	 */
	public ISerAdapterItem get(String key) {
		if (key == null) return null;
		return m_states.get(key);
	}
	
	/**
	 * @return all stored states.
	 */
	public Map<String, ISerAdapterItem> getStates() {
		// Returns the live map, so changes to it change this object.
		return m_states;
	}
	
	/**
	 * Sets all states of map to restore.
	 * @param bindings bindings to restore.
	 */
	public void setStates(Map<String, ISerAdapterItem> bindings) {
		if (bindings == null) {
			this.m_states = new HashMap<String, ISerAdapterItem>();
		} else {
			// Keeps the passed map itself; null becomes an empty map, so isEmpty and get never
			// meet a null map.
			this.m_states = bindings;
		}
	}

	/**
	 * @return true if state is empty.
	 */
	@JsonIgnore
	public boolean isEmpty() {
		return m_states.isEmpty();
	}
}
