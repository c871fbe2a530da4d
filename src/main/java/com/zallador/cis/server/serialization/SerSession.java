/*
 * Holds one session's state in a form meant for (de-)serialization: its id, an info string, a
 * stamp counter, a destroyed flag, a string map, a list of SerSubsession objects and a
 * SerSessionContext snapshot. passSessionContext copies display and input settings from a live
 * SessionContext into a fresh SerSessionContext, and depassSessionContext writes them back, so the
 * settings make a round trip through this object. The subsession list starts empty and grows
 * through addSerSubsession. The getters return the stored references, not copies, so a caller that
 * changes a returned list or map changes this object.
 */
package com.zallador.cis.server.serialization;

import com.zallador.cis.context.SessionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a session for (de-)serialization.
 */
public class SerSession
{
  /**
   * Also copied into the SerSessionContext by passSessionContext, so set it before that call if
   * the copy should carry the id.
   */
  private String m_sessionId;
  private String m_info;
  private boolean m_isDestroyed;
  private long m_stampCounter;
  /**
   * Null until passSessionContext runs with a non-null context or setSerSessionContext is called.
   */
  private SerSessionContext m_serSessionContext;
  /**
   * Has no default and stays null until setXciContextStrings is called.
   */
  private Map<String,String> m_xciContextStrings;
  private List<SerSubsession> m_serSubsessions;
  
  public SerSession()
  {
    super();
    // Created empty here so addSerSubsession can append without a null check.
    m_serSubsessions = new ArrayList<SerSubsession>();
  }

  public void setInfo(String info)
  {
    m_info = info;
  }

  public String getInfo()
  {
    return m_info;
  }

  public void setSessionId(String sessionId)
  {
    m_sessionId = sessionId;
  }

  public String getSessionId()
  {
    return m_sessionId;
  }

  public void setStampCounter(long stampCounter)
  {
    m_stampCounter = stampCounter;
  }

  public long getStampCounter()
  {
    return m_stampCounter;
  }

  public void setIsDestroyed(boolean destroyed)
  {
    m_isDestroyed = destroyed;
  }

  public boolean getIsDestroyed()
  {
    return m_isDestroyed;
  }
  
  public void setSerSessionContext(SerSessionContext serSessionContext)
  {
    m_serSessionContext = serSessionContext;
  }
  
  public SerSessionContext getSerSessionContext()
  {
    return m_serSessionContext;
  }

  public Map<String,String> getXciContextStrings()
  {
    return m_xciContextStrings;
  }

  public void setXciContextStrings(Map<String,String> xciContextStrings)
  {
    m_xciContextStrings = xciContextStrings;
  }
  
  public List<SerSubsession> getSerSubsessions()
  {
    return m_serSubsessions;
  }

  /**
   * Replaces the list reference itself; passing null makes later addSerSubsession calls throw
   * NullPointerException.
   */
  public void setSerSubsessions(List<SerSubsession> serSubsessions)
  {
    m_serSubsessions = serSubsessions;
  }
  
  public void addSerSubsession(SerSubsession serSubsession)
  {
    m_serSubsessions.add(serSubsession);
  }
  
  /**
   * This method passes the values from the corresponding session context to this object.
   * @param sessionContext The session context.
   */
  public void passSessionContext(SessionContext sessionContext)
  {
    // On null input nothing changes, and any earlier m_serSessionContext is kept as it was.
    if(sessionContext==null) return;
    // Each call creates a new object, so a SerSessionContext handed out earlier by
    // getSerSessionContext is not modified by this pass.
    setSerSessionContext(new SerSessionContext());
    m_serSessionContext.setCompletedateinput(sessionContext.isCompletedateinput());
    m_serSessionContext.setCompletedateinputrange(sessionContext.getCompletedateinputrange());
    m_serSessionContext.setCustomdates(sessionContext.getCustomdates());
    m_serSessionContext.setDateDisplay(sessionContext.getDateDisplay());
    m_serSessionContext.setDecimalSeparator(sessionContext.getDecimalSeparator());
    m_serSessionContext.setDirection(sessionContext.getDirection());
    m_serSessionContext.setDisplayallowtab(sessionContext.isDisplayallowtab());
    m_serSessionContext.setFieldautocallpopupmethodtimeinmillis(sessionContext.getFieldAutoCallPopupMethodTimeInMillis());
    m_serSessionContext.setFieldEnterToTabMode(sessionContext.getFIELDEnterToTabMode());
    m_serSessionContext.setFieldnumerictypesrightaligned(sessionContext.isFieldnumerictypesrightaligned());
    m_serSessionContext.setFIELDTextIdMode(sessionContext.getFIELDTextIdMode());
    m_serSessionContext.setFirstDayInWeek(sessionContext.getFirstDayInWeek());
    m_serSessionContext.setHotKeyCode(sessionContext.getHotKeyCode());
    m_serSessionContext.setHotkeysEnterMode(sessionContext.getHOTKEYEnterMode());
    m_serSessionContext.setLanguage(sessionContext.getLanguage());
    m_serSessionContext.setPopupparentdisabled(sessionContext.isPopupparentdisabled());
    // Takes the id from this object rather than from sessionContext, so if m_sessionId is still
    // null the copy carries null.
    m_serSessionContext.setSessionId(m_sessionId);
    m_serSessionContext.setStyle(sessionContext.getStyle());
    m_serSessionContext.setThousandSeparator(sessionContext.getThousandSeparator());
    m_serSessionContext.setTimeDisplay(sessionContext.getTimeDisplay());
    m_serSessionContext.setZoom(sessionContext.getZoom());
  }
  
  /**
   * This method passes the values from this object to the corresponding session context.
   * @param sessionContext The session context.
   */
  public void depassSessionContext(SessionContext sessionContext)
  {
    // Requires m_serSessionContext to be set by passSessionContext or setSerSessionContext,
    // otherwise this first access throws NullPointerException. The stored session id is not
    // written back; only the settings are.
    sessionContext.setCompletedateinput(m_serSessionContext.isCompletedateinput());
    sessionContext.setCompletedateinputrange(m_serSessionContext.getCompletedateinputrange());
    sessionContext.setCustomdates(m_serSessionContext.getCustomdates());
    sessionContext.setDateDisplay(m_serSessionContext.getDateDisplay());
    sessionContext.setDecimalSeparator(m_serSessionContext.getDecimalSeparator());
    sessionContext.setDirection(m_serSessionContext.getDirection());
    sessionContext.setDisplayallowtab(m_serSessionContext.isDisplayallowtab());
    sessionContext.setFIELDAutoCallPopupMethodTimeInMillis(m_serSessionContext.getFieldautocallpopupmethodtimeinmillis());
    sessionContext.setFIELDEnterToTabMode(m_serSessionContext.getFieldEnterToTabMode());
    sessionContext.setFieldnumerictypesrightaligned(m_serSessionContext.isFieldnumerictypesrightaligned());
    sessionContext.setFIELDTextIdMode(m_serSessionContext.getFIELDTextIdMode());
    sessionContext.setFirstDayInWeek(m_serSessionContext.getFirstDayInWeek());
    sessionContext.setHotKeyCode(m_serSessionContext.getHotKeyCode());
    sessionContext.setHOTKEYEnterMode(m_serSessionContext.getHotkeysEnterMode());
    sessionContext.setLanguage(m_serSessionContext.getLanguage());
    sessionContext.setPopuppareentdisabled(m_serSessionContext.isPopupparentdisabled());
    sessionContext.setStyle(m_serSessionContext.getStyle());
    sessionContext.setThousandSeparator(m_serSessionContext.isThousandSeparator());
    sessionContext.setTimeDisplay(m_serSessionContext.getTimeDisplay());
    sessionContext.setZoom(m_serSessionContext.getZoom());
  }

  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder();
    // Object's toString adds the class name and hash code, which tells apart two instances that
    // share the same session id.
    stringBuilder.append("SerSession "+super.toString()+"\n");
    stringBuilder.append("info="+m_info+"\n");
    stringBuilder.append("sessionId="+m_sessionId+"\n");
    // The list's toString calls each SerSubsession.toString, so their multi-line text is embedded
    // here.
    stringBuilder.append("subsessions="+m_serSubsessions+"\n");
    return stringBuilder.toString();
  }
}
