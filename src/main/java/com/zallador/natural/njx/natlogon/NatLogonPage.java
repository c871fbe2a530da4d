package com.zallador.natural.njx.natlogon;

import com.zallador.cis.adapter.IMethodProcessorContext;
import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.natural.njx.HaConnectionUtil;
import com.zallador.natural.njx.NatControl;
import com.zallador.natural.njx.openidconnect.IOidcAuthentication;
import com.zallador.natural.njx.ssologin.ApplicAuthentication;
import com.zallador.natural.njx.ssologin.DefaultSSOLogin;
import com.zallador.natural.njx.ssologin.HTTPAuthentication;
import com.zallador.natural.njx.ssologin.SSOLoginInterface;
import com.zallador.natural.unicode.config.NUSessionDetails;
import com.zallador.natural.unicode.config.NatPasswd;
import com.zallador.natural.unicode.config.NjxCrypt;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.config.StyleSheetData;
import com.zallador.natural.unicode.config.UserData;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUException;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;

import commonj.sdo.DataObject;

import java.util.Locale;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;

/**
 * This is the entry point to perform the login to the host program.
 * <p>
 * The login data is taken from the selected session definition, from the Java EE authentication,
 * from the HTTP authentication, from the URL parameters or from the fields of the logon page.
 * OpenID Connect is supported as well.
 * @see com.zallador.natural.njx.natlogon.URLParameters
 * @see com.zallador.natural.njx.ssologin.SSOLoginInterface
 * @see com.zallador.natural.njx.ssologin.DefaultSSOLogin
 */
public class NatLogonPage {
	/**
	 * The page becomes inactive once the logon is continued
	 */
	private boolean pageActive;
	/**
	 * The UI control of the logon page
	 */
	private NatControl m_NatCtrl;
	/**
	 * The SessionList contains information about the session descriptions defined on this screen
	 */
	private SessionList sessList;
	/**
	 * The connection parameters used for the logon
	 */
	private SessionData connectParams;
	/**
	 * True if the page is invoked with URL parameters that can be used to select the session description and provide an initial user id and password
	 */
	private boolean useParameters ;  
	/**
	 * The URL parameters of the page
	 */
	private URLParameters urlParams;
	/**
	 * The servlet context is needed to calculate the list of available style sheets
	 */
	private ServletContext m_servletContext;
	/**
	 * Authentication data of the web server (HTTP authentication)
	 */
	private HTTPAuthentication httpAuthentication;
	/**
	 * If the Java EE web app facility to get a user and password from the Application Server is used, this object is used.
	 */
	private ApplicAuthentication applicAuthentication;
	/**
	 * The login used for the Java EE authentication.
	 */
	private SSOLoginInterface ssoLogin;
	
	/** 
	 * If this flag is set to true, the authentication data is read again when the page is initialized.
	 * It is true the first time the page is called.
	 */
	private boolean userLoggedOut = true;
	
	/**
	 * Calling context, cached so it can be accessed from several methods
	 */
	private IMethodProcessorContext context;

    /**
     * OIDC authentication support
     */
    private IOidcAuthentication m_oidcAuthentication;
    
    /**
     * OIDC login state. 0 means no provider login is running. 1 means the browser was sent to the
     * provider and its response is awaited. 2 means the response was read and the token request
     * and connect are still pending.
     */
    private int                 m_oidcStep = 0;
    
    /**
     * Once set to true this stays true, because the sub session check in handleXciInitAndDefault
     * only runs while it is false.
     */
    private boolean             m_isSubSession = false;
    
    /**
     * Provider response read from the interaction session at step 1. It is consumed and reset to
     * null at step 2.
     */
    private String              m_oidcresponse = null;
    
	private static final NatLogger LOGGER = NatLogger.getLogger(NatLogonPage.class.getName());


    
    /** 
	 * Normal logon return value in {@link NatLogonPage#doConnect(String, boolean)}
	 */
	private static final int LOGON_OK = 0;
	/** 
	 * Logon return value in {@link NatLogonPage#doConnect(String, boolean)} if natural
	 * returned password expired
	 */
	private static final int LOGON_PASSWD_EXPIRED = 1;
	
	// These are used to keep track of the last message set so if needed, we can
	// easily switch back to it from the actual message.
	private String messageType, longMsgText, shortMsgText;
	
	/**
	 * Constructor called from the UI control with a number of session descriptions
	 * @param m_NatCtrl the reference to the UI control
	 * @param m_servletContext the servlet context to find resources
	 */
	public NatLogonPage(NatControl m_NatCtrl, ServletContext m_servletContext) {
		pageActive = true;
		connectParams = new SessionData();
		this.m_NatCtrl = m_NatCtrl;
		httpAuthentication = new HTTPAuthentication();
		applicAuthentication = new ApplicAuthentication();
		useParameters = false;
		this.m_servletContext = m_servletContext;
	}
	
	/**
	 * j2ee login with given user id and password
	 * @param username User Id to log on
	 * @param password Password to log on
	 * @return true if the application authentication is defined after the login
	 * @throws LoginException
	 * @throws NUException 
	 */
	private boolean doJavaEELogin(Object username, Object password) throws LoginException, NUException {
		// Starts as true, so an existing authenticated login is reported as success without
		// logging in again.
		boolean ssoLoginSucceeded = true;
		if (ssoLogin == null || ssoLogin.getLoginContext() == null || ! ssoLogin.isAuthenticated()) {
			if (username == null) {
				username = "";
			}
			if (password == null) {
				password = "";
			}
			String user = username.toString().trim();
			String pwd = password.toString().trim();
			//we call login with the supplied user id and password if there are any
			ssoLogin = new DefaultSSOLogin(user, pwd);
			// The login must come before readAuthentication. The authentication data is read from
			// the request only after the login has run.
			ssoLogin.login(context.findHttpServletRequest());
			applicAuthentication.readAuthentication(m_NatCtrl.getContext().findHttpServletRequest());
			ssoLoginSucceeded = getApplicAuthentication();				
		}
		return ssoLoginSucceeded;
	}

	/**
	 * Get user/password/parms from the web page (sdo graph data).
	 * This is done only when no stored user has been specified
	 * and the sdo graph data contains a user name
	 */
	private void getCredsFromPage(SessionData data, String password) {
		DataObject sdoGraphData = m_NatCtrl.getSdoGraphData();
		boolean uppercase = false;
		String user = ""; 
		Object object = sdoGraphData.get("userName");
		if (object == null) {
			return;
		}
		user = object.toString().trim();
		uppercase = data.isUserUppercase();
		boolean isMF_NSC = data.matchesSessionTypeMF_NSC();
        if (uppercase || isMF_NSC) {
        	// Locale.ENGLISH gives the same upper-case mapping whatever the server's default
        	// locale is. The value is written back so the page shows the user as it will be sent.
        	user = user.toUpperCase(Locale.ENGLISH);
			sdoGraphData.set("userName", user);
		}
		
		// Clear possible validation errors
		sdoGraphData.set("errorTextUser", "");
		//keep encryptionUsed locally in the data element
		connectParams.setPwdCharEnc(data.getPwdCharEnc());
		//keep user locally in the data element
		connectParams.setStoredUser(user, false);
		//keep password in the data element
		connectParams.setPassword(password, false, false);
	}

	/**
	 * 
	 * @return list of possible sessions for the webapp
	 */
	private NUSessionDetails getNuSessionDetailsList() {
		return m_NatCtrl.getSessionDetails();
	}

	/**
	 * Looks up an encrypted credential in the session context and, if not found there,
	 * in the context of the interaction session.
	 */
	private byte[] lookupSavedCredential(String id) {
		// The session context is searched first. The interaction session is only consulted when
		// the value is not found and a session id exists.
		byte[] encUserPw = null; 
		Adapter server = (Adapter)this.m_NatCtrl.getContext();
		ILookupContext ctx = server.findSessionContext();
		encUserPw = (byte[]) ctx.lookup(id,false) ;
		if (encUserPw != null) {
			return encUserPw ;
		}
		String sessionId = this.m_NatCtrl.getSessionID() ;
		if (sessionId == null || sessionId.length() == 0) {
			return null ;
		}
		ILookupContext sessionCtx = InteractionSessionMgrFactory.getInteractionSessionMgr().findSessionContext(sessionId);
		// If the interaction session context is the same object, a second lookup would return the
		// same null.
		if (sessionCtx == null || sessionCtx == ctx) {
			return null ; 
		}
		encUserPw = (byte[]) sessionCtx.lookup(id, false) ;
	
		return encUserPw ;
	}
	/**
	 * Return the global field for page active
	 * @return true if the page is active
	 */
	public boolean isPageActive() {
		return pageActive;
	}
	/**
	 * Set the global field for page active
	 * @param pageActive true if the page is active
	 */
	public void setPageActive(boolean pageActive) {
		this.pageActive = pageActive;
	}
	
	
	/**
     * Check if the HTTP authentication is defined
     * @return true if the HTTP authentication is defined
     */
    public boolean getHttpAuthenticationDefined() {
    	return httpAuthentication.isAuthenticationDefined();  
    }
    
    /**
     * Return the user id of the Application authentication
     * @return the user id of the Application authentication
     */
    public String getApplicAuthUserID() {
    	return applicAuthentication.getAuthUserID();  
    }

    /**
     * Return the HTTP authentication used
     * @return the HTTP authentication used
     */
    public String getHttpAuthUserID() {
    	return httpAuthentication.getAuthUserID();  
    }
    
    /** 
     * Check if the Application authentication is defined
     * @return true if the Application authentication is in place
     */
    public boolean getApplicAuthentication() {
    	return applicAuthentication.isAuthenticationDefined();  
    }

    /**
     * This method is called from doProcess in case xciInit was called.
     */
    private void processInitMethod() throws NUException, LoginException {
		DataObject sdoGraphData = m_NatCtrl.getSdoGraphData();
		
    	// first obtain URL params
    	urlParams = m_NatCtrl.getUrlParameters();
    	if ( urlParams == null)
    	{
    		urlParams = new URLParameters(getNuSessionDetailsList());
    		urlParams.evaluateParameters(sdoGraphData, connectParams);
    	}
    
    	useParameters = urlParams.getUseParameters();
    	if (useParameters)
    	{
    		urlParams.getSessionParam();
    		SessionData connectParams = urlParams.getConnectParams();
    		String suffix = "";
    		// Unless the user is shared, the saved credentials are kept per server. For example,
    		// address "host1" and port "2900" give the keys "natuser_host1_2900" and
    		// "natpw_host1_2900".
    		if (connectParams.getShareSessionUser() == false) {
    			suffix = "_"+connectParams.getServerAddress()+"_"+connectParams.getServerPort();
    		}
    		String natuserKey = "natuser"+suffix;
    		String natpwKey = "natpw"+suffix;
    		
    		byte[] userbuf = lookupSavedCredential(natuserKey);
    		byte[] pwbuf = lookupSavedCredential(natpwKey);
    		String user = null;
    		String pw = null;
    		if (pwbuf != null) {
                pw = NjxCrypt.getInstance().decryptData(pwbuf);
    		}
    		if (userbuf != null) {
                user = NjxCrypt.getInstance().decryptData(userbuf);
    		}
    		// Saved credentials are only taken over when both the user and the password were
    		// found.
    		if(user != null && pw != null) {
    			urlParams.setSavedUserPassword(user, pw);      		
    		}
    		this.connectParams = urlParams.getConnectParams();     		
    		boolean ssoAuthentication = false ;
    		if (this.connectParams.getJavaEEAuthentication()) { 
    			ssoAuthentication = this.getApplicAuthentication() ; 
    		}
    		// The user and password from the URL are only applied when neither HTTP nor Java EE
    		// authentication supplies them.
    		if (!this.httpAuthentication.isAuthenticationDefined() && !ssoAuthentication) {
    			urlParams.setUserPassword();
    		}
    		if (httpAuthentication.isAuthenticationDefined() && this.connectParams.getWebServerAuthentication()) {
    			this.connectParams =  httpAuthentication.setAuthData(this.connectParams);
    		}
    		// This runs after the HTTP data, so Java EE authentication data overrides HTTP data
    		// when both apply.
    		if (ssoAuthentication) {
    			this.connectParams = applicAuthentication.setAuthData(this.connectParams);
    		}
    	}
    	if (m_NatCtrl.getContext().isRunningInWorkplace()) {
    		String sessionID = m_NatCtrl.getSessionID();
    		SessionContext context = InteractionSessionMgrFactory.getInteractionSessionMgr().findCISessionContext(sessionID);
    		String pLibs = context.getPLibs();  // private library concatenation
    		if (pLibs != null) {
    			String parms = PrivateLibraries.processPrivateLibraries(connectParams.getParameters(), pLibs);
    			connectParams.setParameters(parms);
    		}
    		// The language value "Workplace" is replaced by the workplace language: "en" becomes
    		// "1", "de" becomes "2", and any other code is passed on unchanged.
    		if (connectParams.getLanguage().equals("Workplace")) {
    			String lan = context.getLanguage();
    			if (lan.equals("en")) 
    				lan = "1";
    			else if (lan.equals("de")) 
    				lan = "2";
    			connectParams.setLanguage(lan);
    		}
    	}
    	sdoGraphData.set("versionInfo", m_NatCtrl.getVersionInfo());
    }

    /**
     * Handles the xciInit and xciProcessAsDefault method.
     * @param firstTime
     * @throws NUException
     */
    private void handleXciInitAndDefault (boolean firstTime, String methodName) throws NUException, LoginException{
        // Load/update styleSheetList 
 		StyleSheetList styleSheetList =  new StyleSheetList(m_NatCtrl, m_servletContext);
 		
 		// Passed inverted to buildSessionList, so the session list only keeps messages when they
 		// were not cleared here.
 		boolean messagesCleared = false;
		if (!m_NatCtrl.getLanguageChanged()) {
			// Unless only the language was changed, the previous messages are cleared.
			messagesCleared = true;
			setOutputMessage("", "", "");
		}
		// The flag is reset so that the next request clears messages again unless the language
		// changes again.
		m_NatCtrl.setLanguageChanged(false);
 		
 		// This is true on the first call and after logoutUser. The authentication is then read
 		// again from the current request.
 		if (userLoggedOut ) {
			try {
				httpAuthentication.readAuthentication(m_NatCtrl.getContext().findHttpServletRequest());
				applicAuthentication.readAuthentication(m_NatCtrl.getContext().findHttpServletRequest());
			} catch (NUException e) {
				LOGGER.log(Level.WARNING, "Error during reread authentication", e);
				setOutputMessage("W",e.toString(),e.getMessage());
			}
        	// The flag is reset even if rereading failed, so the failure is reported once and not
        	// on every request.
        	userLoggedOut = false;
        }
 		
    	// URL parameters and workplace settings are evaluated only on the first call or an
    	// explicit xciInit, not on later xciProcessAsDefault calls.
    	if ((firstTime || methodName.equalsIgnoreCase("xciInit")))	{
    		processInitMethod();
    	}
		
		if (! connectParams.getUseStyleSheet()) {
			styleSheetList.buildStyleSheetList(methodName, "resources/natural.css",firstTime);
		}
		
		// With URL parameters the session comes from the URL, so no list is built here.
		if (! useParameters ) {
			// SessionList
			SessionData selectedSession = sessList.buildSessionList(context, methodName, null, (messagesCleared ? false : true));
			// take over the OIDC setting of the selected session
			connectParams.setUseOidc(selectedSession.getUseOidc());
		}
		
		if (! m_isSubSession) {
			// detect whether the page runs as a sub session
			String[] pageInitParam = context.findHttpServletRequest().getParameterMap().get("PAGEINITPARAM");
			// The page counts as a sub session when PAGEINITPARAM contains "NOTHING" after its
			// first character, or when it runs in the workplace.
			m_isSubSession = pageInitParam != null && pageInitParam.length > 0 && pageInitParam[0].indexOf("NOTHING") > 0;
            if (! m_isSubSession) {
                // are we running in workplace?
            	m_isSubSession = m_NatCtrl.getContext().isRunningInWorkplace();
            }
		}
		// OIDC continuation only happens on later calls, after doConnect has redirected to the
		// provider and set the step.
		if (!firstTime && "true".equalsIgnoreCase(connectParams.getUseOidc())) {
		    // Step 1 fetches the provider response and asks the client to refresh with
		    // xciProcessAsDefault. That call comes back here with step 2. The early return skips
		    // the URL parameter connect and the saved message display.
		    if (m_oidcStep == 1) {
                m_oidcresponse = (String) InteractionSessionMgr.s_singleton.getSession(m_NatCtrl.getSessionID(), "", false)
                        .getLookupContext().lookup("compositeintegrator/oidcresponse", false);
		        LOGGER.fine("received response oidc provider");
                // goto the next step, 
                DataObject sdoGraphData = m_NatCtrl.getSdoGraphData();
                sdoGraphData.setBoolean("xciclientrefresh", true);
                sdoGraphData.set("xcitriggerevent", "xciProcessAsDefault");
                sessList.visibleOidcSubpage(false);
                m_oidcStep = 2;
		        return;
		    }
		    if (m_oidcStep == 2 && m_oidcresponse != null) {
		        String response = m_oidcresponse;
		        // The response is removed so that a later request cannot consume it a second time.
		        m_NatCtrl.getContext().findSessionContext().unbind("compositeintegrator/oidcresponse");
		        m_oidcresponse = null;
		        if (m_oidcAuthentication.isSuccessAuthenticationRequest(response)) {
		            String trustFileName = getNuSessionDetailsList().getTrustFileName();
                    String trustFilePW   = getNuSessionDetailsList().getTrustFilePassword();
                    // An empty trust file name falls back to the default trust store of the
                    // running JRE.
                    if (trustFileName.length() == 0) {
                        trustFileName = System.getProperty("java.home") + "/lib/security/cacerts";
                    }
                    try {
                        // A null trust file password is passed on as null, without decryption.
                        if (trustFilePW != null) {
                            trustFilePW = NatPasswd.decryptPasswordOS_configtool(trustFilePW, "UTF-8");
                        }
                    } catch (Exception e) {
                        // Decryption is not possible; add an error message
                        LOGGER.severe("Unable to decrypt trust file password. Exception: " + e.getMessage());
                        String errorMessage = e.getMessage();
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            errorMessage = "Unable to decrypt trust file password.";
                        }
                        setOutputMessage("E", errorMessage, errorMessage);
                        showSavedOutputMessage(); 
                        m_oidcStep = 0;
                        return;
                    }
		            m_oidcAuthentication.sendTokenRequest(trustFileName, trustFilePW);
	                
                    String idToken = m_oidcAuthentication.getIdToken();
                    if (idToken == null || idToken.isEmpty()) {
                        String message = "No token received from OIDC Provider";
	                    setOutputMessage("E", message, message);
                        showSavedOutputMessage();
                    }
                    else {
                        String natUser = m_oidcAuthentication.getNatuserNameFromToken();
                        // The user from the token replaces the stored user only when it is not
                        // empty.
                        if (natUser != null && natUser.length() > 0) {
                            connectParams.setStoredUser(natUser, true);
                        }
                        connectParams.setSsoToken(idToken);
                        connectParams.setSsoTokenType(SessionData.TokenType.TOKEN_TYPE_OIDC);
                    
	                    // The page values are re-read only when the session was not selected by
	                    // URL parameters. During this call the step is still 2, so doConnect skips
	                    // the provider redirect and connects.
	                    doConnect(methodName, (useParameters ? false : true));
                    }
                }
		        else {
		            String errorMessage = m_oidcAuthentication.getAuthenticationError();
		            if (errorMessage == null || errorMessage.isEmpty()) {
		                errorMessage = "No Authorization Code received";
		            }
                    setOutputMessage("E", errorMessage, errorMessage);
                    showSavedOutputMessage();
		        }
		        // The step is reset whatever the outcome, so the next connect starts a new
		        // provider login.
		        m_oidcStep = 0;
		        return;
		    }
		}

    	if (useParameters)
    	{
    		// For invalid URL parameters, the connect controls are hidden. A fallback session list
    		// is only built when the session name parameter is absent or valid.
    		if ( urlParams.isValid() ) {
    			doConnect(methodName, false);
    		}else {
    			sessList.visibleConnectDetailPanel(false);
    			sessList.visibleLogonMsgPanel(false);
    			sessList.visibleSetPasswordPanel(false);
    			sessList.visibleConnectButton(false);		
    			String nsessionId = connectParams.getSessionName();	
    			String errmsg = "";
    			if (urlParams.isNatSessionParamUsed() && (! urlParams.isNatSessionParamValid())) {
    				errmsg += "Cannot connect. The session name "+nsessionId+" is invalid\n";
    			}else {
    				// Load as alternative a valid SessionList
    				sessList.buildSessionList(context, methodName, connectParams, false);				
    			}
    			if (urlParams.isNatSessionParamUsed())				
    				sessList.visibleSession(false);

    			if (errmsg.length() > 0) {
    				setOutputMessage("E", errmsg, errmsg);
    			}
    		}
    	}

        // Repeats the last message set through setOutputMessage so it is shown again after the
        // page is rebuilt.
        if (methodName.equalsIgnoreCase("xciProcessAsDefault")) {
            showSavedOutputMessage();
        }
    }
    
    /**
     * Logout user.
     */
    private void logoutUser() {
	    SessionData selectedSession = sessList.getSelectedSession();
		boolean ssoAuthentication = selectedSession.getJavaEEAuthentication();
		boolean httpAuthentication = selectedSession.getWebServerAuthentication() ;  
		
        try {
        	m_NatCtrl.logout(ssoAuthentication,httpAuthentication);
        } catch (LoginException e) {
        	LOGGER.log(Level.FINE, "logoutUser", e);
        }
        
        String newUrl = "/cisnatural/NatLogon";
        // The user is returned to the same logon layout variant they came from.
        if(m_NatCtrl.getCurrentLayoutName().equalsIgnoreCase("/cisnatural/NatLogonR")) {
            newUrl = "/cisnatural/NatLogonR";
        }
        
		m_NatCtrl.setSwitchToPage(newUrl, "default", "", false);
        
		// Forces the authentication to be read again on the next init of the page.
		userLoggedOut = true;
    } 
	
	/**
     * Processes the events of the logon page.
     * @param context
     * @param firstTime
     * @throws NUException
     */
    public void doProcess(IMethodProcessorContext context, boolean firstTime) throws NUException, LoginException {
        this.context = context;
    	String methodName = m_NatCtrl.getMethodName();
    	// A different session selection discards any OIDC state and is then handled like
    	// xciProcessAsDefault.
    	if (methodName.equalsIgnoreCase("onSessionidChanged")) {
        	m_NatCtrl.getContext().findSessionContext().unbind("compositeintegrator/oidcauthentication");
        	m_oidcAuthentication = null;
        	m_oidcStep = 0;
    	    methodName = "xciProcessAsDefault";
    	}
    	if (methodName.equalsIgnoreCase("xciInit") || methodName.equalsIgnoreCase("xciProcessAsDefault")) {
            // The session list is rebuilt on each init or default call from the current session
            // details.
            sessList = new SessionList(m_NatCtrl, getNuSessionDetailsList(), this);
 		    handleXciInitAndDefault(firstTime, methodName);
    	}
    	else if (methodName.equalsIgnoreCase("onContinue")) {
    		m_NatCtrl.evalHostScreen(false);

    		pageActive = false;
    	} 
    	else if (methodName.equalsIgnoreCase("onDisconnect")) {  
   			// The page switch is requested before the host connection is closed.
   			m_NatCtrl.setSwitchToPage(m_NatCtrl.getDisconnectLayoutName(), "default", "", false);
    		// Disconnecting from host
   			m_NatCtrl.disconnectFromHost();
    	} 
    	else if (methodName.equalsIgnoreCase("onConnect")) {
            doConnect(methodName, true);
    	}
    	else if (methodName.equalsIgnoreCase("logoutUser")) {
            logoutUser();
        }
    }

    /**
     * Get current user and password from the page or the authentication in place
     * @param session
     * @return the session data object
     * @throws NUException 
     * @throws LoginException
     */
    private SessionData getCredentials(SessionData session) throws NUException, LoginException {
		boolean useApplicAuthentication = false;
		boolean useHttpAuthentication = false;

		// Java EE authentication takes precedence. HTTP authentication is only considered when the
		// session does not use Java EE, and only used when the session allows web server
		// authentication.
		if (session.getJavaEEAuthentication()) {
			// The Java EE authentication is used. First get the information if it is available
			useApplicAuthentication = getApplicAuthentication();
		} else if (getHttpAuthenticationDefined()) {
			useHttpAuthentication =  session.getWebServerAuthentication();
		}

		DataObject sdoGraphData = m_NatCtrl.getSdoGraphData();

		Object userName = sdoGraphData.get("userName");
		Object password = sdoGraphData.get("password");

		// The password is removed from the page data right after it is read, so it is not sent
		// back to the client.
		sdoGraphData.set("password", "");
		if (connectParams.getJavaEEAuthentication()) {
			// If not yet authenticated, log in with the page values. If already authenticated, log
			// out and log in again with the user and password of the existing authentication.
			if (!useApplicAuthentication && !m_NatCtrl.isSSOAuthenticated()) {
				useApplicAuthentication = doJavaEELogin(userName, password);
			} else if (useApplicAuthentication) {
		 		m_NatCtrl.logout(useApplicAuthentication, useHttpAuthentication) ;
				useApplicAuthentication = doJavaEELogin(applicAuthentication.getAuthUserID(), applicAuthentication.getAuthPassword());
			}
		}
		// The order of precedence is Java EE, then HTTP, then the stored user of the session, then
		// the page values, then no user.
		if (useApplicAuthentication) {
			connectParams =applicAuthentication.setAuthData(connectParams);
		} else if (useHttpAuthentication) {
			connectParams =httpAuthentication.setAuthData(connectParams);
		} else {
			if (session.getUseStoredUser()) {
				connectParams.setStoredUser(session.getStoredUser(), false);
				connectParams.setPwdCharEnc(session.getPwdCharEnc()); 
				if (session.getUseStoredPassword()) {
					connectParams.setPassword(session.getPassword(), false, false);
				}
				else {
					// Without a stored password, the password is taken from the user list entry
					// whose name matches the stored user.
					UserData userData = getNuSessionDetailsList().getUserArrayEntryByName(session.getStoredUser());
					if (userData != null) {
						connectParams.setPassword(userData.getPassword(), false, false);
					} else {
						connectParams.setPassword((String) password, false, false);
						sdoGraphData.set("password", "");
					}
				}			
			} else if (userName != null) {
				String pwd = "";
				if (password != null) {
					pwd = password.toString();
				}
				getCredsFromPage(session, pwd);
			} else {
	            // With OIDC the user is kept, because it may come from the token. Only the
	            // password is cleared.
	            if ("true".equalsIgnoreCase(connectParams.getUseOidc())) {
	                connectParams.setPassword("", false, false);
	            }
	            else {
					connectParams.setStoredUser("", false);
					connectParams.setPassword("", false, false);
				}
			}
		}
		return session;
	}
	
	/**
	 * Get connection data from graph or session + overrides
	 * @return true if all data is available
	 */
    private boolean getConnectValues()
	{
		boolean retVal = true;
		try {
			// obtain current UI control data
			DataObject sdoGraphData = m_NatCtrl.getSdoGraphData();
			
			SessionData selSessionData = null;
			if (useParameters)
			{
				// With URL parameters the connection parameters themselves serve as the selected
				// session.
				selSessionData = this.connectParams;
			}
			else 
			{
				String unknownSelSessionData = null;
				
				// The page either has a sessionName field or an index in sessionIDval. A
				// non-numeric index throws an exception, which the generic handler below reports.
				if (sdoGraphData.getType().getProperty("sessionName") != null)
				{
					unknownSelSessionData = (String) sdoGraphData.get("sessionName");
					selSessionData = m_NatCtrl.getSessionDetails().getSessionArrayEntryByName(unknownSelSessionData);				
				} 
				else
				{
					int idx = Integer.parseInt( (String) sdoGraphData.get("sessionIDval"));
					selSessionData = getNuSessionDetailsList().getSessionArrayEntry(idx);
				}
			}

			if (selSessionData.getJavaEEAuthentication () || getHttpAuthenticationDefined()) {
				LOGGER.fine("Logon to Natural using a JAAS login module");
			} else {
				LOGGER.fine("Logon directly to Natural");
			}
			
			//remember from saved sessionData:
			connectParams.setJavaEEAuthentication (selSessionData.getJavaEEAuthentication());
			connectParams.setSaveSessionUser(selSessionData.getSaveSessionUser());
			connectParams.setShareSessionUser(selSessionData.getShareSessionUser()) ;
			// For each setting, a "use" flag means the session definition fixes the value.
			// Otherwise the value is taken from the page.
			if (selSessionData.getUseServerDetails())
			{
				// not changeable
				connectParams.setServerAddress(selSessionData.getServerAddress());
				connectParams.setServerPort(selSessionData.getServerPort());
			}
			else
			{
				// get from page
				Object tempHostAddress = null;
				String hostAddress = "";
				Object tempHostPort = null;
				String hostPort = "";
				tempHostAddress =  sdoGraphData.get("hostAddress");
				if (tempHostAddress != null)
					hostAddress = tempHostAddress.toString().trim();
				tempHostPort =  sdoGraphData.get("hostPort");
				if (tempHostPort != null)
					hostPort = tempHostPort.toString().trim();

				// A missing host or port marks the logon as failed, but the remaining values are
				// still collected.
				if ((hostAddress.length() == 0) || (hostPort.length() == 0)) {
					sdoGraphData.set("errorTextHostPort", "Enter the host name and port values, please. These fields are mandatory.");						
					retVal =  false;
				} else {
				
					sdoGraphData.set("errorTextHostPort", "");
					connectParams.setServerAddress(hostAddress);
					connectParams.setServerPort(hostPort);
				}
			}
			// Called after the server address is set. A LoginException from here is reported by
			// the handler below.
			selSessionData = getCredentials(selSessionData);
			// application
			if (selSessionData.getUseNaturalApp())
			{
				// not changeable
				connectParams.setNaturalApp(selSessionData.getNaturalApp());
			}
			else
			{
				//otherwise take the value from the html page
				Object tempNatApplic = null;
				String natApplic = "";
				tempNatApplic =  sdoGraphData.get("natApplic");
				if (tempNatApplic != null)
					natApplic = tempNatApplic.toString().trim();
				connectParams.setNaturalApp(natApplic);
			}
			
			// parms
			if (selSessionData.getUseParameters()) {
				// not changeable
				connectParams.setParameters(selSessionData.getParameters());
			}
			else
			{
				String natParams = (String) sdoGraphData.get("natParameters");
				connectParams.setParameters(natParams);
			}

			// custom info
			if (selSessionData.getUseCustomInfo()) {
				// not changeable
				connectParams.setCustomInfo(selSessionData.getCustomInfo());
			}
			else
			{
				String customInfo = (String) sdoGraphData.get("customInfo");
				connectParams.setCustomInfo(customInfo);
			}

				// language
			if (selSessionData.getUseLanguage()) {
				// not changeable
				connectParams.setLanguage(selSessionData.getLanguage());
			}
			else
			{
				String selectedValue = (String) sdoGraphData.get("languageCombo");
				connectParams.setLanguage(selectedValue);
			}

			// stylesheet
			if (selSessionData.getUseStyleSheet()) {
				// not changeable
				connectParams.setStyleSheet(selSessionData.getStyleSheet());
			}
			else
			{
				String selectedValue = null;
				if (sdoGraphData.getType().getProperty("comboWebIOValue") != null) { 
					selectedValue = (String) sdoGraphData.get("comboWebIOValue");
				} else {
					String selectedIndex = (String) sdoGraphData.get("comboWebIO");
					if (selectedIndex != null) { 
						selectedValue = new StyleSheetData(m_servletContext).getStyleSheetNameByIndex(Integer.valueOf(selectedIndex));
					}
				}
				// When no style sheet is chosen, the current style sheet is kept.
				if (selectedValue != null) {
					connectParams.setStyleSheet(selectedValue);
				}
			}

			setSessionDefinitions(selSessionData);

	    	if (selSessionData.getScreenRows() != null)
				connectParams.setScreenRows(selSessionData.getScreenRows());
	    	if (selSessionData.getScreenColumns() != null)
				connectParams.setScreenColumns(selSessionData.getScreenColumns());
			connectParams.setProtocol(selSessionData.getProtocolVersion().toString());
			if (selSessionData.getUseServerTimeout()) 
				connectParams.setServerTimeout(selSessionData.getServerTimeout());
			connectParams.setInitTimeout(selSessionData.getInitTimeout());
			// If convertFrom and convertTo are defined in session list, use them
			if (selSessionData.getConvertFrom().length() > 0)
				connectParams.setConvertFrom(selSessionData.getConvertFrom());
			if (selSessionData.getConvertTo().length() > 0)
				connectParams.setConvertTo(selSessionData.getConvertTo());
			connectParams.setTraceFlag(selSessionData.getTraceFlag());
			connectParams.setFillerCharacter(selSessionData.getFillerCharacter());
			connectParams.setApplicationName(selSessionData.getApplicationName());
			connectParams.setUseSSL(selSessionData.getUseSSL());
			connectParams.setUseOidc(selSessionData.getUseOidc());
			connectParams.setSessionType(selSessionData.getSessionType());
			connectParams.setPwdCharEnc(selSessionData.getPwdCharEnc());
			
			String newPwd =	(String)sdoGraphData.get("newPassword");
			String repPwd = (String)sdoGraphData.get("repNewPassword");
			// A new password is only taken over when it is not empty and both entries match. A
			// mismatch blocks the connect.
			if (newPwd != null && newPwd.length() > 0) {
				if (!newPwd.equals(repPwd)) {
					sdoGraphData.set("setPasswordVal","The passwords do not match");
					retVal = false;
				} else {
					sdoGraphData.set("setPasswordVal","");
					connectParams.setNewPassword(newPwd);
				}
			}
			else {
				String setpwd = ""; // value is not used
			}
		}catch (LoginException e) {
			String logoutMessage = e.getMessage();
			String userMessage = "Logon to Natural failed: ";
			if (logoutMessage != null) {
				userMessage += logoutMessage;
			} else {
				userMessage += "LoginException";
			}
			// The long text holds the message and stack trace. The short text holds only the user
			// message.
			StringBuilder sb = new StringBuilder(2000);
			sb.append(userMessage).append(":\n\n");
			sb.append("LoginException occurred while processing logon page: \n");
			sb.append(logoutMessage).append("\n\n");
			sb.append("Stack trace:\n");
			StackTraceElement[] stack = e.getStackTrace();
			for (StackTraceElement e2 : stack) {
				sb.append(e2).append('\n');
			}
			LOGGER.log(Level.FINE, "LoginException while the to login {0}", e);
			setOutputMessage("E", sb.toString(), userMessage);
			retVal = false;
		} catch (Exception e) {
			LOGGER.logSevereException(this.getClass().getName(), "getConnectValues",e);
			StringBuilder sb = new StringBuilder(200);
			sb.append("Exception occurred while processing logon page: \n");
			sb.append(e.getMessage()).append('\n');
			sb.append("Stack trace:\n");
			StackTraceElement[] stack = e.getStackTrace();
			for (StackTraceElement e2 : stack) {
				sb.append(e2).append('\n');
			}
			setOutputMessage("E", sb.toString(), e.toString());
			retVal = false;
		}
		return retVal;
	}

	/** copies the connection values into the UI control
	 * @param selSessionData
	 */
	private void setSessionDefinitions(SessionData selSessionData) {
		m_NatCtrl.setConnectParams(selSessionData);
	}
	
	/**
	 * After the delivery of the initial page, we can do a connect
	 */
	private int doConnect(String methodname, boolean allowJavaEEShowPage) {
		// -1 is returned for every outcome without a host connection, including the start of an
		// OIDC provider login.
		int retValue = -1;
		NUHandShakeResponseDef handShakeResp = null;
		try {
			boolean retVal = true;
			
			//get connection data
			if (allowJavaEEShowPage)
			{
				retVal = getConnectValues();
			}
			else  
			{ 
				
				// Without the page, the Java EE login is repeated with the stored values. OIDC
				// sessions skip this step.
				if (connectParams.getJavaEEAuthentication() && retVal && (! "true".equalsIgnoreCase(connectParams.getUseOidc()))) {
					boolean ssoLoginSucceded = getApplicAuthentication();
					if (!ssoLoginSucceded && !m_NatCtrl.isSSOAuthenticated()) {
						ssoLoginSucceded = doJavaEELogin(connectParams.getStoredUser(), connectParams.getPassword());
					} else if (ssoLoginSucceded) {
						m_NatCtrl.logout(ssoLoginSucceded, false);
						ssoLoginSucceded = doJavaEELogin(applicAuthentication.getAuthUserID(), applicAuthentication.getAuthPassword());
					}	
					if (ssoLoginSucceded)
						connectParams = applicAuthentication.setAuthData(connectParams);
				}
				
				setSessionDefinitions(connectParams);
			}

			// OpenID Connect: obtain the authentication object and start the login at the provider if needed
			if (retVal && "true".equalsIgnoreCase(connectParams.getUseOidc()) && m_oidcStep == 0) {
	            try {
	                // The authentication object is kept in the session context. It is created by
	                // class name when absent, so the class is only loaded when OIDC is used. Any
	                // failure removes it and ends the logon with an error message.
	                m_oidcAuthentication = (IOidcAuthentication) m_NatCtrl.getContext().findSessionContext().lookup("compositeintegrator/oidcauthentication", false);
	                if (m_oidcAuthentication == null) {
                        m_oidcAuthentication = (IOidcAuthentication)Class.forName("com.zallador.natural.njx.openidconnect.NJXOidcAuthentication").newInstance();
	                    m_NatCtrl.getContext().findSessionContext().bind("compositeintegrator/oidcauthentication", m_oidcAuthentication);
	                }
                }
                catch (Throwable e) {
                    m_NatCtrl.getContext().findSessionContext().unbind("compositeintegrator/oidcauthentication");
                    LOGGER.log(Level.SEVERE, "OIDC support not properly installed", e);
                    m_oidcAuthentication = null;
                    StringBuilder sb = new StringBuilder(200);
                    sb.append("Exception occurred while processing logon page: \n");
                    sb.append(e.getMessage()).append('\n');
                    setOutputMessage("E", sb.toString(), e.getMessage());
		            return retValue;
                }

                boolean startLoginGUI = true;
                // In a sub session, an unexpired, non-empty id token is reused without a new
                // provider login.
                if (m_isSubSession) {
    	            // in a sub session an already obtained, not expired id token is simply used
 	                startLoginGUI = m_oidcAuthentication.isIdTokenExpired();
 	                if (!startLoginGUI) {
 	                    String idtoken = m_oidcAuthentication.getIdToken();
                         if (idtoken == null || idtoken.isEmpty()) {
                             startLoginGUI = true;
                         } else {
                             
 	                            String natuserName = m_oidcAuthentication.getNatuserNameFromToken();
 	                            if (natuserName != null && natuserName.length() > 0) {
 	                                connectParams.setStoredUser(natuserName, true);
 	                            }
                             connectParams.setSsoToken(idtoken);
                             connectParams.setSsoTokenType(SessionData.TokenType.TOKEN_TYPE_OIDC);
                             
 	                        }
 	                    }
                } if (startLoginGUI) {
                    if (m_oidcAuthentication != null) {
                        // set up attributes on the oidcAuthentication object
                        m_oidcAuthentication.setOidcAuthorizationEndpoint(getNuSessionDetailsList().getOidcAuthorizationEndpoint());
                        m_oidcAuthentication.setOidcTokenEndpoint(getNuSessionDetailsList().getOidcTokenEndpoint());
                        m_oidcAuthentication.setOidcLogoutEndpoint(getNuSessionDetailsList().getOidcLogoutEndpoint());
                        m_oidcAuthentication.setClientID(getNuSessionDetailsList().getOidcClientID());
                        m_oidcAuthentication.setClientSecret(getNuSessionDetailsList().getOidcClientSecret());
                        m_oidcAuthentication.setNatuserClaim(getNuSessionDetailsList().getOidcNatuserClaim());
                        m_oidcAuthentication.setNatuserrememailsuffix(getNuSessionDetailsList().getOidcNatuserrememailsuffix());
                        m_oidcAuthentication.setScopeemail(getNuSessionDetailsList().getOidcScopeemail());
                        m_oidcAuthentication.setScopeprofile(getNuSessionDetailsList().getOidcScopeprofile());
                        m_oidcAuthentication.setClaim1(getNuSessionDetailsList().getOidcClaim1());                        
                        m_oidcAuthentication.setClaim2(getNuSessionDetailsList().getOidcClaim2());                        
                        DataObject sdoGraphData = m_NatCtrl.getSdoGraphData();
                        sdoGraphData.setBoolean("xciclientrefresh", true);
                        
                        StringBuilder sdo = new StringBuilder();
                        if (! m_isSubSession) {
                            // The top window is sent to the provider. The return URL replaces
                            // "Connector" in the request URL, so ".../Connector" becomes
                            // ".../OpenidConnectRequest".
                            sdo.append("javascript:top.preventNextSessionUnload();");
                            sdo.append("top.location.href='");
                            String returnURL = context.findHttpServletRequest().getRequestURL().toString().replaceFirst("Connector", "OpenidConnectRequest");
                            sdo.append(m_oidcAuthentication.getProviderRedirectUrlUseState(m_NatCtrl.getSessionID(), m_NatCtrl.getSubSessionID(), context.findLayoutName(), returnURL));
                            sdo.append("';");
                            sdoGraphData.set("xcitriggerevent", sdo.toString());
                            LOGGER.log(Level.FINE, "xcitriggerevent: {0}", sdo.toString());
                        }
                        else {
                            // In a sub session, the connect controls are hidden and the provider
                            // request is shown in the OIDC subpage. The return URL is marked with
                            // subpage=true.
                            sessList.visibleConnectDetailPanel(false);
                            sessList.visibleLogonMsgPanel(false);
                            sessList.visibleSetPasswordPanel(false);
                            sessList.visibleConnectButton(false);        
                            sessList.visibleOidcSubpage(true);
                            sdo= new StringBuilder();
                            String returnURL = context.findHttpServletRequest().getRequestURL().toString().replaceFirst("Connector", "OpenidConnectRequest?subpage=true");
                            sdo.append(m_oidcAuthentication.getProviderRedirectUrlUseState(m_NatCtrl.getSessionID(), m_NatCtrl.getSubSessionID(), context.findLayoutName(), returnURL));
                            sdoGraphData.set("oidcrequest", sdo.toString());
                            LOGGER.log(Level.FINE, "oidcrequest: {0}", sdo.toString());
                        }
                        // This makes the next non-first call read the provider response.
                        m_oidcStep = 1;
                    }
		            return retValue;
                }
			}
			if (retVal) {
				if (HaConnectionUtil.isHA(context)) {
					// In HA mode, stale disconnect markers are cleared before a new host
					// connection is opened.
					m_NatCtrl.clearStaleDisconnectMarkersForHAOpen();
				}
				Integer maxProtocol = connectParams.getProtocolVersion();
				int newretValue = -1;
				// Code 7 retries with the next lower protocol version. For example, a rejected
				// version 3 is tried as 2, then 1. Below 1 the loop stops and 7 is returned.
				do {
					newretValue = m_NatCtrl.connectToHost(connectParams);
					// The init response is only read after a successful connect. Otherwise
					// handleResponse gets the previous response, or null.
					if (newretValue == 0) {
						handShakeResp = m_NatCtrl.getInitResponse(connectParams.getProtocolVersion(), connectParams.getInitTimeout());
					}
					newretValue = ConnectResponse.handleResponse(m_NatCtrl, this, handShakeResp, connectParams, allowJavaEEShowPage);
					// 7: retry with a lower protocol version
					if (newretValue == 7) {
						maxProtocol = connectParams.getProtocolVersion();
						maxProtocol = maxProtocol - 1;
						if (maxProtocol.intValue() < 1) {
							LOGGER.severe("All server protocol versions are not accpeted!!!");
							break;
						}
						connectParams.setProtocol(maxProtocol.toString());
					}
				} while (newretValue == 7);
				retValue = newretValue;
			} else {
				retValue = -1;
			}
			// The session list is rebuilt only for a nonzero start status of the handshake and
			// only when no URL parameters are used. An expired password passes true.
			if (handShakeResp != null && ! useParameters && handShakeResp.getStartNatStatus() != 0) {
				if (retValue == LOGON_PASSWD_EXPIRED)	{
					sessList.buildSessionList(context, methodname, null, true);
				}else {
					sessList.buildSessionList(context,methodname, null, false);
				}
			}
		} catch (Exception e) {
			LOGGER.logWarnException(this.getClass().getName(), "doConnect",e);
			StringBuilder sb = new StringBuilder(200);
			sb.append("Exception occurred while processing logon page: \n");
			sb.append(e.getMessage()).append('\n');
			setOutputMessage("E", sb.toString(), e.getMessage());
		}
 		return retValue;
	}
	
	/**
	 * Set the output Message
	 * @param msgtype msg type
	 * @param longmsg long text 
	 * @param shortmsg short text (title) 
	 */
	public void setOutputMessage(String msgtype, String longmsg, String shortmsg) {
		m_NatCtrl.setOutputMessage(msgtype, longmsg, shortmsg);
		// The message is kept so that showSavedOutputMessage can show it again after the page is
		// rebuilt.
		messageType = msgtype;
		longMsgText = longmsg;
		shortMsgText = shortmsg;
	}
	
	private void showSavedOutputMessage() {
		// Shows the last message set through setOutputMessage again.
		m_NatCtrl.setOutputMessage(messageType, longMsgText, shortMsgText);
	}
	
	public SessionList getSessList() {
		return sessList;
	}
	
	  
}
