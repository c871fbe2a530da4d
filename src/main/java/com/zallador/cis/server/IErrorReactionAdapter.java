package com.zallador.cis.server;

/**
 * Adapter of the page shown when processing a request failed.
 */
public interface IErrorReactionAdapter
{
	/** URL of the error page the client switches to. */
	public String getErrorReactionPageURL();

	public void initWithError(Throwable error);
}
