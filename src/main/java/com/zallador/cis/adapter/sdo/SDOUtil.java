package com.zallador.cis.adapter.sdo;

import commonj.sdo.DataObject;

/**
 * Helpers for page graphs.
 */
public class SDOUtil
{
  /**
   * Creates the parts a fresh graph needs: header with sessioninfo, trailer with error and
   * outputmessage (each only when the schema has it and it is not set yet). The page part is
   * created by the caller.
   */
  public static void buildEmptyGraph(DataObject xdo, String pageName)
  {
    DataObject header = ensure(xdo, "header");
    if (header != null) ensure(header, "sessioninfo");
    DataObject trailer = ensure(xdo, "trailer");
    if (trailer != null)
    {
      ensure(trailer, "error");
      ensure(trailer, "outputmessage");
    }
    if (pageName != null) ensure(xdo, pageName);
  }

  private static DataObject ensure(DataObject parent, String name)
  {
    if (parent.getInstanceProperty(name) == null) return null;
    if (!parent.isSet(name)) return parent.createDataObject(name);
    return parent.getDataObject(name);
  }
}
