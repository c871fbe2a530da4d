package com.zallador.cis.server;

/**
 * Lets an object name the properties whose getters must not be collected for the client.
 */
public interface IControlPropertyAccess
{
	public String[] findPropertiesNotToBeCollected();
}
