package com.zallador.license;

import com.zallador.cis.server.CISCommunity;

/**
 * STAND-IN for the licence protector of the maker's licence library, which cannot be had.
 * No licence can be checked without that library, so checkLicense() always refuses and
 * getProperty() grants no property (e.g. no "Package").
 */
public class Protector {
	private final String m_contextPath;
	private final CISCommunity m_community;

	Protector(String contextPath, CISCommunity community) {
		m_contextPath = contextPath;
		m_community = community;
	}

	/**
	 * Always false: the licence is refused.
	 */
	public boolean checkLicense() {
		return false;
	}

	/**
	 * Always null: no licensed property is granted.
	 */
	public String getProperty(String name) {
		return null;
	}
}
