/*
 * Generates a tag-autocomplete control as a hidden input, together with the script that wires it
 * to the library. The start tag reads the attributes, registers the source properties as XSD
 * adapter data and as protocol properties, adds the script library, writes the hidden input and
 * registers the romun model-update function. On first use, the init script passes the static
 * source, the source property, the source location, the location property and the allownew flag to
 * C.iccBM_TAGAUTOCOMPLETE.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * Class TAGAUTOCOMPLETEHandler.
 */
public class TAGAUTOCOMPLETEHandler implements ITagHandler {

	private String m_id;
	private String m_source;
	private String m_sourceprop;
	private String m_sourcelocation;
	private String m_sourcelocationprop;
	private String m_allownew;

    /**
     * Read attributes.
     *
     * @param a_attributeList the attributes
     */
    private void readAttributes(AttributeList a_attributeList) {

        int i;

        // Only m_source is reset before reading; the other fields keep values from an earlier tag
        // when their attribute is absent.
        m_source = null;

        // The else-if chain stops at the first matching name, so each attribute sets at most one
        // field.
        for (i = 0; i < a_attributeList.getLength(); i++) {
            if (a_attributeList.getName(i).equals("id")) {
                m_id = a_attributeList.getValue(i);
            } else if (a_attributeList.getName(i).equals("source")) {
                m_source = a_attributeList.getValue(i);
            } else if (a_attributeList.getName(i).equals("sourceprop")) {
                m_sourceprop = a_attributeList.getValue(i);
            } else if (a_attributeList.getName(i).equals("sourcelocation")) {
                m_sourcelocation = a_attributeList.getValue(i);
            } else if (a_attributeList.getName(i).equals("sourcelocationprop")) {
                m_sourcelocationprop = a_attributeList.getValue(i);
            } else if (a_attributeList.getName(i).equals("allownew")) {
                m_allownew = a_attributeList.getValue(i);
            }
        }

    }

    @Override
    public void generateHTMLForStartTag(int a_indexGroup, String a_qName,
                                    AttributeList a_attributeList,
                                    ITagHandler[] a_tagHandlerStack,
                                    StringBuffer a_sb,
                                    ProtocolItem a_protocolItem) {

      	readAttributes(a_attributeList);
    	addDataBinding(a_attributeList,a_protocolItem);
        fillProtocol(a_protocolItem);

        generateLayoutHTML(a_indexGroup, a_attributeList, a_sb, a_protocolItem);
        a_protocolItem.addJsFunctions("function romu"+a_indexGroup+"(model) { C.romuBM_TAGAUTOCOMPLETE(C"+a_indexGroup+"); }\n");

    }

    private void generateLayoutHTML(int a_indexGroup, AttributeList a_attributeList,
                                    StringBuffer a_sb, ProtocolItem a_protocolItem) {
       a_sb.append("\n<!-- TAGAUTOCOMPLETE -->\n");       
       // The hidden input's id Cn is the variable that romun and the init call refer to, and its
       // name comes from the id attribute.
       a_sb.append("<input type=\"hidden\" id=\"C"+a_indexGroup+"\" name=\""+m_id+"\" />");
    }

	private void fillProtocol(ProtocolItem a_protocolItem) {

		BSUtil.errorMessagesBSVersion("BMOBILE:TAGAUTOCOMPLETE", a_protocolItem);
		// Both source properties are registered even when their attributes were not given.
		a_protocolItem.addProperty(m_sourceprop);
		a_protocolItem.addProperty(m_sourcelocationprop);
		
		a_protocolItem.addJsLib("../HTMLBasedGUI/general/BM_TAGAUTOCOMPLETEControls.js");
	}

	@Override
    public void generateHTMLForEndTag(String p_qName, StringBuffer a_sb) {
        a_sb.append("\n<!-- AUTOCOMPLETE -->\n");
    }

	@Override
    public void generateJavaScriptForInit(int a_indexGroup, String a_qName,
                                    StringBuffer p_sb) {
		// The decoded and converted location is stored back into the field, so each later init
		// call converts the already-converted value again.
		if (m_sourcelocation!=null) {
			m_sourcelocation = StringMgmt.decodeXMLAttributeValue(m_sourcelocation);
			m_sourcelocation = StringMgmt.convertDoubleTildeToUTag(m_sourcelocation);
		}

        // Guarded by firstusage, so the control is initialised only once; CCUtil.jsv turns each
        // value into the text of a call argument.
        p_sb.append("if (firstusage) C.iccBM_TAGAUTOCOMPLETE (C"+a_indexGroup+",romu"+a_indexGroup+","+CCUtil.jsv(m_source)+","+CCUtil.jsv(m_sourceprop)+","+CCUtil.jsv(m_sourcelocation)+","+CCUtil.jsv(m_sourcelocationprop)+","+CCUtil.jsv(m_allownew)+");\n");



    }

	/**
	 * A missing XSD handler is reported as an error message; unlike the other handlers, there is
	 * no switched-on check, and each non-null source property is added as xs:string adapter data.
	 */
	private void addDataBinding(AttributeList a_attributeList,
			                    ProtocolItem a_protocolItem) {
		IXSDGenerationHandler xsdGenerationHandler = a_protocolItem.findXSDGenerationHandler();

		if (xsdGenerationHandler==null)
			a_protocolItem.addMessage(new Message(Message.TYPE_ERROR,"XSDGenerationHandler not found"));
		else {
			if (m_sourcelocationprop!=null) {
				xsdGenerationHandler.addAdapterData(a_protocolItem, m_sourcelocationprop, "xs:string");
			}
			if (m_sourceprop!=null) {
				xsdGenerationHandler.addAdapterData(a_protocolItem, m_sourceprop, "xs:string");
			}


		}


	}


}
