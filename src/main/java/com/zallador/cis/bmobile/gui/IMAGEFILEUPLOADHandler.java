/*
 * Writes a container with a hidden image file input and three page functions, and declares the
 * upload's string property with its XSD adapter entry. The preview and upload functions forward
 * the container variable IFU_<idx> to the media script library. The init script looks the
 * container up and passes the ids of the file input and of the enclosed preview image together
 * with the value property. m_id keeps the index of the last start tag so getId can return it; it
 * is 0 before any start tag.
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
 * tag Handler for BMOBILE:IMAGEFILEUPLOAD: picks an image file, shows it in the enclosed image
 * preview (img 'CA_&lt;id&gt;') and uploads it into valueprop. Enclosed buttons with the methods
 * "javascript:parent.onIMAGEPreview" / "javascript:parent.onIMAGEUpload" call the page functions
 * onIMAGEPreview&lt;id&gt; / onIMAGEUpload&lt;id&gt; written here.
 */
public class IMAGEFILEUPLOADHandler implements ITagHandler
{
  private int m_id;
  private String m_valueprop;
  private String m_style;
  private String m_styleclasses;

  public int getId()
  {
    return m_id;
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    m_id = idx;
    m_valueprop = list.getValue("valueprop");
    m_style = list.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    fillProtocol(pi);
    addDataBinding(pi);
    b.append("\n<!-- BMOBILE:IMAGEFILEUPLOAD begin -->\n");
    b.append("<div id='IFU_" + idx + "' class='imagefileupload" + (m_styleclasses != null ? " " + m_styleclasses : "") + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
    // the file chooser, opened by the preview button
    b.append("<input type='file' accept='image/*' id='IF_" + idx + "' style='display:none'>\n");
    // The function names end in the tag index, so several uploads on one page get distinct
    // functions.
    pi.addJsFunctions("function onIMAGEPreview" + idx + "() { C.previewBM_IMAGEFILEUPLOAD(IFU_" + idx + "); }\n");
    pi.addJsFunctions("function onIMAGEUpload" + idx + "() { C.uploadBM_IMAGEFILEUPLOAD(IFU_" + idx + "); }\n");
    pi.addJsFunctions("function romu" + idx + "(model) { C.romuBM_IMAGEFILEUPLOAD(IFU_" + idx + "); }\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</div>");
    b.append("\n<!-- BMOBILE:IMAGEFILEUPLOAD end -->\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
    b.append("if (firstusage) IFU_" + idx + " = gebid('IFU_" + idx + "');\n");
    // The ids 'IF_<idx>' and 'CA_<idx>' are passed as quoted string literals, not as variables;
    // the CA_ element is not written by this handler but by the enclosed preview.
    b.append("if (firstusage) C.iccBM_IMAGEFILEUPLOAD(IFU_" + idx + ",romu" + idx + ",'IF_" + idx + "','CA_" + idx + "'," + CCUtil.jsv(m_valueprop) + ");\n");
  }

  private void fillProtocol(ProtocolItem pi)
  {
    pi.setUseBootstrap(true);
    pi.addJsLib("../HTMLBasedGUI/general/BM_MEDIAControls.js");
    // A missing valueprop only records an error, and generation goes on.
    if(m_valueprop == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "Property VALUEPROP is missing"));
    pi.addProperty(m_valueprop, "String");
  }

  private void addDataBinding(ProtocolItem pi)
  {
    IXSDGenerationHandler xsd = pi.findXSDGenerationHandler();
    if(xsd == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
    else
      xsd.addAdapterData(pi, m_valueprop, "xs:string");
  }
}
