/*
 * Renders a short text label, written as a div, or as a span when placed inside a horizontal bar.
 * The text comes either from a literal name, a text id or a bound name property. The start tag
 * reads attributes, registers the script library, properties and adapter data, then writes the
 * whole element including its closing tag and a romu update function. The init script passes the
 * element, the romu function, the name property and the straighttext flag to the client side.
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
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

public class BARTEXTHandler implements ITagHandler
{

    private String m_name, m_nameprop, m_textid;

    private String m_style, m_styleclasses;
    
    private String m_straighttext;
    
    public BARTEXTHandler()
    {
        super();
        // straighttext defaults to "false", so without the attribute the name is XML-decoded
        // before output.
        m_straighttext = "false";
    }

    @Override
    public void generateHTMLForStartTag(int p_index, String p_tagName, AttributeList p_attributeList, ITagHandler[] p_handlersAbove, StringBuffer p_bufferForHTML, ProtocolItem p_protocolItem)
    {
        readAttributes(p_attributeList);
        fillProtocol(p_protocolItem);
        addDataBinding(p_attributeList, p_protocolItem);

        String t_styleclasses = "bartext";
        if (m_styleclasses != null)
            t_styleclasses += " " + m_styleclasses;

        p_bufferForHTML.append("\n<!-- BMOBILE:BARTEXT begin -->\n");

        // Any HORIZONTALBARHandler anywhere among the handlers above switches the element to a
        // span, so the text sits inline in the bar.
        String t_tagname = "div";
        // Check if there is a horizontal bar in the stack. If yes then we use a span instead of div to make a single text bar
        for(int i=0;i<p_handlersAbove.length;i++)
        {
            if(p_handlersAbove[i] instanceof HORIZONTALBARHandler)
            {
                t_tagname = "span";
                break;
            }
        }

        // The id "CT_" plus the index is the same name used by the romu function and the init
        // call.
        p_bufferForHTML.append("<" + t_tagname + " id='CT_" + p_index + "' ");
        p_bufferForHTML.append("class='" + t_styleclasses + "' ");
        if (m_style != null)
            p_bufferForHTML.append("style='" + m_style + "' ");
        p_bufferForHTML.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, p_attributeList) + " ");
        p_bufferForHTML.append(ControlSelection.buildEventMobile(p_protocolItem));
        p_bufferForHTML.append(">");
        // Raw output only for straighttext "true". Otherwise the name is XML-decoded and then
        // passed through StringMgmt.convertDoubleTildeToUTag.
        if ("true".equalsIgnoreCase(m_straighttext))
            p_bufferForHTML.append(m_name);
        else
            p_bufferForHTML.append(StringMgmt.convertDoubleTildeToUTag(StringMgmt.decodeXMLAttributeValue(m_name)));
        p_bufferForHTML.append("</"+t_tagname+">\n");

        // The element is fully closed within the start tag, which is why generateHTMLForEndTag
        // writes nothing.
        p_protocolItem.addJsFunctions("function romu" + p_index + "(model) { C.romuBARTEXT(CT_" + p_index + "); }\n");

        p_bufferForHTML.append("\n<!-- BMOBILE:BARTEXT end -->\n");

    }

    @Override
    public void generateHTMLForEndTag(String p_tagName, StringBuffer p_bufferForHTML)
    {
    }

    @Override
    public void generateJavaScriptForInit(int p_index, String p_tagName, StringBuffer p_bufferForJS)
    {
        p_bufferForJS.append("if (firstusage) C.iccBARTEXT(CT_" + p_index + ",romu" + p_index + "," + CCUtil.jsv(m_nameprop) + "," + CCUtil.jsv(m_straighttext) + ");\n");

    }

    private void fillProtocol(ProtocolItem p_protocolItem)
    {
        p_protocolItem.addJsLib("../HTMLBasedGUI/general/BM_TEXTControls.js");
        p_protocolItem.setUseBootstrap(true);
        p_protocolItem.addProperty(m_nameprop, "String");
        if (m_textid != null && !m_textid.equals(""))
            p_protocolItem.addTextId(m_textid);
    }

    private void readAttributes(AttributeList p_attributeList)
    {
        // The attributes are scanned by position. If a name occurs more than once, the last value
        // wins.
        for (int i = 0; i < p_attributeList.getLength(); i++)
        {
            if (p_attributeList.getName(i).equals("styleclasses"))
                m_styleclasses = p_attributeList.getValue(i);
            if (p_attributeList.getName(i).equals("style"))
                m_style = p_attributeList.getValue(i);
            if (p_attributeList.getName(i).equals("name"))
                m_name = p_attributeList.getValue(i);
            if (p_attributeList.getName(i).equals("nameprop"))
                m_nameprop = p_attributeList.getValue(i);
            if (p_attributeList.getName(i).equals("textid"))
                m_textid = p_attributeList.getValue(i);
            if (p_attributeList.getName(i).equals("straighttext"))
                m_straighttext = p_attributeList.getValue(i).toLowerCase();
        }

        // A non-empty text id replaces any literal name, e.g. textid "t5" gives "$t5". Style class
        // migration happens after the loop, on a possibly null value.
        if (m_textid != null && !m_textid.equals(""))
            m_name = "$" + m_textid;
        m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses);
    }

    private void addDataBinding(AttributeList p_attributeList, ProtocolItem p_protocolItem)
    {
        IXSDGenerationHandler t_xsdGenerationHandler = p_protocolItem.findXSDGenerationHandler();
        if(t_xsdGenerationHandler == null)
        {
            Message t_message = new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found");
            p_protocolItem.addMessage(t_message);
        }
        else
            t_xsdGenerationHandler.addMappedAdapterData(p_attributeList, p_protocolItem, m_nameprop, "string");
    }

}
