/*
 * Holds a page's static images as name-to-link pairs parsed from a CSV list and exposes them as
 * read-only dynamic properties. init must link the page before "nat:" links can be turned into
 * URLs. Until then, and after discard, links are returned as stored.
 */
package com.zallador.cis.adapter;

import com.zallador.cis.adapter.ndo.BlobManager;
import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.IDynamicAccess;

import java.util.HashMap;
import java.util.Map;

/**
 * The static images of a page (layout attribute imageprop="xciStaticBlobs.&lt;name&gt;"). Built
 * from a CSV list of "name=url" entries; "nat:" links are resolved through the page's blob
 * manager when read.
 */
public class XCIStaticBlobs implements IDynamicAccess
{
  private Map<String, String> m_blobs = new HashMap<String, String>();
  private PageContext m_pageContext;

  public XCIStaticBlobs(String blobprops)
  {
    if (blobprops == null) return;
    String[] entries = CSVManager.decodeString(blobprops);
    for (int i = 0; i < entries.length; i++)
    {
      if (entries[i] == null) continue;
      int eq = entries[i].indexOf('=');
      // Skips entries without '=' and entries with an empty name; "logo=nat:x=1" gives name "logo"
      // and link "nat:x=1".
      if (eq <= 0) continue;
      m_blobs.put(entries[i].substring(0, eq), entries[i].substring(eq + 1));
    }
  }

  public void init(PageContext pageContext)
  {
    m_pageContext = pageContext;
  }

  public void discard()
  {
    m_blobs.clear();
    m_pageContext = null;
  }

  public String[] findDynamicAccessProperties()
  {
    return m_blobs.keySet().toArray(new String[0]);
  }

  public Class getClassForProperty(String propertyName)
  {
    return String.class;
  }

  public Object getPropertyValue(String propertyName)
  {
    String value = m_blobs.get(propertyName);
    // If the blob manager is missing or cannot convert the link, the raw link is returned.
    if (value != null && NDOUtil.isNatImage(value) && m_pageContext != null)
    {
      BlobManager blobManager = m_pageContext.getBlobManager();
      String url = blobManager == null ? null : blobManager.convertBlobLink2Url(value);
      if (url != null) return url;
    }
    return value;
  }

  /**
   * Writes are ignored, so the images stay as parsed.
   */
  public void setPropertyValue(String propertyName, Object value)
  {
  }

  public void invokeMethod(String methodName)
  {
  }
}
