package com.zallador.cis.adapter;

import java.util.Collection;

/**
 * Context shared by the pages of one NDO manager: session parameters, page infos and pages.
 */
public interface IApplicationContext
{
  public SessionParams getSessionParams();

  public String getPageInfo(String pageId);

  public void updatePageInfo(String pageId, String url);

  public Collection<IPageContext> getPageContexts();
}
