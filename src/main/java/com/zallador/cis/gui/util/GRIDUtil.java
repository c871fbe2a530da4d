package com.zallador.cis.gui.util;

/**
 * Helpers for the controls of grids.
 */
public class GRIDUtil {

	/**
	 * @return the property name within a grid item: the last segment of the access path
	 *         ("lines.items[3].amount" gives "amount"), null for null
	 */
	public static String getItemName(String prop) {
		if (prop == null)
			return null;
		String p = prop.replaceAll("\\[[^\\]]*\\]", "");
		return p.substring(p.lastIndexOf('.') + 1);
	}

	/**
	 * @return the tag index with leading zeros to 5 digits ("7" gives "00007"), so that the
	 *         indexes sort in layout order
	 */
	public static String get5digitIndex(String casaindex) {
		String index = casaindex != null ? casaindex.trim() : "";
		StringBuffer sb = new StringBuffer();
		for (int i = index.length(); i < 5; i++)
			sb.append('0');
		return sb.append(index).toString();
	}
}
