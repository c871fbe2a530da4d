/*
 * Generates the HTML and browser script for a sub-page control: a div that wraps an iframe, which
 * first loads a blank page through a start URL carrying a fresh unique id. On the start tag it
 * reads the tag's attributes into fields, registers the bound properties and a script library with
 * the ProtocolItem, optionally feeds the XSD generation addon, and writes the markup. The nesting
 * number is the suffix for every element and script name (CASADIVn, CASAPAGEn, showPagen,
 * reactOnModelUpdaten), so the init script must be generated with the same number as the start
 * tag. generateJavaScriptForInit reads fields that readAttributes filled, so the start tag must be
 * handled first.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.adapter.ndo.NDOSUBCISPAGE2Info;
import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.util.UniqueIdMgmt;

import org.xml.sax.AttributeList;

/**
 * Class SUBCISPAGEHandler.
 */
public class SUBCISPAGEHandler  implements ITagHandler {

	/**
	 * Raw value of the valueprop attribute; the page, process id, model id and refresh property
	 * names below are derived from it.
	 */
	private String m_subcispageprop;
	private String m_aspectratio;
	private String m_height;
	private String m_width;

	/**
	 * Derived property names; in readAttributes every one except m_sessionidprop is rebuilt from
	 * m_subcispageprop after the attribute loop.
	 */
	private String m_valueprop;
	private String m_processidprop;
	private String m_modelidprop;
	private String m_sessionidprop;
	private String m_refreshprop;
	private String m_styleclasses;
	private String m_framestyleclasses;
	private String m_style;
	private String m_framestyle;


    @Override
    public void generateHTMLForStartTag(int a_iNesting, String a_qName,
                                        AttributeList a_attributeList,
                                        ITagHandler[] a_tagHandlerStack,
                                        StringBuffer a_codegenBuffer,
                                        ProtocolItem a_protocolItem) {

      	readAttributes(a_attributeList);
		fillProtocol(a_protocolItem);
		generateXSD(a_protocolItem,a_attributeList);
		
        // The nesting number becomes the element suffix, e.g. nesting 3 gives div id CASADIV3 and
        // frame CASAPAGE3.
        String a_divid = String.valueOf(a_iNesting);
        String a_framecasaname = "CASAPAGE" + a_divid;
        String styleClasses = "";
        boolean hasAspectRatio = false;
        // A non-empty aspect ratio such as "16by9" yields "embed-responsive
        // embed-responsive-16by9" before it is passed through BSUtil.migrate4To5styleclasses.
        if (m_aspectratio != null && m_aspectratio.length() > 0) {
            hasAspectRatio = true;
            styleClasses += "embed-responsive embed-responsive-" + m_aspectratio;
            styleClasses = BSUtil.migrate4To5styleclasses(styleClasses);
        }
        // A null class list becomes empty, and a non-empty one gets a trailing space so the user
        // classes and the ratio classes stay apart, e.g. "card" plus the ratio classes gives "card
        // embed-responsive ...".
        if (m_styleclasses == null) {
            m_styleclasses = "";
        }
        if (m_styleclasses.length() > 0) {
            m_styleclasses += " ";
        }
        styleClasses = m_styleclasses + styleClasses;

		// Generated structure:
		//<!-- SUBCISPAGE -->
		//<div id="CASADIV.." class="CSS" ON EVENT>
		//  <iframe id="CASAPAGE.." title="CASAPAGE..">
		//  </iframe>
		//</div>

        a_codegenBuffer.append("\n<!-- BMOBILE:SUBCISPAGE -->\n");
        a_codegenBuffer.append("<div ");
        a_codegenBuffer.append(ControlSelection.buildEventMobile(a_protocolItem));
        // Three layouts: with an aspect ratio, height and width are ignored; with neither height
        // nor width, the class list and any non-blank style are written; otherwise only a style
        // attribute is written, holding height and width, and the class list is left out.
        if (hasAspectRatio) {
            a_codegenBuffer.append("class='" + styleClasses + "' ");
            if (m_style != null) {
                a_codegenBuffer.append("style='" + m_style + "' ");
            }
        } else if ((m_height == null) && (m_width == null)) {
            a_codegenBuffer.append("class='" + styleClasses + "' ");
            if ((m_style != null) && !m_style.isBlank()) {
                a_codegenBuffer.append("style='" + m_style + "' ");
            }
        } else {
            StringBuilder style = new StringBuilder();
            if (m_style != null) {
                style.append(m_style);
            }
            // A separator is added so the appended declarations stay apart, e.g. style "color:red"
            // with height "200px" becomes "color:red;height:200px;".
            if (style.length()>0 && style.charAt(style.length()-1) != ';') {
                style.append(";");
            }
            if (m_height != null) {
                style.append("height:" + m_height + ";");
            }
            if (m_width != null) {
                style.append("width:" + m_width + ";");
            }
            // The merged style is stored back into the field.
            m_style = style.toString();
            a_codegenBuffer.append("style='" + m_style + "' ");
        }
        a_codegenBuffer.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, a_attributeList) + " ");
        a_codegenBuffer.append("id='CASADIV" + a_divid + "' ");
        a_codegenBuffer.append(">\n");

        // Initial blank page, started with a unique id
        String subpage = "../servlet/StartCISPage?PAGEURL=/HTMLBasedGUI/general/blankpage.html&ONUNLOADBEHAVIOUR=NOTHING&CENTRALLIB=PP&UNIQUEID="+UniqueIdMgmt.createPseudoGUID();

		// The iframe gets the same value as name and id, so the init script can reach it through
		// frames['CASAPAGEn'].
		a_codegenBuffer.append("<iframe title='" + a_framecasaname +"' name='" + a_framecasaname +"' id='" + a_framecasaname + "' src='" + subpage + "' ");

        // With an aspect ratio the frame takes the responsive item class; with neither framestyle
        // nor framestyleclasses it fills the div borderless; otherwise only the non-blank values
        // are written, so two blank values give the frame no style or class at all.
        if (hasAspectRatio) {
            a_codegenBuffer.append("class='embed-responsive-item' style='border:0' ");
        } else if ((m_framestyleclasses == null) && (m_framestyle == null)) {
            a_codegenBuffer.append("style='border:0;height:100%;width:100%' ");   
        } else {
            if (m_framestyle != null && !m_framestyle.isBlank()) {
                a_codegenBuffer.append("style='" + m_framestyle + "' ");
            }
            if (m_framestyleclasses != null && !m_framestyleclasses.isBlank()) {
                a_codegenBuffer.append("class='" + m_framestyleclasses + "' ");
            }
        }
        a_codegenBuffer.append("></iframe>\n");
        a_codegenBuffer.append("</div>\n");

		// Both functions refer to CasaCASADIVn, which exists only after the init script has run;
		// reactOnModelUpdaten hands showPagen to the library so it can reload the frame.
		a_protocolItem.addJsFunctions("function showPage" + a_divid + "(pageURL,modelId,sessionId,processId) { C.showPageSUBCISPAGE14(CasaCASADIV"+a_divid+",pageURL,modelId,sessionId,processId); }\n");
		a_protocolItem.addJsFunctions("function reactOnModelUpdate" + a_divid + "(model) { C.reactOnModelUpdateSUBCISPAGE14(CasaCASADIV"+a_divid+",showPage"+a_divid+"); }\n");
	}

	@Override
    public void generateHTMLForEndTag(String a_qName,
                                      StringBuffer codegenBuffer)  {

		// The start tag already closed its div, so the end tag only writes a marker comment.
		codegenBuffer.append("\n<!-- BMOBILE:SUBCISPAGE -->\n");		
	}


	@Override
    public void generateJavaScriptForInit(int a_iNesting, String a_qName,
                                          StringBuffer a_JSBuffer) {

        String a_divid = String.valueOf(a_iNesting);
        // Get Objects from DOM 
        a_JSBuffer.append("if (firstusage) CasaCASAPAGE"+a_divid+" = frames['CASAPAGE"+a_divid+"'];\n");
        a_JSBuffer.append("if (firstusage) CasaCASADIV"+a_divid+" = document.getElementById('CASADIV"+a_divid+"');\n");
        a_JSBuffer.append("if (firstusage) C.initCasaControlSUBCISPAGE14(CasaCASADIV"+a_divid+");\n");

        // Set already rendered Object during init groups 
        a_JSBuffer.append("CasaCASADIV"+a_divid+".CASA_page = CasaCASAPAGE"+a_divid+";\n");
        a_JSBuffer.append("CasaCASADIV"+a_divid+".CASA_divid = "+a_divid+";\n");

        // Get JS when object receives ModelUpdate 
        a_JSBuffer.append("if (firstusage) C.registerListener(reactOnModelUpdate"+a_divid+");\n");
        a_JSBuffer.append("if (firstusage) C.addEventListenerIFRAME(\"CASAPAGE"+a_divid+"\");\n");

        // Not guarded by firstusage, so the frame is passed to C.addInnerFrame on every init.
        a_JSBuffer.append("C.addInnerFrame(CasaCASAPAGE"+a_divid+");\n");

        // Set static attributes in DOM Tag to make them available to JS
        appendSetCasaCASAPAGE(a_iNesting, a_JSBuffer); 

    }

	private void readAttributes(AttributeList a_attributeList) {

		int i;

		// Each attribute name is checked against every known name; unknown names are ignored, and
		// fields whose attribute is absent keep their earlier values.
		for (i = 0; i < a_attributeList.getLength(); i++) {
			if (a_attributeList.getName(i).equals("valueprop")) {
				m_subcispageprop = a_attributeList.getValue(i);
			}
			if (a_attributeList.getName(i).equals("sessionidprop")) {
				m_sessionidprop = a_attributeList.getValue(i);
			}
			if (a_attributeList.getName(i).equals("processidprop")) {
				m_processidprop = a_attributeList.getValue(i);
			}
			if (a_attributeList.getName(i).equals("modelidprop")) {
				m_modelidprop = a_attributeList.getValue(i);
			}
			if (a_attributeList.getName(i).equals("refreshprop")) {
				m_refreshprop = a_attributeList.getValue(i);
			}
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

		//Derive the sub-properties from valueprop
		m_valueprop = m_subcispageprop + ".page";
		// These derived names replace any processidprop, modelidprop or refreshprop attribute read
		// above, e.g. valueprop "sub" gives sub.subsessionId, sub.pageId and sub.changeIndex,
		// while the page property becomes sub.page.
		m_processidprop = m_subcispageprop + ".subsessionId";
		m_modelidprop = m_subcispageprop + ".pageId";
		m_refreshprop = m_subcispageprop + ".changeIndex";

	    m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses);

	}

	/**
	 * Missing mandatory data is reported as a protocol problem when admin layout warnings are on,
	 * and otherwise as an error message; a missing refresh property is only a warning or a
	 * recommendation.
	 */
	private void fillProtocol(ProtocolItem a_protocolItem) {
		if (m_subcispageprop==null) {
			if (a_protocolItem.isAdminLayoutWarnings())
				a_protocolItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property VALUEPROP is not set");
			else
				a_protocolItem.addMessage(new Message(Message.TYPE_ERROR, "Attribute VALUEPROP is not set"));
		}

		// The valueprop itself is registered with the SUBCISPAGEInfo type, and the derived
		// sub-properties are registered as plain types further down.
		a_protocolItem.addProperty(m_subcispageprop, "SUBCISPAGEInfo");

		a_protocolItem.suppressFurtherCodegenEntries();

		a_protocolItem.addJsLib("../HTMLBasedGUI/general/SUBCISPAGEControls.js");

		if (m_valueprop==null) {
			if (a_protocolItem.isAdminLayoutWarnings())
				a_protocolItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property VALUEPROP is not set");
			else
				a_protocolItem.addMessage(new Message(Message.TYPE_ERROR, "Attribute VALUEPROP is not set"));
		}
		if (m_refreshprop==null) {
			if (a_protocolItem.isAdminLayoutWarnings())
				a_protocolItem.addMessage4Problem(Protocol.CIS_RECOMMENDED_PROPERTIES, "Property REFRESHPROP is not set");
			else
				a_protocolItem.addMessage(new Message(Message.TYPE_WARNING, "Attribute REFRESHPROP is not set"));
		}

		a_protocolItem.addProperty(m_valueprop, "String");
		a_protocolItem.addProperty(m_processidprop, "String");
		a_protocolItem.addProperty(m_modelidprop, "String");
		a_protocolItem.addProperty(m_sessionidprop, "String");
		// The refresh property is the only one registered as int, matching the xs:int type used in
		// generateXSD.
		a_protocolItem.addProperty(m_refreshprop, "int");
	}

	/**
	 * Does nothing when no XSD handler is found or it is switched off; the cast assumes the
	 * handler is an XSDGenerationAddon and throws ClassCastException otherwise.
	 */
	private void generateXSD(ProtocolItem a_protocolItem, AttributeList a_attributeList) {
		IXSDGenerationHandler xsdGenerationHandler = a_protocolItem.findXSDGenerationHandler();
		if (xsdGenerationHandler!=null) {
			XSDGenerationAddon xsdHandler = (XSDGenerationAddon)xsdGenerationHandler;
			if (!xsdHandler.isSwitchedOn()) {
				return;
			}

			xsdHandler.addControlInfoClass(a_protocolItem, m_subcispageprop, NDOSUBCISPAGE2Info.class);

			// Annotations taken from the tag's attributes are attached only to the typed entry for
			// the valueprop.
			java.util.Map annotations = xsdHandler.retrieveAnnotations(a_attributeList);
			xsdHandler.addTypedData(a_protocolItem, m_subcispageprop, "type", annotations);
			xsdHandler.addSimpleData(a_protocolItem,m_valueprop);
			xsdHandler.addSimpleData(a_protocolItem,m_modelidprop);
			xsdHandler.addTypedData(a_protocolItem, m_refreshprop, "xs:int");
		}
	}

	/**
	 * Publishes the bound property names as string properties on the div object so the script
	 * library can read them; the value property is always written, while the others are written
	 * only when their field is non-null.
	 */
	private void appendSetCasaCASAPAGE(int a_divid, StringBuffer a_JSBuffer) {

		a_JSBuffer.append("CasaCASADIV"+a_divid+".CASA_valueprop = '"+m_valueprop+"';\n");
		if (m_processidprop!=null) {
			a_JSBuffer.append("CasaCASADIV"+a_divid+".CASA_processidprop = '"+m_processidprop+"';\n");
		}
		if (m_modelidprop!=null) {
			a_JSBuffer.append("CasaCASADIV"+a_divid+".CASA_modelidprop = '"+m_modelidprop+"';\n");
		}
		if (m_refreshprop!=null) {
			a_JSBuffer.append("CasaCASADIV"+a_divid+".CASA_refreshprop = '"+m_refreshprop+"';\n");
		}
		if (m_sessionidprop!=null) {
			a_JSBuffer.append("CasaCASADIV"+a_divid+".CASA_sessionidprop = '"+m_sessionidprop+"';\n");
		}
	}
	


}
