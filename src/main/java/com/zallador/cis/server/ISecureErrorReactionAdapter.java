package com.zallador.cis.server;

/**
 * Error reaction adapter that decides whether the session ends after the error.
 */
public interface ISecureErrorReactionAdapter extends IErrorReactionAdapter
{
	public boolean isEndSession();
}
