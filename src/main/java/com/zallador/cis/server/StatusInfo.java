package com.zallador.cis.server;

/**
 * Current status of the session manager: numbers of sessions and models and one info per session.
 */
public class StatusInfo
{
	public int                     m_numberOfSessions;
	public int                     m_numberOfModels;
	public InteractionSessionInfo[] m_sessionInfo;
}
