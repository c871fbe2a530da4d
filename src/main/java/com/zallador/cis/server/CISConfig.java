/*
 * Holds the server's startup settings as a single shared instance. Every field starts at its
 * declared default and is then overwritten from an XML configuration document, which is read once
 * inside the constructor. init picks the document: from the config directory in file mode,
 * otherwise from web resources. It hands the text to a SAX parser with the inner ParserListener,
 * which writes root and child element attributes straight into the outer fields and records
 * accepted settings in configList. Callers must run initSingleton before getInstance returns
 * anything but null. Getters then read the parsed state, a few setters change it at runtime, and
 * convertToXML writes a subset back out as a cisconfig document.
 */
package com.zallador.cis.server;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.generate.GenerationAddonFactory;
import com.zallador.cis.multilanguage.MLManagerFactory;
import com.zallador.cis.onlinehelp.OHManagerFactory;
import com.zallador.cis.server.util.WebResourceReader;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.XMLParserUtil;
import com.zallador.cis.workplace.ErrorReactionAdapter;
import com.zallador.cis.xmldata.XMLDataManagerFactory;
import com.zallador.sdo.impl.util.SDOConfig;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* CISConfig
* reads configuration information from the config directory (user_cisconfig.xml, cisconfig.xml or casaconfig.xml)
*/
public class CISConfig   
{   
  /**
   * Set by initSingleton and cleared by destroy; getInstance hands out whatever is held here, so
   * it is null before the first initSingleton and after destroy.
   */
  static CISConfig s_instance = null;

  /**
   * Creates the one instance, which parses the configuration inside its constructor, and only then
   * passes the parsed sdofullxpath flag to SDOConfig, so SDOConfig receives the file's value
   * rather than the false default. A second call without destroy in between throws an Error
   * instead of reading the file again; call destroy first to reload.
   */
  public static synchronized void initSingleton()
  {   
    if (s_instance != null) throw new Error("CISConfig is already initialized!");
    s_instance = new CISConfig();
    SDOConfig.setFullXPath(s_instance.isSDOFullXPath());
  }

  /**
   * Only drops the reference; a later initSingleton builds a fresh object and parses the
   * configuration again from scratch.
   */
  public static void destroy()
  {
    s_instance = null;
  }

  public static CISConfig getInstance()
  {
    return s_instance;
  }

  /**
   * Values of the persistsession attribute that isHA counts as session persistence being on; both
   * are compared ignoring case.
   */
  public final static String SER_FILE = "file";
  public final static String SER_REDIS = "redis";

  /**
   * Raw persistsession attribute text, null when the attribute is absent; isHA and convertToXML
   * read it.
   */
  private String m_persistsession;
  private String m_encryptionkey;
  private String m_encryptionkeyenv;
  private String m_applicationid;

  /**
   * Each Redis connection setting is kept as the raw attribute string and stays null when absent;
   * the port is kept as text and is not checked to be a number here.
   */
  private String m_redishost;
  private String m_redisport;
  private String m_redisuser;
  private String m_redisuserenv;
  private String m_redispassword;
  private String m_redispasswordenv;
  /**
   * Kept as a string; parsing only ever writes the normalized "true", so any redisusessl value
   * other than true in some letter case leaves "false", and isRedisusessl compares ignoring case.
   */
  private String m_redisusessl = "false";
  /**
   * Default class name, replaced as given when a redisclient attribute is present, and always
   * written back by convertToXML unless a setter stored null.
   */
  private String m_redisclient = "com.zallador.cis.server.serialization.SerPersisterJsonJedis";

  private String m_persistsessiondir;

  private boolean m_flushReceivesPreviousFocused = false;

  /**
   * True when persistsession is file or redis in any letter case, e.g. "Redis" gives true while
   * "jdbc" or an absent attribute gives false; equalsIgnoreCase called on the constants returns
   * false for a null field instead of throwing.
   */
  public boolean isHA()
  {
    return    (   SER_FILE.equalsIgnoreCase(m_persistsession)
               || SER_REDIS.equalsIgnoreCase(m_persistsession)
              );
  }

  public String getRedisclient()
  {
    return m_redisclient;
  }

  public void setRedisclient(String redisclient)
  {
    m_redisclient = redisclient;
  }

  /**
   * Normalized values for the runtimepersistence mode: a mode of jdbc becomes RP_JDBC, and every
   * other given or missing mode becomes RP_FILE.
   */
  public final static String RP_FILE = "file";
  public final static String RP_JDBC = "jdbc";

  /**
   * Set from natuppercase and sdofullxpath; each is true only for the text true after trimming,
   * ignoring case, and any other present value sets false.
   */
  boolean m_natUpperCase = false;
  boolean m_sdoFullXPath = false;

  /**
   * Default name, replaced as given by the samlparametername attribute.
   */
  String m_SAMLParameterName = "SAMLArt";
  boolean m_requestClientHost = false;
  /**
   * startmonitoringthread is two-way: a trimmed true sets it, any other present value sets false.
   * sessionidasthreadname instead only reacts to false, so an unknown value such as "no" keeps the
   * default true.
   */
  boolean m_startMonitoringThread = true;
  boolean m_sessionIdAsThreadName = true;

  /**
   * Kept in the unit written in the file with no conversion, unlike sessiontimeout; a value that
   * Long.valueOf rejects is logged and resets this to 5000.
   */
  long m_monitoringThreadInterval = 5000;
  /**
   * Parsed with Integer.valueOf from maxserverlogage; an unparseable value is logged and resets
   * this to -1, the same as the default.
   */
  int m_maxserverlogage = -1;
  /**
   * Milliseconds; the file gives seconds, so sessiontimeout="3600" becomes 3600000, and
   * convertToXML divides by 1000 to write seconds back. The default 7200000 is 7200 seconds, and
   * an unparseable value restores it.
   */
  long m_sessionTimeout = 7200000;

  /**
   * useownclassloader only turns this off for a trimmed false; any other present value, including
   * a misspelling, sets it back to true.
   */
  boolean m_useOwnClassLoader = true;
  /**
   * Paired Bootstrap choice whose defaults mean version 4 with latest on.
   * uselatestbootstrap="false" moves to version 3, and bootstrapversion is read afterwards so it
   * wins, e.g. uselatestbootstrap="false" with bootstrapversion="5" ends as true and 5.
   * bootstrapversion only recognises 3 and 5; a 4 leaves both fields as they were.
   */
  boolean m_useLatestBootstrap = true;
  int m_bootstrapversion = 4;

  /**
   * Kept as given, and written back by convertToXML only when set.
   */
  String m_startupSystemOut;
  boolean m_browserPopupOnError = false;
  boolean m_demoMode = false;

  /**
   * Settings of the runtimepersistence element. A new instance replaces the old one each time that
   * element starts, so attributes missing from the latest element become null rather than keeping
   * earlier values.
   */
  class RuntimePersistence
  {
      public String m_mode = null;
      public String m_jdbcDriverClassName = null;
      public String m_jdbcURL = null;
      public String m_user = null;
      public String m_password = null;
      public String m_classname = null;
  }

  /**
   * Every field is null until a runtimepersistence element is parsed; after that m_mode is always
   * file or jdbc.
   */
  RuntimePersistence m_runtimePersistence = new RuntimePersistence();

  /**
   * Parsed from framebuffersize with new Integer; a value that fails to parse keeps the current
   * number, yet the raw text is still listed in configList.
   */
  int m_frameBufferSize = 1;
  /**
   * Parsed with new Boolean, which gives true only for true in any case and never throws, so
   * dynamicframebuffer="yes" or "1" sets false.
   */
  boolean m_dynamicFrameBuffer = true;
  /**
   * logtoscreen can only switch this on; other values are neither applied nor listed.
   */
  boolean m_logToScreen = false;

  /**
   * alertonbackbutton, reloadpageonbackbutton and jsconsolelog only switch on for true in any
   * case, while useclipboardapi works the other way round and only switches off for false.
   */
  boolean m_alertonbackbutton = false;
  boolean m_reloadpageonbackbutton = false;
  boolean m_jsconsolelog = false;
  boolean m_useclipboardapi = true;

  /**
   * Parsed from geocoderdelay under the same keep-on-failure rule as framebuffersize.
   */
  int m_geocoderdelay = 0;

  /**
   * Base address for geocoding, replaced as given by urlopenstreetmapgeocoder and escaped for XML
   * when written back.
   */
  String m_urlopenstreetmapgeocoder = "https://nominatim.openstreetmap.org";
  /**
   * Relative page paths for a timed-out session and a pressed back button; both start as the same
   * page until urlsessiontimeout or urlbackbuttonpressed replace them.
   */
  String m_urlSessionTimeout = "../HTMLBasedGUI/general/sessiontimeout.html";
  String m_urlBackbuttonPressed = "../HTMLBasedGUI/general/sessiontimeout.html";
  /**
   * Holds a class name as text, defaulting to ErrorReactionAdapter; errorreactionadapter replaces
   * it as given, and nothing here loads the class to check it.
   */
  String m_errorReactionAdapter = ErrorReactionAdapter.class.getName();
  /**
   * enableadapterpreload and preloadrequestedadapter both default to true and are only switched
   * off by the text false in any case.
   */
  boolean m_enableadapterpreload = true;
  boolean m_preloadrequestedadapter = true;

  String m_browserSwitchUrlOnError = "../HTMLBasedGUI/general/browserswitchonerror.html";
  /**
   * zipcontent only switches off for false; textencoding replaces the encoding name as given
   * without checking it.
   */
  boolean m_zipContent = true;
  String m_textencoding = "UTF-8";
  /**
   * Filled from the requestrecording child element rather than the root; setRecordRequests and
   * setRecordDirectory can change them later, and the setter stores a directory without the
   * trailing slash the parser adds.
   */
  boolean m_recordrequests = false;
  String m_recorddirectory = ".";

  /**
   * createhttpsession is compared with equals, so only the exact lower-case true switches this on.
   */
  boolean m_createhttpsession = false;
  String m_valuehelpkeys;
  String m_workplacehotkeys;
  String m_fopprintmanager;

  /**
   * Written back by convertToXML even when the file never set it.
   */
  String m_designtimeclassloader = "com.zallador.cis.server.CISAppClassLoader";
  /**
   * Parsed from maxitemsinfieldcombo; a non-number keeps the current value, 100 unless changed
   * before.
   */
  int m_maxitemsinfieldcombo = 100;
  /**
   * Replaced as given by defaultlanguage.
   */
  String m_defaultlanguage = "en";
  /**
   * Semicolon-joined language pack names, taken from the languagepacks attribute or, when it is
   * absent or empty, from the subdirectory names found by initLanguagepacks; stays null if neither
   * yields anything.
   */
  String m_languagepacks;
  /**
   * Class name as text, defaulting to DefaultRequestDataConverter and replaced as given by
   * requestdataconverter.
   */
  String m_requestdataconverter = DefaultRequestDataConverter.class.getName();
  boolean m_appendhtmlextension = true;
  /**
   * Parsed from maxparallelsessions; unlike most integer settings, a parse failure resets it to -1
   * rather than keeping the old value.
   */
  int m_maxparallelsessions = -1;

  /**
   * Kept as raw text and returned unconverted, so callers see exactly what the file wrote.
   */
  String m_useXMLHTTPRequest = "true";

  boolean m_fieldnumerictypesrightaligned = false;
  boolean m_accessIsMethods = false;
  boolean m_rowareaclickontitleonly = false;

  /**
   * sessionidmanager and switchcontextclassloader are applied without a configList entry;
   * switchcontextclassloader only turns on for true in any case.
   */
  String m_sessionidmanager;
  boolean m_switchcontextclassloader;

  public final static String CIS_DEFAULT_STYLE   = "../cis/styles/CIS_DEFAULT.css";

  /**
   * Filled by layoutprocessor, tagnotificationhandler and editorextension child elements. The
   * processor list keeps order and duplicates, the handler map is keyed by upper-cased tag name
   * with the raw semicolon-separated class list as value, and the vector holds EditorExtensionInfo
   * objects.
   */
  List m_layoutProcessors = new ArrayList();
  Map m_tagNotificationHandlers = new HashMap();
  Vector m_editorExtensions = new Vector();

  boolean m_animateControls = true;

  /**
   * pagepopupenterhotkey, popupparentdisabled and suppressclientloghotkeys only turn on for a
   * trimmed true, while notifyparentonpopupclosed, completedateinput and exporttofileutf8bom only
   * turn off for a trimmed false; any other present value is listed but changes nothing.
   */
  String m_popupDivFrame;
  boolean m_pagepopupenterhotkey = false;
  boolean m_popupparentdisabled = false;
  boolean m_notifyparentonpopupclosed = true;
  boolean m_completedateinput = true;
  /**
   * Parsed from completedateinputrange; a non-number keeps the current value, 999 unless changed
   * before.
   */
  int m_completedateinputrange = 999;
  boolean m_suppressClientLogHotKeys = false;
  /**
   * takeoutfieldpopupicon, itrinlinedisplay, hdiststretch, buttonctrlenter,
   * preloadadapteraftergetphase and fixoccupiedimage are only set from the file when the value is
   * true in any case, and only then get a configList entry.
   */
  boolean m_takeoutfieldpopupicon;
  boolean m_itrinlinedisplay = false;
  boolean m_hdiststretch = false;
  boolean m_buttonctrlenter= false;
  boolean m_preloadadapteraftergetphase = false;
  boolean m_fixoccupiedimage = false;

  /**
   * Filled in document order by classpathextension and simpledatatype elements; an element without
   * its path or class attribute adds nothing.
   */
  ArrayList m_cpExtensions = new ArrayList();
  ArrayList m_simpleDataTypes = new ArrayList();

  /**
   * Stays -1 unless maxworkplaceactivities parses as an integer.
   */
  int m_maxworkplaceactivities = -1;

  /**
   * Null unless defaultcss is given; unlike the stylesheet paths below, it has no built-in
   * default.
   */
  String m_defaultcss;

  /**
   * Bootstrap 3, 4 and 5 stylesheet defaults, each replaced as given by the attribute with the
   * same lower-case name.
   */
  String m_defaultbmobilecss = "../cis/styles/responsive/BMOBILE_DEFAULT.css";
  String m_defaultbmobilecss4 = "../cis/styles/responsive/BMOBILE4_DEFAULT.css";
  String m_defaultbmobilecss5 = "../cis/styles/responsive/BMOBILE5_DEFAULT.css";
  
  /**
   * defaultresponsivecss fills both this field and the version 4 path, as traced in ParserListener
   * below.
   */
  String m_defaultresponsivecss = "../HTMLBasedGUI/bootstrap/css/bootstrap.min.css";
  String m_defaultresponsivecss4 = "../HTMLBasedGUI/bootstrap4/css/bootstrap.min.css";
  String m_defaultresponsivecss5 = "../HTMLBasedGUI/bootstrap5/css/bootstrap.min.css";
  
  String m_defaultdatatablescss = "../HTMLBasedGUI/datatables/css/datatables.bootstrap3.min.css"; 
  String m_defaultdatatablescss4 = "../HTMLBasedGUI/datatables/css/datatables.bootstrap4.min.css";
  String m_defaultdatatablescss5 = "../HTMLBasedGUI/datatables/css/datatables.bootstrap5.min.css";
  
  String m_defaultchartconfig = "../cis/styles/CHARTCONFIG_DEFAULT.js";
    
  /**
   * Evaluated while the object is built, before init runs, so Params must already answer
   * getCISDirectoryName; dynamicpagecachedirectory replaces the value and gets a trailing slash if
   * it lacks one.
   */
  String m_dynamicPageCacheDirectory = Params.getCISDirectoryName() + "HTMLBasedGUI/dynamicpages/";

  /**
   * usemessagepopup and usepagepopup are kept as raw text; isUseMessagePopup and isUsePagePopup
   * report true only for true in any case, so null or other text reads as false.
   */
  String m_usemessagepopup;
  String m_usepagepopup;
  /**
   * Start empty rather than null; the attributes replace them as given, and the setters prepend
   * "", which turns a null argument into the text null.
   */
  String m_pagepopupvertical = "";
  String m_pagepopuphorizontal = "";
  boolean m_pagepopuponresize = false;
  /**
   * alwaysresetstatusbar only turns on for true in any case, while resetstatusbarbefore and
   * resetstatuspropfocus are set from every present value: true for true in any case, false
   * otherwise.
   */
  boolean m_alwaysresetstatusbar = false;
  /**
   * Filled from the clientsideerrorinstatusbar attribute, whose name differs from the field's.
   */
  String m_clientsidevalstatusbar;
  boolean m_resetstatusbarbefore = false;
  boolean m_resetstatuspropfocus = false;

  String m_suppressfocusmgt;

  /**
   * displayallowtab and accessibilityroles only turn on from the file; their setters return the
   * value just stored.
   */
  boolean m_displayallowtab = false;
  boolean m_accessibilityroles = false;
  String m_customdates;

  /**
   * plugindevelopment only switches on, and its value is not trimmed, so " true" with a leading
   * space is ignored.
   */
  boolean m_plugindevelopment = false;

  /**
   * Parsed from collectionorblocklimit; a non-number keeps the current value, and
   * setCollectionOrBlockLimit may change it later.
   */
  int m_collectionorblocklimit = 300;

  /**
   * testtoolidhtml4 and generateswt only switch on, untrimmed. adminlayoutwarnings and
   * minjsfilecount accept exactly true or false in any case; any other text keeps the current
   * value but is still listed.
   */
  boolean m_testtoolidhtml4 = false;
  boolean m_adminlayoutwarnings = true;
  boolean m_minjsfilecount = true;
  boolean m_generateswt = false;
  boolean m_htmlgeneratorlog = false;
  boolean m_exporttofileutf8bom = true;

  /**
   * Empty by default and only replaced by a value that is not blank, so whitespace-only text keeps
   * the empty string; convertToXML writes it even when empty.
   */
  String m_licwarningsfor = "";

  /**
   * Readable trace of accepted settings, one "attribute: value" string per entry in parse order;
   * public and mutable, so every caller shares the same vector. Not every attribute adds an entry,
   * and several boolean ones add one only when their value took effect.
   */
  public Vector configList = new Vector();

  /**
   * Field initializers run before this body, so every default is already in place when init starts
   * overwriting fields; being protected, it lets subclasses create instances outside
   * initSingleton.
   */
  protected CISConfig()
  {
    init();
  }

  public String getSAMLParameterName()
  {
    return m_SAMLParameterName;
  }

  public boolean getRequestClientHost()
  {
    return m_requestClientHost;
  }

  public boolean getStartMonitoringThread()
  {
    return m_startMonitoringThread;
  }

  public boolean getSessionIdAsThreadName()
  {
    return m_sessionIdAsThreadName;
  }

  /**
   * Milliseconds, already multiplied by 1000 from the seconds in the file.
   */
  public long getSessionTimeOutInMillisecons()
  {
    return m_sessionTimeout;
  }

  public long getMonitoringThreadInterval()
  {
    return m_monitoringThreadInterval;
  }

  public int getMaxServerLogAge()
  {
    return m_maxserverlogage;
  }

  public boolean getUseOwnClassLoader()
  {
    return m_useOwnClassLoader;
  }

  public boolean getUseLatestBootstrap()
  {
    return m_useLatestBootstrap;
  }

  public void setUseLatestBootstrap(boolean useLatestBootstrap)
  {
    m_useLatestBootstrap = useLatestBootstrap;
  }

  public int getBootstrapVersion()
  {
    return m_bootstrapversion;
  }

  public boolean getNatUpperCase()
  {
    return m_natUpperCase;
  }

  public boolean isSDOFullXPath()
  {
    return m_sdoFullXPath;
  }

  public boolean getFlushReceivesPreviousFocused()
  {
    return m_flushReceivesPreviousFocused;
  }

  public String getStartupSystemOut()
  {
    return m_startupSystemOut;
  }

  public boolean getBrowserPopupOnError()
  {
    return m_browserPopupOnError;
  }

  public boolean getDemoMode()
  {
    return m_demoMode;
  }

  /**
   * The runtime persistence getters return null until a runtimepersistence element has been
   * parsed; getRPMode then returns file or jdbc.
   */
  public String getRPJDBCDriverClassName()
  {
    return m_runtimePersistence.m_jdbcDriverClassName;
  }

  public String getRPJDBCURL()
  {
    return m_runtimePersistence.m_jdbcURL;
  }

  public String getRPUser()
  {
    return m_runtimePersistence.m_user;
  }

  public String getRPPassword()
  {
    return m_runtimePersistence.m_password;
  }

  public String getRPMode()
  {
    return m_runtimePersistence.m_mode;
  }

  public String getRPClassName()
  {
    return m_runtimePersistence.m_classname;
  }

  public int getFrameBufferSize()
  {
    return m_frameBufferSize;
  }

  public boolean getDynamicFrameBuffer()
  {
    return m_dynamicFrameBuffer;
  }

  public boolean getLogToScreen()
  {
    return m_logToScreen;
  }

  public boolean getAlertOnBackButton()
  {
    return m_alertonbackbutton;
  }
  
  public boolean getReloadPageOnBackButton()
  {
    return m_reloadpageonbackbutton;
  }
  
  public void setJsconsolelog(boolean jsconsolelog)
  {
    m_jsconsolelog = jsconsolelog;
  }
  
  public boolean getJsconsolelog()
  {
    return m_jsconsolelog;
  }

  public boolean getUseclipboardapi()
  {
    return m_useclipboardapi;
  }
  
  public String getUrlSessionTimeout()
  {
    return m_urlSessionTimeout;
  }

  public String getUrlOpenstreetmapGeocoder()
  {
    return m_urlopenstreetmapgeocoder;
  }
  
  public int getGeocoderDelay()
  {
    return m_geocoderdelay;
  }
  
  public String getUrlBackbuttonPressed()
  {
    return m_urlBackbuttonPressed;
  }

  public String getErrorReactionAdapter()
  {
    return m_errorReactionAdapter;
  }

  public boolean getEnableAdapterPreload()
  {
    return m_enableadapterpreload;
  }

  public boolean getPreloadRequestedAdapter()
  {
    return m_preloadrequestedadapter;
  }

  public String getBrowserSwitchUrlOnError()
  {
    return m_browserSwitchUrlOnError;
  }

  public boolean getZipContent()
  {
    return m_zipContent;
  }

  public String getTextEncoding()
  {
    return m_textencoding;
  }

  public boolean getRecordRequests()
  {
    return m_recordrequests;
  }

  public String getRecordDirectory()
  {
    return m_recorddirectory;
  }

  public boolean getCreateHttpSession()
  {
    return m_createhttpsession;
  }

  public String getPersistSession()
  {
    return m_persistsession;
  }

  public String getPersistSessionDir()
  {
    return m_persistsessiondir;
  }

  public String getEncryptionKey()
  {
    return m_encryptionkey;
  }

  public String getEncryptionKeyEnv()
  {
    return m_encryptionkeyenv;
  }

  public String getApplicationid()
  {
    return m_applicationid;
  }

  public String getRedishost()
  {
    return m_redishost;
  }

  public String getRedisport()
  {
    return m_redisport;
  }
  
  public String getRedispassword()
  {
    return m_redispassword;
  }

  public String getRedispasswordenv()
  {
    return m_redispasswordenv;
  }
  
  public String getRedisuser()
  {
    return m_redisuser;
  }

  public String getRedisuserenv()
  {
    return m_redisuserenv;
  }
  
  public boolean isRedisusessl() 
  {
    return "TRUE".equalsIgnoreCase(m_redisusessl);
  }
  
  public String getValuehelpKeys()
  {
	  return m_valuehelpkeys;
  }

  public String getWorkplaceHotkeys()
  {
    return m_workplacehotkeys;
  }

  public String getFOPPrintManager()
  {
    return m_fopprintmanager;
  }
  
  public String getDesignTimeClassLoader()
  {
    return m_designtimeclassloader;
  }

  public int getMaxItemsInFieldCombo()
  {
    return m_maxitemsinfieldcombo;
  }
  
  public String getDefaultLanguage()
  {
    return m_defaultlanguage;
  }
  
  public String getLanguagepacks()
  {
    return m_languagepacks;
  }
  
  public String getRequestDataConverter()
  {
    return m_requestdataconverter;
  }
  
  public boolean getAppendHtmlExtension()
  {
    return m_appendhtmlextension;
  }
  
  public int getMaxParallelSessions()
  {
    return m_maxparallelsessions;
  }

  public String getUseXMLHTTPRequest()
  {
    return m_useXMLHTTPRequest;
  }

  public boolean getFieldNumericTypesRightAligned()
  {
    return m_fieldnumerictypesrightaligned;
  }

  public boolean getAccessIsMethods()
  {
    return m_accessIsMethods;
  }

  public boolean getRowareaClickOnTitleOnly()
  {
    return m_rowareaclickontitleonly;
  }

  public String getSessionIdManager()
  {
    return m_sessionidmanager;
  }

  public boolean getAnimateControls()
  {
    return m_animateControls;
  }

  public String getPopupDivFrame()
  {
    return m_popupDivFrame;
  }

  public boolean getPopupparentdisabled() 
  { 
    return m_popupparentdisabled; 
  }
  
  public boolean isNotifyparentonpopupclosed() 
  { 
    return m_notifyparentonpopupclosed; 
  }
  
  public boolean isPagePopupEnterHotKey() 
  { 
    return m_pagepopupenterhotkey; 
  }
  
  public boolean isExporttofileutf8bom() 
  { 
    return m_exporttofileutf8bom; 
  }
  
  public boolean getCompletedateinput() 
  { 
    return m_completedateinput; 
  }
  
  public int getCompletedateinputrange() 
  { 
    return m_completedateinputrange; 
  }
  
  public boolean getSuppressClientLogHotKeys() 
  {
    return m_suppressClientLogHotKeys; 
  }
  
  public boolean getTakeoutFieldPopupIcon() 
  { 
    return m_takeoutfieldpopupicon; 
  }
    
  public boolean getItrinlinedisplay() 
  { 
    return m_itrinlinedisplay; 
  }

  public void setItrinlinedisplay(boolean itrinlinedisplay) 
  { 
    m_itrinlinedisplay = itrinlinedisplay; 
  }

  public boolean getHdiststretch() 
  { 
    return m_hdiststretch; 
  }

  public void setHdiststretch(boolean hdiststretch) 
  { 
    m_hdiststretch = hdiststretch; 
  }

  public boolean getButtonctrlenter() 
  { 
    return m_buttonctrlenter; 
  }
  
  public void setButtonctrlenter(boolean buttonctrlenter) 
  { 
    m_buttonctrlenter = buttonctrlenter; 
  }
  
  public int getMaxWorkplaceActivities()
  {
    return m_maxworkplaceactivities;
  }

  public boolean getPreloadAdadapterAfterGetPhase() 
  { 
    return m_preloadadapteraftergetphase; 
  }

  public boolean getFixOccupiedImage() 
  { 
    return m_fixoccupiedimage; 
  }
  
  public String getDefaultCSS()
  {
    return m_defaultcss;
  }

  public String getDefaultBmobileCSS()
  {
    return m_defaultbmobilecss;
  }

  public String getDefaultBmobileCSS4()
  {
    return m_defaultbmobilecss4;
  }

  public String getDefaultBmobileCSS5()
  {
    return m_defaultbmobilecss5;
  }

  public String getDefaultResponsiveCSS()
  {
    return m_defaultresponsivecss;
  }

  public String getDefaultResponsiveCSS4()
  {
    return m_defaultresponsivecss4;
  }
 
  public String getDefaultResponsiveCSS5()
  {
    return m_defaultresponsivecss5;
  }
 
  public String getDefaultDatatablesCSS()
  {
    return m_defaultdatatablescss;
  }

  public String getDefaultDatatablesCSS4()
  {
    return m_defaultdatatablescss4;
  }
 
  public String getDefaultDatatablesCSS5()
  {
    return m_defaultdatatablescss5;
  }
  
  public String getDefaultChartConfig()
  {
    return m_defaultchartconfig;
  }

  public String getDynamicPageCacheDirectoryName()
  {
    return m_dynamicPageCacheDirectory;
  }

  public String getUseMessagePopup()
  {
    return m_usemessagepopup;
  }
  
  /**
   * Null or any text but true in some case reads as false.
   */
  public boolean isUsePagePopup()
  {
    return "true".equalsIgnoreCase(m_usepagepopup);
  }
  
  /**
   * Stores the text "true" or "false", which isUsePagePopup reads back ignoring case.
   */
  public void setUsePagePopup(boolean usePagePopup)
  {
    m_usepagepopup = "" + usePagePopup;
  }
  
  public String getCustomdates()
  {
      return m_customdates;
  }

  public void setCustomdates(String customdates)
  {
    m_customdates = customdates;
  }
  
  public boolean isDisplayAllowTab()
  {
      return m_displayallowtab;
  }

  /**
   * Returns its own argument, the value just stored.
   */
  public boolean setDisplayAllowTab(boolean displayallowtab)
  {
    m_displayallowtab = displayallowtab;
    return m_displayallowtab;
  }

  public boolean isAccessibilityRoles()
  {
      return m_accessibilityroles;
  }

  public boolean setAccessibilityRoles(boolean accessibilityroles)
  {
    m_accessibilityroles = accessibilityroles;
    return m_accessibilityroles;
  }

  public boolean isPagePopupOnResize()
  {
    return m_pagepopuponresize;
  }
  
 public void setPagePopupOnResize(boolean pagepopuponresize)
  {
    m_pagepopuponresize = pagepopuponresize;
  }
 
 public String getPagePopupVertical()
 {
   return m_pagepopupvertical;
 }

 /**
  * String concatenation turns a null argument into the text "null" rather than storing null.
  */
 public void setPagePopupVertical(String vertical)
 {
   m_pagepopupvertical = "" + vertical;
 }

 public String getPagePopupHorizontal()
 {
   return m_pagepopuphorizontal;
 }

 public void setPagePopupHorizontal(String horizontal)
 {
   m_pagepopuphorizontal = "" + horizontal;
 }

 public boolean isResetStatusbarBefore()
 {
   return m_resetstatusbarbefore;
 }

 public boolean isResetStatuspropFocus()
 {
   return m_resetstatuspropfocus ;
 }

  public boolean getAlwaysResetStatusbar()
  {
    return m_alwaysresetstatusbar;
  }

  public String getClientsidevalstatusbar()
  {
    return m_clientsidevalstatusbar;
  }

  public boolean isUseMessagePopup()
  {
    return "true".equalsIgnoreCase(m_usemessagepopup);
  }
  
  public String getSuppressFocusMgt()
  {
    return m_suppressfocusmgt;
  }
  
  public boolean getPluginDevelopment()
  {
    return m_plugindevelopment;
  }

  public boolean isTesttoolidhtml4()
  {
    return m_testtoolidhtml4;
  }
  
  public boolean isGenerateSWT()
  {
    return m_generateswt;
  }

  public boolean isHtmlGeneratorLog()
  {
    return m_htmlgeneratorlog;
  }

  public boolean isAdminLayoutWarnings()
  {
    return m_adminlayoutwarnings;
  }

 public boolean isMinJSFileCount()
 {
   return m_minjsfilecount;
 }
 
  public int getCollectionOrBlockLimit()
  {
    return m_collectionorblocklimit;
  }
  
  public void setCollectionOrBlockLimit(int collectionorblocklimit)
  {
    m_collectionorblocklimit = collectionorblocklimit;
  }

  /**
   * Linear, case-insensitive match against the class names from layoutprocessor elements, so
   * "a.Proc" matches an entry "A.PROC". The argument is the receiver of equalsIgnoreCase, so a
   * null argument throws once any processor is registered; with an empty list the result is false.
   */
  public boolean hasLayoutProcessor(String layoutProcessorName)
  {
    for (int i = 0; i < m_layoutProcessors.size(); i++)
    {
      String layoutProcesorClassName = (String) m_layoutProcessors.get(i);
      if (layoutProcessorName.equalsIgnoreCase(layoutProcesorClassName))
        return true;
    }
    return false;
  }

  /**
   * Plain holder for one editorextension element; a field is null when its attribute was missing.
   */
  public class EditorExtensionInfo
  {
    public String m_name;
    public String m_javaClassName;
    public String m_imageURL;
  }

  /**
   * Returns a new array on each call, in registration order, so callers can change the array
   * without touching the list.
   */
  public String[] getLayoutProcessors()
  {
    String[] layoutProcessorClassNames = new String[m_layoutProcessors.size()];

    m_layoutProcessors.toArray(layoutProcessorClassNames);

    return layoutProcessorClassNames;
  }

  /**
   * Looks the tag up after the same upper-casing used when storing, so the tag's case does not
   * matter, and splits the stored text on semicolons, e.g. "a.B;c.D" gives two names. An unknown
   * tag yields an empty array rather than null, and a trailing semicolon adds no empty name
   * because split drops trailing empty strings.
   */
  public String[] getTagNotificationHandlers(String tagName)
  {
    String upperTag = StringMgmt.toUpperCase(tagName);

    String handlerNames = (String) m_tagNotificationHandlers.get(upperTag);

    if (handlerNames == null)
      return new String[0];

    return handlerNames.split(";");
  }

  /**
   * The array is new, but its elements are the stored EditorExtensionInfo objects with public
   * fields, so changing one changes the configuration itself.
   */
  public EditorExtensionInfo[] getEditorExtensions()
  {
    EditorExtensionInfo[] editorExtensions = new EditorExtensionInfo[m_editorExtensions.size()];

    m_editorExtensions.copyInto(editorExtensions);

    return editorExtensions;
  }

  public void setRecordRequests(boolean recordRequests)
  {
    m_recordrequests = recordRequests;
  }

  public void setRecordDirectory(String recordDirectory)
  {
    m_recorddirectory = recordDirectory;
  }

  public boolean getSwitchContextClassLoader()
  {
    return m_switchcontextclassloader;
  }

  /**
   * New array per call, in element order.
   */
  public String[] getSimpleDataTypeClassNames()
  {
    String[] simpleDataTypeClassNames = new String[m_simpleDataTypes.size()];

    m_simpleDataTypes.toArray(simpleDataTypeClassNames);

    return simpleDataTypeClassNames;
  }

  /**
   * New array per call; its elements are the stored ClassPathExtension objects.
   */
  public ClassPathExtension[] getClassPathExtensions()
  {
    ClassPathExtension[] classPathExtensions = new ClassPathExtension[m_cpExtensions.size()];

    m_cpExtensions.toArray(classPathExtensions);

    return classPathExtensions;
  }

  /**
   * Wraps the path attribute of one classpathextension element, kept exactly as written.
   */
  public class ClassPathExtension
  {
    String m_extension;

    public ClassPathExtension(String extension)
    {
      m_extension = extension;
    }

    public String getExtension() { return m_extension; }
  }

  /**
   * Standalone form, which writes the real useownclassloader value.
   */
  public String convertToXML()
  {
    return convertToXML(false);
  }

  /**
   * Clustered form, identical except that useownclassloader is always written as false.
   */
  public String convertToXMLClustered()
  {
    return convertToXML(true);
  }

  /**
   * Builds the root start tag one attribute per line, each ending in a newline, then trims the
   * last newline so the closing > sits on the final attribute's line. The same trick closes the
   * requestrecording and runtimepersistence start tags before the repeated classpathextension and
   * simpledatatype elements are appended. Only a subset of the settings is written, and optional
   * string settings are left out when null.
   */
  private String convertToXML(boolean clustered)
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("<cisconfig \n");

    buffer.append("  requestclienthost=\"" + m_requestClientHost + "\"\n");

    buffer.append("  startmonitoringthread=\"" + m_startMonitoringThread + "\"\n");

    buffer.append("  monitoringthreadinterval=\"" + m_monitoringThreadInterval + "\"\n");

    buffer.append("  maxserverlogage=\"" + m_maxserverlogage + "\"\n");

    // Converts the stored milliseconds back to the seconds the parser expects, e.g. 7200000 is
    // written as 7200, so reading the output again restores the same value.
    buffer.append("  sessiontimeout=\"" + m_sessionTimeout / 1000 + "\"\n");

    if (clustered)
      buffer.append("  useownclassloader=\"false\"\n");
    else
      buffer.append("  useownclassloader=\"" + m_useOwnClassLoader + "\"\n");

    buffer.append("  uselatestbootstrap=\"" + m_useLatestBootstrap + "\"\n");

    // Optional values are written only when set, so reparsing the output leaves their defaults
    // alone.
    if (m_startupSystemOut != null)
      buffer.append("  startupsystemout=\"" + m_startupSystemOut + "\"\n");

    buffer.append("  browserpopuponerror=\"" + m_browserPopupOnError + "\"\n");

    buffer.append("  demomode=\"" + m_demoMode + "\"\n");

    buffer.append("  framebuffersize=\"" + m_frameBufferSize  + "\"\n");

    buffer.append("  geocoderdelay=\"" + m_geocoderdelay  + "\"\n");

    buffer.append("  logtoscreen=\"" + m_logToScreen + "\"\n");

    buffer.append("  alertonbackbutton=\"" + m_alertonbackbutton  + "\"\n");
    
    buffer.append("  reloadpageonbackbutton=\"" + m_reloadpageonbackbutton  + "\"\n");
    
    buffer.append("  jsconsolelog=\"" + m_jsconsolelog  + "\"\n");
    
    buffer.append("  useclipboardapi=\"" + m_useclipboardapi  + "\"\n");

    if (m_urlSessionTimeout != null)
      buffer.append("  urlsessiontimeout=\"" + StringMgmt.convertStringToProperXML(m_urlSessionTimeout) + "\"\n");

    if (m_urlopenstreetmapgeocoder != null)
      buffer.append("  urlopenstreetmapgeocoder=\"" + StringMgmt.convertStringToProperXML(m_urlopenstreetmapgeocoder) + "\"\n");
    
    if (m_urlBackbuttonPressed != null)
      buffer.append("  urlbackbuttonpressed =\"" + StringMgmt.convertStringToProperXML(m_urlBackbuttonPressed) + "\"\n");
    
    buffer.append("  enableadapterpreload=\"" + m_enableadapterpreload + "\"\n");

    buffer.append("  zipcontent=\"" + m_zipContent + "\"\n");
    buffer.append("  textencoding=\"" + m_textencoding + "\"\n");
    buffer.append("  createhttpsession=\"" + m_createhttpsession + "\"\n");
    
    if (m_persistsession != null)
      buffer.append("  persistsession=\"" + m_persistsession + "\"\n");
    if (m_persistsessiondir != null)
      buffer.append("  persistsessiondir=\"" + m_persistsessiondir + "\"\n");
    if (m_applicationid != null)
      buffer.append("  applicationid=\"" + m_applicationid + "\"\n");
    if (m_encryptionkey != null)
      buffer.append("  encryptionkey=\"" + StringMgmt.convertStringToProperXML(m_encryptionkey) + "\"\n");
    if (m_encryptionkeyenv != null)
      buffer.append("  encryptionkeyenv=\"" + StringMgmt.convertStringToProperXML(m_encryptionkeyenv) + "\"\n");

    if (m_redisclient != null)
      buffer.append("  redisclient=\"" + StringMgmt.convertStringToProperXML(m_redisclient) + "\"\n");

    if (m_redishost != null)
      buffer.append("  redishost=\"" + StringMgmt.convertStringToProperXML(m_redishost) + "\"\n");
    if (m_redisport != null)
      buffer.append("  redisport=\"" + StringMgmt.convertStringToProperXML(m_redisport) + "\"\n");
    if (m_redispassword != null)
      buffer.append("  redispassword=\"" + StringMgmt.convertStringToProperXML(m_redispassword) + "\"\n");
    if (m_redispasswordenv != null)
      buffer.append("  redispasswordenv=\"" + StringMgmt.convertStringToProperXML(m_redispasswordenv) + "\"\n");
    if (m_redisuser != null)
      buffer.append("  redisuser=\"" + StringMgmt.convertStringToProperXML(m_redisuser) + "\"\n");
    if (m_redisuserenv != null)
      buffer.append("  redisuserenv=\"" + StringMgmt.convertStringToProperXML(m_redisuserenv) + "\"\n");
    if (m_redisusessl != null)
      buffer.append("  redisusessl=\"" + m_redisusessl + "\"\n");
    
    if (m_valuehelpkeys != null)
        buffer.append("  valuehelpkeys=\"" + StringMgmt.convertStringToProperXML(m_valuehelpkeys) + "\"\n");

    if (m_workplacehotkeys != null) 
      buffer.append("  workplacehotkeys=\"" + StringMgmt.convertStringToProperXML(m_workplacehotkeys) + "\"\n");
    
    buffer.append("  designtimeclassloader=\"" + StringMgmt.convertStringToProperXML(m_designtimeclassloader) + "\"\n");

    // Always written as false, whatever ServerLog's current debug mode is.
    buffer.append("  debugmode=\"false\"\n");

    // Manager class names come from the objects the factories hand out now, not from stored
    // attributes.
    buffer.append("  multilanguagemanager=\"" + MLManagerFactory.getMLManager().getClass().getName() + "\"\n");

    buffer.append("  onlinehelpmanager=\"" + OHManagerFactory.getOHManager().getClass().getName() + "\"\n");

    buffer.append("  maxitemsinfieldcombo=\"" + m_maxitemsinfieldcombo + "\"\n");

    buffer.append("  defaultlanguage=\"" + StringMgmt.convertStringToProperXML(m_defaultlanguage) + "\"\n");

    if (m_languagepacks != null)
      buffer.append("  languagepacks=\"" + StringMgmt.convertStringToProperXML(m_languagepacks) + "\"\n");

    buffer.append("  fieldnumerictypesrightaligned=\"" + m_fieldnumerictypesrightaligned + "\"\n");

    if (m_popupDivFrame != null)
      buffer.append("  popupdivframe=\"" + StringMgmt.convertStringToProperXML(m_popupDivFrame) + "\"\n");

    buffer.append("  popupparentdisabled=\"" + m_popupparentdisabled + "\"\n");

    buffer.append("  notifyparentonpopupclosed=\"" + m_notifyparentonpopupclosed + "\"\n");
 
    buffer.append("  pagepopupenterhotkey=\"" + m_pagepopupenterhotkey + "\"\n");

    buffer.append("  exporttofileutf8bom=\"" + m_exporttofileutf8bom + "\"\n");

    buffer.append("  completedateinput=\"" + m_completedateinput + "\"\n");
    
    buffer.append("  completedateinputrange=\"" + m_completedateinputrange + "\"\n");

    if (m_requestdataconverter != null)
      buffer.append("  requestdataconverter=\"" + StringMgmt.convertStringToProperXML(m_requestdataconverter) + "\"\n");
    
    if (m_licwarningsfor != null)
      buffer.append("  licwarningsfor=\"" + m_licwarningsfor + "\"\n");
    
    // Rebuilds the buffer without its last character, the newline after the final attribute, e.g.
    // ...licwarningsfor=""\n becomes ...licwarningsfor="" before > is appended.
    buffer.replace(0, buffer.length(), buffer.substring(0,buffer.length()-1));

    buffer.append(">\n");

    buffer.append("  <requestrecording \n");

    buffer.append("    recordrequests=\"" + m_recordrequests + "\"\n");

    buffer.append("    recorddirectory=\"" + StringMgmt.convertStringToProperXML(m_recorddirectory) + "\"\n");

    // Same trim for the requestrecording start tag, whose last attribute line is recorddirectory.
    buffer.replace(0, buffer.length(), buffer.substring(0,buffer.length()-1));

    buffer.append(">\n");

    buffer.append("  </requestrecording>\n");

    buffer.append("  <runtimepersistence\n");

    if (m_runtimePersistence.m_mode != null)
      buffer.append("    mode=\"" + StringMgmt.convertStringToProperXML(m_runtimePersistence.m_mode) + "\"\n");
    if (m_runtimePersistence.m_jdbcDriverClassName != null)
      buffer.append("    jdbcdriverclassname =\"" + StringMgmt.convertStringToProperXML(m_runtimePersistence.m_jdbcDriverClassName) + "\"\n");
    if (m_runtimePersistence.m_jdbcURL != null)
      buffer.append("    jdbcurl =\"" + StringMgmt.convertStringToProperXML(m_runtimePersistence.m_jdbcURL) + "\"\n");
    if (m_runtimePersistence.m_user != null)
      buffer.append("    user =\"" + StringMgmt.convertStringToProperXML(m_runtimePersistence.m_user) + "\"\n");
    if (m_runtimePersistence.m_password != null)
      buffer.append("    password =\"" + StringMgmt.convertStringToProperXML(m_runtimePersistence.m_password) + "\"\n");

    // When no runtime persistence value is set, the trim removes the newline after the element
    // name instead, so the start tag comes out as <runtimepersistence>.
    buffer.replace(0, buffer.length(), buffer.substring(0,buffer.length()-1));
    buffer.append(">\n");

    buffer.append("  </runtimepersistence>\n");

    // One self-closing tag per element in registration order, matching the shape the parser reads
    // back.
    ClassPathExtension[] classPathExtension = getClassPathExtensions();

    for (int i = 0; i < classPathExtension.length; i++)
      buffer.append("  <classpathextension path=\"" + StringMgmt.convertStringToProperXML(classPathExtension[i].m_extension) + "\"/>\n");

    String[] simpleDataTypeClassNames = getSimpleDataTypeClassNames();

    for (int i = 0; i < simpleDataTypeClassNames.length; i++)
      buffer.append("  <simpledatatype class=\"" + StringMgmt.convertStringToProperXML(simpleDataTypeClassNames[i]) + "\"/>\n");

    buffer.append("</cisconfig>\n");

    return buffer.toString();
  }
  
  public String getLicwarningsfor()
  {
    return m_licwarningsfor;
  }

  public void setLicwarningsfor(String licwarningsfor)
  {
    m_licwarningsfor = licwarningsfor;
  }
  
  /**
   * Picks the source through Params.isInFileMode and returns without parsing when nothing was
   * read. Any Throwable from reading or parsing is printed and swallowed, so the object still
   * exists, holding defaults plus whatever attributes were applied before the failure.
   */
  private void init()
  {
    String xmlString = null;

    try
    {
      if (Params.isInFileMode())
      {
        // File mode order: user_cisconfig.xml wins when present, then cisconfig.xml, then
        // casaconfig.xml; if none is found the name falls back to cisconfig.xml and the read is
        // attempted anyway, where a null result returns early and an exception lands in the catch.
        String userConfigFileName = Params.getConfigDirectoryWS() + "user_cisconfig.xml";
        String configFileName = Params.getConfigDirectoryWS() + "cisconfig.xml";
        
        if(FileManager.checkIfFileExists(userConfigFileName))
        {
          ServerLog.append("I","CISConfig: user_cisconfig.xml found");
          configFileName = userConfigFileName;
        }
        
        // Also reached after user_cisconfig.xml was chosen; the check then passes and the fallback
        // chain is skipped.
        if (!FileManager.checkIfFileExists(configFileName))
        {
          configFileName = Params.getConfigDirectoryWS() + "casaconfig.xml";

          if (!FileManager.checkIfFileExists(configFileName))
            configFileName = Params.getConfigDirectoryWS() + "cisconfig.xml";
        }
        
        xmlString = FileManager.readTextFileIntoString(configFileName);
      }
      else
      {
        String userConfigResourceName = Params.getConfigResourcePath() + "user_cisconfig.xml";
        String configResourceName = Params.getConfigResourcePath() + "cisconfig.xml";
        // Resource mode: the user resource is tried first, and any Throwable from reading it
        // counts as absent. An empty result also falls back to cisconfig.xml, so an empty user
        // file is treated like a missing one. There is no casaconfig.xml fallback here.
        String[] configLines = new String[0];

        try
        {
          configLines = WebResourceReader.readTextFileIntoStrings((Connector.s_servletContext), userConfigResourceName, true);

          // Logged whenever the read returned without throwing, even if it returned no lines.
          ServerLog.append("I","CISConfig: user_cisconfig.xml found");
        }
        catch(Throwable t)
        {
          configLines = new String[0];

          ServerLog.append("I","CISConfig: no user_cisconfig.xml found");
        }
        
        if(configLines.length == 0)
        {
          configLines = WebResourceReader.readTextFileIntoStrings((Connector.s_servletContext), configResourceName, true);
        }
        
        // Lines are rejoined with a newline after each one, so the parser sees a single document;
        // in this branch xmlString is never null.
        xmlString = "";

        for (int i = 0; i < configLines.length; i++)
          xmlString += configLines[i] + "\n";
      }
      
      // Only the file-mode read can leave this null.
      if(xmlString == null)
        return;

      // The parser delivers each start tag to ParserListener, which applies settings at once, so
      // element order in the document decides which of two conflicting elements wins.
      SAXParser parser = XMLParserUtil.getSAXParserFactory().newSAXParser();
      StringReader xmlStringReader = new StringReader(xmlString);

      parser.parse(new InputSource(xmlStringReader), new ParserListener());
    }
    catch (Throwable t)
    {
    	t.printStackTrace();
    	return;
    }
  }

  /**
   * SAX handler that only overrides startElement; end tags and text are ignored, so settings come
   * solely from attributes. Element names match ignoring case, but attribute names are looked up
   * exactly as written, so SessionTimeout would not be found.
   */
  class ParserListener extends HandlerBase
  {
    public void startElement(String name, AttributeList attList) throws SAXException
    {
      // Either root name is accepted; every root attribute below is read from this one start tag.
      if(name.equalsIgnoreCase("cisconfig") || name.equalsIgnoreCase("casaconfig"))
      {
        String samlParameterName = attList.getValue("samlparametername");
        if (samlParameterName != null)
       {
          m_SAMLParameterName = samlParameterName;
          configList.add("samlparametername: "+samlParameterName);
       }
        
        // Two-way boolean: a trimmed true in any case sets it, any other present value sets false,
        // and an absent attribute leaves the default.
        String requestclienthost = attList.getValue("requestclienthost");
        if (requestclienthost != null)
        {
          if (requestclienthost.trim().equalsIgnoreCase("true"))
            m_requestClientHost = true;
          else
            m_requestClientHost = false;
          configList.add("requestclienthost: "+requestclienthost);
        }
        String startmonitoringthread = attList.getValue("startmonitoringthread");
        if (startmonitoringthread != null)
        {
          if (startmonitoringthread.trim().equalsIgnoreCase("true"))
            m_startMonitoringThread = true;
          else
            m_startMonitoringThread = false;
          configList.add("startmonitoringthread: "+startmonitoringthread);
        }

        // Only the text false turns this off, and nothing in the file turns it back on.
        String sessionidasthreadname = attList.getValue("sessionidasthreadname");
        if (sessionidasthreadname != null && sessionidasthreadname.trim().equalsIgnoreCase("false"))
        {
          m_sessionIdAsThreadName = false;
          configList.add("sessionidasthreadname: "+sessionidasthreadname);
        }
        // Touches no field here; it switches ServerLog's debug mode directly, on for a trimmed
        // true and off for any other present value.
        String debugmode = attList.getValue("debugmode");
        if (debugmode != null)
        {
          if (debugmode.trim().equalsIgnoreCase("true"))
            ServerLog.switchDebugModeOn();
          else
            ServerLog.switchDebugModeOff();
          configList.add("debugmode: "+debugmode);
        }
        
        String dynamicpagecachedirectory = attList.getValue("dynamicpagecachedirectory");
        if (dynamicpagecachedirectory != null)
        {
          // Adds a trailing slash when missing, e.g. "/tmp/pages" becomes "/tmp/pages/".
          if(!dynamicpagecachedirectory.endsWith("/"))
            dynamicpagecachedirectory = dynamicpagecachedirectory + "/";
  
          m_dynamicPageCacheDirectory = dynamicpagecachedirectory;
          configList.add("dynamicpagecachedirectory: "+dynamicpagecachedirectory);
        }
        
        // Passed to ServerLog unchecked; what counts as a valid level is decided there.
        String loglevel = attList.getValue("loglevel");
        if (loglevel != null)
        {
          ServerLog.setLogLevel(loglevel);
          configList.add("loglevel: "+loglevel);
        }

        String htmlgeneratorlog = attList.getValue("htmlgeneratorlog");
        // Called on the literal, so a missing attribute simply yields false; the flag can only be
        // switched on.
        if ("true".equalsIgnoreCase(htmlgeneratorlog))
        {
          m_htmlgeneratorlog=true;
          configList.add("htmlgeneratorlog: "+htmlgeneratorlog);
        }
        
        String plugindevelopment = attList.getValue("plugindevelopment");
        if (plugindevelopment != null)
        {
          // Not trimmed, unlike the two-way settings above, and only switches on; the raw value is
          // listed even when it had no effect.
          if(plugindevelopment.equalsIgnoreCase("true"))
            m_plugindevelopment = true;

          configList.add("plugindevelopment: "+plugindevelopment);
        }

        String testtoolidhtml4 = attList.getValue("testtoolidhtml4");
        if (testtoolidhtml4 != null)
        {
          if(testtoolidhtml4.equalsIgnoreCase("true"))
            m_testtoolidhtml4 = true;

          configList.add("testtoolidhtml4: "+testtoolidhtml4);
        }
        
        String adminlayoutwarnings = attList.getValue("adminlayoutwarnings");
        if (adminlayoutwarnings != null)
        {
          // Three cases: false switches off, true switches on, and any other text keeps the
          // current value while still being listed.
          if(adminlayoutwarnings.equalsIgnoreCase("false"))
            m_adminlayoutwarnings = false;
          else if(adminlayoutwarnings.equalsIgnoreCase("true"))
            m_adminlayoutwarnings = true;

          configList.add("adminlayoutwarnings: "+adminlayoutwarnings);
        }
        String generateswt = attList.getValue("generateswt");
        if (generateswt != null)
        {
          if("true".equalsIgnoreCase(generateswt))
            m_generateswt = true;

          configList.add("generateswt: "+generateswt);
        }
        String minjsfilecount = attList.getValue("minjsfilecount");
        if (minjsfilecount != null)
        {
          if(minjsfilecount.equalsIgnoreCase("false"))
            m_minjsfilecount = false;
          else if(minjsfilecount.equalsIgnoreCase("true"))
            m_minjsfilecount = true;

          configList.add("minjsfilecount: "+minjsfilecount);
        }
        // multilanguagemanager, xmldatamanager and onlinehelpmanager are passed to the factories'
        // static setters rather than stored in fields here.
        String multilanguagemanager = attList.getValue("multilanguagemanager");
        if (multilanguagemanager != null)
        {
          MLManagerFactory.setMLManagerClassName(multilanguagemanager);
          configList.add("multilanguagemanager: "+multilanguagemanager);
        }
        
        String redisclient = attList.getValue("redisclient");
        if (redisclient != null)
        {
          m_redisclient = redisclient;
          configList.add("redisclient: "+redisclient);
        }
        String xmldatamanager = attList.getValue("xmldatamanager");
        if (xmldatamanager != null)
        {
          XMLDataManagerFactory.setXMLDataManagerClassName(xmldatamanager);
          configList.add("xmldatamanager: "+xmldatamanager);
        }
        String onlinehelpmanager = attList.getValue("onlinehelpmanager");
        if (onlinehelpmanager != null)
        {
          OHManagerFactory.setOHManagerClassName(onlinehelpmanager);
          configList.add("onlinehelpmanager: "+onlinehelpmanager);
        }
        String defaultcss = attList.getValue("defaultcss");
        if (defaultcss != null)
        {
          m_defaultcss = defaultcss;
          configList.add("defaultcss: "+defaultcss);
        }
        String defaultbmobilecss = attList.getValue("defaultbmobilecss");
        if (defaultbmobilecss != null)
        {
          m_defaultbmobilecss = defaultbmobilecss;
          configList.add("defaultbmobilecss: "+defaultbmobilecss);
        }
        String defaultbmobilecss4 = attList.getValue("defaultbmobilecss4");
        if (defaultbmobilecss4 != null)
        {
          m_defaultbmobilecss4 = defaultbmobilecss4;
          configList.add("defaultbmobilecss4: "+defaultbmobilecss4);
        }
        String defaultbmobilecss5 = attList.getValue("defaultbmobilecss5");
        if (defaultbmobilecss5 != null)
        {
          m_defaultbmobilecss5 = defaultbmobilecss5;
          configList.add("defaultbmobilecss5: "+defaultbmobilecss5);
        }
        // Also overwrites the Bootstrap 4 path; the defaultresponsivecss4 check below runs later
        // and so wins when both are given, while with only this attribute both fields share its
        // value.
        String defaultresponsivecss = attList.getValue("defaultresponsivecss");
        if (defaultresponsivecss != null)
        {
          m_defaultresponsivecss = defaultresponsivecss;
          m_defaultresponsivecss4 = defaultresponsivecss;
          configList.add("defaultresponsivecss: "+defaultresponsivecss);
        }
        String defaultresponsivecss4 = attList.getValue("defaultresponsivecss4");
        if (defaultresponsivecss4 != null)
        {
          m_defaultresponsivecss4 = defaultresponsivecss4;
          configList.add("defaultresponsivecss4: "+defaultresponsivecss4);
        }
        String defaultresponsivecss5 = attList.getValue("defaultresponsivecss5");
        if (defaultresponsivecss5 != null)
        {
          m_defaultresponsivecss5 = defaultresponsivecss5;
          configList.add("defaultresponsivecss5: "+defaultresponsivecss5);
        }
        String defaultdatatablescss = attList.getValue("defaultdatatablescss");
        if (defaultdatatablescss != null)
        {
          m_defaultdatatablescss = defaultdatatablescss;
          configList.add("defaultdatatablescss: "+defaultdatatablescss);
        }
        String defaultdatatablescss4 = attList.getValue("defaultdatatablescss4");
        if (defaultdatatablescss4 != null)
        {
          m_defaultdatatablescss4 = defaultdatatablescss4;
          configList.add("defaultdatatablescss4: "+defaultdatatablescss4);
        }
        String defaultdatatablescss5 = attList.getValue("defaultdatatablescss5");
        if (defaultdatatablescss5 != null)
        {
          m_defaultdatatablescss5 = defaultdatatablescss5;
          configList.add("defaultdatatablescss5: "+defaultdatatablescss5);
        }
        String defaultchartconfig = attList.getValue("defaultchartconfig");
        if (defaultchartconfig != null)
        {
          m_defaultchartconfig = defaultchartconfig;
          configList.add("defaultchartconfig: "+defaultchartconfig);
        }
        // Seconds in the file, milliseconds in the field; a value Long.valueOf rejects, such as
        // "2h", is logged and restores the 7200-second default, and the raw text is listed either
        // way.
        String sessiontimeout = attList.getValue("sessiontimeout");
        if (sessiontimeout != null)
        {
          try
          {
            Long timeout = Long.valueOf(sessiontimeout);

            m_sessionTimeout = timeout.longValue() * 1000;
          }
          catch(Exception eConversion)
          {
            ServerLog.appendException(eConversion);

            m_sessionTimeout = 7200000;
          }
          configList.add("sessiontimeout: "+sessiontimeout);
        }
        // Taken as given with no seconds conversion; a rejected value is logged and restores 5000.
        String monitoringthreadinterval = attList.getValue("monitoringthreadinterval");
        if (monitoringthreadinterval != null)
        {
          try
          {
            Long interval = Long.valueOf(monitoringthreadinterval);

            m_monitoringThreadInterval = interval.longValue();
          }
          catch(Exception eConversion)
          {
            ServerLog.appendException(eConversion);

            m_monitoringThreadInterval = 5000;
          }
          configList.add("monitoringthreadinterval: "+monitoringthreadinterval);
        }

        String maxserverlogage = attList.getValue("maxserverlogage");
        if (maxserverlogage != null)
        {
          try
          {
            Integer interval = Integer.valueOf(maxserverlogage);
            m_maxserverlogage = interval;
          }
          catch(Exception eConversion)
          {
            ServerLog.appendException(eConversion);

            m_maxserverlogage = -1;
          }
          configList.add("maxserverlogage: "+maxserverlogage);
        }

        // Only true in any case switches this on, and no configList entry is made.
        String switchcontextclassloader = attList.getValue("switchcontextclassloader");

        if (switchcontextclassloader != null && switchcontextclassloader.equalsIgnoreCase("true"))
          m_switchcontextclassloader = true;
        String takeoutfieldpopupicon = attList.getValue("takeoutfieldpopupicon");
        if(takeoutfieldpopupicon != null && takeoutfieldpopupicon.equalsIgnoreCase("true"))
        {
          m_takeoutfieldpopupicon = true;
          configList.add("takeoutfieldpopupicon: "+takeoutfieldpopupicon);
        }
        
        String itrinlinedisplay = attList.getValue("itrinlinedisplay");
        if(itrinlinedisplay != null && itrinlinedisplay.equalsIgnoreCase("true"))
        {
          m_itrinlinedisplay = true;
          configList.add("itrinlinedisplay: "+itrinlinedisplay);
        }
        String hdiststretch = attList.getValue("hdiststretch");
        if(hdiststretch != null && hdiststretch.equalsIgnoreCase("true"))
        {
          m_hdiststretch = true;
          configList.add("hdiststretch: "+hdiststretch);
        }
        String buttonctrlenter = attList.getValue("buttonctrlenter");
        if(buttonctrlenter != null && buttonctrlenter.equalsIgnoreCase("true"))
        {
          m_buttonctrlenter = true;
          configList.add("buttonctrlenter: "+buttonctrlenter);
        }

        // Stored as given without a configList entry.
        String sessionidmanager = attList.getValue("sessionidmanager");
        if(sessionidmanager != null)
        {
          m_sessionidmanager = sessionidmanager;
        }

        // Only a trimmed false turns the own class loader off; any other present text turns it
        // back on.
        String useownclassloader = attList.getValue("useownclassloader");
        if(useownclassloader != null)
        {
          if (useownclassloader.trim().equalsIgnoreCase("false"))
            m_useOwnClassLoader = false;
          else
            m_useOwnClassLoader = true;
          configList.add("useownclassloader: "+useownclassloader);
        }

        // Turning off the latest Bootstrap also forces version 3; any other value only adds a
        // configList entry and leaves both fields unchanged.
        String uselatestbootstrap = attList.getValue("uselatestbootstrap");
        if(uselatestbootstrap != null)
        {
          if (uselatestbootstrap.trim().equalsIgnoreCase("false"))
          {
            m_useLatestBootstrap = false;
            m_bootstrapversion=3;
          }
          configList.add("uselatestbootstrap: "+uselatestbootstrap);          
        }
        
        // Read after uselatestbootstrap, so it overrides it: 5 forces latest on, 3 forces it off,
        // and other values such as 4 change nothing but are listed.
        String bootstrapversion = attList.getValue("bootstrapversion");
        
        if(bootstrapversion != null)
        {
          if (bootstrapversion.trim().equalsIgnoreCase("5"))
          {
            m_useLatestBootstrap = true;
            m_bootstrapversion=5;
          }
          if (bootstrapversion.trim().equalsIgnoreCase("3"))
          {
            m_useLatestBootstrap = false;
            m_bootstrapversion=3;
          }      
          configList.add("bootstrapversion: "+bootstrapversion);          
        }      
        
        String flushreceivespreviousfocused = attList.getValue("flushreceivespreviousfocused");
        if (flushreceivespreviousfocused != null)
        {
          if (flushreceivespreviousfocused.trim().equalsIgnoreCase("true"))
            m_flushReceivesPreviousFocused = true;
          else
            m_flushReceivesPreviousFocused = false;
          configList.add("flushreceivespreviousfocused: "+flushreceivespreviousfocused);          
        }

        String natUpperCase = attList.getValue("natuppercase");
        if (natUpperCase != null)
        {
          if (natUpperCase.trim().equalsIgnoreCase("true"))
            m_natUpperCase = true;
          else
            m_natUpperCase = false;
          configList.add("natuppercase: "+natUpperCase);      
        }

        String sdoFullXPath = attList.getValue("sdofullxpath");
        
        if(sdoFullXPath != null)
        {
          if (sdoFullXPath.trim().equalsIgnoreCase("true"))
            m_sdoFullXPath = true;
          else
            m_sdoFullXPath = false;
          configList.add("sdofullxpath: "+sdoFullXPath);  
        }
        
        String startupSystemOut = attList.getValue("startupsystemout");

        if(startupSystemOut != null)
        {
          m_startupSystemOut = startupSystemOut;
          configList.add("startupsystemout: "+startupSystemOut);          
        }

        String browserPopupOnError = attList.getValue("browserpopuponerror");

        if(browserPopupOnError != null)
        {
          if (browserPopupOnError.trim().equalsIgnoreCase("true"))
            m_browserPopupOnError = true;
          else
            m_browserPopupOnError = false;
          configList.add("browserpopuponerror: "+browserPopupOnError);    
        }


        String popupDivFrame = attList.getValue("popupdivframe");
        if (popupDivFrame != null)
        {
          m_popupDivFrame = popupDivFrame;
          configList.add("popupdivframe: "+popupDivFrame);
        }

        String pagepopupenterhotkey = attList.getValue("pagepopupenterhotkey");
        if (pagepopupenterhotkey != null)
        {
          if (pagepopupenterhotkey.trim().equalsIgnoreCase("true"))
            m_pagepopupenterhotkey = true;
          configList.add("pagepopupenterhotkey: "+pagepopupenterhotkey);
        }

        String exporttofileutf8bom = attList.getValue("exporttofileutf8bom");
        if (exporttofileutf8bom != null)
        {
          if (exporttofileutf8bom.trim().equalsIgnoreCase("false"))
            m_exporttofileutf8bom = false;
          configList.add("exporttofileutf8bom: "+exporttofileutf8bom);
        }

        String popupparentdisabled = attList.getValue("popupparentdisabled");
        if (popupparentdisabled != null)
        {
          if (popupparentdisabled.trim().equalsIgnoreCase("true"))
            m_popupparentdisabled = true;
          configList.add("popupparentdisabled: "+popupparentdisabled);
        }

        String notifyparentonpopupclosed = attList.getValue("notifyparentonpopupclosed");
        if (notifyparentonpopupclosed != null)
        {
          if (notifyparentonpopupclosed.trim().equalsIgnoreCase("false"))
            m_notifyparentonpopupclosed = false;
          configList.add("notifyparentonpopupclosed: "+notifyparentonpopupclosed);
        }

        String completedateinput = attList.getValue("completedateinput");
        if (completedateinput != null)
        {
          if (completedateinput.trim().equalsIgnoreCase("false"))
            m_completedateinput = false;
          configList.add("completedateinput: "+completedateinput);
        }
        
        // A conversion failure is ignored and keeps the previous range, but the raw text is still
        // listed.
        String completedateinputrange = attList.getValue("completedateinputrange");
        if (completedateinputrange != null)
        {
          if (completedateinputrange != null)
            try
            {
              m_completedateinputrange = new Integer(completedateinputrange).intValue();
            }
            catch (Throwable t)
            {
                  //  ignore
            }
          configList.add("completedateinputrange: "+completedateinputrange);
        }

        String suppressclientloghotkeys = attList.getValue("suppressclientloghotkeys");
        if (suppressclientloghotkeys != null)
        {
          if (suppressclientloghotkeys.trim().equalsIgnoreCase("true"))
            m_suppressClientLogHotKeys = true;
          configList.add("suppressclientloghotkeys: "+suppressclientloghotkeys);
        }

        String demoMode = attList.getValue("demomode");

        if(demoMode != null)
        {
          if (demoMode.trim().equalsIgnoreCase("true"))
            m_demoMode = true;
          else
            m_demoMode = false;
          configList.add("demomode: "+demoMode);
        }
        String useXMLHTTPRequest = attList.getValue("usexmlhttprequest");

        if(useXMLHTTPRequest != null)
        {
          m_useXMLHTTPRequest = useXMLHTTPRequest;
          configList.add("usexmlhttprequest: "+useXMLHTTPRequest);
        }

        String frameBufferSize= attList.getValue("framebuffersize");

        if(frameBufferSize != null)
        {
          if(frameBufferSize != null)
            try
            {
              m_frameBufferSize = new Integer(frameBufferSize).intValue();
            }
            catch (Throwable t)
            {
          	  //  ignore
            }
          configList.add("framebuffersize: "+frameBufferSize);
        }
        String geocoderdelay= attList.getValue("geocoderdelay");

        if(geocoderdelay != null)
        {
          if(geocoderdelay != null)
            try
            {
              m_geocoderdelay = new Integer(geocoderdelay).intValue();
            }
            catch (Throwable t)
            {
          	  //  ignore
            }
          configList.add("geocoderdelay: "+geocoderdelay);
        }
        // Any text other than true in some case gives false here, e.g. "1" turns the dynamic frame
        // buffer off.
        String dynamicFrameBuffer = attList.getValue("dynamicframebuffer");

        if(dynamicFrameBuffer != null)
        {
          if(dynamicFrameBuffer != null)
            try
            {
              m_dynamicFrameBuffer = new Boolean(dynamicFrameBuffer).booleanValue();
            }
            catch (Throwable t)
            {
          	  //  ignore
            }
          configList.add("dynamicframebuffer: "+dynamicFrameBuffer);
        }

        String logToScreen = attList.getValue("logtoscreen");
        
        // Only switches on; other values are neither applied nor listed.
        if(logToScreen != null  && logToScreen.equalsIgnoreCase("true"))
        {
          m_logToScreen = true;
          configList.add("logtoscreen: "+logToScreen);
        }

        String preloadadapteraftergetphase = attList.getValue("preloadadapteraftergetphase");
        
        if(preloadadapteraftergetphase != null  && preloadadapteraftergetphase.equalsIgnoreCase("true"))
        {
          m_preloadadapteraftergetphase = true;
          configList.add("preloadadapteraftergetphase: "+preloadadapteraftergetphase);
        }

        String fixoccupiedimage = attList.getValue("fixoccupiedimage");
        
        if(fixoccupiedimage != null  && fixoccupiedimage.equalsIgnoreCase("true"))
        {
          m_fixoccupiedimage = true;
          configList.add("fixoccupiedimage: "+fixoccupiedimage);
        }

      	String alertonbackbutton = attList.getValue("alertonbackbutton");
      	if("true".equalsIgnoreCase(alertonbackbutton))
      	{
      	  m_alertonbackbutton = true;
      	  configList.add("alertonbackbutton: "+alertonbackbutton);
      	}

      	String reloadpageonbackbutton = attList.getValue("reloadpageonbackbutton");
      	if("true".equalsIgnoreCase(reloadpageonbackbutton))
      	{
      	  m_reloadpageonbackbutton = true;
      	  configList.add("reloadpageonbackbutton: "+reloadpageonbackbutton);
      	}
        
      	String jsconsolelog = attList.getValue("jsconsolelog");
      	if("true".equalsIgnoreCase(jsconsolelog))
          {
            m_jsconsolelog = true;
            configList.add("jsconsolelog: "+jsconsolelog);
          }
        
        // Works the other way round from the flags above: only the text false in any case changes
        // it.
        String useclipboardapi = attList.getValue("useclipboardapi");
        if("false".equalsIgnoreCase(useclipboardapi))
          {
            m_useclipboardapi = false;
            configList.add("useclipboardapi: "+useclipboardapi);
          }
        
        String urlSessionTimeout = attList.getValue("urlsessiontimeout");
        if (urlSessionTimeout != null)
        {
          m_urlSessionTimeout = urlSessionTimeout;
          configList.add("urlsessiontimeout: "+urlSessionTimeout);
        }

        String urlOpenstreetmapGeocoder = attList.getValue("urlopenstreetmapgeocoder");
        if (urlOpenstreetmapGeocoder != null)
        {
          m_urlopenstreetmapgeocoder = urlOpenstreetmapGeocoder;
          configList.add("urlopenstreetmapgeocoder: "+urlOpenstreetmapGeocoder);
        }
        
        String urlBackbuttonPressed = attList.getValue("urlbackbuttonpressed");
        if (urlBackbuttonPressed != null)
        {
          m_urlBackbuttonPressed = urlBackbuttonPressed;
          configList.add("urlbackbuttonpressed: "+urlBackbuttonPressed);
        }
        
        
        String errorReactionAdapter = attList.getValue("errorreactionadapter");
        if (errorReactionAdapter != null)
        {
          m_errorReactionAdapter = errorReactionAdapter;
          configList.add("errorreactionadapter: "+errorReactionAdapter);
        }

        String enableadapterpreload = attList.getValue("enableadapterpreload");

        if(enableadapterpreload != null && enableadapterpreload.equalsIgnoreCase("false"))
        {
          m_enableadapterpreload= false;
          configList.add("enableadapterpreload: "+enableadapterpreload);
        }

        String preloadrequestedadapter = attList.getValue("preloadrequestedadapter");

        if(preloadrequestedadapter != null && preloadrequestedadapter.equalsIgnoreCase("false"))
        {
          m_preloadrequestedadapter= false;
          configList.add("preloadrequestedadapter: "+preloadrequestedadapter);
        }

        String zipContent = attList.getValue("zipcontent");
        if (zipContent != null && zipContent.equalsIgnoreCase("false"))
        {
          m_zipContent = false;
          configList.add("zipcontent: "+zipContent);
        }

        // Kept as raw text for getUseMessagePopup and isUseMessagePopup; no case change is
        // applied.
        String usemessagepopup = attList.getValue("usemessagepopup");
        if (usemessagepopup != null)
        {
          m_usemessagepopup = usemessagepopup;
          configList.add("usemessagepopup: "+usemessagepopup);
        }
        
        String usepagepopup = attList.getValue("usepagepopup");
        if (usepagepopup != null)
        {
          m_usepagepopup = usepagepopup;
          configList.add("usepagepopup: "+usepagepopup);
        }

        String pagepopupvertical = attList.getValue("pagepopupvertical");
        if (pagepopupvertical != null)
        {
          m_pagepopupvertical = pagepopupvertical;
          configList.add("pagepopupvertical: "+pagepopupvertical);
        }

        String pagepopuphorizontal = attList.getValue("pagepopuphorizontal");
        if (pagepopuphorizontal!= null)
        {
          m_pagepopuphorizontal= pagepopuphorizontal;
          configList.add("pagepopuphorizontal: "+pagepopuphorizontal);
        }

        String pagepopuponresize = attList.getValue("pagepopuponresize");
        if (pagepopuponresize != null && pagepopuponresize.equalsIgnoreCase("true"))
        {
          m_pagepopuponresize= true;
          configList.add("pagepopuponresize: "+pagepopuponresize);
        }

        String displayallowtab = attList.getValue("displayallowtab");
        if (displayallowtab != null && displayallowtab.equalsIgnoreCase("true"))
        {
            m_displayallowtab= true;
            configList.add("displayallowtab: "+displayallowtab);
        }
        
        String customdates = attList.getValue("customdates");
        if (customdates != null)
        {
            m_customdates = customdates;

            configList.add("customdates: " + customdates);
        }
        
        String accessibilityroles = attList.getValue("accessibilityroles");
        if (accessibilityroles != null && accessibilityroles.equalsIgnoreCase("true"))
        {
            m_accessibilityroles = true;
            
            configList.add("accessibilityroles: " + accessibilityroles);
        }
        String alwaysresetstatusbar= attList.getValue("alwaysresetstatusbar");
        if (alwaysresetstatusbar != null)
        {
          if (alwaysresetstatusbar.equalsIgnoreCase("true"))
            m_alwaysresetstatusbar= true;
          configList.add("alwaysresetstatusbar: "+alwaysresetstatusbar);
        }
        // Set from every present value: true in any case gives true and any other text gives
        // false, so "yes" turns it off.
        String resetstatusbarbefore = attList.getValue("resetstatusbarbefore");
        if (resetstatusbarbefore != null)
        {
          m_resetstatusbarbefore = "true".equalsIgnoreCase(resetstatusbarbefore) ;
          configList.add("resetstatusbarbefore: "+resetstatusbarbefore);
        }
        String resetstatuspropfocus = attList.getValue("resetstatuspropfocus");
        if (resetstatuspropfocus != null)
        {
          m_resetstatuspropfocus = "true".equalsIgnoreCase(resetstatuspropfocus) ;
          configList.add("resetstatuspropfocus: "+resetstatuspropfocus);
        }
        // The attribute is named clientsideerrorinstatusbar, not after the field.
        String clientsidevalstatusbar = attList.getValue("clientsideerrorinstatusbar");
        if (clientsidevalstatusbar != null)
        {
          m_clientsidevalstatusbar = clientsidevalstatusbar;
          configList.add("clientsideerrorinstatusbar: "+clientsidevalstatusbar);
        }

        String textEncoding= attList.getValue("textencoding");

        if(textEncoding != null)
        {
          m_textencoding = textEncoding;
          configList.add("textencoding: "+textEncoding);
        }
        
        // Compared with equals, so only the exact lower-case true works; TRUE leaves it false and
        // is not listed.
        String createHttpSession= attList.getValue("createhttpsession");

        if(createHttpSession != null && createHttpSession.equals("true"))
        {
          m_createhttpsession = true;
          configList.add("createhttpsession: "+createHttpSession);
        }

        // Raw value that isHA reads; file and redis in any case enable persistence, other values
        // are kept and listed but do not.
        String persistsession= attList.getValue("persistsession");

        if(persistsession != null)
        {
          m_persistsession = persistsession;
          configList.add("persistsession: "+persistsession);
        }
        String persistsessiondir= attList.getValue("persistsessiondir");

        if(persistsessiondir != null)
        {
          m_persistsessiondir = persistsessiondir;
          configList.add("persistsessiondir: "+persistsessiondir);
        }

        String encryptionkey= attList.getValue("encryptionkey");

        if(encryptionkey != null)
        {
          m_encryptionkey = encryptionkey;
          // the key itself is not listed
          configList.add("encryptionkey: ********");
        }

        // The encryptionkeyenv text is listed as written, unlike encryptionkey.
        String encryptionkeyenv= attList.getValue("encryptionkeyenv");

        if(encryptionkeyenv != null)
        {
          m_encryptionkeyenv = encryptionkeyenv;
          configList.add("encryptionkeyenv: "+encryptionkeyenv);
        }

        String applicationid = attList.getValue("applicationid");

        if(applicationid != null)
        {
          m_applicationid = applicationid;
          configList.add("applicationid: "+applicationid);
        }
        
        String redishost= attList.getValue("redishost");
  
        if(redishost != null)
        {
          m_redishost = redishost;
          configList.add("redishost: "+redishost);
        }
        
        String redisport= attList.getValue("redisport");
  
        if(redisport != null)
        {
          m_redisport = redisport;
          configList.add("redisport: "+redisport);
        }
        String redisuser= attList.getValue("redisuser");
        if(redisuser != null)
        {
          m_redisuser = redisuser;
          configList.add("redisuser: "+redisuser);
        }
        String redisuserenv= attList.getValue("redisuserenv");
        if(redisuserenv != null)
        {
          m_redisuserenv = redisuserenv;
          configList.add("redisuserenv: "+redisuserenv);
        }
              
        String redispassword= attList.getValue("redispassword");
        if(redispassword != null)
        {
          m_redispassword = redispassword;
          // the password itself is not listed
          configList.add("redispassword: ********");
        }
        String redispasswordenv= attList.getValue("redispasswordenv");
        if(redispasswordenv != null)
        {
          m_redispasswordenv = redispasswordenv;
          configList.add("redispasswordenv: "+redispasswordenv);
        }
        
        // Normalized to the lower-case "true"; any other value, false included, keeps the current
        // setting and is not listed.
        String redisusessl = attList.getValue("redisusessl");
        if("TRUE".equalsIgnoreCase(redisusessl))
        {
          m_redisusessl = "true";
          configList.add("redisusessl: "+redisusessl);
        }
        
        String valuehelpkeys = attList.getValue("valuehelpkeys");
        if (valuehelpkeys != null)
        {
        	m_valuehelpkeys = valuehelpkeys;
        	configList.add("valuehelpkeys: "+valuehelpkeys);
        }
        String workplacehotkeys= attList.getValue("workplacehotkeys");
        if(workplacehotkeys != null)
        {
          m_workplacehotkeys = attList.getValue("workplacehotkeys");
          configList.add("workplacehotkeys: "+workplacehotkeys);
        }

        String fopPrintManager= attList.getValue("fopprintmanager");
        if(fopPrintManager != null)
        {
          m_fopprintmanager = fopPrintManager;
          configList.add("fopprintmanager: "+fopPrintManager);
        }

        String designTimeClassLoader= attList.getValue("designtimeclassloader");
        if(designTimeClassLoader != null)
        {
          m_designtimeclassloader = designTimeClassLoader;
          configList.add("designtimeclassloader: "+designTimeClassLoader);
        }

        // A conversion failure keeps the current limit, 100 unless an earlier root element set it;
        // the text is listed either way.
        String maxItemsInFieldCombo= attList.getValue("maxitemsinfieldcombo");
        if(maxItemsInFieldCombo != null)
        {
          if(maxItemsInFieldCombo != null)
            try
            {
                m_maxitemsinfieldcombo = new Integer(maxItemsInFieldCombo).intValue();
            }
            catch (Throwable t)
            {
          	  //  ignore
            }
          
          configList.add("maxitemsinfieldcombo: "+maxItemsInFieldCombo);
        }
        
        // Same keep-on-failure rule, with 300 as the starting value.
        String collectionorblocklimit= attList.getValue("collectionorblocklimit");
        if(collectionorblocklimit != null)
        {
          if(collectionorblocklimit != null)
            try
            {
                m_collectionorblocklimit = new Integer(collectionorblocklimit).intValue();
            }
            catch (Throwable t)
            {
              //  ignore
            }
            
          configList.add("collectionorblocklimit: "+collectionorblocklimit);
        }
        
        String defaultLanguage= attList.getValue("defaultlanguage");
        if(defaultLanguage != null)
        {
          m_defaultlanguage = defaultLanguage;
          configList.add("defaultlanguage: "+defaultLanguage);
        }
        
        // An absent or empty attribute fills the list from the language subdirectories instead; a
        // present value is used as is.
        String languagepacks= attList.getValue("languagepacks");
        if(languagepacks != null && languagepacks.length() > 0)
        {
          m_languagepacks = languagepacks;
          configList.add("languagepacks: "+languagepacks);
        }
        else
        {
          // Runs once for each root element that lacks languagepacks, reading the file system or
          // web resources.
          initLanguagepacks();
        }
        
        String suppressfocusmgt= attList.getValue("suppressfocusmgt");
        if(suppressfocusmgt != null)
        {
          m_suppressfocusmgt = suppressfocusmgt;
          configList.add("suppressfocusmgt: "+suppressfocusmgt);
        }
        
        String requestdataconverter= attList.getValue("requestdataconverter");
        if(requestdataconverter != null)
        {
          m_requestdataconverter = requestdataconverter;
          configList.add("requestdataconverter: "+requestdataconverter);
        }
        
        String appendHtmlExtension= attList.getValue("appendhtmlextension");
        if(appendHtmlExtension != null && appendHtmlExtension.equalsIgnoreCase("false"))
        {
          m_appendhtmlextension = false;
          configList.add("appendhtmlextension: "+appendHtmlExtension);
        }
        
        // Unlike the other integer settings, a failed conversion resets this to -1 instead of
        // keeping the previous value.
        String maxParallelSessions= attList.getValue("maxparallelsessions");
        if(maxParallelSessions != null)
        {
          try
          {
            m_maxparallelsessions = new Integer(maxParallelSessions).intValue();
          }
          catch (Throwable t)
          {
            m_maxparallelsessions = -1;
          }
          configList.add("maxparallelsessions: "+maxParallelSessions);
        }
        
        // Two-way and trimmed: true in any case sets it, any other present value clears it.
        String fieldNumericTypesRightAligned = attList.getValue("fieldnumerictypesrightaligned");

        if(fieldNumericTypesRightAligned != null)
        {
          if (fieldNumericTypesRightAligned.trim().equalsIgnoreCase("true"))
            m_fieldnumerictypesrightaligned = true;
          else
            m_fieldnumerictypesrightaligned = false;
          
          configList.add("fieldnumerictypesrightaligned: "+fieldNumericTypesRightAligned);
        }

        String accessIsMethods = attList.getValue("accessismethods");
        if (accessIsMethods != null && accessIsMethods.equalsIgnoreCase("true"))
        {
          m_accessIsMethods = true;
          
          configList.add("accessismethods: "+accessIsMethods);
        }

        String rowareaclickontitleonly = attList.getValue("rowareaclickontitleonly");
        if (rowareaclickontitleonly != null && rowareaclickontitleonly.equalsIgnoreCase("true"))
        {
          m_rowareaclickontitleonly = true;
          configList.add("rowareaclickontitleonly: "+rowareaclickontitleonly);
        }

        // Only a trimmed false switches animation off; other values are listed but keep true.
        String animateControls = attList.getValue("animatecontrols");
        if (animateControls != null)
        {
          if (animateControls.trim().equalsIgnoreCase("false"))
            m_animateControls = false;

          configList.add("animatecontrols: "+animateControls);
        }        
        
        String maxworkplaceactivities = attList.getValue("maxworkplaceactivities");
        if (maxworkplaceactivities != null)
        {
          try
          {
            Integer interval = Integer.valueOf(maxworkplaceactivities);
            m_maxworkplaceactivities = interval;
          }
          // invalid numbers keep the previous value
          catch(Exception eConversion)
          {
          }
          configList.add("maxworkplaceactivities: "+maxworkplaceactivities);
        }  
        
        String licwarningsfor = attList.getValue("licwarningsfor");
        if (licwarningsfor != null && licwarningsfor.isBlank() == false)
        {
          m_licwarningsfor = licwarningsfor;
          configList.add("licwarningsfor: "+licwarningsfor);
        }
        
      }
      else if(name.equalsIgnoreCase("layoutprocessor"))
      {
        // Missing or empty class names are skipped; repeated elements append, so the same class
        // can be registered twice.
        String layoutProcessorClassName = attList.getValue("classname");

        if(layoutProcessorClassName == null || layoutProcessorClassName.length() == 0)
          return;

        m_layoutProcessors.add(layoutProcessorClassName);
      }
      else if(name.equalsIgnoreCase("tagnotificationhandler"))
      {
        // A missing tagname becomes the empty key, and a later element for the same upper-cased
        // tag replaces the earlier class list instead of adding to it.
        String tagName = attList.getValue("tagname");
        tagName = (tagName == null ? "" : tagName);

        tagName = StringMgmt.toUpperCase(tagName);;

        String classNames = attList.getValue("classnames");

        if(classNames == null || classNames.length() == 0)
          return;

        m_tagNotificationHandlers.put(tagName,classNames);
      }
      else if(name.equalsIgnoreCase("editorextension"))
      {
        // Added even when every attribute is missing, giving an entry with three null fields, and
        // it is not listed in configList.
        EditorExtensionInfo editorExtensionInfo = new EditorExtensionInfo();

        editorExtensionInfo.m_name         = attList.getValue("name");
        editorExtensionInfo.m_javaClassName  = attList.getValue("classname");
        editorExtensionInfo.m_imageURL     = attList.getValue("image");

        m_editorExtensions.add(editorExtensionInfo);
      }
      else if (name.equalsIgnoreCase("requestrecording"))
      {
        // Only true in any case enables recording; other values leave the setting as it is and are
        // not listed.
        String sRecordRequests = attList.getValue("recordrequests");

        if(sRecordRequests != null && sRecordRequests.equalsIgnoreCase("true"))
        {
          m_recordrequests = true;
          configList.add("recordrequests: "+sRecordRequests);
        }

        // A trailing slash is added, e.g. "rec" becomes "rec/", while the default "." stays
        // without one when the attribute is absent.
        String sRecordDirectory = attList.getValue("recorddirectory");
        
        if (sRecordDirectory != null)
        {
          if (!sRecordDirectory.endsWith("/"))
            sRecordDirectory += "/";

          m_recorddirectory = sRecordDirectory;
          configList.add("recorddirectory: "+sRecordDirectory);
        }
      }
      else if (name.equalsIgnoreCase("generationaddon"))
      {
        // Each element with a classname is passed on to GenerationAddonFactory; nothing is stored
        // here.
        String addonClassName = attList.getValue("classname");

        if (addonClassName != null)
        {
          GenerationAddonFactory.addGenerationAddonClassName(addonClassName);
          configList.add("generationaddon classname: "+addonClassName);
        }
      }
      else if (name.equalsIgnoreCase("runtimepersistence"))
      {
        // Replaces any earlier runtimepersistence settings wholesale, so only the last such
        // element counts.
        m_runtimePersistence = new RuntimePersistence();
        String mode = attList.getValue("mode");
        if (mode != null)
        {
          // Trimmed and compared ignoring case: " JDBC " gives jdbc, while file, an unknown word
          // or a missing mode all give file.
          if (mode.trim().equalsIgnoreCase(RP_JDBC))
            m_runtimePersistence.m_mode = RP_JDBC;
          else // "file" etc. as default
            m_runtimePersistence.m_mode = RP_FILE;
          configList.add("runtimepersistence mode: "+mode);
        }
        else
        { 
          m_runtimePersistence.m_mode = RP_FILE;
        }
        // Read as given, with absent attributes becoming null; these values are not listed in
        // configList, and classname is returned by getRPClassName.
        m_runtimePersistence.m_jdbcURL = attList.getValue("jdbcurl");
        m_runtimePersistence.m_jdbcDriverClassName = attList.getValue("jdbcdriverclassname");
        m_runtimePersistence.m_user = attList.getValue("user");
        m_runtimePersistence.m_password = attList.getValue("password");
        m_runtimePersistence.m_classname = attList.getValue("classname");
      }
      else if(name.equalsIgnoreCase("classpathextension"))
      {
        // A missing path adds nothing; a present path is neither checked nor normalized.
        String ext = attList.getValue("path");

        if (ext != null)
        {
          ClassPathExtension e = new ClassPathExtension(ext);

          m_cpExtensions.add(e);
        }
      }
      else if(name.equalsIgnoreCase("simpledatatype"))
      {
        String t = attList.getValue("class");

        if (t != null)
          m_simpleDataTypes.add(t);
      }
    }
  }
  
    
  /**
   * Lists subdirectory names of the HTMLBasedGUI language directory, from the file system or from
   * web resources depending on the mode, and joins them with semicolons, e.g. de and en become
   * "de;en". With no subdirectories it returns early and leaves m_languagepacks as it was.
   */
  private void initLanguagepacks()
  {
    String[] subdirs = new String[0];
    
    if (Params.isInFileMode())
    {
      subdirs = FileManager.getDirectoryNamesOfDirectory (Params.getMultiLanguageDirectoryWS("HTMLBasedGUI"));
    }
    else
    {
      subdirs = WebResourceReader.getDirectoryNamesOfPath (Params.getMultiLanguageResourcePath("HTMLBasedGUI"));
    }
    if (subdirs.length == 0)
    {
      return;
    }
    StringBuilder lpbuffer = new StringBuilder();
    for (int i = 0; i < subdirs.length; i++)
    {
      // The separator goes before every name except the first, so the result has no trailing
      // semicolon.
      if (i > 0)
      {
        lpbuffer.append(";");
      }
      lpbuffer.append(subdirs[i]);
    }
    m_languagepacks = lpbuffer.toString();
    return;
  }
}
