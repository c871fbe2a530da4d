package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Tag handler of the &lt;GRIDCOLHEADER&gt; tag (column header of a grid: resizable, with label and
 * sort/freeze toggles). The work is done by CommonGRIDCOLHEADERHandler; the controls it generates
 * inside the header do not add data to the XSD addon.
 */
public class GRIDCOLHEADERHandler implements ITagHandler, ISetCTI {

	CommonGRIDCOLHEADERHandler m_header = new CommonGRIDCOLHEADERHandler(this);

	public void setCTI(int cti) {
		m_header.setCTI(cti);
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		pi.addJsLib("../HTMLBasedGUI/general/GRIDCOLHEADERControls.js");
		m_header.generateHTMLForStartTag_1(id, tag, atts, handlersAbove, html, pi);
		m_header.generateFlexinfos(pi, atts);
		m_header.blockGenerationAddon(pi);
		m_header.generateHTMLForStartTag_2(id, tag, atts, handlersAbove, html, pi);
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		m_header.generateHTMLForEndTag(tag, html);
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		m_header.generateJavaScriptForInit(id, tag, js);
	}
}
