package com.zallador.cis.server;

/**
 * Tells an adapter which kind of request is processed: 1 init (or workplace activity start),
 * 2 refresh, 3 invoke, 4 synchronize (model).
 */
public class RequestInfo
{
	private int m_requestId;

	public RequestInfo(int requestId)
	{
		m_requestId = requestId;
	}

	public int getRequestId()
	{
		return m_requestId;
	}
}
