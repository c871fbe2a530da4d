package com.zallador.cis.print.fop;

import org.xml.sax.AttributeList;

/**
 * cisfo:header: content repeated at the top of every page (height: headerheight of cisfo:foppage).
 */
public class HEADERHandler implements IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return "<fo:static-content flow-name=\"xsl-region-before\">\n";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "</fo:static-content>\n";
    }
}
