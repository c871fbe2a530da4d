package com.zallador.cis.gui.generate;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 * A modifiable SAX1 attribute list (all attributes of type CDATA) used to hand attributes to tag
 * and macro handlers.
 */
public class SimpleAttributeList implements AttributeList {

	List m_names = new ArrayList();
	List m_values = new ArrayList();

	public SimpleAttributeList() {
	}

	/**
	 * Appends an attribute; the value may be null. A name may occur more than once, getValue(name)
	 * then returns the first value.
	 */
	public void addAttribute(String name, String value) {
		m_names.add(name);
		m_values.add(value);
	}

	/**
	 * Sets the value of the named attribute, or adds it when it is not contained.
	 */
	public void replace(String name, String value) {
		int i = m_names.indexOf(name);
		if (i < 0)
			addAttribute(name, value);
		else
			m_values.set(i, value);
	}

	public int getLength() {
		return m_names.size();
	}

	public String getName(int i) {
		if (i < 0 || i >= m_names.size())
			return null;
		return (String) m_names.get(i);
	}

	public String getType(int i) {
		if (i < 0 || i >= m_names.size())
			return null;
		return "CDATA";
	}

	public String getValue(int i) {
		if (i < 0 || i >= m_values.size())
			return null;
		return (String) m_values.get(i);
	}

	public String getType(String name) {
		return m_names.indexOf(name) < 0 ? null : "CDATA";
	}

	public String getValue(String name) {
		int i = m_names.indexOf(name);
		return i < 0 ? null : (String) m_values.get(i);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_names.size(); i++)
			sb.append(m_names.get(i) + "=\"" + m_values.get(i) + "\" ");
		return sb.toString();
	}
}
