package com.zallador.cis.print.fop;

import org.xml.sax.AttributeList;

/**
 * cisfo:footer: content repeated at the bottom of every page (height: footerheight of
 * cisfo:foppage).
 */
public class FOOTERHandler implements IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return "<fo:static-content flow-name=\"xsl-region-after\">\n";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "</fo:static-content>\n";
    }
}
