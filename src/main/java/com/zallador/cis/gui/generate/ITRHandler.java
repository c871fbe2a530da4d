package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;ITR&gt; tag: an independent table row, i.e. a row of controls in a
 * table of its own, so that its cells do not align with the cells of other rows. With
 * itrinlinedisplay="true" (see INLINEITRParserListener) the controls flow inline.
 */
public class ITRHandler implements ITagHandler, IInlineContainer {

	boolean m_inline;
	String m_height;
	String m_fixlayout;

	public boolean renderInline() {
		return m_inline;
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_inline = "true".equalsIgnoreCase(atts.getValue("itrinlinedisplay"));
		m_height = ControlStyleAttribute.normalizePx(atts.getValue("height"), null);
		m_fixlayout = atts.getValue("fixlayout");
		html.append("\n<!-- ITR -->\n");
		if (m_inline) {
			html.append("<div id='ITR_" + id + "' class='ITRInline' " + ControlSelection.buildEvent(pi) + ">\n");
			return;
		}
		html.append("<table" + AccessibilityUtil.getTableRole() + "id='ITR_" + id + "' cellspacing='0' cellpadding='0'"
				+ ("true".equals(m_fixlayout) ? " width='100%' style='table-layout:fixed'" : "") + " "
				+ ControlSelection.buildEvent(pi) + ">\n<tr" + (m_height != null ? " height='" + m_height + "'" : "") + ">\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append(m_inline ? "</div>\n" : "</tr>\n</table>\n");
		html.append("\n<!-- ITR end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
