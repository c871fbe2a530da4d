package com.zallador.cis.adapter.sdo;

import commonj.sdo.DataObject;

/**
 * Writes values into a page graph by path.
 */
public class SDOManager
{
  /**
   * Sets a value by a path relative to the graph root, like "/data/a/b[2]/prop" (SDO xpath,
   * 1-based indexes). An empty or null value unsets the property.
   */
  public static void setValueInGraph(DataObject xdo, String path, String value)
  {
    if (xdo == null || path == null) return;
    String sdoPath = path.startsWith("/") ? path.substring(1) : path;
    int slash = sdoPath.lastIndexOf('/');
    DataObject owner = slash < 0 ? xdo : xdo.getDataObject(sdoPath.substring(0, slash));
    String prop = sdoPath.substring(slash + 1);
    if (owner == null || owner.getInstanceProperty(prop) == null) return;
    if (value == null || value.length() == 0) owner.unset(prop);
    else owner.setString(prop, value);
  }
}
