package com.zallador.cis.xml;

/**
 * One attribute (name and unescaped value) of an {@link XMLTag}.
 */
public class XMLProperty {
	public String m_name;
	public String m_value;

	public XMLProperty() {
	}
}
