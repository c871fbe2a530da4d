/*
 * Writes the outer div of a panel. The class list is built from the panel defaults or, with the
 * latest bootstrap, as a card, and is then migrated. isFoldable and getId expose the foldable flag
 * and the tag index read by the start tag. No init script is written.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:PANEL: a framed panel (a card with the latest bootstrap). Its body
 * gets the id 'PANEL&lt;id&gt;' and is collapsible when the panel is foldable.
 */
public class PANELHandler implements ITagHandler
{
  private int m_id;
  private boolean m_foldable = false;
  private String m_style;
  private String m_styleclasses;

  public boolean isFoldable()
  {
    return m_foldable;
  }

  public int getId()
  {
    return m_id;
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    m_id = idx;
    // Only "true", in any letter case, enables folding; a missing value gives false.
    m_foldable = "true".equalsIgnoreCase(list.getValue("foldable"));
    m_style = list.getValue("style");
    m_styleclasses = list.getValue("styleclasses");
    pi.setUseBootstrap(true);
    String styleclass = "panel";
    // A default panel colour is added only when no "panel-" class is given, e.g. null gives "panel
    // panel-default" and "panel-info" gives "panel panel-info".
    if(m_styleclasses == null || m_styleclasses.indexOf("panel-") < 0)
      styleclass += " panel-default";
    if(m_styleclasses != null)
      styleclass += " " + m_styleclasses;
    // The latest bootstrap has cards instead of panels: "panel-primary" becomes "border-primary".
    if(pi.isUseLatestBootstrap())
      styleclass = "card " + (m_styleclasses != null ? m_styleclasses.replaceAll("\\bpanel-", "border-") : "");
    b.append("\n<!-- BMOBILE:PANEL begin -->\n");
    // trim drops the trailing space of "card " when styleclasses is null, leaving just "card".
    b.append("<div id='PANELC" + idx + "' class='" + BSUtil.migrate4To5styleclasses(styleclass.trim()) + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</div>");
    b.append("\n<!-- BMOBILE:PANEL end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
  }
}
