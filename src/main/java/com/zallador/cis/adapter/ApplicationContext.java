/*
 * Keeps one NDO manager's pages in insertion order under the string key "project/page/pageId".
 * Method processors are keyed "pageId/className", so removing a page id's state drops every
 * processor of that id by prefix. discard tears down pages, page info and processors and clears
 * the inited flag, but keeps the running flag and the session parameters. serialize and
 * deserialize carry only page info and session parameters; pages and processors are rebuilt later,
 * not restored.
 */
package com.zallador.cis.adapter;

import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.SerSessionParams;
import com.zallador.cis.server.serialization.SerSubsession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Context of one NDO manager: the properties it was created with, its pages (keyed by project,
 * page and page id), the page info map (page id to URL) and the session parameters.
 */
public class ApplicationContext implements IApplicationContext
{
  private Properties m_props;
  private boolean m_inited = false;
  private boolean m_running = false;
  private Map<String, PageContext> m_pages = new LinkedHashMap<String, PageContext>();
  private Map<String, String> m_pageInfo = new HashMap<String, String>();
  private SessionParams m_sessionParams = new SessionParams();
  /** Method processors by page id and class: the pages shown one after the other under one page id share one. */
  private Map<String, IMethodProcessor> m_processors = new HashMap<String, IMethodProcessor>();

  public ApplicationContext(Properties props)
  {
    m_props = props;
  }

  public Properties getProps()
  {
    return m_props;
  }

  public String getSessionId()
  {
    // The cast throws ClassCastException if SESSION_ID holds a value other than a String.
    return (String) m_props.get("SESSION_ID");
  }

  public boolean isNatUpperCase()
  {
    Object value = m_props.get("IS_NATUPPERCASE");
    // Only a Boolean TRUE counts; a String "true" or a missing entry gives false.
    return value instanceof Boolean && ((Boolean) value).booleanValue();
  }

  public boolean isInited()
  { return m_inited; }

  public void setInited(boolean inited)
  { m_inited = inited; }

  public boolean isRunning()
  { return m_running; }

  public void setRunning(boolean running)
  { m_running = running; }

  /**
   * A page resource exists when its schema file can be found.
   */
  public boolean existsPageResource(String projectName, String pageName)
  {
    XCIService service = (XCIService) m_props.get("XCISERVICE");
    String path = FileAccessor.getPageSchemaAccessPath(service == null ? null : service.getAdapter(), projectName, pageName);
    // A null path (no project or page name) counts as missing, and the log line then shows "null".
    boolean exists = path != null && new File(path).isFile();
    if (!exists) ServerLog.append("D", "ApplicationContext: no page schema " + path);
    return exists;
  }

  private static String key(String projectName, String pageName, String pageId)
  {
    // A null page id becomes an empty last segment, e.g. ("p", "a", null) gives "p/a/", the same
    // key as page id "".
    return projectName + "/" + pageName + "/" + (pageId == null ? "" : pageId);
  }

  public boolean hasPage(String projectName, String pageName, String pageId)
  {
    return m_pages.containsKey(key(projectName, pageName, pageId));
  }

  public PageContext createPage(String projectName, String pageName, String pageId)
  {
    PageContext pageContext = new PageContext(projectName, pageName, pageId, this);
    m_pages.put(key(projectName, pageName, pageId), pageContext);
    return pageContext;
  }

  public PageContext getPage(String projectName, String pageName, String pageId)
  {
    return m_pages.get(key(projectName, pageName, pageId));
  }

  /** Removes and discards the page; null is ignored. */
  public void removePage(IPageContext pageContext)
  {
    if (pageContext == null) return;
    // The stored context under that key is the one discarded, even if a different instance with
    // equal names was passed in.
    PageContext removed = m_pages.remove(key(pageContext.getProjectName(), pageContext.getPageName(), pageContext.getPageId()));
    if (removed != null) removed.discard();
  }

  /** Drops the page info and the pages of the given page id. */
  public void removePageState(String pageId)
  {
    if (pageId == null) return;
    m_pageInfo.remove(pageId);
    // The trailing "/" keeps page id "1" from also removing the processors of page id "12".
    m_processors.keySet().removeIf(k -> k.startsWith(pageId + "/"));
    // Iterates over a copy because removePage removes from m_pages, which would otherwise fail
    // with ConcurrentModificationException.
    for (PageContext pageContext : new ArrayList<PageContext>(m_pages.values()))
    {
      if (pageId.equals(pageContext.getPageId())) removePage(pageContext);
    }
  }

  IMethodProcessor findProcessor(String pageId, String className)
  {
    return m_processors.get(pageId + "/" + className);
  }

  void addProcessor(String pageId, String className, IMethodProcessor processor)
  {
    m_processors.put(pageId + "/" + className, processor);
  }

  public Collection<IPageContext> getPageContexts()
  {
    // Returns a copy in insertion order, so callers cannot alter the page map.
    return new ArrayList<IPageContext>(m_pages.values());
  }

  public String getPageInfo(String pageId)
  {
    return m_pageInfo.get(pageId);
  }

  public void updatePageInfo(String pageId, String url)
  {
    if (pageId == null) return;
    m_pageInfo.put(pageId, url);
  }

  public SessionParams getSessionParams()
  {
    return m_sessionParams;
  }

  public void discard()
  {
    for (PageContext pageContext : m_pages.values()) pageContext.discard();
    m_pages.clear();
    m_pageInfo.clear();
    m_processors.clear();
    // m_running is left as it is; only the inited flag is reset.
    m_inited = false;
  }

  public void serialize(SerSubsession subsession)
  {
    // Hands over a copy, so later changes to m_pageInfo do not reach the subsession.
    subsession.setPageInfo(new HashMap<String, String>(m_pageInfo));
    SerSessionParams serParams = new SerSessionParams();
    serParams.passSessionParams(m_sessionParams);
    subsession.setSerSessionParams(serParams);
  }

  public void deserialize(SerSubsession subsession)
  {
    // Cleared first so entries absent from the subsession do not survive; a null map leaves page
    // info empty.
    m_pageInfo.clear();
    if (subsession.getPageInfo() != null) m_pageInfo.putAll(subsession.getPageInfo());
    // Restores into the existing SessionParams instance, so references from getSessionParams stay
    // valid.
    if (subsession.getSerSessionParams() != null) subsession.getSerSessionParams().depassSessionParams(m_sessionParams);
  }
}
