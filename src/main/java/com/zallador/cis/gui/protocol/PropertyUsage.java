package com.zallador.cis.gui.protocol;

/**
 * One adapter property used by a control of a page, as collected by the protocol for the code
 * assistant and code generation.
 */
public class PropertyUsage {

	String m_accessPath;
	String m_propertyType;
	String m_origin;
	String m_itemSuperClass;
	String m_arrayPropertyClass;
	boolean m_suppressCodeGeneration = false;
	boolean m_codeGenSupported = true;

	public PropertyUsage(String accessPath) {
		m_accessPath = accessPath;
	}

	/**
	 * @param propertyType the design time type, e.g. "String", "int" or "TREECollection"
	 * @param origin       where the usage comes from, may be null
	 */
	public PropertyUsage(String accessPath, String propertyType, String origin) {
		m_accessPath = accessPath;
		m_propertyType = propertyType;
		m_origin = origin;
	}

	public String getAccessPath() {
		return m_accessPath;
	}

	public String getPropertyType() {
		return m_propertyType;
	}

	public void setPropertyType(String propertyType) {
		m_propertyType = propertyType;
	}

	public String getItemSuperClass() {
		return m_itemSuperClass;
	}

	public void setItemSuperClass(String itemSuperClass) {
		m_itemSuperClass = itemSuperClass;
	}

	public boolean getSuppressCodeGeneration() {
		return m_suppressCodeGeneration;
	}

	public void setSuppressCodeGeneration(boolean suppress) {
		m_suppressCodeGeneration = suppress;
	}

	public String getArrayPropertyClass() {
		return m_arrayPropertyClass;
	}

	public void setArrayPropertyClass(String arrayPropertyClass) {
		m_arrayPropertyClass = arrayPropertyClass;
	}

	public boolean getCodeGenSupported() {
		return m_codeGenSupported;
	}

	public void setCodeGenSupported(boolean supported) {
		m_codeGenSupported = supported;
	}

	public String toString() {
		return m_accessPath;
	}
}
