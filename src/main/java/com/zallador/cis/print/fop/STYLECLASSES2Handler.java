package com.zallador.cis.print.fop;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * cisfo:styleclasses2: defines style classes and writes nothing. Each sub tag
 * (&lt;cisfo:styleclass name="title" font-size="14pt" font-weight="bold"/&gt;) defines the class
 * of its name with its other attributes as XSL-FO attributes; handlers whose styleclass attribute
 * names the class write them. FOPProcessor requires it before cisfo:body2.
 */
public class STYLECLASSES2Handler implements IFOPTag2WithSubtagsHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return "";
    }

    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style)
    {
        return "";
    }

    public String generateXMLForStartSubTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style)
    {
        StringBuffer foAttributes = new StringBuffer();
        for (int i = 0; i < attributeList.getLength(); i++)
        {
            if (!attributeList.getName(i).equals("name"))
                foAttributes.append(" " + attributeList.getName(i) + "=\"" + StringMgmt.convertStringToProperXML(attributeList.getValue(i)) + "\"");
        }
        style.addStyleClass(attributeList.getValue("name"), foAttributes.toString());
        return "";
    }

    public String generateXMLForEndSubTag(String tagName, Object dataObject)
    {
        return "";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "";
    }
}
