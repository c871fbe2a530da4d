/*
 * Turns a ROWAREA start tag into an opening fieldset and the end tag into the matching close; no
 * init script is written. The fieldset gets a legend only when name or a non-empty textid is
 * given.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;ROWAREA&gt; tag: a framed area with a title (name or textid) that
 * holds rows of controls.
 */
public class ROWAREAHandler implements ITagHandler {

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		String name = atts.getValue("name");
		String textid = atts.getValue("textid");
		// An empty textid counts as missing, so name is kept. A non-empty textid is registered
		// with the protocol and replaces name, e.g. textid "T1" gives the legend "$T1".
		if (textid != null && textid.length() > 0) {
			pi.addTextId(textid);
			name = "$" + textid;
		}
		String height = ControlStyleAttribute.normalizePx(atts.getValue("height"), null);
		html.append("\n<!-- ROWAREA -->\n");
		// The style attribute is written only when height is non-null; otherwise the fieldset
		// keeps its class styling.
		html.append("<fieldset id='ROWAREA_" + id + "' class='ROWAREAFieldset' " + ControlSelection.buildEvent(pi)
				+ (height != null ? "style='height:" + height + "'" : "") + ">\n");
		if (name != null)
			html.append("<legend class='ROWAREALegend'>" + name + "</legend>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</fieldset>\n");
		html.append("\n<!-- ROWAREA end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
