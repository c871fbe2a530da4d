package com.zallador.cis.adapter;

/**
 * A page method ready to run: its name, the query (xpath of the control that raised it) and the
 * method processor that executes it. NOSERVICE_OPERATION cannot process anything.
 */
public class ServiceOperation
{
  public static final ServiceOperation NOSERVICE_OPERATION = new ServiceOperation(null, null);

  private String m_method;
  private String m_query;
  private IMethodProcessor m_processor;

  public ServiceOperation(String method, IMethodProcessor processor)
  {
    m_method = method;
    m_processor = processor;
  }

  public boolean isCanProcess()
  {
    return m_processor != null;
  }

  public String getMethod()
  { return m_method; }

  public String getQuery()
  { return m_query; }

  public void setQuery(String query)
  { m_query = query; }

  public IMethodProcessor getProcessor()
  { return m_processor; }
}
