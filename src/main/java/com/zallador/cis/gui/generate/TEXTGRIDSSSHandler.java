package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;TEXTGRIDSSS&gt; tag: a TEXTGRID with server side scrolling, i.e.
 * only the visible lines are sent to the client; the top index, the maximum index and the row
 * count are bound to properties, selections in the collection to further properties.
 */
public class TEXTGRIDSSSHandler extends TEXTGRIDHandler {

	String m_topindexprop;
	String m_maxindexprop;
	String m_rowcountprop;
	String m_param1prop;
	String m_plusoneitemprop;
	String m_collectionselectprop;
	String m_collectionshiftselectprop;
	String m_collectionctrlselectprop;
	String m_withblockscrolling;
	String m_onloadbehaviour;
	String m_removeemptylines;
	/** property telling the client whether only one line can be selected */
	String m_singleselectptop;

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		super.generateJavaScriptForInit(id, tag, js);
		js.append("C_" + id + ".CASA_topindexprop = " + CCUtil.jsv(m_topindexprop) + ";\n");
		js.append("C_" + id + ".CASA_maxindexprop = " + CCUtil.jsv(m_maxindexprop) + ";\n");
		js.append("C_" + id + ".CASA_rowcountprop = " + CCUtil.jsv(m_rowcountprop) + ";\n");
		js.append("C_" + id + ".CASA_param1prop = " + CCUtil.jsv(m_param1prop) + ";\n");
		js.append("C_" + id + ".CASA_plusoneitemprop = " + CCUtil.jsv(m_plusoneitemprop) + ";\n");
		js.append("C_" + id + ".CASA_collectionselectprop = " + CCUtil.jsv(m_collectionselectprop) + ";\n");
		js.append("C_" + id + ".CASA_collectionshiftselectprop = " + CCUtil.jsv(m_collectionshiftselectprop) + ";\n");
		js.append("C_" + id + ".CASA_collectionctrlselectprop = " + CCUtil.jsv(m_collectionctrlselectprop) + ";\n");
		js.append("C_" + id + ".CASA_singleselectprop = " + CCUtil.jsv(m_singleselectptop) + ";\n");
		js.append("C_" + id + ".CASA_onloadbehaviour = " + CCUtil.jsv(m_onloadbehaviour) + ";\n");
		js.append("C_" + id + ".CASA_withblockscrolling = " + CCUtil.jsv(m_withblockscrolling) + ";\n");
	}

	void readAttributes(AttributeList atts) {
		super.readAttributes(atts);
		m_topindexprop = atts.getValue("topindexprop");
		m_maxindexprop = atts.getValue("maxindexprop");
		m_rowcountprop = atts.getValue("rowcountprop");
		m_param1prop = atts.getValue("param1prop");
		m_plusoneitemprop = atts.getValue("plusoneitemprop");
		m_collectionselectprop = atts.getValue("collectionselectprop");
		m_collectionshiftselectprop = atts.getValue("collectionshiftselectprop");
		m_collectionctrlselectprop = atts.getValue("collectionctrlselectprop");
		if (m_singleselectptop == null) // TEXTGRIDSSS2 sets it from griddataprop beforehand
			m_singleselectptop = atts.getValue("singleselectprop");
		if (atts.getValue("withblockscrolling") != null)
			m_withblockscrolling = atts.getValue("withblockscrolling");
		m_onloadbehaviour = atts.getValue("onloadbehaviour");
		m_removeemptylines = atts.getValue("removeemptylines");
	}

	void fillProtocol(ProtocolItem pi) {
		super.fillProtocol(pi);
		pi.addProperty(m_topindexprop, "int");
		pi.addProperty(m_maxindexprop, "int");
		pi.addProperty(m_rowcountprop, "int");
		pi.addProperty(m_param1prop, "String");
	}
}
