/*
 * Declares how the client's requests are processed. The processor receives the servlet context
 * first, then one call per request with the session id, request text, URL extension, init
 * parameter, servlet request and response, a session-lock flag, a list of adapters already
 * requested and the requested adapter.
 */
package com.zallador.cis.server;

import java.rmi.RemoteException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Processor of the client's requests; {@link XMLProcessor} implements it.
 */
public interface IXMLProcessor
{
	public void setServletContext(ServletContext servletContext);

	/**
	 * Differs from processXML only by the leading stamp parameter; both return a String and may
	 * throw RemoteException.
	 */
	public String processXMLAndSerialize(String stamp, String sessionId, String request, String urlExtension,
	                                     String initParam, HttpServletRequest servletRequest,
	                                     HttpServletResponse servletResponse, boolean lockSession,
	                                     List alreadyRequestedAdaptersList, IAdapter requestedAdapter)
		throws RemoteException;

	public String processXML(String sessionId, String request, String urlExtension, String initParam,
	                         HttpServletRequest servletRequest, HttpServletResponse servletResponse,
	                         boolean lockSession, List alreadyRequestedAdaptersList, IAdapter requestedAdapter)
		throws RemoteException;
}
