package com.zallador.cis.gui.util;

/**
 * Names of the generic adapter model of an XCI (NJX) page: "com.zallador.cis.adapter." +
 * project + "+" + page, and back.
 */
public class XCIPageUtil {

	public static final String ADAPTER_PACKAGE = "com.zallador.cis.adapter.";

	public static String buildJavaClassName(String project, String page) {
		return ADAPTER_PACKAGE + project + "+" + page;
	}

	/**
	 * @return the page name, i.e. the part after the last "+" (or after the last "." when there
	 *         is no "+"); null for null
	 */
	public static String getPageNameOutOfClassName(String className) {
		if (className == null)
			return null;
		int pos = className.lastIndexOf('+');
		if (pos < 0)
			pos = className.lastIndexOf('.');
		return className.substring(pos + 1);
	}
}
