package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:GRIDHEADERROW: the header row of the enclosing grid. Its column headers
 * register their column filter infos here; the grid hands them to its init call.
 */
public class GRIDHEADERROWHandler implements ITagHandler
{
  private String m_style;
  private String m_styleclasses;
  private List m_colfilterInfos = new ArrayList();

  /**
   * @param name     the column's display name
   * @param textid   the column's text id (or null)
   * @param prop     the item property the column filters on
   * @param datatype the column's data type (or null)
   */
  public void addColfilterInfo(String name, String textid, String prop, String datatype)
  {
    m_colfilterInfos.add((name != null ? name : "") + "," + (textid != null ? textid : "") + ","
        + (prop != null ? prop : "") + "," + (datatype != null ? datatype : ""));
  }

  List getColfilterInfos()
  {
    return m_colfilterInfos;
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    m_style = list.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    for(int i = hierarchy.length - 1; i >= 0; i--)
    {
      if(hierarchy[i] instanceof GRIDHandler)
      {
        ((GRIDHandler)hierarchy[i]).registerHeaderRow(this);
        break;
      }
    }
    b.append("\n<!-- BMOBILE:GRIDHEADERROW begin -->\n");
    b.append("<thead><tr id='GHR_" + idx + "' class='gridheaderrow" + (m_styleclasses != null ? " " + m_styleclasses : "") + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</tr></thead>");
    b.append("\n<!-- BMOBILE:GRIDHEADERROW end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
  }
}
