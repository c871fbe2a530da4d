/*
 * Renders a media preview: it reads the tag's attributes, registers Bootstrap and the media
 * controls script on the protocol item, and emits a responsive container that holds a canvas. The
 * canvas id comes from the nearest enclosing MEDIAUPLOADHandler on the handler stack, which ties
 * the preview to that upload control.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

public class MEDIAPREVIEWHandler implements ITagHandler
{
  private String m_previewstyle;
  private String m_previewstyleclasses;
  private String m_aspectratio;

  public void generateHTMLForStartTag(int idx, String aTagName, AttributeList pAtts, ITagHandler[] pStack, StringBuffer pHtml, ProtocolItem pProtocolItem)
  {
    readAttributes(pAtts, pProtocolItem);
    fillProtocol(pProtocolItem);

    int uploadID = -1;
    // Walks the stack from the innermost handler outward and stops at the first
    // MEDIAUPLOADHandler. Index 0 is not examined. With no match, uploadID stays -1 and the canvas
    // id becomes CA_-1.
    for (int i = pStack.length - 1; i > 0; i--)
    {
      if (pStack[i] instanceof MEDIAUPLOADHandler)
      {
        uploadID = ((MEDIAUPLOADHandler)pStack[i]).getId();
        break;
      }
    }

    pHtml.append("\n<!-- BMOBILE:MEDIAPREVIEW begin -->\n");

    if (m_previewstyleclasses == null)
    {
      m_previewstyleclasses = "";
    }
    if (m_aspectratio == null)
    {
      m_aspectratio = "16by9";
    }

    // With no attributes set, this yields " embed-responsive embed-responsive-16by9" before BSUtil
    // migrates the class names.
    m_previewstyleclasses = m_previewstyleclasses + " embed-responsive embed-responsive-" + m_aspectratio;
    m_previewstyleclasses = BSUtil.migrate4To5styleclasses(m_previewstyleclasses);

    pHtml.append("<div class='").append(m_previewstyleclasses).append("' ");
    pHtml.append(ControlSelection.buildEventMobile(pProtocolItem));

    if (m_previewstyle != null)
    {
      pHtml.append("style='" + m_previewstyle + "' ");
    }
    pHtml.append(">\n");
    pHtml.append("<canvas class='embed-responsive-item' id='CA_" + uploadID + "' ");
    pHtml.append("></canvas>\n");
    pHtml.append("</div>\n");
  }

  public void generateJavaScriptForInit(int idx, String aTagName, StringBuffer pJScript)
  {
  }

  public void generateHTMLForEndTag(String aTagName, StringBuffer pHtml)
  {
    pHtml.append("\n<!-- BMOBILE:MEDIAUPREVIEW end -->\n");
  }


  private void fillProtocol(ProtocolItem item)
  {
    item.setUseBootstrap(true);
    item.addJsLib("../HTMLBasedGUI/general/BM_MEDIAControls.js");
  }

  private void readAttributes(AttributeList atts, ProtocolItem pi)
  {
    // Attribute names not listed here are ignored. Attributes that are absent leave the fields as
    // they were.
    for (int i = 0; i < atts.getLength(); i++)
    {
      if (atts.getName(i).equals("previewstyle"))
      {
        m_previewstyle = atts.getValue(i);
      }

      if (atts.getName(i).equals("previewstyleclasses"))
      {
        m_previewstyleclasses = atts.getValue(i);
      }

      if (atts.getName(i).equals("aspectratio"))
      {
        m_aspectratio = atts.getValue(i);
      }
    }
  }
}
