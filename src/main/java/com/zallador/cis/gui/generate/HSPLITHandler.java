package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;HSPLIT&gt; tag: an area split horizontal (cells side by side) into the
 * cells of its SPLITCELL tags, with a draggable splitter between the cells. The size of the first
 * cell may be bound to the property splitprop.
 */
public class HSPLITHandler implements ITagHandler {

	int m_id;
	boolean m_vertical = isVertical();
	int m_cellCount = 0;
	String m_splitprop;
	String m_width;
	String m_height;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		m_splitprop = atts.getValue("splitprop");
		m_width = ControlStyleAttribute.normalizePx(atts.getValue("width"), "100%");
		m_height = ControlStyleAttribute.normalizePx(atts.getValue("height"), "100%");
		pi.addJsLib("../HTMLBasedGUI/general/SPLITControls.js");
		pi.addProperty(m_splitprop, "String");
		html.append("\n<!-- " + (m_vertical ? "VSPLIT" : "HSPLIT") + " -->\n");
		html.append("<td class='TDAroundControl' width='" + m_width + "' height='" + m_height + "' "
				+ ControlSelection.buildEvent(pi) + ">\n");
		html.append("<table" + AccessibilityUtil.getTableRole() + "id='SPLIT_" + id
				+ "' name='CC' width='100%' height='100%' cellspacing='0' cellpadding='0' style='table-layout:fixed'>\n");
		if (!m_vertical)
			html.append("<tr>\n");
	}

	/**
	 * Opens the cell of a SPLITCELL; from the second cell on a splitter comes before it.
	 */
	public void generateHTMLForSplitCellStartTag(AttributeList atts, StringBuffer html, ProtocolItem pi) {
		String size = ControlStyleAttribute.normalizePx(atts.getValue(m_vertical ? "height" : "width"), null);
		if (m_cellCount > 0) {
			if (m_vertical)
				html.append("<tr><td height='4px' class='HSPLITLine' style='cursor:row-resize'"
						+ " onmousedown='C.reactSPLITInternal(CSPLIT_" + m_id + "," + m_cellCount + ",event);'></td></tr>\n");
			else
				html.append("<td width='4px' class='VSPLITLine' style='cursor:col-resize'"
						+ " onmousedown='C.reactSPLITInternal(CSPLIT_" + m_id + "," + m_cellCount + ",event);'></td>\n");
		}
		m_cellCount++;
		String sizeAttr = size != null ? (m_vertical ? " height='" + size + "'" : " width='" + size + "'") : "";
		if (m_vertical)
			html.append("<tr>");
		html.append("<td id='SPLIT_" + m_id + "_" + m_cellCount + "' class='SPLITCell' valign='top'" + sizeAttr + ">\n");
		html.append("<div style='width:100%;height:100%;overflow:auto'>\n");
	}

	public void generateHTMLForSplitCellEndTag(StringBuffer html) {
		html.append("</div>\n</td>");
		if (m_vertical)
			html.append("</tr>");
		html.append("\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		if (!m_vertical)
			html.append("</tr>\n");
		html.append("</table>\n</td>\n");
		html.append("\n<!-- " + (m_vertical ? "VSPLIT" : "HSPLIT") + " end -->\n");
	}

	/** false: the cells stand side by side; VSPLITHandler puts them on top of each other. */
	protected boolean isVertical() {
		return false;
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		js.append("C.iccSPLIT(CSPLIT_" + id + "," + m_vertical + "," + m_cellCount + "," + CCUtil.jsv(m_splitprop) + ");\n");
	}
}
