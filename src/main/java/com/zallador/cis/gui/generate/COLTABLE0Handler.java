package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;COLTABLE0&gt; tag: a cell of a row that holds its content (e.g.
 * further rows) in a column of the given width, without a frame.
 */
public class COLTABLE0Handler implements ITagHandler {

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		String width = ControlStyleAttribute.normalizePx(atts.getValue("width"), null);
		String height = ControlStyleAttribute.normalizePx(atts.getValue("height"), null);
		html.append("\n<!-- COLTABLE0 -->\n");
		html.append("<td class='TDAroundControl' valign='top'" + (width != null ? " width='" + width + "'" : "")
				+ (height != null ? " height='" + height + "'" : "") + " " + ControlSelection.buildEvent(pi) + ">\n");
		html.append("<table" + AccessibilityUtil.getTableRole() + "id='COLTABLE_" + id
				+ "' width='100%' cellspacing='0' cellpadding='0'><tr><td valign='top'>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</td></tr></table>\n</td>\n");
		html.append("\n<!-- COLTABLE0 end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
