package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Tag handler of the &lt;FIELD&gt; tag (input field). The work is done by CommonFIELDHandler: in
 * the macro pass it normalises data type, edit mask and maximum length of the tag, in the HTML
 * pass it writes the field, its init call and its data for the XSD addon.
 */
public class FIELDHandler implements ITagHandler, ISetCTI, ISetRepeatIndex, IRepeatBehaviour2, IPropertyMacroTagHandler {

	CommonFIELDHandler m_field = new CommonFIELDHandler(this);

	public void setCTI(int cti) {
		m_field.setCTI(cti);
	}

	public void setRepeatIndex(int repeatIndex) {
		m_field.setRepeatIndex(repeatIndex);
	}

	public boolean checkIfAttributeRefersToRoot(String attributeName) {
		return m_field.checkIfAttributeRefersToRoot(attributeName);
	}

	public boolean checkIfAttributeRefersToRoot(String attributeName, ProtocolItem pi) {
		return m_field.checkIfAttributeRefersToRoot(attributeName, pi);
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_field.generateHTMLForStartTag(id, tag, atts, handlersAbove, html, pi);
		m_field.generateHTMLForStartTag(id, html, pi);
		if (isFlexOrGridCell(atts, pi))
			m_field.generateFlexinfos(pi, atts);
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		m_field.generateHTMLForEndTag(tag, html);
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		m_field.generateJavaScriptForInit(id, tag, js);
	}

	public void generateXMLForStartTag(String tag, AttributeList atts, StringBuffer xml, ProtocolItem pi) {
		m_field.generateXMLForStartTag(tag, atts, xml, pi);
	}

	public void generateXMlForEndTag(String tag, StringBuffer xml) {
		m_field.generateXMlForEndTag(tag, xml);
	}

	/**
	 * The field's column info is recorded for movable (flex) columns and for fields inside a grid
	 * of an XSD based page.
	 */
	boolean isFlexOrGridCell(AttributeList atts, ProtocolItem pi) {
		if (atts.getValue("flexprop") != null)
			return true;
		IXSDGenerationHandler hdl = pi.findXSDGenerationHandler();
		return hdl instanceof XSDGenerationAddon && ((XSDGenerationAddon) hdl).isSwitchedOn()
				&& ((XSDGenerationAddon) hdl).getCurrentGrid() != null;
	}
}
