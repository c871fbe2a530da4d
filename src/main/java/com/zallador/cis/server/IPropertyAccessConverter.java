package com.zallador.cis.server;

/**
 * Converts a property value of a registered class before it is sent to the client.
 */
public interface IPropertyAccessConverter
{
	public Object getConvertedObject(Object value);
}
