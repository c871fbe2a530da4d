/*
 * Writes the opening and closing div of an inline control line. The start tag picks the class list
 * from the page's bootstrap version and appends any migrated extra classes, and the end tag only
 * closes the div.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:FORMINLINE: controls side by side in one line. Bootstrap 5 has no
 * form-inline class: there it is a row whose direct controls wrap themselves into "col-auto".
 */
public class FORMINLINEHandler implements ITagHandler
{
  private String m_style;
  private String m_styleclasses;

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    m_style = list.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    pi.setUseBootstrap(true);
    // Version 5 and above gets a flex row with small gaps, and older versions get the form-inline
    // class; e.g. styleclasses "mb-3" on version 5 gives "row g-2 align-items-center mb-3".
    String styleclass = pi.getBootstrapVersion() >= 5 ? "row g-2 align-items-center" : "form-inline";
    if(m_styleclasses != null)
      styleclass += " " + m_styleclasses;
    b.append("\n<!-- BMOBILE:FORMINLINE begin -->\n");
    // The tag index keeps the id unique per tag, e.g. idx 7 gives FI_7.
    b.append("<div id='FI_" + idx + "' class='" + styleclass + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</div>");
    b.append("\n<!-- BMOBILE:FORMINLINE end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
  }
}
