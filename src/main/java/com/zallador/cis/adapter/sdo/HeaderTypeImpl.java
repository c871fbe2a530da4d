/*
 * Adapts the "header" DataObject of the page's XCI state graph to HeaderType, and its
 * "sessioninfo" child to SessioninfoType through the nested Sessioninfo wrapper. Each header
 * method goes through header(), which creates a missing header but never a missing sessioninfo.
 * Setters on Sessioninfo quietly do nothing for properties the instance does not have, and unset
 * string properties read back as null.
 */
package com.zallador.cis.adapter.sdo;

import com.zallador.cis.adapter.PageContext;

import commonj.sdo.DataObject;

/**
 * HeaderType over the "header" DataObject of a page. The header is looked up on every call,
 * because a reload from the host replaces the graph root.
 */
public class HeaderTypeImpl implements HeaderType
{
  private PageContext m_pageContext;

  public HeaderTypeImpl(PageContext pageContext)
  {
    m_pageContext = pageContext;
  }

  /**
   * The root comes from the page context on each call. An unset header is created here, so callers
   * always get a header object to read or write.
   */
  private DataObject header()
  {
    DataObject root = m_pageContext.getXCIState();
    DataObject header = root.getDataObject("header");
    if (header == null) header = root.createDataObject("header");
    return header;
  }

  public void setSessionid(String value)
  { header().setString("sessionid", value); }

  public String getMethod()
  { return header().getString("method"); }

  public void setMethod(String value)
  { header().setString("method", value); }

  public void setInquery(String value)
  {
    // Null removes "inquery" instead of storing a null value. An empty string is still stored as
    // is.
    if (value == null) header().unset("inquery");
    else header().setString("inquery", value);
  }

  public SessioninfoType getSessioninfo()
  {
    // Unlike header(), this does not create a missing sessioninfo and returns null instead. Each
    // call wraps the current object in a new Sessioninfo.
    DataObject sessioninfo = header().getDataObject("sessioninfo");
    return sessioninfo == null ? null : new Sessioninfo(sessioninfo);
  }

  public boolean isSet(String propertyName)
  { return header().isSet(propertyName); }

  public void set(String propertyName, Object value)
  { header().set(propertyName, value); }

  public void unset(String propertyName)
  { header().unset(propertyName); }

  public DataObject createDataObject(String propertyName)
  { return header().createDataObject(propertyName); }

  /** SessioninfoType over the sessioninfo DataObject; null strings unset the property. */
  private static class Sessioninfo implements SessioninfoType
  {
    private DataObject m_data;

    Sessioninfo(DataObject data)
    {
      m_data = data;
    }

    private String get(String name)
    {
      // An unset property reads as null rather than as any default the schema might give.
      return m_data.isSet(name) ? m_data.getString(name) : null;
    }

    private void put(String name, String value)
    {
      // A name the instance has no property for is ignored. A null value unsets the property.
      if (m_data.getInstanceProperty(name) == null) return;
      if (value == null) m_data.unset(name);
      else m_data.setString(name, value);
    }

    public String getLanguage()
    { return get("language"); }
    public void setLanguage(String value)
    { put("language", value); }

    public String getDateformat()
    { return get("dateformat"); }
    public void setDateformat(String value)
    { put("dateformat", value); }

    public String getTimeformat()
    { return get("timeformat"); }
    public void setTimeformat(String value)
    { put("timeformat", value); }

    public String getDirection()
    { return get("direction"); }
    public void setDirection(String value)
    { put("direction", value); }

    public String getDecsep()
    { return get("decsep"); }
    public void setDecsep(String value)
    { put("decsep", value); }

    public String getStyle()
    { return get("style"); }
    public void setStyle(String value)
    { put("style", value); }

    public String getThsepchar()
    { return get("thsepchar"); }
    public void setThsepchar(String value)
    { put("thsepchar", value); }

    /**
     * Unset reads as false. Unlike getThsep, the property's existence is not checked first.
     */
    public boolean getEmfm()
    { return m_data.isSet("emfm") && m_data.getBoolean("emfm"); }
    public void setEmfm(boolean value)
    { if (m_data.getInstanceProperty("emfm") != null) m_data.setBoolean("emfm", value); }
    /**
     * False both when the instance has no "emfm" property and when it has one that is unset.
     */
    public boolean isSetEmfm()
    { return m_data.getInstanceProperty("emfm") != null && m_data.isSet("emfm"); }

    public boolean getThsep()
    { return m_data.getInstanceProperty("thsep") != null && m_data.isSet("thsep") && m_data.getBoolean("thsep"); }
    public void setThsep(boolean value)
    { if (m_data.getInstanceProperty("thsep") != null) m_data.setBoolean("thsep", value); }
  }
}
