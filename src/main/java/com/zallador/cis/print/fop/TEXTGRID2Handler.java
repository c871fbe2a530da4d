/*
 * Builds the whole table only at the end tag, because the columns come from sub tags that arrive
 * after the start tag. The start tag resolves the items path and the table, cell and header
 * attributes into fields. Each column sub tag appends one entry to the column list. The end tag
 * then reads the items and writes column widths, the header row and one body row per item, so the
 * start tag must run before the end tag.
 */
package com.zallador.cis.print.fop;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.util.StringMgmt;

import java.util.ArrayList;

import org.xml.sax.AttributeList;

/**
 * cisfo:textgrid2: a table with a header row and one row per item of the grid property
 * griddataprop. Attributes: griddataprop, width, styleclass (cells), headerstyleclass (header
 * cells). Sub tags &lt;cisfo:column name=".." property=".." width=".." datatype=".."/&gt; give the
 * columns: header text, the item's property (written as cisfo:field2 writes it), column width.
 */
public class TEXTGRID2Handler implements IFOPTag2WithSubtagsHandler
{
    /**
     * The resolved items path: griddataprop, or griddataprop + ".allItems" when it holds a grid
     * collection.
     */
    private String m_itemsProperty;
    private String m_tableAttributes;
    private String m_cellAttributes;
    private String m_headerAttributes;
    /**
     * Each entry is a String[4] of name, property, width and datatype, in that order, kept in sub
     * tag order.
     */
    private ArrayList m_columns = new ArrayList();

    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return generateXMLForStartTag(tagName, attributeList, dataObject, null, new FOP2Style());
    }

    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style)
    {
        m_itemsProperty = ROWTABLEAREA2Handler.findItemsProperty(dataObject, attributeList.getValue("griddataprop"));
        m_tableAttributes = width(attributeList);
        m_cellAttributes = style.getStyleClass(attributeList.getValue("styleclass"));
        m_headerAttributes = style.getStyleClass(attributeList.getValue("headerstyleclass"));
        // Nothing is written yet, since the columns are not known until all sub tags have been
        // read.
        return "";
    }

    public String generateXMLForStartSubTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style)
    {
        m_columns.add(new String[] { attributeList.getValue("name"), attributeList.getValue("property"),
                attributeList.getValue("width"), attributeList.getValue("datatype") });
        return "";
    }

    public String generateXMLForEndSubTag(String tagName, Object dataObject)
    {
        return "";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        StringBuffer sb = new StringBuffer("<fo:table table-layout=\"fixed\"" + m_tableAttributes + ">\n");
        StringBuffer header = new StringBuffer();
        for (int i = 0; i < m_columns.size(); i++)
        {
            String[] column = (String[]) m_columns.get(i);
            // With no width, XSL-FO shares the space left over equally: widths "3cm", none, none
            // in a 10cm table give 3cm, 3.5cm and 3.5cm.
            String columnWidth = column[2] == null ? "proportional-column-width(1)" : StringMgmt.convertStringToProperXML(column[2]);
            sb.append("<fo:table-column column-width=\"" + columnWidth + "\"/>\n");
            header.append(cell(m_headerAttributes, column[0] == null ? "" : StringMgmt.convertStringToProperXML(column[0])));
        }
        sb.append("<fo:table-header><fo:table-row>" + header + "</fo:table-row></fo:table-header>\n<fo:table-body>\n");
        // When the property is null, the table has a header and an empty body.
        Object[] items = (Object[]) ObjectAccessUtil.getPropertyValue(dataObject, m_itemsProperty, true);
        for (int row = 0; items != null && row < items.length; row++)
        {
            sb.append("<fo:table-row>");
            for (int i = 0; i < m_columns.size(); i++)
            {
                String[] column = (String[]) m_columns.get(i);
                Object value = ObjectAccessUtil.getPropertyValue(items[row], column[1], true);
                // The value is read from the row's item, but formatting gets the page's data
                // object.
                sb.append(cell(m_cellAttributes, FIELD2Handler.formatValue(value, column[3], dataObject)));
            }
            sb.append("</fo:table-row>\n");
        }
        sb.append("</fo:table-body>\n</fo:table>\n");
        return sb.toString();
    }

    private static String cell(String foAttributes, String text)
    {
        return "<fo:table-cell><fo:block" + foAttributes + ">" + text + "</fo:block></fo:table-cell>";
    }

    /** The width attribute of a table, "" when none is given. */
    static String width(AttributeList attributeList)
    {
        String width = attributeList.getValue("width");
        // A width of "12cm" gives ` width="12cm"`, ready to append inside the start tag.
        return width == null ? "" : " width=\"" + StringMgmt.convertStringToProperXML(width) + "\"";
    }
}
