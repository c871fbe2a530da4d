/*
 * Serves the stored HTML of a dynamic page by name: parameters pass through RequestDataConverter,
 * the page is looked up in the caller's session when one is found, otherwise only system-wide or
 * cross-session names are loaded directly, and a page that is missing or has no HTML gives 404.
 */
package com.zallador.cis.server;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Delivers the HTML of a dynamic page (see InteractionSession.addDynamicPage):
 * StartDynamicPage?PAGENAME=name&amp;SESSIONID=id. Cross-session and system-wide pages
 * (prefixed names) need no session id.
 */
public class StartDynamicPage extends HttpServlet
{
	public static final String PAR_PAGENAME  = "PAGENAME";
	public static final String PAR_SESSIONID = "SESSIONID";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String pageName = RequestDataConverter.convertString(request.getParameter(PAR_PAGENAME), false);
		String sessionId = RequestDataConverter.convertString(request.getParameter(PAR_SESSIONID), false);
		if (pageName == null || pageName.length() == 0)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Parameter " + PAR_PAGENAME + " is missing");
			return;
		}

		DPMDynamicPageInfo info = null;
		InteractionSession session = null;
		// Without a session id or a running session manager no session is looked up, so only the
		// prefixed names below can be served; a prefixed name with a known session is still taken
		// from that session.
		if (sessionId != null && InteractionSessionMgr.s_singleton != null)
		{
			session = InteractionSessionMgr.s_singleton.getSession(sessionId, "", false);
		}
		if (session != null)
		{
			info = session.getDynamicPageInfo(pageName);
		}
		else if (pageName.startsWith("com.zallador.cis.system.") || pageName.startsWith("com.zallador.cis.crosssession."))
		{
			info = DPMDynamicPageInfo.load(pageName);
		}

		if (info == null || info.html == null)
		{
			ServerLog.append("W", "StartDynamicPage: no dynamic page " + pageName + " for session " + sessionId);
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No dynamic page " + pageName);
			return;
		}

		// The length is set from the encoded bytes, not the character count, because a non-ASCII
		// character takes more than one UTF-8 byte.
		byte[] bytes = info.html.getBytes("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.setContentLength(bytes.length);
		OutputStream out = response.getOutputStream();
		out.write(bytes);
		out.flush();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}
}
