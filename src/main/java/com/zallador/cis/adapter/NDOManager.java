/*
 * Connects callers to per-page state held in an ApplicationContext. init marks the context running
 * and inited once the page resource exists. activatePage then creates or rebinds a PageContext
 * whose NDOGraph is built from the page schema, and property access and method calls go through
 * that graph and a JavaInvoker. Most entry points do nothing, or return null, empty or default
 * values, until the context is inited; method calls also need it to be running. discard sends
 * xciTerminate to each page before stopping and discarding the context.
 */
package com.zallador.cis.adapter;

import com.zallador.cis.adapter.ndo.NDOGraph;
import com.zallador.cis.adapter.ndo.NDOMethod;
import com.zallador.cis.adapter.ndo.NDOSchema;
import com.zallador.cis.adapter.ndo.NDOSchemaLoader;
import com.zallador.cis.adapter.ndo.NDOSchemaRegistry;
import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.SerSubsession;
import com.zallador.cis.server.util.ValidValueLine;

import java.util.Iterator;

public class NDOManager
{
  public static final String BIND_KEY = "com.zallador.cis.NDOManager";
  private ApplicationContext m_context;
  /**
   * Runs service operations and keeps per-page serialized state, so page removal must reach it as
   * well as the context.
   */
  private JavaInvoker m_invoker = new JavaInvoker();
  /**
   * Only deserialize(PageContext, long) checks this flag; forceDeserialize ignores it.
   */
  private boolean m_deserializeEnabled = true;

  NDOManager(ApplicationContext context) {
    m_context = context;
  }

  public Object getPropertyValue(PageContext pageContext, String accessPath)
  {
    if (!m_context.isInited()) {
      return null;
    }
    NDOGraph ndograph = pageContext.getNDO();
    return ndograph.getPropertyValue(accessPath);
  }

  public void setPropertyValue(PageContext pageContext, String accessPath, Object value)
  {
    if (!m_context.isInited())
      return;
    NDOGraph ndograph = pageContext.getNDO();
    ndograph.setPropertyValue(accessPath, value);
  }

  public String[] findDynamicAccessProperties(PageContext pageContext)
  {
    if (!m_context.isInited()) {
      return new String[0];
    }
    NDOGraph ndograph = pageContext.getNDO();
    return ndograph.findDynamicAccessProperties();
  }

  public Class getClassForProperty(String accessPath) {
    return null;
  }

  /**
   * xciTerminate needs only the running flag, not the inited flag, so discard can still reach
   * pages; any other name needs both.
   */
  public void invokeMethodInPage(PageContext pageContext, String methodName) { if ((!getContext().isRunning()) || (
      (!m_context.isInited()) && (!methodName.equals("xciTerminate"))))
    {
      return;
    }
    invokeMethodInternal(pageContext, methodName, null);
  }

  public void invokeNDOMethodsInPage(PageContext pageContext, NDOMethod[] methods, boolean checkLast)
  {
    if ((!getContext().isRunning()) || (!m_context.isInited())) {
      return;
    }
    ServiceOperation serviceOperation = ServiceOperation.NOSERVICE_OPERATION;
    if (pageContext != null)
    {
      // Stays -1 when checkLast is false, so methodNumber never matches it and no call is flagged
      // last.
      int methodCount = -1;
      int methodsLen = methods.length;
      int l;
      if (checkLast)
      {
        methodCount = 0;
        // Counts only non-null entries: for [a, null, b], methodCount is 2, so b is numbered 2 and
        // flagged last.
        for (l = 0; l < methodsLen; l++) {
          if (methods[l] != null) methodCount++;
        }
      }
      int methodNumber = 0;
      for (int i = 0; i < methodsLen; i++) {
        if (methods[i] == null)
          continue;
        serviceOperation = pageContext.getMethodOperation(methods[i].getName());
        // Counted before the isCanProcess check, so if the final method is skipped, no processed
        // method gets the last flag.
        methodNumber++;
        boolean lastMethodInQueue = (checkLast) && (methodNumber == methodCount);
        if (!serviceOperation.isCanProcess())
          continue;
        // Each invocation is bracketed by prepare and post calls on the page, in this nesting
        // order.
        pageContext.prepareMethod(methods[i].getName(), methods[i].getQuery());
        pageContext.prepareNDOMethod(methods[i]);
        m_invoker.invokeServiceOperation(pageContext, serviceOperation, lastMethodInQueue);
        pageContext.postNDOMethod(methods[i]);
        pageContext.postMethod();
      }
    }
  }

  /**
   * Same checks as the single-argument form but with no exception for xciTerminate, and with a
   * query passed on to prepareMethod.
   */
  public void invokeMethodInPage(PageContext pageContext, String methodName, String query) {
    if ((!m_context.isInited()) || (!getContext().isRunning())) {
      return;
    }
    invokeMethodInternal(pageContext, methodName, query);
  }

  public void serialize(SerSubsession subsession)
  {
    getContext().serialize(subsession);
  }

  public void deserialize(SerSubsession subsession) {
    if (ServerLog.inDebugMode())
      ServerLog.append("D", "NDOManager.deserialize(SerSubsession): subsession=" + subsession.getSubSessionId());
    getContext().deserialize(subsession);
  }

  public void enableDeserialize(boolean enabled) {
    m_deserializeEnabled = enabled;
  }

  public void serialize(PageContext pageContext) {
    if (m_invoker != null)
      m_invoker.serialize(pageContext);
  }

  public void deserialize(PageContext pageContext, long subSessionStart) {
    if (m_deserializeEnabled) {
      if (ServerLog.inDebugMode())
        ServerLog.append("D", "NDOManager.deserialize(PageContext): sessionStamp=" + subSessionStart + " page=" + pageContext.getProjectName() + "/" + pageContext.getPageName() + " pageId=" + pageContext.getPageId());
      // The false flag makes this a non-forced load that depends on subSessionStart.
      m_invoker.deserialize(pageContext, false, subSessionStart);
    }
  }

  public void forceDeserialize(PageContext pageContext) {
    if (ServerLog.inDebugMode())
      ServerLog.append("D", "NDOManager.forceDeserialize(PageContext): page=" + pageContext.getProjectName() + "/" + pageContext.getPageName() + " pageId=" + pageContext.getPageId());
    // Forced load with -1 as the stamp, run even when deserialization is disabled.
    m_invoker.deserialize(pageContext, true, -1L);
  }

  private void invokeMethodInternal(PageContext pageContext, String methodName, String query)
  {
    // Array indexes are stripped, so the operation lookup and prepareMethod both see the base
    // method name.
    String realMethodName = NDOUtil.removeArrayIndexesFromMethodName(methodName);
    ServiceOperation serviceOperation = ServiceOperation.NOSERVICE_OPERATION;
    if (pageContext != null)
    {
      serviceOperation = pageContext.getMethodOperation(realMethodName);
      if (!serviceOperation.isCanProcess()) {
        return;
      }
      pageContext.prepareMethod(realMethodName, query);
      // A single invocation is always passed to the invoker as the last one.
      invokeServiceOperation(pageContext, serviceOperation);
      pageContext.postMethod();
    }
  }

  private void invokeServiceOperation(PageContext pageContext, ServiceOperation serviceOperation)
  {
    m_invoker.invokeServiceOperation(pageContext, serviceOperation, true);
  }

  /**
   * Returns true at once if already inited. The schema registry is set up before the resource
   * check, so it runs even when this returns false. The running and inited flags are set only on
   * success.
   */
  boolean init(String projectName, String pageName, NDOAdapterBinding nda)
  {
    if (m_context.isInited())
      return true;
    // A missing XCISERVICE entry would make the next line throw NullPointerException.
    XCIService xciService = (XCIService)m_context.getProps().get("XCISERVICE");
    NDOSchemaRegistry.getRegistry().init(xciService.isXCIPage(), projectName);

    if (!existsPageResource(projectName, pageName)) {
      return false;
    }
    m_context.setRunning(true);
    m_context.setInited(true);
    return true;
  }

  boolean existsPageResource(String projectName, String pageName)
  {
    return m_context.existsPageResource(projectName, pageName);
  }

  void clearPageContextHA(String projectName, String pageName, String pageId, NDOAdapterBinding nda)
  {
    if (!existsPageResource(projectName, pageName)) {
      if (ServerLog.inDebugMode())
        ServerLog.append("D", "NDOManager.clearContextHA projectname=" + projectName + " pagename=" + pageName);
      return;
    }

    // The page is only looked up when the resource exists.
    IPageContext pageContext = m_context.getPage(projectName, pageName, pageId);
    if (ServerLog.inDebugMode())
      ServerLog.append("D", "NDOManager.clearPageContextHA() removing PageContext of page " + projectName + "/" + pageName + " id=" + pageId + " binding=" + System.identityHashCode(nda) + " adapter=" + nda.getAdapter());
    m_context.removePage(pageContext);
  }

  /**
   * Returns null without a page resource. A missing page is created and given a fresh graph. An
   * existing page with a graph is rebound to the new binding. One without a graph is rebuilt in HA
   * mode; outside HA mode it is returned as is.
   */
  PageContext activatePage(String projectName, String pageName, String pageId, NDOAdapterBinding nda)
  {
    if (!existsPageResource(projectName, pageName))
      return null;
    PageContext pageContext = null;
    if (!m_context.hasPage(projectName, pageName, pageId))
    {
      pageContext = m_context.createPage(projectName, pageName, pageId);
      pageContext.init(buildNDO(projectName, pageName, nda));

      // The controller operation is created after init, once the page has its graph.
      pageContext.createControllerOperation();
    }
    else
    {
      pageContext = m_context.getPage(projectName, pageName, pageId);

      if (pageContext.getNDO() != null)
      {
        if (ServerLog.inDebugMode())
          ServerLog.append("D", "NDOManager.activatePage() rebind existing page " + projectName + "/" + pageName + " id=" + pageId + " binding=" + System.identityHashCode(nda) + " adapter=" + nda.getAdapter());
        pageContext.getNDO().rebind(nda);
      } else if (CISConfig.getInstance().isHA())
      {
        // page state lost in HA mode: recreate the page context
        if (ServerLog.inDebugMode())
          ServerLog.append("D", "NDOManager.activatePage() creating new PageContext for page " + projectName + "/" + pageName + " id=" + pageId + " binding=" + System.identityHashCode(nda) + " adapter=" + nda.getAdapter());
        m_context.removePage(pageContext);
        pageContext = m_context.createPage(projectName, pageName, pageId);
        pageContext.init(buildNDO(projectName, pageName, nda));

        pageContext.createControllerOperation();
      }
    }
    return pageContext;
  }

  void resetData(PageContext pageContext)
  {
    pageContext.resetData();
  }

  ValidValueLine[] getValidValues(PageContext pageContext)
  {
    return pageContext.getValidValues();
  }

  NavigationInfo[] getNavigationCommands(PageContext pageContext)
  {
    return pageContext.getNavigationCommands();
  }

  String getErrorMessage(PageContext pageContext)
  {
    if (!m_context.isInited())
      return null;
    return pageContext.getErrorMessage();
  }

  /**
   * Returns an empty string before init, where the one-argument form returns null.
   */
  String getErrorMessage(PageContext pageContext, Exception e)
  {
    if (!m_context.isInited()) {
      return "";
    }
    return pageContext.getErrorMessage(e);
  }

  OutputMessage getOutputMessage(PageContext pageContext)
  {
    if (!m_context.isInited()) {
      return OutputMessage.NOMESSAGE;
    }
    return pageContext.getOutputMessage();
  }

  void updatePageInfo(String projectName, String pageName)
  {
    m_context.updatePageInfo(projectName, pageName);
  }

  /**
   * Removes the page from both the context and the invoker's stored state.
   */
  public void removePage(IPageContext pageContext) {
    m_context.removePage(pageContext);
    m_invoker.removePage((PageContext)pageContext);
  }

  /**
   * A null pageId matches no page for the invoker, but it is still passed to removePageState.
   */
  public void removePageState(String pageId) {
    Iterator itPages = m_context.getPageContexts().iterator();
    while (itPages.hasNext()) {
      PageContext pageContext = (PageContext)itPages.next();
      if ((pageId != null) && (pageId.equals(pageContext.getPageId())))
        m_invoker.removePage(pageContext);
    }
    m_context.removePageState(pageId);
  }

  /**
   * The inner catch lets one failing page leave the others to be terminated. The finally block
   * stops and discards the context even if iteration itself throws.
   */
  public void discard(String reason)
  {
    try
    {
      Iterator itPages = m_context.getPageContexts().iterator();
      while (itPages.hasNext()) {
        PageContext pageContext = (PageContext)itPages.next();
        try {
          // This works because the context is still marked running until the finally block.
          invokeMethodInPage(pageContext, "xciTerminate");
          pageContext.stopProcessing();
        }
        catch (Exception e) {
          ServerLog.append("E", pageContext.getPageName() + " xciTerminate failed:");
          ServerLog.appendException(e);
        }
      }
    }
    catch (Exception e)
    {
      ServerLog.append("E", "xciTerminate failed:");
      ServerLog.appendException(e);
    }
    finally
    {
      m_context.setRunning(false);
      m_context.discard();
    }
  }

  ApplicationContext getContext() {
    return m_context;
  }

  public String getPageInfo(String info) {
    return m_context.getPageInfo(info);
  }

  NDOGraph buildNDO(String projectName, String pageName, NDOAdapterBinding nda)
  {
    // The schema location comes from the adapter and page name. The graph is then built under the
    // fixed project "xdo" and schema page name "data".
    String schemaPath = FileAccessor.getPageSchemaAccessPath(nda.getAdapter(), pageName);
    ServerLog.append("I", "SchemaFileURL = " + schemaPath);
    NDOSchemaLoader ndoSchemaLoader = new NDOSchemaLoader(schemaPath);
    NDOSchema schema = NDOSchemaRegistry.getRegistry().createSchema(ndoSchemaLoader, m_context.isNatUpperCase());
    return buildNDOForSchema(schema, "xdo", "data", nda);
  }

  /**
   * The schema gets its page name before the graph is created from it, and the graph is then bound
   * to the given binding.
   */
  NDOGraph buildNDOForSchema(NDOSchema schema, String projectName, String pageName, NDOAdapterBinding nda)
  {
    schema.setPageName(pageName);
    NDOGraph newNDO = new NDOGraph(schema, projectName);
    newNDO.init(nda);
    return newNDO;
  }

  void resetPropertyValues(PageContext pageContext, String oldAccessPath, String newAccessPath, String propInfo)
  {
    NDOGraph newNDO = pageContext.getNDO();
    newNDO.updatePropertyValues(oldAccessPath, newAccessPath, propInfo);
  }
}
