/*
 * Replaces a cisfo:hline tag with a block holding a rule leader, a 0.5pt line spanning the full
 * width; the end tag adds nothing.
 */
package com.zallador.cis.print.fop;

import org.xml.sax.AttributeList;

/**
 * cisfo:hline: a thin horizontal line over the full width.
 */
public class HLINEHandler implements IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return "<fo:block><fo:leader leader-pattern=\"rule\" leader-length=\"100%\" rule-thickness=\"0.5pt\"/></fo:block>\n";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "";
    }
}
