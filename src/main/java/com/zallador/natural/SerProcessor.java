/*
 * Holds the control state of one application instance for Natural screen handling: layout,
 * language, date, time and number formats, close and popup flags, the modal parent window stack,
 * saved screens and screen definitions, each through a plain getter and setter. It also converts
 * connect parameters between a live SessionData and a flat SerSessionData snapshot.
 * serializeConnectParams builds the snapshot once and encrypts the password on the way.
 * deserializeConnectParams builds a new SessionData from that snapshot on each call. The snapshot
 * is the state the two share: deserialization yields null until serialization or setSerSessionData
 * has supplied one, and a later serialization leaves an existing snapshot untouched.
 */
package com.zallador.natural;

import com.zallador.natural.njx.SavedScreen;
import com.zallador.natural.unicode.config.NatPasswd;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.ha.ISerWebIO;
import com.zallador.natural.unicode.utilities.NUScreenDefs;

import java.util.Stack;

/**
 * Contains the control information for an application instance and converts
 * the connect parameters between {@link SessionData} and {@link SerSessionData}.
 */
public class SerProcessor implements ISerWebIO {

    /**
     * Layout structure of the current screen.
     */
    private String m_natCtrl_sLayout;

    /**
     * Layout used after a disconnect.
     */
    private String m_natCtrl_sDisconnectLayout;

    /**
     * Indicates that the page has been switched.
     */
    private boolean m_natCtrl_pageSwitchedFlag;

    /**
     * Serializable copy of the connect parameters.
     */
    private SerSessionData m_serSessionData;

    /**
     * Indicates right to left language direction.
     */
    private boolean m_natCtrl_directionRtl;

    /**
     * Indicates that the last session is to be closed.
     */
    private boolean m_natCtrl_lastClose;

    /**
     * Indicates that all sessions are to be closed.
     */
    private boolean m_natCtrl_lastCloseAll;

    /**
     * Indicates that the last screen of the session is a legacy screen.
     */
    private boolean m_natCtrl_lastScreenLegacy;

    /**
     * Indicates that a page context is to be closed.
     */
    private boolean m_natCtrl_pageClose;

    /**
     * Is true if the language has changed between two screen sends.
     */
    private boolean m_natCtrl_languageChanged;

    /**
     * contains the current date format.
     */
    private String m_natCtrl_dateFormat = "";

    /**
     * contains the current time format.
     */
    private String m_natCtrl_timeFormat = "";

    /**
     * Indicates that the Natural screen represents the EMFM.
     */
    private boolean m_natCtrl_emfm;

    /**
     * Thousands separator character
     */
    private String m_natCtrl_thSepChar = "";

    /**
     * Decimal separator character
     */
    private String m_natCtrl_decsep = ",";


    /**
     * Indicates that all popups are to be closed.
     */
    private boolean m_natCtrl_closeAllPopups;

    /**
     * Current language code.
     */
    private String m_natCtrl_language = "1";

    /**
     * Contains the screen id of the current Natural screen.
     */
    private String m_natCtrl_screenID = "";

    /**
     * Model identification.
     */
    private String m_natCtrl_modelID = "";

    /**
     * Indicates if there is a connection to a Natural App Server.
     */
    private boolean m_natCtrl_connected;

    /**
     * Contains the window identifications (first window to last window)
     * of modal parent windows.
     */
    private Stack<String> m_natCtrl_modalParentList = new Stack<>();

    /**
     * Saved definition of a Natural screen.
     */
    private SavedScreen m_natCtrl_savedScreen;

    /**
     * The current Natural screen.
     */
    private String m_naturalScreen;

    /**
     * contains the attributes of the Forms screen.
     */
    private NUScreenDefs m_natUniBean_screenDefs;

    /**
     * contains the attributes of the saved WebIO screen.
     */
    private NUScreenDefs m_natUniBean_saveWebIOScreenDefs;

    /**
     * Indicates that the logon page is active.
     */
    private boolean m_natLogonPage_pageActive;

    /**
     * Returns the screen last stored through setNaturalScreen; the field has no initializer, so
     * this is null until that setter has been called.
     */
    public String getNaturalScreen() {
        return this.m_naturalScreen;
    }

    /**
     * Only stores the reference; no other control field, such as the screen id or the page
     * switched flag, is updated along with it.
     */
    public void setNaturalScreen(String value) {
        this.m_naturalScreen = value;
    }

    public boolean getNatCtrl_pageSwitchedFlag() {
        return this.m_natCtrl_pageSwitchedFlag;
    }

    public void setNatCtrl_pageSwitchedFlag(boolean value) {
        this.m_natCtrl_pageSwitchedFlag = value;
    }

    /**
     * Null until setNatCtrl_sDisconnectLayout is called, because no default disconnect layout is
     * assigned.
     */
    public String getNatCtrl_sDisconnectLayout() {
        return this.m_natCtrl_sDisconnectLayout;
    }

    public void setNatCtrl_sDisconnectLayout(String value) {
        this.m_natCtrl_sDisconnectLayout = value;
    }

    /**
     * Null until setNatCtrl_sLayout is called; it is kept apart from the disconnect layout, and
     * setting one leaves the other as it was.
     */
    public String getNatCtrl_sLayout() {
        return this.m_natCtrl_sLayout;
    }

    public void setNatCtrl_sLayout(String value) {
        this.m_natCtrl_sLayout = value;
    }

    public boolean getNatCtrl_directionRtl() {
        return this.m_natCtrl_directionRtl;
    }

    public void setNatCtrl_directionRtl(boolean value) {
        this.m_natCtrl_directionRtl = value;
    }

    /**
     * The last-close and close-all flags are independent booleans; setting either one never
     * changes the other.
     */
    public boolean isNatCtrl_lastClose() {
        return this.m_natCtrl_lastClose;
    }

    public void setNatCtrl_lastClose(boolean value) {
        this.m_natCtrl_lastClose = value;
    }

    public boolean isNatCtrl_lastCloseAll() {
        return this.m_natCtrl_lastCloseAll;
    }

    public void setNatCtrl_lastCloseAll(boolean value) {
        this.m_natCtrl_lastCloseAll = value;
    }

    public boolean isNatCtrl_lastScreenLegacy() {
        return this.m_natCtrl_lastScreenLegacy;
    }

    public void setNatCtrl_lastScreenLegacy(boolean value) {
        this.m_natCtrl_lastScreenLegacy = value;
    }

    public boolean isNatCtrl_pageClose() {
        return this.m_natCtrl_pageClose;
    }

    public void setNatCtrl_pageClose(boolean value) {
        this.m_natCtrl_pageClose = value;
    }

    /**
     * The flag is only changed through setNatCtrl_languageChanged; storing a new language through
     * setNatCtrl_language does not raise it.
     */
    public boolean isNatCtrl_languageChanged() {
        return this.m_natCtrl_languageChanged;
    }

    public void setNatCtrl_languageChanged(boolean value) {
        this.m_natCtrl_languageChanged = value;
    }

    /**
     * Starts as the empty string rather than null, so callers can read it before any format has
     * been set.
     */
    public String getNatCtrl_dateFormat() {
        return this.m_natCtrl_dateFormat;
    }

    public void setNatCtrl_dateFormat(String value) {
        this.m_natCtrl_dateFormat = value;
    }

    /**
     * Like the date format, this starts as the empty string, not null.
     */
    public String getNatCtrl_timeFormat() {
        return this.m_natCtrl_timeFormat;
    }

    public void setNatCtrl_timeFormat(String value) {
        this.m_natCtrl_timeFormat = value;
    }

    public boolean isNatCtrl_emfm() {
        return this.m_natCtrl_emfm;
    }

    public void setNatCtrl_emfm(boolean value) {
        this.m_natCtrl_emfm = value;
    }

    /**
     * Starts as the empty string, while the decimal separator starts as a comma, so the two differ
     * before either setter has been called.
     */
    public String getNatCtrl_thSepChar() {
        return this.m_natCtrl_thSepChar;
    }

    public void setNatCtrl_thSepChar(String value) {
        this.m_natCtrl_thSepChar = value;
    }

    /**
     * Returns a comma until setNatCtrl_decsep stores another value.
     */
    public String getNatCtrl_decsep() {
        return this.m_natCtrl_decsep;
    }

    public void setNatCtrl_decsep(String value) {
        this.m_natCtrl_decsep = value;
    }

    public boolean isNatCtrl_closeAllPopups() {
        return this.m_natCtrl_closeAllPopups;
    }

    public void setNatCtrl_closeAllPopups(boolean value) {
        this.m_natCtrl_closeAllPopups = value;
    }

    /**
     * Returns "1" until a language is stored.
     */
    public String getNatCtrl_language() {
        return this.m_natCtrl_language;
    }

    /**
     * Replaces the code without comparing it to the old one and without touching
     * natCtrl_languageChanged, which a caller must set separately.
     */
    public void setNatCtrl_language(String value) {
        this.m_natCtrl_language = value;
    }

    /**
     * Starts as the empty string, as does the model id below.
     */
    public String getNatCtrl_screenID() {
        return this.m_natCtrl_screenID;
    }

    public void setNatCtrl_screenID(String value) {
        this.m_natCtrl_screenID = value;
    }

    public String getNatCtrl_modelID() {
        return this.m_natCtrl_modelID;
    }

    public void setNatCtrl_modelID(String value) {
        this.m_natCtrl_modelID = value;
    }

    public boolean getNatCtrl_connected() {
        return this.m_natCtrl_connected;
    }

    public void setNatCtrl_connected(boolean value) {
        this.m_natCtrl_connected = value;
    }

    /**
     * Returns the live Stack, not a copy, so pushes and pops by the caller change this processor's
     * modal parent list directly.
     */
    public Stack<String> getNatCtrl_modalParentList() {
        return this.m_natCtrl_modalParentList;
    }

    /**
     * Replaces the whole stack reference; after passing null, getNatCtrl_modalParentList returns
     * null instead of the empty Stack created with the object.
     */
    public void setNatCtrl_modalParentList(Stack<String> value) {
        this.m_natCtrl_modalParentList = value;
    }

    /**
     * Null until a saved screen is stored, because the field has no initializer.
     */
    public SavedScreen getNatCtrl_savedScreen() {
        return this.m_natCtrl_savedScreen;
    }

    public void setNatCtrl_savedScreen(SavedScreen value) {
        this.m_natCtrl_savedScreen = value;
    }

    /**
     * Returns the snapshot object itself, so changing its public fields changes what the next
     * deserializeConnectParams returns.
     */
    public SerSessionData getSerSessionData() {
        return this.m_serSessionData;
    }

    /**
     * Installing a snapshot lets deserializeConnectParams rebuild SessionData without a prior
     * serializeConnectParams call; passing null is the only way to let serializeConnectParams
     * build a new one.
     */
    public void setSerSessionData(SerSessionData value) {
        this.m_serSessionData = value;
    }

    /**
     * Kept apart from the saved WebIO definitions; setting one slot leaves the other as it was.
     */
    public NUScreenDefs getNatUniBean_screenDefs() {
        return this.m_natUniBean_screenDefs;
    }

    public void setNatUniBean_screenDefs(NUScreenDefs value) {
        this.m_natUniBean_screenDefs = value;
    }

    public NUScreenDefs getNatUniBean_saveWebIOScreenDefs() {
        return this.m_natUniBean_saveWebIOScreenDefs;
    }

    public void setNatUniBean_saveWebIOScreenDefs(NUScreenDefs value) {
        this.m_natUniBean_saveWebIOScreenDefs = value;
    }

    public boolean isNatLogonPage_pageActive() {
        return this.m_natLogonPage_pageActive;
    }

    public void setNatLogonPage_pageActive(boolean value) {
        this.m_natLogonPage_pageActive = value;
    }

    /**
     * Retrieves object {@link SessionData} from {@link SerSessionData} 
     * @return session data object or null
     */
    public SessionData deserializeConnectParams() {
        // Without a snapshot there is nothing to rebuild, so control falls through to return null
        // and callers must check the result before using it.
        if (this.m_serSessionData != null) {
            // A new SessionData is created on each call, so two calls return distinct objects with
            // the same values, and reassigning a field on the result does not change the snapshot.
            SessionData connectParms = new SessionData();
            // Fields that SessionData exposes directly are assigned as fields; the rest go through
            // its setters, mirroring the accessors serializeConnectParams reads them with.
            connectParms.naturalApp = this.m_serSessionData.naturalApp;
            connectParms.parameters = this.m_serSessionData.parameters;
            connectParms.serverAddress = this.m_serSessionData.serverAddress;
            connectParms.serverPort = this.m_serSessionData.serverPort;
            connectParms.customInfo = this.m_serSessionData.customInfo;
            connectParms.storedUser = this.m_serSessionData.storedUser;
            connectParms.language = this.m_serSessionData.language;
            connectParms.serverTimeout = this.m_serSessionData.serverTimeout;
            connectParms.protocolVersion = this.m_serSessionData.protocolVersion;
            connectParms.styleSheet = this.m_serSessionData.styleSheet;
            connectParms.setSessionName(this.m_serSessionData.sessionName);
            connectParms.setApplicationName(this.m_serSessionData.applicationName);
            connectParms.setUseServerAddr(this.m_serSessionData.useServerAddr);
            connectParms.setUseServerPort(this.m_serSessionData.useServerPort);
            connectParms.setUseServerDetails(this.m_serSessionData.useServerDetails);
            connectParms.setUseNaturalApp(this.m_serSessionData.useNaturalApp);
            connectParms.setCodePage(this.m_serSessionData.codePage);
            connectParms.setUseParameters(this.m_serSessionData.useParameters);
            connectParms.setUseCustomInfo(this.m_serSessionData.useCustomInfo);
            connectParms.setUseLanguage(this.m_serSessionData.useLanguage);
            connectParms.setUseStyleSheet(this.m_serSessionData.useStyleSheet);
            // The snapshot holds the password in the form produced by serializeConnectParams, so
            // it is handed to setEncryptedPassword rather than a plain password setter; when
            // encryption had failed there, the value passed here is the empty string.
            connectParms.setEncryptedPassword(this.m_serSessionData.password);
            connectParms.setUseStoredPassword(this.m_serSessionData.useStoredPassword);
            connectParms.setUseStoredUser(this.m_serSessionData.useStoredUser);
            connectParms.setTraceFlag(this.m_serSessionData.traceFlag);
            connectParms.setStyleSelect(this.m_serSessionData.styleSelect);
            // newPassword is copied unchanged in both directions and, unlike password, has no
            // encryption step.
            connectParms.setNewPassword(this.m_serSessionData.newPassword);
            connectParms.setUseServerTimeout(this.m_serSessionData.useServerTimeout);
            connectParms.setUseProtocolVersion(this.m_serSessionData.useProtocolVersion);
            connectParms.setScreenRows(this.m_serSessionData.screenRows);
            connectParms.setScreenColumns(this.m_serSessionData.screenColumns);
            connectParms.setSessionType(this.m_serSessionData.sessionType);
            connectParms.setPwdCharEnc(this.m_serSessionData.pwdCharEnc);
            connectParms.setUserUppercase(this.m_serSessionData.userUppercase);
            connectParms.setShowPFKeyNumbers(this.m_serSessionData.showPFKeyNumbers);
            connectParms.setSaveSessionUser(this.m_serSessionData.saveSessionUser);
            connectParms.setShareSessionUser(this.m_serSessionData.shareSessionUser);
            connectParms.setUseSSL(this.m_serSessionData.useSSL);
            connectParms.setUseOidc(this.m_serSessionData.useOidc);
            connectParms.setWebServerAuthentication(this.m_serSessionData.webServerAuthentication);
            connectParms.setJavaEEAuthentication(this.m_serSessionData.javaEEAuthentication);
            connectParms.setDoubleClickBehavior(this.m_serSessionData.doubleClickBehavior);
            connectParms.setPfKeysDisplay(this.m_serSessionData.pfKeysDisplay);
            connectParms.setDisconnectBehavior(this.m_serSessionData.disconnectBehavior);
            connectParms.setCheckNumFields(this.m_serSessionData.checkNumFields);
            connectParms.setAutoSkip(this.m_serSessionData.autoSkip);
            connectParms.setSsoToken(this.m_serSessionData.ssoToken);
            connectParms.setSsoTokenType(this.m_serSessionData.ssoTokenType);
            connectParms.setConvertFrom(this.m_serSessionData.convertFrom);
            connectParms.setConvertTo(this.m_serSessionData.convertTo);
            connectParms.setFillerCharacter(this.m_serSessionData.fillerCharacter);
            // initTimeout is a primitive int in the snapshot, so a snapshot whose value was never
            // assigned passes 0 here.
            connectParms.setInitTimeout(this.m_serSessionData.initTimeout);
            return connectParms;
        }
        return null;
    }

    /**
     * Creates object {@link SerSessionData} from {@link SessionData} 
     * @param connectParms - conn params
     */
    public void serializeConnectParams(SessionData connectParms) {
        // The snapshot is built only once: if one already exists the call does nothing even when
        // connectParms differs, so to capture new parameters a caller must first clear it with
        // setSerSessionData(null); a null connectParms also leaves the state unchanged.
        if (this.m_serSessionData == null && connectParms != null) {
            // The new snapshot is assigned to the field before it is filled, so the fields below
            // are written straight into the object that deserializeConnectParams will read.
            this.m_serSessionData = new SerSessionData();
            this.m_serSessionData.serverAddress = connectParms.serverAddress;
            this.m_serSessionData.serverPort = connectParms.serverPort;
            this.m_serSessionData.naturalApp = connectParms.naturalApp;
            this.m_serSessionData.parameters = connectParms.parameters;
            this.m_serSessionData.customInfo = connectParms.customInfo;
            this.m_serSessionData.storedUser = connectParms.storedUser;
            this.m_serSessionData.language = connectParms.language;
            this.m_serSessionData.serverTimeout = connectParms.serverTimeout;
            this.m_serSessionData.protocolVersion = connectParms.protocolVersion;
            this.m_serSessionData.styleSheet = connectParms.styleSheet;
            this.m_serSessionData.sessionName = connectParms.getSessionName();
            this.m_serSessionData.applicationName = connectParms.getApplicationName();
            this.m_serSessionData.useServerAddr = connectParms.isUseServerAddr();
            this.m_serSessionData.useServerPort = connectParms.isUseServerPort();
            this.m_serSessionData.useServerDetails = connectParms.getUseServerDetails();
            this.m_serSessionData.useNaturalApp = connectParms.getUseNaturalApp();
            this.m_serSessionData.codePage = connectParms.getCodePage();
            this.m_serSessionData.useParameters = connectParms.getUseParameters();
            this.m_serSessionData.useCustomInfo = connectParms.getUseCustomInfo();
            this.m_serSessionData.useLanguage = connectParms.getUseLanguage();
            this.m_serSessionData.useStyleSheet = connectParms.getUseStyleSheet();
            // The password is stored as returned by NatPasswd.encryptPasswordOS_configtool with
            // "UTF-8" as the character set argument, so the snapshot does not hold the text that
            // getPassword returned.
            try {
                this.m_serSessionData.password = NatPasswd.encryptPasswordOS_configtool(connectParms.getPassword(), "UTF-8"); //$NON-NLS-1$
            } catch (Exception e) {
                // Any exception from encryption is caught and the password becomes the empty
                // string, so serialization still completes and the remaining fields are copied; a
                // later deserializeConnectParams then passes that empty string to
                // setEncryptedPassword.
                this.m_serSessionData.password = ""; //$NON-NLS-1$
            }
            this.m_serSessionData.useStoredPassword = connectParms.getUseStoredPassword();
            this.m_serSessionData.useStoredUser = connectParms.getUseStoredUser();
            this.m_serSessionData.traceFlag = connectParms.getTraceFlag();
            this.m_serSessionData.styleSelect = connectParms.getStyleSelect();
            // newPassword is taken as getNewPassword returns it, without going through the
            // encryption applied to password above.
            this.m_serSessionData.newPassword = connectParms.getNewPassword();
            this.m_serSessionData.useServerTimeout = connectParms.getUseServerTimeout();
            this.m_serSessionData.useProtocolVersion = connectParms.getUseProtocolVersion();
            this.m_serSessionData.screenRows = connectParms.getScreenRows();
            this.m_serSessionData.screenColumns = connectParms.getScreenColumns();
            this.m_serSessionData.sessionType = connectParms.getSessionType();
            this.m_serSessionData.pwdCharEnc = connectParms.getPwdCharEnc();
            this.m_serSessionData.userUppercase = connectParms.isUserUppercase();
            this.m_serSessionData.showPFKeyNumbers = connectParms.getShowPFKeyNumbers();
            this.m_serSessionData.saveSessionUser = connectParms.getSaveSessionUser();
            this.m_serSessionData.shareSessionUser = connectParms.getShareSessionUser();
            this.m_serSessionData.useSSL = connectParms.getUseSSL();
            this.m_serSessionData.useOidc = connectParms.getUseOidc();
            this.m_serSessionData.webServerAuthentication = connectParms.getWebServerAuthentication();
            this.m_serSessionData.javaEEAuthentication = connectParms.getJavaEEAuthentication();
            this.m_serSessionData.doubleClickBehavior = connectParms.getDoubleClickBehavior();
            this.m_serSessionData.pfKeysDisplay = connectParms.getPfKeysDisplay();
            this.m_serSessionData.disconnectBehavior = connectParms.getDisconnectBehavior();
            this.m_serSessionData.checkNumFields = connectParms.getCheckNumFields();
            this.m_serSessionData.autoSkip = connectParms.getAutoSkip();
            this.m_serSessionData.ssoToken = connectParms.getSsoToken();
            this.m_serSessionData.ssoTokenType = connectParms.getSsoTokenType();
            this.m_serSessionData.convertFrom = connectParms.getConvertFrom();
            this.m_serSessionData.convertTo = connectParms.getConvertTo();
            this.m_serSessionData.fillerCharacter = connectParms.getFillerCharacter();
            // A field added to SerSessionData has to be copied both here and in
            // deserializeConnectParams, or it keeps its Java default in the snapshot and is never
            // restored into SessionData.
            this.m_serSessionData.initTimeout = connectParms.getInitTimeout();
        }
    }

}
