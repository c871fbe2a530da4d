/*
 * Holds saved listener states keyed by name, and is itself an ISerAdapterItem so it can be
 * persisted as JSON or Java-serialized. put silently drops null keys and null states, and get
 * returns null for a null key. getStates returns the live map, not a copy. setStates replaces the
 * map and turns null into an empty map.
 */
package com.zallador.cis.server.serialization;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AdapterListenerStateMap implements ISerAdapterItem, Serializable
{
	private static final long serialVersionUID = 1L;
	private Map<String, ISerAdapterItem> m_states = new HashMap<>();

	public void put(String key, ISerAdapterItem state)
	{
		if (key == null || state == null)
		{
			return;
		}

		m_states.put(key, state);
	}

	public ISerAdapterItem get(String key)
	{
		if (key == null)
		{
			return null;
		}
		return m_states.get(key);
	}

	public Map<String, ISerAdapterItem> getStates()
	{
		return m_states;
	}

	/*
	 * For JSON persistence.
	 */
	public void setStates(Map<String, ISerAdapterItem> states)
	{
		if (states == null)
		{
			m_states = new HashMap<>();
		}
		else
		{
			m_states = states;
		}
	}

	/*
	 * Not written to the JSON serialization.
	 */
	@JsonIgnore
	public boolean isEmpty()
	{
		return m_states.isEmpty();
	}
}
