package com.zallador.natural.njx.natlogon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Passes the private libraries of a workplace user to the host: the host parameters get the
 * entry PLIBS=(libraries); an existing PLIBS entry is replaced.
 */
public final class PrivateLibraries {

	private static final Pattern PLIBS = Pattern.compile("PLIBS=(\\([^)]*\\)|\\S*)", Pattern.CASE_INSENSITIVE);

	private PrivateLibraries() {
	}

	/**
	 * @param params the host parameters (may be null)
	 * @param pLibs the private library concatenation of the workplace
	 * @return the parameters with the PLIBS entry
	 */
	public static String processPrivateLibraries(String params, String pLibs) {
		String p = params == null ? "" : params.trim();
		if (pLibs == null || pLibs.trim().isEmpty()) {
			return p;
		}
		String entry = "PLIBS=(" + pLibs.trim() + ")";
		Matcher m = PLIBS.matcher(p);
		if (m.find()) {
			return p.substring(0, m.start()) + entry + p.substring(m.end());
		}
		return p.isEmpty() ? entry : p + " " + entry;
	}
}
