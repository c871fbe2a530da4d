package com.zallador.cis.server;

/**
 * Returns the session id manager named by the cisconfig attribute sessionidmanager (a class
 * implementing {@link ISessionIdManager} with public no-argument constructor), or null if none
 * is configured: then the default ids are used.
 */
public class SessionIdManagerFactory
{
	private static ISessionIdManager s_instance;
	private static String            s_className;

	public static synchronized ISessionIdManager getInstance()
	{
		String className = (CISConfig.getInstance() == null) ? null : CISConfig.getInstance().getSessionIdManager();
		if (className == null || className.trim().length() == 0)
		{
			return null;
		}
		if (s_instance == null || !className.equals(s_className))
		{
			try
			{
				ClassLoader loader = InteractionSessionMgr.s_singleton == null ? SessionIdManagerFactory.class.getClassLoader()
					: InteractionSessionMgr.s_singleton.findCurrentClassLoader();
				s_instance = (ISessionIdManager)Class.forName(className.trim(), true, loader).getDeclaredConstructor().newInstance();
				s_className = className;
			}
			catch (Throwable t)
			{
				ServerLog.append("E", "SessionIdManagerFactory: cannot create session id manager " + className);
				ServerLog.appendException(t);
				return null;
			}
		}
		return s_instance;
	}
}
