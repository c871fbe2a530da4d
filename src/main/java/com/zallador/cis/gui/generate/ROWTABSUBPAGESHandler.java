package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;ROWTABSUBPAGES&gt; tag: a row of tabs (property tabsubpagesprop,
 * a TABSUBPAGESInfo) above the content area; enclosed STRAIGHTTABPAGEs are pages of the area that
 * are shown when their tab is selected. The paddings apply to those pages.
 */
public class ROWTABSUBPAGESHandler implements ITagHandler {

	int m_id;
	String m_tabsubpagesprop;
	String m_height;
	String m_paddingleft;
	String m_paddingright;
	String m_paddingtop;
	String m_paddingbottom;
	/** ids given to the straight tab pages, their table ids in order */
	List m_straightTabPages = new ArrayList();

	/**
	 * Registers a straight tab page.
	 *
	 * @param id the id of the page in the layout, may be null
	 * @return the id of the page's table
	 */
	public String addSTRAIGHTTABPAGE(String id) {
		String tableId = "STP_" + m_id + "_" + (id != null ? id : "" + m_straightTabPages.size());
		m_straightTabPages.add(tableId);
		return tableId;
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		m_tabsubpagesprop = atts.getValue("tabsubpagesprop");
		m_height = ControlStyleAttribute.normalizePx(atts.getValue("height"), "100%");
		m_paddingleft = ControlStyleAttribute.normalizePx(atts.getValue("paddingleft"), null);
		m_paddingright = ControlStyleAttribute.normalizePx(atts.getValue("paddingright"), null);
		m_paddingtop = ControlStyleAttribute.normalizePx(atts.getValue("paddingtop"), null);
		m_paddingbottom = ControlStyleAttribute.normalizePx(atts.getValue("paddingbottom"), null);
		pi.addJsLib("../HTMLBasedGUI/general/TABSUBPAGESControls.js");
		pi.addProperty(m_tabsubpagesprop, "TABSUBPAGESInfo");
		if (m_tabsubpagesprop != null)
			pi.addProperty(m_tabsubpagesprop + ".items[*]", true);

		html.append("\n<!-- ROWTABSUBPAGES -->\n");
		html.append("<td class='TDAroundControl' valign='top' height='" + m_height + "' " + ControlSelection.buildEvent(pi) + ">\n");
		html.append("<table" + AccessibilityUtil.getTableRole() + "id='RTSP_" + id
				+ "' name='CC' width='100%' height='100%' cellspacing='0' cellpadding='0' class='ROWTABSUBPAGESTable'>\n");
		html.append("<tr><td id='RTSPTABS_" + id + "' class='ROWTABSUBPAGESTabs' role='tablist'></td></tr>\n");
		html.append("<tr><td id='RTSPCONTENT_" + id + "' class='ROWTABSUBPAGESContent' height='100%' valign='top'>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</td></tr>\n</table>\n</td>\n");
		html.append("\n<!-- ROWTABSUBPAGES end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		StringBuffer pages = new StringBuffer();
		for (int i = 0; i < m_straightTabPages.size(); i++)
			pages.append(i > 0 ? ";" : "").append(m_straightTabPages.get(i));
		js.append("C.iccROWTABSUBPAGES(CRTSP_" + id + "," + CCUtil.jsv(m_tabsubpagesprop) + ","
				+ CCUtil.jsv(pages.length() > 0 ? pages.toString() : null) + ");\n");
	}
}
