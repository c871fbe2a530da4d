/*
 * Writes the row at the top of a page. The start tag opens a row, a cell and an inner one-row
 * table whose cells enclosed controls fill, and the end tag closes them. The start tag keeps
 * withdistance in a field that the end tag reads, so both calls must run on the same instance,
 * start first.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;HEADER&gt; tag: the row at the top of a page that holds its
 * buttons (and menus) side by side.
 */
public class HEADERHandler implements ITagHandler {

	String m_withdistance;
	String m_stylevariant;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_withdistance = atts.getValue("withdistance");
		m_stylevariant = atts.getValue("stylevariant");
		pi.addJsLib("../HTMLBasedGUI/general/HEADERControls.js");
		// The style variant is appended to the class name: stylevariant "Dark" gives
		// "HEADERCellDark", and no variant gives plain "HEADERCell".
		String cls = "HEADERCell" + (m_stylevariant != null ? m_stylevariant : "");
		html.append("\n<!-- HEADER -->\n");
		html.append("<tr>\n<td id='HEADER_" + id + "' class='" + cls + "' " + ControlSelection.buildEvent(pi) + ">\n");
		html.append("<table" + AccessibilityUtil.getTableRole() + "width='100%' cellspacing='0' cellpadding='0'><tr>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		// The empty last cell takes up the remaining width, so the cells before it stay packed at
		// the left.
		html.append("<td width='100%'></td></tr></table>\n");
		// Any value other than exactly "false", including a missing attribute, keeps the 3px
		// distance.
		if (!"false".equals(m_withdistance))
			html.append("<div class='HEADERDistance' style='height:3px'></div>\n");
		html.append("</td>\n</tr>\n");
		html.append("\n<!-- HEADER end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
