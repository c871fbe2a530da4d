package com.zallador.cis.gui.util;

/**
 * Names of the grid collection properties that carry the header data of a column (name, name
 * property, text id) for export, and the way back from such a name to the column's propref.
 */
public class GRIDNdoUtil {

	static final String HEADERPROP = "xciheaderprop_";
	static final String HEADERNAME = "xciheadername_";
	static final String HEADERTEXTID = "xciheadertextid_";

	public static String buildProprefForHeaderpropName(String propref) {
		return HEADERPROP + propref;
	}

	public static String buildProprefForHeadernameName(String propref) {
		return HEADERNAME + propref;
	}

	public static String buildProprefForHeadertextidName(String propref) {
		return HEADERTEXTID + propref;
	}

	/** @return the propref, null if the name is no header property name */
	public static String getProprefForHeaderprop(String name) {
		return strip(name, HEADERPROP);
	}

	/** @return the propref, null if the name is no header name name */
	public static String getProprefForHeadername(String name) {
		return strip(name, HEADERNAME);
	}

	/** @return the propref, null if the name is no header text id name */
	public static String getProprefForHeadertextid(String name) {
		return strip(name, HEADERTEXTID);
	}

	private static String strip(String name, String prefix) {
		if (name == null || !name.startsWith(prefix) || name.length() == prefix.length())
			return null;
		return name.substring(prefix.length());
	}
}
