/*
 * Opens and closes a split cell by delegating to the nearest enclosing VSPLITHandler or
 * HSPLITHandler, whichever is found first scanning from the innermost handler outward. The handler
 * stack is kept from the start tag because the end-tag call does not receive it, so the start tag
 * must come first. With no split handler above, nothing is emitted.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

public class SPLITCELLHandler implements ITagHandler
{
    ITagHandler[] m_handlersAbove;

    public void generateHTMLForStartTag(int pos, String sLocalName, AttributeList atts, ITagHandler[] handlersAbove, StringBuffer _res, ProtocolItem pi)
    {
    	this.m_handlersAbove = handlersAbove;

        for (int i=handlersAbove.length-1;i>=0;i--)
        {
            if (handlersAbove[i] instanceof VSPLITHandler)
            {
                ((VSPLITHandler)handlersAbove[i]).generateHTMLForSplitCellStartTag(atts,_res,pi);
                break;
            }
            else if (handlersAbove[i] instanceof HSPLITHandler)
            {
                ((HSPLITHandler)handlersAbove[i]).generateHTMLForSplitCellStartTag(atts,_res,pi);
                break;
            }
        }
    }

    public void generateHTMLForEndTag(String sLocalName, StringBuffer _res)
    {
        for (int i=m_handlersAbove.length-1;i>=0;i--)
        {
            if (m_handlersAbove[i] instanceof VSPLITHandler)
            {
                ((VSPLITHandler)m_handlersAbove[i]).generateHTMLForSplitCellEndTag(_res);
                break;
            }
            else if (m_handlersAbove[i] instanceof HSPLITHandler)
            {
                ((HSPLITHandler)m_handlersAbove[i]).generateHTMLForSplitCellEndTag(_res);
                break;
            }
        }
    }

    public void generateJavaScriptForInit(int pos,String sLocalName,StringBuffer _res)
    {
    }
}
