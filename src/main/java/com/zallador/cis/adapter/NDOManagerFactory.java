package com.zallador.cis.adapter;

import java.util.Properties;

/**
 * Creates the NDO manager of a subsession from the adapter's properties.
 */
public class NDOManagerFactory
{
  private static NDOManagerFactory s_factory = new NDOManagerFactory();

  public static NDOManagerFactory getFactory()
  {
    return s_factory;
  }

  public NDOManager createManager(Properties properties)
  {
    return new NDOManager(new ApplicationContext(properties));
  }
}
