/*
 * Renders a static or bound text block as a div or span with the form-text class. The start tag
 * reads the attributes, registers properties, the text id and the XSD adapter data, and then
 * writes the markup. Only when nameprop or textid is set does the element get the id '$idx', a
 * romu function and an init call that addresses it; otherwise the text is static. The end tag
 * closes the grid cell when a repeat index was set.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.IRepeatBehaviour2;
import com.zallador.cis.gui.generate.ISetRepeatIndex;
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

public class FTEXTHandler implements ITagHandler, ISetRepeatIndex, IRepeatBehaviour2 {

  private String m_name;
  private String m_nameprop;
  /**
   * Lowercased string; "true" writes the name unchanged, anything else is decoded and has double
   * tildes converted.
   */
  private String m_straighttext  = "false";
  /**
   * Normalized in readAttributes to exactly "true" or "false"; "true" selects a span instead of a
   * div.
   */
  private String m_inline        = "false";
  private String m_textid;
  private String m_style;
  private String m_styleclasses;
  private String m_visibleprop;
  private String m_invisiblemode;
  /**
   * -1 means no repeat; 0 or more wraps the text in a grid table cell.
   */
  private int m_repeatindex = -1;

  public void setRepeatIndex(int val){m_repeatindex=val;}

  public boolean checkIfAttributeRefersToRoot(String attribute, ProtocolItem pi) {
    return checkIfAttributeRefersToRoot(attribute);
  }

  /**
   * Always false, so no attribute of this tag is resolved against the root.
   */
  public boolean checkIfAttributeRefersToRoot(String attribute) {
    return false;
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi) {
    readAttributes(list);
    fillProtocol(pi);
    // Data binding runs before any markup is written, so a missing XSD handler is reported even
    // though the text still renders.
    addDataBinding(list, pi, idx);
    String styleclasses = "form-text";
    if(m_styleclasses != null) {
      styleclasses += " " + m_styleclasses;
    }
    b.append("\n<!-- BMOBILE:FTEXT begin -->\n");
    if(m_repeatindex>=0){
      b.append("<td class='griditem' >\n");   
    }    
    if("true".equalsIgnoreCase(m_inline)){
      b.append("<span ");
    }
    else{
      b.append("<div ");
    }   
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list)+" ");
    if(m_style != null) {
      b.append("style='" + m_style + "' ");
    }
    // The id only appears for bound text: idx 5 gives id='$5', which romu5 and the init call pass
    // as $5.
    if(m_textid != null || m_nameprop != null){
      b.append("id='$"+idx+"' ");
    }
    b.append("class='" + styleclasses + "'>");
    if(m_name != null) {
      if("true".equalsIgnoreCase(m_straighttext)) {
        b.append(m_name);
      }
      else {
        String val = StringMgmt.decodeXMLAttributeValue(m_name);
        b.append(StringMgmt.convertDoubleTildeToUTag(val));
      }
    }
    if("true".equalsIgnoreCase(m_inline)){
      // Only the closing tag name is chosen here; the shared ">" follows for both forms.
      b.append("</span");
    }
    else{
      b.append("</div");
    }   
    b.append(">\n");
    //data binding   
    if(m_nameprop != null || m_textid != null){
      // Uses the same condition as the id and the init call, so the function is never generated
      // without an element to address.
      pi.addJsFunctions("function romu"+idx+"(model) { C.BM_romunameprop($"+idx+"); }\n");
    }
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b) {
    if(m_repeatindex>=0){
      b.append("<div class='resizer'></div>\n");
      b.append("</td>\n");      
    }
    b.append("\n<!-- BMOBILE:FTEXT end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b) {
    // Emitted once per page via firstusage, and only for bound text.
    if(m_nameprop != null || m_textid != null){
      String romuname="romu"+idx;
      b.append("if (firstusage) C.BM_iccnameprop($"+idx+","+romuname+","+CCUtil.jsv(m_nameprop)+","+CCUtil.jsv(m_straighttext)+");\n");
    }
  }

  private void fillProtocol(ProtocolItem pi){
    if(m_nameprop != null || m_textid != null){
      pi.addJsLib("../HTMLBasedGUI/general/BM_Utils.js");
    }  
    pi.setUseBootstrap(true);
    pi.addProperty(m_nameprop,       "String");  
    pi.addProperty(m_visibleprop,    "boolean");  
    if (m_textid != null && !m_textid.equals("")) {
      pi.addTextId(m_textid);
    }
    // Adds protocol messages that depend on the Bootstrap version used.
    BSUtil.errorMessagesBSVersion("BMOBILE:FTEXT", pi);    
  }

  private void readAttributes(AttributeList list){
    for(int i=0; i<list.getLength(); i++) {
      if(list.getName(i).equals("styleclasses"))    {
        m_styleclasses = list.getValue(i);
      }
      if(list.getName(i).equals("style"))    {
        m_style = list.getValue(i);
      }
      if(list.getName(i).equals("name"))    {
        m_name = list.getValue(i);
      }
      if(list.getName(i).equals("nameprop"))    {
        m_nameprop = list.getValue(i);
      }
      if(list.getName(i).equals("straighttext"))    {
        m_straighttext = list.getValue(i).toLowerCase();
      }
      if(list.getName(i).equals("visibleprop"))    {
        m_visibleprop = list.getValue(i);
      }
      if(list.getName(i).equals("invisiblemode"))    {
        m_invisiblemode = list.getValue(i);
      }
      if(list.getName(i).equals("textid"))    {
        m_textid = list.getValue(i);
      }
      if(list.getName(i).equals("inline"))    {
        // Any value other than a case-insensitive "true" becomes "false".
        m_inline =""+ "true".equalsIgnoreCase(list.getValue(i));
      }
    }
    if(m_textid != null && !m_textid.equals(""))    {
      // A non-empty textid replaces the name: textid "HELLO" gives "$HELLO".
      m_name = "$" + m_textid;
    }
  }  
  
  /**
   * Registers the visibility and name properties as XSD adapter data, or logs an error when no XSD
   * handler exists.
   */
  private void addDataBinding(AttributeList list, ProtocolItem pi, int idx)
  {
    // Get XSD Generation Plugin
    IXSDGenerationHandler xsd = pi.findXSDGenerationHandler();
    if (xsd == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
    else
    {
      xsd.addAdapterData(pi, m_visibleprop, "xs:boolean");
      xsd.addAdapterData(pi, m_nameprop, "xs:string");
    }
  }  
}
