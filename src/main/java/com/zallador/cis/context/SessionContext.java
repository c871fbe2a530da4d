/*
 * Holds the per-session display, input and locale settings for one interaction session, along with
 * its session buffer, dynamic page manager, the adapter being processed and a set of session
 * listeners. Most settings are plain fields with getters and setters that store values without
 * checks. Several fields take their start values from the CISConfig singleton when the object is
 * built, so each new context copies the configuration current at that moment. The session buffer
 * is made on first access from the session id given to the constructor. Listeners registered by
 * name are all signalled when reactOnSessionDestroyed is called.
 */
package com.zallador.cis.context;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IDynamicPageMgmt;
import com.zallador.cis.server.ISessionListener;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.SessionBuffer;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The session context contains all properties that are available to the interaction session.
 */
public class SessionContext {

   public static String S_BIND_SESSIONCONTEXT2 = "compositeintegrator/sessioncontext";
   public static String S_BIND_SESSIONNEXTPOPUPID = "compositeintegrator/nextpopupinstanceid";

   /**
    * Date format option values. setDateDisplay does not check against them, so any string can be
    * stored; the default is DATE_DDPMMPYYYY.
    */
   public static final String DATE_DDPMMPYYYY = "DD.MM.YYYY";
   public static final String DATE_MMSDDSYYYY = "MM/DD/YYYY";
   public static final String DATE_DDSMMSYYYY = "DD/MM/YYYY";
   public static final String DATE_YYYYMMMMDD = "YYYY-MM-DD";
   public static final String DATE_YYYYSMMSDD = "YYYY/MM/DD";
   public static final String DATE_DPMPYY = "D.M.YY";
   public static final String DATE_MSDSYY = "M/D/YY";
   public static final String DATE_DSMPYY = "D/M/YY";
   /**
    * First-day-of-week codes; m_firstDayInWeek itself starts as null rather than one of these, so
    * readers must handle an unset value.
    */
   public static final String FIRST_DAY_IN_WEEK_SUNDAY = "SU";
   public static final String FIRST_DAY_IN_WEEK_MONDAY = "MO";

   public static final String TIME_HHCMMCSS = "HH:MM:SS";
   public static final String TIME_HHCMM = "HH:MM";
   public static final String TIME_HHCMMCSSAMPM = "HH:MM:SS AMPM";
   public static final String TIME_HHCMMAMPM = "HH:MM AMPM";

   public static final String DEC_SEPARATOR_POINT = ".";
   public static final String DEC_SEPARATOR_COMMA = ",";

   /**
    * Values for the text/id mode; setFIELDTextIdMode stores any int, so values outside 0 to 2 are
    * kept as given.
    */
   public static final int FIELD_TEXTIDMODE_BOTHIDANDTEXT = 0;
   public static final int FIELD_TEXTIDMODE_ONLYID = 1;
   public static final int FIELD_TEXTIDMODE_ONLYTEXT = 2;

   public static final int FIELD_ENTERTOTABMODE_ENABLED = 0;
   public static final int FIELD_ENTERTOTABMODE_DISABLED = 1;
   
   public static final int HOTKEY_ENTER_ENABLED = 0;
   public static int HOTKEY_ENTER_DISABLED = 1;

   /**
    * Modifier-key code lists as strings; combinations join single codes with a semicolon, e.g.
    * HOTKEYCODE_CTRLSHIFT is HOTKEYCODE_ALTSHIFT's first code followed by HOTKEYCODE_CTRL.
    */
   public static final String HOTKEYCODE_ALT = "18";
   public static final String HOTKEYCODE_ALTSHIFT = "16;18";
   public static final String HOTKEYCODE_CTRL = "17";
   public static final String HOTKEYCODE_CTRLALT = "17;18";
   public static final String HOTKEYCODE_CTRLSHIFT = "16;17";

   /** The date display option. */
   private String m_dateDisplay = DATE_DDPMMPYYYY;

   /** The time display option. */
   private String m_timeDisplay = TIME_HHCMMCSS;
   
   private String m_firstDayInWeek = null;
   
   /**
    * These initializers call CISConfig.getInstance() while each SessionContext is constructed, so
    * the configuration must be readable before any session is created, and later configuration
    * changes do not reach contexts that already exist.
    */
   private boolean m_displayallowtab = CISConfig.getInstance().isDisplayAllowTab();
   
   private boolean m_fieldnumerictypesrightaligned = CISConfig.getInstance().getFieldNumericTypesRightAligned();
   
   private boolean m_popupparentdisabled = CISConfig.getInstance().getPopupparentdisabled();

   private boolean m_completedateinput = CISConfig.getInstance().getCompletedateinput();

   private int m_completedateinputrange = CISConfig.getInstance().getCompletedateinputrange();

   private String m_customdates = CISConfig.getInstance().getCustomdates();
   
   private String m_user;

   private String m_language = CISConfig.getInstance().getDefaultLanguage();

   /**
    * Starts empty, not at the default style path; setStyle only substitutes the default when it is
    * called with a blank value.
    */
   private String m_style = "";

   private String m_bmStyle = "";
  
   private int m_FIELDTextIdMode = FIELD_TEXTIDMODE_BOTHIDANDTEXT;
   
   /**
    * Stays null until setZoom is called.
    */
   private String m_zoom; 

   /**
    * DIRECTION_LTR is a compile-time constant, so using it here works even though it is declared
    * further down.
    */
   private String m_direction = DIRECTION_LTR;
   
   /** Auto-call popup method time in milliseconds. */
   private int m_fieldautocallpopupmethodtimeinmillis = 1000;
   
   /** FIELDENTERTOTABMODE parameter. */
   private int m_fieldEnterToTabMode = FIELD_ENTERTOTABMODE_ENABLED;
   
   private int m_hotkeysEnterMode = HOTKEY_ENTER_ENABLED;
   
   /**
    * Defaults to a comma as decimal separator with the thousand separator switched on.
    */
   private String m_decimalSeparator = DEC_SEPARATOR_COMMA;

   private boolean m_thousandSeparator = true;
   
   private String m_sessionId;

   private String m_hotKeyCode = HOTKEYCODE_CTRLALT;

   private String m_debugClientId;
   private String m_debugHost;
   private String m_debugPort;

   private String m_pLibs;
   
   /** The session buffer, created on first access. */
   private SessionBuffer m_sessionBuffer;
   
   /** Object responsible to take care of dynamic page management. */
   private IDynamicPageMgmt m_dynamicPageMgmt;
   
   /**
    * The adapter that is currently processed.
    */
   private Adapter m_currentlyProcessedAdapter = null;
   
   /**
    * Listeners keyed by a unique class name; registering a second listener under the same name
    * replaces the first, and a null listener can be stored.
    */
   private HashMap m_sessionListeners = new HashMap();
   
   public static final String DIRECTION_LTR = "ltr";

   public static final String DIRECTION_RTL = "rtl";   
      
   /********************************************************************************************
    * Construction.
    ********************************************************************************************/
   /**
    * Constructor.
    */   
   public SessionContext(String pSessionId) {
		// Only the session id is set here; every other field already has its value from its
		// initializer.
		m_sessionId = pSessionId;
	}
		
	/********************************************************************************************
    * Getters and setters.
    ********************************************************************************************/
	
	public void setDirection(String pValue) {
		m_direction = pValue;
	}

	public String getDirection() {
		return m_direction;
	}
	
	public void setDecimalSeparator(String pValue) {
		m_decimalSeparator = pValue;
	}

	public String getDecimalSeparator() {
		return m_decimalSeparator;
	}
	
	public void setThousandSeparator(boolean pValue) {
		m_thousandSeparator = pValue;
	}

	public boolean getThousandSeparator() {
		return m_thousandSeparator;
	}
	
	public void setHotKeyCode(String pValue) {
		m_hotKeyCode = pValue;
	}

	public String getHotKeyCode() {
		return m_hotKeyCode;
	}
	
	public void setFIELDTextIdMode(int pValue) {
		m_FIELDTextIdMode = pValue;
	}

	public int getFIELDTextIdMode() {
		return m_FIELDTextIdMode;
	}

	public void setFIELDEnterToTabMode(int pValue) {
		m_fieldEnterToTabMode = pValue;
	}

	public int getFIELDEnterToTabMode() {
		return m_fieldEnterToTabMode;
	}
	
	public void setHOTKEYEnterMode(int pValue) {
		m_hotkeysEnterMode = pValue;
	}

	public int getHOTKEYEnterMode() {
		return m_hotkeysEnterMode;
	}
	
	/** Sets the date display option. */
	public void setDateDisplay(String pValue) {
		m_dateDisplay = pValue;
		// Each change is logged at info level; the value is not validated against the DATE_
		// constants.
		ServerLog.append("I", "CISSession Context: date display = " + m_dateDisplay);
	}

	/** Returns the date display options */
	public String getDateDisplay() {
		return m_dateDisplay;
	}

	/** Sets the time display option. */
	public void setTimeDisplay(String pValue) {
		m_timeDisplay = pValue;
	}

	/** Returns the time display options */
	public String getTimeDisplay() {
		return m_timeDisplay;
	}
	
  public void setFirstDayInWeek (String pValue)
  {
    m_firstDayInWeek = pValue;
  }
  public String getFirstDayInWeek ()
  {
    return m_firstDayInWeek;
  }
  
  public void setDisplayallowtab (boolean pValue)
  {
    m_displayallowtab = pValue;
  }
  public boolean isDisplayallowtab ()
  {
    return m_displayallowtab;
  } 
  

  public void setFieldnumerictypesrightaligned (boolean pValue)
  {
    m_fieldnumerictypesrightaligned = pValue;
  }
  public boolean isFieldnumerictypesrightaligned ()
  {
    return m_fieldnumerictypesrightaligned;
  }
  
  public void setPopuppareentdisabled (boolean pValue)
  {
    m_popupparentdisabled = pValue;
  }
  public boolean isPopupparentdisabled ()
  {
    return m_popupparentdisabled;
  }

	public void setCompletedateinput (boolean pValue)
	{
		m_completedateinput = pValue;
	}
	public boolean isCompletedateinput ()
	{
		return m_completedateinput;
	} 
  
	public void setCompletedateinputrange (int pValue)
	{
		m_completedateinputrange = pValue;
	}
	public int getCompletedateinputrange ()
	{
		return m_completedateinputrange;
	} 
  
	public void setCustomdates (String pValue)
	{
		m_customdates = pValue;
	}
	public String getCustomdates ()
	{
		return m_customdates;
	}
	
	public void setUser (String pValue)
	{
		m_user = pValue;
	}
	
	public String getUser ()
	{
		return m_user;
	}
  
  /** Sets the language option. */
  public void setLanguage (String pValue) {
      m_language = pValue;
      // Logs every language change at info level.
      ServerLog.append("I", "CISSession Context: lanaguage = " + m_language);
  }
    
  /** Returns the used language option. */
  public String getLanguage () {
      return m_language;
  }
  
  /**
   * Sets the style sheet filename to use, if not set the default should be used.
   * 
   * @param pValue String the style sheet filename
   */
  public void setStyle (String pValue) {
      m_style = pValue;
      // A null or whitespace-only value falls back to the default style sheet, e.g. "   " becomes
      // the default path; any other value is stored untrimmed.
      if (m_style == null || m_style.trim().length() == 0) {
         m_style = "../cis/styles/CIS_DEFAULT.css";
      }
      ServerLog.append("I", "CISSession Context: style sheet  file = " + m_style);
  }
  
  /**
   * Returns the style sheet filename.
   *  
   * @return the used style sheet file
   */
  public String getStyle () {
      return m_style;
  }
  
    /**
   * Sets the BM style sheet filename to use; null is stored as an empty string.
   * 
   * @param pValue String the style sheet filename
   */
  public void setBMStyle (String pValue) {
      m_bmStyle = pValue;
      // Unlike setStyle, only null is replaced, and by an empty string; a whitespace-only value is
      // kept as given.
      if (m_bmStyle == null)
          m_bmStyle = "";
      ServerLog.append("I", "CISSession Context: BM style sheet file = " + m_bmStyle);
  }
  
  /**
   * Returns the BM style sheet filename.
   *  
   * @return the used style sheet file
   */
  public String getBMStyle () {
    return m_bmStyle;
  }
  
  /**
   * Sets the dynamic page management object.
   */
  public void setDynamicPageMgmt(IDynamicPageMgmt pValue) {
     m_dynamicPageMgmt = pValue;
  }
  
  /**
   * Returns the dynamic page management object.
   */
  public IDynamicPageMgmt getDynamicPageMgmt() {
     return m_dynamicPageMgmt;
  }
  
  public String getDebugClientId() {
     return m_debugClientId;
  }

  public void setDebugClientId(String m_debugClientId) {
     this.m_debugClientId = m_debugClientId;
  }

  public String getDebugHost() {
     return m_debugHost;
  }

  public void setDebugHost(String m_debugHost) {
     this.m_debugHost = m_debugHost;
  }

  public String getDebugPort() {
     return m_debugPort;
  }

  public void setDebugPort(String m_debugPort) {
     this.m_debugPort = m_debugPort;
  }

  public String getPLibs() {
     return m_pLibs;
  }

  public void setPLibs(String m_pLibs) {
     this.m_pLibs = m_pLibs;
  }
  
  /**
   * Getter method for session buffer.
   */
  public SessionBuffer getSessionBuffer() {
     // The buffer is built with this context's session id on the first call and the same instance
     // is returned on every later call.
     if (m_sessionBuffer == null) {
        m_sessionBuffer = new SessionBuffer(m_sessionId);
     }
     
     return m_sessionBuffer;
  }
  
  /**
   * Sets the zoom value, e.g. "100%".
   * 
   * @param value String the zoom value
   */
  public void setZoom(String value) {
	m_zoom = value;
  }
  
  /**
   * Returns the zoom value.
   * 
   * @return the zoom, e.g. "100%", or null if not set
   */
  public String getZoom() {
	 return m_zoom;  
  }
  
  public Adapter getCurrentlyProcessedAdapter() {
     return m_currentlyProcessedAdapter;
  }

  public void setCurrentlyProcessedAdapter(Adapter pCurrentlyProcessedAdapter) {
     this.m_currentlyProcessedAdapter = pCurrentlyProcessedAdapter;
  }
  
  public void registerSessionListener(String pUniqueClassName, ISessionListener pSessionListener) {
     // Uses HashMap.put, so an existing listener under the same name is overwritten without
     // notice.
     m_sessionListeners.put(pUniqueClassName, pSessionListener);
  }

  public void removeSessionListener(String pUniqueClassName) {
     m_sessionListeners.remove(pUniqueClassName);
  }
  
  public boolean checkIfSessionListenerIsRegistered(String pUniqueClassName) {
     return m_sessionListeners.containsKey(pUniqueClassName);
  }

	public void reactOnSessionDestroyed() {
		// Iteration order follows the HashMap and is not the order of registration.
		Iterator it = m_sessionListeners.values().iterator();
		while (it.hasNext()) {
			ISessionListener sl = (ISessionListener) it.next();
			// Null entries, which registerSessionListener allows, are skipped instead of causing a
			// NullPointerException.
			if (sl == null) {
				continue;
			}
			// Each listener runs in its own try block catching Throwable, so one failing listener
			// is logged and the rest still receive the signal; listeners stay registered
			// afterwards.
			try {
				ServerLog.append("I", "SessionContext.reactOnSessionDestroyed(): passing destroy signal to session listener of class " + sl.getClass().getName());
				sl.reactOnSessionDestroyed();
			}
			catch (Throwable t) {
				ServerLog.append("E", "SessionContext.reactOnSessionDestroyed(): error when processing destroy signal in listener " + sl.getClass().getName());
				ServerLog.appendException(t);
			}
		}
	}

	public void setFIELDAutoCallPopupMethodTimeInMillis(int pValue) {
		// Zero and negative values are rejected with a RuntimeException, e.g. 0 throws while 1 is
		// accepted; the field keeps its 1000 ms default until a valid value is set.
		if (pValue <= 0) {
			throw new RuntimeException("Parameter must be a positive integer value!");
		}
		m_fieldautocallpopupmethodtimeinmillis = pValue;
	}
	
	public int getFieldAutoCallPopupMethodTimeInMillis() {
		return m_fieldautocallpopupmethodtimeinmillis;
	}
	
}
