/*
 * Emits a full-width status bar row whose inner cell and table stay open after the start tag, so
 * nested content lands inside the status cell until the end tag closes the td, table and tr. The
 * message type, short text and long text property names default to messageType, messageShortText
 * and messageLongText and may be overridden by attributes. generateHTMLForStartTag reads
 * attributes, runs XSD generation and fills the protocol before generateJavaScriptForInit uses the
 * resulting names, footer position and reset setting.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.server.CISConfig;

import org.xml.sax.AttributeList;

public class STATUSBARHandler implements ITagHandler,IGuiGenerateConstants
{
    private String m_withdistance;
    private String m_typeprop;
    private String m_shorttextprop;
    private String m_longtextprop;
    private String m_straighttext;
    private String m_resetbefore = "false";
	/**
	 * Saved in the start tag because generateJavaScriptForInit does not get the handler stack; a
	 * value of 1 marks a status bar with exactly one handler above it.
	 */
	private int m_handlersAboveLength;
    
    public void generateHTMLForStartTag(int pos, String sLocalName, AttributeList atts, ITagHandler[] handlersAbove, StringBuffer _res, ProtocolItem pi)
    {
    	m_handlersAboveLength = handlersAbove.length;
        readAttributes(atts);
        // XSD generation runs before fillProtocol and may reset the property names to their
        // defaults, so the protocol and the script see the reset names. For typeprop="errType" on
        // the first status bar of a natpage, xciBinding.msgtype is preset to "errType" and errType
        // is added as data, then m_typeprop reverts to "messageType".
        generateXSD(pi);        
        fillProtocol(pi);
        
        String accTID = TESTTOOLIDUtil.buildTestToolIdAttribute(this, atts);
        
        _res.append("\n<!-- STATUSBAR -->\n");
        _res.append("<tr>\n");
        _res.append("<td "+ControlSelection.buildEvent(pi)+"colspan='50' id=\"STATUSBARSTATUSBAR\" class='TDAroundControl' width='100%' height='0' align='center'>\n");
        // readAttributes sets m_withdistance to "false" before reading, so it is never null here;
        // "true" inserts a 3px spacer table above the bar.
        if (m_withdistance.equalsIgnoreCase("true"))
        {
            _res.append("<table role='presentation' width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" class=\"STATUSBARDistanceTable\">\n");
            _res.append("<tr><td height=\"3px\" class='TDAroundControl'>\n");
            _res.append("</td></tr>\n");
            _res.append("</table>\n");
        }
        _res.append("<table"+AccessibilityUtil.getTableRole()+"width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" class=\"STATUSBARTable\">\n");
        _res.append("<tr>\n");
        _res.append("<td class='TDAroundControl'>&nbsp;&nbsp;</td><td class='TDAroundControl' valign=\"middle\"><span id='STATUSBARIMAGE"+pos+"'></span></td>\n");
        _res.append("<td class='TDAroundControl'><div class='STATUSBARDivAfterIcon'></div></td>\n"); 
        _res.append("<td " + accTID + " nowrap='true' width=\"100%\" class=\"STATUSBARCell\" valign=\"middle\">\n");
        _res.append("<span id='STATUSBAR"+pos+"'></span>\n");
        
        // resetBeforeUpdate<pos> is always defined, but it is only registered in the init script
        // when a reset is enabled.
        pi.addJsFunctions("function reactOnModelUpdate"+pos+"(model) { CL.romuSTATUSBAR(C_"+pos+",C_IMAGE"+pos+"); } \n");
        pi.addJsFunctions("function resetBeforeUpdate"+pos+"(model) { CL.resetSTATUSBAR(C_"+pos+",C_IMAGE"+pos+"); } \n");
    }
    
    public void generateHTMLForEndTag(String sLocalName, StringBuffer _res)
    {
        _res.append("\n<!-- STATUSBAR -->\n");
        _res.append("</td></tr>\n");
        _res.append("</table>\n");
        _res.append("</td>\n");
        _res.append("</tr>\n");
    }
    
    public void generateJavaScriptForInit(int pos,String sLocalName,StringBuffer _res)
    {
        _res.append("if (firstusage) CS_"+pos+" = document.getElementById('STATUSBARSTATUSBAR');");
        _res.append("if (firstusage) C_"+pos+" = document.getElementById('STATUSBAR"+pos+"');");
        _res.append("if (firstusage) CL.iccSTATUSBAR(C_"+pos+",C);\n");
        _res.append("if (firstusage) C_IMAGE"+pos+" = document.getElementById('STATUSBARIMAGE"+pos+"');");
        
        // Only a status bar with exactly one handler above it is added as a footer object.
        if (m_handlersAboveLength == 1)
        	_res.append("if (firstusage) C.addFooterObject(CS_" + pos+");\n");
        _res.append("if (firstusage) C.registerListener(reactOnModelUpdate"+pos+");\n");
        // Resetting is enabled either globally through CISConfig or by this tag's resetbefore
        // attribute.
        if (CISConfig.getInstance().isResetStatusbarBefore() || "true".equalsIgnoreCase(m_resetbefore))
        	_res.append("if (firstusage) C.registerSwitchToOccupiedListener(resetBeforeUpdate"+pos+");\n");
        _res.append("C_"+pos+".CASA_typeprop = '"+m_typeprop+"';\n");
        _res.append("C_"+pos+".CASA_shorttextprop = '"+m_shorttextprop+"';\n");
        _res.append("C_"+pos+".CASA_longtextprop = '"+m_longtextprop+"';\n");
    }
    
    private void readAttributes(AttributeList atts)
    {
        // withdistance and the three property names are reset on each start tag, while
        // straighttext and resetbefore keep any earlier value unless an attribute overrides them.
        m_withdistance = "false";

        initDefaultStatusbarProps();
        
        for (int i=0;i<atts.getLength();i++)
        {
            if (atts.getName(i).equals("withdistance"))
                m_withdistance = atts.getValue(i);
            if (atts.getName(i).equals("typeprop"))
                m_typeprop = atts.getValue(i);
            if (atts.getName(i).equals("shorttextprop"))
                m_shorttextprop = atts.getValue(i);
            if (atts.getName(i).equals("longtextprop"))
                m_longtextprop = atts.getValue(i);
            if (atts.getName(i).equals("straighttext"))
                m_straighttext = atts.getValue(i);
            if (atts.getName(i).equals("resetbefore"))
                m_resetbefore = atts.getValue(i);
        }
    }

    /**
     * Also called from generateXSD after the first status bar has preset its bindings.
     */
    private void initDefaultStatusbarProps()
    {
        m_typeprop = "messageType";
        m_shorttextprop = "messageShortText";
        m_longtextprop = "messageLongText";
    }
    
    private void fillProtocol(ProtocolItem pi)
    {
        if (m_typeprop == null)
        {
            if (pi.isAdminLayoutWarnings())
                pi.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property TYPEPROP is not set");
            else
                pi.addMessage(new Message(Message.TYPE_ERROR,"Attribute TYPEPROP is not set"));
        }
        if (m_shorttextprop == null)
        {
            if (pi.isAdminLayoutWarnings())
                pi.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property SHORTTEXTPROP is not set");
            else
                pi.addMessage(new Message(Message.TYPE_ERROR,"Attribute SHORTTEXTPROP is not set"));
        }
        if (m_longtextprop == null)
        {
            if (pi.isAdminLayoutWarnings())
                pi.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property LONGTEXTPROP is not set");
            else
                pi.addMessage(new Message(Message.TYPE_ERROR,"Attribute LONGTEXTPROP is not set"));
        }

        pi.addProperty(m_typeprop,"String",true);
        pi.addProperty(m_shorttextprop,"String",true);
        pi.addProperty(m_longtextprop,"String",true);
    }
    
    private void generateXSD(ProtocolItem pi)
    {
        IXSDGenerationHandler xsdGen = pi.findXSDGenerationHandler();
        if (xsdGen != null)
        {
            XSDGenerationAddon xsd = (XSDGenerationAddon)xsdGen;
            if (!xsd.isSwitchedOn())
                return;
            
            // XSD data and bindings are only produced for pages whose page tag is natpage.
            if (!xsd.isPageTagName("natpage"))
                return;
            
            // The default-statusbar flag is shared on the XSD addon, so only the first status bar
            // processed with it presets the xciBinding message properties.
            boolean bAddDefaultProperties = !xsd.hasDefaultStatusbar();
            if (bAddDefaultProperties)
            {
                xsd.setHasDefautlStatusbar(true);
                pi.presetAdapterProperty("xciBinding.msgtype", m_typeprop);
                pi.presetAdapterProperty("xciBinding.msgshort", m_shorttextprop);
                pi.presetAdapterProperty("xciBinding.msglong", m_longtextprop);
            }
            
            // Default names are not added as XSD data; only overridden names are.
            if (!"messageType".equals(m_typeprop))
                xsd.addSimpleData(pi, m_typeprop);
            
            if (!"messageShortText".equals(m_shorttextprop))
                xsd.addSimpleData(pi, m_shorttextprop);
            
            if (!"messageLongText".equals(m_longtextprop))
                xsd.addSimpleData(pi, m_longtextprop);
            
            if (bAddDefaultProperties)
                initDefaultStatusbarProps();
            
            // Straight text is preset as a binding only when the attribute is present and not
            // empty.
            if (m_straighttext != null && m_straighttext.length() > 0)
                pi.presetAdapterProperty("xciBinding.msgstraighttext", m_straighttext);
        }
    }
}
