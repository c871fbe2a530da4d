/*
 * Turns a fixed-option combo tag and its option subtags into an HTML select, plus the JavaScript
 * and protocol entries that bind it to the page model. The start-tag call must come first: it
 * reads the attributes, maps the data type, registers XSD data and adds a refresh function. Each
 * subtag then appends one option to a shared list. The end-tag call registers properties and text
 * ids and writes the select. The init call emits the script that wires the select to its
 * properties, using the fields the start tag set.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.GRIDUtil;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.gui.util.XSDDatatypeMapper;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.AttributeList;

/** 
 * <p>
 * <h3>Documentation</h3>
 * This class provides the functionality as described in the documentation of the corresponding HTML-Tag.
 */

public class COMBOFIXHandler implements ITagWithSubtagsHandler, ISetCTI {


  /**
   * Default vertical alignment for the wrapping table cell; a valign attribute replaces it.
   */
  private final static String VALIGN = "middle";

  int m_id;
  String m_valueprop;
  String m_size;
  private String m_width;
  String m_displayonly;
  String m_statusprop;
  String m_displayprop;
  String m_invisiblemode;
  String m_flush;
  String m_flushmethod;
  String m_withtd;
  /**
   * Span values keep "1" unless the tag sets colspan or rowspan, because readAttributes does not
   * reset them.
   */
  String m_colspan = "1";
  String m_rowspan = "1";
  String m_combostyle;
  String m_helpid;
  String m_title;
  String m_align;
  String m_valign = VALIGN;
  String m_direction;
  String m_datatype;
  String m_casaindex;
  /**
   * Holds the result of the data-type mapping: the CIS type replaces m_datatype, and the XSD type
   * is used only for schema generation.
   */
  XSDDatatypeMapper.DataTypeMapping m_dataTypeMapping;
  /**
   * Options are kept in subtag order, and that order becomes their position in the select and
   * their option ids.
   */
  Vector m_options = new Vector();
  ProtocolItem m_protocolItem;
  String m_cti;
  String m_tabindex;
  AttributeList m_attrList;


  /**
   * Implementation of ISetCTI.setCTI.
   */

  public void setCTI(int cti) {
    // Stored as a string so it can go through CCUtil.jsv like the other init arguments.
    m_cti = "" +  cti;
  }


  /**
   * Implementation of ITagHandler.generateHTMLForStartTag.
   */

  public void generateHTMLForStartTag(int p_id, String name, AttributeList p_attrList, ITagHandler[] tagstack, StringBuffer buf, ProtocolItem protocolItem) {
    m_id = p_id;
    m_attrList = p_attrList;
    readAttributes(p_attrList);

    // Must run before generateXSDForStartTag, which reads mappedXsdDataType; from here on
    // m_datatype holds the mapped CIS type used by the init script and the grid export info.
    this.m_dataTypeMapping = XSDDatatypeMapper.mapDataType(m_datatype,-1);
    m_datatype = m_dataTypeMapping.mappedCisDataType;

    generateXSDForStartTag(protocolItem, p_attrList);

    // Kept for the end tag, where fillProtocol and the select's event attributes need it.
    m_protocolItem = protocolItem;

    generateJavaScriptFunctions(p_id,m_protocolItem);
  }


  /**
   * Implementation of ITagWithSubtagsHandler.generateHTMLForStartSubTag.
   */

  public void generateHTMLForStartSubTag(int level, String name, AttributeList attrList, StringBuffer buf) {
    // Attributes are read in list order, so the last one wins: name="A" then textid="T" gives the
    // name "$T", while textid first and name last gives "A" but keeps textid "T".
    Option p_option = new Option();
    for (int i = 0; i < attrList.getLength(); i++) {
      if (attrList.getName(i).equals("name")) {
        p_option.name = attrList.getValue(i);
      }
      if (attrList.getName(i).equals("textid")) {
        p_option.name = "$" + attrList.getValue(i);
        p_option.textid = attrList.getValue(i);
      }
      if (attrList.getName(i).equals("value")) {
        p_option.value = attrList.getValue(i);
      }
    }
    m_options.addElement(p_option);
  }


  /**
   * Implementation of ITagWithSubtagsHandler.generateHTMLForEndSubTag.
   */

  public void generateHTMLForEndSubTag(String name, StringBuffer buf) {

  }


  /**
   * Implementation of ITagHandler.generateHTMLForEndTag.
   */

  public void generateHTMLForEndTag(String name, StringBuffer buf) {
    // Runs before any HTML is written, so a missing VALUEPROP is reported even though the select
    // is still written.
    fillProtocol();

    String dir = "";
    if (m_direction != null) {
      dir = "dir='" + m_direction + "'";
    }

    // With width "50%" the cell gets width='50%' and the select width:100%; with "120px" the
    // select gets width:120px; with no width the cell gets width=0 and the select no width style.
    String widthtext = "width=0";
    String styletext = "";
    if (m_width != null) {
      widthtext = "width='" + m_width + "'";
      if (m_width.endsWith("%")) {
        styletext = "width:100%;";
      }
      else {
        styletext = "width:" + m_width + ";";
      }
    }

    if (m_combostyle == null) {
      m_combostyle = "";
    }
    // The width style goes first, so a width set in combostyle comes later in the style and takes
    // effect instead.
    m_combostyle = styletext + m_combostyle;

    buf.append("\n<!-- COMBOFIX Start -->\n");

    String align = "";

    if (m_align != null) {
      align = " align='" + m_align + "' ";
    }

    // This check is case-sensitive, unlike the displayonly check; only the exact text "true"
    // produces the surrounding cell.
    if (m_withtd.equals("true")) {
      buf.append("<td " + widthtext + " colspan=" + m_colspan + " rowspan=" + m_rowspan + " class='TDAroundControl' " + align + " valign='" + m_valign + "'>\n");
    }

    String displayonly = "";
    if (m_displayonly.equalsIgnoreCase("true")) {
      displayonly = "disabled='true'";
    }

    String title = "";
    String aria_label = "";
    // One title value is used for both the tooltip and the aria-label.
    if (m_title != null) {
      title = "title='" + m_title + "' ";
      aria_label = "aria-label='" + m_title + "' ";
    }

    buf.append("<select " + ControlSelection.buildEventCOMBO(m_protocolItem) + " id='CFIX_" + m_id + "' name=\"CC\" " + displayonly + " size='" + m_size + "' class='COMBOFIXSelectEdit' " + dir + " style='" + m_combostyle + "' " + TESTTOOLIDUtil.buildTestToolIdAttribute(this, m_attrList) + " " + title + aria_label +">\n");

    int opt_cnt = 0;
    for (Enumeration e = m_options.elements(); e.hasMoreElements();) {
      Option p_option = (Option) e.nextElement();
      // Option ids count from zero per control; for control id 7 with three options they are
      // OP_7_0, OP_7_1 and OP_7_2.
      buf.append("<option id='OP_" + m_id + "_" + opt_cnt + "' value='" + p_option.value + "'>" + p_option.name + "</option>\n");
      opt_cnt++;
    }

    buf.append("</select>\n");
    if (m_withtd.equals("true")) {
      buf.append("</td>\n");
    }
  }


  /**
   * Implementation of ITagHandler.generateJavaScriptForInit.
   */
  public void generateJavaScriptForInit(int id, String name, StringBuffer sbXJS) {
    // Refers to the select variable CCFIX_<id> and the romu<id> function added at the start tag;
    // the argument order must match what C.iccCOMBOFIX expects.
    sbXJS.append("if (firstusage) C.iccCOMBOFIX(CCFIX_" + id + ",romu" + id + ",C.reactCOMBOFIX," + CCUtil.jsv(m_valueprop) + "," + CCUtil.jsv(m_displayonly) + "," + CCUtil.jsv(m_statusprop) + "," + CCUtil.jsv(m_flush) + "," + CCUtil.jsv(m_flushmethod) + "," + CCUtil.jsv(m_helpid) + "," + CCUtil.jsv(m_cti) + "," + CCUtil.jsv(m_tabindex) + "," + CCUtil.jsv(m_invisiblemode) + ","
        + CCUtil.jsv(m_displayprop) + "," + CCUtil.jsv(m_datatype) + ");\n");
  }


  /**
   * Analyze the Tagobject:
   * Read the HTML Attributes that belongs to the Tag.
   * @param p_attrList AttributeList of the corresponding HTML-Tag.
   */
  private void readAttributes(AttributeList p_attrList) {

    // Set Defaults if they are not set
    m_valueprop = null;
    // Only these fields get defaults on each call; width, title, align, direction and the others
    // keep whatever they held before unless the tag sets them.
    m_size = "1";
    m_displayonly = "false";
    m_statusprop = null;
    m_withtd = "true";
    m_combostyle = null;
    m_flush = "";
    m_helpid = null;
    m_datatype = null;

    for (int i = 0; i < p_attrList.getLength(); i++) {
      if (p_attrList.getName(i).equals("valueprop")) {
        m_valueprop = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("size")) {
        m_size = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("width")) {
        // The raw value is passed as both arguments to ControlStyleAttribute.normalizePx.
        m_width = ControlStyleAttribute.normalizePx(p_attrList.getValue(i),p_attrList.getValue(i));
      }
      if (p_attrList.getName(i).equals("displayonly")) {
        m_displayonly = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("statusprop")) {
        m_statusprop = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("invisiblemode")) {
        m_invisiblemode = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("flush")) {
        m_flush = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("withtd")) {
        m_withtd = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("combostyle")) {
        m_combostyle = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("colspan")) {
        m_colspan = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("rowspan")) {
        m_rowspan = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("helpid")) {
        m_helpid = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("title")) {
        m_title = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("tabindex")) {
        m_tabindex = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("align")) {
        m_align = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("valign")) {
        m_valign = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("flushmethod")) {
        m_flushmethod = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("displayprop")) {
        m_displayprop = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("direction")) {
        m_direction = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("datatype")) {
        m_datatype = p_attrList.getValue(i);
      }
      if (p_attrList.getName(i).equals("casaindex")) {
        m_casaindex = p_attrList.getValue(i);
      }
    }
  }


  private void fillProtocol() {
    m_protocolItem.addJsLib("../HTMLBasedGUI/general/COMBOControls.js");

    // A missing VALUEPROP is reported as a problem when admin layout warnings are on, and as an
    // error message otherwise.
    if (m_valueprop == null) {
      if (m_protocolItem.isAdminLayoutWarnings()) {
        m_protocolItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property VALUEPROP is not set");
      }
      else {
        m_protocolItem.addMessage(new Message(Message.TYPE_ERROR, "Attribute VALUEPROP is not set"));
      }
    }
    if (m_valueprop != null) {
      m_protocolItem.addProperty(m_valueprop);
    }
    if (m_statusprop != null) {
      m_protocolItem.addProperty(m_statusprop);
    }
    if (m_displayprop != null) {
      m_protocolItem.addProperty(m_displayprop);
    }
    // With a non-empty mapped data type, the value property is registered again together with that
    // type.
    if (m_valueprop != null) {
      if(m_datatype!=null && !m_datatype.equals("")){
        m_protocolItem.addProperty(m_valueprop,m_datatype);
      }
      else{
        m_protocolItem.addProperty(m_valueprop);
      }
    }

    // Called even when no flushmethod attribute was given, so the value passed can be null.
    m_protocolItem.addMethod(m_flushmethod);

    for (Enumeration e = m_options.elements(); e.hasMoreElements();) {
      Option p_option = (Option) e.nextElement();
      // Only options declared with textid register a text id; options with a literal name need
      // none.
      if (p_option.textid != null) {
        m_protocolItem.addTextId(p_option.textid);
      }
    }
  }



    // <!-- CUSTOMER CODE START -->

    /**
     * Fragment:COMBOFIXHandler.generateXSDForStartTag
     * @param protocolItem
     * @param p_attrList
     */
    protected void generateXSDForStartTag(ProtocolItem protocolItem, AttributeList p_attrList){

      // Runs before the switched-on check below, so grid export info is recorded even when XSD
      // generation is off.
      initExportInfo(protocolItem);

      IXSDGenerationHandler ihandler = protocolItem.findXSDGenerationHandler();

      if (ihandler!=null ) {

        // Assumes the handler found is an XSDGenerationAddon; any other type would throw a
        // ClassCastException here.
        XSDGenerationAddon handler = (XSDGenerationAddon) ihandler;

        // When XSD generation is off, no typed data, status or display property, or method is
        // registered.
        if (handler.isSwitchedOn() == false) {
          return;
        }

        Map annotations    = handler.retrieveAnnotations(p_attrList);
        handler.addTypedData(protocolItem,m_valueprop, m_dataTypeMapping.mappedXsdDataType, annotations);
        handler.addStatusProp(m_statusprop);
        handler.addDisplayProp(m_displayprop);

        // Status and display properties are added as untyped data, while the value property above
        // gets the mapped XSD type and annotations.
        handler.addSimpleData(protocolItem, m_statusprop);
        handler.addSimpleData(protocolItem, m_displayprop);

        handler.addMethod(protocolItem,m_flushmethod);
      }

    }
    /**
     * Fragment:COMBOFIXHandler.generateJavaScriptFunctions
     * @param id
     * @param protocolItem
     */
    protected void generateJavaScriptFunctions(int id, ProtocolItem protocolItem){
        // Uses the field m_id, not the id parameter; the generated function ignores its model
        // argument and calls C.romuCOMBOFIX on the select variable.
        protocolItem.addJsFunctions("function romu" + m_id + "(model) { C.romuCOMBOFIX(CCFIX_" + m_id + "); }\n");
    }

    /**
     * Registers the export info of the value property when inside a grid.
     * @param protocolItem
     */
    private void initExportInfo(ProtocolItem protocolItem) {

      // Without a value property there is nothing to export, so grids get no entry.
      if(m_valueprop==null || m_valueprop.length()==0){
        return;
       }

       IXSDGenerationHandler ihandler = protocolItem.findXSDGenerationHandler();
       if (ihandler == null) {
         return;
       }

       XSDGenerationAddon handler = (XSDGenerationAddon) ihandler;

       // Export info is recorded only while a grid is current, which places the control inside a
       // grid.
       if (handler.getCurrentGrid() != null) {
         String shortValueprop              = GRIDUtil.getItemName(m_valueprop);
         StringBuilder addInfo       = new StringBuilder();
         if (m_datatype != null) {
           addInfo.append("datatype");
           addInfo.append(";");
           addInfo.append(m_datatype);
           addInfo.append(";");
         }
         // The stored value is the grid item name, a semicolon, then "datatype;<mapped type>;"
         // when a data type is set, or nothing more when it is not.
         handler.addInitialDataValue(protocolItem, handler.getCurrentGrid(), "_export"+GRIDUtil.get5digitIndex(m_casaindex), shortValueprop + ";" + addInfo.toString());
       }

    }

/**
 * One option entry gathered from a subtag; name is the shown text, and value is written unchanged
 * into the option's value attribute.
 */
public class Option {
    String name;
    String textid;
    String value;
  }
  // <!-- CUSTOMER CODE END -->
}
