/*
 * Stores navigation entries as four parallel string arrays holding mode, next page, target and
 * subsession id, where index i across all four is one entry. passNavigationInfos fills the arrays
 * from NavigationInfo objects, and createNavigationInfos rebuilds NavigationInfo objects from
 * them. The setters and passNavigationInfos store empty arrays in place of null.
 */
package com.zallador.cis.adapter;

import com.zallador.cis.server.serialization.ISerAdapterItem;

import java.io.Serializable;

public class NavigationState
  implements ISerAdapterItem, Serializable
{
  private static final long serialVersionUID = 1L;
  private String[] m_modes = new String[0];
  private String[] m_nextPages = new String[0];
  private String[] m_targets = new String[0];
  private String[] m_subsessionIds = new String[0];

  public String[] getModes()
  {
    return m_modes;
  }
  public void setModes(String[] modes) {
    m_modes = (modes != null ? modes : new String[0]);
  }

  public String[] getNextPages() {
    return m_nextPages;
  }
  public void setNextPages(String[] nextPages) {
    m_nextPages = (nextPages != null ? nextPages : new String[0]);
  }

  public String[] getTargets() {
    return m_targets;
  }

  public void setTargets(String[] targets) {
    m_targets = (targets != null ? targets : new String[0]);
  }

  public String[] getSubsessionIds() {
    return m_subsessionIds;
  }

  public void setSubsessionIds(String[] subsessionids) {
    m_subsessionIds = (subsessionids != null ? subsessionids : new String[0]);
  }

  /**
   * Null or empty input resets all four arrays to empty. A null element leaves null at its index
   * in every array.
   */
  void passNavigationInfos(NavigationInfo[] ni)
  {
    if ((ni == null) || (ni.length == 0)) {
      m_modes = new String[0];
      m_nextPages = new String[0];
      m_targets = new String[0];
      m_subsessionIds = new String[0];
    } else {
      m_modes = new String[ni.length];
      m_nextPages = new String[ni.length];
      m_targets = new String[ni.length];
      m_subsessionIds = new String[ni.length];
      for (int i = 0; i < ni.length; i++)
      {
        NavigationInfo info = ni[i];
        if (info != null) {
          m_modes[i] = info.getMode();
          m_nextPages[i] = info.getNextpage();
          m_targets[i] = info.getTarget();
          m_subsessionIds[i] = info.getSubsessionid();
        }
      }
    }
  }

  NavigationInfo[] createNavigationInfos()
  {
    // The entry count comes from m_modes alone. Shorter arrays yield null for their missing
    // indexes: with three modes and one target, entries 1 and 2 get a null target.
    int length = m_modes != null ? m_modes.length : 0;
    NavigationInfo[] result = new NavigationInfo[length];
    for (int i = 0; i < length; i++)
    {
      NavigationInfo ni = new NavigationInfo(getValue(m_modes, i), getValue(m_nextPages, i));
      ni.setTarget(getValue(m_targets, i));
      ni.setSubsessionid(getValue(m_subsessionIds, i));
      result[i] = ni;
    }
    return result;
  }

  /**
   * Returns null for a null array or an index past its end, which keeps mismatched array lengths
   * from throwing.
   */
  private String getValue(String[] data, int index)
  {
    if ((data != null) && (index < data.length))
      return data[index];
    return null;
  }
}
