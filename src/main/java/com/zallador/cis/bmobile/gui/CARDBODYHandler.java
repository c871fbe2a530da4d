/*
 * Renders a bootstrap card body: a div with id "CB_" plus the tag index, followed by an optional
 * title, subtitle and text paragraph. The nested content follows, and the end tag closes the div.
 * Each text comes either from its literal attribute or, with precedence, from a text id written as
 * a "$" placeholder and registered in the protocol. Heading tags default to h5 and h6, and no init
 * JavaScript is generated.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:CARDBODY: the body of a card with optional title (name), subtitle
 * (subname) and text; the card's content follows inside.
 */
public class CARDBODYHandler implements ITagHandler
{
  private String m_style;
  private String m_styleclasses;
  private String m_name;
  private String m_namehtmlheading;
  private String m_subname;
  private String m_subnamehtmlheading;
  private String m_text;

  /**
   * readAttributes must come first, because every field used below is set there.
   */
  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    readAttributes(list, pi);
    pi.setUseBootstrap(true);
    b.append("\n<!-- BMOBILE:CARDBODY begin -->\n");
    // When the migrated styleclasses value is null, the class is just "card-body".
    b.append("<div id='CB_" + idx + "' class='card-body" + (m_styleclasses != null ? " " + m_styleclasses : "") + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
    // The heading tag is used as given, for example namehtmlheading "h3" yields an h3 element with
    // class card-title.
    if(m_name != null)
      b.append("<" + m_namehtmlheading + " class='card-title'>" + StringMgmt.decodeXMLAttributeValue(m_name) + "</" + m_namehtmlheading + ">\n");
    if(m_subname != null)
      b.append("<" + m_subnamehtmlheading + " class='card-subtitle mb-2 text-muted'>" + StringMgmt.decodeXMLAttributeValue(m_subname) + "</" + m_subnamehtmlheading + ">\n");
    if(m_text != null)
      b.append("<p class='card-text'>" + StringMgmt.decodeXMLAttributeValue(m_text) + "</p>\n");
  }

  /**
   * Closes the div opened in the start tag, after all nested content.
   */
  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</div>");
    b.append("\n<!-- BMOBILE:CARDBODY end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
  }

  private void readAttributes(AttributeList list, ProtocolItem pi)
  {
    m_style = list.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    m_name = text(list, "name", "nametextid", pi);
    m_subname = text(list, "subname", "subnametextid", pi);
    m_text = text(list, "text", "texttextid", pi);
    // The default applies only when the attribute is absent. An empty value is kept and produces
    // an empty tag name.
    m_namehtmlheading = list.getValue("namehtmlheading") != null ? list.getValue("namehtmlheading") : "h5";
    m_subnamehtmlheading = list.getValue("subnamehtmlheading") != null ? list.getValue("subnamehtmlheading") : "h6";
  }

  // A text id wins over the fixed text and is written as "$textid" for the literal replacement.
  private String text(AttributeList list, String attr, String textidAttr, ProtocolItem pi)
  {
    String textid = list.getValue(textidAttr);
    // An empty text id is ignored, and the literal attribute is used instead.
    if(textid != null && textid.length() > 0)
    {
      pi.addTextId(textid);
      // For example, nametextid "T1" registers T1 and returns "$T1".
      return "$" + textid;
    }
    return list.getValue(attr);
  }
}
