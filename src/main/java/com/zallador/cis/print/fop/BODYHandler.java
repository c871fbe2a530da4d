package com.zallador.cis.print.fop;

import org.xml.sax.AttributeList;

/**
 * cisfo:body: the content that flows over the pages; comes after cisfo:header and cisfo:footer.
 */
public class BODYHandler implements IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return "<fo:flow flow-name=\"xsl-region-body\">\n";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "</fo:flow>\n";
    }
}
