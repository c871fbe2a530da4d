/*
 * Renders the clickable header of a Bootstrap accordion item: a div holding a collapse-toggle
 * button whose target is the sibling body panel of the same item. Nothing is produced below
 * Bootstrap 5. Otherwise the start tag finds the enclosing ACCORDIONITEMHandler, derives ids from
 * the control index, reads attributes, registers text ids, properties and adapter data, writes the
 * button and registers a romu update function. The button may contain an image icon (delegated to
 * a nested ICONHandler) or a font-icon span, then a label span and an optional badge span. The
 * JavaScript init later reuses the ids and sub-ids stored during the start tag, so it depends on
 * that call having run first.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.generate.SimpleAttributeList;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

public class ACCORDIONHEADERHandler implements ITagHandler
{

    private String m_name, m_nameprop, m_straighttext, m_textid;

    private String m_style, m_styleclasses;
    
    private String m_iconfont, m_iconfontprop;
    
    private String m_iconurl, m_iconurlprop;
    
    private String m_iconstyleclasses;
    
    private String m_iconfontstyleclasses;
    
    private String m_badge, m_badgeprop;
    
    private String m_badgestyleclasses;

    private ACCORDIONITEMHandler m_accordionitemhandler;
    
    private ICONHandler m_iconhandler;
    
    private ITagHandler[] m_handlersAbove;

    private String m_accordionheaderid;
    
    private String m_buttonspanId;
    
    private String m_iconfontspanid;
    
    private String m_badgespanId;

    /**
     * Page control index reserved for the nested ICONHandler. Its init script is generated under
     * this index, not under the header's own index.
     */
    private int m_iconid;
    
    private boolean m_ismodal;
    
    private boolean m_isjavascript;

    /**
     * Set from the header's style classes and turned into a dark theme data attribute on the
     * header div.
     */
    private boolean m_isdark;
    
    /**
     * (non-Javadoc)
     * 
     * @see com.zallador.cis.gui.generate.ITagHandler#generateHTMLForEndTag(java.lang.String , java.lang.StringBuffer)
     */
    @Override
    public void generateHTMLForEndTag(String p_tagName, StringBuffer p_bufferForHTML)
    {
        p_bufferForHTML.append("\n<!-- BMOBILE:ACCORDIONHEADER end -->\n");
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.zallador.cis.gui.generate.ITagHandler#generateHTMLForStartTag(int , java.lang.String , org.xml.sax.AttributeList, com.zallador.cis.gui.generate.ITagHandler[] , java.lang.StringBuffer, com.zallador.cis.gui.protocol.ProtocolItem)
     */
    @Override
    public void generateHTMLForStartTag(int p_index, String p_tagName, AttributeList p_attributeList, ITagHandler[] p_handlersAbove, StringBuffer p_bufferForHTML, ProtocolItem p_protocolItem)
    {
        // Below Bootstrap 5, no field is set and no HTML is written. generateJavaScriptForInit
        // recognises this case by the still-null header id.
        if(p_protocolItem.getBootstrapVersion() < 5)
            return;
        
        // The item handler supplies the body id used as the button's collapse target, so a header
        // outside an accordion item has no target to point at.
        for(ITagHandler t_parent : p_handlersAbove)
        {
            if(t_parent instanceof ACCORDIONITEMHandler)
            {
                m_accordionitemhandler = (ACCORDIONITEMHandler)t_parent;
                break;
            }
        }
        
        // E.g. index 12 gives "C_12". All sub-ids (button, label span, icon span, badge span) are
        // built from this id.
        m_accordionheaderid = getAccordionHeaderId(p_index);
        // Kept so the nested ICONHandler can receive the same handler stack in generateLayoutHTML.
        m_handlersAbove = p_handlersAbove;
        
        readAttributes(p_attributeList);
        fillProtocol(p_protocolItem);
        addDataBinding(p_protocolItem);
        generateLayoutHTML(p_index, p_attributeList, p_bufferForHTML, p_protocolItem);

        // The romu function for this index forwards to the client-side header update with the
        // header's element variable. The same name is passed to the init call below.
        p_protocolItem.addJsFunctions("function romu" + p_index + "(model) { C.romuACCORDIONHEADER(" + m_accordionheaderid + ") }\n");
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
        if(m_accordionheaderid == null)
            return;
        // On first use, a script variable named after the id is bound to the header element. The
        // following init call receives that variable.
        p_bufferForJS.append("if (firstusage) " + m_accordionheaderid + " = gebid('" + m_accordionheaderid + "');\n");
        // The argument order must match the client-side init function: element, update function,
        // name property, straighttext, text id, label span id, icon font property and span id,
        // badge property and span id. Only the label span id is quoted here; the other values go
        // through CCUtil.jsv.
        p_bufferForJS.append("if (firstusage) C.iccACCORDIONHEADER(" + m_accordionheaderid + ", romu" + p_index + ", " 
            + CCUtil.jsv(m_nameprop) + ", " + CCUtil.jsv(m_straighttext) + "," + CCUtil.jsv(m_textid) + ", '" + m_buttonspanId 
            + "'," + CCUtil.jsv(m_iconfontprop) + "," + CCUtil.jsv(m_iconfontspanid) + "," + CCUtil.jsv(m_badgeprop) + "," + CCUtil.jsv(m_badgespanId) + ");\n");
        
        // The nested icon is a separate control with its own index, so its init is emitted here
        // rather than by the page-level walk.
        if(m_iconhandler != null)
            m_iconhandler.generateJavaScriptForInit(m_iconid, "bmobile:icon", p_bufferForJS);
    }

    // Reads the individual attributes of the tag.
    private void readAttributes(AttributeList p_attributeList)
    {
        m_style = p_attributeList.getValue("style");
        m_styleclasses = p_attributeList.getValue("styleclasses");
        m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses);
        m_style = (m_style == null) ? "" : m_style;
        m_styleclasses = (m_styleclasses == null) ? "" : m_styleclasses;
        
        m_name = p_attributeList.getValue("name");
        m_nameprop = p_attributeList.getValue("nameprop");
        m_straighttext = p_attributeList.getValue("straighttext");
        m_textid = p_attributeList.getValue("textid");
        
        m_iconfont  = p_attributeList.getValue("iconfont");
        m_iconfontprop = p_attributeList.getValue("iconfontprop");
        
        m_iconurl = p_attributeList.getValue("iconurl");
        m_iconurlprop = p_attributeList.getValue("iconurlprop");
        // Icon, icon-font and badge classes are migrated, but unlike the header's own classes they
        // are not defaulted to "". A null value later means "no class attribute".
        m_iconstyleclasses = BSUtil.migrate4To5styleclasses(p_attributeList.getValue("iconstyleclasses"));
        
        m_iconfontstyleclasses = BSUtil.migrate4To5styleclasses(p_attributeList.getValue("iconfontstyleclasses"));
        
        m_badge = p_attributeList.getValue("badge");
        m_badgeprop = p_attributeList.getValue("badgeprop");
        m_badgestyleclasses = BSUtil.migrate4To5styleclasses(p_attributeList.getValue("badgestyleclasses"));
        
        // A non-empty text id replaces the literal name with a "$"-prefixed reference, e.g. textid
        // "hdr1" gives "$hdr1". The label then renders that reference.
        if (m_textid != null && !m_textid.equals(""))
            m_name = "$" + m_textid;
        
        // Light text classes mark the header as sitting on a dark background. Checking happens
        // after migration, so a migrated class name is what is matched.
        if(m_styleclasses != null && (m_styleclasses.contains("text-white") || m_styleclasses.contains("text-light"))  )
            m_isdark = true;
        
    }

    // Generates the HTML code for the user interface of the BMOBILE:ACCORDIONHEADER control.
    private void generateLayoutHTML(int p_index, AttributeList p_attributeList, StringBuffer p_bufferForHTML, ProtocolItem p_protocolItem)
    {
        String t_styleclasses = "";
        String t_name = "";
        String t_iconfont = "";
        String t_iconfontstyleclasses = "";
        String t_badgestyleclasses = "";
        String t_badge = "";
        String t_style = "";
        String t_dark = "";
        // All sub-ids share the header id as prefix. E.g. "C_12" yields C_12_btn, C_12_btnspan,
        // C_12_iconfont and C_12_badge.
        String t_buttonid = m_accordionheaderid + "_btn";
        m_buttonspanId = m_accordionheaderid + "_btnspan";
        m_iconfontspanid = m_accordionheaderid + "_iconfont";
        m_badgespanId = m_accordionheaderid + "_badge";

        // A static label is written only when no name property is bound and the name has visible
        // text. With nameprop set, the label span starts empty. straighttext "true" writes the
        // name raw; any other value XML-decodes it first.
        if (m_nameprop == null && !(m_name == null || m_name.isBlank()))
        {
            if ("true".equalsIgnoreCase(m_straighttext))
                t_name = m_name;
            else
                t_name = StringMgmt.decodeXMLAttributeValue(m_name);
        }
        
        if(!m_styleclasses.isBlank()) 
            t_styleclasses = " " + m_styleclasses;

        if (!m_style.isBlank())
            t_style = " style='" + m_style + "'";
        
        // This check is made whenever the textid attribute is present, including when it is empty.
        // In that case the label span id gets a "$" prefix, e.g. "$C_12_btnspan".
        if (m_textid != null)
            m_buttonspanId = "$" + m_buttonspanId;

        if (m_isdark)
            t_dark = " " + BSUtil.getDataName("theme") + "=\"dark\"";
        
        p_bufferForHTML.append("\n<!-- BMOBILE:ACCORDIONHEADER start -->\n");
        // The button starts "collapsed" with aria-expanded false and toggles the collapse whose id
        // is the item's body id. Its class list, style and the optional dark theme attribute come
        // from the tag attributes.
        p_bufferForHTML.append("<div id='" + m_accordionheaderid + "' class='accordion-header' "
            + TESTTOOLIDUtil.buildTestToolIdAttribute(this, p_attributeList) + ControlSelection.buildEventMobile(p_protocolItem)+t_dark+">"
            + "<button id=\"" + t_buttonid + "\" class=\"accordion-button collapsed" + t_styleclasses + "\"" + t_style + " type=\"button\" "+BSUtil.getDataName("toggle")+"=\"collapse\" "+BSUtil.getDataName("target")
            + "=\"#" + m_accordionitemhandler.getAccordionBodyId() + "\" aria-expanded=\"false\" aria-controls=\""+m_accordionitemhandler.getAccordionBodyId()+"\">\n");
            
        // An image icon needs a fresh control index of its own, taken from the protocol item, and
        // a synthetic attribute list built from the header's icon attributes. The ICONHandler then
        // writes its full start and end HTML inside the button.
        if(m_iconurl != null || m_iconurlprop != null)  // Image icon (takes precedence over the font icon)
        {        
            m_iconhandler = new ICONHandler();
            m_iconid = p_protocolItem.generatePageControlIndex();
        
            SimpleAttributeList t_icon_attributelist = new SimpleAttributeList();
            t_icon_attributelist.addAttribute("iconurl", m_iconurl);
            t_icon_attributelist.addAttribute("iconurlprop", m_iconurlprop);
            t_icon_attributelist.addAttribute("styleclasses", m_iconstyleclasses);
        
            m_iconhandler.generateHTMLForStartTag(m_iconid, "bmobile:icon", t_icon_attributelist, m_handlersAbove, p_bufferForHTML, p_protocolItem);
            m_iconhandler.generateHTMLForEndTag("bmobile:icon", p_bufferForHTML);
        }
        else if(m_iconfont != null || m_iconfontprop != null)
        {
            // With iconfontprop bound, the span starts empty. Otherwise it holds the XML-decoded
            // iconfont text. The class attribute is omitted only when iconfontstyleclasses is
            // null.
            if(m_iconfontprop == null)
                t_iconfont = StringMgmt.decodeXMLAttributeValue(m_iconfont);
            if (m_iconfontstyleclasses != null)
                t_iconfontstyleclasses = " class=\"" + m_iconfontstyleclasses + "\"";
            p_bufferForHTML.append("<span id=\""+m_iconfontspanid+"\""+t_iconfontstyleclasses +">"+ t_iconfont + "</span>");

        }
        
        // The label span is always written, even when empty, so the client side has a target for
        // name updates.
        p_bufferForHTML.append("<span id=\""+m_buttonspanId+"\">" + t_name + "</span>");
        
        // The badge text is written as given, without decoding, and only when badgeprop is not
        // bound. Badge classes are appended after the fixed "badge" class.
        if(m_badge != null || m_badgeprop != null)    // Badge
        {
            if(m_badgeprop == null)
                t_badge = m_badge;
            if (m_badgestyleclasses != null)
                t_badgestyleclasses = " "+m_badgestyleclasses;
            p_bufferForHTML.append("<span id=\""+m_badgespanId+"\" class=\"badge" + t_badgestyleclasses + "\">"+ t_badge + "</span>");
        }
        // The header div is closed here, inside the start tag, so the end tag adds only a marker
        // comment.
        p_bufferForHTML.append("</button></div>");
    }

    // Initialize the AccordionHeader id
    private String getAccordionHeaderId(int p_index)
    {
        // Same scheme as the item handler's id, so both depend on the control index to stay
        // distinct on a page.
        return "C_" + p_index;
    }
    
    // Checks for errors concerning the use of the CONTROL tag.
    private void fillProtocol(ProtocolItem p_protocolItem)
    {
        BSUtil.errorMessagesBSVersion("BMOBILE:ACCORDIONHEADER", p_protocolItem);

        if (m_textid != null && !m_textid.equals(""))
            p_protocolItem.addTextId(m_textid);
        
        // All four bindable attributes are registered as String properties whether or not they
        // were given.
        p_protocolItem.addProperty(m_nameprop,"String");
        p_protocolItem.addProperty(m_iconurlprop,"String");
        p_protocolItem.addProperty(m_iconfontprop,"String");
        p_protocolItem.addProperty(m_badgeprop,"String");
        

    }

    // Adds data binding to the p_protocolItem for the nameprop, iconurlprop, iconfontprop and badgeprop attributes.
    private void addDataBinding(ProtocolItem p_protocolItem)
    {
        // Without an XSD generation handler, an error message is recorded and no adapter data is
        // added. Properties registered in fillProtocol stay registered.
        IXSDGenerationHandler t_xsdGenerationHandler = p_protocolItem.findXSDGenerationHandler();
        if(t_xsdGenerationHandler == null)
        {
            Message t_message = new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found");
            p_protocolItem.addMessage(t_message);
        }
        else
        {
            t_xsdGenerationHandler.addAdapterData(p_protocolItem, m_nameprop, "String");
            t_xsdGenerationHandler.addAdapterData(p_protocolItem, m_iconurlprop, "String");
            t_xsdGenerationHandler.addAdapterData(p_protocolItem, m_iconfontprop, "String");
            t_xsdGenerationHandler.addAdapterData(p_protocolItem, m_badgeprop, "String");
            
        }
    }

}
