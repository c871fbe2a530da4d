package com.zallador.sdo.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Options for saving a DataObject as XML (see XMLHelperImpl.save): INDENT (Boolean) and
 * OMIT_XML_DECLARATION (Boolean).
 */
public class XMLOption {
	public static final String INDENT = "indent";
	public static final String OMIT_XML_DECLARATION = "omitXmlDeclaration";

	private Map<String, Object> m_values = new HashMap<String, Object>();

	/** A new option set: no indentation, with XML declaration. */
	public static XMLOption getDefaultSaveOptions() {
		XMLOption option = new XMLOption();
		option.setOptionValue(INDENT, Boolean.FALSE);
		option.setOptionValue(OMIT_XML_DECLARATION, Boolean.FALSE);
		return option;
	}

	public void setOptionValue(String key, Object value) {
		m_values.put(key, value);
	}

	public Object getOptionValue(String key) {
		return m_values.get(key);
	}

	public boolean isSet(String key) {
		return Boolean.TRUE.equals(m_values.get(key));
	}
}
