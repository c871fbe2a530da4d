package com.zallador.cis.server;

/**
 * An adapter that a page adapter includes in its response (Adapter.includeAdapterInResponse):
 * its session, subsession, page and model id. Parameters appended to the page URL (after '?' or
 * '&') become the init parameters of the included adapter.
 */
public class AdditionalAdapterInResponse
{
	public String  m_sessionId;
	public String  m_subsessionId;
	public String  m_pageURL;
	public String  m_modelId;
	public String  m_initParam;
	public boolean m_asNewPage;
	public boolean m_wpActivityStart = false;
	public boolean m_isWpActivityPage = false;
	public boolean m_isWpWorkplacePage = false;

	public AdditionalAdapterInResponse(String sessionId, String subsessionId, String pageURL, String modelId, boolean asNewPage)
	{
		m_sessionId = sessionId;
		m_subsessionId = subsessionId;
		m_modelId = (modelId == null) ? "" : modelId;
		m_asNewPage = asNewPage;
		m_pageURL = pageURL;
		m_initParam = "";
		if (pageURL != null)
		{
			int pos = pageURL.indexOf('?');
			if (pos < 0)
			{
				pos = pageURL.indexOf('&');
			}
			if (pos >= 0)
			{
				m_pageURL = pageURL.substring(0, pos);
				m_initParam = pageURL.substring(pos + 1);
			}
		}
	}

	public String getSessionId()
	{
		return m_sessionId;
	}

	public String getSubsessionId()
	{
		return m_subsessionId;
	}

	public String getModelId()
	{
		return m_modelId;
	}

	public String getPageURL()
	{
		return m_pageURL;
	}

	public String getInitParam()
	{
		return m_initParam;
	}

	public boolean getAsNewPage()
	{
		return m_asNewPage;
	}

	public boolean getWorkplaceAcivityStart()
	{
		return m_wpActivityStart;
	}

	public boolean getIsWpActivityPage()
	{
		return m_isWpActivityPage;
	}

	public boolean getIsWpWorkplacePage()
	{
		return m_isWpWorkplacePage;
	}

	/**
	* True if both name the same adapter instance: same session, subsession, page and model id.
	*/
	public boolean isSimilar(AdditionalAdapterInResponse other)
	{
		return other != null
			&& equal(m_sessionId, other.m_sessionId)
			&& equal(m_subsessionId, other.m_subsessionId)
			&& equal(m_pageURL, other.m_pageURL)
			&& equal(m_modelId, other.m_modelId);
	}

	private static boolean equal(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}
}
