package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;PAGEBODY&gt; tag: the row of the page that holds the page's
 * content, scrolling when it does not fit. With withformtag="true" the content is put into a
 * form (fields then get unique names, e.g. for the browser's autocomplete).
 */
public class PAGEBODYHandler implements ITagHandler {

	String m_withformtag;
	String m_takefullheight;
	String m_horizontalscroll;
	String m_verticalscroll;
	String m_padding;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_withformtag = atts.getValue("withformtag");
		m_takefullheight = atts.getValue("takefullheight");
		m_horizontalscroll = atts.getValue("horizontalscroll");
		m_verticalscroll = atts.getValue("verticalscroll");
		m_padding = ControlStyleAttribute.normalizePx(atts.getValue("padding"), "0px");

		String overflowX = "false".equals(m_horizontalscroll) ? "hidden" : "auto";
		String overflowY = "false".equals(m_verticalscroll) ? "hidden" : "auto";
		boolean fullHeight = !"false".equals(m_takefullheight);
		html.append("\n<!-- PAGEBODY -->\n");
		html.append("<tr" + (fullHeight ? " height='100%'" : "") + ">\n");
		html.append("<td id='PAGEBODY' class='PAGEBODYCell' valign='top' " + ControlSelection.buildEvent(pi) + ">\n");
		html.append("<div id='PAGEBODYDIV' class='PAGEBODYDiv' style='position:relative;width:100%;"
				+ (fullHeight ? "height:100%;" : "") + "overflow-x:" + overflowX + ";overflow-y:" + overflowY
				+ ";padding:" + m_padding + ";box-sizing:border-box'>\n");
		if ("true".equalsIgnoreCase(m_withformtag))
			html.append("<form name='PAGEBODYFORM' onsubmit='return false;' autocomplete='on'>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		if ("true".equalsIgnoreCase(m_withformtag))
			html.append("</form>\n");
		html.append("</div>\n</td>\n</tr>\n");
		html.append("\n<!-- PAGEBODY end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
