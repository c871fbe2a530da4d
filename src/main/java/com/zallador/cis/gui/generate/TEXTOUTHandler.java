/*
 * Generates a read-only text cell bound to one property. The start tag stores the attributes and
 * registers the control script and the property as String. When the XSD addon is switched on, it
 * also adds a string entry for the page schema, then opens a td holding an empty span, which the
 * end tag closes. The init script later passes the stored valueprop to C.iccTEXTOUT, so the start
 * tag must be handled before generateJavaScriptForInit.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;TEXTOUT&gt; tag: a read only text taken from the property
 * valueprop.
 */
public class TEXTOUTHandler implements ITagHandler {

	String m_valueprop;
	String m_width;
	String m_textoutstyle;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_valueprop = atts.getValue("valueprop");
		// A null default means a missing width gives null, and the td is then written without a
		// width attribute.
		m_width = ControlStyleAttribute.normalizePx(atts.getValue("width"), null);
		m_textoutstyle = ControlStyleAttribute.normalizePxInStyleString(atts.getValue("textoutstyle"));
		pi.addJsLib("../HTMLBasedGUI/general/TEXTOUTControls.js");
		pi.addProperty(m_valueprop, "String");
		IXSDGenerationHandler hdl = pi.findXSDGenerationHandler();
		if (hdl instanceof XSDGenerationAddon && ((XSDGenerationAddon) hdl).isSwitchedOn())
			((XSDGenerationAddon) hdl).addSimpleData(pi, m_valueprop);
		html.append("\n<!-- TEXTOUT -->\n");
		html.append("<td class='TEXTOUTCell'" + (m_width != null ? " width='" + m_width + "'" : "") + " "
				+ ControlSelection.buildEvent(pi) + ">");
		html.append("<span id='TEXTOUT_" + id + "' name='CC' class='TEXTOUTText'"
				+ (m_textoutstyle != null ? " style='" + m_textoutstyle + "'" : "") + " "
				+ TESTTOOLIDUtil.buildTestToolIdAttribute(this, atts) + ">&nbsp;</span>");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</td>\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		js.append("C.iccTEXTOUT(CTEXTOUT_" + id + "," + CCUtil.jsv(m_valueprop) + ");\n");
	}
}
