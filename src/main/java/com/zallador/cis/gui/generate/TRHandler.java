package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;TR&gt; tag: a row of a table (e.g. of a ROWTABLEAREA2 or TABPAGE)
 * whose controls write their own cells.
 */
public class TRHandler implements ITagHandler {

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		String height = ControlStyleAttribute.normalizePx(atts.getValue("height"), null);
		html.append("\n<!-- TR -->\n");
		html.append("<tr id='TR_" + id + "' " + ControlSelection.buildEvent(pi)
				+ (height != null ? "height='" + height + "'" : "") + ">\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</tr>\n");
		html.append("\n<!-- TR end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
