package com.zallador.cis.gui.util;

import org.exolab.castor.net.URIException;
import org.exolab.castor.net.URILocation;
import org.exolab.castor.net.URIResolver;
import org.exolab.castor.net.util.URIResolverImpl;

/**
 * Resolves the includes and imports of an XSD that is read from a string: relative locations are
 * taken relative to the given base (the directory or URL the XSD belongs to) when the reader has
 * no document base of its own.
 */
public class XSDURIResolver implements URIResolver {

	String m_base;
	URIResolver m_resolver = new URIResolverImpl();

	public XSDURIResolver(String base) {
		m_base = base;
	}

	public URILocation resolve(String href, String documentBase) throws URIException {
		if (documentBase == null || documentBase.length() == 0)
			documentBase = m_base;
		return m_resolver.resolve(href, documentBase);
	}

	public URILocation resolveURN(String urn) throws URIException {
		return m_resolver.resolveURN(urn);
	}
}
