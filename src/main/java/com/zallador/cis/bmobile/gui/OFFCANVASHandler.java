package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:OFFCANVAS: a panel sliding in from one side (bootstrap 5). A button
 * with method "offcanvas:&lt;id&gt;" (attribute id, default C_&lt;index&gt;) opens it; its header names
 * the title element by the label id.
 */
public class OFFCANVASHandler implements ITagHandler
{
  private String m_offcanvasid;
  private String m_position;
  private String m_style;
  private String m_styleclasses;

  public String getOffcanvasId()
  {
    return m_offcanvasid;
  }

  // The id of the title element, named by aria-labelledby.
  public String getOffcanvasLabel()
  {
    return m_offcanvasid + "Label";
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    m_offcanvasid = list.getValue("id");
    if(m_offcanvasid == null || m_offcanvasid.trim().length() == 0)
      m_offcanvasid = "C_" + idx;
    m_position = list.getValue("position");
    m_style = list.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    BSUtil.errorMessagesBSVersion("BMOBILE:OFFCANVAS", pi);
    pi.setUseBootstrap(true);
    // left/right are the older names of start/end
    String side = "start";
    if("right".equalsIgnoreCase(m_position) || "end".equalsIgnoreCase(m_position)) side = "end";
    else if("top".equalsIgnoreCase(m_position)) side = "top";
    else if("bottom".equalsIgnoreCase(m_position)) side = "bottom";
    b.append("\n<!-- BMOBILE:OFFCANVAS begin -->\n");
    b.append("<div id='" + m_offcanvasid + "' class='offcanvas offcanvas-" + side + (m_styleclasses != null ? " " + m_styleclasses : "")
        + "' tabindex='-1' aria-labelledby='" + getOffcanvasLabel() + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</div>");
    b.append("\n<!-- BMOBILE:OFFCANVAS end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
  }
}
