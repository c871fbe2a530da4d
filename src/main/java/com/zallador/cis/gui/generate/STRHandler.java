package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;STR&gt; tag: a selectable row of a grid (inside a repeat). The
 * boolean property valueprop of the row's item tells whether the row is selected; selectors in
 * the row register themselves so the client can keep them in step.
 */
public class STRHandler implements ITagHandler {

	int m_id;
	String m_valueprop;
	String m_repeatindex;
	String m_singleselect;
	List m_selectors = new ArrayList();

	public String getValueProp() {
		return m_valueprop;
	}

	/**
	 * @param jsVar the script variable of a selector control in this row
	 */
	public void registerSELECTOR(String jsVar) {
		m_selectors.add(jsVar);
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		m_valueprop = atts.getValue("valueprop");
		m_repeatindex = atts.getValue("repeatindex");
		m_singleselect = atts.getValue("singleselect");
		pi.addJsLib("../HTMLBasedGUI/general/STRControls.js");
		pi.addProperty(m_valueprop, "boolean");
		IXSDGenerationHandler hdl = pi.findXSDGenerationHandler();
		if (hdl instanceof XSDGenerationAddon && ((XSDGenerationAddon) hdl).isSwitchedOn())
			((XSDGenerationAddon) hdl).addTypedData(pi, m_valueprop, "xs:boolean");
		html.append("\n<!-- STR -->\n");
		html.append("<tr id='STR_" + id + "' name='CC' class='STRRow' " + ControlSelection.buildEvent(pi)
				+ "onclick='C.reactSTR(CSTR_" + id + ",event);'>\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</tr>\n");
		html.append("\n<!-- STR end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		StringBuffer selectors = new StringBuffer("[");
		for (int i = 0; i < m_selectors.size(); i++)
			selectors.append(i > 0 ? "," : "").append(m_selectors.get(i));
		selectors.append("]");
		js.append("C.iccSTR(CSTR_" + id + "," + CCUtil.jsv(m_valueprop) + "," + CCUtil.jsv(m_repeatindex) + ","
				+ CCUtil.jsv(m_singleselect) + "," + selectors + ");\n");
	}
}
