package com.zallador.cis.xml;

import java.util.ArrayList;

/**
 * One tag of a client request: its name and its attributes ({@link XMLProperty}).
 */
public class XMLTag {
	private String    m_tag;
	private ArrayList m_properties = new ArrayList();

	public XMLTag() {
	}

	XMLTag(String tag) {
		m_tag = tag;
	}

	public String getTag() {
		return m_tag;
	}

	public void addProperty(XMLProperty property) {
		m_properties.add(property);
	}

	/**
	* Returns the value of the first attribute with the given name, or null if there is none.
	*/
	public String getPropertyValue(String name) {
		for (int i = 0; i < m_properties.size(); i++) {
			XMLProperty property = (XMLProperty)m_properties.get(i);
			if (name.equals(property.m_name)) {
				return property.m_value;
			}
		}
		return null;
	}
}
