package com.zallador.cis.print.fop;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Tag handler that also gets the protocol entry of its tag and the styles of the run.
 */
public interface IFOPTag2Handler extends IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style);
}
