package com.zallador.cis.server;

/**
 * Thrown when an adapter may not or can no longer be used; the client is switched to the given
 * page instead (a page name without leading '/' is relative to the application).
 */
public class AdapterNotAvailableError extends Error
{
	private String m_pageToSwitchTo;

	public AdapterNotAvailableError(String pageToSwitchTo)
	{
		super("Adapter not available, switching to page " + pageToSwitchTo);
		m_pageToSwitchTo = pageToSwitchTo;
	}

	public String getPageToSwitchTo()
	{
		return m_pageToSwitchTo;
	}
}
