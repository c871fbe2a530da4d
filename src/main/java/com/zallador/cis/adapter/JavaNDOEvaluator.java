package com.zallador.cis.adapter;

import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.util.DelegateError;

/**
 * The default evaluator: every method of the page is served by one Java method processor (for
 * NATPAGEs the host connector), whose class name comes from the XCI service.
 */
public class JavaNDOEvaluator extends AbstractNDOEvaluator
{
  private IMethodProcessor m_processor;
  private ServiceOperation m_currentOperation;

  public JavaNDOEvaluator()
  {
    super();
  }

  public void init(PageContext pageContext)
  {
    String className = pageContext.getPageProps().getProcessorClassname();
    // A page that follows another under the same page id (a page switch) keeps its processor.
    ApplicationContext app = (ApplicationContext) pageContext.getApplicationContext();
    String pageId = pageContext.getPageId() == null ? "" : pageContext.getPageId();
    m_processor = app == null ? null : app.findProcessor(pageId, className);
    if (m_processor != null) return;
    try
    {
      ClassLoader loader = getClass().getClassLoader();
      if (InteractionSessionMgrFactory.isAlive())
      {
        loader = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
      }
      m_processor = (IMethodProcessor) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new DelegateError(e);
    }
    m_processor.init(pageContext.getPageProps().getValues());
    if (app != null) app.addProcessor(pageId, className, m_processor);
  }

  public ServiceOperation getMethodOperation(String methodName)
  {
    m_currentOperation = new ServiceOperation(methodName, m_processor);
    return m_currentOperation;
  }

  public void prepareMethod(PageContext pageContext, String methodName, String query)
  {
    if (m_currentOperation == null || m_currentOperation.getMethod() == null || !m_currentOperation.getMethod().equals(methodName))
    {
      m_currentOperation = new ServiceOperation(methodName, m_processor);
    }
    m_currentOperation.setQuery(query);
  }

  public void postMethod(PageContext pageContext)
  {
    m_currentOperation = null;
  }

  public ServiceOperation createControllerOperation(PageContext pageContext)
  {
    return new ServiceOperation(null, m_processor);
  }

  public boolean hasApplicationPage()
  {
    return m_processor != null;
  }
}
