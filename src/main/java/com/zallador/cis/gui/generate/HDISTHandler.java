package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;HDIST&gt; tag: a horizontal distance (a cell of the given width)
 * between the controls of a row.
 */
public class HDISTHandler implements ITagHandler {

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		String width = ControlStyleAttribute.normalizePx(atts.getValue("width"), "5px");
		html.append("<td class='HDIST' style='width:" + width + ";min-width:" + width + "'></td>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
