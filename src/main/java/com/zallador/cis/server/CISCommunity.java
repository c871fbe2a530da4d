package com.zallador.cis.server;

import javax.servlet.http.HttpServletRequest;

/**
 * The licence texts of a session: m_text..m_text3 are shown on the about page and in pages,
 * m_cmt2 and m_cmtPermanent are passed to the client. The licence check (Protector) gets this
 * object and the request; the texts stay empty unless it sets them. This class grants nothing.
 */
public class CISCommunity
{
	/** Name of the licence key file in Params.getLisenceKeyPath(). */
	public static final String FN_LIC = "license.xml";

	public String m_text = "";
	public String m_text2 = "";
	public String m_text3 = "";
	public String m_cmt2 = "";
	public String m_cmtPermanent = "";

	private HttpServletRequest m_request;

	public CISCommunity()
	{
	}

	/** The request during the licence check; null afterwards. */
	public void setRequest(HttpServletRequest request)
	{
		m_request = request;
	}

	public String getText2()
	{
		return m_text2;
	}

	public String getText3()
	{
		return m_text3;
	}
}
