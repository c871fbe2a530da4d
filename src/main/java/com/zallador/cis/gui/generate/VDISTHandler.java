package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;VDIST&gt; tag: a vertical distance (height in pixels) between rows.
 */
public class VDISTHandler implements ITagHandler {

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		String height = ControlStyleAttribute.normalizePx(atts.getValue("height"), "10px");
		html.append("<div class='VDIST' style='height:" + height + ";font-size:1px'></div>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
