package com.zallador.cis.server;

/**
 * Implemented by objects whose properties and methods are not (only) plain getters, setters and
 * methods: the server asks the object itself for their names, values and classes.
 */
public interface IDynamicAccess
{
	/** Names of the dynamic properties; null if the object offers none. */
	public String[] findDynamicAccessProperties();

	/** Class of the given property, used to convert the string received from the client. */
	public Class getClassForProperty(String propertyName);

	public Object getPropertyValue(String propertyName);

	public void setPropertyValue(String propertyName, Object value);

	public void invokeMethod(String methodName);
}
