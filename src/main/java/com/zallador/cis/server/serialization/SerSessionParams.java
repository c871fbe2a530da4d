package com.zallador.cis.server.serialization;

import com.zallador.cis.adapter.SessionParams;

/**
 * Serializable copy of SessionParams, which here carries only maxyear.
 */
public class SerSessionParams
{
  private int m_maxyear;

  
  public SerSessionParams()
  {
    super();
    // Stays 0 until passSessionParams or setMaxyear runs.
    m_maxyear = 0;
  }

  public void setMaxyear(int maxyear)
  {
    m_maxyear = maxyear;
  }

  public int getMaxyear()
  {
    return m_maxyear;
  }

  /**
   * This method passes the values from the corresponding session params to this object.
   * @param sessionParams The session params.
   */
  public void passSessionParams(SessionParams sessionParams)
  {
    // sessionParams must not be null; unlike passSessionContext, there is no null check here.
    m_maxyear = sessionParams.getMaxyear();
  }
  
  /**
   * This method passes the values from this object to the corresponding session params.
   * @param sessionParams The session params.
   */
  public void depassSessionParams(SessionParams sessionParams)
  {
    sessionParams.setMaxyear(m_maxyear);
  }
}
