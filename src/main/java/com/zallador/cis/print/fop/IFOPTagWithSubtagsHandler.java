package com.zallador.cis.print.fop;

import org.xml.sax.AttributeList;

/**
 * Tag handler that also replaces all tags nested inside its tag.
 */
public interface IFOPTagWithSubtagsHandler extends IFOPTagHandler
{
    public String generateXMLForStartSubTag(String tagName, AttributeList attributeList, Object dataObject);

    public String generateXMLForEndSubTag(String tagName, Object dataObject);
}
