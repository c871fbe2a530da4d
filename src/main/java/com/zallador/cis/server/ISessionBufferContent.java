package com.zallador.cis.server;

/**
 * Content of the session buffer that is retrieved from outside when it is requested.
 */
public interface ISessionBufferContent
{
	public String getContentType();

	public byte[] getContent();

	public void reactOnRemoveFromSessionBuffer();
}
