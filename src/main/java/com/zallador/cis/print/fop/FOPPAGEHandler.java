package com.zallador.cis.print.fop;

import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * cisfo:foppage: the root of the document, one page layout and its page sequence. Attributes
 * (all optional): pagewidth, pageheight (default A4), margintop, marginbottom, marginleft,
 * marginright (default 1cm), headerheight, footerheight (space of cisfo:header and cisfo:footer,
 * default 0cm).
 */
public class FOPPAGEHandler implements IFOPTagHandler
{
    /** Id of the page sequence; cisfo:pagenumber refers to it for the number of the last page. */
    static final String PAGE_SEQUENCE_ID = "cisfopagesequence";

    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        String headerHeight = value(attributeList, "headerheight", "0cm");
        String footerHeight = value(attributeList, "footerheight", "0cm");
        StringBuffer sb = new StringBuffer();
        sb.append("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">\n");
        sb.append("<fo:layout-master-set>\n");
        sb.append("<fo:simple-page-master master-name=\"cisfopage\"");
        sb.append(" page-width=\"" + value(attributeList, "pagewidth", "21cm") + "\"");
        sb.append(" page-height=\"" + value(attributeList, "pageheight", "29.7cm") + "\"");
        sb.append(" margin-top=\"" + value(attributeList, "margintop", "1cm") + "\"");
        sb.append(" margin-bottom=\"" + value(attributeList, "marginbottom", "1cm") + "\"");
        sb.append(" margin-left=\"" + value(attributeList, "marginleft", "1cm") + "\"");
        sb.append(" margin-right=\"" + value(attributeList, "marginright", "1cm") + "\">\n");
        sb.append("<fo:region-body margin-top=\"" + headerHeight + "\" margin-bottom=\"" + footerHeight + "\"/>\n");
        sb.append("<fo:region-before extent=\"" + headerHeight + "\"/>\n");
        sb.append("<fo:region-after extent=\"" + footerHeight + "\"/>\n");
        sb.append("</fo:simple-page-master>\n");
        sb.append("</fo:layout-master-set>\n");
        sb.append("<fo:page-sequence master-reference=\"cisfopage\" id=\"" + PAGE_SEQUENCE_ID + "\">\n");
        return sb.toString();
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "</fo:page-sequence>\n</fo:root>\n";
    }

    private String value(AttributeList attributeList, String name, String defaultValue)
    {
        String value = attributeList.getValue(name);
        if (value == null || value.trim().length() == 0)
            return defaultValue;
        return StringMgmt.convertStringToProperXML(value.trim());
    }
}
