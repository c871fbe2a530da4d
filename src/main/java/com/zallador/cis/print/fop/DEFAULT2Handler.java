package com.zallador.cis.print.fop;

import org.xml.sax.AttributeList;

/**
 * Handler of tags whose handler class cannot be loaded: the tag is left out of the XSL-FO (its
 * content stays).
 */
public class DEFAULT2Handler implements IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return "";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "";
    }
}
