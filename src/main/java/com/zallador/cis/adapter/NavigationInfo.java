package com.zallador.cis.adapter;

/**
 * One navigation command from the trailer of a host reply: mode, next page, target and
 * subsession id.
 */
public class NavigationInfo
{
  private String m_mode;
  private String m_nextpage;
  private String m_target;
  private String m_subsessionid;

  public NavigationInfo(String mode, String nextpage)
  {
    m_mode = mode;
    m_nextpage = nextpage;
  }

  public String getMode()
  { return m_mode; }

  public String getNextpage()
  { return m_nextpage; }

  public String getTarget()
  { return m_target; }

  public void setTarget(String target)
  { m_target = target; }

  public String getSubsessionid()
  { return m_subsessionid; }

  public void setSubsessionid(String subsessionid)
  { m_subsessionid = subsessionid; }
}
