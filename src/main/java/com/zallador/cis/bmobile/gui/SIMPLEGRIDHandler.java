/*
 * Turns a simple grid tag and its sub tags into a DataTables table. The start tag stores the
 * index, the protocol item and the ancestor handlers, declares the libraries and array properties,
 * and writes the table start. Sub tags arrive through generateHTMLForStartSubTag and
 * generateHTMLForEndSubTag. Header tags write thead cells directly, while each column tag gets a
 * fresh column handler that writes its HTML into the page and its init script into m_colScript.
 * The grid's init script then creates the colinfos array, inserts the collected column scripts and
 * calls the grid init, so every column must be handled before it runs.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.ITagWithSubtagsHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:SIMPLEGRID: a data table (DataTables) over the array gridprop, or over
 * external JSON data (jsonurl). It handles its sub tags itself: SIMPLEHEADERROW/SIMPLEHEADERCOL
 * give the table head, each SIMPLECOL of the SIMPLEROW describes one column (SIMPLECOLHandler,
 * numbered from 0) whose infos go into the grid's init script.
 */
public class SIMPLEGRIDHandler implements ITagHandler, ITagWithSubtagsHandler
{
  private int m_id;
  private String m_gridprop;
  private String m_selectprop;
  private String m_jsonurl;
  private String m_width;
  private String m_styleclasses;
  private boolean m_withkeyboardfocus = false;
  /**
   * This is kept from the start tag because the sub tag calls receive neither the protocol item
   * nor the hierarchy.
   */
  private ProtocolItem m_protocolItem;
  private ITagHandler[] m_handlersAbove;
  /**
   * This is the next column number, which is also the number of columns handled so far.
   */
  private int m_colcount = 0;
  private StringBuffer m_colScript = new StringBuffer();
  private SIMPLECOLHandler m_currentCol;

  public boolean getWithkeyboardfocus()
  {
    return m_withkeyboardfocus;
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    m_id = idx;
    m_protocolItem = pi;
    m_handlersAbove = hierarchy;
    readAttributes(list);
    fillProtocol(pi);
    addDataBinding(list, pi);
    b.append("\n<!-- BMOBILE:SIMPLEGRID begin -->\n");
    b.append("<table id='C_" + idx + "' class='table" + (m_styleclasses != null ? " " + m_styleclasses : "") + "' ");
    if(m_width != null)
      b.append("style='width:" + m_width + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
    pi.addJsFunctions("function romu" + idx + "(model) { C.romuBM_SIMPLEGRID(C_" + idx + "); }\n");
  }

  public void generateHTMLForStartSubTag(int idx, String tag, AttributeList list, StringBuffer b)
  {
    // The prefix up to ':' is dropped, and a tag without a colon is used whole because indexOf
    // gives -1; the rest is compared case-insensitively.
    String local = tag.substring(tag.indexOf(':') + 1);
    if("simpleheaderrow".equalsIgnoreCase(local))
    {
      b.append("<thead><tr>");
    }
    else if("simpleheadercol".equalsIgnoreCase(local))
    {
      String name = list.getValue("name");
      String textid = list.getValue("textid");
      // A non-empty textid is declared as a text id and replaces the name with "$" plus the id,
      // e.g. textid "T12" gives the header "$T12".
      if(textid != null && textid.length() > 0)
      {
        m_protocolItem.addTextId(textid);
        name = "$" + textid;
      }
      b.append("<th>" + (name != null ? StringMgmt.decodeXMLAttributeValue(name) : "") + "</th>");
    }
    else if("simplecol".equalsIgnoreCase(local))
    {
      // The column gets the grid's properties, its own number, the grid index and whether jsonurl
      // is set. Its start HTML and init script are produced at once, then the count moves on, so
      // the first column is number 0.
      m_currentCol = new SIMPLECOLHandler(m_gridprop, m_selectprop, m_colcount, m_id, m_jsonurl != null);
      m_currentCol.generateHTMLForStartTag(idx, tag, list, m_handlersAbove, b, m_protocolItem);
      m_currentCol.generateJavaScriptForInit(idx, tag, m_colScript);
      m_colcount++;
    }
  }

  public void generateHTMLForEndSubTag(String tag, StringBuffer b)
  {
    // A headercol end writes nothing, since its th was already closed at the start.
    String local = tag.substring(tag.indexOf(':') + 1);
    if("simpleheaderrow".equalsIgnoreCase(local))
      b.append("</tr></thead>\n");
    else if("simplecol".equalsIgnoreCase(local) && m_currentCol != null)
    {
      // This closes the column opened by the last simplecol start, and clearing it means a second
      // end tag finds no column to close.
      m_currentCol.generateHTMLForEndTag(tag, b);
      m_currentCol = null;
    }
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("<tbody></tbody>\n</table>");
    b.append("\n<!-- BMOBILE:SIMPLEGRID end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
    // the column infos are set on the table element before the grid is initialised
    b.append("if (firstusage) {\n");
    b.append("C_" + idx + " = gebid('C_" + idx + "');\n");
    b.append("C_" + idx + ".CASA_colinfos = new Array();\n");
    b.append(m_colScript);
    // m_withkeyboardfocus is written as the script literal true or false.
    b.append("C.iccBM_SIMPLEGRID(C_" + idx + ",romu" + idx + "," + CCUtil.jsv(m_gridprop) + "," + CCUtil.jsv(m_selectprop) + ","
        + CCUtil.jsv(m_jsonurl) + "," + m_withkeyboardfocus + ");\n");
    b.append("}\n");
  }

  private void readAttributes(AttributeList list)
  {
    m_gridprop = list.getValue("gridprop");
    m_selectprop = list.getValue("selectprop");
    m_jsonurl = list.getValue("jsonurl");
    m_width = list.getValue("width");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    m_withkeyboardfocus = "true".equalsIgnoreCase(list.getValue("withkeyboardfocus"));
  }

  private void fillProtocol(ProtocolItem pi)
  {
    pi.setUseBootstrap(true);
    pi.setUseDatatables(true);
    pi.addJsLib("../HTMLBasedGUI/general/BM_SIMPLEGRIDControls.js");
    // The error is recorded only when neither gridprop nor jsonurl is given, since a JSON source
    // needs no array property.
    if(m_gridprop == null && m_jsonurl == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "Property GRIDPROP is missing"));
    pi.addArrayProperty(m_gridprop);
    pi.addArrayProperty(m_selectprop);
  }

  private void addDataBinding(AttributeList list, ProtocolItem pi)
  {
    XSDGenerationAddon xsd = (XSDGenerationAddon)pi.findXSDGenerationHandler();
    if(xsd == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
    else
    {
      xsd.addComplexDataArray(pi, m_gridprop, xsd.retrieveAnnotations(list));
      xsd.addComplexDataArray(pi, m_selectprop);
    }
  }
}
