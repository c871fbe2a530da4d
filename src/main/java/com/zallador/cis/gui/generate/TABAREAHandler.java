/*
 * Opens a table cell with an inner table for a tab area, with an optional title row, and closes
 * both on the end tag. The start tag keeps the id and attributes in fields. getId exposes the id
 * to tab pages, and generateJavaScriptForInit reads the title from the fields.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;TABAREA&gt; tag: a framed area with a title that holds tab pages;
 * the tab pages take their accessibility roles from its id.
 */
public class TABAREAHandler implements ITagHandler {

	int m_id;
	String m_name;
	String m_textid;
	String m_height;
	String m_withborder;

	public int getId() {
		return m_id;
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		m_name = atts.getValue("name");
		m_textid = atts.getValue("textid");
		m_height = ControlStyleAttribute.normalizePx(atts.getValue("height"), null);
		m_withborder = atts.getValue("withborder");
		// Any non-null textid replaces name here, even an empty one. ROWAREA ignores an empty
		// textid.
		if (m_textid != null) {
			pi.addTextId(m_textid);
			m_name = "$" + m_textid;
		}
		pi.addJsLib("../HTMLBasedGUI/general/TABAREAControls.js");
		html.append("\n<!-- TABAREA -->\n");
		html.append("<td class='TDAroundControl' valign='top'" + (m_height != null ? " height='" + m_height + "'" : "")
				+ " " + ControlSelection.buildEvent(pi) + ">\n");
		// The inner table fills the cell's height only when a height was given. The TABAREABorder
		// class is added unless withborder is exactly "false".
		html.append("<table" + AccessibilityUtil.getTableRole() + "id='TABAREA_" + id + "' name='CC' width='100%'"
				+ (m_height != null ? " height='100%'" : "") + " cellspacing='0' cellpadding='0' class='TABAREATable"
				+ ("false".equals(m_withborder) ? "" : " TABAREABorder") + "'>\n");
		// The title row's cell id is "TPTD0" plus the id, e.g. id 12 gives "TPTD012".
		if (m_name != null)
			html.append("<tr><td class='TABAREATitle' role='tab' id='TPTD0" + id + "'>" + m_name + "</td></tr>\n");
		html.append("<tr><td valign='top'>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</td></tr>\n</table>\n</td>\n");
		html.append("\n<!-- TABAREA end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		// The title passed is the "$"-prefixed textid when one was set, otherwise name, possibly
		// null.
		js.append("C.iccTABAREA(CTABAREA_" + id + "," + CCUtil.jsv(m_name) + ");\n");
	}
}
