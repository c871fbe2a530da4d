package com.zallador.cis.adapter;

import com.zallador.cis.adapter.ndo.BindingInfo;
import com.zallador.cis.file.CSVManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Page-wide binding settings, taken from the preset entries "xciBinding.&lt;key&gt;" of the page's
 * access path (then removed from the data binding). Keys: statusprops, displayprops, dim2grids,
 * imageprops, blobprops (CSV lists of property paths; blobprops entries are "name=url", or as the
 * generator writes them, image properties and "xciStaticBlobs.&lt;name&gt;"), msgtype,
 * msgshort, msglong, msgstraighttext, focusmgtprop, tabpagestatusprops (CSV) and for each of
 * them at index i "tabpageopen&lt;i&gt;" (CSV of "prop=value").
 */
public class XCIBinding
{
  public static final String ACCESS_PATH = "xciBinding";

  /** Properties to set when the tab page of a status property requests the focus. */
  public static class TabpageOpenEntry
  {
    public String[] openprops;
    public Object[] values;
  }

  private Map<String, String> m_values;
  private String m_blobprops;

  public XCIBinding(NDOAdapterBinding binding)
  {
    m_values = takePresets(binding, ACCESS_PATH);
    m_blobprops = m_values.get("blobprops");
  }

  /**
   * The preset entries "&lt;accessPath&gt;.&lt;key&gt;" of the page's access path, keys in lower case;
   * they are removed from the data binding.
   */
  static Map<String, String> takePresets(NDOAdapterBinding binding, String accessPath)
  {
    Map<String, String> values = new HashMap<String, String>();
    BindingInfo info = binding.getBindingInfo(accessPath);
    if (info != null)
    {
      Iterator it = info.getPoperties().entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry entry = (Map.Entry) it.next();
        if (entry.getValue() != null) values.put(((String) entry.getKey()).toLowerCase(), entry.getValue().toString());
      }
      binding.removeBindingInfo(accessPath);
    }
    return values;
  }

  private String get(String key)
  {
    String value = m_values.get(key);
    return (value == null || value.length() == 0) ? null : value;
  }

  public String getStatusprops()
  { return get("statusprops"); }

  public String getDisplayprops()
  { return get("displayprops"); }

  public String getDim2Grids()
  { return get("dim2grids"); }

  /**
   * The image properties of the page data: "imageprops", else the entries of "blobprops" that
   * the generator writes for them (no "name=url" and no "xciStaticBlobs." entry).
   */
  public String getImageprops()
  {
    if (get("imageprops") != null || get("blobprops") == null) return get("imageprops");
    List<String> props = new ArrayList<String>();
    String[] entries = CSVManager.decodeString(get("blobprops"));
    for (int i = 0; i < entries.length; i++)
    {
      if (entries[i] != null && entries[i].length() > 0 && entries[i].indexOf('=') < 0 && !entries[i].startsWith("xciStaticBlobs.")) props.add(entries[i]);
    }
    return props.isEmpty() ? null : CSVManager.encodeString(props.toArray(new String[0]));
  }

  public String getMsgtype()
  { return get("msgtype"); }

  public String getMsgshort()
  { return get("msgshort"); }

  public String getMsglong()
  { return get("msglong"); }

  public boolean getMsgstraighttext()
  { return "true".equalsIgnoreCase(get("msgstraighttext")); }

  public String getFocusmgtProp()
  { return get("focusmgtprop"); }

  public String[] findTabpageStatusprops()
  {
    String value = get("tabpagestatusprops");
    if (value == null) return new String[0];
    return CSVManager.decodeString(value);
  }

  public TabpageOpenEntry[] findTabpageOpenentries()
  {
    String[] statusprops = findTabpageStatusprops();
    TabpageOpenEntry[] result = new TabpageOpenEntry[statusprops.length];
    for (int i = 0; i < statusprops.length; i++)
    {
      List<String> props = new ArrayList<String>();
      List<String> values = new ArrayList<String>();
      String value = get("tabpageopen" + i);
      if (value != null)
      {
        String[] pairs = CSVManager.decodeString(value);
        for (int j = 0; j < pairs.length; j++)
        {
          if (pairs[j] == null || pairs[j].length() == 0) continue;
          int eq = pairs[j].indexOf('=');
          props.add(eq < 0 ? pairs[j] : pairs[j].substring(0, eq));
          values.add(eq < 0 ? "" : pairs[j].substring(eq + 1));
        }
      }
      result[i] = new TabpageOpenEntry();
      result[i].openprops = props.toArray(new String[0]);
      result[i].values = values.toArray(new Object[0]);
    }
    return result;
  }

  /** Returns the static blob definitions once; later calls give null. */
  public String popBlobprops()
  {
    String result = m_blobprops;
    m_blobprops = null;
    return result;
  }
}
