package com.zallador.sdo.impl.util;

/**
 * Global SDO settings from the CIS configuration (attribute sdofullxpath).
 */
public class SDOConfig {
	private static boolean s_fullXPath = false;

	public static void setFullXPath(boolean fullXPath) {
		s_fullXPath = fullXPath;
	}

	public static boolean isFullXPath() {
		return s_fullXPath;
	}
}
