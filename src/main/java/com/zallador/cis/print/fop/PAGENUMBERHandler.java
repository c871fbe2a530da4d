package com.zallador.cis.print.fop;

import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * cisfo:pagenumber: the current page number; with attribute seperator (e.g. " of ") followed by
 * that text and the number of the last page.
 */
public class PAGENUMBERHandler implements IFOPTagHandler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        String seperator = attributeList.getValue("seperator");
        if (seperator == null)
            return "<fo:page-number/>";
        return "<fo:page-number/>" + StringMgmt.convertStringToProperXML(seperator)
                + "<fo:page-number-citation-last ref-id=\"" + FOPPAGEHandler.PAGE_SEQUENCE_ID + "\"/>";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "";
    }
}
