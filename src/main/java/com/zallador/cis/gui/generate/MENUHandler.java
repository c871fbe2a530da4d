/*
 * Generates the HTML cell, JavaScript wrapper functions, protocol properties and XSD entries for a
 * MENU tag. The start-tag call reads the tag's attributes into fields, registers the script
 * library and the menu collection properties in the protocol item, and runs XSD generation, which
 * may replace the toggle image fields. It then writes a td cell with id MENU plus the index and
 * script functions that forward to C.*MENU calls on the CasaMENU variable for that index. The
 * init-script method later copies the field values onto that variable, so it depends on the
 * start-tag call having filled them.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.adapter.ndo.NDOTREECollection;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Handler to generate HTML and JavaScript code for a tag of name MENU. <BR>
 */
public class MENUHandler implements ITagHandler {
    String m_menucollectionprop;
    private String    m_width;
    private String    m_height;
    String m_menustyle;
    String m_menustyleprop;

    /**
     * Default toggle image, kept unless a toggleimage attribute overrides it or XSD generation
     * clears it once an image property is mapped.
     */
    String m_toggleimage = "../HTMLBasedGUI/images/textgridselect.gif";
    String m_toggleimageprop;
    /**
     * Once set to true by any start-tag call it is never reset, and the init script writes it as
     * the unquoted JavaScript literal CASA_insideheader.
     */
    boolean m_insideHEADER = false;
    String m_withinactivenodes;

    /**
     * Attributes must be read first because fillProtocol, generateXSD and the markup below all use
     * the fields. For index 3 the cell gets id MENU3, and openItem3, selectItem3 and the other
     * wrappers all forward to CasaMENU3, so each menu on a page has its own set of functions.
     */
    public void generateHTMLForStartTag(int _currIndex, String _tagName, AttributeList _attrList, ITagHandler[] _allTagHandlers, StringBuffer _guiPart, ProtocolItem _protItem) 
    {
        // read attributes
        readAttributes(_attrList);
        
        // fill protocol item
        fillProtocol(_protItem);

		// generate XSD
		generateXSD(_protItem);
		
		// The width attribute is written only when a width was given; otherwise the cell gets no
		// width attribute at all.
		String widthString = "";
		if (m_width != null) {
		    widthString = "width='" + m_width + "'"; 
		}
		
		String styleString = "";
		if (m_menustyle != null) {
		    styleString = m_menustyle;
		}

		// build HTML
        _guiPart.append("\n<!-- MENU begin -->\n");      

        // The cell is written empty. Leaving it with the mouse calls C.closeMENU, and
        // ControlSelection adds the protocol item's event attributes.
        _guiPart.append("<td id='MENU" + _currIndex + "' " 
			+ widthString
			+ " onmouseleave='C.closeMENU(CasaMENU" + _currIndex + ");' "
			+ "class='MENUTopNodeCell' style='" +  styleString  
			+ "' " + ControlSelection.buildEvent(_protItem) + ">\n");
        _guiPart.append("</td>\n");

		// build Javascript
		_protItem.addJsFunctions("function reactOnModelUpdate" + _currIndex + "() { C.reactOnModelUpdateMENU(CasaMENU" + _currIndex + "); }\n");
		_protItem.addJsFunctions("function openItem" + _currIndex + "(index, elementid) { C.openItemMENU(CasaMENU" + _currIndex + ", index, elementid); }\n");
		_protItem.addJsFunctions("function selectItem" + _currIndex + "(index) { C.selectItemAndCloseMENU(CasaMENU" + _currIndex + ",index); }\n");
		_protItem.addJsFunctions("function clickAway" + _currIndex + "() { C.clickAwayMENU(CasaMENU" + _currIndex + "); }\n");
		_protItem.addJsFunctions("function rohk" + _currIndex + "(param) { C.rohkMENU(CasaMENU" + _currIndex + ", param); }\n");
		_protItem.addJsFunctions("function rokd" + _currIndex + "(evt) { C.rokdMENU(CasaMENU" + _currIndex + ",evt); }\n");

		// recognize if inside HEADER
		for (int i=0; i<_allTagHandlers.length; i++) {
		    if (_allTagHandlers[i] instanceof HEADERHandler) {
		        m_insideHEADER = true;
		        break;
		    }
		}

    }


    public void generateHTMLForEndTag(String _tagName, StringBuffer _guiPart) 
    {
        _guiPart.append("\n<!-- MENU end -->\n");
    }

    public void generateJavaScriptForInit(int _currIndex, String _tagName, StringBuffer _guiPart) 
    {
		// The listener registration and the property assignments below run on every init. The
		// lines guarded by the script variable firstusage run only when it is true, and one of
		// them is what binds CasaMENU to the MENU cell element.
		_guiPart.append("C.registerListener(reactOnModelUpdate" + _currIndex + ");\n");
		_guiPart.append("if (firstusage) C.addClickAwayMethod(clickAway" + _currIndex + ");\n");
		_guiPart.append("if (firstusage) CasaMENU" + _currIndex + " = document.getElementById('MENU" + _currIndex + "');\n");
		_guiPart.append("if (firstusage) C.initCasaControlMENU(CasaMENU" + _currIndex + ");\n");
		_guiPart.append("if (firstusage) gebid('MENU" + _currIndex + "').onkeydown=rokd" + _currIndex + ";\n");
		// Values are placed inside single quotes as they are, so a field that is still null
		// appears as the text null in the script.
		_guiPart.append("CasaMENU" + _currIndex + ".CASA_menucollectionprop = '" + m_menucollectionprop + "';\n");
		_guiPart.append("CasaMENU" + _currIndex + ".CASA_id = '" + _currIndex + "';\n");
		_guiPart.append("CasaMENU" + _currIndex + ".CASA_height = '" + m_height + "';\n");
		_guiPart.append("CasaMENU" + _currIndex + ".CASA_toggleimage = '" + m_toggleimage + "';\n");
        if (m_toggleimageprop != null) {
    		_guiPart.append("CasaMENU" + _currIndex + ".CASA_toggleimageprop = '" + m_toggleimageprop + "';\n");
        }
		// Unlike the two optional properties, menustyle is always written, so a menu without one
		// gets the string null here.
		_guiPart.append("CasaMENU" + _currIndex + ".CASA_menustyle = '" + m_menustyle + "';\n");
        if (m_menustyleprop != null) {
    		_guiPart.append("CasaMENU" + _currIndex + ".CASA_menustyleprop = '" + m_menustyleprop + "';\n");
        }
		_guiPart.append("CasaMENU" + _currIndex + ".CASA_insideheader = " + m_insideHEADER + ";\n");
		_guiPart.append("CasaMENU" + _currIndex + ".CASA_rohkmethod = rohk" + _currIndex + ";\n");
		_guiPart.append("CasaMENU" + _currIndex + ".CASA_rokdmethod = rokd" + _currIndex + ";\n");
    }
        

    /**
     * Matches names exactly. Unknown attributes are ignored, and when a name repeats, the later
     * value overwrites the earlier one. Width and height pass through normalizePx, and the other
     * values are stored as given.
     */
    private void readAttributes(AttributeList attrs)
    {
        for (int i = 0; i < attrs.getLength(); i++ ){
            if (attrs.getName(i).equals("menucollectionprop"))
                m_menucollectionprop = attrs.getValue(i);
            if (attrs.getName(i).equals("width"))
                m_width = ControlStyleAttribute.normalizePx(attrs.getValue(i), null);
            if (attrs.getName(i).equals("height"))
                m_height = ControlStyleAttribute.normalizePx(attrs.getValue(i), null);
            if (attrs.getName(i).equals("menustyle"))
                m_menustyle = attrs.getValue(i);
            if (attrs.getName(i).equals("menustyleprop"))
                m_menustyleprop = attrs.getValue(i);
            if (attrs.getName(i).equals("toggleimage"))
                m_toggleimage = attrs.getValue(i);
            if (attrs.getName(i).equals("toggleimageprop"))
                m_toggleimageprop = attrs.getValue(i);
            if (attrs.getName(i).equals("withinactivenodes"))
                m_withinactivenodes = attrs.getValue(i);
        }
    }

    /**
     * A missing menucollectionprop is reported either as a mandatory-data problem (when admin
     * layout warnings are on) or as an error message. The property registration below still runs
     * in both cases.
     */
    private void fillProtocol(ProtocolItem _item) 
    {
        // add js library 
        _item.addJsLib("../HTMLBasedGUI/general/MENUControls.js");

        // add menu collection property
        if (m_menucollectionprop == null) {
            if (_item.isAdminLayoutWarnings()) { 
                _item.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property MENUCOLLECTIONPROP is not set");
            } else {
                _item.addMessage(new Message(Message.TYPE_ERROR, "Attribute MENUCOLLECTIONPROP has to be set"));
            }
        }
        
        // add menu collection information (TREECollection)
        _item.addProperty(m_menucollectionprop, "TREECollection", "MENUNODEInfo");
        // Registers the collection's change counter and the per-item fields, all with the same
        // prefix as the collection property.
        _item.addProperty(m_menucollectionprop+".changeIndex", "long",true);
        _item.addProperty(m_menucollectionprop+".items[*]", true);
        _item.addProperty(m_menucollectionprop+".items[*].text", "String", true);
        _item.addProperty(m_menucollectionprop+".items[*].level", "String", true);
        _item.addProperty(m_menucollectionprop+".items[*].opened", "String", true);
        _item.addProperty(m_menucollectionprop+".items[*].image", "String", true);
        _item.addProperty(m_menucollectionprop+".items[*].inactive", "boolean", true);
        _item.addProperty(m_menucollectionprop+".items[*].hotkeyKeycode", "String", true);
    }

	/**
	 * Generate the XSD for this tag.
	 */
    protected void generateXSD(ProtocolItem _item) 
    {
		// XSD output happens only when the protocol item provides a generation handler. That
		// handler is cast to XSDGenerationAddon.
		IXSDGenerationHandler h = _item.findXSDGenerationHandler();
		if (h != null) {
			generateXSD(_item, (XSDGenerationAddon) h);
		}
	}


    private void generateXSD(ProtocolItem _item, XSDGenerationAddon _a) 
    {
		// When the addon is switched off, nothing is added and the toggle image fields keep their
		// values for the init script.
		if (! _a.isSwitchedOn()) {
			return;
		}
		// menucollection
		_a.addSubData(_item, m_menucollectionprop,"text");
		// opened?
		_a.addSubData(_item, m_menucollectionprop,"opened","xs:int");
		_a.addSubData(_item, m_menucollectionprop,"method");
		// image URL
		_a.addArrayImageProp(m_menucollectionprop, "imageURL");
		_a.addSubData(_item, m_menucollectionprop,"imageURL");
		// id
		_a.addSubData(_item, m_menucollectionprop,"id");
		// inactives?
		if ("TRUE".equalsIgnoreCase(m_withinactivenodes)) {
			_a.addSubData(_item, m_menucollectionprop,"inactive","xs:boolean");
		}
		// level
		if (_a.isSupport4References()) {
			_a.addRecursiveSubData(_item, m_menucollectionprop, "subnode", "unbounded");           
		} else {
			_a.addSubData(_item, m_menucollectionprop,"level","xs:int");
		}

        // add G&Q info
        _a.addComplexDataArray(_item, m_menucollectionprop);

        // add methods
        _a.addMethod(_item, m_menucollectionprop + ".reactOnSelect");
        
        // add info for GUI
        _a.addControlInfoClass(_item, m_menucollectionprop, NDOTREECollection.class);

		// toggleimage
		_a.addSimpleData(_item, m_toggleimageprop);
		_a.addImageProp(m_toggleimageprop);
		// menustyle
		_a.addSimpleData(_item, m_menustyleprop);
		
		// XSD tag annotation: map resource to property, if necessary
        m_toggleimageprop = _a.mapImage2Imageprop(m_toggleimageprop, m_toggleimage, _item);
        if ((m_toggleimageprop != null) && (m_toggleimageprop.length() > 0)) {	// imageprop set
        	m_toggleimage = null;	// clear toggleimage
        }

    }

}
