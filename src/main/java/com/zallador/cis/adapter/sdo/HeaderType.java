package com.zallador.cis.adapter.sdo;

/**
 * The "header" part of a page graph: session id, method, inquery, focus query and session info.
 */
public interface HeaderType
{
  public void setSessionid(String value);

  public String getMethod();

  public void setMethod(String value);

  public void setInquery(String value);

  public SessioninfoType getSessioninfo();

  public boolean isSet(String propertyName);

  public void set(String propertyName, Object value);

  public void unset(String propertyName);

  public commonj.sdo.DataObject createDataObject(String propertyName);
}
