package com.zallador.cis.server;

/**
 * A parameter appended to the URL of a dynamic page.
 */
public class DPMURLParameter
{
	public String m_name;
	public String m_value;
}
