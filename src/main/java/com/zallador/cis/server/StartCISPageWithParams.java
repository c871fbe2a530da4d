package com.zallador.cis.server;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.util.UniqueIdMgmt;
import com.zallador.cis.workplace.IMFWorkplace;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class specializes the "normal" start servlet {@link com.zallador.cis.server.StartCISPage}
 * so that static parameters can be configured as init parameters of the servlet.
 * <p>
 * The URL parameters passed to that servlet are evaluated as usual. Parameters which are
 * not URL parameters, i.e. typically all model-specific parameters, can be additionally
 * written as init parameters. Init parameters and URL parameters with the same name are
 * merged; which of them wins is controlled by the init parameter <code>OVERWRITE</code>.
 */
public class StartCISPageWithParams extends StartCISPage
{
	private Map m_initParams = new java.util.HashMap();
	private boolean m_overwrite = false;
	private static final String OVERWRITE = "OVERWRITE";

	/**
	 * The <code>init()</code> method saves the init parameters as needed internally.
	 * <p>
	 * All init parameters with a non-empty (trimmed) value are stored and later on merged
	 * with the URL parameters.
	 * <p>
	 * The <code>OVERWRITE</code> parameter regulates which is more important if both
	 * the init parameter and the URL parameter with the same name are set: with
	 * <code>OVERWRITE=true</code> (or <code>1</code>) the URL parameter wins, otherwise
	 * the init parameter wins.
	 */
	public void init(ServletConfig p_config)
	{
		super.init(p_config);

		Enumeration names=p_config.getInitParameterNames();
		while (names.hasMoreElements())
		{
			String key=(String)names.nextElement();
			if (key != null && key.length()>0)
			{
				String value=p_config.getInitParameter(key);
				if (value != null)
					value=value.trim();
				if (value != null && value.length()>0)
				{
					if (key.equalsIgnoreCase(OVERWRITE))
					{
						if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"))
							m_overwrite=true;
					}
					else
						m_initParams.put(key,value);
				}
			}
		}
	} // init

	public void destroy()
	{
		m_initParams.clear();
		super.destroy();
	} // destroy

	public void doGet(HttpServletRequest p_request, HttpServletResponse p_response) throws IOException, ServletException
	{
		ServerLog.append("I", "StartCISPageWithParams.doGet(): start");
		p_response.setContentType("text/html; charset=UTF-8");

		p_response.setHeader("pragma", "no-cache");

		// use the context path set to find all files of this Web App when dynamically generating HTML
		String webAppContextPath = p_request.getContextPath();
		Params.setWebAppContextPath(webAppContextPath);
			
		PrintWriter out = p_response.getWriter(); 

		StringBuffer myBuf = new StringBuffer(); 
		appendContent(myBuf, p_request);
		String helpHtml = myBuf.toString();
        out.print(helpHtml);
                 
		out.close();

		if (ServerLog.inDebugMode())
			ServerLog.append("D", helpHtml);

		ServerLog.append("I", "StartCISPageWithParams.doGet(): finished");
	} // doGet

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	} // doPost

	/**
	 * If set to <code>true</code> then URL parameters overwrite the init parameters
	 * (which stem from the <code>web.xml</code>) of this servlet; otherwise the init
	 * parameters overwrite the URL parameters.
	 */
	protected void setOverwrite(boolean p_yesNo)
	{
		m_overwrite=p_yesNo;
	}

	/**
	 * @see #setOverwrite
	 */
	protected boolean getOverwrite()
	{
		return m_overwrite;
	} // getOverwrite

	/**
	 * Adds an init parameter.
	 * <p>
	 * A subclass of this servlet can add additional static parameters to the
	 * list of init parameters of the parent class through this method.
	 */
	protected void putInitParameter(String p_key, String p_value)
	{
		m_initParams.put(p_key,p_value);
	} // putInitParameter

	/**
	 * Returns an unmodifiable map containing each init parameter as key associated with
	 * its value. The keys are case-sensitive.
	 */
	protected Map getInitParameters()
	{
		return java.util.Collections.unmodifiableMap(m_initParams);
	} // getInitParameters

	/**
	 * Evaluates the parameters to be used for the initial roundtrip.
	 * 
	 * @param p_request
	 * 
	 * @return Map contains all URL parameters merged with the static init parameters;
	 *  with <code>OVERWRITE</code> set, URL parameters win, otherwise the init parameters win.
	 */
	protected Map findQueryParameters(HttpServletRequest p_request)
	{
		Map urlParams = super.findQueryParameters(p_request);
		Map params = new java.util.HashMap();

		if (m_overwrite)
		{
			// init parameters are only defaults, URL parameters win
			params.putAll(m_initParams);
			params.putAll(urlParams);
		}
		else 
		{
			params.putAll(urlParams);
			params.putAll(m_initParams);
		}

		return params;
	} // findQueryParameters


	/**
	 * Builds the query string which is later on passed - as CI specific 
	 * paramaters - to the Natural application in the client.
	 * For this servlet this is the built from the standard query parameters 
	 * (all parameters not used directly by CIS are just treated as
	 * "custom parameters" and handed over to Natural) plus some additional
	 * parameters which shall be set statically in the <code>web.xml</code> file
	 * and which are thus configured per CIS application / per web application.
	 * <p>
	 * The value from the query string and the init parameter are merged so that
	 * only one value per parameter is in the result string.
	 * 
	 * @param p_request HttpServletRequest Request which contains the parameters as URL parameters.
	 * 
	 * @return String. The parameter substring within the URL. 
	 */
	protected String buildQueryString(HttpServletRequest p_request)
	{
		String queryStr = p_request.getQueryString();

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("&");
		if (queryStr != null && queryStr.length()>0)
			queryBuilder.append(queryStr);
		else {
		  if (p_request.getMethod().equalsIgnoreCase("POST"))
		  {
			  boolean firstParam = true;
			  Enumeration reqParamNames = p_request.getParameterNames();
			  while (reqParamNames.hasMoreElements())
			  {
				  String key = (String)reqParamNames.nextElement();	
				  String value = RequestDataConverter.convertString(p_request.getParameter(key), false);
			      if (!firstParam)
			    	  queryBuilder.append("&");
			      firstParam = false;
			      queryBuilder.append(key).append("=").append(value);
			  }
		   }
		}	
		
		/* value or defaultvalue has to be used, having only one each key */
		Iterator keysIt = m_initParams.keySet().iterator();
		while (keysIt.hasNext())
		{
			String key = (String)keysIt.next();
			String value = RequestDataConverter.convertString(p_request.getParameter(key), false);
			String defaultParam = (String)m_initParams.get(key);

			// does parameter have a specific value?
			if (value != null && value.length() > 0)
			{
				if (!m_overwrite)
				{
					int start = queryBuilder.indexOf("&" + key + "=");
					while (start >= 0 && start +1 < queryBuilder.length())
					{
						/* is not next parameter */
						int end = queryBuilder.indexOf("&", start+1);
						if (end<0)
							end = queryBuilder.length();

						/* <key>=<value> -> <value> has to be set */
						queryBuilder.replace(start + key.length() + 2, end, defaultParam);

						/* next occurence */
						start = queryBuilder.indexOf("&" + key + "=", start+1);
					}
				}
			}
			/* parameter not set so far, but we have the default value -> add to param-string */
			else
			{
				/* if other parameters already existing, add a separator */
				if (queryBuilder.length() > 1)
					queryBuilder.append("&");
				queryBuilder.append(key).append("=").append(
						defaultParam);
			}
		}

		return queryBuilder.toString().substring(1);
		
	} // buildQueryString
		
	private void appendContent(StringBuffer p_buf, HttpServletRequest request)
	{
		if (ServerLog.inDebugMode())
			ServerLog.append("D","StartCISPage.appendContent(): request is coming fron browser "+request.getHeader("USER-AGENT"));

		ServerLog.append("I","StartCISPage.appendContent(): queryString = " + request.getQueryString());

		String urlplatzhalter = request.getContextPath();
		if (ServerLog.inDebugMode())
			ServerLog.append("D","StartCISPage.appendContent(): contextPath = " + urlplatzhalter);
		
		Map params = findQueryParameters(request);
		
		// generate HTML for extern docURL
		String docURL = (String) params.get("DOCURL");
		if (docURL != null && docURL.length() != 0)
		{
			if (ServerLog.inDebugMode())
				ServerLog.append("D","StartCISPage.generateHTML(): docURL " + docURL);
			
			generateHTML(docURL, params, request);

			if (ServerLog.inDebugMode())
				ServerLog.append("D","StartCISPage.generateHTML(): pageURL " + params.get("PAGEURL"));
		}
		
		// read FrameBufferSize parameter
		String frameBufferSize = (String) params.get("FRAMEBUFFERSIZE");
		if (null != frameBufferSize && 0 == frameBufferSize.length())
			frameBufferSize = null;
		
		String pageToOpen = (String) params.get("PAGEURL");
		if (pageToOpen == null) 
		{
			p_buf.append("ERROR: The page to be displayed is not specified, parameter PAGEURL not defined.");
			return;
		}

		if (false == pageToOpen.startsWith(".."))
		{
			pageToOpen = urlplatzhalter + pageToOpen;
		}
		
		
		if (ServerLog.inDebugMode())
			ServerLog.append("D","StartCISPage.appendContent(): page to be opened = " + pageToOpen);
		
		String sessionID = (String) params.get("SESSIONID");
		if (sessionID == null)
		{
			// Hier wird die Session-ID angelegt.
			sessionID = generateNewSessionId();
			((InteractionSessionMgr)InteractionSessionMgrFactory.getInteractionSessionMgr()).putSAMLArtifact(sessionID, HTTPRequestUtil.retrieveSAMLArtifact(request));
		}
		
		String subSessionID = (String) params.get("SUBSESSIONID");
		if (subSessionID == null)
		{
			subSessionID = UniqueIdMgmt.createPseudoGUID();
		}
		
		String modelID = (String) params.get("MODELID");
		if (modelID == null)
		{
			modelID = "";
		}
		
		if ("SEND".equalsIgnoreCase((String) params.get("ONPAGESWITCH")))
		{
			InteractionSession session = ((InteractionSessionMgr)InteractionSessionMgrFactory.getInteractionSessionMgr()).getSession(sessionID, null, true);
			InteractionProcess ip1 = session.getInteractionProcess(subSessionID, false, false);
			if (null == ip1)
			{
				pageToOpen = urlplatzhalter + "/cisnatural/NatLogon.html";
				ip1 = session.getInteractionProcess(subSessionID, true, true);
			}
		}
		

		String leaveToPage = (String) params.get("LEAVETOPAGE");
		
		
		String onUnloadBehaviour = (String) params.get("ONUNLOADBEHAVIOUR");
		
		String customParams = buildQueryString(request);
		customParams = RequestDataConverter.convertString(customParams, true);
		
		String defaultStyle = (String) params.get("DEFAULTCSS");
		String sessionStyle = (String) params.get("SESSIONCSS");
		String bmStyle = null;
				
		String withOwnBorder = (String) params.get("WITHOWNBORDER");
		
		String favIcon = (String) params.get("FAVICON");
		
		if (null == sessionStyle)
		{
			// No SessionCSS Style parameter has been passed so fetch BMStyle and SessionCSS from SessionCtxt
			try
			{
				SessionContext sessionCtxt = InteractionSessionMgrFactory.getInteractionSessionMgr().findCISessionContext(sessionID);
				if (sessionCtxt != null)
				{
					sessionStyle = sessionCtxt.getStyle();
					bmStyle = sessionCtxt.getBMStyle();
				}
			}
			catch (Throwable th)
			{
			}
		}
		else
		{
			// SessionCSS Style parameter has been passed so fetch BMStyle from SessionCtxt
			try
			{
				SessionContext sessionCtxt = InteractionSessionMgrFactory.getInteractionSessionMgr().findCISessionContext(sessionID);
				if (sessionCtxt != null)
				{
					bmStyle = sessionCtxt.getBMStyle();
				}
			}
			catch (Throwable th)
			{
			}
		}
		
		String isPopup = (String) params.get("ISPOPUP");
		String language = (String) params.get("LANGUAGE");
		if (null != language)
			customParams = customParams +  "&language=" + language; 
		
		if (isPopup == null)
		{
			isPopup = "false";
		}
		if (sessionStyle != null && defaultStyle == null)
		{
			defaultStyle = sessionStyle;
		}
		
		String popupTitleURLEncoded = (String) params.get("POPUPTITLE");
		String popupTitle = "";
		if (null == popupTitleURLEncoded)
			popupTitle = "";
		else
		{
			ServerLog.append("I","StartCISPage.appendContent(): popup title before conversion " + popupTitleURLEncoded);
			popupTitle = URLDecoder.decode(popupTitleURLEncoded);
			ServerLog.append("I","StartCISPage.appendContent(): popup title after  conversion " + popupTitle);
		}
		
		String centralLib = (String) params.get("CENTRALLIB");
				
        String paramsPEP = (String)params.get("pepparams");        
        String sessionPEP = (String)params.get("pepsession"); 

        if(paramsPEP != null && paramsPEP.length() !=0)
        {
            customParams = customParams +  "&pepparams=" + paramsPEP;
            customParams = customParams +  "&pepsession=" + sessionPEP;
			
			ServerLog.append("I","StartCISPage.appendContent(): Example Corp Sonderlocke - pepparams=" + paramsPEP + " // pepsession=" + sessionPEP);
        }
		

		// For the workplace variant the page information of the workplace is updated and the
		// closing reminder of the page is switched off.
		if ((params.get("WORKPLACE") != null) && (params.get("SESSIONID") != null) && (params.get("SUBSESSIONID") != null) && (params.get("PAGEURL") != null))
		{
			if(((String)(params.get("WORKPLACE"))).equalsIgnoreCase("TRUE"))
			{
				/*
				   Try to get the Workplace instance from the session's lookup context. If it can be found, 
				   update the page information.                                                    
				*/          
				IInteractionSessionMgr isMgr = InteractionSessionMgrFactory.getInteractionSessionMgr();
				if(isMgr != null)
				{
					ILookupContext sessCtxt = isMgr.findSessionContext(sessionID);
					if (sessCtxt == null)
					{                                  
						/*
						 Return a page showing the session timeout URL
						*/
						String timeoutURL = CISConfig.getInstance().getUrlSessionTimeout();
						p_buf.append("<!DOCTYPE html>\n");
						p_buf.append("<html lang='en'>\n");
						p_buf.append("<head>\n");
						p_buf.append("<title>Workplace</title>\n");
						p_buf.append("<meta charset='UTF-8'>\n");
						p_buf.append("</head>\n");
						p_buf.append("<frameset cols='*'>\n");
						p_buf.append("<frame src='" + timeoutURL + "'>\n");
						p_buf.append("</frameset>\n");
						p_buf.append("</html>");
						return;
					}
					Object wpObj = sessCtxt.lookup("compositeintegrator/IWorkplace", false);
					if (wpObj != null && wpObj instanceof IMFWorkplace)
					{
						IMFWorkplace wp = (IMFWorkplace)wpObj;
						
						wp.updatePageInfo(subSessionID, (String)(params.get("PAGEURL")), "");                       
						
						// no closing reminder needed while the workplace variant is active
						onUnloadBehaviour = "NOTHING";

						// set the centrallib
						centralLib = "PS";
					}

				}
			}

		}        
		

		ServletIntegration.appendOpenCIPage(p_buf, request.getContextPath(), pageToOpen, customParams, 
										    sessionID, subSessionID, modelID, isPopup, leaveToPage,
										    onUnloadBehaviour, defaultStyle, sessionStyle, bmStyle, 
										    popupTitle, centralLib, withOwnBorder, favIcon, frameBufferSize, request);   
	} // appendContent
	
	
} // StartCISPageWithParams
