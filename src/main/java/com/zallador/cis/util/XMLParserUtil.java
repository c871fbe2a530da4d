package com.zallador.cis.util;

import javax.xml.parsers.SAXParserFactory;

/**
 * Central access to the SAX parser factory that all XML readers of the framework use.
 */
public class XMLParserUtil
{
	/**
	 * Returns a new, non-validating SAX parser factory.
	 */
	public static SAXParserFactory getSAXParserFactory()
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		return factory;
	}
}
