package com.zallador.cis.server;

/**
 * Creates the ids of new sessions (cisconfig attribute sessionidmanager).
 */
public interface ISessionIdManager
{
	public String createNewSessionId();
}
