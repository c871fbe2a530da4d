package com.zallador.cis.gui.protocol;

/**
 * Usage of a property of the items of an array property; knows the array property and the
 * class of the array.
 */
public class ArrayItemPropertyUsage extends PropertyUsage {

	String m_itemPropertyName;
	String m_arrayProperty;

	/**
	 * @param accessPath       the full access path, e.g. "lines[*].name"
	 * @param itemPropertyName the property name within the item, e.g. "name"
	 * @param arrayClass       the class of the array property
	 */
	public ArrayItemPropertyUsage(String accessPath, String itemPropertyName, String arrayClass) {
		super(accessPath);
		m_itemPropertyName = itemPropertyName;
		setArrayPropertyClass(arrayClass);
		// the array property is the last path segment before the last "[", e.g. "lines" for
		// "order.lines[*].name"
		int pos = accessPath.lastIndexOf('[');
		String path = pos > 0 ? accessPath.substring(0, pos) : accessPath;
		m_arrayProperty = path.substring(path.lastIndexOf('.') + 1);
	}

	public String getArrayProperty() {
		return m_arrayProperty;
	}
}
