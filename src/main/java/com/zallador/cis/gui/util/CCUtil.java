package com.zallador.cis.gui.util;

import org.xml.sax.AttributeList;

/**
 * Helpers for the init calls ("C.icc...") that tag handlers write into the page's init script.
 */
public class CCUtil {

	/**
	 * A value as JavaScript argument: null gives the bare token N, anything else 'value'.
	 */
	public static String jsv(String value) {
		if (value == null)
			return "N";
		return "'" + value + "'";
	}

	/**
	 * Builds the init call "C.&lt;iccName&gt;(&lt;args&gt;);". Inside a repeat whose control
	 * is marked "repeatableicc", the call is only made on first usage of the page, like the other
	 * repeat-independent registrations.
	 *
	 * @param repeatIndex the repeat index of the control, -1 outside a repeat
	 */
	public static String buildIcc(String iccName, AttributeList atts, int repeatIndex, StringBuffer args) {
		String call = "C." + iccName + "(" + args + ");\n";
		if (repeatIndex >= 0 && atts != null && "true".equals(atts.getValue("repeatableicc")))
			return "if (firstusage) " + call;
		return call;
	}
}
