package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;

/**
 * Gives the default type registry (the SDO types defined from page schemas).
 */
public class TypeRegistryHelper {
	private static TypeRegistry s_default = new TypeRegistry();

	public static TypeRegistry getDefaultTypeRegistry() {
		return s_default;
	}
}
