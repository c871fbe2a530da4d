package com.zallador.cis.adapter.ndo;

import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Turns the SDO types defined by SDOSchemaLoader into NDOSchema objects, one per namespace URI.
 */
public class NDOSchemaLoader {

	private SDOSchemaLoader m_sdoLoader;

	public NDOSchemaLoader(String schemaLocation) {
		m_sdoLoader = new SDOSchemaLoader(schemaLocation);
	}
	
	public void load() {
		m_sdoLoader.load();
	}
	
	public String getNamespaceURI() {
		return m_sdoLoader.getNamespaceURI();
	}

	/**
	 * Creates array of NDOSchemas out of uris of loaded SDO types. Checks
	 * if NDOSchema is already loaded before and returns only new NDOSchemas. 
	 * @return array of unique NDOSchemas with new content 
	 */
	public NDOSchema[] create(boolean isMain) {
		List types = m_sdoLoader.defineSDOTypes(isMain);
		
		// The set keeps each URI once, even when several types share a namespace.
		Set uris = new HashSet();
		for (int i = 0; i < types.size(); i++) {
		    Type t = (Type)types.get(i);
			if (!uris.contains(t.getURI())) {
				uris.add(t.getURI());
			}
		}
		
		List newNdoSchemas = new ArrayList();
		
		Iterator itUris = uris.iterator();
		while (itUris.hasNext()) {
			String uri = (String)itUris.next();
			
			// URIs already in the registry are skipped, so only unseen namespaces produce schemas.
			if (!NDOSchemaRegistry.getRegistry().hasSchema(uri)) {
				newNdoSchemas.add(new NDOSchema(uri));
			}
		}
		
		// The order follows HashSet iteration and is not defined. An empty array means there are
		// no new namespaces.
		NDOSchema[] ndoSchemas = new NDOSchema[newNdoSchemas.size()];
		for (int i = 0; i < newNdoSchemas.size(); i++) {
			ndoSchemas[i] = (NDOSchema)newNdoSchemas.get(i);
		}
		
		return ndoSchemas;
	}
}
