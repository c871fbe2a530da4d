package com.zallador.cis.server;

/**
 * Registered at the session context; told when the session is destroyed.
 */
public interface ISessionListener
{
	public void reactOnSessionDestroyed();
}
