/*
 * Writes a label. The start tag reads the attributes (readAttributes), registers the library,
 * nameprop, click method and text ids (fillProtocol), then writes an optional cell and a span with
 * the text. The end tag closes the cell by the same withtd rule the start tag used to open it, and
 * the init call hands nameprop and onclickmethod to C.iccLABEL. registerOnClickLABEL lets other
 * handlers attach a click to a label by its id.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;LABEL&gt; tag: a text (literal, from a text id or from the
 * property nameprop) in its own table cell.
 */
public class LABELHandler implements ITagHandler {

	int m_id;
	String m_name;
	String m_nameprop;
	String m_textid;
	String m_width;
	String m_nowrap;
	String m_withtd;
	String m_stylevariant;
	String m_asheadline;
	String m_textalign;
	String m_title;
	String m_titletextid;
	String m_onclickmethod;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		readAttributes(atts);
		fillProtocol(pi);

		// stylevariant wins over asheadline. stylevariant "Big" gives cell class LABELCellBig and
		// span class LABELCellBigText, while asheadline="true" without a variant gives
		// LABELCellHeadline.
		String cssClass = "LABELCell";
		if (m_stylevariant != null)
			cssClass = "LABELCell" + m_stylevariant;
		else if ("true".equals(m_asheadline))
			cssClass = "LABELCellHeadline";
		// A title text id wins over the literal title and takes the same "$" + id form that
		// readAttributes gives a text id.
		String title = m_titletextid != null ? "$" + m_titletextid : m_title;
		String style = "";
		if ("true".equals(m_nowrap))
			style += "white-space:nowrap;";
		if (m_textalign != null)
			style += "text-align:" + m_textalign + ";";

		html.append("\n<!-- LABEL -->\n");
		// The cell is written unless withtd is exactly "false". generateHTMLForEndTag tests the
		// same value, so the td is closed only when it was opened.
		if (!"false".equals(m_withtd))
			html.append("<td " + ControlSelection.buildEvent(pi) + "class='" + cssClass + "'"
					+ (m_width != null ? " width='" + m_width + "'" : "") + ">");
		// The span id LABEL_<id> with name CC becomes the page variable CLABEL_<id> that the init
		// call uses, and registerOnClickLABEL finds the span by this same id.
		html.append("<span id='LABEL_" + id + "' name='CC' class='" + cssClass + "Text'"
				+ (style.length() > 0 ? " style='" + style + "'" : "")
				+ (title != null ? " title=\"" + title + "\"" : "") + " "
				+ TESTTOOLIDUtil.buildTestToolIdAttribute(this, atts) + ">");
		// Without name or text id, a non-breaking space keeps the span from being empty.
		html.append(m_name != null ? StringMgmt.convertStringToProperXML(m_name) : "&nbsp;");
		html.append("</span>");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		if (!"false".equals(m_withtd))
			html.append("</td>");
		html.append("\n<!-- LABEL end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		js.append("C.iccLABEL(CLABEL_" + id + "," + CCUtil.jsv(m_nameprop) + "," + CCUtil.jsv(m_onclickmethod) + ");\n");
	}

	/**
	 * Lets a click on the label's text run the given JavaScript (e.g. the click of a toggle).
	 */
	public void registerOnClickLABEL(int labelId, StringBuffer js, String clickMethod) {
		// clickMethod is inserted as JavaScript text into the handler body, and labelId must be
		// the id the label was generated with.
		js.append("gebid('LABEL_" + labelId + "').onclick = function(evt) { " + clickMethod + "; };\n");
		js.append("gebid('LABEL_" + labelId + "').style.cursor = 'pointer';\n");
	}

	void readAttributes(AttributeList atts) {
		m_name = atts.getValue("name");
		m_nameprop = atts.getValue("nameprop");
		m_textid = atts.getValue("textid");
		// A null default means a missing width leaves out the width attribute of the cell.
		m_width = ControlStyleAttribute.normalizePx(atts.getValue("width"), null);
		m_nowrap = atts.getValue("nowrap");
		m_withtd = atts.getValue("withtd");
		m_stylevariant = atts.getValue("stylevariant");
		m_asheadline = atts.getValue("asheadline");
		m_textalign = atts.getValue("textalign");
		m_title = atts.getValue("title");
		m_titletextid = atts.getValue("titletextid");
		m_onclickmethod = atts.getValue("onclickmethod");
		// a text id replaces the literal text, the client puts in the translated text
		if (m_textid != null && m_textid.length() > 0)
			m_name = "$" + m_textid;
	}

	void fillProtocol(ProtocolItem pi) {
		pi.addJsLib("../HTMLBasedGUI/general/LABELControls.js");
		pi.addProperty(m_nameprop, "String");
		pi.addMethod(m_onclickmethod);
		// Text ids are only registered when non-empty, the same test readAttributes uses before
		// replacing the name.
		if (m_textid != null && m_textid.length() > 0)
			pi.addTextId(m_textid);
		if (m_titletextid != null && m_titletextid.length() > 0)
			pi.addTextId(m_titletextid);
	}
}
