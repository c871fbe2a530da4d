package com.zallador.cis.print.fop;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.server.util.SSSARRAYInfo;

import org.xml.sax.AttributeList;

/**
 * cisfo:rowtablearea2: a table whose rows are the items of the grid property griddataprop; a
 * cisfo:repeat2 inside writes its content (fo:table-row) once per item, the "...prop" attributes
 * of the cisfo tags in it being read from that item. Attributes: griddataprop, width,
 * styleclass (a class of cisfo:styleclasses2).
 */
public class ROWTABLEAREA2Handler implements IFOPTag2Handler, IRepeatArrayPropertyProvider
{
    private String m_arrayProperty;

    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return generateXMLForStartTag(tagName, attributeList, dataObject, null, new FOP2Style());
    }

    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style)
    {
        m_arrayProperty = findItemsProperty(dataObject, attributeList.getValue("griddataprop"));
        return "<fo:table table-layout=\"fixed\"" + TEXTGRID2Handler.width(attributeList)
                + style.getStyleClass(attributeList.getValue("styleclass")) + "><fo:table-body>\n";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "</fo:table-body></fo:table>\n";
    }

    public String getArrayProperty()
    {
        return m_arrayProperty;
    }

    /**
     * The path of the items of a grid property: a grid collection (the binding of a page's grid)
     * answers all its items, not only those shown on the page; any other property is the array.
     */
    static String findItemsProperty(Object dataObject, String gridDataProp)
    {
        if (ObjectAccessUtil.getPropertyValue(dataObject, gridDataProp, true) instanceof SSSARRAYInfo)
            return gridDataProp + ".allItems";
        return gridDataProp;
    }
}
