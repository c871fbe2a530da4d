/*
 * Opens a table cell holding a scrolling div and an inner table for a row area bound to
 * griddataprop, and closes all three on the end tag. The start tag first reads the attributes into
 * fields, then registers the script library, property and XSD data with the protocol item. These
 * fields are later read by the init script and by the array-property and repeat-count getters.
 * Tree node controls inside the area add their ids through registerEmbeddedTreeNodeControl; this
 * must happen before generateJavaScriptForInit, because that method is where the id list is
 * joined.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;ROWTABLEAREA2&gt; tag: a scrollable area whose rows (repeated
 * content) are bound to the items of the grid property griddataprop. Enclosed controls bind
 * relative to one row ("griddataprop.items[i].prop"); a repeat without "to" writes rowcount rows.
 */
public class ROWTABLEAREA2Handler implements ITagHandler, IArrayPropertyProvider, IRepeatCountProvider {

	int m_id;
	String m_griddataprop;
	String m_width;
	String m_height;
	String m_withborder;
	String m_colspan;
	String m_rowspan;
	/**
	 * Used as the repeat count when the tag has no rowcount attribute.
	 */
	int m_rowcount = 10;
	/** ids of the tree node controls inside the area */
	List m_treeNodeIds = new ArrayList();

	public int getRowTableAreaId() {
		return m_id;
	}

	public void registerEmbeddedTreeNodeControl(int id) {
		m_treeNodeIds.add(Integer.valueOf(id));
	}

	public int getRepeatCount() {
		return m_rowcount;
	}

	public String getArrayProperty() {
		// Null or empty griddataprop gives null; otherwise "orders" gives "orders.items".
		if (m_griddataprop == null || m_griddataprop.length() == 0)
			return null;
		return m_griddataprop + ".items";
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		readAttributes(atts);
		fillProtocol(pi);

		String span = "";
		// A span is written only when it is present and not "1". For example, colspan "2" and
		// rowspan "1" give " colspan=2".
		if (m_colspan != null && !m_colspan.equals("1"))
			span += " colspan=" + m_colspan;
		if (m_rowspan != null && !m_rowspan.equals("1"))
			span += " rowspan=" + m_rowspan;
		// The grey border is drawn unless withborder is exactly "false"; the comparison is
		// case-sensitive, so "False" still draws it.
		String border = "false".equals(m_withborder) ? "" : "border:1px solid #c0c0c0;";

		html.append("\n<!-- ROWTABLEAREA2 -->\n");
		html.append("<td " + ControlSelection.buildEvent(pi) + "class='TDAroundControl'" + span
				+ (m_width != null ? " width='" + m_width + "'" : "") + (m_height != null ? " height='" + m_height + "'" : "")
				+ ">\n");
		html.append("<div id='RTA_" + id + "' name='CC' class='ROWTABLEAREA2Div' style='overflow:auto;width:100%;height:"
				+ (m_height != null ? m_height : "100%") + ";" + border + "'>\n");
		html.append("<table" + AccessibilityUtil.getTableRole() + "id='RTATABLE_" + id
				+ "' width='100%' cellspacing=0 cellpadding=0 class='ROWTABLEAREA2Table'>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</table>\n</div>\n</td>\n");
		html.append("\n<!-- ROWTABLEAREA2 end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		StringBuffer treeNodes = new StringBuffer();
		// Ids are joined with ";", e.g. 4 and 7 give "4;7". With no tree nodes, null is handed to
		// jsv instead of an empty string.
		for (int i = 0; i < m_treeNodeIds.size(); i++) {
			if (i > 0)
				treeNodes.append(";");
			treeNodes.append(m_treeNodeIds.get(i));
		}
		js.append("C.iccROWTABLEAREA2(CRTA_" + id + "," + CCUtil.jsv(m_griddataprop) + ","
				+ CCUtil.jsv(treeNodes.length() > 0 ? treeNodes.toString() : null) + ");\n");
	}

	void readAttributes(AttributeList atts) {
		m_griddataprop = atts.getValue("griddataprop");
		m_width = ControlStyleAttribute.normalizePx(atts.getValue("width"), null);
		m_height = ControlStyleAttribute.normalizePx(atts.getValue("height"), null);
		m_withborder = atts.getValue("withborder");
		m_colspan = atts.getValue("colspan");
		m_rowspan = atts.getValue("rowspan");
		// A non-numeric rowcount makes Integer.parseInt throw NumberFormatException, which aborts
		// the start tag.
		if (atts.getValue("rowcount") != null)
			m_rowcount = Integer.parseInt(atts.getValue("rowcount"));
	}

	void fillProtocol(ProtocolItem pi) {
		pi.addJsLib("../HTMLBasedGUI/general/ROWTABLEAREA2Controls.js");
		// The script library is registered even when griddataprop is missing. In that case only an
		// error message is added, and no property or XSD data is registered.
		if (m_griddataprop == null || m_griddataprop.length() == 0) {
			pi.addMessage(new Message(Message.TYPE_ERROR, "Attribute GRIDDATAPROP must be set"));
			return;
		}
		pi.addProperty(m_griddataprop, "GRIDCollection");
		IXSDGenerationHandler hdl = pi.findXSDGenerationHandler();
		// The complex data array is added only when the handler found is an XSDGenerationAddon
		// that is switched on.
		if (hdl instanceof XSDGenerationAddon && ((XSDGenerationAddon) hdl).isSwitchedOn())
			((XSDGenerationAddon) hdl).addComplexDataArray(pi, m_griddataprop);
	}
}
