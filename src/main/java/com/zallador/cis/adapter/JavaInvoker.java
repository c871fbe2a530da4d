package com.zallador.cis.adapter;

import com.zallador.cis.adapter.ndo.BlobManager;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Runs a page method through its method processor: fills header and request info, converts
 * blob URLs to links, calls the processor with the page's xdo graph, and loads the reply (data,
 * blobs, valid values, navigation, messages, session info) back into the page.
 */
class JavaInvoker
{
  /** Last session stamp restored per page id (deserialize runs once per stamp). */
  private Map<String, Long> m_restoredStamps = new HashMap<String, Long>();
  /** Processor used per page, so it can still be discarded after the page was discarded. */
  private Map<PageContext, IMethodProcessor> m_processors = new IdentityHashMap<PageContext, IMethodProcessor>();

  JavaInvoker()
  {
  }

  void invokeServiceOperation(PageContext pageContext, ServiceOperation operation, boolean lastInQueue)
  {
    IMethodProcessor processor = operation.getProcessor();
    if (processor == null || pageContext.getNDO() == null) return;
    m_processors.put(pageContext, processor);
    IMethodProcessorContext context = (IMethodProcessorContext) pageContext.getNDO().getAdapter();
    String[] blobNames = findBlobNames(pageContext);
    BlobManager blobManager = pageContext.getBlobManager();

    pageContext.setupHeader(pageContext.getSessionIdWithModelId(), operation.getMethod(), operation.getQuery());
    pageContext.setupRequestInfo(context == null ? null : context.findSessionId());
    pageContext.prepareBindingsForMethod();
    DataObject data = pageContext.getXCIData();
    if (blobManager != null && data != null) blobManager.convertUrls2BlobLinks(blobNames, data);

    if (ServerLog.inDebugMode()) ServerLog.append("D", "JavaInvoker.invokeServiceOperation " + operation.getMethod() + " query=" + operation.getQuery());
    DataObject root = processor.doProcess(pageContext.getXCIState(), context);
    if (root == null) root = pageContext.getXCIState();

    boolean appDataExists = root.isSet("data");
    DataObject newData = appDataExists ? root.getDataObject("data") : null;
    if (blobManager != null && newData != null)
    {
      if (newData.getInstanceProperty("xciobjects") != null) blobManager.evaluateCmds(newData);
      blobManager.convertBlobLinks2Urls(blobNames, newData);
    }
    try
    {
      pageContext.reloadData(root, appDataExists);
    }
    catch (IOException e)
    {
      throw new DelegateError(e);
    }
    pageContext.loadValidValues();
    pageContext.loadNavigationCommands();
    pageContext.loadOutputMessage();
    pageContext.loadErrorMessage();
    pageContext.loadSessionInfo();
    pageContext.loadXmlDataMode();
    if (lastInQueue) pageContext.postBindingsForMethod();
    pageContext.clearParameters();
    pageContext.clearTrailer();
  }

  /** The image properties of the page (CSV in the XCI binding), relative to the data part. */
  private String[] findBlobNames(PageContext pageContext)
  {
    XCIBinding binding = pageContext.getNDO().getXciBinding();
    if (binding == null || binding.getImageprops() == null) return new String[0];
    return CSVManager.decodeString(binding.getImageprops());
  }

  void serialize(PageContext pageContext)
  {
    IMethodProcessor processor = findProcessor(pageContext);
    if (processor == null || pageContext.getNDO() == null) return;
    processor.serialize((IMethodProcessorContext) pageContext.getNDO().getAdapter());
  }

  /**
   * Restores the processor state of the page. Without force, a stamp already restored for this
   * page is not restored again.
   */
  void deserialize(PageContext pageContext, boolean force, long stamp)
  {
    IMethodProcessor processor = findProcessor(pageContext);
    if (processor == null || pageContext.getNDO() == null) return;
    String key = String.valueOf(pageContext.getPageId());
    Long last = m_restoredStamps.get(key);
    if (!force && last != null && last.longValue() == stamp) return;
    m_restoredStamps.put(key, Long.valueOf(stamp));
    processor.deserialize((IMethodProcessorContext) pageContext.getNDO().getAdapter());
  }

  void removePage(PageContext pageContext)
  {
    if (pageContext == null) return;
    m_restoredStamps.remove(String.valueOf(pageContext.getPageId()));
    IMethodProcessor processor = m_processors.remove(pageContext);
    if (processor == null) processor = findProcessor(pageContext);
    if (processor != null) processor.discard();
  }

  private IMethodProcessor findProcessor(PageContext pageContext)
  {
    if (pageContext == null) return null;
    ServiceOperation operation = pageContext.getControllerOperation();
    if (operation != null && operation.getProcessor() != null) return operation.getProcessor();
    return m_processors.get(pageContext);
  }
}
