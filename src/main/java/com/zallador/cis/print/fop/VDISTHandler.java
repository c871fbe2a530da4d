/*
 * Writes a block container of the given height holding an empty block, and writes nothing at the
 * end tag.
 */
package com.zallador.cis.print.fop;

import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * cisfo:vdist: empty vertical space of the given height (attribute height, default 0.5cm).
 */
public class VDISTHandler implements IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        String height = attributeList.getValue("height");
        // A blank or whitespace-only height uses the default; any other value is trimmed and
        // escaped.
        if (height == null || height.trim().length() == 0)
            height = "0.5cm";
        return "<fo:block-container height=\"" + StringMgmt.convertStringToProperXML(height.trim()) + "\"><fo:block/></fo:block-container>\n";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "";
    }
}
