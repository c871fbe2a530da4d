/*
 * Stores a flat copy of session display and input settings, such as date and time display, first
 * weekday, language, style, zoom, direction, separators, hot key code and several integer modes,
 * plus a session id. SerSession.passSessionContext fills every field from a SessionContext, and
 * depassSessionContext reads every field except the session id back into one. The class has no
 * logic beyond field access, so each value is kept exactly as given, null included, with no
 * validation or range check.
 */
package com.zallador.cis.server.serialization;

public class SerSessionContext
{
  /**
   * The String settings here and below are passed through unchanged and stay null until they are
   * set.
   */
  private String m_dateDisplay;
  private String m_timeDisplay;
  private String m_firstDayInWeek;
  private boolean m_displayallowtab;
  private boolean m_fieldnumerictypesrightaligned;
  private boolean m_popupparentdisabled;
  private boolean m_completedateinput;
  /**
   * Defaults to 0 until passSessionContext copies the value of getCompletedateinputrange.
   */
  private int m_completedateinputrange;
  private String m_customdates;
  private String m_language;
  private String m_style;
  /**
   * The integer mode fields default to 0. Their accessor names differ in capitalisation from the
   * SessionContext accessors they map to, so renaming one means updating both mapping methods in
   * SerSession.
   */
  private int m_FIELDTextIdMode;
  private String m_zoom;
  private String m_direction;
  private int m_fieldautocallpopupmethodtimeinmillis;
  private int m_fieldEnterToTabMode;
  private int m_hotkeysEnterMode;
  private String m_decimalSeparator;
  /**
   * A boolean, unlike the String decimal separator. depassSessionContext reads it through
   * isThousandSeparator.
   */
  private boolean m_thousandSeparator;
  /**
   * SerSession fills this from its own id, not from SessionContext, and depassSessionContext never
   * writes it back.
   */
  private String m_sessionId;
  private String m_hotKeyCode;

  /**
   * Leaves every field at the Java default: false for the booleans, 0 for the ints and null for
   * the Strings.
   */
  public SerSessionContext()
  {
    super();
  }

  public void setDateDisplay(String dateDisplay)
  {
    m_dateDisplay = dateDisplay;
  }

  public String getDateDisplay()
  {
    return m_dateDisplay;
  }

  public void setTimeDisplay(String timeDisplay)
  {
    m_timeDisplay = timeDisplay;
  }

  public String getTimeDisplay()
  {
    return m_timeDisplay;
  }

  public void setFirstDayInWeek(String firstDayInWeek)
  {
    m_firstDayInWeek = firstDayInWeek;
  }

  public String getFirstDayInWeek()
  {
    return m_firstDayInWeek;
  }

  public void setDisplayallowtab(boolean displayallowtab)
  {
    m_displayallowtab = displayallowtab;
  }

  public boolean isDisplayallowtab()
  {
    return m_displayallowtab;
  }

  public void setFieldnumerictypesrightaligned(boolean fieldnumerictypesrightaligned)
  {
    m_fieldnumerictypesrightaligned = fieldnumerictypesrightaligned;
  }

  public boolean isFieldnumerictypesrightaligned()
  {
    return m_fieldnumerictypesrightaligned;
  }

  public void setPopupparentdisabled(boolean popupparentdisabled)
  {
    m_popupparentdisabled = popupparentdisabled;
  }

  public boolean isPopupparentdisabled()
  {
    return m_popupparentdisabled;
  }

  public void setCompletedateinput(boolean completedateinput)
  {
    m_completedateinput = completedateinput;
  }

  public boolean isCompletedateinput()
  {
    return m_completedateinput;
  }

  public void setCompletedateinputrange(int completedateinputrange)
  {
    m_completedateinputrange = completedateinputrange;
  }

  public int getCompletedateinputrange()
  {
    return m_completedateinputrange;
  }

  public void setCustomdates(String customdates)
  {
    m_customdates = customdates;
  }

  public String getCustomdates()
  {
    return m_customdates;
  }

  public void setLanguage(String language)
  {
    m_language = language;
  }

  public String getLanguage()
  {
    return m_language;
  }

  public void setStyle(String style)
  {
    m_style = style;
  }

  public String getStyle()
  {
    return m_style;
  }

  /**
   * Keeps the upper-case FIELD spelling that the SessionContext getter and setter use for this
   * value.
   */
  public void setFIELDTextIdMode(int FIELDTextIdMode)
  {
    m_FIELDTextIdMode = FIELDTextIdMode;
  }

  public int getFIELDTextIdMode()
  {
    return m_FIELDTextIdMode;
  }

  public void setZoom(String zoom)
  {
    m_zoom = zoom;
  }

  public String getZoom()
  {
    return m_zoom;
  }

  public void setDirection(String direction)
  {
    m_direction = direction;
  }

  public String getDirection()
  {
    return m_direction;
  }

  /**
   * Filled from SessionContext.getFieldAutoCallPopupMethodTimeInMillis and written back through
   * setFIELDAutoCallPopupMethodTimeInMillis.
   */
  public void setFieldautocallpopupmethodtimeinmillis(int fieldautocallpopupmethodtimeinmillis)
  {
    m_fieldautocallpopupmethodtimeinmillis = fieldautocallpopupmethodtimeinmillis;
  }

  public int getFieldautocallpopupmethodtimeinmillis()
  {
    return m_fieldautocallpopupmethodtimeinmillis;
  }

  public void setFieldEnterToTabMode(int fieldEnterToTabMode)
  {
    m_fieldEnterToTabMode = fieldEnterToTabMode;
  }

  public int getFieldEnterToTabMode()
  {
    return m_fieldEnterToTabMode;
  }

  public void setHotkeysEnterMode(int hotkeysEnterMode)
  {
    m_hotkeysEnterMode = hotkeysEnterMode;
  }

  public int getHotkeysEnterMode()
  {
    return m_hotkeysEnterMode;
  }

  public void setDecimalSeparator(String decimalSeparator)
  {
    m_decimalSeparator = decimalSeparator;
  }

  public String getDecimalSeparator()
  {
    return m_decimalSeparator;
  }

  public void setThousandSeparator(boolean thousandSeparator)
  {
    m_thousandSeparator = thousandSeparator;
  }

  public boolean isThousandSeparator()
  {
    return m_thousandSeparator;
  }

  public void setSessionId(String sessionId)
  {
    m_sessionId = sessionId;
  }

  public String getSessionId()
  {
    return m_sessionId;
  }
  
  public void setHotKeyCode(String hotKeyCode)
  {
    m_hotKeyCode = hotKeyCode;
  }

  public String getHotKeyCode()
  {
    return m_hotKeyCode;
  }
}
