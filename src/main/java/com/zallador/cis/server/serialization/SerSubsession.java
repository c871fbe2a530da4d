/*
 * Describes one subsession of a SerSession: its id, an ordered list of adapter keys, a
 * String-to-String page info map and an optional SerSessionParams. The list and map start empty,
 * so addAdapterKey works right after construction.
 */
package com.zallador.cis.server.serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a subsession for (de-)serialization.
 */
public class SerSubsession
{
  private String m_subSessionId;
  private SerSessionParams m_serSessionParams;
  /**
   * A List, so insertion order is kept and duplicate keys are allowed.
   */
  private List<String> m_adapterKeys;
  private Map<String,String> m_pageInfo;
  public SerSubsession()
  {
    super();
    m_adapterKeys = new ArrayList<String>();
    m_pageInfo = new HashMap<String,String>();
  }
    
  public void setSubSessionId(String subSessionId)
  {
    m_subSessionId = subSessionId;
  }

  public String getSubSessionId()
  {
    return m_subSessionId;
  }

  /**
   * Replaces the list reference; passing null makes a later addAdapterKey throw
   * NullPointerException.
   */
  public void setAdapterKeys(List<String> adapterKeys)
  {
    m_adapterKeys = adapterKeys;
  }

  public List<String> getAdapterKeys()
  {
    return m_adapterKeys;
  }
  
  public void addAdapterKey(String adapterKey)
  {
    m_adapterKeys.add(adapterKey);
  }

  public void setSerSessionParams(SerSessionParams serSessionParams)
  {
    m_serSessionParams = serSessionParams;
  }

  public SerSessionParams getSerSessionParams()
  {
    return m_serSessionParams;
  }

  public void setPageInfo(Map<String,String> pageInfo)
  {
    m_pageInfo = pageInfo;
  }

  public Map<String,String> getPageInfo()
  {
    return m_pageInfo;
  }

  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder();
    // Object's toString adds the class name and hash code to tell instances apart.
    stringBuilder.append("SerSubSession "+super.toString()+"\n");
    stringBuilder.append("subSessionId="+m_subSessionId+"\n");
    stringBuilder.append("adapters="+m_adapterKeys+"\n");
    stringBuilder.append("pageInfo="+m_pageInfo+"\n");
    return stringBuilder.toString();
  }
}
