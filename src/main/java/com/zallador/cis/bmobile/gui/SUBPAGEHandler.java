/*
 * Generates a Bootstrap sub-page control: a div wrapping an iframe that starts on a blank page and
 * is bound to one string property. The start tag reads attributes, registers the script library,
 * Bootstrap use and the property, adds XSD data, then writes the div, which it leaves open,
 * together with the iframe. The end tag closes that div. The init script looks up the frame by its
 * id C_n and calls C.iccBM_SUBPAGE with the romun callback and the value property, and the
 * alwaysreload attribute decides whether that call runs on every init or only the first.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * Class SUBPAGE.
 */
public class SUBPAGEHandler  implements ITagHandler {
	
	private String m_styleclasses;
	private String m_style;
	private String m_framestyleclasses;
	private String m_framestyle;
	private String m_valueprop;
	/**
	 * Defaults to "true", so the init call repeats on every init unless the attribute is "false"
	 * in any letter case.
	 */
	private String m_alwaysreload = "true";
	private String m_aspectratio;
	private String m_height;
	private String m_width;
	
    @Override
    public void generateHTMLForStartTag(int a_indexGroup, String a_qName,
                                    AttributeList a_attributeList,
                                    ITagHandler[] a_tagHandlerStack,
                                    StringBuffer a_sb,
                                    ProtocolItem a_protocolItem) {	
    	
    	readAttributes(a_attributeList);
		fillProtocol(a_protocolItem);
        addDataBinding(a_attributeList, a_protocolItem);
    	
        a_sb.append("\n<!-- BMOBILE SUBPAGE start -->\n");
        String styleClasses = "";
        boolean hasAspectRatio = false;
        if (m_aspectratio != null && m_aspectratio.length() > 0) {
            hasAspectRatio = true;
            styleClasses += "embed-responsive embed-responsive-" + m_aspectratio;
            styleClasses = BSUtil.migrate4To5styleclasses(styleClasses);
        }
        if (m_styleclasses == null) {
            m_styleclasses = "";
        }
        if (m_styleclasses.length() > 0) {
            m_styleclasses += " ";
        }
        // As in the other sub-page handler, user classes come first with a separating space,
        // followed by the ratio classes.
        styleClasses = m_styleclasses + styleClasses;
        a_sb.append("<div ");
        a_sb.append(ControlSelection.buildEventMobile(a_protocolItem));
        // The class attribute is written only when non-blank; trim drops the separator space, e.g.
        // "card " becomes "card".
        if(!styleClasses.isBlank()) {
            a_sb.append("class='" + styleClasses.trim() + "' ");
        }
        // Height and width are merged into the style only without an aspect ratio, e.g. style
        // "color:red" and width "50%" give "color:red;width:50%;"; with an aspect ratio the style
        // is written unchanged.
        if (!hasAspectRatio && (m_height != null || m_width != null)) {
            StringBuilder style = new StringBuilder();
            if (m_style != null) {
                style.append(m_style);
            }
            if (style.length()>0 && style.charAt(style.length()-1) != ';') {
                style.append(";");
            }
            if (m_height != null) {
                style.append("height:" + m_height + ";");
            }
            if (m_width != null) {
                style.append("width:" + m_width + ";");
            }
            m_style = style.toString();
        }
        a_sb.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, a_attributeList) + " ");
        if (m_style!=null) {
            a_sb.append("style='" + m_style + "' ");
        }
        a_sb.append(">\n");        
        // The id C_n is the name the init script uses with gebid and that romun passes to the
        // library.
        a_sb.append("<iframe title='SUBPAGE"+a_indexGroup+"' id='C_"+a_indexGroup+"' ");
        // Frame styling follows the same three cases as the div: responsive item, full-size
        // borderless default, or only the non-blank framestyle and framestyleclasses values.
        if (hasAspectRatio) {
            a_sb.append("class='embed-responsive-item' ");
        } else if ((m_framestyleclasses == null) && (m_framestyle== null)) {
            a_sb.append("style='border:none;height:100%;width:100%' ");
        } else {
            if (m_framestyle != null && !m_framestyle.isBlank()) {
                a_sb.append("style='" + m_framestyle + "' ");
            }
            if (m_framestyleclasses != null && !m_framestyleclasses.isBlank()) {
                a_sb.append("class='" + m_framestyleclasses + "' ");
            }
        }
        a_sb.append("src='../HTMLBasedGUI/general/blankpage.html'>");
        a_sb.append("</iframe>\n");                                

        a_protocolItem.addJsFunctions("function romu"+a_indexGroup+"(model) { C.romuBM_SUBPAGE(C_"+a_indexGroup+"); }\n");
    }
    
    @Override
    public void generateHTMLForEndTag(String p_qName, StringBuffer a_sb) {
    	// Closes the div that generateHTMLForStartTag opened, so start and end tags must be
    	// generated in pairs.
    	a_sb.append("</div>");
    	a_sb.append("\n<!-- BMOBILE SUBPAGE  end-->\n");
    }    
    
    @Override
    public void generateJavaScriptForInit(int a_indexGroup, String a_qName,
    		StringBuffer p_sb) {

    	p_sb.append("if (firstusage) C_" + a_indexGroup + " = gebid('C_" + a_indexGroup + "');\n");
    	// Only the exact value "false", ignoring case, limits the library call to the first init;
    	// any other value leaves it running every time.
    	if ("false".equalsIgnoreCase(m_alwaysreload)) {
    		p_sb.append("if (firstusage) ");
    	}
    	p_sb.append("C.iccBM_SUBPAGE(C_" + a_indexGroup + ",romu" + a_indexGroup + "," + CCUtil.jsv(m_valueprop) + ");\n");
    }    	

    /**
     * Read attributes.
     *
     * @param a_attributeList the attributes
     */
    private void readAttributes(AttributeList a_attributeList) {

    	int i;

    	for (i = 0; i < a_attributeList.getLength(); i++) {
    		if (a_attributeList.getName(i).equals("styleclasses")) {
    			m_styleclasses = a_attributeList.getValue(i);
    		}
            if (a_attributeList.getName(i).equals("style")) {
                m_style = a_attributeList.getValue(i);
            }
            if (a_attributeList.getName(i).equals("framestyleclasses")) {
                m_framestyleclasses = a_attributeList.getValue(i);
            }
            if (a_attributeList.getName(i).equals("framestyle")) {
                m_framestyle = a_attributeList.getValue(i);
            }
    		if (a_attributeList.getName(i).equals("valueprop")) {
    			m_valueprop = a_attributeList.getValue(i);
    		}
    		if (a_attributeList.getName(i).equals("alwaysreload")) {
    			m_alwaysreload = a_attributeList.getValue(i);
    		}
            if (a_attributeList.getName(i).equals("aspectratio")) {
                m_aspectratio = a_attributeList.getValue(i);
            }
            if (a_attributeList.getName(i).equals("width")) {
                m_width = a_attributeList.getValue(i);
            }
            if (a_attributeList.getName(i).equals("height")) {
                m_height = a_attributeList.getValue(i);
            }
    	}

        m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses);

    }

	/**
	 * Unlike the other sub-page handler, a missing valueprop is always reported as a protocol
	 * problem, whatever the admin warning setting.
	 */
	private void fillProtocol(ProtocolItem a_protocolItem) {
		a_protocolItem.addJsLib("../HTMLBasedGUI/general/BM_SUBPAGEControls.js");
		a_protocolItem.setUseBootstrap(true);
		
		// Messages
		if (m_valueprop==null) {
			a_protocolItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property VALUEPROP is not set");
		}	
		
		a_protocolItem.addProperty(m_valueprop, "String");
	}

	/**
	 * Skips quietly when no XSD handler exists or it is switched off; the cast throws
	 * ClassCastException if the handler is not an XSDGenerationAddon.
	 */
	private void addDataBinding(AttributeList a_attributeList, ProtocolItem a_protocolItem) {
		IXSDGenerationHandler xsdGenerationHandler = a_protocolItem.findXSDGenerationHandler();
		if (xsdGenerationHandler!=null) {
			XSDGenerationAddon xgaHandler = (XSDGenerationAddon)xsdGenerationHandler;
			if (!xgaHandler.isSwitchedOn()) {
				return;
			}

			java.util.Map annotations = xgaHandler.retrieveAnnotations(a_attributeList);
			xgaHandler.addSimpleData(a_protocolItem, m_valueprop, annotations);
			xgaHandler.addImageProp(m_valueprop);
		}
	}



}
