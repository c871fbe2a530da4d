/*
 * Renders an image preview area: a div holding an img whose id is CA_ followed by the id of the
 * nearest enclosing IMAGEFILEUPLOADHandler. It also registers the media script library.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

public class IMAGEPREVIEWHandler implements ITagHandler
{
  private String  m_previewstyle;
  private String  m_previewstyleclasses;
  
  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    readAttributes(list,pi);
    fillProtocol(pi);
    int imgid=-1;
    // Searches from the innermost entry down to index 1; with no upload handler found, the id
    // stays -1 and the img gets id 'CA_-1'.
    for(int i=hierarchy.length-1; i>0; i--)
    {
      if (hierarchy[i] instanceof IMAGEFILEUPLOADHandler) {
        imgid = ((IMAGEFILEUPLOADHandler) hierarchy[i]).getId();
        break;
      }
    }
    b.append("\n<!-- BMOBILE:IMAGEPREVIEW begin -->\n");
    // A missing class attribute becomes an empty string so that the class attribute is still
    // written.
    if (m_previewstyleclasses == null) {
      m_previewstyleclasses = "";
    }
    b.append("<div class='" + m_previewstyleclasses + "' ");
    b.append(ControlSelection.buildEventMobile(pi));
    
    if (m_previewstyle != null) {
      b.append("style='" + m_previewstyle + "' ");
    }
    b.append(">\n");
    b.append("<img alt='' class='");
    // Picks the responsive image class for the Bootstrap version: img-fluid for the latest,
    // img-responsive otherwise.
    if (pi.isUseLatestBootstrap()) {
      b.append("img-fluid");
    }
    else {
      b.append("img-responsive");
    }
    b.append("' id='CA_" + imgid + "' >\n");
    b.append("</div>\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("\n<!-- BMOBILE:IMAGEPREVIEW end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
  }
  
  private void fillProtocol(ProtocolItem pi)
  {
    pi.setUseBootstrap(true);
    pi.addJsLib("../HTMLBasedGUI/general/BM_MEDIAControls.js");
  }
  
  /**
   * Only previewstyle and previewstyleclasses are read; fields keep their earlier values when an
   * attribute is absent.
   */
  private void readAttributes(AttributeList list,ProtocolItem pi){
    for(int i=0; i<list.getLength(); i++) {
      if(list.getName(i).equals("previewstyle"))
      {
        m_previewstyle = list.getValue(i);
      }
      if(list.getName(i).equals("previewstyleclasses"))
      {
        m_previewstyleclasses = list.getValue(i);
      }
    }
  }
}
