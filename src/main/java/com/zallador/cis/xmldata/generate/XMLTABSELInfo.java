package com.zallador.cis.xmldata.generate;

import com.zallador.cis.server.util.TABSELInfo;

/**
 * Tab selection data of file based XML data (layout preview without adapter).
 */
public class XMLTABSELInfo {

	/**
	 * The tab selection of one TABSEL control: names and titles of the tabs (the titles name the
	 * adapter methods of the tabs).
	 */
	public static class TabselInfo extends TABSELInfo {

		public TabselInfo() {
		}
	}
}
