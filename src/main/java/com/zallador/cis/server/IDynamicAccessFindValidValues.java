package com.zallador.cis.server;

import com.zallador.cis.server.util.ValidValueLine;

/**
 * Dynamic access object that also provides the valid values (value help) of its properties.
 */
public interface IDynamicAccessFindValidValues extends IDynamicAccess
{
	public ValidValueLine[] findValidValuesFor(String propertyName);
}
