package com.zallador.cis.xmldata;

import com.zallador.cis.server.IDynamicAccess;

/**
 * Manager of XML data of a session: additional properties of an adapter that are not defined by
 * its Java class but by XML data; they appear in the page with the prefix "XML:".
 */
public interface IXMLDataManager {
	/**
	 * Returns the XML data object belonging to the adapter.
	 */
	public IDynamicAccess findXMLData(Object adapter);

	/**
	 * Forgets buffered data, so it is read again.
	 */
	public void refreshBuffers();
}
