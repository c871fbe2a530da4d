package com.zallador.cis.server.utiltest;

import org.xml.sax.AttributeList;

import com.zallador.cis.print.fop.IFOPTagHandler;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.util.StringMgmt;

/** Template tag tfo:value of the tests (prefix in utiltest/cisconfig/controllibraries.xml): the value of property prop of the page data. */
public class VALUEHandler implements IFOPTagHandler
{
	public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject)
	{
		return StringMgmt.convertStringToProperXML("" + ObjectAccessUtil.getPropertyValue(dataObject, attributeList.getValue("prop"), true));
	}

	public String generateXMLForEndTag(String tagName, Object dataObject)
	{
		return "";
	}
}
