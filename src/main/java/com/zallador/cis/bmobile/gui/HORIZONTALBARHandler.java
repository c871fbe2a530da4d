/*
 * Wraps its content in a flex div with items centred vertically. The start tag marks the page as
 * using bootstrap and writes the opening div with optional extra classes, style, test tool id and
 * mobile event attributes, and the end tag closes the div. No init script is written.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:HORIZONTALBAR: a flex row that lines up its content (bar texts become
 * spans inside it).
 */
public class HORIZONTALBARHandler implements ITagHandler
{
  private String m_style;
  private String m_styleclasses;

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    m_style = list.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    pi.setUseBootstrap(true);
    b.append("\n<!-- BMOBILE:HORIZONTALBAR begin -->\n");
    // The fixed classes come first and extra ones follow after a space, e.g. styleclasses "gap-2"
    // gives "horizontalbar d-flex align-items-center gap-2".
    b.append("<div id='HB_" + idx + "' class='horizontalbar d-flex align-items-center" + (m_styleclasses != null ? " " + m_styleclasses : "") + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</div>");
    b.append("\n<!-- BMOBILE:HORIZONTALBAR end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
  }
}
