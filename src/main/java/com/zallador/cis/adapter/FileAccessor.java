package com.zallador.cis.adapter;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.Params;

/**
 * Locates the files of an NDO page. The page schema (XSD) lies beside the page layout:
 * &lt;project&gt;/xml/&lt;page&gt;.xsd in the CIS directory.
 */
public class FileAccessor
{
  public static String getPageSchemaAccessPath(INDOAdapter adapter, String pageName)
  {
    String projectName = null;
    if (adapter instanceof Adapter) projectName = ((Adapter) adapter).findPageApplication();
    return getPageSchemaAccessPath(adapter, projectName, pageName);
  }

  static String getPageSchemaAccessPath(INDOAdapter adapter, String projectName, String pageName)
  {
    if (projectName == null && adapter instanceof Adapter) projectName = ((Adapter) adapter).findPageApplication();
    if (projectName == null || pageName == null) return null;
    String dir = Params.getApplicationDirectoryName(projectName);
    if (!dir.endsWith("/") && !dir.endsWith("\\")) dir = dir + "/";
    return dir + "xml/" + pageName + ".xsd";
  }
}
