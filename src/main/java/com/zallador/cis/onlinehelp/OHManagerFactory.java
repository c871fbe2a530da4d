package com.zallador.cis.onlinehelp;

import com.zallador.cis.onlinehelp.projectbased.OHManager;
import com.zallador.cis.server.ServerLog;

/**
 * Provides the one online help manager of the server: an instance of the class configured in
 * cisconfig.xml (attribute onlinehelpmanager), which implements IOHManager or
 * IExtendedOHManager, or the project based {@link OHManager}.
 */
public class OHManagerFactory {
	private static String s_className = null;
	private static Object s_manager = null;

	public static synchronized void setOHManagerClassName(String className) {
		s_className = className;
		s_manager = null;
	}

	public static synchronized Object getOHManager() {
		if (s_manager == null) {
			if (s_className != null && s_className.trim().length() > 0) {
				try {
					s_manager = Class.forName(s_className.trim()).getDeclaredConstructor().newInstance();
				} catch (Throwable t) {
					ServerLog.append("E", "OHManagerFactory: cannot create online help manager " + s_className + ", using default");
					ServerLog.appendException(t);
				}
			}
			if (s_manager == null)
				s_manager = new OHManager();
		}
		return s_manager;
	}
}
