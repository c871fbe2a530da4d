/*
 * Turns a grid tag into a responsive table bound to an array property and wires it to the page
 * script. The start tag reads the attributes, registers the script library, the array property and
 * its XSD binding, then writes the table and a romu function; the end tag closes the table and its
 * wrapper. The enclosed header row registers itself through registerHeaderRow. The init script
 * later joins that row's column filter infos and passes them, with gridprop and rowcount, to the
 * grid init call. getArrayProperty and getRepeatCount answer the array and repeat provider
 * interfaces with the item path and the row count.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.IArrayPropertyProvider;
import com.zallador.cis.gui.generate.IRepeatCountProvider;
import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import java.util.List;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:GRID: a table bound to the array gridprop. Its header row holds the
 * column headers (with the column filter infos), a nested repeat without "to" writes rowcount
 * rows whose controls bind to one item ("gridprop.items[i].prop").
 */
public class GRIDHandler implements ITagHandler, IArrayPropertyProvider, IRepeatCountProvider
{
  private String m_gridprop;
  private String m_styleclasses;
  private String m_style;
  /**
   * This is the number of rows used when rowcount is absent or cannot be parsed.
   */
  private int m_rowcount = 10;
  private GRIDHEADERROWHandler m_headerrow;

  public String getGridprop()
  {
    return m_gridprop;
  }

  public String getArrayProperty()
  {
    // A null or empty gridprop gives no array path; otherwise "orders" becomes "orders.items".
    if(m_gridprop == null || m_gridprop.length() == 0)
      return null;
    return m_gridprop + ".items";
  }

  public int getRepeatCount()
  {
    return m_rowcount;
  }

  // The header row of the grid registers itself, its column filter infos go into the init call.
  void registerHeaderRow(GRIDHEADERROWHandler headerrow)
  {
    m_headerrow = headerrow;
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    readAttributes(list, pi);
    fillProtocol(pi);
    addDataBinding(list, pi);
    b.append("\n<!-- BMOBILE:GRID begin -->\n");
    b.append("<div class='table-responsive'>\n");
    b.append("<table id='GRID_" + idx + "' name='CC' class='table" + (m_styleclasses != null ? " " + m_styleclasses : "") + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
    // The function uses CGRID_<idx>, which only the init script assigns, so it works only once
    // that script has run.
    pi.addJsFunctions("function romu" + idx + "(model) { C.romuBM_GRID(CGRID_" + idx + "); }\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</table>\n</div>");
    b.append("\n<!-- BMOBILE:GRID end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
    // column filter infos as "name,textid,prop,datatype;..." (null parts stay empty)
    StringBuffer filters = new StringBuffer();
    // Without a registered header row, or with no infos, filters stays empty and null is passed;
    // two infos give e.g. "a,,x,;b,,y,". The header row must have registered before this runs, or
    // its infos are not passed.
    List infos = m_headerrow != null ? m_headerrow.getColfilterInfos() : null;
    for(int i = 0; infos != null && i < infos.size(); i++)
    {
      if(i > 0) filters.append(";");
      filters.append(infos.get(i));
    }
    // firstusage guards both lines, so the element lookup and the init call happen only on the
    // first run.
    b.append("if (firstusage) CGRID_" + idx + " = gebid('GRID_" + idx + "');\n");
    b.append("if (firstusage) C.iccBM_GRID(CGRID_" + idx + ",romu" + idx + "," + CCUtil.jsv(m_gridprop) + "," + m_rowcount + ","
        + CCUtil.jsv(filters.length() > 0 ? filters.toString() : null) + ");\n");
  }

  private void readAttributes(AttributeList list, ProtocolItem pi)
  {
    m_gridprop = list.getValue("gridprop");
    m_style = list.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    String rowcount = list.getValue("rowcount");
    if(rowcount != null)
    {
      try
      {
        // trim lets " 20 " parse as 20; on a parse failure m_rowcount keeps its previous value and
        // an error message is recorded.
        m_rowcount = Integer.parseInt(rowcount.trim());
      }
      catch(NumberFormatException e)
      {
        pi.addMessage(new Message(Message.TYPE_ERROR, "Property ROWCOUNT must be a number: " + rowcount));
      }
    }
  }

  private void fillProtocol(ProtocolItem pi)
  {
    pi.setUseBootstrap(true);
    pi.addJsLib("../HTMLBasedGUI/general/BM_GRIDControls.js");
    if(m_gridprop == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "Property GRIDPROP is missing"));
    pi.addArrayProperty(m_gridprop);
  }

  private void addDataBinding(AttributeList list, ProtocolItem pi)
  {
    // The cast requires the found handler to be an XSDGenerationAddon, because retrieveAnnotations
    // and addComplexDataArray are called on it.
    XSDGenerationAddon xsd = (XSDGenerationAddon)pi.findXSDGenerationHandler();
    if(xsd == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
    else
      // the repeat inside the grid binds to this array
      xsd.addComplexDataArray(pi, m_gridprop, xsd.retrieveAnnotations(list));
  }
}
