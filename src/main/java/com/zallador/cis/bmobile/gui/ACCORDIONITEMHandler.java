/*
 * Renders one item of a Bootstrap accordion as a div that encloses the header and body tags nested
 * inside it. The start tag finds the enclosing ACCORDIONHandler, assigns the id "C_" plus the
 * control index, parses attributes including an optional open method, then registers properties,
 * methods and adapter data. Below Bootstrap 5 it writes no start markup and no init script. The
 * header and body handlers query this object for the body id, the accordion id and the always-open
 * flag. For that reason this item's start tag has to run before theirs.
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

public class ACCORDIONITEMHandler implements ITagHandler
{

    private String m_style, m_styleclasses;

    /**
     * The id field is filled in the start tag and is the base for the body id handed to child
     * handlers.
     */
    private String m_visibleprop, m_invisiblemode, m_openedprop, m_accordionitemid, m_openmethod;

    private ACCORDIONHandler m_accordionhandler;
    
    /**
     * m_rendered records whether the opening div was written. The init script is generated only
     * when it was.
     */
    private boolean m_ismodal, m_isjavascript, m_rendered;

    /**
     * (non-Javadoc)
     * 
     * @see com.zallador.cis.gui.generate.ITagHandler#generateHTMLForEndTag(java.lang.String , java.lang.StringBuffer)
     */
    @Override
    public void generateHTMLForEndTag(String p_tagName, StringBuffer p_bufferForHTML)
    {
        p_bufferForHTML.append("</div>\n"); // close the accordionitem
        p_bufferForHTML.append("\n<!-- BMOBILE:ACCORDIONITEM end -->\n");
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.zallador.cis.gui.generate.ITagHandler#generateHTMLForStartTag(int , java.lang.String , org.xml.sax.AttributeList, com.zallador.cis.gui.generate.ITagHandler[] , java.lang.StringBuffer, com.zallador.cis.gui.protocol.ProtocolItem)
     */
    @Override
    public void generateHTMLForStartTag(int p_index, String p_tagName, AttributeList p_attributeList, ITagHandler[] p_handlersAbove, StringBuffer p_bufferForHTML, ProtocolItem p_protocolItem)
    {
        // The first ACCORDIONHandler in the array becomes the parent. isAlwaysOpen and
        // getAccordionId forward to it.
        for(ITagHandler t_parent : p_handlersAbove)
        {
            if(t_parent instanceof ACCORDIONHandler)
            {
                m_accordionhandler = (ACCORDIONHandler)t_parent;
                break;
            }
        }
        
        m_accordionitemid = getAccordionId(p_index);
        
        readAttributes(p_attributeList);
        fillProtocol(p_protocolItem);
        addDataBinding(p_protocolItem);
        generateLayoutHTML(p_index, p_attributeList, p_bufferForHTML, p_protocolItem);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.zallador.cis.gui.generate.ITagHandler#generateJavaScriptForInit(int , java.lang.String , java.lang.StringBuffer)
     */
    @Override
    public void generateJavaScriptForInit(int p_index, String p_tagName, StringBuffer p_bufferForJS)
    {
        // Nothing to initialise when the start tag produced nothing (below Bootstrap 5).
        if(!m_rendered)
            return;
        p_bufferForJS.append("if (firstusage) " + m_accordionitemid + " = gebid('" + m_accordionitemid + "');\n");
        // The argument order must match the client-side item init: element variable, romu
        // function, opened property, open method, visible property and invisible mode.
        p_bufferForJS.append("if (firstusage) C.iccACCORDIONITEM(" + m_accordionitemid + ", romu" + p_index + ", " + CCUtil.jsv(m_openedprop) + "," + CCUtil.jsv(m_openmethod) + "," + CCUtil.jsv(m_visibleprop) + "," + CCUtil.jsv(m_invisiblemode) + ");\n");
    }

    // Reads the individual attributes of the tag.
    private void readAttributes(AttributeList p_attributeList)
    {
        m_style = p_attributeList.getValue("style");
        m_styleclasses = p_attributeList.getValue("styleclasses");
        m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses);
        m_style = (m_style == null) ? "" : m_style;
        m_styleclasses = (m_styleclasses == null) ? "" : m_styleclasses;
        m_visibleprop = p_attributeList.getValue("visibleprop");
        m_invisiblemode = p_attributeList.getValue("invisiblemode");
        m_openedprop = p_attributeList.getValue("openedprop");
        
        m_openmethod = p_attributeList.getValue("openmethod");
        // A blank open method counts as absent. A "modal:" or "javascript:" prefix is handled on
        // the client only. Any other non-blank value is treated as a server method name, e.g.
        // "onOpen" is registered as a method and as an adapter event.
        if (m_openmethod != null)   
        {
            if (m_openmethod.isBlank())
                m_openmethod = null;
            else if (m_openmethod.indexOf("modal:") == 0)
                m_ismodal = true;   
            else if (m_openmethod.indexOf("javascript:") == 0)
                m_isjavascript = true;   
        }
    }

    // Generates the HTML code for the user interface of the BMOBILE:Accordionitem control.
    private void generateLayoutHTML(int p_index, AttributeList p_attributeList, StringBuffer p_bufferForHTML, ProtocolItem p_protocolItem)
    {
        String t_style = "";
        String t_styleclasses = "";

        if(!m_styleclasses.isBlank()) 
            t_styleclasses = " " + m_styleclasses;

        if(!m_style.isBlank())
            t_style = " style='" + m_style + "'";

        // Style strings are built first, but the version check comes before any output. Below
        // Bootstrap 5 the method returns with m_rendered still false and no romu function
        // registered.
        if(p_protocolItem.getBootstrapVersion() < 5)
            return;
        m_rendered = true;
        
        p_bufferForHTML.append("\n<!-- BMOBILE:ACCORDIONITEM start -->\n");
        p_bufferForHTML.append("<div id='" + m_accordionitemid + "' class='accordion-item" + t_styleclasses + "' " + t_style
            + TESTTOOLIDUtil.buildTestToolIdAttribute(this, p_attributeList) + ControlSelection.buildEventMobile(p_protocolItem) + ">"); //include the styleclasses (if given)

        // The romu function for this index forwards to the client-side item update with this
        // item's element variable. The init call passes it by name.
        p_protocolItem.addJsFunctions("function romu" + p_index + "(model) { C.romuACCORDIONITEM(" + m_accordionitemid + ") }\n");
    }
    
    // Delegates to the parent accordion handler.
    boolean isAlwaysOpen()
    {
        // Requires a parent accordion handler found in the start tag.
        return m_accordionhandler.isAlwaysOpen();
    }

    // The id of the accordion-body tag
    String getAccordionBodyId()
    {
        // E.g. item "C_7" gives "C_7body". The header uses this id as its collapse target and the
        // body uses it as its element id, so both must derive it from here.
        return m_accordionitemid+"body";
    }
    
    // The id of the accordion tag
    String getAccordionId()
    {
        // Returns the enclosing accordion's id. The int overload below returns this item's own id
        // instead.
        return m_accordionhandler.getAccordionId();
    }

    // Initialize the AccordionItem id
    private String getAccordionId(int p_index)
    {
        // E.g. index 7 gives "C_7".
        return "C_" + p_index;
    }

    // Checks for errors concerning the use of the CONTROL tag.
    private void fillProtocol(ProtocolItem p_protocolItem)
    {
        BSUtil.errorMessagesBSVersion("BMOBILE:ACCORDIONITEM", p_protocolItem);
        p_protocolItem.addProperty(m_visibleprop, "boolean");
        p_protocolItem.addProperty(m_openedprop, "boolean");
        // Only a plain server method is registered. The modal and javascript forms are skipped,
        // and the same condition guards the adapter event below.
        if (m_openmethod != null && !m_ismodal && !m_isjavascript) 
            p_protocolItem.addMethod(m_openmethod);
    }

    // Adds data binding to the p_protocolItem for the visibleprop, openedprop and openmethod attribute.
    private void addDataBinding(ProtocolItem p_protocolItem)
    {
        IXSDGenerationHandler t_xsdGenerationHandler = p_protocolItem.findXSDGenerationHandler();
        if(t_xsdGenerationHandler == null)
        {
            Message t_message = new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found");
            p_protocolItem.addMessage(t_message);
        }
        else
        {
            // Both visibility and opened state bind as xs:boolean. In fillProtocol the same
            // properties are declared as "boolean".
            t_xsdGenerationHandler.addAdapterData(p_protocolItem, m_visibleprop, "xs:boolean");
            t_xsdGenerationHandler.addAdapterData(p_protocolItem, m_openedprop, "xs:boolean");
            if (m_openmethod != null && !m_ismodal && !m_isjavascript)
                t_xsdGenerationHandler.addAdapterEvent(p_protocolItem, m_openmethod);
        }
    }

}
