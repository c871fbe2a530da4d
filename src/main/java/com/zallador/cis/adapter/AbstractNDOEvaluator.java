package com.zallador.cis.adapter;

/**
 * Decides for a page which operation serves a method and prepares/finishes each call. Created
 * per PageContext by reflection (public no-arg constructor).
 */
public abstract class AbstractNDOEvaluator
{
  public AbstractNDOEvaluator()
  {
  }

  public abstract void init(PageContext pageContext);

  public abstract ServiceOperation getMethodOperation(String methodName);

  public abstract void prepareMethod(PageContext pageContext, String methodName, String query);

  public abstract void postMethod(PageContext pageContext);

  public abstract ServiceOperation createControllerOperation(PageContext pageContext);

  public abstract boolean hasApplicationPage();

  /** The message of an exception, or its class name when it has none. */
  public String getErrorMessage(Exception e)
  {
    if (e == null) return "";
    String message = e.getMessage();
    return message != null ? message : e.getClass().getName();
  }
}
