/*
 * Builds the HTML page that opens a CIS page in the browser, for both GET and POST requests. doGet
 * buffers everything appendContent produces before sending it. appendContent reads all request
 * parameters into one map through findQueryParameters. It may then let generateHTML store a page
 * read from DOCURL and rewrite the map's PAGEURL and SESSIONID entries. After that it settles the
 * session and subsession ids, CSS, popup and workplace settings and passes them to
 * ServletIntegration.appendOpenCIPage. New session ids come from a session id manager if one
 * exists, otherwise from SerPersister or a class-wide counter.
 */
package com.zallador.cis.server;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.server.util.WebResourceReader;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.UniqueIdMgmt;
import com.zallador.cis.workplace.IMFWorkplace;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that answers the request for a CIS page and writes the HTML which opens that page.
 * 
 */
public class StartCISPage extends HttpServlet {
    /**
     * Last number handed out by the fallback id generator; it starts at 0, so the first fallback
     * id is "CASA1".
     */
    private static long s_sessionIdCounter = 0;

    // URL parameters
    final static public String ULB_POPUPCLOSED     = "POPUPCLOSED";
    final static public String ULB_REMOVESESSION   = "REMOVESESSION";
    /**
     * The one unload behaviour this servlet sets itself, in the workplace branch, when a MODELID
     * is present or the workplace is an IMFWorkplace.
     */
    final static public String ULB_NOTHING         = "NOTHING";
    /**
     * Values for the CENTRALLIB parameter; of these only LIB_PARENTSUBFRAME is chosen here, for
     * IMFWorkplace pages.
     */
    final static public String LIB_PARENTPARENT    = "PP";
    final static public String LIB_IP              = "IP";
    final static public String LIB_PARENTSUBFRAME  = "PS";
    final static public String LIB_POPUP           = "POP";
    /**
     * Keys into the map from findQueryParameters, whose keys are the parameter names exactly as
     * sent, so the lookups are case-sensitive.
     */
    final static public String PAR_PAGEURL         = "PAGEURL";
    final static public String PAR_SESSIONID       = "SESSIONID";
    final static public String PAR_SUBSESSIONID    = "SUBSESSIONID";
    final static public String PAR_MODELID         = "MODELID";
    final static public String PAR_SESSIONSTAMP    = "SESSIONSTAMP";
    final static public String PAR_ONUNLOADBEHAVIOUR = "ONUNLOADBEHAVIOUR";
    final static public String PAR_LEAVETOPAGE     = "LEAVETOPAGE";
    final static public String PAR_DEFAULTCSS      = "DEFAULTCSS";
    final static public String PAR_SESSIONCSS      = "SESSIONCSS";
    final static public String PAR_SESSIONBMCSS    = "SESSIONBMCSS";
    final static public String PAR_ISPOPUP         = "ISPOPUP";
    final static public String PAR_LANGUAGE        = "LANGUAGE";
    final static public String PAR_POPUPTITLE      = "POPUPTITLE";
    final static public String PAR_CENTRALLIB      = "CENTRALLIB";
    final static public String PAR_FRAMEBUFFERSIZE = "FRAMEBUFFERSIZE";
    /**
     * When this is "true" in any letter case, a new session id gets the NUPP prefix and the
     * session manager creates a new class loader.
     */
    final static public String PAR_NATUPPERCASE    = "NATUPPERCASE";
    final static public String PAR_DEBUGCLIENTID   = "DEBUGCLIENTID";
    final static public String PAR_DEBUGHOST       = "DEBUGHOST";
    final static public String PAR_DEBUGPORT       = "DEBUGPORT";
    final static public String PAR_WITHOWNBORDER   = "WITHOWNBORDER";
	final static public String PAR_FAVICON         = "FAVICON";
	/**
	 * A non-empty DOCURL makes generateHTML store that document as a dynamic page and replace
	 * PAGEURL with that page's URL.
	 */
	final static public String PAR_DOCURL          = "DOCURL";
    

    @Override
    public void init(ServletConfig conf) {

    }

    public void destroy() {

    }

    /**
     * Answer an http get request and write the html answer onto the output stream.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        ServerLog.append("I", "StartCISPage.doGet(): start");
        response.setContentType("text/html; charset=UTF-8");
        response.setHeader("pragma", "no-cache"); // http 1.0 caching
        // The context path is stored in Params before the page is built.
        Params.setWebAppContextPath(request.getContextPath());
        PrintWriter outHttp = response.getWriter();
        // The whole page is built in a buffer first, so nothing reaches the response until
        // appendContent returns, and the same text can be logged afterwards in debug mode.
        StringBuffer htmlPage = new StringBuffer();
        appendContent(htmlPage, request);
        outHttp.print(htmlPage.toString());
        // Closing the writer flushes the page and ends the response.
        outHttp.close();
        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", htmlPage.toString());
        }
        ServerLog.append("I", "StartCISPage.doGet(): finished");
    }

    /**
     * Answer an http post request HttpServletResponse and write the html answer onto the output stream.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST takes the same path; appendContent checks request.getMethod() only to decide how to
        // rebuild the query string.
        doGet(request, response);
    }

    /**
     * Writes into sb either a one-line error (PAGEURL missing), a timeout frameset (workplace
     * session not found) or the page produced by ServletIntegration.appendOpenCIPage.
     */
    private void appendContent(StringBuffer sb, HttpServletRequest request) {
        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", "StartCISPage.appendContent(): request is coming fron browser "
                    + request.getHeader("USER-AGENT"));
        }
        if (request.getMethod().equalsIgnoreCase("GET")) {
            ServerLog.append("I", "StartCISPage.appendContent(): queryString = "
                    + request.getQueryString());
        }
        String contextPath = request.getContextPath();
        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", "StartCISPage.appendContent(): contextPath = " + contextPath);
        }
        Map queryOrPostParams = findQueryParameters(request);
        // append page from docURL to CIS tree nodes
        String docURL = (String) queryOrPostParams.get(PAR_DOCURL);
        // This must run before PAGEURL is read below, because generateHTML puts a new PAGEURL, and
        // a SESSIONID if none was sent, into this same map.
        if (docURL != null && docURL.length() != 0) {
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "StartCISPage.generateHTML(): docURL "+docURL);
            }
            generateHTML(docURL, queryOrPostParams, request);
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "StartCISPage.generateHTML(): pageURL "+queryOrPostParams.get(PAR_PAGEURL));
            }

        }
        String frameBufferSize = (String) queryOrPostParams.get(PAR_FRAMEBUFFERSIZE);

        // An empty FRAMEBUFFERSIZE is treated as if it were not sent; NATUPPERCASE gets the same
        // treatment next.
        if (frameBufferSize != null && frameBufferSize.length() == 0) {
        	frameBufferSize = null;
        }
        String natUpperCaseStr = (String) queryOrPostParams.get(PAR_NATUPPERCASE);
        if (natUpperCaseStr != null && natUpperCaseStr.length() == 0) {
            natUpperCaseStr = null;
        }
        String pageURL = (String) queryOrPostParams.get(PAR_PAGEURL);
        if (pageURL == null) {
            sb.append("ERROR: The page to be displayed is not specified, parameter " + PAR_PAGEURL
                    + " not defined.");
            return;
        } else {
            // Paths starting with ".." are kept as they are; any other path gets the context path
            // in front, e.g. "/app" + "/pages/x.html" gives "/app/pages/x.html".
            if (!pageURL.startsWith("..")) {
                pageURL = contextPath + pageURL;
            }
        }
        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", "StartCISPage.appendContent(): page to be opened = " + pageURL);
        }
        String sessionId = (String) queryOrPostParams.get(PAR_SESSIONID);
        // A request without SESSIONID starts a new session: its id is generated, and the SAML
        // artifact taken from the request is stored under it.
        if (sessionId == null) { // generate new session id if not yet existing
            sessionId = generateNewSessionId(natUpperCaseStr);
            InteractionSessionMgr sessMan = (InteractionSessionMgr) InteractionSessionMgrFactory
                    .getInteractionSessionMgr();
            if (natUpperCaseStr != null && "true".equalsIgnoreCase(natUpperCaseStr)) {
                sessMan.createNewClassLoader();
            }
            sessMan.putSAMLArtifact(sessionId, HTTPRequestUtil.retrieveSAMLArtifact(request));
        }
        String subsessionId = (String) queryOrPostParams.get(PAR_SUBSESSIONID);
        // Each request without SUBSESSIONID gets a fresh pseudo GUID.
        if (subsessionId == null) { // generate new subsession id if not yet existing
            subsessionId = UniqueIdMgmt.createPseudoGUID();
        }

        String modelId = (String) queryOrPostParams.get(PAR_MODELID);
        if (modelId == null)
            modelId = "";
        String onPageSwitch = (String) queryOrPostParams.get("ONPAGESWITCH");
        // ONPAGESWITCH=SEND, in any case, checks whether the subsession already has an interaction
        // process; if it has none, one is created and the logon page is opened instead of PAGEURL.
        if ("SEND".equalsIgnoreCase(onPageSwitch)) {
            // If no InteractionProcess exists yet for this subsession,
            // open the Natural logon page instead.
            InteractionSessionMgr mgr = (InteractionSessionMgr) InteractionSessionMgrFactory
                    .getInteractionSessionMgr();
            InteractionSession session = mgr.getSession(sessionId, null, true);
            IInteractionProcess ip = session.getInteractionProcess(subsessionId, false, false);
            if (ip == null) {
                // The context path is added here directly, because the prefixing above has already
                // run.
                pageURL = contextPath + "/cisnatural/NatLogon.html";
                // Create and store InteractionProcess so that the Logon page can use it.
                ip = session.getInteractionProcess(subsessionId, true, true);
            }
        }
        String leaveToPage = (String) queryOrPostParams.get(PAR_LEAVETOPAGE);
        String unloadBehaviour = (String) queryOrPostParams.get(PAR_ONUNLOADBEHAVIOUR);

        // to preserve session parameters and other parameters coming with HTTP Get or Post use entire query string to extract params
        String queryStrig = "";
        // For POST the query string is rebuilt from the parameters, with each value converted with
        // flag false. For GET the raw query string is used. Both results are then converted again
        // with flag true.
        if (request.getMethod().equalsIgnoreCase("POST")) {
            Enumeration namesEnum = request.getParameterNames();
            String name;
            String value;
            while (namesEnum.hasMoreElements()) {
                name = (String) namesEnum.nextElement();
                value = request.getParameter(name);
                value = RequestDataConverter.convertString(value,false);
                if (queryStrig.length() > 0) {
                    queryStrig += "&";
                }
                queryStrig += name + "=" + value;
            }
            ServerLog.append("I", "StartCISPage.appendContent(): HTTP Post parameters = "
                    + queryStrig);
        } else { // GET case
            queryStrig = request.getQueryString();
        }
        queryStrig = RequestDataConverter.convertString(queryStrig,true);

        String defaultCss = (String) queryOrPostParams.get(PAR_DEFAULTCSS);
        String sessionCss = (String) queryOrPostParams.get(PAR_SESSIONCSS);
        String sessionBmCss = (String) queryOrPostParams.get(PAR_SESSIONBMCSS);
        String withOwnBorder = (String) queryOrPostParams.get(PAR_WITHOWNBORDER);
    	String favicon = (String) queryOrPostParams.get(PAR_FAVICON);

        // ignore absolute CSS URLs, use CIS session CSS instead
        if (defaultCss != null && (defaultCss.indexOf("http:") >= 0||defaultCss.indexOf("https:") >= 0)) {
            defaultCss = null;
        }
        if (sessionCss != null && (sessionCss.indexOf("http:") >= 0||sessionCss.indexOf("https:") >= 0)) {
            sessionCss = null;
        }
        // Any failure while looking up the session context is swallowed and leaves the CSS values
        // as they were. Without a sessionCss parameter, both session CSS values come from the
        // context; otherwise only the BM CSS does.
        if (sessionCss == null) {
            try {
                // retrieve CSS from session if not specified as parameter
                SessionContext sessContext = InteractionSessionMgrFactory
                        .getInteractionSessionMgr().findCISessionContext(sessionId);
                if (sessContext != null) {
                    sessionCss = sessContext.getStyle();
                    sessionBmCss = sessContext.getBMStyle();
                }
            } catch (Throwable t) {
            }
        } else {
            try {
                // retrieve BMCSS from session
                SessionContext sessContext = InteractionSessionMgrFactory
                        .getInteractionSessionMgr().findCISessionContext(sessionId);
                if (sessContext != null) {
                    sessionBmCss = sessContext.getBMStyle();
                }
            } catch (Throwable t) {
            }
        }
        String isPopup = (String) queryOrPostParams.get(PAR_ISPOPUP);
        String language = (String) queryOrPostParams.get(PAR_LANGUAGE);
        // For example, a query string "PAGEURL=/x.html" with LANGUAGE=de becomes
        // "PAGEURL=/x.html&language=de".
        if (language != null) {
            queryStrig += "&language=" + language;
        }
        if (isPopup == null) {
            isPopup = "false";
        }
        // The session CSS also serves as the default CSS when none was sent or the one sent was
        // dropped above.
        if (sessionCss != null && defaultCss == null) {
            defaultCss = sessionCss;
        }
        String popupTitle = (String) queryOrPostParams.get(PAR_POPUPTITLE);
        if (popupTitle == null) {
            popupTitle = "";
        } else {
            ServerLog.append("I","StartCISPage.appendContent(): popup title before conversion "+popupTitle);
            // POPUPTITLE is decoded once more after the parameter conversion, so a value such as
            // "My%20Title" becomes "My Title".
            popupTitle = URLDecoder.decode(popupTitle);
            ServerLog.append("I","StartCISPage.appendContent(): popup title after  conversion "+popupTitle);
        }
        String centralLibrary = (String) queryOrPostParams.get(PAR_CENTRALLIB);

        // customer-specific special case
        String pepparams = (String) queryOrPostParams.get("pepparams");
        String pepsession = (String) queryOrPostParams.get("pepsession");
        // Both values are added to the query string only when pepparams is non-empty; pepsession
        // is added as it is.
        if (pepparams != null && pepparams.length() != 0) {
            queryStrig += "&pepparams=" + pepparams;
            queryStrig += "&pepsession=" + pepsession;
            ServerLog.append("I",
                    "StartCISPage.appendContent(): Northwind Sonderlocke"
                            + " - pepparams=" + pepparams + " // pepsession=" + pepsession);
        }

        // The workplace handling needs all four parameters and WORKPLACE equal to "TRUE" in any
        // case; otherwise the values found above pass through unchanged.
        if (queryOrPostParams.get("WORKPLACE") != null &&
        	queryOrPostParams.get("SESSIONID") != null &&
        	queryOrPostParams.get("SUBSESSIONID") != null &&        	
        	queryOrPostParams.get("PAGEURL") != null) {        
        	String workplace = (String)queryOrPostParams.get("WORKPLACE");
        	if (workplace.equalsIgnoreCase("TRUE")) {
                IInteractionSessionMgr sessMan = InteractionSessionMgrFactory
                        .getInteractionSessionMgr();
                if (sessMan != null) {
                    ILookupContext lookupContext;
                    String sessionStamp = (String) queryOrPostParams.get(PAR_SESSIONSTAMP);
                    // A non-empty SESSIONSTAMP is used in the lookup only when the manager is the
                    // concrete InteractionSessionMgr.
                    if ((sessMan instanceof InteractionSessionMgr)&&sessionStamp!=null&&sessionStamp.length()>0) {
                    	lookupContext = ((InteractionSessionMgr)sessMan).findLegacySessionContext(sessionId, sessionStamp);
                    }
                    else {
                    	lookupContext = sessMan.findLegacySessionContext(sessionId);
                    }
                	// Without a legacy session context the response is a one-frame frameset
                	// loading the configured session-timeout URL. The method returns here, so
                	// appendOpenCIPage is not called.
                	if (lookupContext == null) {
                		String timeoutURL = CISConfig.getInstance().getUrlSessionTimeout();
                    	sb.append("<!DOCTYPE html>\n");
                    	sb.append("<html lang='en'>\n");
                    	sb.append("<head>\n");
                    	sb.append("<title>Workplace</title>\n");
                    	sb.append("<meta charset='UTF-8'>\n");
                    	sb.append("</head>\n");
                    	sb.append("<frameset cols='*'>\n");
                    	sb.append("<frame src='"+timeoutURL+"'>\n");
                    	sb.append("</frameset>\n");
                        sb.append("</html>");
                		return;
                	}
            		// The MODELID read here is the raw parameter; modelId above was defaulted to
            		// "" for the open call.
            		String oid = (String) queryOrPostParams.get(PAR_MODELID);
            		if (oid != null) {
            			unloadBehaviour = ULB_NOTHING;
            		}
                	
                	ServerLog.append("D", "StartCISPage: MODELID/ULB="+oid+" "+unloadBehaviour);
                	// If the workplace found under this name is an IMFWorkplace, it is told the
                	// subsession's new PAGEURL. The page is then opened with no unload action and
                	// with the parent-subframe central library.
                	Object workP = lookupContext.lookup("compositeintegrator/IWorkplace", false);
                	if (workP != null) {
                		if (workP instanceof IMFWorkplace) {
                			((IMFWorkplace)workP).updatePageInfo(subsessionId, (String)queryOrPostParams.get("PAGEURL"),"");
                			unloadBehaviour = ULB_NOTHING;
                    		centralLibrary = LIB_PARENTSUBFRAME;
                		}
                	}                	
        		}
        	}
        }
        // The last step; it receives every value resolved above, including the rebuilt query
        // string and the possibly replaced pageURL.
        ServletIntegration.appendOpenCIPage(sb, 
        									request.getContextPath(),
        									pageURL, 
        									queryStrig, 
        									sessionId, 
        									subsessionId, 
        									modelId, 
        									isPopup, 
        									leaveToPage, 
        									unloadBehaviour, 
        									defaultCss, 
        									sessionCss, 
        									sessionBmCss, 
        									popupTitle, 
        									centralLibrary,
        									withOwnBorder,
        									favicon,
        									frameBufferSize, 
                                            request);
    }

    /**
     * Holds one value per parameter name, the first value getParameter returns, converted with
     * flag true. The returned HashMap can be changed, and generateHTML writes into it.
     */
    protected Map<String, String> findQueryParameters(HttpServletRequest request) {
        Map<String, String> queryParams = new HashMap<String, String>();
        Enumeration namesEnum = request.getParameterNames();
        String name;
        String value;
        while (namesEnum.hasMoreElements()) {
            name = (String) namesEnum.nextElement();
            value = RequestDataConverter.convertString(request.getParameter(name),true);
            queryParams.put(name, value);
        }
        return queryParams;
    }
    
    /**
     * Generate new CAM session id.
     * 
     * @param natUpperCaseStr Values are <code>"true"</code> and <code>"false"</code>. If <code>"true"</code>,
     * 			the prefix CASA of the session id is replaced by NUPP.
     * @return Unique id of CAM session.
     */
    private synchronized String generateNewSessionId(String natUpperCaseStr) {
    	// Only the first "CASA" is replaced, e.g. "CASA12" becomes "NUPP12". An id without "CASA",
    	// such as one from a session id manager, stays unchanged, as it does when natUpperCaseStr
    	// is not "true".
    	String sessionId = generateNewSessionId();
    	if (sessionId != null && natUpperCaseStr != null) {
    		if("true".equalsIgnoreCase(natUpperCaseStr)) {
    			sessionId = sessionId.replaceFirst("CASA", "NUPP");
    		}
    		return sessionId;
    	}
    	return sessionId;
    }

    protected synchronized String generateNewSessionId() {
        // A configured session id manager takes precedence. Otherwise the number comes from
        // SerPersister when it is activated, else from the shared static counter.
        ISessionIdManager sessionIdMgr = SessionIdManagerFactory.getInstance();
        if (sessionIdMgr == null) {
            long number = 0;
            if (SerPersister.isActivated()) {
                number = SerPersister.createSessionId();
            }
            else {
                // StartCISPage and StartCISPageWithParams are separate instances sharing this counter.
                synchronized (StartCISPage.class) {
                    number = ++s_sessionIdCounter;
                }
            }
            // For example, the third fallback id from the counter is "CASA3".
            return "CASA" + number;
        }
        else {
            return sessionIdMgr.createNewSessionId();
        }
    }

    /**
     * Without a request, no SAML artifact is stored for a newly generated session id.
     */
    protected void generateHTML(String docURL, Map queryOrPostParams) {
        generateHTML(docURL, queryOrPostParams, null);
    }

    protected void generateHTML(String docURL, Map queryOrPostParams, HttpServletRequest request) {
        String content = WebResourceReader.readTextFileIntoStringWithLinebreak(docURL);
        // A missing or blank document leaves the map untouched, so the caller keeps the PAGEURL it
        // was sent.
        if (content == null || content.trim().length() == 0) {
            return;
        }
        // Every "&nbsp;" entity in the document is turned into an underscore before it is stored.
        content = StringMgmt.replaceInString("&nbsp;", "_", content);
        String sessionId = (String) queryOrPostParams.get(PAR_SESSIONID);
        InteractionSessionMgr sessMgr = (InteractionSessionMgr) InteractionSessionMgrFactory
                .getInteractionSessionMgr();
        // Unlike appendContent, this path uses the plain CASA id without the NUPP prefix. It puts
        // the id into the map, so appendContent later reads it as SESSIONID and does not generate
        // a second one.
        if (sessionId == null) { // generate new session id if not yet existing
            sessionId = generateNewSessionId();
            queryOrPostParams.put(PAR_SESSIONID, sessionId);
            if (request != null) {
            	sessMgr.putSAMLArtifact(sessionId, HTTPRequestUtil.retrieveSAMLArtifact(request));
            }
        }

        InteractionSession session = sessMgr.getSession(sessionId, "", true, queryOrPostParams);
        // The page id is the session id plus the current time in milliseconds, e.g.
        // "CASA7_123456".
        String pageId = sessionId + "_" + System.currentTimeMillis();
        session.addDynamicPage(content, pageId);

        String replacedString = session.createURLString(pageId);
        // The session's URL for the page is stored as PAGEURL with its separators replaced by
        // markers, e.g. "a?b=c&d" becomes "a>Q<b>E<c>A<d".
        replacedString = StringMgmt.replaceInString("?", ">Q<", replacedString);
        replacedString = StringMgmt.replaceInString("=", ">E<", replacedString);
        replacedString = StringMgmt.replaceInString("&", ">A<", replacedString);
        queryOrPostParams.put(PAR_PAGEURL, replacedString);
    }

}
