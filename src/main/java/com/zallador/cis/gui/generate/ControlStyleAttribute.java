package com.zallador.cis.gui.generate;

/**
 * Normalises size values of layout attributes: a plain number is a pixel value ("100" gives
 * "100px"); values with a unit or in percent stay as they are.
 */
public class ControlStyleAttribute {

	/** style properties whose plain numbers are pixel values */
	static final String[] SIZE_PROPERTIES = { "width", "height", "min-width", "min-height", "max-width", "max-height",
			"left", "top", "right", "bottom", "font-size", "line-height", "margin", "margin-left", "margin-right",
			"margin-top", "margin-bottom", "padding", "padding-left", "padding-right", "padding-top",
			"padding-bottom", "border-width", "text-indent" };

	/**
	 * @param value        the attribute value
	 * @param defaultValue returned for null or blank values
	 */
	public static String normalizePx(String value, String defaultValue) {
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		value = value.trim();
		if (isPlainNumber(value))
			return value + "px";
		return value;
	}

	/**
	 * Adds "px" to plain numbers of size properties in a style string, e.g. "width: 100;
	 * color: red" gives "width: 100px; color: red".
	 */
	public static String normalizePxInStyleString(String style) {
		if (style == null)
			return null;
		String[] decls = style.split(";");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < decls.length; i++) {
			String decl = decls[i];
			int colon = decl.indexOf(':');
			if (colon > 0) {
				String name = decl.substring(0, colon).trim().toLowerCase();
				String value = decl.substring(colon + 1).trim();
				if (isSizeProperty(name) && isPlainNumber(value))
					decl = decl.substring(0, colon + 1) + " " + value + "px";
			}
			if (i > 0)
				sb.append(";");
			sb.append(decl);
		}
		if (style.endsWith(";"))
			sb.append(";");
		return sb.toString();
	}

	static boolean isSizeProperty(String name) {
		for (int i = 0; i < SIZE_PROPERTIES.length; i++)
			if (SIZE_PROPERTIES[i].equals(name))
				return true;
		return false;
	}

	static boolean isPlainNumber(String value) {
		return value.matches("-?[0-9]+(\\.[0-9]+)?");
	}
}
