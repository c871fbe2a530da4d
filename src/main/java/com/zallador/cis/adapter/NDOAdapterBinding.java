/*
 * Parses flat access-path/value parameters into two maps keyed by access path: ordinary settings
 * go into BindingInfo entries, and entries whose last segment is NDO_ONLY go into NDOOnlyInfo
 * entries. init fills both maps and then builds the XCIBinding from this object, so the maps are
 * complete by the time that binding is made. NDO-only lookups treat a null or empty path as
 * "AROOT", the same key init uses for top-level NDO_ONLY entries.
 */
package com.zallador.cis.adapter;

import com.zallador.cis.adapter.ndo.BindingInfo;
import com.zallador.cis.adapter.ndo.NDOOnlyInfo;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.util.PropertyValue;

import java.util.HashMap;
import java.util.Map;

public class NDOAdapterBinding
{
  private XCIBinding m_xciBinding;
  private INDOAdapter m_adapter;
  private Map m_bindingInfos = new HashMap();
  private Map m_ndoOnlyInfos = new HashMap();
  /**
   * Shared instance with a null adapter, reachable through a public static, non-final field.
   */
  public static NDOAdapterBinding NOADAPTER_BINDING = new NDOAdapterBinding(null);

  public NDOAdapterBinding(INDOAdapter adapter)
  {
    m_adapter = adapter;
  }

  /**
   * Does not clear the maps first, so calling it again adds to or overwrites the earlier entries.
   */
  public void init(PropertyValue[] parms)
  {
    for (int i = 0; i < parms.length; i++)
    {
      ServerLog.append("D", "NDOAdapterBinding.init:" + parms[i].m_accessPath + "=" + parms[i].m_value);
      String accessPath = parms[i].m_accessPath;
      // paths starting with "+" use "+" as separator instead of "."
      if (accessPath.startsWith("+"))
        accessPath = accessPath.substring(1).replaceAll("\\+", ".");
      String propName = null;
      // Splits off the last segment as the property name: "a.b.c" gives propName "c" and
      // accessPath "a.b". A path with no dot, or with its only dot at index 0, keeps propName null
      // and the whole path.
      int propPos = accessPath.lastIndexOf(".");
      if (propPos > 0)
      {
        propName = accessPath.substring(propPos + 1);
        accessPath = accessPath.substring(0, propPos);
      }
      if ("NDO_ONLY".equals(propName))
      {
        String prefix;
        // Re-splits the remaining path at its first dot: "a.b.c" gives prefix "b.c" and key "a",
        // while a plain "x" gives prefix "x" and key "AROOT".
        int prefixPos = accessPath.indexOf(".");
        if (prefixPos < 0)
        {
          prefix = accessPath;
          accessPath = "AROOT";
        }
        else
        {
          prefix = accessPath.substring(prefixPos + 1);
          accessPath = accessPath.substring(0, prefixPos);
        }
        if (!this
          .conntainsNDOOnlyInfo(accessPath))
          putNDOOnlyInfo(accessPath, 
            new NDOOnlyInfo());

        NDOOnlyInfo si = getNDOOnlyInfo(accessPath);
        if (prefix != null)
          si.setPropertyValue(prefix, parms[i].m_value);
      }
      else
      {
        // The entry is created on first use, so several parameters with the same path add their
        // values to one BindingInfo.
        if (!containsBindingInfo(accessPath)) {
          putBindingInfo(accessPath, new BindingInfo());
        }
        BindingInfo bi = getBindingInfo(accessPath);
        // With no dot in the path, the entry still exists but gets no value.
        if (propName != null)
          bi.setPropertyValue(propName, parms[i].m_value);
      }
    }
    // Each init call replaces the previous XCIBinding.
    m_xciBinding = new XCIBinding(this);
  }

  public XCIBinding getXCIBinding() {
    return m_xciBinding;
  }

  public Map getBindingInfos() {
    return m_bindingInfos;
  }
  public Map getNDOOnlyInfos() {
    return m_ndoOnlyInfos;
  }
  public void putBindingInfo(String accessPath, BindingInfo bi) {
    m_bindingInfos.put(accessPath, bi);
  }

  private void putNDOOnlyInfo(String accessPath, NDOOnlyInfo si) {
    m_ndoOnlyInfos.put(accessPath, si);
  }

  public boolean containsBindingInfo(String accessPath) {
    return m_bindingInfos.containsKey(accessPath);
  }
  public boolean conntainsNDOOnlyInfo(String accessPath) {
    if ((accessPath == null) || (accessPath.length() == 0))
      accessPath = "AROOT";
    return m_ndoOnlyInfos.containsKey(accessPath);
  }
  public void removeBindingInfo(String accessPath) {
    if (containsBindingInfo(accessPath))
      m_bindingInfos.remove(accessPath);
  }

  public BindingInfo getBindingInfo(String accessPath) {
    return (BindingInfo)m_bindingInfos.get(accessPath);
  }
  public NDOOnlyInfo getNDOOnlyInfo(String accessPath) {
    if ((accessPath == null) || (accessPath.length() == 0)) {
      accessPath = "AROOT";
    }
    return (NDOOnlyInfo)m_ndoOnlyInfos.get(accessPath);
  }

  /**
   * Clears and then replaces the maps, so maps earlier returned by the getters are left empty and
   * are no longer used by this object.
   */
  public void discard() {
    m_ndoOnlyInfos.clear();
    m_bindingInfos.clear();
    m_ndoOnlyInfos = new HashMap();
    m_bindingInfos = new HashMap();
  }

  public INDOAdapter getAdapter()
  {
    return m_adapter;
  }

  public void setAdapter(INDOAdapter adapter) {
    m_adapter = adapter;
  }
}
