package com.zallador.cis.gui.protocol;

import com.zallador.cis.file.CSVManager;

/**
 * Personalization proposal info of a control (property, proposal and text id), written into the
 * access file as a "PPI==&gt;" line.
 */
public class PersProposalInfo {

	String m_property;
	String m_proposal;
	String m_textId;

	public PersProposalInfo(String property, String proposal, String textId) {
		m_property = property;
		m_proposal = proposal;
		m_textId = textId;
	}

	public String toCSVString() {
		return CSVManager.encodeString(new String[] { m_property, m_proposal, m_textId });
	}
}
