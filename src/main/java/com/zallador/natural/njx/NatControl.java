/*
 * Controls one session's exchange with a Natural server. It holds a NatConnection that is created
 * on first use and an SDO graph whose header, data and trailer objects carry what passes to and
 * from the page. connectToHost opens the connection. sendScreenUpdate turns the graph's data into
 * a screen_update XML document and sends it. processNextScreen waits for a status and then either
 * evaluates the screen through NaturalScreen or sends the session to a disconnect or close page.
 * setSwitchToPage keeps the current layout and a stack of modal parent layouts, and writes
 * navigation and session info into the graph. setSdoGraph must be called before any header, data
 * or trailer access. serialize and deserialize save and restore this state.
 */
package com.zallador.natural.njx;

import com.zallador.cis.adapter.IMethodProcessorContext;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.util.StringMgmt;
import com.zallador.natural.SerProcessor;
import com.zallador.natural.natuniconnect.NatUniBean;
import com.zallador.natural.njx.natlogon.CommonConstants;
import com.zallador.natural.njx.natlogon.URLParameters;
import com.zallador.natural.njx.ssologin.SSOLoginInterface;
import com.zallador.natural.uconnect.adapt.NatConnection;
import com.zallador.natural.uconnect.adapt.NatUniConnection;
import com.zallador.natural.unicode.config.NUSessionDetails;
import com.zallador.natural.unicode.config.NjxCrypt;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.ha.HALogger;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.sessionlog.NUSessionStatistics;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;
import com.zallador.natural.unicode.xml.XmlDocFactory;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NatControl keeps a NatConnection.
 * Implements the communication with a Natural server, connectToHost, getNextScreen and sendScreenUpdate
 *
 */

public class NatControl
{
    /**
     * Current layout path. The constructor may switch it to the R variant, setSwitchToPage
     * replaces it or pops a modal parent back into it, and getLegacyLayoutName reads it to pick
     * the legacy layout.
     */
    private String                 m_sLayout                      = "/cisnatural/NatLogon";
    /**
     * Layout that handleDisconnect shows when it chooses the disconnect page; the constructor
     * chooses it together with m_sLayout.
     */
    private String                 m_sDisconnectLayout            = "/cisnatural/NatDisconnect";
    /**
     * True after a page switch that is not a close, false after a close; it is part of the
     * persisted state.
     */
    private boolean                m_pageSwitchedFlag             = false;
    /**
     * Connect settings from connectToHost or setConnectParams. While this is null, the display
     * getters below return fixed defaults and the setters do nothing.
     */
    private SessionData            m_connectParams;
    /**
     * Last text direction written to the header's sessioninfo, so setDirection only writes when
     * the direction changes.
     */
    private boolean                directionRtl                   = false;
    private boolean                lastClose                      = false;
    private boolean                lastCloseAll                   = false;
    private boolean                lastScreenLegacy               = false;

    /**
     * Set by sendScreenUpdate for the end, close and popup-close methods, and cleared at the start
     * of each call.
     */
    private boolean                pageClose                      = false;
    private boolean                languageChanged                = false;
    private String                 dateFormat                     = "";
    private String                 timeFormat                     = "";
    private boolean                emfm                           = false;
    private String                 thSepChar                      = "";
    /**
     * Its first character replaces the dot in decimal values sent to the server, so it must not be
     * empty.
     */
    private String                 decsep                         = ",";
    private boolean                closeAllPopups                 = false;

    // if no language is set, 1 is the default Natural language
    private String                 language                       = "1";
    /**
     * Sent as the id of screen_update and exception documents.
     */
    private String                 screenID                       = "";
    /**
     * Cleared through setConnected, which also removes the connection's EJB; serialize stores the
     * connection state only while this is true.
     */
    private boolean                connected                      = false;
    /**
     * Layouts that opened modal pages. setSwitchToPage pushes on mode "modal" and pops on "close",
     * and a non-empty stack means popups are open.
     */
    private Stack<String>          modalParentList                = new Stack<String>();
    /**
     * Built with this controller; deserialize replaces it and calls init(this) to bind it again.
     */
    private SavedScreen            savedScreen                    = new SavedScreen(this);

    /**
     * Created lazily by getNatConnection, which the rest of the class uses instead of this field.
     */
    private NatConnection          natConnection_                 = null;
    /**
     * sendScreenUpdate compares it with a fixed threshold to decide whether focus info is sent.
     */
    private int                    serverProtocolVersion          = 0;

    private String                 m_sDisconnectionMsg            = "";

    private IMethodProcessorContext context;
    public String                  clientIpAddr;
    private String                 sessionID;
    private String                 subSessionID;
    private String                 modelID                        = "";
    /**
     * SDO graph holding the header, data and trailer objects; the accessors below dereference it
     * without a null check.
     */
    private DataObject             graph                          = null;
    private URLParameters          urlParams;
    private NUSessionDetails       sessionDetailsList             = null;
    private SSOLoginInterface      ssoLogin                       = null;
    private DocumentBuilder        builder;

    /**
     * Shared by all instances. It is created once and reloaded whenever the sessions XML file has
     * changed.
     */
    private static NUSessionDetails staticSessionDetailsList      = null;

    private static final NatLogger LOGGER                         = NatLogger.getLogger(NatControl.class.getName());

    /**
     * Null means no page errors. The first addPageError creates it and handleScreenErrors resets
     * it to null.
     */
    private ArrayList<NatScreenError> arrayPageErrors             = null;

    /**
     * Keeps the maximum duration in seconds for which the NatUniConnection is
     * waiting for host-events.
     */
    private int serverTimeout = 600;

    // c'tor
    public NatControl(IMethodProcessorContext _method) {
        // The R layouts are chosen only when the context's layout name equals "NatLogonR",
        // ignoring case; any other name keeps the defaults.
        natConnection_ = null;

        if ("NatLogonR".equalsIgnoreCase(_method.findLayoutName())) {
            m_sLayout = "/cisnatural/NatLogonR";
            m_sDisconnectLayout = "/cisnatural/NatDisconnectR";
        }
        // Reloads the shared list if its XML file changed since the last load.
        sessionDetailsList = createSessionsDetailsList(_method.findServletContext());
        setClientIpAddr(_method);
        this.builder = XmlDocFactory.createBuilder();
        // Takes the session, subsession and model ids from the context; this runs after the
        // builder has been created.
        this.setContext(_method);
    }

    /**
     * Returns the shared static list obtained in the constructor, the same object for every
     * instance.
     */
    public NUSessionDetails getSessionDetails() {
        return this.sessionDetailsList;
    }

    /**
     * get the session Details list When session xml file is modified, create new
     * session details list
     *
     */
    private static synchronized NUSessionDetails createSessionsDetailsList(ServletContext context) {
        // The method is static synchronized, so concurrent constructors create the list only once
        // and run any reload one at a time.
        if (NatControl.staticSessionDetailsList == null) {
            NatControl.staticSessionDetailsList = new NUSessionDetails(context);
            NatControl.staticSessionDetailsList.createSessionDetails();
        } else if (NatControl.staticSessionDetailsList.isSessionsXmlFileModified()) {
            NatControl.staticSessionDetailsList.createSessionDetails();
        }
        return NatControl.staticSessionDetailsList;

    }

    // accessors etc.
    public SavedScreen getSavedScreen() {
        return this.savedScreen;
    }

    public boolean isLastCloseAll() {
        return this.lastCloseAll;
    }


    public String getVersionInfo() {
        // Pattern.quote is needed because split takes a regex, where a bare "." matches any
        // character. The constant must have at least four dot-separated parts or the index
        // accesses throw.
        String[] versionNumber = CommonConstants.NJX_VERSION_NUMBER.split(Pattern.quote("."));
        String versionInfo = "Natural for Ajax " + versionNumber[0] + "." + versionNumber[1] + "." + versionNumber[2];
        if (versionNumber[3].equals("-1")) { // preview
            versionInfo += " Preview";
        } else if (versionNumber[3].equals("-2")) { // preview 2
            versionInfo += " Preview 2";
        } else if (!versionNumber[3].equals("0")) { // fix
            versionInfo += " Fix " + versionNumber[3];
        }

        return versionInfo;
    }

    /**
     * Logout in JAAS.
     */
    public void logout(boolean jaasAuth, boolean inActivity) throws LoginException {

        // With JAAS, the subject attribute is cleared and the LoginContext stored under
        // "login-context" is logged out, if there is one; the HTTP session itself stays valid.
        if (jaasAuth) {
            HttpSession session = this.getContext().findHttpServletRequest().getSession();

            session.setAttribute("javax.security.auth.subject", null);
            LoginContext loginContext = (LoginContext) session.getAttribute("login-context");
            if (loginContext != null) {
                loginContext.logout();
            }

        } else {
            // Without JAAS, the session is invalidated only for an inactivity logout; otherwise
            // the call does nothing.
            if (inActivity) {
                this.getContext().findHttpServletRequest().getSession().invalidate();
            }
        }
    }

    public void setLanguageChanged(boolean aLanguageChanged) {
        languageChanged = aLanguageChanged;
    }

    public boolean getLanguageChanged() {
        return languageChanged;
    }

    /*
     * Contains the display mode for the application.
     */
    public Boolean isStyleSelect() {
        // Defaults used while no connect params are set: style select true, double click "50", PF
        // key numbers false, PF key display "0" and disconnect behavior 0.
        Boolean style = true;
        if (m_connectParams != null) {
            style = m_connectParams.getStyleSelect();
        }
        return style;
    }

    /*
     * enable or disable double click events in terminal simulation
     */
    public String getDoubleClickBehavior() {
        String dblClckBehav = "50";
        if (m_connectParams != null) {
            dblClckBehav = m_connectParams.getDoubleClickBehavior();
        }
        return dblClckBehav;
    }

    /*
     * enable or disable display of numeric codes for special keys PF kyes, F keys, PA keys,
     * Attention , Clear and Print.
     */
    public Boolean getShowPFKeyNumbers() {
        Boolean dispPFNums = false;
        if (m_connectParams != null) {
            dispPFNums = m_connectParams.getShowPFKeyNumbers();
        }
        return dispPFNums;
    }

    /*
     * Contains the setting of the Pf-Key behavior.
     */
    public String getPfKeysDisplay() {
        String pfKeysDisplay = "0";
        if (m_connectParams != null) {
            pfKeysDisplay = m_connectParams.getPfKeysDisplay();
        }
        return pfKeysDisplay;
    }

    /*
     * Contains the disconnect behavior.
     */
    public int getDisconnectBehavior() {
        int disconnectBehavior = 0;
        if (m_connectParams != null) {
            // parseInt throws NumberFormatException if the stored behavior is not a decimal
            // integer. handleDisconnect treats 0 and 2 as special cases.
            disconnectBehavior = Integer.parseInt(m_connectParams.getDisconnectBehavior());
        }
        return disconnectBehavior;
    }

    /*
     * check numeric fields is set
     */
    private boolean getCheckNumFields() {
        // Both checknumfields and autoskip default to true, and both are passed as parameters of
        // the legacy page URL.
        boolean checknumfields = true;
        if (m_connectParams != null) {
            checknumfields = m_connectParams.getCheckNumFields();
        }
        return checknumfields;
    }

    /*
     * Is Auto Skip is set
     */
    private boolean getAutoSkip() {
        boolean autoskip = true;
        if (m_connectParams != null) {
            autoskip = m_connectParams.getAutoSkip();
        }
        return autoskip;
    }

    /*
     * set connect parameters
     */
    public void setConnectParams(SessionData aConnectParams) {
        m_connectParams = aConnectParams;
    }

    /*
     * get connect parameters
     */
    public SessionData getConnectParams() {
        return m_connectParams;
    }

    /*
     * Get the styleSheet
     */
    public String getWebIOStyleSheet() {
        if (m_connectParams != null) {
            return m_connectParams.getStyleSheet();
        }
        // Fallback stylesheet used while no connect params are set.
        return "resources/natural.css";
    }

    /*
     * set the styleSheet
     */
    public void setWebIOStyleSheet(String value) {
        // Like the codepage setters below, this is ignored while no connect params exist, and
        // connectToHost replaces the params object anyway.
        if (null == m_connectParams) {
            return;
        }
        m_connectParams.setStyleSheet(value);
    }

    /*
     * Get the codepage of server
     */
    public String getConvertFrom() {
        if (m_connectParams != null) {
            return m_connectParams.getConvertFrom();
        }
        return "";
    }

    /*
     * Get the codepage of nat presentation
     */
    public String getConvertTo() {
        if (m_connectParams != null) {
            return m_connectParams.getConvertTo();
        }
        return "";
    }

    /*
     * Send the codepage of server
     */
    public void setConvertFrom(String convertFrom) {
        if (m_connectParams == null) {
            return;
        }

        m_connectParams.setConvertFrom(convertFrom);
    }

    /*
     * Send the codepage of nat presentation
     */
    public void setConvertTo(String convertTo) {
        if (m_connectParams == null) {
            return;
        }

        m_connectParams.setConvertTo(convertTo);
    }

    /*
     * set SSOLogin
     */
    public void setSSOLogin(SSOLoginInterface ssoLogin) {
        this.ssoLogin = ssoLogin;
    }

    /*
     * return if it is sso login
     */
    public boolean isSSOAuthenticated() {
        // False when no SSO login has been set.
        boolean isAuthenticated = false;
        if (ssoLogin != null) {
            isAuthenticated = ssoLogin.isAuthenticated();
        }
        return isAuthenticated;
    }

    /*
     * set graph
     */
    public void setSdoGraph(DataObject aGraph) {
        graph = aGraph;
    }

    /*
     * get graph
     */
    public DataObject getSdoGraph() {
        return (graph);
    }

    public void setServerProtocolVersion(int version) {
        serverProtocolVersion = version;
    }

    public int getServerProtocolVersion() {
        return (serverProtocolVersion);
    }

    /*
     * set URLParameters
     */
    public void setUrlParameters(URLParameters params) {
        urlParams = params;
    }

    /*
     * get URLParameters
     */
    public URLParameters getUrlParameters() {
        return (urlParams);
    }

    /**
     * Delegates to the saved screen owned by this controller.
     */
    public void setUpdatePropertyValue(String value) {
        savedScreen.setUpdatePropertyValue(value);
    }


    /**
     * Sets the language. A leading '0' is removed, the Natural language codes 1
     * and 2 are mapped to "en" and "de". A changed language is also stored in the
     * session info of the header.
     */
    public void setLanguage(String language) {

        // The string must not be empty, since charAt(0) throws otherwise. Only one rule applies:
        // "01" becomes "1" and is stored as "1", which getLanguage still reports as "en". "1" and
        // "2" become "en" and "de", and any other code such as "28" is stored unchanged.
        if (language.charAt(0) == '0') {
            language = language.substring(1);
        } else if (language.equals("1")) {
            language = "en";
        } else if (language.equals("2")) {
            language = "de";
        }

        // The header is written only when a graph exists, the value differs from the stored one
        // and the header has sessioninfo; the field itself is updated in every case.
        if (graph != null) {
            if (!this.language.equals(language)) {
                DataObject header = getSdoGraphHeader();
                if (header != null) {
                    DataObject navigation = header.getDataObject("sessioninfo");
                    if (navigation != null) {
                        navigation.set("language", language);
                    }
                }
            }
        }
        this.language = language;
    }

    /*
     * get the language
     */
    public String getLanguage() {
        // Maps stored Natural codes to language names. "28" is mapped only here, so
        // setLanguage("28") stores "28" and this method returns "ja".
        if (language.equals("1")) {
            return "en";
        } else if (language.equals("2")) {
            return "de";
        } else if (language.equals("28")) {
            return "ja";
        } else {
            return language;
        }
    }

    /*
     * set the decimal separator
     */
    public void setDecsep(String decm) {
        decsep = decm;
    }

    public String getDecsep() {
        return this.decsep;
    }

    /*
     * set the dateformat
     */
    public void setDateFormat(String dtf) {
        dateFormat = dtf;
    }

    private String getDateFormat() {
        return dateFormat;
    }

    /*
     * set the emfm flag
     */
    public void setEmfm(boolean extendmodeformat) {
        emfm = extendmodeformat;
    }

    private boolean getEmfm() {
        return emfm;
    }

    /*
     * set the thousand separator character
     */
    public void setThSepChar(String thsc) {
        thSepChar = thsc;
    }

    private String getThSepChar() {
        return thSepChar;
    }

    /*
     * set the time format
     */
    public void setTimeFormat(String tmf) {
        timeFormat = tmf;
    }

    private String getTimeFormat() {
        return timeFormat;
    }

    public boolean isPageClose() {
        return (pageClose);
    }

    /**
     * Set an ip address from where the client is connected.
     */
    private void setClientIpAddr(IMethodProcessorContext _adapter) {
        // Without a servlet request the address is recorded as "unknown".
        if (_adapter.findHttpServletRequest() != null) {
            clientIpAddr = _adapter.findHttpServletRequest().getRemoteAddr();
        } else {
            clientIpAddr = "unknown";
        }
    }

    /**
     * Get an ip address from where the client is connected.
     */
    public String getClientIpAddr() {
        return clientIpAddr;
    }

    /**
     * Set context
     */
    public void setContext(IMethodProcessorContext context) {
        this.context = context;
        // The ids are copied from the context once here; later calls to setSessionID or
        // setSubSessionID change only these fields.
        sessionID = this.context.findSessionId();
        subSessionID = this.context.findSubsessionId();
        modelID = this.context.findAdapterId();
    }

    /**
     * get context
     */
    public IMethodProcessorContext getContext() {
        return this.context;
    }

    public void setLastScreenLegacy(boolean lastScreenLegacy) {
        this.lastScreenLegacy = lastScreenLegacy;
    }

    public boolean isLastScreenLegacy() {
        return lastScreenLegacy;
    }

    public boolean getPageSwitchedFlag() {
        return m_pageSwitchedFlag;
    }

    void setPageSwitchedFlag(boolean _pageSwitchedFlag) {
        m_pageSwitchedFlag = _pageSwitchedFlag;
    }

    public boolean isLastClose() {
        return lastClose;
    }

    public void setLastClose(boolean lastClose) {
        this.lastClose = lastClose;
    }

    public void addPageError(final int type,
    		final String param1, final String param2) {
        // Only type 2 keeps param2; for other types it is dropped. sendException adds the layout
        // name for type 2, and handleScreenErrors has message text only for types 2 and 3.
        NatScreenError pageError;
        // type 2: element not found, carries a second parameter
        if (type == 2) {
            pageError = new NatScreenError(type, param1, param2);
        } else {
            pageError = new NatScreenError(type, param1);
        }

        // The list is created lazily so that null can mean "no errors" to handleScreenErrors.
        if (arrayPageErrors == null) {
            arrayPageErrors = new ArrayList<NatScreenError>();
        }
        arrayPageErrors.add(pageError);

    }

    public NatScreenError getPageError(final int index) {
        // Returns null while no errors are recorded. Once the list exists, an index outside
        // 0..size-1 throws IndexOutOfBoundsException.
        NatScreenError screenerror = null;
        if (arrayPageErrors != null) {
            screenerror = arrayPageErrors.get(index);
        }
        return screenerror;
    }

    public int getPageErrorSize() {
        int size = 0;
        if (arrayPageErrors != null) {
            size = arrayPageErrors.size();
        }
        return size;
    }

    public void setScreenID(final String id) {
        screenID = id;
    }

    public String getScreenID() {
        return screenID;
    }

    /**
     * return the session Id
     */
    public String getSessionID() {
        return (sessionID);
    }

    public void setSessionID(final String sID) {
        sessionID = sID;
    }

    /**
     * return the subsession Id
     */
    public String getSubSessionID() {
        return (subSessionID);
    }

    /**
     * The parameter consists of just a subSessionID or a subSessionID with an
     * appended "P" and model id, e.g. subsessionid = "1P2"
     *
     * @param ssID - subsession id string
     */
    public void setSubSessionID(String ssID) {
        // Splits at the first "P": "1P2" gives subsession "1" and model "2", and "P2" gives
        // subsession "" and model "2". Without a "P" the model id keeps its earlier value.
        int pIndex = ssID.indexOf("P");
        if (pIndex >= 0) {
            subSessionID = ssID.substring(0, pIndex);
            modelID = ssID.substring(pIndex + 1);
        } else {
            subSessionID = ssID;
        }
    }

    public String getModelId() {
        return (modelID);
    }

    public void setCISSessionIDs() {
        // Example: "abc_1P2" gives session "abc", subsession "1" and model "2". "a_b_c" is
        // rejoined to session "a_b" with subsession "c", so only the last underscore separates the
        // subsession.
        String ids = this.getSdoGraphHeader().get("sessionid").toString();
        LOGGER.log(Level.FINEST, "Session ID={0}", ids);
        String[] parts = ids.split("_");

        // Both ids are reset first, so a value that splits into no parts leaves them empty; "_" is
        // one such value, because split drops trailing empty strings. The model id is not reset
        // here.
        this.setSessionID("");
        this.setSubSessionID("");

        if (parts.length > 0) {
            if (parts.length == 1) {
                // only a sessionID
                this.setSessionID(parts[0]);
            } else if (parts.length == 2) {
                this.setSessionID(parts[0]);
                this.setSubSessionID(parts[1]);
            } else {
                // we need to recreate the sessionID
                String sessionID = "";
                // Joins every part except the last, with "_" between parts and none after the
                // final joined part.
                for (int i = 0; i < (parts.length - 1); i++) {
                    sessionID = sessionID.concat(parts[i]);
                    if (i < (parts.length - 2)) {
                        sessionID = sessionID.concat("_");
                    }

                }
                this.setSessionID(sessionID);
                this.setSubSessionID(parts[parts.length - 1]);
            }
        }
    }

    /**
     * Returns the legacy page URL.
     */
    public String getLegacyPageURL() {
        // The parameters are joined in a fixed order. The model id is added only when it is
        // non-empty, and the layout parameter only for the R legacy layout.
        String sURL = "../natlegacy.jsp?sessionid=" + getSessionID() + "&subsessionid=" + getSubSessionID()
                + "&styleSheet=" + getWebIOStyleSheet() + "&showPFKeyNumbers=" + getShowPFKeyNumbers()
                + "&doubleClickBehavior=" + getDoubleClickBehavior() + "&pfkeysdisplay=" + getPfKeysDisplay()
                + "&checknumfields=" + getCheckNumFields() + "&autoskip=" + getAutoSkip();
        if (getModelId() != null && getModelId().length() > 0) {
            sURL = sURL + "&modelid=" + getModelId();
        }
        if ("/cisnatural/natlegacyR".equals(getLegacyLayoutName())) {
            sURL = sURL + "&njxLegacyLayout=natlegacyR";
        }
        return sURL;
    }

    public void handleDisconnect() {
        // Behavior 0 always shows the disconnect page, and behavior 2 shows it only when the
        // server's disconnect code is positive. Any other value, or 2 with code 0, goes to
        // /closebrowser with mode "opencisnew" and target "_top".
        int lastNatServerState = getNatConnection().getDisconnectCode();
        boolean showDisconnectPage = false;
        if (getDisconnectBehavior() == 0) {
            showDisconnectPage = true;
        } else if (getDisconnectBehavior() == 2 && lastNatServerState > 0) {
            showDisconnectPage = true;
        }

        if (showDisconnectPage == false) {
            setSwitchToPage("/closebrowser", "opencisnew", "_top", false);
        } else {
            setSwitchToPage(m_sDisconnectLayout, "default", "", false);
        }
        // Marks the controller as disconnected, which also removes the connection's EJB.
        setConnected(false);
    }

    public void switchToLegacyPage() {
        // The legacy URL is saved in the saved screen under "subPageVal.0" with action "Modified",
        // and lastScreenLegacy is set, before the layout switch happens.
        String legacyLayoutName = this.getLegacyLayoutName();
        String legacyPageURL = getLegacyPageURL();
        String legacyaction = "Modified";
        String key = "subPageVal.0";

        setLastScreenLegacy(true);
        savedScreen.saveScreenObject(key, legacyPageURL, legacyaction, true);
        setSwitchToPage(legacyLayoutName, "", "", false);
    }

    public String getLegacyLayoutName() {
        // The R variant is chosen when the current layout is the R legacy or R logon layout. For
        // any layout other than those and plain natlegacy, the choice depends on whether the
        // context is an Adapter flagged as a mobile page.
        String legacyLayoutName = "/cisnatural/natlegacy";
        if ("/cisnatural/natlegacyR".equalsIgnoreCase(m_sLayout) || "/cisnatural/NatLogonR".equalsIgnoreCase(m_sLayout)) {
            legacyLayoutName = "/cisnatural/natlegacyR";
        } else if ("/cisnatural/natlegacy".equalsIgnoreCase(m_sLayout)) {
            legacyLayoutName = "/cisnatural/natlegacy";
        } else {
            legacyLayoutName = context instanceof Adapter && ((Adapter) context).getBmobilepage()
                    ? "/cisnatural/natlegacyR"
                    : "/cisnatural/natlegacy";
        }
        return legacyLayoutName;
    }

    /**
     * returns connection object for actual model
     */
    public NatConnection getNatConnection() {
        if (natConnection_ == null) {
            // Created on first use with the session, subsession and model ids current at that
            // moment; later id changes do not create a new one.
            natConnection_ = new NatUniConnection(getSessionID(), getSubSessionID(), modelID);
        }
        return natConnection_;

    }

    /**
     * Return the maximum duration in seconds for that the NatUniConnection is
     * waiting for host-events.
     */
    public int getServerTimeout() {
        return serverTimeout;
    }

    /**
     * Set the maximum duration in seconds for that the NatUniConnection is
     * waiting for host-events. Invalid values are logged and ignored.
     */
    public void setServerTimeout(String timeout) {
        try {
            // A value that Integer.parseInt rejects, null included, is logged, and the previous
            // timeout (600 by default) stays in place.
            serverTimeout = Integer.parseInt(timeout);
        } catch (Exception ex) {
            LOGGER.logWarnException(getClass().getName(), "setServerTimeout", ex);
        }

    }

    /*
     * get the current screen status, 1 means success
     */
    public int getCurrentScreen(final boolean doInitialize) {
        // Status 1 means a screen is available. Other statuses are logged at FINE and returned
        // unchanged.
        int iStat = getNatConnection().getCurrentScreen(doInitialize, getServerTimeout());
        if (iStat != 1) {
            LOGGER.fine("getCurrentScreen() iStat=" + iStat);
        }
        return iStat;
    }

    /*
     * Sets the disconnection message
     */
    public void setDiconnectionMessage(String aDisconnectionMessage) {
        m_sDisconnectionMsg = aDisconnectionMessage;
    }

    /*
     * Returns a string presenting the message. Called when error has been received
     * from host.
     */
    public String getDisconnectionMessage() {
        return m_sDisconnectionMsg;
    }

    /*
     * returns the current Layout name e.g.NatLogon
     */
    public String getCurrentLayoutName() {
        return m_sLayout;
    }

    /**
     * returns the disconnect layout name e.g. NatDisconnect
     */
    public String getDisconnectLayoutName() {
        return m_sDisconnectLayout;
    }

    /*
     * Returns true if connected to the Natural server
     */
    public boolean isConnected() {
        return connected;
    }

    /*
     * sets the connected to host flag
     *
     * Set this flag to false, if the connection with host was closed. Set it to
     * true, if a new connection was openend. When set to false, the EJB is removed.
     */
    public void setConnected(boolean aFlag) {
        // Setting false always removes the EJB, and getNatConnection creates a connection first if
        // none exists yet.
        connected = aFlag;
        if (!connected) {
            getNatConnection().removeEJB();
        }
    }

    /**
     * Disconnects the connection from the host and marks this controller as
     * not connected.
     */
    public void disconnectFromHost() {
        // The host connection is closed first; setConnected(false) then also removes its EJB.
        if (getNatConnection() != null) {
            getNatConnection().disconnectFromHost();
        }
        setConnected(false);
    }

    /**
     * For HA mode: clear stale disconnect markers before opening. No-op when
     * context is not HA.
     */
    public void clearStaleDisconnectMarkersForHAOpen() {
        // Does nothing unless the context is HA and the connection is a NatUniConnection. The
        // disconnect message is cleared only when both of these hold.
        if (!HaConnectionUtil.isHA(this.getContext())) {
            return;
        }
        if (!(this.getNatConnection() instanceof NatUniConnection)) {
            return;
        }
        NatUniBean bean = ((NatUniConnection) this.getNatConnection()).getNatConnection();
        if (bean != null) {
            bean.clearStaleDisconnectMarkersForHAOpen();
        }
        this.setDiconnectionMessage("");
    }

    // header

    public String getMethodName() {
        // Reads the header's "method" string, so the graph must already be set.
        return getSdoGraphHeader().getString("method");
    }

    public String getFocusQueryString() {
        String query = getSdoGraphHeader().getString("focusquery");
        // In upper-case mode the focus query is upper-cased, matching the upper-cased property
        // names that getPropertyName sends.
        if (query != null && context.isNatUpperCase()) {
            // make it upper case
            return (StringMgmt.toUpperCase(query));
        } else {
            return (query);
        }
    }

    /**
     * Sets the text direction in the session info of the header.
     */
    public void setDirection(final boolean newDirectionRtl) {
        // directionRtl holds the last direction written, so the header changes only on a switch
        // between the two; repeating the same value writes nothing. The header must contain a
        // sessioninfo object.
        DataObject header = getSdoGraphHeader();
        if (header != null) {
            DataObject navigation = header.getDataObject("sessioninfo");

            if (newDirectionRtl && !this.directionRtl) {
                navigation.set("direction", "rtl");
                this.directionRtl = true;
            } else if (!newDirectionRtl && this.directionRtl) {
                navigation.set("direction", "ltr");
                this.directionRtl = false;
            }
        }
    }


    private void pageNavigate(final String nextpage, final String mode, final String target) {

        DataObject trailer = getSdoGraphTrailer();
        // Each switch creates a new "navigation" object in the trailer. The target is set only
        // when it is not empty.
        DataObject navigation = trailer.createDataObject("navigation");

        navigation.set("nextpage", nextpage);
        navigation.set("mode", mode);

        if (target.length() > 0) {
            navigation.set("target", target);
        }
    }


    /**
     * set navigation data and language etc.
     */
    private void setHeaderNaviation(final boolean newDirectionRTL) {
        DataObject header = getSdoGraphHeader();
        if (header != null) {

            // All values go into the header's sessioninfo. Date format, time format and thousands
            // separator are written only when non-empty; decsep, language and emfm are always
            // written. The language passes through getLanguage, so a stored "1" is written as
            // "en".
            DataObject navigation = header.getDataObject("sessioninfo");

            if (navigation != null) {

                navigation.set("decsep", getDecsep());
                navigation.set("language", getLanguage());

                if (getDateFormat().length() > 0) {
                    navigation.set("dateformat", getDateFormat());
                }
                navigation.set("emfm", getEmfm());

                if (getThSepChar().length() > 0) {
                    navigation.set("thsepchar", getThSepChar());
                }
                if (getTimeFormat().length() > 0) {
                    navigation.set("timeformat", getTimeFormat());
                }
                setDirection(newDirectionRTL);
            }
        }
    }


    /**
     * Switches to the given page: stores the navigation data in the trailer and
     * the session info in the header.
     */
    public void setSwitchToPage(final String nextpage, final String mode, final String target, final boolean newDirectionRTL) {
        // An empty nextpage does nothing at all, not even logging.
        if (nextpage.length() > 0) {
            LOGGER.log(Level.FINER, "Switch page. NextPage: {0} mode: {1} target: {2} RTL: {3}" + "session_ID: {4} client:{5}", new Object[] {nextpage, mode, target, newDirectionRTL, getSessionID(), clientIpAddr});
            pageNavigate(nextpage, mode, target);

            // for modal layouts store originating layout as modal parent
            if (mode.equals("modal")) {
                // The layout that opens a modal page is pushed before m_sLayout is overwritten, so
                // that a later "close" can restore it.
                modalParentList.push(m_sLayout);
            }

            m_sLayout = nextpage;
            // Every switch with a non-empty page, closes included, is counted in the session
            // statistics and restarts the page switch timer.
            getNatConnection().countPageSwitch(NUSessionStatistics.PageSwitchType.NJXPageSwitch);
            getNatConnection().pageSwitchTimeStart();

            // Example: layout A opens B in mode "modal", so the stack holds A and the layout is B.
            // A later "close" pops A back, so m_sLayout ends as A rather than the close target. If
            // the pop empties the stack and closeAllPopups was set, lastCloseAll becomes true and
            // the preference is reset.
            if (mode.equals("close")) {
                setPageSwitchedFlag(false);
                if (!modalParentList.empty()) { // check to avoid exception
                    m_sLayout = modalParentList.pop();
                } else {
                    LOGGER.log(Level.FINE, "List of parent modal layouts unexpectedly empty when close popup. "
                    		 + "current layout = {0}", m_sLayout);
                }
                if ((modalParentList.empty()) && (getCloseAllPopups())) {
                    setLastCloseAll(true);
                    closeAllPopups = false;
                }

                setLastClose(true);
            } else {
                setPageSwitchedFlag(true);
            }

            // The header's session info is refreshed on every switch, after the layout and flags
            // are settled.
            setHeaderNaviation(newDirectionRTL);

        }
    }

    public DataObject getSdoGraphHeader() {
        // These three accessors dereference graph directly and throw NullPointerException before
        // setSdoGraph has been called.
        return (graph.getDataObject("header"));
    }

    public DataObject getSdoGraphData() {
        return (graph.getDataObject("data"));
    }

    public DataObject getSdoGraphTrailer() {
        return (graph.getDataObject("trailer"));
    }

    /**
     * Sets the output message (in the trailer).
     */
    public void setOutputMessage(String aMessageType, String aLongText, String aShortText) {
        // The trailer must already hold an "outputmessage" object; this method fills it but does
        // not create it.
        DataObject outputmessage = getSdoGraphTrailer().getDataObject("outputmessage");
        outputmessage.set("messagetype", aMessageType);
        outputmessage.set("shorttext", aShortText);
        outputmessage.set("longtext", aLongText);
    }

    private String getPropertyName(Property property) {
        String name;
        // In upper-case mode property names are sent upper-cased.
        if (context.isNatUpperCase()) {
            // make it upper case
            name = StringMgmt.toUpperCase(property.getName());
        } else {
            name = property.getName();
        }
        return name;
    }

    private void updateValue(DataObject data, int propertyn,
    		Property property, Element parent) {
        // Writes one property as "object" elements of type "rich" under parent. A many-valued
        // property gives one element per list entry with a 1-based index; a single-valued one
        // gives a single element with index 1.
        String name = getPropertyName(property);

        Document xmldoc = parent.getOwnerDocument();
        if (property.isMany()) {
            List list = data.getList(propertyn);
            // An empty list is sent as one element with index 0, change status "DeleteAll" and an
            // empty value element.
            if (list.isEmpty()) {
                /* no elements */
                Element child = xmldoc.createElement("object");
                child.setAttribute("type", "rich");
                child.setAttribute("name", name);
                child.setAttribute("index", Integer.toString(0));
                child.setAttribute("changestatus", "DeleteAll");
                Element vchild = xmldoc.createElement("value");
                child.appendChild(vchild);
                parent.appendChild(child);
            }
            int listn = list.size();
            for (int i = 0; i < listn; i++) {
                Object o = list.get(i);
                Element child = xmldoc.createElement("object");
                // A null list entry still produces an object element, but one with no attributes
                // and no value.
                if (o != null) {
                    if (property.isContainment()) {
                        child.setAttribute("type", "rich");
                        child.setAttribute("name", name);
                        child.setAttribute("index", String.valueOf(i + 1));
                        child.setAttribute("changestatus", "Modified");
                        // Contained data objects are written recursively inside the child element.
                        updateScreenData((DataObject) o, child);
                    } else {
                        child.setAttribute("type", "rich");
                        child.setAttribute("name", name);
                        child.setAttribute("index", String.valueOf(i + 1));
                        child.setAttribute("changestatus", "Modified");
                        Element value = xmldoc.createElement("value");
                        if (o instanceof byte[]) {
                            try {
                                // Byte arrays are decoded as UTF-8, a charset every Java platform
                                // must support, so the catch is not expected to run.
                                value.setAttribute("name", new String((byte[])
                                		o, "UTF-8"));
                                child.appendChild(value);
                            } catch (UnsupportedEncodingException e) {
                                LOGGER.logWarnException(getClass().getName(), "updateValue", e);
                            }
                        } else {
                            Type type = property.getType();
                            if (type.isDataType()) {
                                // decimal values are sent with the session's decimal separator
                                if (type.getInstanceClass().getName().equals("java.math.BigDecimal")
                                	&& (o instanceof java.math.BigDecimal)) {
                                    // toPlainString avoids exponent notation, so 1E+3 becomes
                                    // "1000". The dot is then replaced by the first decsep
                                    // character, so 1234.5 with decsep "," is sent as "1234,5".
                                    String str = ((java.math.BigDecimal) o)
                                    		.toPlainString();
                                    char decSep = getDecsep().charAt(0);
                                    str = str.replace('.', decSep);
                                    o = str;
                                }
                            }

                            value.setAttribute("name", o.toString());
                            child.appendChild(value);
                        }
                    }
                }
                parent.appendChild(child);
            }
        } else {
            /* modified/outdated or not assigned property */
            Element child = xmldoc.createElement("object");
            int propindex = 1;
            if (data.isSet(property)) {
                propindex = 1;
            }

            child.setAttribute("type", "rich");
            child.setAttribute("name", name);
            child.setAttribute("index", Integer.toString(propindex));
            child.setAttribute("changestatus", "Modified");
            if (data.isSet(property)) {
                // Set values are written as follows: contained objects recurse, BigDecimal values
                // use decsep as in the list case, byte arrays are decoded as UTF-8 and anything
                // else uses toString.
                if (property.isContainment()) {
                    updateScreenData((DataObject) data.get(propertyn), child);
                } else {
                    Type type = property.getType();
                    String valstr = "";
                    Object o = data.get(property);
                    if (type.isDataType()
                        && type.getInstanceClass().getName().equals("java.math.BigDecimal")) {
                        valstr = ((java.math.BigDecimal) data.get(property)).toPlainString();
                        char decSep = getDecsep().charAt(0);
                        valstr = valstr.replace('.', decSep);
                    } else if (o instanceof byte[]) {
                        String value;
                        try {
                            value = new String((byte[]) o, "UTF-8");
                            valstr = value;
                        } catch (UnsupportedEncodingException e) {
                            LOGGER.logWarnException(getClass().getName(), "updateValue", e);
                        }
                    } else {
                        valstr += data.get(property).toString();
                    }
                    // In upper-case mode, boolean text becomes "TRUE" or "FALSE"; other strings
                    // keep their case.
                    if (this.getContext().isNatUpperCase()
                            && ("true".equalsIgnoreCase(valstr) || "false".equalsIgnoreCase(valstr))) {
                        // boolean values in upper case
                        valstr = StringMgmt.toUpperCase(valstr);
                    }
                    Element value = xmldoc.createElement("value");
                    value.setAttribute("name", valstr);
                    child.appendChild(value);
                }
            } else {
                // An unset property still sends a value: "0,0" for BigDecimal when decsep is ",",
                // "0" for Integer and an empty string for any other type.
                String valstr = "";
                Type type = property.getType();
                if (type.isDataType()) {
                    if (type.getInstanceClass().getName().equals("java.math.BigDecimal")) {
                        valstr = "0.0".replace('.', getDecsep().charAt(0));
                    } else if (type.getInstanceClass().getName().equals("java.lang.Integer")) {
                        valstr = "0";
                    }
                }
                Element value = xmldoc.createElement("value");
                value.setAttribute("name", valstr);
                child.appendChild(value);
            }
            parent.appendChild(child);
        }
    }

    private void updateScreenData(DataObject data, Element parent) {
        // Properties are visited in the type's declared order, and the loop index also serves as
        // the property index passed to DataObject.getList.
        List properties = data.getType().getProperties();
        int propn = properties.size();
        for (int i = 0; i < propn; i++) {
            updateValue(data, i, (Property) properties.get(i), parent);
        }
    }

    /**
     * Adds version info to the request.
     */
    private void applyVersionInfo(DataObject graph) {
        // The version is written only when the request context is already set on the data object;
        // no request context is created.
        if (graph.isSet("xcirequestcontext")) {
            DataObject reqContext = graph.getDataObject("xcirequestcontext");
            reqContext.setString("njxversion", CommonConstants.NJX_VERSION_NUMBER);
        }
    }

    /*
     * Connects to Natural with the given connect data. On success the encrypted
     * user and password are stored in the session context if requested.
     */

    public int connectToHost(final SessionData connectData) {
        // The previous disconnect message is cleared, and the connect data replaces any earlier
        // parameters, before the connection is tried.
        setDiconnectionMessage("");
        m_connectParams = connectData;

        // The language is compared in its mapped form before and after, so a switch from "1" to
        // "en" is not a change. This is the only place that sets languageChanged to true.
        String tmpLang = getLanguage();
        setLanguage(connectData.getLanguage());
        if (!tmpLang.equals(getLanguage())) {
            languageChanged = true;
        }

        // Status 0 is treated as success by the credential handling below and is returned to the
        // caller.
        int iStat = getNatConnection().connectToNatural(connectData, clientIpAddr);

        // Both the stored user and the password are encrypted through the NjxCrypt singleton
        // before any binding.
        final byte[] userB = NjxCrypt.getInstance().encryptData(connectData.getStoredUser());
        final byte[] passB = NjxCrypt.getInstance().encryptData(connectData.getPassword());
        // Binding happens only after a successful connect when the connect data asks to save the
        // user. The shared keys are "natuser" and "natpw"; otherwise "_", the server address and
        // the port are appended, so server h1 with port 2900 gives "natuser_h1_2900". The context
        // must be an Adapter for the cast.
        if (iStat == 0 && connectData.getSaveSessionUser()) {
            if (connectData.getShareSessionUser()) {
                ((Adapter) context).findSessionContext().bind("natuser", userB);
                ((Adapter) context).findSessionContext().bind("natpw", passB);
            } else {
                // bind a separate property per server and port
                String serverPortKey = "_" + connectData.getServerAddress() + "_" + connectData.getServerPort();
                ((Adapter) context).findSessionContext().bind("natuser" + serverPortKey, userB);
                ((Adapter) context).findSessionContext().bind("natpw" + serverPortKey, passB);
            }
        }
        return iStat;
    }

    /**
     * Get the initial handshake response from the connection.
     */
    public NUHandShakeResponseDef getInitResponse(final int ndata, final int nsizeShareBuff) {
        // Returns null only when no connection is available.
        NUHandShakeResponseDef response = null;
        if (getNatConnection() != null) {
            response = getNatConnection().getInitReponse(ndata, nsizeShareBuff);
        }
        return (response);
    }

    /**
	 * Sends client exception to the server in a xml document
	 *
	 * @param screenerror
	 *            - the screen error to send
	 */
    public void sendException(final NatScreenError screenerror) {
        // Builds an "exception" root with the screen id and the error type, plus an ExceptionText
        // child holding param1. Type 2 adds a second ExceptionText holding the current layout
        // name.
        Document xmlDoc = builder.newDocument();
        Element root = xmlDoc.createElement("exception");
        xmlDoc.appendChild(root);
        root.setAttribute("screenid", getScreenID());
        root.setAttribute("value", Integer.toString(screenerror.getType()));

        Element child = xmlDoc.createElement("ExceptionText");
        child.setAttribute("value", screenerror.getParam1());
        root.appendChild(child);

        // in case of element not found exception we add current layout name
        if (screenerror.getType() == 2) {
            Element w_child = xmlDoc.createElement("ExceptionText");
            w_child.setAttribute("value", getCurrentLayoutName());
            root.appendChild(w_child);
        }

        String xml = XmlDocFactory.document2String(xmlDoc);
        getNatConnection().writeExceptionToServer(xml);
    }

    DocumentBuilder getDocumentBuilder() {
        return builder;
    }

    private Element updateFocusStrings(Element parent, String name,
    		int index) {
        Document xmldoc = parent.getOwnerDocument();

        // Returns the new child so that the caller can nest the next focus segment inside it.
        Element child = xmldoc.createElement("object");
        child.setAttribute("type", "rich");
        child.setAttribute("name", name);
        child.setAttribute("index", Integer.toString(index));
        child.setAttribute("changestatus", "SetFocus");
        Element vchild = xmldoc.createElement("value");
        child.appendChild(vchild);
        parent.appendChild(child);
        return child;
    }

    private void updateFocusInfo(Element parent) {
        // Example: "grid[3]/col" yields an object "grid" with index 3 that contains an object
        // "col" with index 1. A segment ending in "]" must contain "[" and a decimal index, or the
        // parsing throws.
        String focus = getFocusQueryString();
        if (focus != null) {
            String[] properties = focus.split("/");
            for (int i = 0; i < properties.length; i++) {
                String name = properties[i];
                int index = 1;
                if (name.endsWith("]")) {
                    int start = name.indexOf('[');
                    index = Integer.parseInt(name.substring(start + 1,
                    		name.length() - 1));
                    name = name.substring(0, start);
                }
                parent = updateFocusStrings(parent, name, index);
            }
        }
    }

    private String convertMethodName(String name) {
        String method = name;
        if (this.getContext().isNatUpperCase()) {
            // Upper-cased with String.toUpperCase and then again with StringMgmt.toUpperCase.
            method = StringMgmt.toUpperCase(name.toUpperCase());
        }
        return (method);
    }

    /**
     * Sends the data to server. The data in a xml document format sending method: xciProcessAsDefault,
     * xciTerminate, xciEndProcess, xciClose, xciPopupClose
     */
    public int sendScreenUpdate(String method) {
        Document xmlDoc = builder.newDocument();
        Element root = xmlDoc.createElement("screen_update");
        xmlDoc.appendChild(root);
        root.setAttribute("id", getScreenID());
        root.setAttribute("type", "richgui");

        // Reset on every call, so isPageClose reflects only the most recent method sent.
        pageClose = false;

        // xciProcessAsDefault maps to nat:page.default and xciTerminate to nat:page.end.
        // xciEndProcess and xciClose map to nat:page.end and set pageClose, and xciPopupClose maps
        // to nat:popup.end and sets pageClose. Any other name is sent as given, upper-cased in
        // upper-case mode.
        if (method.equalsIgnoreCase("xciProcessAsDefault")) {
            method = "nat:page.default";
        } else {
            if (method.equalsIgnoreCase("xciTerminate")) {
                method = "nat:page.end";
            } else if (method.equalsIgnoreCase("xciEndProcess") || method.equalsIgnoreCase("xciClose")) {
                method = "nat:page.end";
                pageClose = true;
            } else if (method.equalsIgnoreCase("xciPopupClose")) {
                method = "nat:popup.end";
                pageClose = true;
            }
        }

        String returnAction = convertMethodName(method);
        Element child = xmlDoc.createElement("return_action");
        child.setAttribute("value", returnAction);
        root.appendChild(child);

        // Focus info is added only for servers at or above this protocol version, so older servers
        // never receive SetFocus objects.
        if (getServerProtocolVersion() >= 67174913) {
            updateFocusInfo(root);
        }

        DataObject data = getSdoGraphData();
        if (data != null) {
        	// Version info is put into the data before conversion, so it appears in the sent XML
        	// when a request context is set.
        	applyVersionInfo(data);
            updateScreenData(data, root);
        }

        String xml = XmlDocFactory.document2String(xmlDoc);
        LOGGER.log(Level.FINE, "Update screen: {0}", xml);
        int iStat = getNatConnection().sendScreenToServer(xml);
        // -1 means the connection was lost, so the controller is marked disconnected and the EJB
        // is removed. Every status is returned to the caller.
        if (iStat == -1) {
            LOGGER.log(Level.FINE, "sendScreenUpdate returned -1 =>"
            		+ " connection to server lost");
            setConnected(false);
        }
        return iStat;
    }


    /**
     * Waits for the next response from the server and returns the status code.
     */
    public int getNextScreen(final boolean fromSendScreen) {
        // Same call as getCurrentScreen, but without the logging of unusual statuses.
        return getNatConnection().getCurrentScreen(fromSendScreen, getServerTimeout());

    }

    /**
     * Handles screen data response from the server
     */
    public void processNextScreen(final boolean fromSendScreen, final boolean doInput) {
        LOGGER.log(Level.FINE, "processNextScreen");
        int retStat = getNextScreen(fromSendScreen);
        // Status 1 evaluates the screen. Statuses 2 and 3 take the connection's disconnect
        // message, and 4 uses a client timeout message naming getServerTimeout. Any other status
        // is reported as a timeout on the host address, and every status other than 1 ends in
        // handleDisconnect.
        if (retStat == 1) {
            evalHostScreen(doInput);

        } else if (retStat == 2 //
        		|| retStat == 3 //
        		|| retStat == 4) {
            // status 4: client timeout
            if (retStat == 4) {
                setDiconnectionMessage("Natural for Ajax client timeout reached. Timeout was set to " + this.getServerTimeout() + " seconds. ");
            } else {
                setDiconnectionMessage(getNatConnection().getDisconnectionMessage());
            }


            LOGGER.log(Level.FINE, "Disconnect. Status = {0} disconnect message: {1}" , new Object[] {retStat, getDisconnectionMessage()});
            handleDisconnect();

        } else {
            setDiconnectionMessage("Connection to Natural on " + getNatConnection().getHostAddress() + " timed out");
            handleDisconnect();
        }
    }

    /**
     * Returns true if the current host screen is a rich screen; disconnects if
     * no screen could be obtained.
     */
    public boolean isRichScreenType() {
        boolean retVal = false;

        // Reads the screen without initialization. Any status other than 1 disconnects and returns
        // false.
        int sts = getNatConnection().getCurrentScreen(false, getServerTimeout());

        if (sts == 1) {
            String screen = getNatConnection().getScreen();
            NaturalScreen richScreen = new NaturalScreen(screen, this);
            retVal = richScreen.isRichScreenType();
        } else {
            handleDisconnect();
        }
        return retVal;
    }

    /**
     * Handles screen errors.
     */
    public void handleScreenErrors() {
        // checks if it contains errors
        final int screenNum = getPageErrorSize();
        // if yes sends exceptions to server, sets output message
        if (arrayPageErrors != null) {
            // Only the first error is sent to the server as an exception, while the output message
            // lists every error, one per line; types other than 2 and 3 add an empty line. Three
            // errors give the short text "3 Error(s) occurred in page".
            StringBuilder fullMsgBuf = new StringBuilder();
            // first we send the first error to server.
            sendException(getPageError(0));
            for (int i = 0; i < screenNum; i++) {
                NatScreenError screenerror = getPageError(i);
                switch (screenerror.getType()) {
                    case 2:
                        fullMsgBuf.append("An error occurred while setting element '")
                        		  .append(screenerror.getParam1())
                        		  .append("' to '")
                        		  .append(screenerror.getParam2())
                        		  .append('\'');
                        break;
                    case 3:
                        fullMsgBuf.append("An error occurred in page processing. The event '")
                        		  .append(screenerror.getParam1())
                        		  .append("' is unknown.");
                        break;
                }
                fullMsgBuf.append('\n');
            }
            String shortMsg = Integer.toString(getPageErrorSize()) + " Error(s) occurred in page";
            // Stored in the trailer with message type "W".
            setOutputMessage("W", fullMsgBuf.toString(), shortMsg);

            // after sent exception to Natural send data which Natural will expect.
            arrayPageErrors = null;
            // The list is cleared before this call because processNextScreen can reach
            // evalHostScreen and so this method again, which would otherwise resend the same
            // errors. Input evaluation is off for this screen.
            processNextScreen(true, false);
        }
    }

    /**
     * Process the screen.
     */
    public void evalHostScreen(final boolean doInput) {
        // Any page errors recorded by then are handled right after evaluation, which can send an
        // exception and fetch another screen.
        NaturalScreen naturalScreen = new NaturalScreen(getNatConnection().getScreen(), this);
        naturalScreen.evaluateScreen(doInput);
        handleScreenErrors();
    }

    /**
     * Sets a preference whether all open popups for the current page are to be closed by next send action
     * or not.
     */
    public void setCloseAllPopups(boolean closeAll) {
    	// Read by setSwitchToPage when a close empties the modal stack; there it turns into
    	// lastCloseAll and is reset.
    	closeAllPopups = closeAll;
    }

    /**
     * Obtains a preference of all popups to be closed by next send action
     */
    public boolean getCloseAllPopups() {
    	return closeAllPopups;
    }

    /**
     * Checks if there are open popups on the current page.
     */
    public boolean checkOpenPopups() {
    	// True while any modal parent layout remains on the stack.
    	return !modalParentList.empty();
    }

    public void setLastCloseAll(boolean lClA) {
    	lastCloseAll = lClA;
    }

    /**
     * Stores the controller state in serProc for persistence
     */
    public void serialize (SerProcessor serProc) {

        // Logs only when a context exists and it is in HA mode.
        if (context != null && HaConnectionUtil.isHA(context)) {
            HALogger.LOGGER.finest("HA serialize: persist controller state layout="
            		+ m_sLayout + " connected=" + connected + " screenID="
            		+ screenID);
        }

        //set the navigation members
        serProc.setNatCtrl_pageSwitchedFlag(m_pageSwitchedFlag);
        // The values are written field by field; deserialize reads them back under the matching
        // names.
        serProc.setNatCtrl_sDisconnectLayout(m_sDisconnectLayout);
        serProc.setNatCtrl_sLayout(m_sLayout);
        serProc.setNatCtrl_directionRtl(directionRtl);
        serProc.setNatCtrl_lastClose(lastClose);
        serProc.setNatCtrl_lastCloseAll(lastCloseAll);
        serProc.setNatCtrl_lastScreenLegacy(lastScreenLegacy);
        serProc.setNatCtrl_pageClose(pageClose);
        serProc.setNatCtrl_languageChanged(languageChanged);
        serProc.setNatCtrl_dateFormat(dateFormat);
        serProc.setNatCtrl_timeFormat(timeFormat);
        serProc.setNatCtrl_emfm(emfm);
        serProc.setNatCtrl_thSepChar(thSepChar);
        serProc.setNatCtrl_decsep(decsep);
        serProc.setNatCtrl_closeAllPopups(closeAllPopups);
        serProc.setNatCtrl_language(language);
        serProc.setNatCtrl_screenID(screenID);
        serProc.setNatCtrl_modelID(modelID);
        serProc.setNatCtrl_modalParentList(modalParentList);
        serProc.serializeConnectParams(m_connectParams);
        serProc.setNatCtrl_savedScreen(savedScreen);
        serProc.setNatCtrl_connected(connected);

        // The connection state is stored only while connected, and deserialize checks the same
        // restored flag.
        if (connected) {
            // serialize the connection state
            getNatConnection().serialize(serProc);
        }
    }

    /**
     * Restores the controller state from serProc.
     */
    public void deserialize(SerProcessor serProc) {

        // The ids come from the current context; the model id taken from the context is then
        // overwritten by the stored one.
        sessionID = getContext().findSessionId();
        subSessionID = getContext().findSubsessionId();
        modelID = getContext().findAdapterId();


        m_sLayout = serProc.getNatCtrl_sLayout();
        m_sDisconnectLayout = serProc.getNatCtrl_sDisconnectLayout();
        m_pageSwitchedFlag = serProc.getNatCtrl_pageSwitchedFlag();
        directionRtl = serProc.getNatCtrl_directionRtl();
        lastClose = serProc.isNatCtrl_lastClose();
        lastCloseAll = serProc.isNatCtrl_lastCloseAll();
        lastScreenLegacy = serProc.isNatCtrl_lastScreenLegacy();
        pageClose = serProc.isNatCtrl_pageClose();
        languageChanged = serProc.isNatCtrl_languageChanged();
        dateFormat = serProc.getNatCtrl_dateFormat();
        timeFormat = serProc.getNatCtrl_timeFormat();
        emfm = serProc.isNatCtrl_emfm();
        thSepChar = serProc.getNatCtrl_thSepChar();
        decsep = serProc.getNatCtrl_decsep();
        closeAllPopups = serProc.isNatCtrl_closeAllPopups();
        language = serProc.getNatCtrl_language();
        screenID = serProc.getNatCtrl_screenID();

        modelID = serProc.getNatCtrl_modelID();
        connected = serProc.getNatCtrl_connected();
        modalParentList = serProc.getNatCtrl_modalParentList();
        savedScreen = serProc.getNatCtrl_savedScreen();
        // Binds the restored saved screen to this controller.
        savedScreen.init(this);
        m_connectParams = serProc.deserializeConnectParams();

        if (context != null && HaConnectionUtil.isHA(context)) {
            HALogger.LOGGER.finest("HA deserialize: restore controller state layout="
            		+ m_sLayout + " connected=" + connected + " screenID="
            		+ screenID);
        }
        // The connection is restored only for a connected state, with a flag that is true when the
        // context's current layout is natlegacy or natlegacyR, ignoring case.
        if (connected) {
            // deserialize the connection state
        	String layoutName = context.findLayoutName();
        	HALogger.LOGGER.finest("HA deserialize: context.findLayoutName()=" + layoutName);
            // getNatConnection creates the connection here if needed, using the ids just read from
            // the context.
            this.getNatConnection().deserialize(serProc,
            			"natlegacy".equalsIgnoreCase(layoutName) || "natlegacyR".equalsIgnoreCase(layoutName));
        }
    }
}
