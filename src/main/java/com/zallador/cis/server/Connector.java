package com.zallador.cis.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.zallador.cis.server.trace.RecordedRequest;
import com.zallador.cis.server.trace.TraceVMContext;

/**
 * The servlet that starts the web application (load-on-startup) and receives the requests of the
 * browser client: POST /servlet/Connector?SESSIONID=..[&SESSIONSTAMP=..][&INFO=..][&PAGEINITPARAM=..]
 * with the request string as UTF-8 body. The answer is the response string of the XMLProcessor as
 * text/plain; a removed session answers an empty body, an Error answers HTTP 500 with its message.
 */
public class Connector extends HttpServlet
{
	public static ServletContext s_servletContext;

	private XMLProcessor m_xmlProcessor;

	@Override
	public void init(ServletConfig in_config) throws ServletException
	{
		super.init(in_config);
		try
		{
			m_xmlProcessor = ConnectorAbstraction.startUp(in_config);
		}
		catch (Exception e)
		{
			ServerLog.appendException(e);
			throw new ServletException(e);
		}
	}

	@Override
	public void destroy()
	{
		ConnectorAbstraction.shutDown();
	}

	@Override
	protected void doGet(HttpServletRequest in_request, HttpServletResponse in_response) throws IOException
	{
		process(in_request, in_response, in_request.getParameter("REQUEST"));
	}

	@Override
	protected void doPost(HttpServletRequest in_request, HttpServletResponse in_response) throws IOException
	{
		InputStream in = in_request.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		process(in_request, in_response, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	private void process(HttpServletRequest in_request, HttpServletResponse in_response, String in_xml) throws IOException
	{
		String sessionId = in_request.getParameter("SESSIONID");
		if (sessionId == null || in_xml == null || in_xml.isEmpty())
		{
			in_response.sendError(HttpServletResponse.SC_BAD_REQUEST, "SESSIONID and request required");
			return;
		}
		String result;
		try
		{
			// while a trace is recorded (see the trace recording page), each request is kept as a file
			if (TraceVMContext.checkIfTraceIsSwitchedOn())
				RecordedRequest.record(in_request, in_xml);
			result = m_xmlProcessor.processXMLAndSerialize(in_request.getParameter("SESSIONSTAMP"), sessionId, in_xml,
					in_request.getParameter("INFO"), in_request.getParameter("PAGEINITPARAM"),
					in_request, in_response, true, null, null);
		}
		catch (Throwable t)
		{
			ServerLog.appendException(t);
			in_response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(t.getMessage()));
			return;
		}
		in_response.setContentType("text/plain; charset=UTF-8");
		in_response.setHeader("pragma", "no-cache");
		if (result != null)
			in_response.getOutputStream().write(result.getBytes(StandardCharsets.UTF_8));
	}
}
