/*
 * Writes a container with a hidden file input for images and videos, and declares the upload's
 * string property with its XSD adapter entry. Enclosed videos add their ids through
 * registerVideoId while the content is written. The init script joins those ids with ";" and
 * passes them to the upload init call, with the ids of the file input and preview canvas and with
 * valueprop. The preview, upload and romu functions all forward the container variable MU_<idx>,
 * which only the init script assigns.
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

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:MEDIAUPLOAD: picks an image or video file, shows it in the enclosed
 * media preview (canvas 'CA_&lt;id&gt;') or in the enclosed videos (which register their ids) and
 * uploads it into valueprop. Enclosed buttons with "javascript:parent.onMEDIAPreview" /
 * "javascript:parent.onMEDIAUpload" call onMEDIAPreview&lt;id&gt;() / onMEDIAUpload&lt;id&gt;().
 */
public class MEDIAUPLOADHandler implements ITagHandler
{
  private int m_id;
  private String m_valueprop;
  private String m_style;
  private String m_styleclasses;
  /**
   * Video ids are kept in registration order, and that order is the order they appear in the init
   * call.
   */
  private List m_videoIds = new ArrayList();

  public int getId()
  {
    return m_id;
  }

  // The videos inside the upload show a picked video file.
  public void registerVideoId(String videoId)
  {
    // Duplicate ids are kept as given.
    m_videoIds.add(videoId);
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
  {
    // getId returns this index; it stays 0 until a start tag has been handled.
    m_id = idx;
    m_valueprop = list.getValue("valueprop");
    m_style = list.getValue("style");
    m_styleclasses = BSUtil.migrate4To5styleclasses(list.getValue("styleclasses"));
    fillProtocol(pi);
    addDataBinding(pi);
    b.append("\n<!-- BMOBILE:MEDIAUPLOAD begin -->\n");
    b.append("<div id='MU_" + idx + "' class='mediaupload" + (m_styleclasses != null ? " " + m_styleclasses : "") + "' ");
    if(m_style != null)
      b.append("style='" + m_style + "' ");
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list));
    b.append(ControlSelection.buildEventMobile(pi));
    b.append(">\n");
    // The input accepts both image and video files, and it is hidden so that only script opens it.
    b.append("<input type='file' accept='image/*,video/*' id='MF_" + idx + "' style='display:none'>\n");
    pi.addJsFunctions("function onMEDIAPreview" + idx + "() { C.previewBM_MEDIAUPLOAD(MU_" + idx + "); }\n");
    pi.addJsFunctions("function onMEDIAUpload" + idx + "() { C.uploadBM_MEDIAUPLOAD(MU_" + idx + "); }\n");
    pi.addJsFunctions("function romu" + idx + "(model) { C.romuBM_MEDIAUPLOAD(MU_" + idx + "); }\n");
  }

  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
    b.append("</div>");
    b.append("\n<!-- BMOBILE:MEDIAUPLOAD end -->\n");
  }

  // Runs after the enclosed videos were written, so all their ids are known.
  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
    StringBuffer videos = new StringBuffer();
    // The ids "V_3" and "V_8" become "V_3;V_8"; with no registered video, null is passed instead
    // of an empty string.
    for(int i = 0; i < m_videoIds.size(); i++)
    {
      if(i > 0) videos.append(";");
      videos.append(m_videoIds.get(i));
    }
    b.append("if (firstusage) MU_" + idx + " = gebid('MU_" + idx + "');\n");
    // The MF_ and CA_ ids go in as quoted string literals, while the video list and valueprop go
    // through CCUtil.jsv.
    b.append("if (firstusage) C.iccBM_MEDIAUPLOAD(MU_" + idx + ",romu" + idx + ",'MF_" + idx + "','CA_" + idx + "',"
        + CCUtil.jsv(videos.length() > 0 ? videos.toString() : null) + "," + CCUtil.jsv(m_valueprop) + ");\n");
  }

  private void fillProtocol(ProtocolItem pi)
  {
    pi.setUseBootstrap(true);
    pi.addJsLib("../HTMLBasedGUI/general/BM_MEDIAControls.js");
    // A missing valueprop only records an error.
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
