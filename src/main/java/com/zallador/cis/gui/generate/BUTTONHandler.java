/*
 * Turns one BUTTON tag into a table cell holding a button. generateHTMLForStartTag reads the tag's
 * attributes, stores method, visibleprop and nameprop in fields, registers them with the protocol
 * item (and with the XSD addon when that is switched on), and appends the opening cell and the
 * button. generateHTMLForEndTag closes the cell. generateJavaScriptForInit reads the stored
 * fields, so it must be called after the start tag of the same instance.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;BUTTON&gt; tag: a button (name or textid) that calls the adapter
 * method method; invisible while the property visibleprop is false.
 */
public class BUTTONHandler implements ITagHandler {

	/**
	 * Set by the start tag and read by the init script, so the script always reflects the last
	 * start tag handled by this instance.
	 */
	String m_method;
	String m_visibleprop;
	String m_nameprop;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		String name = atts.getValue("name");
		String textid = atts.getValue("textid");
		// A non-empty textid overrides name: textid "save" gives the button text "$save", and the
		// id is recorded in the protocol item.
		if (textid != null && textid.length() > 0) {
			pi.addTextId(textid);
			name = "$" + textid;
		}
		m_method = atts.getValue("method");
		m_visibleprop = atts.getValue("visibleprop");
		m_nameprop = atts.getValue("nameprop");
		// "100" becomes "100px"; a missing or blank width gives null, and then no style attribute
		// is written.
		String width = ControlStyleAttribute.normalizePx(atts.getValue("width"), null);
		String title = atts.getValue("title");
		pi.addJsLib("../HTMLBasedGUI/general/BUTTONControls.js");
		pi.addMethod(m_method);
		pi.addProperty(m_visibleprop, "boolean");
		pi.addProperty(m_nameprop, "String");
		IXSDGenerationHandler hdl = pi.findXSDGenerationHandler();
		if (hdl instanceof XSDGenerationAddon && ((XSDGenerationAddon) hdl).isSwitchedOn()) {
			XSDGenerationAddon addon = (XSDGenerationAddon) hdl;
			addon.addMethod(pi, m_method);
			addon.addTypedData(pi, m_visibleprop, "xs:boolean");
			addon.addSimpleData(pi, m_nameprop);
		}
		html.append("\n<!-- BUTTON -->\n");
		html.append("<td class='TDAroundControl' " + ControlSelection.buildEvent(pi) + ">");
		// The button id B_<id> and the onclick argument CB_<id> use the same id that the init
		// script passes to C.iccBUTTON; id 7 gives B_7 and CB_7. Without a name, the button shows
		// &nbsp;.
		html.append("<button type='button' id='B_" + id + "' name='CC' class='BUTTONEdit'"
				+ (width != null ? " style='width:" + width + "'" : "") + (title != null ? " title=\"" + title + "\"" : "")
				+ " onclick='C.reactBUTTON(CB_" + id + ",event);' " + TESTTOOLIDUtil.buildTestToolIdAttribute(this, atts)
				+ ">" + (name != null ? name : "&nbsp;") + "</button>");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</td>\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		js.append("C.iccBUTTON(CB_" + id + "," + CCUtil.jsv(m_method) + "," + CCUtil.jsv(m_visibleprop) + ","
				+ CCUtil.jsv(m_nameprop) + ");\n");
	}
}
