package com.zallador.sdo.impl.registry;

import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;

/**
 * Looks up defined SDO types by namespace URI and name (for a page schema, "DocumentRoot" has a
 * property per global element).
 */
public class TypeRegistry {
	private ClassLoader m_instanceLoader;

	public TypeRegistry() {
	}

	/**
	* The loader for instance classes. Types defined from schemas are dynamic, so the lookup
	* does not need it; it is kept for callers that ask.
	*/
	public void setInstanceLoader(ClassLoader loader) {
		m_instanceLoader = loader;
	}

	public ClassLoader getInstanceLoader() {
		return m_instanceLoader;
	}

	public Type getType(String uri, String name) {
		return TypeHelper.INSTANCE.getType(uri, name);
	}
}
