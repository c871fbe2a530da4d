package com.zallador.cis.xmldata.filebased;

/**
 * Reference of a page to XML data: the prefix by which properties and methods of XML data are
 * addressed in a page ("XML:name").
 */
public class XMLDataReference {
	public static final String PREFIX_XML = "XML:";
}
