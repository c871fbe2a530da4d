package com.zallador.cis.server;

import java.util.Map;

/**
 * Parameters with which an adapter is created: its page, the page init parameters
 * ("name=value&..." of the page URL) and the debugging settings passed as init parameters.
 */
public class InteractionAdapterInitParams
{
	public String  application;
	public String  pageName;
	public String  pageFileName;
	public boolean isPopup = false;
	public Map     initParamMap;
	public String  debugClientId;
	public String  debugHost;
	public String  debugPort;
	public String  pLibs;

	public InteractionAdapterInitParams()
	{
	}

	public void setApplication(String application)
	{
		this.application = application;
	}

	public void setPageFileName(String pageFileName)
	{
		this.pageFileName = pageFileName;
	}
}
