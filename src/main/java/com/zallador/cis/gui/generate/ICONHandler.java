/*
 * Writes a clickable image in a cell of its own and registers the icon library, the method and the
 * boolean visibleprop with the protocol item. The start tag stores every attribute in fields. The
 * init script later passes method, visibleprop and both image paths to C.iccICON, so the start tag
 * must run before the init on the same instance.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;ICON&gt; tag: a clickable image that calls the adapter method
 * method; while the property visibleprop is false the image imageinactive is shown.
 */
public class ICONHandler implements ITagHandler {

	String m_image;
	String m_imageinactive;
	String m_method;
	String m_visibleprop;
	String m_valign;
	String m_title;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_image = atts.getValue("image");
		m_imageinactive = atts.getValue("imageinactive");
		m_method = atts.getValue("method");
		m_visibleprop = atts.getValue("visibleprop");
		m_valign = atts.getValue("valign");
		m_title = atts.getValue("title");
		pi.addJsLib("../HTMLBasedGUI/general/ICONControls.js");
		pi.addMethod(m_method);
		pi.addProperty(m_visibleprop, "boolean");
		// A missing valign falls back to "middle".
		html.append("<td class='ICONCell' valign='" + (m_valign != null ? m_valign : "middle") + "' "
				+ ControlSelection.buildEvent(pi) + ">");
		// The id ICON_<id> together with name CC makes the page's init code expose the image as
		// the variable CICON_<id> (for id 5, 'C' + 'ICON_5'). The onclick and the init call rely
		// on that name, and the title is only written when given.
		html.append("<img id='ICON_" + id + "' name='CC' src='" + m_image + "' tabindex='0'"
				+ (m_title != null ? " title=\"" + m_title + "\"" : "") + " style='cursor:pointer'"
				+ " onclick='C.reactICON(CICON_" + id + ",event);' "
				+ TESTTOOLIDUtil.buildTestToolIdAttribute(this, atts) + ">");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</td>\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		// Reads the fields set by the start tag, so it must not run before it.
		js.append("C.iccICON(CICON_" + id + "," + CCUtil.jsv(m_method) + "," + CCUtil.jsv(m_visibleprop) + ","
				+ CCUtil.jsv(m_image) + "," + CCUtil.jsv(m_imageinactive) + ");\n");
	}
}
