package com.zallador.cis.server;

/**
 * Implemented by adapters offering methods beyond their Java methods (see
 * IDynamicAccess.invokeMethod); the layout editor lists them.
 */
public interface IDynamicAccessMethods
{
	public String[] findDynamicAccessMethods();
}
