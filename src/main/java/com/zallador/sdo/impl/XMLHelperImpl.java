/*
 * Saves an SDO DataObject as an XML string under the given root element URI and name, turning the
 * flags of an XMLOption into the save options of the SDO library.
 */
package com.zallador.sdo.impl;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLDocument;

import org.apache.tuscany.sdo.api.SDOHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The XML helper of the SDO library, with a save that takes an XMLOption (indent, no XML
 * declaration). HelperProviderImpl makes it the default XMLHelper.
 */
public class XMLHelperImpl extends org.apache.tuscany.sdo.helper.XMLHelperImpl {
	public XMLHelperImpl(HelperContext helperContext) {
		super(helperContext);
	}

	public String save(DataObject dataObject, String rootElementURI, String rootElementName, XMLOption option) {
		XMLDocument document = createDocument(dataObject, rootElementURI, rootElementName);
		Map options = new HashMap();
		// A null option, or an INDENT that is not Boolean.TRUE, leaves the map empty, so no indent
		// or line break is passed to the save.
		if (option != null && option.isSet(XMLOption.INDENT)) {
			options.put(SDOHelper.XMLOptions.XML_SAVE_INDENT, "  ");
			options.put(SDOHelper.XMLOptions.XML_SAVE_LINE_BREAK, "\n");
		}
		// The declaration is switched off on the XMLDocument itself, not through the options map.
		if (option != null && option.isSet(XMLOption.OMIT_XML_DECLARATION)) {
			document.setXMLDeclaration(false);
		}
		StringWriter writer = new StringWriter();
		try {
			save(document, writer, options);
		} catch (IOException e) {
			// The IOException is wrapped unchecked, so callers of this save need no throws clause.
			throw new RuntimeException(e);
		}
		return writer.toString();
	}
}
