package com.zallador.natural.njx.natlogon;

import com.zallador.natural.njx.NatControl;
import com.zallador.natural.unicode.config.StyleSheetData;
import commonj.sdo.DataObject;
import javax.servlet.ServletContext;

/**
 * Fills the Web I/O style sheet choice of a page: comboWebIOValidValues entries (id = index,
 * name = file name) or, for pages with comboWebIOValue, the name list styleSheetNames
 * (';'-separated); the current sheet is preselected on the first call and on xciInit.
 */
public class StyleSheetList {

	private final NatControl m_natCtrl;
	private final StyleSheetData m_sheets;

	public StyleSheetList(NatControl natCtrl, ServletContext context) {
		m_natCtrl = natCtrl;
		m_sheets = new StyleSheetData(context);
	}

	private static String fileName(Object path) {
		String s = path.toString();
		return s.substring(s.lastIndexOf('/') + 1);
	}

	/**
	 * @param method the event being processed
	 * @param current path of the style sheet in use (e.g. "resources/natural.css")
	 * @param firstTime true on the first call of the page
	 */
	public void buildStyleSheetList(String method, String current, boolean firstTime) {
		DataObject data = m_natCtrl.getSdoGraphData();
		if (data == null) {
			return;
		}
		Object[] sheets = m_sheets.getResourceArray();
		int selected = 0;
		for (int i = 0; i < sheets.length; i++) {
			if (sheets[i].toString().equals(current) || fileName(sheets[i]).equals(fileName(current == null ? "" : current))) {
				selected = i;
			}
		}
		boolean preselect = firstTime || "xciInit".equalsIgnoreCase(method);
		if (data.getType().getProperty("comboWebIOValue") != null) {
			if (data.getType().getProperty("styleSheetNames") != null) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < sheets.length; i++) {
					sb.append(i > 0 ? ";" : "").append(sheets[i]);
				}
				data.set("styleSheetNames", sb.toString());
			}
			if (preselect || data.get("comboWebIOValue") == null) {
				data.set("comboWebIOValue", sheets[selected].toString());
			}
		} else if (data.getType().getProperty("comboWebIO") != null) {
			if (data.getType().getProperty("comboWebIOValidValues") != null) {
				data.getList("comboWebIOValidValues").clear();
				for (int i = 0; i < sheets.length; i++) {
					DataObject v = data.createDataObject("comboWebIOValidValues");
					v.set("id", Integer.toString(i));
					v.set("name", fileName(sheets[i]));
				}
			}
			if (preselect || data.get("comboWebIO") == null) {
				data.set("comboWebIO", Integer.toString(selected));
			}
		}
	}
}
