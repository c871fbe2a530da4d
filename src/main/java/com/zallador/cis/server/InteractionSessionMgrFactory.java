package com.zallador.cis.server;

/**
 * Gives access to the one session manager of the web application. The manager is normally
 * created at start by the XMLProcessor; if none exists yet, the factory creates it.
 */
public class InteractionSessionMgrFactory
{
	public static IInteractionSessionMgr getInteractionSessionMgr()
	{
		return getInteractionSessionMgr(true);
	}

	/**
	* @param doInitApps whether a manager created here runs the start handlers of startapps.xml
	*/
	public static synchronized IInteractionSessionMgr getInteractionSessionMgr(boolean doInitApps)
	{
		if (InteractionSessionMgr.s_singleton == null)
		{
			new InteractionSessionMgr(doInitApps);
		}
		return InteractionSessionMgr.s_singleton;
	}

	/** Tells whether a session manager exists. */
	public static boolean isAlive()
	{
		return InteractionSessionMgr.s_singleton != null;
	}
}
