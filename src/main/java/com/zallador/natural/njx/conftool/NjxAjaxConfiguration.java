/*
 * Backs a browser editor for Ajax settings kept in an XML file: it reads the settings into an
 * NjxAjaxSettings object, lets the page edit that object, checks its numeric fields and writes it
 * back. setUI or deserialize choose which file the NjxAjaxSettingsXML helper uses, and then call
 * init, which clears the check results and rereads the file. onValidate turns each bad field into
 * an "ERROR" status and a marked tab label, and getValid combines those statuses with
 * Params.isInFileMode(). Between requests, serialize and deserialize carry the UI name, messages,
 * tab labels and statuses; the settings themselves are reread from the file.
 */
package com.zallador.natural.njx.conftool;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.natural.njx.HaConnectionUtil;

public class NjxAjaxConfiguration extends Adapter
{
  /**
   * Key for this adapter's saved state, built from the class name so that serialize and
   * deserialize use the same entry.
   */
  private static final String S_STATE = NjxAjaxConfiguration.class.getName()+".state";

  /**
   * HTML added after a tab's base label when a field on that tab fails onValidate; it uses
   * Bootstrap colour and icon classes.
   */
  private final static String TAB_ERORRMARKER="&nbsp;&nbsp;<i class='text-danger bi bi-exclamation-circle'></i>";
  /**
   * Base tab labels. initFields restores them, and deserialize falls back to them when a label key
   * is absent from the saved state.
   */
  private final static String TABNAME1="Control Behavior";
  private final static String TABNAME2="Logging and Error Handling";
  private final static String TABNAME3="Sessions, Buffers and Caches";
  private final static String TABNAME4="Styles, Languages and Encoding";
  private final static String TABNAME5="Page Behavior";
  private final static String TABNAME6="Special Functions";
  private final static String TABNAME7="Development and Testing";

  /**
   * Null means the default file (no-argument NjxAjaxSettingsXML); otherwise it selects the
   * configuration directory of that User Interface Component and changes the popup and save texts.
   */
  private String m_ui; 
  private String m_headername;

  /**
   * Replaced by each successful read in onReload; if a read fails, the previous object stays in
   * place.
   */
  private NjxAjaxSettings m_njxAjaxSettings = new NjxAjaxSettings();
  private NjxAjaxSettingsXML m_njxAjaxSettingsXML = new NjxAjaxSettingsXML();

  /**
   * Label the page shows: either the base name or the base name plus TAB_ERORRMARKER.
   */
  private String m_tabName1;
  private String m_tabName2;
  private String m_tabName3;
  private String m_tabName4;
  private String m_tabName5;
  private String m_tabName6;
  private String m_tabName7;

  /**
   * m_msgtype is "S" after a successful reload or save and "E" after a failed read or write.
   */
  private String m_msgtext;
  private String m_msgtype;

  /**
   * Each status is null while its field is valid or not yet checked, and "ERROR" after onValidate
   * rejected it.
   */
  private String m_statusmonitoringthreadinterval;
  private String m_statusmaxitemsinfieldcombo;
  private String m_statusmaxserverlogage;
  private String m_statuscompletedateinputrange;
  private String m_statusmaxworkplaceactivities;
  private String m_statussessiontimeout;
  private String m_statusframebuffersize;
  private String m_statusgeocoderdelay;
  
  /**********************************************************************************************************************************************************
   // Browser UI 
  **********************************************************************************************************************************************************/

  public String getUI()
  {
    return m_ui;
  }

  public void setUI(String s)
  {
    m_ui=s;
    // The helper must point at the component's directory before init runs, because init rereads
    // the file through it.
    m_njxAjaxSettingsXML = new NjxAjaxSettingsXML(Params.getCisconfigDirectoryName(m_ui,true));
    m_headername="Ajax Configuration Editor - User Interface Component "+m_ui;
    init();
  }

  public String getHeadername()
  {
    return m_headername;
  }

  public void setHeadername(String s)
  {
    m_headername=s;
  }

  /**
   * Builds the note shown before saving; as in onSave, a null m_ui means a restart is needed,
   * otherwise a refresh of the component.
   */
  public String getPopuptext()
  {
    StringBuilder text=new StringBuilder();
    text.append("<p class='text-muted'>");
    if (m_ui == null) {
      text.append("After saving the settings you must restart your web application for changes to take effect.");
    } else {
      text.append("After saving the settings you must activate the menu <i>Ajax Developer/Refresh</i> for your User Interface Component.");
    }  
    text.append("</p>");
    return text.toString();
  }
  
  /**
   * Intentionally ignores its argument; the text is always derived from m_ui in getPopuptext.
   */
  public void setPopuptext(String g)
  {
  }

  public NjxAjaxSettings getNjxAjaxSettings()
  {
    return m_njxAjaxSettings;
  }

  /**********************************************************************************************************************************************************
   // Tab names with error markers
  **********************************************************************************************************************************************************/
    
  public String getTabName1() {
    return m_tabName1;
  }
    
  public void setTabName1(String s) {
    m_tabName1 = s;
  }
  
  public String getTabName2() {
    return m_tabName2;
  }
  
  public void setTabName2(String s) {
    m_tabName2 = s;
  }
  
  public String getTabName3() {
    return m_tabName3;
  }
  
  public void setTabName3(String s) {
    m_tabName3 = s;
  }
  
  public String getTabName4() {
    return m_tabName4;
  }
  
  public void setTabName4(String s) {
    m_tabName4 = s;
  }
  
  public String getTabName5() {
    return m_tabName5;
  }
  
  public void setTabName5(String s) {
    m_tabName5 = s;
  }
  
  public String getTabName6() {
    return m_tabName6;
  }
  
  public void setTabName6(String s) {
    m_tabName6 = s;
  }
  
  public String getTabName7() {
    return m_tabName7;
  }
  
  public void setTabName7(String s) {
    m_tabName7 = s;
  }

  /**
   * False whenever Params.isInFileMode() is false. A null status counts as valid, so right after
   * initFields the result depends only on file mode; each "ERROR" left by onValidate makes it
   * false.
   */
  public boolean getValid() {
    return Params.isInFileMode()
           &&
           !"ERROR".equalsIgnoreCase(m_statusmaxitemsinfieldcombo)
           &&
           !"ERROR".equalsIgnoreCase(m_statusmaxserverlogage)
           &&
           !"ERROR".equalsIgnoreCase(m_statusmonitoringthreadinterval)
           &&
           !"ERROR".equalsIgnoreCase(m_statuscompletedateinputrange)
           &&
           !"ERROR".equalsIgnoreCase(m_statusframebuffersize)
           &&
           !"ERROR".equalsIgnoreCase(m_statusgeocoderdelay)
           &&
           !"ERROR".equalsIgnoreCase(m_statusmaxworkplaceactivities)
           &&
           !"ERROR".equalsIgnoreCase(m_statussessiontimeout)
         ;
  }
  
  /**********************************************************************************************************************************************************
   // Methods
  **********************************************************************************************************************************************************/

  public String getMsgtext()
  {
    return m_msgtext;
  }

  public void setMsgtext(String t)
  {
    m_msgtext=t;
  }

  public String getMsgtype()
  {
    return m_msgtype;
  }

  public String getStatusmonitoringthreadinterval()
  {
    return m_statusmonitoringthreadinterval;
  }

  public boolean getReadonly()
  {
    // Returns the negation of Params.isInFileMode().
    return Params.isInFileMode()?false:true;
  }

  public String getStatusmaxitemsinfieldcombo()
  {
    return m_statusmaxitemsinfieldcombo;
  }

  public String getStatusmaxserverlogage()
  {
    return m_statusmaxserverlogage;
  }

  public String getStatuscompletedateinputrange()
  {
    return m_statuscompletedateinputrange;
  }

  public String getStatusmaxworkplaceactivities()
  {
    return m_statusmaxworkplaceactivities;
  }

  public String getStatussessiontimeout()
  {
    return m_statussessiontimeout;
  }

  public String getStatusframebuffersize()
  {
    return m_statusframebuffersize;
  }

  public String getStatusgeocoderdelay()
  {
    return m_statusgeocoderdelay;
  }

  /**
   * Resets labels and statuses, then rereads the file without the success message; a read failure
   * still sets an "E" message. In high availability mode it also asks the browser to show a
   * warning.
   */
  public void init()
  {
    initFields();
    onReload(false);  
    if (HaConnectionUtil.isHA()) {
      // invokeMethod carries JavaScript for the client to run after the response.
      getCISAddons().setPropertyValue("invokeMethod", "javascript:BM_showSystemMessageBS5('Updates in High Availability modus not supported.','warning')");
    }  
  }

  /**
   * Called by init, onReload and onValidate, so each check starts from unmarked labels and null
   * statuses.
   */
  public void initFields()
  {
    m_tabName1 = TABNAME1;  
    m_tabName2 = TABNAME2;  
    m_tabName3 = TABNAME3;  
    m_tabName4 = TABNAME4;  
    m_tabName5 = TABNAME5;  
    m_tabName6 = TABNAME6;  
    m_tabName7 = TABNAME7;  

    m_statusmaxitemsinfieldcombo=null;
    m_statusmaxserverlogage=null;
    m_statusmonitoringthreadinterval=null;
    m_statuscompletedateinputrange=null;
    m_statusframebuffersize=null;
    m_statusgeocoderdelay=null; 
    m_statusmaxworkplaceactivities=null; 
    m_statussessiontimeout=null; 
  }

  /**
   * Public form for the page's reload action; unlike init, it reports success with an "S" message.
   */
  public void onReload() {
    onReload(true);  
   }

  /**
   * The message flag only controls the success text; an exception always sets the error type and
   * text.
   */
  private void onReload(boolean message)
  {
    initFields();
    
    try
    {
      m_njxAjaxSettings = m_njxAjaxSettingsXML.readSettings();
      if (message) {
        m_msgtype = "S";
        m_msgtext = "File has been reloaded.";
      }  
    }
    catch (Exception e)
    {
      m_msgtype = "E";
      m_msgtext = "Error loading file: " + e.getMessage();
    }
  }
  
  /**
   * Writes the current settings object as it stands; checking is a separate step in onValidate.
   */
  public void onSave()
  {
    try
    {
      m_njxAjaxSettingsXML.writeSettings(m_njxAjaxSettings);
      m_msgtype = "S";
      if (m_ui == null) {
        m_msgtext = "Changes have been saved. You must restart your web application for changes to take effect.";
      } else {  
        m_msgtext = "Changes have been saved. You must activate the menu <i>Ajax Developer/Refresh</i> for your User Interface Component.";
      }  
    }
    catch (Exception e)
    {
      m_msgtype = "E";
      m_msgtext = "Error writing file: " + e.getMessage();
    }
    
    // The script to close the save dialog is set whether the write succeeded or failed, so the
    // result shows up in the message fields.
    getCISAddons().setPropertyValue("invokeMethod", "javascript:parent.$('#' + 'modalsave' ).modal('hide')");      
  }
  
  /**
   * Each block uses the field's default when it is null or empty, otherwise parses it and checks
   * its range. A NumberFormatException and a range failure end in the same catch, which sets the
   * status to "ERROR" and marks the tab. Fields on tabs 4, 5 and 7 are not checked here.
   */
  public void onValidate()
  {
    initFields();
    // Reused by every block and reset to that block's default each time, so a value from the
    // previous field never carries over.
    int i;
        
    // Control Behavior  
    
    try
    {
      // Valid: 0, 999, 1-99 or 1582-2600
      i=999;
      if (m_njxAjaxSettings.getCompletedateinputrange()!= null && m_njxAjaxSettings.getCompletedateinputrange().length()>0) {
        i=Integer.parseInt(m_njxAjaxSettings.getCompletedateinputrange());
      }  
      // Example: "1900" fails 1..99 but lies in 1582..2600, so it passes; "150" fails both ranges
      // and throws; "abc" throws in parseInt.
      if (i != 0 && i != 999) {
        if (i < 1 || i > 99) {
          if (i < 1582 || i > 2600) {
            throw new Exception("Invalid value");
          }  
        }  
      }  
    }
    catch (Exception e)
    {
      m_statuscompletedateinputrange = "ERROR";
      // The label is set from the base name each time, so two failures on the same tab still show
      // a single marker.
      m_tabName1 = TABNAME1+TAB_ERORRMARKER;
    }
    
    // m_statusmaxitemsinfieldcombo; 
    try
    {
      // Valid: 0 or greater, max number of items in a field combo box
      i=100;
      if (m_njxAjaxSettings.getMaxitemsinfieldcombo()!= null && m_njxAjaxSettings.getMaxitemsinfieldcombo().length()>0) {
        i=Integer.parseInt(m_njxAjaxSettings.getMaxitemsinfieldcombo());
      }  
      if (i < 0) {
        throw new Exception("Invalid value");
      }  
    }
    catch (Exception e)
    {
      m_statusmaxitemsinfieldcombo = "ERROR";
      m_tabName1 = TABNAME1+TAB_ERORRMARKER;
    }
    
    // Logging and Error Handling

    // m_statusmaxserverlogage
    try
    {
      // Valid: -1 or greater, maximum age of the generated log files
      i=-1;
      if (m_njxAjaxSettings.getMaxserverlogage()!= null && m_njxAjaxSettings.getMaxserverlogage().length()>0) {
        i=Integer.parseInt(m_njxAjaxSettings.getMaxserverlogage());
      }  
      if (i < -1) {
        throw new Exception("Invalid value");
      }  
    }
    catch (Exception e)
    {
      m_statusmaxserverlogage = "ERROR";
      m_tabName2 = TABNAME2+TAB_ERORRMARKER;
    }
    
    // m_statusmonitoringthreadinterval
    try
    {
      // Valid: 1 or greater, check interval of the monitoring thread
      i=5000;
      if (m_njxAjaxSettings.getMonitoringthreadinterval()!= null && m_njxAjaxSettings.getMonitoringthreadinterval().length()>0) {
        i=Integer.parseInt(m_njxAjaxSettings.getMonitoringthreadinterval());
      }  
      // Zero is rejected as well as negative numbers; a blank field defaults to 5000.
      if (i <= 0) {
        throw new Exception("Invalid value");
      }  
    }
    catch (Exception e)
    {
      m_statusmonitoringthreadinterval = "ERROR";
      m_tabName2 = TABNAME2+TAB_ERORRMARKER;
    }
    
    // Sessions, Buffers and Caches

    // m_statusframebuffersize
    try
    {
      // Valid: 1 or greater, size of the frame buffer on the server 
      i=3;
      if (m_njxAjaxSettings.getFramebuffersize()!= null && m_njxAjaxSettings.getFramebuffersize().length()>0) {
        i=Integer.parseInt(m_njxAjaxSettings.getFramebuffersize());
      }  
      // Example: "0" or "-2" gives "ERROR" and marks the Sessions tab; a blank field defaults to 3
      // and passes.
      if (i <= 0) {
        throw new Exception("Invalid value");
      }  
    }
    catch (Exception e)
    {
      m_statusframebuffersize = "ERROR";
      m_tabName3 = TABNAME3+TAB_ERORRMARKER;
    }

    // m_statussessiontimeout
    try
    {
      // Valid: 1 or greater, session timeout
      i=7200000;
      // A blank field defaults to 7200000; any number above Integer.MAX_VALUE fails in parseInt
      // and is reported like a bad value.
      if (m_njxAjaxSettings.getSessiontimeout()!= null && m_njxAjaxSettings.getSessiontimeout().length()>0) {
        i=Integer.parseInt(m_njxAjaxSettings.getSessiontimeout());
      }  
      if (i <= 0) {
        throw new Exception("Invalid value");
      }  
    }
    catch (Exception e)
    {
      m_statussessiontimeout = "ERROR";
      m_tabName3 = TABNAME3+TAB_ERORRMARKER;
    }

    // m_statusmaxworkplaceactivities
    try
    {
      // Valid: -1 or greater, max number of workplace activities
      i=-1;
      if (m_njxAjaxSettings.getMaxworkplaceactivities()!= null && m_njxAjaxSettings.getMaxworkplaceactivities().length()>0) {
        i=Integer.parseInt(m_njxAjaxSettings.getMaxworkplaceactivities());
      }  
      // Same limits as the server log age: -1 and above are accepted, and a blank field defaults
      // to -1.
      if (i < -1) {
        throw new Exception("Invalid value");
      }  
    }
    catch (Exception e)
    {
      m_statusmaxworkplaceactivities = "ERROR";
      m_tabName3 = TABNAME3+TAB_ERORRMARKER;
    }
    
    // Special Functions
    
    // m_statusgeocoderdelay
    try
    {
      // Valid: 0 or greater, geocoder delay
      i=0;
      // A blank field defaults to 0; errors here mark tab 6, because tab 5 has no checked field.
      if (m_njxAjaxSettings.getGeocoderdelay()!= null && m_njxAjaxSettings.getGeocoderdelay().length()>0) {
        i=Integer.parseInt(m_njxAjaxSettings.getGeocoderdelay());
      }  
      if (i < 0) {
        throw new Exception("Invalid value");
      }  
    }
    catch (Exception e)
    {
      m_statusgeocoderdelay = "ERROR";
      m_tabName6 = TABNAME6+TAB_ERORRMARKER;
    }
    
  }
  
  /**********************************************************************************************************************************************************
   // Serializing and events
  **********************************************************************************************************************************************************/

  @Override
  public void processAsDefault()
  {
    // Only delegates to the superclass; the same holds for the data transfer and collection hooks
    // further down.
    super.processAsDefault();
  }

  @Override
  public void serialize(ISerAdapter adapterArg)
  {
    // The superclass state is written first; only strings go into ReadonlyAdapterState, and the
    // settings object is not included.
    super.serialize(adapterArg);
    ReadonlyAdapterState state =new ReadonlyAdapterState();
    state.put("ui",m_ui);
    state.put("headername",m_headername);
    state.put("msgtext",m_msgtext);
    state.put("msgtype",m_msgtype);
    state.put("tabName1",m_tabName1);
    state.put("tabName2",m_tabName2);
    state.put("tabName3",m_tabName3);
    state.put("tabName4",m_tabName4);
    state.put("tabName5",m_tabName5);
    state.put("tabName6",m_tabName6);
    state.put("tabName7",m_tabName7);
    state.put("statusmonitoringthreadinterval",m_statusmonitoringthreadinterval);
    state.put("statusmaxitemsinfieldcombo",m_statusmaxitemsinfieldcombo);
    state.put("statusmaxserverlogage",m_statusmaxserverlogage);
    state.put("statuscompletedateinputrange",m_statuscompletedateinputrange);
    state.put("statusmaxworkplaceactivities",m_statusmaxworkplaceactivities);
    state.put("statussessiontimeout",m_statussessiontimeout);
    state.put("statusframebuffersize",m_statusframebuffersize);
    state.put("statusgeocoderdelay",m_statusgeocoderdelay);
    adapterArg.addSerializableAdapterContent(S_STATE,state);
  }

  @Override
  public void deserialize(ISerAdapter adapterArg)
  {
    super.deserialize(adapterArg);
    // A null state, where nothing was stored under S_STATE, leads to a fresh setup with the
    // default file.
    ReadonlyAdapterState state =(ReadonlyAdapterState)adapterArg.getSerializableAdapterContent(S_STATE);
    if (state == null) {
    	init();
    	return;
    }  
    m_ui=state.getString("ui");
    // The file location has to be rebuilt before init so that the reread in init uses the same
    // component's file as before.
    if (m_ui!=null){ 
      m_njxAjaxSettingsXML = new NjxAjaxSettingsXML(Params.getCisconfigDirectoryName(m_ui,true)); 
    } else {
      m_njxAjaxSettingsXML = new NjxAjaxSettingsXML();
    }
    // init rereads the settings and resets labels; the assignments after it then overwrite those
    // resets. A message set by a failed read in init is therefore replaced by the saved message.
    init(); 
    m_headername=state.getString("headername");
    m_msgtext=state.getString("msgtext");
    m_msgtype=state.getString("msgtype");
    // The base label is used when the key is missing; the statuses have no fallback and stay null
    // if absent.
    m_tabName1=state.getString("tabName1",TABNAME1);  
    m_tabName2=state.getString("tabName2",TABNAME2);  
    m_tabName3=state.getString("tabName3",TABNAME3);  
    m_tabName4=state.getString("tabName4",TABNAME4);  
    m_tabName5=state.getString("tabName5",TABNAME5);  
    m_tabName6=state.getString("tabName6",TABNAME6);  
    m_tabName7=state.getString("tabName7",TABNAME7);  
    m_statusmonitoringthreadinterval=state.getString("statusmonitoringthreadinterval");
    m_statusmaxitemsinfieldcombo=state.getString("statusmaxitemsinfieldcombo");
    m_statusmaxserverlogage=state.getString("statusmaxserverlogage");
    m_statuscompletedateinputrange=state.getString("statuscompletedateinputrange");
    m_statusmaxworkplaceactivities=state.getString("statusmaxworkplaceactivities");
    m_statussessiontimeout=state.getString("statussessiontimeout");
    m_statusframebuffersize=state.getString("statusframebuffersize");
    m_statusgeocoderdelay=state.getString("statusgeocoderdelay");
  }

  /**
   * These overrides add no behaviour; they only delegate to Adapter's event hooks.
   */
  @Override
  public void reactOnDataTransferStart()
  {
    super.reactOnDataTransferStart();
  }

  @Override
  public void reactOnDataTransferEnd()
  {
    super.reactOnDataTransferEnd();
  }

  @Override
  public void reactOnDataCollectionStart()
  {
    super.reactOnDataCollectionStart();
  }

  @Override
  public void reactOnDataCollectionEnd()
  {
    super.reactOnDataCollectionEnd();
  }
  
}
