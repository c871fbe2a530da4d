package com.zallador.cis.server;

import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.server.util.PUSHLETInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the hidden frame of a PUSHLET control (URL built by PUSHLETInfo.getPushletURL()): the
 * response stays open and is handed to the control's PUSHLETInfo, so that
 * PUSHLETInfo.fireSynchronizationEvent() can write the script that makes the page submit. The
 * response ends when the control closes or gets a newer response, the client goes away or the
 * session ends.
 * <p>
 * Init parameter (optional): keepaliveseconds - interval of the blanks written to find out that
 * the client went away (default 30).
 */
public class Pushlet extends HttpServlet
{
	public static final String PAR_SESSIONID    = "SESSIONID";
	public static final String PAR_SUBSESSIONID = "SUBSESSIONID";
	public static final String PAR_CLASSNAME    = "CLASSNAME";
	public static final String PAR_VALUEPROP    = "VALUEPROP";
	public static final String PAR_APPLICATION  = "APPLICATION";
	public static final String PAR_MODELID      = "MODELID";

	private long m_keepAliveMillis = 30000;

	public void init() throws ServletException
	{
		String keepAlive = getInitParameter("keepaliveseconds");
		if (keepAlive != null && keepAlive.trim().length() > 0)
			m_keepAliveMillis = Long.parseLong(keepAlive.trim()) * 1000;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		String sessionId = request.getParameter(PAR_SESSIONID);
		String subsessionId = request.getParameter(PAR_SUBSESSIONID);
		String className = request.getParameter(PAR_CLASSNAME);
		String valueProp = request.getParameter(PAR_VALUEPROP);
		if (!StartDynamicContent.isValidSessionId(sessionId) || subsessionId == null || className == null || valueProp == null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid pushlet parameters");
			return;
		}

		IInteractionSessionMgr sessionMgr = InteractionSessionMgrFactory.getInteractionSessionMgr();
		IAdapter adapter = null;
		try
		{
			adapter = sessionMgr.findAdapterInSubsession(sessionId, subsessionId, className,
				request.getParameter(PAR_MODELID), request.getParameter(PAR_APPLICATION));
		}
		catch (Error e)
		{
			// session or subsession no longer exists
			ServerLog.append("W", "Pushlet: " + e.getMessage());
		}
		Object value = (adapter == null) ? null : ObjectAccessUtil.getPropertyValue(adapter, valueProp, true);
		if (!(value instanceof PUSHLETInfo))
		{
			ServerLog.append("E", "Pushlet: no PUSHLETInfo in property " + valueProp + " of " + className);
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Pushlet not found");
			return;
		}
		PUSHLETInfo pushletInfo = (PUSHLETInfo) value;

		response.setContentType("text/html; charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache, no-store");
		PrintWriter out = response.getWriter();
		// browsers start to run scripts of a page that is still loading only after some content
		out.print("<html><head></head><body>\n<!--");
		for (int i = 0; i < 32; i++)
			out.print("                                ");
		out.print("-->\n");
		out.flush();

		// from now on a synchronization event is written into this response
		pushletInfo.setHTTPServletResponse(response);
		try
		{
			long lastWrite = System.currentTimeMillis();
			while (pushletInfo.getHTTPServletResponse() == response && sessionMgr.findSessionContext(sessionId) != null)
			{
				Thread.sleep(1000);
				if (System.currentTimeMillis() - lastWrite >= m_keepAliveMillis)
				{
					out.print(" ");
					out.flush();
					if (out.checkError())
						break;
					lastWrite = System.currentTimeMillis();
				}
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			// later events wait for the next response instead of writing into this finished one
			if (pushletInfo.getHTTPServletResponse() == response)
				pushletInfo.close();
		}
	}
}
