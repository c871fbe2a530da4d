/*
 * Generates a clickable image cell that switches a bound property. The start tag keeps the id,
 * reads the attributes (filling in default images) and registers the script, the property and the
 * title text id. It then writes the td and img and adds a romu<id> function, which the init script
 * hands to C.iccTOGGLE along with the stored values. m_cti is set only through setCTI, read only
 * at init and left alone by readAttributes, so it stays null unless setCTI is called before init.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;TOGGLE&gt; tag: an image that switches the property valueprop
 * between true and false (images trueimage, falseimage, partialimage for other values).
 */
public class TOGGLEHandler implements ITagHandler, ISetCTI {

	int m_id;
	String m_valueprop;
	String m_flush;
	String m_tabindex;
	String m_cti;
	String m_trueimage;
	String m_falseimage;
	String m_partialimage;
	String m_stylevariant;
	String m_tdwidth;
	String m_title;
	String m_titletextid;
	String m_backgroundclass;
	String m_rtaid;

	public void setCTI(int cti) {
		m_cti = "" + cti;
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		readAttributes(atts);
		fillProtocol(pi);

		// Example: with no backgroundclass and stylevariant "Small" the class is 'TOGGLECell
		// TOGGLESmall'.
		String cssClass = m_backgroundclass != null ? m_backgroundclass : "TOGGLECell";
		if (m_stylevariant != null)
			cssClass = cssClass + " TOGGLE" + m_stylevariant;
		// A titletextid wins over title and is written with a leading "$", e.g. "T1" gives "$T1".
		String title = m_titletextid != null ? "$" + m_titletextid : m_title;

		html.append("\n<!-- TOGGLE -->\n");
		html.append("<td " + ControlSelection.buildEvent(pi) + "class='" + cssClass + "'"
				+ (m_tdwidth != null ? " width='" + m_tdwidth + "'" : "") + " align='center' valign='middle'>");
		// The image starts as falseimage and always gets a tabindex (0 when none is given); key
		// codes 13 and 32 (Enter, Space) run the same reaction as a click.
		html.append("<img id='TOGGLE_" + id + "' name='CC' src='" + m_falseimage + "'"
				+ (m_tabindex != null ? " tabindex='" + m_tabindex + "'" : " tabindex='0'")
				+ (title != null ? " title=\"" + title + "\"" : "")
				+ " onclick='C.reactTOGGLE(CTOGGLE_" + id + ",event);'"
				+ " onkeydown='if (event.keyCode==13||event.keyCode==32) C.reactTOGGLE(CTOGGLE_" + id + ",event);' "
				+ TESTTOOLIDUtil.buildTestToolIdAttribute(this, atts) + ">");
		pi.addJsFunctions("function romu" + id + "(evt) { C.romuTOGGLE(CTOGGLE_" + id + "); }\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</td>");
		html.append("\n<!-- TOGGLE end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		js.append("C.iccTOGGLE(CTOGGLE_" + id + ",romu" + id + ",C.reactTOGGLE," + CCUtil.jsv(m_valueprop) + ","
				+ CCUtil.jsv(m_flush) + "," + CCUtil.jsv(m_trueimage) + "," + CCUtil.jsv(m_falseimage) + ","
				+ CCUtil.jsv(m_partialimage) + "," + CCUtil.jsv(m_cti) + "," + CCUtil.jsv(m_tabindex) + ","
				+ CCUtil.jsv(m_rtaid) + ");\n");
	}

	/**
	 * @return the JavaScript that clicks the toggle with the given id
	 */
	public String findDOMClickMethodTOGGLE(int id) {
		// The expression uses a variable evt, so it only works where one is in scope.
		return "C.reactTOGGLE(CTOGGLE_" + id + ",evt)";
	}

	void readAttributes(AttributeList atts) {
		m_valueprop = atts.getValue("valueprop");
		m_flush = atts.getValue("flush");
		m_tabindex = atts.getValue("tabindex");
		m_trueimage = atts.getValue("trueimage");
		m_falseimage = atts.getValue("falseimage");
		m_partialimage = atts.getValue("partialimage");
		m_stylevariant = atts.getValue("stylevariant");
		m_tdwidth = atts.getValue("tdwidth");
		m_title = atts.getValue("title");
		m_titletextid = atts.getValue("titletextid");
		m_backgroundclass = atts.getValue("backgroundclass");
		m_rtaid = atts.getValue("rtaid");
		if (m_trueimage == null)
			m_trueimage = "../HTMLBasedGUI/bootstrapicons/icons/check-square.svg";
		if (m_falseimage == null)
			m_falseimage = "../HTMLBasedGUI/general/nothing.gif";
		// This runs after the falseimage default, so a missing partialimage falls back to the
		// given falseimage or, if that is missing too, to nothing.gif.
		if (m_partialimage == null)
			m_partialimage = m_falseimage;
	}

	void fillProtocol(ProtocolItem pi) {
		pi.addJsLib("../HTMLBasedGUI/general/TOGGLEControls.js");
		pi.addProperty(m_valueprop, "String");
		if (m_titletextid != null && m_titletextid.length() > 0)
			pi.addTextId(m_titletextid);
	}
}
