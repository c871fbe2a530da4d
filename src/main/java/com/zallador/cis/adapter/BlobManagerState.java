package com.zallador.cis.adapter;

import com.zallador.cis.server.serialization.ISerAdapterItem;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Serializable state of a page's BlobManager: content id to URL map and the dynamic blob
 * properties.
 */
public class BlobManagerState implements ISerAdapterItem, Serializable
{
  private static final long serialVersionUID = 1L;

  private Map m_names;
  private Set m_dynamicProps;

  public BlobManagerState()
  {
  }

  public Map getNames()
  { return m_names; }

  public void setNames(Map names)
  { m_names = names; }

  public Set getDynamicProps()
  { return m_dynamicProps; }

  public void setDynamicProps(Set dynamicProps)
  { m_dynamicProps = dynamicProps; }
}
