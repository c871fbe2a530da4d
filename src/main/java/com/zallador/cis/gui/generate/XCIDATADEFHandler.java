package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.XSDDatatypeMapper;

import org.xml.sax.AttributeList;

/**
 * Handles the &lt;XCIDATADEF&gt; tag: declares a data property of the page (or, inside a grid,
 * of the grid's lines) with its type for the page XSD, although no control shows it.
 */
public class XCIDATADEFHandler implements ITagHandler {

	/**
	 * One data definition: id, data property, type and array flag.
	 */
	public static class XCIDATADEFItem {
		public String m_id;
		public String m_dataprop;
		public String m_xsdtype;
		public boolean m_array;

		public XCIDATADEFItem(AttributeList atts) {
			m_id = atts.getValue("id");
			m_dataprop = atts.getValue("dataprop");
			if (m_dataprop == null)
				m_dataprop = m_id;
			m_xsdtype = atts.getValue("xsdtype");
			if (m_xsdtype == null && atts.getValue("datatype") != null)
				m_xsdtype = XSDDatatypeMapper.mapDataType(atts.getValue("datatype"), -1).mappedXsdDataType;
			m_array = "true".equalsIgnoreCase(atts.getValue("array"));
		}
	}

	/**
	 * Declares the item's data property to the XSD addon (if one is switched on).
	 */
	public static void generateXSD(ProtocolItem pi, XCIDATADEFItem item) {
		IXSDGenerationHandler hdl = pi.findXSDGenerationHandler();
		if (!(hdl instanceof XSDGenerationAddon) || !((XSDGenerationAddon) hdl).isSwitchedOn())
			return;
		XSDGenerationAddon addon = (XSDGenerationAddon) hdl;
		if (item.m_array)
			addon.addComplexDataArray(pi, item.m_dataprop);
		else
			addon.addTypedData(pi, item.m_dataprop, item.m_xsdtype);
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		XCIDATADEFItem item = new XCIDATADEFItem(atts);
		pi.addProperty(item.m_dataprop, "String");
		generateXSD(pi, item);
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
