/*
 * Renders the opening and closing div of a bootstrap accordion. The id is built from the tag
 * index, and the start tag also records the always-open attribute. Handlers in the same package
 * read both through the package-private getters, so these hold values only after
 * generateHTMLForStartTag has run. No init JavaScript is generated.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:ACCORDION: the accordion container (bootstrap 5) whose items, headers
 * and bodies read its id and its always-open flag.
 */
public class ACCORDIONHandler implements ITagHandler
{
  private String m_style, m_styleclasses;

  private String m_accordionid;

  /**
   * True only when the attribute equals "true" ignoring case. Absent or any other value means
   * false.
   */
  private boolean m_alwaysopen = false;

  @Override
  public void generateHTMLForStartTag(int p_index, String p_tagName, AttributeList p_attributeList, ITagHandler[] p_handlersAbove, StringBuffer p_bufferForHTML, ProtocolItem p_protocolItem)
  {
    // For example, index 3 gives "C_3". The bodies name it in their data-bs-parent.
    m_accordionid = "C_" + p_index;
    // Must run before the isBlank checks below, because it replaces missing style and styleclasses
    // with "", and isBlank on null would throw.
    readAttributes(p_attributeList);
    fillProtocol(p_protocolItem);
    // A leading space separates the extra classes from "accordion", for example "bg-light" gives
    // class='accordion bg-light'.
    String t_styleclasses = m_styleclasses.isBlank() ? "" : " " + m_styleclasses;
    String t_style = m_style.isBlank() ? "" : " style='" + m_style + "'";
    p_bufferForHTML.append("\n<!-- BMOBILE:ACCORDION start -->\n");
    p_bufferForHTML.append("<div id='" + m_accordionid + "' class='accordion" + t_styleclasses + "'" + t_style + " "
      + TESTTOOLIDUtil.buildTestToolIdAttribute(this, p_attributeList) + ControlSelection.buildEventMobile(p_protocolItem) + ">\n");
  }

  @Override
  public void generateHTMLForEndTag(String p_tagName, StringBuffer p_bufferForHTML)
  {
    p_bufferForHTML.append("</div>\n");
    p_bufferForHTML.append("\n<!-- BMOBILE:ACCORDION end -->\n");
  }

  @Override
  public void generateJavaScriptForInit(int p_index, String p_tagName, StringBuffer p_bufferForJS)
  {
  }

  // Items opened independently of each other (no data-bs-parent on the bodies).
  boolean isAlwaysOpen()
  {
    return m_alwaysopen;
  }

  String getAccordionId()
  {
    return m_accordionid;
  }

  private void readAttributes(AttributeList p_attributeList)
  {
    m_style = p_attributeList.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(p_attributeList.getValue("styleclasses"));
    m_style = (m_style == null) ? "" : m_style;
    m_styleclasses = (m_styleclasses == null) ? "" : m_styleclasses;
    // A missing alwaysopen attribute yields false, since equalsIgnoreCase on null returns false.
    m_alwaysopen = "true".equalsIgnoreCase(p_attributeList.getValue("alwaysopen"));
  }

  private void fillProtocol(ProtocolItem p_protocolItem)
  {
    BSUtil.errorMessagesBSVersion("BMOBILE:ACCORDION", p_protocolItem);
    // Marks the page as using bootstrap.
    p_protocolItem.setUseBootstrap(true);
  }
}
