/*
 * Declares what callers need from the keeper of all user sessions. This covers finding a session's
 * context by session id, with legacy variants that also take a stamp, and finding adapters in a
 * subsession. It also covers creating and removing subsessions and adapters, reaching class
 * loaders and the servlet context, and recording a session's last activity time.
 */
package com.zallador.cis.server;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.SessionContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The manager of all user sessions, as seen by adapters, servlets and the host connector.
 * {@link InteractionSessionMgr} implements it; {@link InteractionSessionMgrFactory} returns it.
 */
public interface IInteractionSessionMgr
{
	public SessionContext findCISessionContext(String sessionId);

	public ILookupContext findSessionContext(String sessionId);

	public ILookupContext findLegacySessionContext(String sessionId);

	/**
	 * Overload of the legacy lookup that also takes a stamp string.
	 */
	public ILookupContext findLegacySessionContext(String sessionId, String legacySessionStamp);

	public SessionContext findLegacyCISessionContext(String sessionId);

	public SessionContext findLegacyCISessionContext(String sessionId, String legacyRequestStamp);

	/**
	 * An adapter is identified by session, subsession, adapter id, model id and layout together.
	 */
	public IAdapter findAdapterInSubsession(String sessionId, String subsessionId, String adapterId, String modelId, String layout);

	public String createNewSubsession(String sessionId);

	public void removeSubsession(String sessionId, String subsessionId);

	public void removeAdapter(String sessionId, String subsessionId, String adapterName, String adapterId);

	public boolean checkIfSessionWasAlreadyRemoved(String sessionId);

	public ClassLoader findCurrentClassLoader();

	public ClassLoader findClassLoaderOfSession(String sessionId);

	public ServletContext findServletContext();

	/**
	 * Legacy adapter lookups receive the servlet request itself, either with or without an
	 * explicit adapter id.
	 */
	public IAdapter findLegacyAdapterInSubSession(String sessionId, String subSessionId, HttpServletRequest request);

	public IAdapter findLegacyAdapterInSubSession(String sessionId, String subSessionId, String adapterId, HttpServletRequest request);

	public void invalidateLegacyAdapterInSubSession(String sessionId, String subSessionId);

	public void invalidateLegacyAdapterInSubSession(String sessionId, String subSessionId, String adapterId);

	/**
	 * Takes the activity time as a long.
	 */
	public void setLastActivityTime(String sessionId, long lastActivityTime);
}
