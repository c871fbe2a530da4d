/*
 * Writes an img element that shows an icon and can act as a button, plus the script that binds it
 * to the page model. The start tag reads the attributes, declares the url and visibility
 * properties and the method, and adds their XSD adapter entries. It then writes the img and a romu
 * function. The init script looks the image up and hands the url property, the method and the
 * visibility property to the icon init call. The end tag writes only a comment, since img has no
 * closing tag.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:ICON: an image (fixed url or url property) that calls a method when
 * clicked. Also written by other handlers (accordion header, grid selector icons).
 */
public class ICONHandler implements ITagHandler
{
  private String m_iconurl;
  private String m_iconurlprop;
  private String m_styleclasses;
  private String m_style;
  private String m_method;
  private String m_title;
  private String m_visibleprop;

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    readAttributes(list);
    fillProtocol(pi);
    addDataBinding(pi);
    b.append("\n<!-- BMOBILE:ICON begin -->\n");
    String styleclass = "icon";
    // Blank classes are ignored, so " " gives just "icon" and " big " gives "icon big".
    if(m_styleclasses != null && m_styleclasses.trim().length() > 0)
      styleclass += " " + m_styleclasses.trim();
    // The id ICON_<idx> is reached by the init script through gebid.
    b.append("<img id='ICON_" + idx + "' alt='' ");
    // With an url property the image is set by the init script, the fixed url is not written.
    if(m_iconurlprop == null && m_iconurl != null)
      b.append("src='" + m_iconurl + "' ");
    b.append("class='" + ControlSelection.addPreviewClass(styleclass) + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    // The same title text also serves as the accessible name.
    if(m_title != null)
      b.append("title='" + m_title + "' aria-label='" + m_title + "' ");
    // A clickable icon is announced as a button and can be reached with the keyboard.
    if(m_method != null)
      b.append("role='button' tabindex='0' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">");
    // romu<idx> passes the element variable ICON_<idx>, which is assigned only by the init script.
    pi.addJsFunctions("function romu" + idx + "(model) { C.romuBM_ICON(ICON_" + idx + "); }\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("\n<!-- BMOBILE:ICON end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
    b.append("if (firstusage) ICON_" + idx + " = gebid('ICON_" + idx + "');\n");
    b.append("if (firstusage) C.iccBM_ICON(ICON_" + idx + ",romu" + idx + "," + CCUtil.jsv(m_iconurlprop) + "," + CCUtil.jsv(m_method) + "," + CCUtil.jsv(m_visibleprop) + ");\n");
  }

  private void readAttributes(AttributeList list)
  {
    m_iconurl = list.getValue("iconurl");
    m_iconurlprop = list.getValue("iconurlprop");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    m_style = list.getValue("style");
    m_method = list.getValue("method");
    m_title = list.getValue("title");
    m_visibleprop = list.getValue("visibleprop");
    // A blank method becomes null, so no button role, protocol method or adapter event is produced
    // for it.
    if(m_method != null && m_method.trim().length() == 0)
      m_method = null;
  }

  private void fillProtocol(ProtocolItem pi)
  {
    pi.setUseBootstrap(true);
    pi.addJsLib("../HTMLBasedGUI/general/BM_ICONControls.js");
    pi.addProperty(m_iconurlprop, "String");
    pi.addProperty(m_visibleprop, "boolean");
    // Methods starting with "javascript:" are not declared as protocol methods, though
    // addDataBinding still adds an adapter event for them.
    if(m_method != null && !m_method.startsWith("javascript:"))
      pi.addMethod(m_method);
  }

  private void addDataBinding(ProtocolItem pi)
  {
    IXSDGenerationHandler xsd = pi.findXSDGenerationHandler();
    if(xsd == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
    else
    {
      xsd.addAdapterData(pi, m_iconurlprop, "xs:string");
      xsd.addAdapterData(pi, m_visibleprop, "xs:boolean");
      if(m_method != null)
        xsd.addAdapterEvent(pi, m_method);
    }
  }
}
