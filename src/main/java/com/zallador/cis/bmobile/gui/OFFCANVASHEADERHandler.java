/*
 * Writes the header block of an offcanvas panel. The start tag takes the offcanvas id and label
 * from the first OFFCANVASHandler in the handler array, reads the attributes, and records protocol
 * and data-binding entries. It then writes a div holding a heading and an optional close button.
 * When nameprop or textid is set, it also registers a romu function for the heading span.
 * generateJavaScriptForInit uses m_headingId, which is only assigned during the start tag, so the
 * start tag must run first. The end tag only writes a marker comment.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:OFFCANVASHEADER
  */
public class OFFCANVASHEADERHandler implements ITagHandler
{
   
    private String m_styleclasses;
    private String m_style;
    private String m_name;
    private String m_nameprop;
    private String m_straighttext;
    /**
     * Defaults to true; only the exact attribute value "false" turns the close button off.
     */
    private boolean m_withclosebutton=true;
    private String m_textid;
    private String m_htmlheading;
    private OFFCANVASHandler m_offcanvasHandler;
    private String m_offcanvasid;
    private String m_offcanvasheaderid;
    /**
     * Set in generateLayoutHTML to the header id plus "_heading", with a "$" prefix when textid is
     * present; the init script reuses it as both element id and JS variable name.
     */
    private String m_headingId;
    private String m_offcanvasLabel;
    
    
    @Override
    public void generateHTMLForEndTag(String theName, StringBuffer theBuf) 
    {
      theBuf.append("\n<!-- BMOBILE:OFFCANVASHEADER end -->\n");  
    }

    
    @Override
    public void generateHTMLForStartTag(int theIndex, 
                                        String theName, 
                                        AttributeList theAttrs, 
                                        ITagHandler[] theHandlers, 
                                        StringBuffer theOut, 
                                        ProtocolItem theItem) 
    // ============================================================================
    {
      // Takes the first OFFCANVASHandler in array order; if none is on the stack, the offcanvas id
      // and label fields stay null.
      for(ITagHandler h : theHandlers)
      {
        if (h instanceof OFFCANVASHandler) 
        {
          m_offcanvasHandler = (OFFCANVASHandler)h;
          m_offcanvasid = m_offcanvasHandler.getOffcanvasId();
          m_offcanvasLabel = m_offcanvasHandler.getOffcanvasLabel();
          break;
        }
      }
      // readAttributes must come first, because the protocol, binding and layout steps all read
      // the fields it fills.
      readAttributes(theAttrs);     
      fillProtocol(theItem);
      addDataBinding(theItem, theAttrs);
      generateLayoutHTML(theIndex, theAttrs, theOut, theItem);
      
      // For index 7 this adds "function romu7(model) { C.BM_romunameprop(C_7_heading); }", passing
      // the heading id unquoted as the variable that the init script assigns.
      if (m_nameprop != null || m_textid != null)
      {
        theItem.addJsFunctions("function romu"+theIndex+"(model) { C.BM_romunameprop("+m_headingId+"); }\n");
      }
    }
    

    @Override
    public void generateJavaScriptForInit(int theIndex, String theName, StringBuffer theOut)
    // ============================================================================
    {
      if (m_nameprop != null || m_textid != null) 
      {
        // Under the firstusage guard, binds a JS variable named after the heading id to its DOM
        // element; the romu function declared in the start tag passes that variable.
        theOut.
          append("if (firstusage) "+m_headingId+" = gebid('"+m_headingId+"');\n");
        String romuname = "romu"+theIndex;    // RO-function name
        // Passes the element, the romu function name, and the jsv-encoded nameprop and
        // straighttext to C.BM_iccnameprop.
        theOut.
        append("if (firstusage) C.BM_iccnameprop("+m_headingId+","+romuname+","+CCUtil.jsv(m_nameprop)+","+CCUtil.jsv(m_straighttext)+");\n");
      }
    }
    
        
    private void readAttributes(AttributeList theAttrs) 
    // ============================================================================
    {
      m_style = theAttrs.getValue("style");
      m_styleclasses = theAttrs.getValue("styleclasses");
      // Migration runs before the empty-string default, so it may receive null when the attribute
      // is absent.
      m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses); // migration 4->5
      m_style = (m_style == null) ? "" : m_style;
      m_styleclasses = (m_styleclasses == null) ? "" : m_styleclasses;
      m_name = theAttrs.getValue("name");
      m_nameprop = theAttrs.getValue("nameprop");
      m_textid = theAttrs.getValue("textid");
      m_htmlheading = theAttrs.getValue("htmlheading");
      
      // A non-empty textid replaces the name, e.g. textid "T1" gives name "$T1".
      if (m_textid != null && !m_textid.equals("")) m_name = "$"+m_textid;
      // Otherwise straighttext keeps its current value, which is null on a fresh handler.
      if(theAttrs.getValue("straighttext") != null) m_straighttext = theAttrs.getValue("straighttext");
      
      if ("false".equals(theAttrs.getValue("withclosebutton"))) { m_withclosebutton = false; }    
      // An absent or empty htmlheading falls back to an h4 heading.
      if (m_htmlheading == null || m_htmlheading.isEmpty()) { m_htmlheading = "h4"; }
    }

    
    private void generateLayoutHTML(int theIndex, 
                                        AttributeList theAttrs, 
                                        StringBuffer theOut, 
                                        ProtocolItem theItem) 
    // ============================================================================
    {
      m_offcanvasheaderid = getOffcanvasHeaderId(theIndex);
      String headertext ="";
      String classes = "";
      String style = "";
      // Attribute names come from BSUtil.getDataName; the target selector is "#" plus the
      // enclosing offcanvas id.
      String datatarget = BSUtil.getDataName("target") + "=\"#" + m_offcanvasid + "\"";
      String dismiss = BSUtil.getDataName("dismiss") + "=\"offcanvas\"";
      String theme = "";
      
      m_headingId = m_offcanvasheaderid + "_heading";
      // Static header text is written only without nameprop; with nameprop the span starts empty.
      if(m_nameprop == null) {
        if(m_name != null && !m_name.isBlank()) {
          // straighttext "true" (any case) inserts the name unchanged; any other value XML-decodes
          // it first.
          if("true".equalsIgnoreCase(m_straighttext)) { headertext = m_name; }
          else { headertext = StringMgmt.decodeXMLAttributeValue(m_name);}
        }
      }
      // Runs after the header text is chosen; any non-null textid, even an empty one, turns
      // "C_3_heading" into "$C_3_heading".
      if(m_textid != null) { m_headingId = "$"+m_headingId; }
      if (!m_styleclasses.isBlank()) {
        classes = " " + m_styleclasses;
      }
      if (!m_style.isBlank()) {
        style = " style='" + m_style + "'"; 
      }
      // Light text classes add a dark theme data attribute to the header.
      if (m_styleclasses != null && (m_styleclasses.contains("text-white") || m_styleclasses.contains("text-light"))) {
        theme = " "+BSUtil.getDataName("theme")+"=\"dark\"";
      }      
      // create the header div
      theOut.
              append("<div id=\"" 
                + m_offcanvasheaderid 
                + "\" class=\"offcanvas-header" 
                + classes + "\""
                + style
                + theme
                + TESTTOOLIDUtil.buildTestToolIdAttribute(this, theAttrs)
                + ControlSelection.buildEventMobile(theItem)
                + ">\n"
                + "    <" + m_htmlheading + " class=\"offcanvas-title\" id=\"" + m_offcanvasLabel + "\"><span id=\"" + m_headingId + "\">"
                    + headertext 
                    + "</span></" 
                    + m_htmlheading 
                    + ">\n");
      // The close button gets dismiss="offcanvas" plus the target attribute built above.
      if(m_withclosebutton) {
        theOut.
          append("    <button type=\"button\" class=\"btn-close text-reset\" " + dismiss + " " + datatarget + " aria-label=\"Close\"></button>\n");
      }
      theOut.append("</div>");
    }

    /**
     * Index 5 yields "C_5".
     */
    private String getOffcanvasHeaderId(int theIndex) {
      return "C_" + theIndex;
    } 

    
    private void fillProtocol(ProtocolItem theItem) 
    // ============================================================================
    {
      BSUtil.errorMessagesBSVersion("BMOBILE:OFFCANVASHEADER", theItem);
      // The BM_Utils.js library is added under the same condition that emits the romu and init
      // scripts.
      if (m_nameprop != null || m_textid != null) theItem.addJsLib("../HTMLBasedGUI/general/BM_Utils.js");
      theItem.setUseBootstrap(true); 

      if (m_textid != null && !m_textid.equals("")) theItem.addTextId(m_textid);
      // Called even when nameprop is null.
      theItem.addProperty(m_nameprop, "String");
    }

    private void addDataBinding(ProtocolItem theItem, AttributeList theAttrs) 
    // ============================================================================
    {
      // A missing XSD generation handler is recorded as an error message, and generation goes on
      // without the binding.
      IXSDGenerationHandler xsdgenhandler = theItem.findXSDGenerationHandler();
      if(xsdgenhandler == null)
        theItem.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
      else
      {
        xsdgenhandler.addMappedAdapterData(theAttrs, theItem, 
                                         m_nameprop, "string");
      }
    }
}

/* eof */
