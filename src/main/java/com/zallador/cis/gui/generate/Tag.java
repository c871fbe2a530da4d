package com.zallador.cis.gui.generate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tag of a macro definition: its name and the attributes (name to value) it is given.
 */
public class Tag {

	String m_name;
	Map m_attributes = new LinkedHashMap();

	public Tag(String name) {
		m_name = name;
	}

	public void addAttribute(String name, String value) {
		m_attributes.put(name, value);
	}
}
