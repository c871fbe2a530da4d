package com.zallador.cis.gui.util;

/**
 * ARIA roles for the tables the handlers use for layout. The texts start and end with a blank
 * so that they can be put between "&lt;table" and the next attribute.
 */
public class AccessibilityUtil {

	/**
	 * Layout tables are presentation only.
	 */
	public static String getTableRole() {
		return " role=\"presentation\" ";
	}

	/**
	 * @param labelId id of the tab that labels the panel, may be null
	 */
	public static String getTabpanelRole(String labelId) {
		if (labelId == null)
			return " role=\"tabpanel\" ";
		return " role=\"tabpanel\" aria-labelledby=\"" + labelId + "\" ";
	}
}
