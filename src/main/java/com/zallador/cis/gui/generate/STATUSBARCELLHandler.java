/*
 * Emits a status bar as a single table cell with a nested table holding an image span and a text
 * span, both named by the tag position. The script registered in the start tag calls
 * CL.romuSTATUSBAR with C_<pos> and C_IMAGE<pos>, which generateJavaScriptForInit assigns from
 * those span ids and registers as a model listener. The message property names are fixed to
 * messageType, messageShortText and messageLongText.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

public class STATUSBARCELLHandler implements ITagHandler,IGuiGenerateConstants
{
    /**
     * colspan and rowspan are written into the td unquoted, so their attribute text is copied as
     * is.
     */
    String m_width = "100%",m_colspan = "1",m_rowspan="1";
    
    public void generateHTMLForStartTag(int pos,String sLocalName,AttributeList atts,ITagHandler[] handlersAbove, StringBuffer _res,ProtocolItem pi)
    {
        readAttributes(atts);
        fillProtocol(pi);
        generateXSD(pi, atts);
        
        _res.append("\n<!-- STATUSBAR -->\n");
        _res.append("<td width=\""+m_width+"\" "+ControlSelection.buildEvent(pi)+" id=\"STATUSBARSTATUSBAR\" class='TDAroundControl' align='center' colspan="+m_colspan+" rowspan="+m_rowspan+">\n");
        _res.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" class=\"STATUSBARTable\">\n");
        _res.append("<tr>\n");
        _res.append("<td class='TDAroundControl'>&nbsp;&nbsp;</td><td class='TDAroundControl' valign=\"middle\"><span id='STATUSBARIMAGE"+pos+"'></span></td>\n");
        _res.append("<td class='TDAroundControl'><div class='STATUSBARDivAfterIcon'></div></td>\n");
        _res.append("<td nowrap='true' width=\"100%\" class=\"STATUSBARCell\" valign=\"middle\">\n");
        _res.append("<span id='STATUSBAR"+pos+"'></span>\n");
        _res.append("</td></tr>\n");
        _res.append("</table>\n");
        _res.append("</td>\n");
        _res.append("\n<!-- STATUSBAR -->\n");

        pi.addJsFunctions("function reactOnModelUpdate"+pos+"(model) { CL.romuSTATUSBAR(C_"+pos+",C_IMAGE"+pos+"); } \n");
    }
    
    /**
     * The start tag already closes all of its markup, so the end tag adds nothing.
     */
    public void generateHTMLForEndTag(String sLocalName, StringBuffer _res)
    {
    }
    
    public void generateJavaScriptForInit(int pos,String sLocalName,StringBuffer _res)
    {
        // Each assignment runs only on first use, so the element references and the listener are
        // set up once, while the three property names below are reassigned on every init.
        _res.append("if (firstusage) CS_"+pos+" = document.getElementById('STATUSBARSTATUSBAR');");
        _res.append("if (firstusage) C_"+pos+" = document.getElementById('STATUSBAR"+pos+"');");
        _res.append("if (firstusage) CL.iccSTATUSBAR(C_"+pos+",C);\n");
        _res.append("if (firstusage) C_IMAGE"+pos+" = document.getElementById('STATUSBARIMAGE"+pos+"');");

        _res.append("if (firstusage) C.registerListener(reactOnModelUpdate"+pos+");\n");
        _res.append("C_"+pos+".CASA_typeprop = 'messageType';\n");
        _res.append("C_"+pos+".CASA_shorttextprop = 'messageShortText';\n");
        _res.append("C_"+pos+".CASA_longtextprop = 'messageLongText';\n");
    }
    
    private void readAttributes(AttributeList atts)
    {
        for (int i=0;i<atts.getLength();i++)
        {
            if (atts.getName(i).equals("width"))
            	m_width = ControlStyleAttribute.normalizePx(atts.getValue(i), "100%");
            if (atts.getName(i).equals("colspan"))
                m_colspan = atts.getValue(i);
            if (atts.getName(i).equals("rowspan"))
                m_rowspan = atts.getValue(i);
        }
    }

    private void fillProtocol(ProtocolItem pi)
    {
    }

    public void generateXSD(ProtocolItem pi, AttributeList atts)
    {
        IXSDGenerationHandler xsdGen = pi.findXSDGenerationHandler();
        if (xsdGen != null)
        {
            XSDGenerationAddon xsd = (XSDGenerationAddon)xsdGen;
            if (!xsd.isSwitchedOn())
                return;
            // The whole attribute list is passed on, so the XSD addon decides which attributes
            // become data or methods.
            xsd.addDataAndMethods(pi, atts);
        }
    }
}
