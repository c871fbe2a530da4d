package com.zallador.cis.util;

/**
 * A property preset: the access path of a property and the value that is set into it
 * (read from the "V==>" lines of a page's access file).
 */
public class PropertyValue
{
	public String m_accessPath;
	public String m_value;

	public PropertyValue()
	{
	}

	public PropertyValue(String accessPath, String value)
	{
		m_accessPath = accessPath;
		m_value = value;
	}
}
