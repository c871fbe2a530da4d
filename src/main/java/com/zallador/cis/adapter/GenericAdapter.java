package com.zallador.cis.adapter;

import java.util.Properties;

/**
 * The concrete adapter of every XCI page / NATPAGE. InteractionModel falls back to it when no
 * page specific adapter class exists for a model name like
 * "com.zallador.cis.adapter.&lt;project&gt;+&lt;page&gt;".
 */
public class GenericAdapter extends AbstractNDOAdapter
{
  public GenericAdapter()
  {
    super();
  }

  /**
   * The model name the adapter was created for (project and page encoded in the class name).
   */
  public String findXciName()
  {
    return m_adapterName;
  }

  protected void addProperties(Properties properties)
  {
    if (m_adapterName != null) properties.put("XCINAME", m_adapterName);
  }
}
