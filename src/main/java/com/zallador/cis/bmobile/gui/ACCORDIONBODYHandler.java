/*
 * Emits the collapsible panel of one Bootstrap accordion item. The start tag opens an outer
 * collapse div and an inner accordion-body div, and the end tag closes both, so child content
 * lands inside the panel. The start tag first finds the enclosing ACCORDIONITEMHandler among the
 * handlers above. From it the handler takes the panel id and the always-open flag, then reads
 * attributes, runs the protocol checks and writes the HTML. No initialisation script is produced.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

public class ACCORDIONBODYHandler implements ITagHandler
{

    private String m_style, m_styleclasses;

    private String m_accordionbodyid;

    private ACCORDIONITEMHandler m_accordionitemhandler;
    
    /**
     * Copied from the enclosing item, which asks its accordion handler. When true, the panel is
     * written without data-bs-parent, so Bootstrap does not close sibling panels when this one
     * opens.
     */
    private boolean m_alwaysopen;   // (inherited information)

    /**
     * (non-Javadoc)
     * 
     * @see com.zallador.cis.gui.generate.ITagHandler#generateHTMLForEndTag(java.lang.String , java.lang.StringBuffer)
     */
    @Override
    public void generateHTMLForEndTag(String p_tagName, StringBuffer p_bufferForHTML)
    {
        p_bufferForHTML.append("      </div>\n</div>"); // close the accordion body and its collapse container
        p_bufferForHTML.append("\n<!-- BMOBILE:ACCORDIONBODY end -->\n");
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.zallador.cis.gui.generate.ITagHandler#generateHTMLForStartTag(int , java.lang.String , org.xml.sax.AttributeList, com.zallador.cis.gui.generate.ITagHandler[] , java.lang.StringBuffer, com.zallador.cis.gui.protocol.ProtocolItem)
     */
    @Override
    public void generateHTMLForStartTag(int p_index, String p_tagName, AttributeList p_attributeList, ITagHandler[] p_handlersAbove, StringBuffer p_bufferForHTML, ProtocolItem p_protocolItem)
    {
        // The first ACCORDIONITEMHandler in the array is used. That item's start tag must already
        // have run, because its id is assigned there.
        for(ITagHandler t_parent : p_handlersAbove)
        {
            if(t_parent instanceof ACCORDIONITEMHandler)
            {
                m_accordionitemhandler = (ACCORDIONITEMHandler)t_parent;
                m_alwaysopen = m_accordionitemhandler.isAlwaysOpen();
                break;
            }
        }
        // Needs the item handler found above. The id is the item id plus "body", e.g. "C_7body"
        // for an item at index 7. The header writes the same id into data-bs-target and
        // aria-controls, which is what ties its button to this panel.
        m_accordionbodyid = m_accordionitemhandler.getAccordionBodyId();
        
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
    }

    // Reads the individual attributes of the tag.
    private void readAttributes(AttributeList p_attributeList)
    {
        m_style = p_attributeList.getValue("style");
        m_styleclasses = p_attributeList.getValue("styleclasses");
        // Migration runs before the null default, so a null result from it still ends up as "".
        m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses);
        m_style = (m_style == null) ? "" : m_style;
        m_styleclasses = (m_styleclasses == null) ? "" : m_styleclasses;
    }

    // Generates the HTML code for the user interface of the   BMOBILE:ACCORDIONBODY    control.
    private void generateLayoutHTML(int p_index, AttributeList p_attributeList, StringBuffer p_bufferForHTML, ProtocolItem p_protocolItem)
    {
        String t_style = "";
        String t_styleclasses = "";
        // With always-open off and an accordion id of "C_3", this yields data-bs-parent="#C_3".
        // With it on, the string is empty and nothing is added.
        String t_always_open = m_alwaysopen ? "" : " data-bs-parent=\"#"+m_accordionitemhandler.getAccordionId()+"\"";

        if(!m_style.isBlank())
            t_style = " style='" + m_style + "'";

        if(!m_styleclasses.isBlank())
            t_styleclasses = " " + m_styleclasses;

        p_bufferForHTML.append("\n<!-- BMOBILE:ACCORDIONBODY start -->\n");
        // The div is written without "show", so the panel starts closed, matching the header
        // button, which starts "collapsed" with aria-expanded false. The generated end tag closes
        // both divs opened here.
        p_bufferForHTML.append("<div id=\"" + m_accordionbodyid + "\" class=\"accordion-collapse collapse" + t_styleclasses + "\"" + t_always_open + t_style + ">\n      <div class=\"accordion-body\">\n"); //include the styleclasses (if given)
    }

    // Checks for errors concerning the use of the CONTROL tag.
    private void fillProtocol(ProtocolItem p_protocolItem)
    {
        BSUtil.errorMessagesBSVersion("BMOBILE:ACCORDIONBODY", p_protocolItem);
    }

    private void addDataBinding(ProtocolItem p_protocolItem)
    {
    }

}
