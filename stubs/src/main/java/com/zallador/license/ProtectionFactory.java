package com.zallador.license;

import com.zallador.cis.server.CISCommunity;

/**
 * STAND-IN for the maker's licence library (package com.zallador.license), which cannot be had.
 * It creates a {@link Protector} that grants nothing: every licence check is refused.
 */
public class ProtectionFactory {
	/**
	 * Returns the protector for the web application with the given context path; the community
	 * object of the session is kept by it, its texts are not changed.
	 */
	public static Protector create(String contextPath, CISCommunity community) {
		return new Protector(contextPath, community);
	}
}
