package com.zallador.cis.print.fop;

import org.xml.sax.AttributeList;

/**
 * Handler of one template tag (cisfo:x is handled by class XHandler): returns the XSL-FO that
 * replaces the start and the end tag. An instance handles one occurrence of its tag.
 */
public interface IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject);

    public String generateXMLForEndTag(String tagName, Object dataObject);
}
