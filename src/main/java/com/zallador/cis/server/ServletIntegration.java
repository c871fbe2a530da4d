/*
 * Builds the HTML host page of the CIS client into a caller-supplied StringBuffer. The two shorter
 * appendOpenCIPage overloads pass null for the arguments they lack and delegate to the full one.
 * The full one writes the head (title, stylesheets, core scripts), wires up the central script
 * library according to centralMode, and emits JavaScript globals describing the session. It then
 * writes a body holding a buffer of iframes WA0, WA1, …, optionally wrapped in a border table.
 * Caller strings placed in markup go through escapeHtml, and those placed in script literals go
 * through escapeJavaScript. The remaining helpers encode servlet URLs and read request parameters.
 */
package com.zallador.cis.server;

import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.util.StringMgmt;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * <b>Thread safe:</b> stateless.<br/>
 * This class offers some services to ease the integration and
 * use of the Casa Servlet.
 */
public class ServletIntegration 
{
	/**
	 * Passes null for bmCSS and numberOfIFrames, so no CasaBMSTYLESHEET variable is written and
	 * the configured frame buffer size is used.
	 */
	public static void appendOpenCIPage (StringBuffer buffer, 
										   String webApp, String ssrc, 
                                           String initParam, 
										   String sessionId, String processId, String modelId,
											String popupPage,
											String leaveToPage,
											String closeAction,
											String customCSS,
										   String sessionCSS, String title,
												String centralMode,
												String fullLayoutPage,
                                            String faviconPath,
										   HttpServletRequest request)
	{
		appendOpenCIPage(buffer, webApp, ssrc, initParam, sessionId, processId, modelId,
			popupPage, leaveToPage, closeAction, customCSS, sessionCSS,
			null, title, centralMode, fullLayoutPage, faviconPath, null, request);
	}
	/**
	 * webApp must be non-null whenever title is null or empty, because the header fallback calls
	 * startsWith on it. If the session manager reports the session as already removed, output
	 * stops after the first scripts with only a marker comment. Nothing is appended after that.
	 */
	public static void appendOpenCIPage (StringBuffer buffer, 
										   String webApp, String ssrc, 
                                           String initParam, 
										   String sessionId, String processId, String modelId,
											String popupPage,
											String leaveToPage,
											String closeAction,
											String customCSS,
										   String sessionCSS, String bmCSS,
												String title,
												String centralMode,
                                            String fullLayoutPage,
												String faviconPath,
												String numberOfIFrames,
										   HttpServletRequest request)
	{
		int	frameBufferSize = CISConfig.getInstance().getFrameBufferSize();
		// A given numberOfIFrames replaces the configured size. A non-numeric value throws
		// NumberFormatException, which is not caught here and reaches the caller.
		if (numberOfIFrames != null) frameBufferSize = Integer.parseInt(numberOfIFrames);

		// Only a case-insensitive "true" counts; any other value, null included, is false.
		boolean isPopupPage = (popupPage != null && popupPage.equalsIgnoreCase("true"));
        boolean isFullLayoutPage = (fullLayoutPage != null && fullLayoutPage.equalsIgnoreCase("true"));     
			
		buffer.append("<!DOCTYPE html>\n");
		buffer.append("<html lang='en'>\n");
		buffer.append("<head>\n");
	
		// The header falls back to webApp with one leading slash removed. The title element is
		// written only for non-popup pages with a non-null title. So title "" with webApp "/shop"
		// gives <title>shop</title>, while a null title writes no title element at all.
		String header = title;
		if (header == null || header.length() == 0) header = webApp;
		if (header.startsWith("/")) header = header.substring(1, header.length());
		if (!isPopupPage && title != null) {
			buffer.append("<title>" + escapeHtml(header) + "</title>\n");
		}
        buffer.append("<meta charset='UTF-8'>\n");

        // meta tag for mobile devices
        buffer.append("<meta name='viewport' content='width=device-width, initial-scale=1'>\n");

		if (faviconPath != null && faviconPath.length() != 0)
		{
			buffer.append("<link rel='shortcut icon' type='image/x-icon' href='"
							 + escapeHtml(faviconPath) + "'>\n");
		}
		
		// A null sessionCSS takes the configured default. An empty one keeps the built-in
		// stylesheet path. The replaced value is also what CasaSessionSTYLESHEET receives further
		// down.
		if (sessionCSS == null && CISConfig.getInstance().getDefaultCSS() != null) sessionCSS = CISConfig.getInstance().getDefaultCSS();
		String				sessionCSSPath = "../cis/styles/CIS_DEFAULT.css";
		if (sessionCSS != null && sessionCSS.length() != 0) sessionCSSPath = sessionCSS;
		buffer.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + escapeHtml(sessionCSSPath) + "\">\n");
		
		int		bootstrapVersion = CISConfig.getInstance().getBootstrapVersion();
		String	useXMLHTTPRequest = CISConfig.getInstance().getUseXMLHTTPRequest();
		// Bootstrap icons and a responsive stylesheet load only in XMLHttpRequest mode. Bootstrap
		// version 4 selects the version-4 stylesheet, and any other version number selects the
		// version-5 one.
		if ("true".equalsIgnoreCase(useXMLHTTPRequest))
		{
			buffer.append("<link rel=\"stylesheet\" href=\"../HTMLBasedGUI/bootstrapicons/font/bootstrap-icons.css\" type=\"text/css\" >\n");
			
			String	responsiveCSS = CISConfig.getInstance().getDefaultResponsiveCSS5();
			if (bootstrapVersion == 4) responsiveCSS = CISConfig.getInstance().getDefaultResponsiveCSS4();
			buffer.append("<link rel=\"stylesheet\" href=\"" + responsiveCSS + "\" type=\"text/css\" >\n");
		}

		// In minimized mode a single bundle is loaded whose file name carries the CIS version.
		// Otherwise the plain SCP.js is loaded.
		if (CISConfig.getInstance().isMinJSFileCount() == true)
		{
			buffer.append("<script src='../HTMLBasedGUI/general/SCP"
					+ CISVersion.getInstance().getVersion() + ".js'></script>\n");
		}
		else
			buffer.append("<script src='../HTMLBasedGUI/general/SCP.js'></script>\n");

		// Declared before any mode assigns it, because the null check in the later script block
		// reads it in every mode.
		buffer.append("<script>var m_centralLib;</script>\n");			
		
		if (InteractionSessionMgrFactory.getInteractionSessionMgr().checkIfSessionWasAlreadyRemoved (sessionId) == true)
		{
			buffer.append("<!-- already removed session " + escapeHtml(sessionId) + " -->");
			return; 
		}		
		// Decoded here so that m_currentSSRC and the showPage call in onload receive the real "?",
		// "=" and "&" characters.
		ssrc = decodeServletURL(ssrc);

		if (CISConfig.getInstance().getPopupDivFrame() != null)
		{
			buffer.append("<script>"); 
			buffer.append("var m_divPopUpStack = [];\n");
			buffer.append("</script>\n");
		}
        // PP takes the grandparent's library. IP clears it here and fetches the parent's in the
        // later script block. PS and POP call SCP helper functions. Any other value, null
        // included, loads the central scripts into this page and finally sets m_centralLib to
        // self.
        if (centralMode != null && centralMode.equals("PP")) {
			buffer.append("<script>m_centralLib = parent.parent.m_centralLib;</script>\n");
		}
		else
		if (centralMode != null && centralMode.equals("IP")) {
			buffer.append("<script>m_centralLib = null;</script>\n");
		}
		else
		if (centralMode != null && centralMode.equals("PS")) {
			buffer.append("<script>assignCLSubframeSCP();</script>\n");
		}
		else
		if (centralMode != null && centralMode.equals("POP")) {
			buffer.append("<script>assignCLPopupSCP();</script>\n");
		}
		else
		{
			if (CISConfig.getInstance().isMinJSFileCount() == true)
			{
				buffer.append("<script src='../HTMLBasedGUI/general/ciscentral"
						+ CISVersion.getInstance().getVersion() + ".js'></script>\n");
			}
			else
			{
				buffer.append("<script src='../HTMLBasedGUI/general/central.js'></script>\n"
                            +"<script src='../HTMLBasedGUI/general/FIELDCentral.js'></script>\n"
							+"<script src='../HTMLBasedGUI/general/DATATYPECentral.js'></script>\n");
			}
			
			buffer.append("<script src=\"../HTMLBasedGUI/general/purify.min.js\"></script>\n");
			
			if ("true".equalsIgnoreCase(useXMLHTTPRequest))
			{
				if (bootstrapVersion == 4)
				{
					buffer.append("<script src=\"../HTMLBasedGUI/jquery3/jquery.min.js\"></script>\n");
					buffer.append("<script src=\"../HTMLBasedGUI/bootstrap4/js/bootstrap.bundle.min.js\"></script>\n");
				}
				else
				{
					buffer.append("<script src=\"../HTMLBasedGUI/bootstrap5/js/bootstrap.bundle.min.js\"></script>\n");
				}
			}
			
			try
			{
				// The default messages script is included only when the web application contains
				// it, since getResource returns null otherwise. A MalformedURLException is logged
				// and page building continues.
				ServletContext context = Connector.s_servletContext;
				URL	url = context.getResource("/HTMLBasedGUI/general/ClientSideMessages.js");
				if (url != null)
				{
					//default
					buffer.append("<script src='../HTMLBasedGUI/general/ClientSideMessages.js'></script>\n");
				}
			}  
			catch (MalformedURLException ex)
			{
				ServerLog.appendException(ex);
			}
			
			// de and en are always loaded, plus each non-empty trimmed entry of the
			// semicolon-separated config value. For example, "en; fr;;fr" adds only fr. HashSet
			// iteration order is unspecified, so the order of the language scripts may vary.
			String lang = CISConfig.getInstance().getLanguagepacks();
			HashSet languages = new HashSet(); //avoid duplicates
			languages.add("de");
			languages.add("en");
			if (lang != null) 
			{
				String[] langArray = lang.split(";");
				for (int i=0; i < langArray.length; i++)
				{
					if (langArray[i] != null)
					{
						String l = langArray[i].trim();
						if (l.length() > 0) languages.add(l);
					}
				}
			}
			
			Iterator iter = languages.iterator();
			while (iter.hasNext())
			{
				String l = (String)iter.next();
				buffer.append("<script src='../HTMLBasedGUI/general/ClientSideMessages_" + l + ".js'></script>\n");
			}
			languages.clear();
			if (CISConfig.getInstance().isMinJSFileCount() == false)
			{
				buffer.append("<script src='../HTMLBasedGUI/general/POPUPVALUESCentral.js'></script>\n"
							+"<script src='../HTMLBasedGUI/general/ROLLOVERCentral.js'></script>\n"
							+"<script src='../HTMLBasedGUI/general/STATUSBARCentral.js'></script>\n"
							+"<script src='../HTMLBasedGUI/general/CONTEXTMENUCentral.js'></script>\n"
							+"<script src='../HTMLBasedGUI/general/TRCentral.js'></script>\n"
							+"<script src='../HTMLBasedGUI/general/TITLEBARCentral.js'></script>\n"
							);
			}
			buffer.append("<script>m_centralLib = self;</script>\n");
		}
		
		buffer.append("<script>\n");		
		
		// In IP mode a null parent library sends the frame to the blank page once the parent has
		// finished loading. If the parent is still loading, the check is retried on its next
		// readystate change. In every other mode a null library redirects at once.
		if (centralMode != null && centralMode.equals("IP")) 
		{
			buffer.append("m_centralLib = parent.m_centralLib;\n");
			buffer.append("if (m_centralLib == null) { if (parent.document.readyState == 'complete') document.location.href = '../HTMLBasedGUI/general/aboutBlank.html';\n");
			buffer.append("else parent.document.onreadystatechange = function(){ m_centralLib = parent.m_centralLib; if (m_centralLib == null) document.location.href = '../HTMLBasedGUI/general/aboutBlank.html';}; }\n");
		}
		else
			buffer.append("if (m_centralLib == null) { document.location.href = '../HTMLBasedGUI/general/aboutBlank.html'; }\n");
		
		buffer.append("var m_jsconsole = \"" + CISConfig.getInstance().getJsconsolelog() + "\";\n");
		buffer.append("var m_currentWebApp = \"" + escapeJavaScript(webApp) + "\";\n");
		buffer.append("var m_currentSessionId = \"" + escapeJavaScript(sessionId) + "\";\n");
		buffer.append("var m_currentProcessId = \"" + escapeJavaScript(processId) + "\";\n");
		buffer.append("var m_currentModelId = \"" + escapeJavaScript(modelId) + "\";\n");
		buffer.append("var m_currentSSRC = \"" + escapeJavaScript(ssrc) + "\";\n");
		// Three states reach the client: true, false for any other given value, and null when
		// popupPage was not passed.
		buffer.append("var isPopupPage = " + (isPopupPage ? "true" : (popupPage == null ? "null" : "false")) + ";\n");
		buffer.append("var m_namettid = '" + TESTTOOLIDUtil.getHtmlTesttoolidName() + "';\n");
		
		buffer.append("var m_cisversion = '" + CISVersion.getInstance().getVersion() + "';\n");
		
		buffer.append("var m_usexmlhttprequest = '" + CISConfig.getInstance().getUseXMLHTTPRequest() + "';\n");
		buffer.append("var m_bootstrapversion = '" + bootstrapVersion + "';\n");
		
		if (CISConfig.getInstance().getFixOccupiedImage()) buffer.append("var m_fixedOccupiedImage = true;\n");
		if (CISConfig.getInstance().getSuppressClientLogHotKeys()) buffer.append("var m_suppressClientLogHotKeys = true;\n");
		
		
		// With a dynamic frame buffer the usage stays 0 and no slots are prefilled. Otherwise
		// every slot gets the blank page and the current time in milliseconds as its last-visited
		// stamp.
		int	usedFrameBufferSize = new Integer(0).intValue();
		if ( ! CISConfig.getInstance().getDynamicFrameBuffer()) usedFrameBufferSize = frameBufferSize;
		buffer.append("var m_frameBufferUsage = " + usedFrameBufferSize + ";\n");
		
		buffer.append("var m_wainfos = [];\n");
		for (int i=new Integer(0).intValue(); i<usedFrameBufferSize; i++)
		{
			buffer.append("m_wainfos[" + i + "] = \"/HTMLBasedGUI/general/aboutBlank.html\";\n");
			buffer.append("m_walastvisited[" + i + "] = " + (new Date()).getTime() + ";\n");
		}
		
		// Any failure while reading the stamp is logged as a warning and leaves it at 0. Only a
		// positive stamp is passed to C_setSessionStamp.
		long lAvailSessionStamp = 0;
		try 
		{
			InteractionSessionMgr mgr = (InteractionSessionMgr)InteractionSessionMgrFactory.getInteractionSessionMgr();
			if (mgr != null) lAvailSessionStamp = mgr.findAvailableSessionStamp (sessionId);
		}
		catch (Throwable e)
		{
			ServerLog.append("W", "ServletIntegration.appendOpenCIPage(): could not determine initial session stamp for " + sessionId);
			ServerLog.appendException(e);
		}
		
		// On the client, an id starting with CASA or NUPP that has no underscore gets "_" plus a
		// random 12-digit number appended. The number is 100000000000 + floor(random ×
		// 900000000000), so it ranges from 100000000000 to 999999999999.
		buffer.append("if ((m_currentSessionId.indexOf('CASA') == 0 || m_currentSessionId.indexOf('NUPP') == 0) && m_currentSessionId.indexOf('_') < 0) m_currentSessionId += '_' + (100000000000 + parseInt( Math.random() * ( 999999999999-100000000000+1 )));\n");
		if (lAvailSessionStamp > 0)
			buffer.append("if (m_centralLib != null && typeof m_centralLib.C_setSessionStamp == 'function') m_centralLib.C_setSessionStamp(" + lAvailSessionStamp + ");\n");
			
		if (customCSS != null && customCSS.trim().length() != 0)
		{
			buffer.append("var CasaSTYLESHEET = '" + escapeJavaScript(customCSS) + "';\n");
		}
		
		if (sessionCSS != null && sessionCSS.trim().length() != 0) buffer.append("var CasaSessionSTYLESHEET = '" + escapeJavaScript(sessionCSS) + "';\n");

		if (bmCSS != null && bmCSS.trim().length() != 0) 
		buffer.append("var CasaBMSTYLESHEET = '" + escapeJavaScript(bmCSS) + "';\n");				

	
		// The raw value becomes pageInitParam. pageInitParamSL keeps only the "&"-separated pairs
		// whose name differs from StringMgmt.toUpperCase of that name, joined again by "&". Pieces
		// without "=", or with "=" at position 0, are dropped. For example, "a=1&&b&=2" leaves
		// only "a=1" as a candidate.
		if (initParam != null) 
		{
			buffer.append("var pageInitParam = \"" + escapeJavaScript(initParam) + "\";\n");
			
			try
			{
				int	PARAM_NOT_FOUND = new Integer(-1).intValue();
				StringBuffer sbuffer = new StringBuffer();
				int	pos = 0, endpos = -1;
				boolean bFirst = true;
				int nInfiniteLoopCounter = 0;
				do
				{ 
					// Caps parsing at 1000 pieces. The Error is caught by the Throwable handler
					// below and logged, and pageInitParamSL is then not written.
					nInfiniteLoopCounter++; if (nInfiniteLoopCounter > 1000) throw new Error("Endless loop"); 
					endpos = initParam.indexOf("&", pos);
					if (endpos == PARAM_NOT_FOUND) endpos = initParam.length();
					String param = initParam.substring (pos, endpos);
					int	assignmentPos = param.indexOf("=");
					if (assignmentPos > new Integer (0).intValue())
					{
						String paramName = param.substring (new Integer (0).intValue(), assignmentPos);
						if (!paramName.equals (StringMgmt.toUpperCase (paramName)))
						{
							if (bFirst == true) bFirst = false;
							else sbuffer.append("&");
							sbuffer.append(param);
						}
					} 
					// Steps past the "&". A trailing "&" ends the loop because pos then equals the
					// length. An empty initParam still runs one pass, on an empty piece.
					pos = endpos + 1;
				}
				while (pos < initParam.length());
				
				if (sbuffer.length() > 0) buffer.append("var pageInitParamSL = \"" + escapeJavaScript(sbuffer.toString()) + "\";\n");
				
			}
			catch (Throwable ex)
			{
				ServerLog.append("E", "ServletIntegration.appendOpenCIPage(): this should never happend");
				ServerLog.appendException(ex);
			}
		}
		
		if (leaveToPage != null) buffer.append("var leaveToPage = \"" + escapeJavaScript(leaveToPage) + "\";\n");
		// The full buffer size, whereas m_frameBufferUsage may be 0 when the buffer is dynamic.
		buffer.append("var m_frameBufferSize = " + frameBufferSize + ";\n");

		buffer.append("function goodBye()\n");
		buffer.append("{\n");
		buffer.append("try\n");
		buffer.append("{\n");
		
		// The flag makes goodBye act once, even if both the unload handler and other callers
		// invoke it.
		buffer.append("if (m_saidGoodBye == true) return;\n");
		buffer.append("m_saidGoodBye = true;\n");
		String addToActivateEventsFunction = "";
        
		// A null, empty or REMOVESESSION action removes the session, and POPUPCLOSED closes the
		// popup. Both also register goodBye as the unload handler. Any other value yields a
		// goodBye that does nothing and is never registered.
		if (closeAction == null || closeAction.equals("") || closeAction.equals("REMOVESESSION")) 
		{
			buffer.append("sendRemoveSessionSCP();");
			addToActivateEventsFunction = "registerPageUnloadHandlerSCP(goodBye);\n";
		}
		else if (closeAction != null && closeAction.equals("POPUPCLOSED"))
		{
			buffer.append("sendClosePopupSCP();\n");
			addToActivateEventsFunction = "registerPageUnloadHandlerSCP(goodBye);\n";
		}
		buffer.append("} catch (eexxcc) {}\n");
		buffer.append("}\n");
		if (addToActivateEventsFunction.length() > 0) buffer.append(addToActivateEventsFunction);
		
		buffer.append("</script>\n");
		
		if (isPopupPage)
		{
			// Relies on m_centralLib being set by the script block above.
			buffer.append("<script>document.title = " + "m_centralLib.C_getNextPopupTitleFromBuffer();\n</script>");
		}
		buffer.append("<style>\n");
		
        buffer.append("html {height:100%;overflow:hidden;}\n");
		buffer.append("body {height:100%;}\n");
		buffer.append("</style>\n");
		buffer.append("</head>\n");
		
		
		// A full-layout page moves the SCPFRAMEBUFFER id from body to the inner div, so the id
		// appears on exactly one element.
		String frameBufferId = " id='SCPFRAMEBUFFER' ";
		if (isFullLayoutPage)
		{
			frameBufferId = "";
		}
		
		// If SCP.js did not define showPage, the page alerts. Otherwise it shows the decoded ssrc.
		buffer.append("<body tabindex='-1' style='border-width:0;margin:0'"+frameBufferId+" onload=\"if (this.showPage==undefined) alert('Ajax version mismatch.');showPage('" + escapeJavaScript(ssrc) + "');\">\n");
		
		buffer.append("<div id='OPA' class='FLASHPageSwitch' style='position:absolute;left:0;top:0;z-index:1000;display:none'></div>");
			
		// A full-layout page wraps the frames in a table with a header row, a middle row (left
		// border, frame cell, right border) and a footer row. The later blocks guarded by the same
		// flag close these elements in reverse order.
		if (isFullLayoutPage)
		{
			// start of table to position the borders around an iframe
			buffer.append("<table style='width:100%;height:100%' cellpadding='0' cellspacing='0' border='0'>\n");
			// start of first row building the top border around an iframe
			buffer.append("<tr id='SCPRowHeader' style='position:absolute;left:0;top:0;z-index:10000'class='SCPRowHeader'>\n");
			
			buffer.append("<td style='width:100%'>\n");
            
			buffer.append("<table cellpadding='0' cellspacing='0' border='0' style='width:100%;table-layout:fixed'>\n");
			buffer.append("<tr>\n"); 
			buffer.append("<td class='SCPCellHeaderLeft'>&nbsp;</td>\n");
			buffer.append("<td class='SCPCellHeader'>&nbsp;</td>\n");
			buffer.append("<td class='SCPCellHeaderRight'>&nbsp;</td>\n");
			buffer.append("</tr>\n");
			buffer.append("</table>\n");
			
			buffer.append("</td>\n");
			// end of first row building the top border around an iframe
			buffer.append("</tr>\n");
			// start of second row building left border, iframes, and right border
			buffer.append("<tr>\n");
			buffer.append("<td style='width:100%;height:100%'>\n");
			
			buffer.append("<table cellpadding='0' cellspacing='0' border='0' style='width:100%;height:100%;table-layout:fixed'>\n");
			buffer.append("<tr>\n");
				// left border
				buffer.append("<td id='SCPCellIFrameLeft' class='SCPCellIFrameLeft' style='position:absolute;left:0px;z-index:10003'>&nbsp;</td>\n");
				buffer.append("<td id='' class='SCPCellIFrame'>\n");
		}
		buffer.append("<main></main>");
		if (isFullLayoutPage)
		{
			buffer.append("<div id='OUTSIDE' style='width: 100%; height: 100%;overflow:hidden'>\n");
			buffer.append("<div id='SCPFRAMEBUFFER' style='position: absolute; width:100%;height:100%;overflow:hidden'>\n");
			
		}
		String src = "../HTMLBasedGUI/general/aboutBlank.html";
		// The first frame is visible and the rest are hidden. The loop breaks right after writing
		// index usedFrameBufferSize. So with size 5 a dynamic buffer (usage 0) writes only WA0,
		// while a static one writes WA0 to WA4. A size of 0 writes no frame.
		for (int i=0; i<frameBufferSize;i++)
		{
			String	displayMode = "border-width:0;width:100%;height:100%";
			if (i != 0) displayMode += ";display:none";
		
			buffer.append("<iframe class='SCPIFRAMEAll' scrolling='no' frameborder='0' style='" + displayMode + "' name='WA" + i + "' id='WA" + i + "' src='" + src + "' target='main'  ></iframe>");
			if (i>=usedFrameBufferSize) break;
		}
		
		if (isFullLayoutPage)
		{
			buffer.append("</div>\n");
			buffer.append("</div>\n");
		}

		if (isFullLayoutPage)
		{
			buffer.append("</td>\n");
				// right border
				buffer.append("<td id='SCPCellIFrameRight' style='position:absolute;right:0px;z-index:10004' class='SCPCellIFrameRight'>&nbsp;</td>\n");
			buffer.append("</tr>\n");
			buffer.append("</table>\n");
		}
		// end of second row building left border, iframes, and right border
		if (isFullLayoutPage)
		{
			buffer.append("</td>\n");
			buffer.append("</tr>\n");
		}
		// end of table to position the borders around an iframe
		if (isFullLayoutPage)
		{
			buffer.append("<tr id='SCPRowFooter' class='SCPRowFooter'>\n");
			buffer.append("<td style='width:100%'>\n");
            
			buffer.append("<table cellpadding='0' cellspacing='0' border='0' style='width:100%;table-layout:fixed;position:absolute; left:0px; bottom:0px;z-index:10001'>\n");
			buffer.append("<tr>\n"); 
			buffer.append("<td class='SCPCellFooterLeft'>&nbsp;</td>\n");
			buffer.append("<td class='SCPCellFooter'>&nbsp;</td>\n");
			buffer.append("<td class='SCPCellFooterRight'>&nbsp;</td>\n");
			buffer.append("</tr>\n");
			buffer.append("</table>\n");
			buffer.append("</td>\n");
			buffer.append("</tr>\n");
		}

		if (isFullLayoutPage)
		{
			buffer.append("</table>\n");
		}

		buffer.append("<script>status='';</script>\n");
		buffer.append("</body>\n");
		buffer.append("</html>\n");
	}
	
	
	
	public static void appendOpenCIPage (StringBuffer buffer, 
										   String webApp, String ssrc, 
										   String initParam, String sessionId, String processId, String modelId,
											String popupPage,
											String leaveToPage,
											String closeAction,
											String customCSS, String sessionCSS, String title,
										   String centralMode,
										   HttpServletRequest request)
	{
		// Passes null for bmCSS, fullLayoutPage, faviconPath and numberOfIFrames, so there is no
		// favicon, no border table and the configured frame count applies.
		appendOpenCIPage(buffer, webApp, ssrc, initParam, sessionId, processId, modelId, popupPage, leaveToPage, closeAction, customCSS, sessionCSS, null, title, centralMode, null, null, null, request);
	}
	
	/**
	 * Decodes a URL that was encoded by encodeServletURL.
	 */
	protected static String decodeServletURL (String url)
	{
		// For example, "p>Q<a>E<1>A<b>E<2" becomes "p?a=1&b=2".
		url = StringMgmt.replaceInString(">A<", "&", url);
		url = StringMgmt.replaceInString(">E<", "=", url);
		url = StringMgmt.replaceInString(">Q<", "?", url);
		return url;
    }
	
	protected static String encodeServletURL (String url)
	{
    	// A URL without "?" is returned unchanged, even if it contains "=" or "&". Otherwise "?"
    	// is replaced first, then "=", then "&".
    	if (url == null) return null;
		int position = url.indexOf('?');
    	if (position < 0) return url;
		url = StringMgmt.replaceInString("?", ">Q<", url);
		url = StringMgmt.replaceInString("=", ">E<", url);
    	url = StringMgmt.replaceInString("&", ">A<", url);
    	return url;
    }
	
	protected static boolean	hasRequestParameter (HttpServletRequest request, String parameter)
	{
		// True even for an empty value; only an absent parameter gives false.
		String	param = request.getParameter(parameter);
		return param != null;
	}
	
	protected static String	getUTFParameterFromRequest (HttpServletRequest request, String parameter)
	{
		try 
		{
			// Re-reads the ISO-8859-1 bytes of the parameter as UTF-8. For example, "ü" sent as
			// bytes C3 BC arrives as "Ã¼" and is restored to "ü". A missing parameter throws
			// NullPointerException in both attempts, so the method logs and returns null.
			return new String (request.getParameter(parameter).getBytes("8859_1"), "UTF-8");
		}
		catch (Throwable ex)
		{
			try	{ ServerLog.appendException (ex); } catch (Throwable iex) {}
		}
		
		// this should never happen
		try 
		{
		   // The fallback uses the platform default charset instead of ISO-8859-1.
		   return new String (request.getParameter(parameter).getBytes(), "UTF-8");
		}
		// all trials to convert something go wrong
		catch (Throwable ex1)
		{
			try 	{ ServerLog.appendException (ex1); } catch (Throwable iex1) {}
		}
		ServerLog.append("E", "ServletIntegration.getUTFParameterFromRequest: this should never happen");
	    ServerLog.append("E", "ServletIntegration.getUTFParameterFromRequest: returning null will cause alert() message in browser");
		ServerLog.append("E", "The parameter requested is: " + parameter);
		ServerLog.append("E", "The request's query string is: " + request.getQueryString());
		return null;
	}
	
	private static String escapeJavaScript (String value)
	{
		if (value == null) return null;
		StringBuffer result = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\') result.append("\\\\");
			else if (c < 0x20 || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c == (char) 0x2028 || c == (char) 0x2029)
			{
				String hex = Integer.toHexString(c);
				result.append("\\u");
				for (int j = hex.length(); j < 4; j++) result.append('0');
				result.append(hex);
			}
			else result.append(c);
		}
		return result.toString();
	}
	
	private static String escapeHtml (String value)
	{
		// Replaces the five characters & < > " ' with entities, which suits both text content and
		// attributes quoted either way. A null value is returned as null.
		if (value == null) return null;
		StringBuffer result = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				case '"': result.append("&quot;"); break;
				case '\'': result.append("&#39;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}
}
