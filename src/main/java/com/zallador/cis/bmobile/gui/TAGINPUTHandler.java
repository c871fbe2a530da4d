/*
 * Generates the HTML and JavaScript for a tag-input control while a page is built.
 * generateHTMLForStartTag reads the tag's attributes into the fields, then uses them in order: it
 * registers properties, a script library, a method and text ids with the protocol item, declares
 * adapter data through the XSD generation handler, and writes the input element.
 * generateJavaScriptForInit reads the same fields to emit the init call, so it depends on the
 * start tag having run first. A repeat index of zero or more, set through setRepeatIndex, places
 * the control in a grid cell. In that case multiselect is passed as false and export info is added
 * to the current grid.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.bmobile.info.TAGINPUTInfo;
import com.zallador.cis.gui.generate.IRepeatBehaviour2;
import com.zallador.cis.gui.generate.ISetRepeatIndex;
import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.GRIDUtil;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/*
 ******************************************************************************
 * Implementation of the tag BMOBILE:TAGINPUT
 ******************************************************************************
 */
public class TAGINPUTHandler
	implements ITagHandler, ISetRepeatIndex, IRepeatBehaviour2
{

	private String m_styleclasses;
	private String m_style;
	private String m_valueprop;
	private String m_visibleprop;
	private String m_invisiblemode;
	private String m_flush;
	private String m_flushmethod;
	private String m_statusprop;
	private String m_statusmessage;
	private String m_statusmessageprop;
	private String m_statusmessagetextid;
	private String m_statusmessagemode;
	private String m_displayonly;
	private String m_title;
	private String m_titleprop;
	private String m_titleaslabel;
	private String m_titlestraighttext;
	private String m_helpid;
	private String m_required;
	private String m_validationmessage;
	private String m_validationmessagetextid;
	private String m_autocompleteref;
	private String m_popuponalt40;
	
	/**
	 * -1 means the control is not inside a repeating field; every check below tests for >= 0.
	 */
	private int	  m_repeatindex=-1;
	private String m_casaindex;
	

	/**
	 * Repeat index is set when the control is used inside a repeating field
	 */
	public void setRepeatIndex(int i)
	{ m_repeatindex = i;
	}
	
	/**
	 * Routine from IRepeatBehaviour2 interface:
	 * IRepeatBehaviour2.checkIfAttributeRefersToRoot
	 * <p>
	 * There is no such property in BMOBILE, so always return false.
	 */
	public boolean checkIfAttributeRefersToRoot(
		String attribute,
		ProtocolItem pItem)
	{
		// The protocol item is ignored, so both overloads answer alike.
		return checkIfAttributeRefersToRoot(attribute);
	}

	
	/**
	 * Routine from IRepeatBehaviour2 interface:
	 * IRepeatBehaviour2.checkIfAttributeRefersToRoot
	 * <p>
	 * There is no such property in BMOBILE, so always return false.
	 */
	public boolean checkIfAttributeRefersToRoot(
		String attribute)
	{
		return false;
	}

	/**
	 * Closes the grid cell when the control is repeated
	 */
	public void generateHTMLForEndTag(String tagName,
		StringBuffer htmlDesign)
	{
		// This must match the check in generateLayoutHTML, which opens the td that is closed here.
		if (m_repeatindex>=0)
		{
			htmlDesign.append("<div class='resizer'></div>\n");
			htmlDesign.append("</td>\n");
		}
		htmlDesign.append("\n<!-- BMOBILE:TAGINPUT end -->\n");
	}

	/**
	 * input fields have no body, so the start tag generates the whole control
	 */
	public void generateHTMLForStartTag(int index,
		String tagName,
		AttributeList attrs,
		ITagHandler[] lastHandlers,
		StringBuffer htmlDesign,
		ProtocolItem pItem)
	{
		BSUtil.errorMessagesBSVersion(attrs,pItem) ;
		
		// Read the attributes
		readAttributes(attrs);
		
		// readAttributes must run before these calls, because each of them reads the fields it
		// fills.
		fillProtocol(pItem);
		addDataBinding(pItem,attrs);
		generateLayoutHTML(index,attrs,htmlDesign,pItem);
		// Defines romu<index>, which generateJavaScriptForInit passes to iccBM_TAGINPUT; with
		// index 7 this gives romu7 calling C.romuTAGINPUT(C7).
		pItem.addJsFunctions("function romu"+index+"(model) { C.romuTAGINPUT(C"+index+") }\n");
		
		if (m_repeatindex>=0)
		{
			initExportInfo(pItem);
		}
	}

	/**
	 * initialize the TAGINPUT component
	 */
	public void generateJavaScriptForInit(int index,String tagName,StringBuffer jsText)
	{ String multiselect = (m_repeatindex>=0) ? "false" : "true" ;
	
	  // This stays null unless a status message, text id or message property is given, so the
	  // script is told no status component exists.
	  String statusmessagecompid = null ;
	  // The leading space is kept; with styleclasses "big" the value is " form-control big", and
	  // with none it is " form-control".
	  String effstyleclasses = (m_styleclasses==null) ? " form-control" : " form-control "+m_styleclasses ;
		// The id CSTM_<index> is the same one generateLayoutHTML uses for aria-describedby.
		if (m_statusmessage!=null || m_statusmessageprop!=null)
		{ statusmessagecompid = "CSTM_"+index ;
		}

		// The element lookup runs only on first usage; after that the existing C<index> variable
		// is reused.
		jsText.append("if (firstusage) C"+index+" = gebid('C"+index+"');\n");
		// The arguments are positional, so their order must match the script function's
		// parameters; each value goes through CCUtil.jsv.
		jsText.append(""
		+"C.iccBM_TAGINPUT(C"+index+", romu"+index+", C.reactTAGINPUT, "
		+CCUtil.jsv(m_valueprop)+","
		+CCUtil.jsv(m_displayonly)+","
		+CCUtil.jsv(m_titleaslabel)+","
		+CCUtil.jsv(m_helpid)+","
		+CCUtil.jsv(m_validationmessage)+","
		+CCUtil.jsv(m_flush)+","
		+CCUtil.jsv(m_flushmethod)+","
		+CCUtil.jsv(m_visibleprop)+","
		+CCUtil.jsv(m_invisiblemode)+","
		+CCUtil.jsv(m_titleprop)+","
		+CCUtil.jsv(m_titlestraighttext)+","
		+CCUtil.jsv(m_title)+","
		+CCUtil.jsv(multiselect)+","
		+CCUtil.jsv(m_statusprop)+","
		+CCUtil.jsv(m_statusmessageprop)+","
		+CCUtil.jsv(statusmessagecompid)+","
		+CCUtil.jsv(effstyleclasses)+","
		+CCUtil.jsv(m_style)+","
		+CCUtil.jsv(m_autocompleteref)+","
		+CCUtil.jsv(m_popuponalt40)+");\n");
	}

  /**
   * Read attributes and convert them
   * @param attrs
   */
  private void readAttributes(AttributeList attrs)
  {
	// When the attribute is absent, the field keeps its previous value instead of being set to
	// null, unlike most fields below.
	if (attrs.getValue("styleclasses")!=null)
	{ m_styleclasses = attrs.getValue("styleclasses");
	  m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses);
	}	
	m_style = attrs.getValue("style") ;
	m_valueprop = attrs.getValue("valueprop");
	m_visibleprop = attrs.getValue("visibleprop");
	m_invisiblemode = attrs.getValue("invisiblemode");
	m_flush= attrs.getValue("flush");	
	m_flushmethod = attrs.getValue("flushmethod");
	m_statusprop= attrs.getValue("statusprop");
	m_statusmessage = attrs.getValue("statusmessage");
	m_statusmessageprop = attrs.getValue("statusmessageprop");
	m_statusmessagetextid = attrs.getValue("statusmessagetextid");
	m_statusmessagemode = attrs.getValue("statusmessagemode");
	m_displayonly = attrs.getValue("displayonly");
	m_title = attrs.getValue("title");
	m_titleprop = attrs.getValue("titleprop");
	m_titleaslabel = attrs.getValue("titleaslabel");
	m_titlestraighttext = attrs.getValue("titlestraighttext");
	m_helpid = attrs.getValue("helpid");
	m_required = attrs.getValue("required");
	m_validationmessage = attrs.getValue("validationmessage");
	m_validationmessagetextid = attrs.getValue("validationmessagetextid");
	m_autocompleteref = attrs.getValue("autocompleteref");
	m_popuponalt40 = attrs.getValue("popuponalt40");
	// casaindex is likewise kept when absent; initExportInfo builds the grid export key from it.
	if (attrs.getValue("casaindex")!=null)
	   m_casaindex = attrs.getValue("casaindex");
	// A text id replaces any literal message with a "$" reference; statusmessagetextid "X1" gives
	// m_statusmessage "$X1".
	if (m_statusmessagetextid!=null)
	{ m_statusmessage = "$"+m_statusmessagetextid ;
	}
	if (m_validationmessagetextid!=null)
	{ m_validationmessage = "$"+m_validationmessagetextid ;
	}
  }
  
	/**
	 * Address the layout of the input element
     * @param attrs
     * @param htmlDesign
	 */
	private void generateLayoutHTML(int index,AttributeList attrs, StringBuffer htmlDesign, ProtocolItem pItem)
	{ String suffix = (m_styleclasses==null) ? "" : " "+m_styleclasses ;
	
	
	  String aria_describedbyPart = "";
	  // Only a value of "true", in any case, adds the required attribute; other values and null
	  // add nothing.
	  String requirepart = "true".equalsIgnoreCase(this.m_required)?" required":"" ;

	  // Only m_statusmessage counts here, so a status message property alone adds no
	  // aria-describedby.
	  if (m_statusmessage!=null)
	  { aria_describedbyPart = " aria-describedby='CSTM_"+index+"'" ;
	  }

	  
		// This td is closed by generateHTMLForEndTag when the repeat index is also set there.
		if (m_repeatindex>=0)
		{	htmlDesign.append("<td class='griditem' >\n");
		}
		
		// The tag is left open so the following appends can add attributes; the ">" at the end
		// closes it.
		htmlDesign.append("<input id=\"C"+index+"\" aria-hidden='true'  class=\"form-control"+suffix+"\" data-generates-input=\"true\""
		+aria_describedbyPart+requirepart+" ");
	
		// oninput="setCustomValidity('');" (only if a validation message is set)
		if (m_validationmessage!=null)
		{ htmlDesign.append(" oninput=\"setCustomValidity('');\" ");
		}
		htmlDesign.append(" "+TESTTOOLIDUtil.buildTestToolIdAttribute(this,attrs));
		
		// addLabel must run before the closing ">" because it appends an attribute.
		addLabel(pItem,htmlDesign);

		htmlDesign.append(">\n");
		// The status text markup follows the input and uses the same mode, message and property
		// that were read from the attributes.
		BSUtil.appendStatusTextHtml(htmlDesign, index, m_statusmessagemode, m_statusmessage, m_statusmessageprop, false);
	
	}
	  
	/**
	 * fill the protocol with all requirements
	 */
	private void fillProtocol(ProtocolItem pItem)
	{
		BSUtil.errorMessagesBSVersion("BMOBILE:TAGINPUT",pItem) ;
		
		// Error if valueprop NULL 
		if (m_valueprop==null)
		{	pItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT,"Property VALUEPROP is not set");
		}
		
		pItem.addJsLib("../HTMLBasedGUI/general/BM_TAGINPUTControls.js");
		// Registers the text and group paths of every item in the valueprop list.
		pItem.addProperty(m_valueprop+".items[*].text");
		pItem.addProperty(m_valueprop+".items[*].group");
		pItem.addProperty(m_visibleprop,"boolean");
		pItem.addProperty(m_titleprop,"String");
		pItem.addProperty(m_statusmessageprop,"String");
		pItem.addProperty(m_statusprop,"String");
		pItem.addMethod(m_flushmethod);
		// Text ids are registered only when given, matching the "$" references set in
		// readAttributes.
		if (m_validationmessagetextid!=null)
		{ pItem.addTextId(m_validationmessagetextid);
		}
		if (m_statusmessagetextid!=null)
		{ pItem.addTextId(m_statusmessagetextid);
		}

	}

	
	/**
	 * generate the data binding: adapter data and events
	 */
	private void addDataBinding(ProtocolItem pItem, AttributeList attrs)
	{
		// Without a handler, only an error message is added and no adapter data is declared.
		IXSDGenerationHandler xsdHandler = pItem.findXSDGenerationHandler();
		if (xsdHandler==null)
		{	pItem.addMessage(new Message(Message.TYPE_ERROR,"XSDGenerationHandler not found"));
		}
		else
		{   // Build the protocol strings
			// With valueprop "tags", this declares "tags" as an array with string members
			// "tags.text" and "tags.group".
			xsdHandler.addControlInfoClass(pItem,m_valueprop,TAGINPUTInfo.class);
			xsdHandler.addMappedAdapterData(attrs,pItem,m_valueprop,"array");
			xsdHandler.addAdapterData(pItem,m_valueprop+".text", "xs:string");
			xsdHandler.addAdapterData(pItem,m_valueprop+".group", "xs:string");
			
			// Each optional event and property is declared only when its attribute was given.
			if (m_flushmethod!=null)
			{ xsdHandler.addAdapterEvent(pItem,m_flushmethod);		
			}
			if (m_visibleprop!=null)
			{ xsdHandler.addAdapterData(pItem, m_visibleprop,"xs:boolean");
		    }
			if (m_titleprop!=null)
			{ xsdHandler.addAdapterData(pItem, m_titleprop,"xs:string");
		    }
			if (m_statusmessageprop!=null)
			{ xsdHandler.addAdapterData(pItem, m_statusmessageprop,"xs:string");
		    }
			if (m_statusprop!=null)
			{ xsdHandler.addAdapterData(pItem, m_statusprop,"xs:string");
		    }
			
		}		
	}
	
	/**
	 * Initialize the export info of the current grid:
	 *   <item>;exportmode;join;exportitemprop;text;
	 */
	private void initExportInfo(ProtocolItem pItem)
	{
		// A null or empty valueprop gives nothing to export, so no export info is written.
		if ((m_valueprop==null) || (m_valueprop.length()==0))
		{ return;
		}
		IXSDGenerationHandler isItem = pItem.findXSDGenerationHandler();
		if (isItem!=null)
		{ XSDGenerationAddon isInputOutputItem = (XSDGenerationAddon)isItem;
		  // Export info is added only while a grid is current.
		  if (isInputOutputItem.getCurrentGrid()!=null)
		  { String listref = GRIDUtil.getItemName(m_valueprop);
		    StringBuilder d1 = new StringBuilder();
		    d1.append("exportmode");
		    d1.append(";");
		    d1.append("join");
		    d1.append(";");
		    d1.append("exportitemprop");
		    d1.append(";");
		    d1.append("text");
		    d1.append(";");
			// The value is listref followed by "exportmode;join;exportitemprop;text;", stored
			// under "_export" plus GRIDUtil.get5digitIndex of casaindex.
			isInputOutputItem.addInitialDataValue(pItem,
				isInputOutputItem.getCurrentGrid(),
				"_export"+GRIDUtil.get5digitIndex(m_casaindex),
				listref+";"+d1.toString());
		  }  	
		}
	}
	
	/**
	 * Add a label found for the grid cell
	 * @param pItem
	 * @param htmlDesign
	 */
	private void addLabel(ProtocolItem pItem, StringBuffer htmlDesign)
	{
		// The same cast precondition holds here; with no handler, no label attribute is added.
		XSDGenerationAddon xsdAddon = (XSDGenerationAddon)pItem.findXSDGenerationHandler();
		if (xsdAddon==null)
		{ 
			return;
		}
		
		// The label reference is added only when the handler holds a form group label id.
		if (xsdAddon.getFormGroupLabelId()!=null)
		{ htmlDesign.append(" aria-labelledby='"+xsdAddon.getFormGroupLabelId()+"' ");
		}
		
	}
}
