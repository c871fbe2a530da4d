package com.zallador.cis.server;

/**
 * Management of dynamic pages: pages generated at run time from a layout XML and served by the
 * StartDynamicPage servlet. Pages live in the session, or beyond it (cross-session, system-wide).
 */
public interface IDynamicPageMgmt
{
	public void addDynamicPage(String xmlCode, String pageName);

	public void addDynamicPage(String xmlCode, String pageName, String applicationProject);

	public void addDynamicPageCrosssSession(String xmlCode, String pageName, String applicationProject);

	public void addDynamicPageSystemWide(String xmlCode, String pageName, String applicationProject);

	public DPMDynamicPageInfo getDynamicPageInfo(String pageName);

	public boolean containsDynamicPage(String pageName);

	public void removeDynamicPage(String pageName);

	public void clearDynaymicPages();

	public String createURLString(String pageName);

	public String createURLString(String pageName, DPMURLParameter[] parameter);

	public String createURLStringOfCrossSessionPage(String pageName);

	public String createURLStringOfSystemWidePage(String pageName);
}
