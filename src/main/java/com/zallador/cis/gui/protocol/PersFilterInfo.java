package com.zallador.cis.gui.protocol;

import com.zallador.cis.file.CSVManager;

/**
 * Personalization filter info of a control (property, filter and text id), written into the
 * access file as a "PFI==&gt;" line.
 */
public class PersFilterInfo {

	String m_property;
	String m_filter;
	String m_textId;

	public PersFilterInfo(String property, String filter, String textId) {
		m_property = property;
		m_filter = filter;
		m_textId = textId;
	}

	public String toCSVString() {
		return CSVManager.encodeString(new String[] { m_property, m_filter, m_textId });
	}
}
