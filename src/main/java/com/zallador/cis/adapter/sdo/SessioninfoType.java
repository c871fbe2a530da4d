/*
 * Session settings of the page header: seven string properties and two boolean flags. In
 * HeaderTypeImpl, unset strings read as null and unset flags read as false.
 */
package com.zallador.cis.adapter.sdo;

/**
 * The header part "sessioninfo" of a page graph: the session settings exchanged with the host.
 */
public interface SessioninfoType
{
  public String getLanguage();
  public void setLanguage(String value);

  public String getDateformat();
  public void setDateformat(String value);

  public String getTimeformat();
  public void setTimeformat(String value);

  public String getDirection();
  public void setDirection(String value);

  public String getDecsep();
  public void setDecsep(String value);

  public String getStyle();
  public void setStyle(String value);

  public String getThsepchar();
  public void setThsepchar(String value);

  /**
   * Only emfm offers isSet, to tell an unset flag from one set to false.
   */
  public boolean getEmfm();
  public void setEmfm(boolean value);
  public boolean isSetEmfm();

  public boolean getThsep();
  public void setThsep(boolean value);
}
