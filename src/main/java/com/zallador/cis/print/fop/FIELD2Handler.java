package com.zallador.cis.print.fop;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.XSDDatatypeMapper;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.util.CDate;
import com.zallador.cis.util.CTimeStamp;
import com.zallador.cis.util.Data2DisplayFormatter;
import com.zallador.cis.util.StringMgmt;

import java.util.Date;

import org.xml.sax.AttributeList;

/**
 * cisfo:field2: the value of the data object's property valueprop, in the display formats of an
 * IFOP2DataObject (date, time, decimal and thousand separator). Attributes: valueprop, datatype
 * (as a page field's, e.g. "D", "N7.2"; else taken from the value's class), styleclass (a class of
 * cisfo:styleclasses2, written as fo:inline).
 */
public class FIELD2Handler implements IFOPTag2Handler
{
    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
    {
        return generateXMLForStartTag(tagName, attributeList, dataObject, null, new FOP2Style());
    }

    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style)
    {
        Object value = ObjectAccessUtil.getPropertyValue(dataObject, attributeList.getValue("valueprop"), true);
        String text = formatValue(value, attributeList.getValue("datatype"), dataObject);
        String foAttributes = style.getStyleClass(attributeList.getValue("styleclass"));
        if (foAttributes.length() == 0)
            return text;
        return "<fo:inline" + foAttributes + ">" + text + "</fo:inline>";
    }

    public String generateXMLForEndTag(String tagName, Object dataObject)
    {
        return "";
    }

    /**
     * The value as XML text, in the display format of its data type when the data object is an
     * IFOP2DataObject: dates come as YYYYMMDD (or Date), time stamps as YYYYMMDDHHMMSSMMM, times as
     * HHMMSS, numbers with '.'; a value not in that form is written as it is.
     */
    static String formatValue(Object value, String datatype, Object dataObject)
    {
        if (value == null)
            return "";
        XSDDatatypeMapper.DataTypeMapping mapping = XSDDatatypeMapper.mapDataType(datatype, -1);
        String type = mapping.mappedCisDataType;
        String text = value.toString();
        if (value instanceof Date)
        {
            if (!type.equals("timestamp"))
                type = "date";
            text = type.equals("date") ? new CDate((Date) value).getYYYYMMDD() : new CTimeStamp((Date) value).getYYYYMMDDHHMMSSMMM();
        }
        else if (value instanceof Number && type.equals("string"))
            type = "float";
        if (dataObject instanceof IFOP2DataObject)
        {
            IFOP2DataObject formats = (IFOP2DataObject) dataObject;
            String timeFormat = type.equals("timestamp") ? formats.getTimeStampFormat() : formats.getDayTimeFormat();
            Data2DisplayFormatter formatter = new Data2DisplayFormatter(formats.getDateFormat(), timeFormat,
                    formats.getDecimalSeparator(), formats.getThousandSeparator() != null);
            if (type.equals("date"))
                text = formatter.convertYYYYMMDDIntoDisplayString(text);
            else if (type.equals("time"))
                text = formatter.convertHHMMSSIntoDisplayString(text);
            else if (type.equals("timestamp"))
                text = formatter.convertYYYYMMDDHHMMSSMMMIntoDisplayString(text, null);
            else if (type.equals("int") || type.equals("long"))
                text = formatter.convertINTIntoDisplayString(text);
            else if (type.equals("float"))
                text = formatter.convertFLOATIntoDisplayString(text, mapping.mappedDecimalDigits == null ? -1 : Integer.parseInt(mapping.mappedDecimalDigits));
        }
        return StringMgmt.convertStringToProperXML(text);
    }
}
