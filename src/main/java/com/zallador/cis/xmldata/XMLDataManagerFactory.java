package com.zallador.cis.xmldata;

import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.ServerLog;

/**
 * Creates the XML data manager of a session from the class configured in cisconfig.xml
 * (attribute xmldatamanager). Without configuration there is no XML data manager (null).
 */
public class XMLDataManagerFactory {
	private static String s_className = null;

	public static synchronized void setXMLDataManagerClassName(String className) {
		s_className = className;
	}

	/**
	 * Returns a new manager for a new session, or null if none is configured or it cannot be
	 * created.
	 */
	public static IXMLDataManager createXMLDataManager() {
		String className = s_className;
		if (className == null || className.trim().length() == 0)
			return null;
		try {
			return (IXMLDataManager) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (Throwable t) {
			ServerLog.append("E", "XMLDataManagerFactory: cannot create XML data manager " + className);
			ServerLog.appendException(t);
			return null;
		}
	}

	/**
	 * Returns the manager of the session, or null if the session has none or does not exist.
	 */
	public static IXMLDataManager getInstance(String sessionId) {
		InteractionSessionMgr mgr = InteractionSessionMgr.s_singleton;
		if (mgr == null || sessionId == null)
			return null;
		try {
			return mgr.findXMLDataManager(sessionId);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
