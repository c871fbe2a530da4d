package com.zallador.cis.print.fop;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Tag2 handler that also replaces all tags nested inside its tag.
 */
public interface IFOPTag2WithSubtagsHandler extends IFOPTag2Handler
{
    public String generateXMLForStartSubTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style);

    public String generateXMLForEndSubTag(String tagName, Object dataObject);
}
