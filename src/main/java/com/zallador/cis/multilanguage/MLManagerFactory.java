package com.zallador.cis.multilanguage;

import com.zallador.cis.server.ServerLog;

/**
 * Provides the one multi-language manager of the server: an instance of the class configured in
 * cisconfig.xml (attribute multilanguagemanager), or the file based {@link MLManager}.
 */
public class MLManagerFactory {
	private static String s_className = null;
	private static IMLManager s_manager = null;

	/**
	 * Sets the class of the manager; the next getMLManager() creates an instance of it.
	 */
	public static synchronized void setMLManagerClassName(String className) {
		s_className = className;
		s_manager = null;
	}

	public static synchronized IMLManager getMLManager() {
		if (s_manager == null) {
			if (s_className != null && s_className.trim().length() > 0) {
				try {
					s_manager = (IMLManager) Class.forName(s_className.trim()).getDeclaredConstructor().newInstance();
				} catch (Throwable t) {
					ServerLog.append("E", "MLManagerFactory: cannot create multi language manager " + s_className + ", using default");
					ServerLog.appendException(t);
				}
			}
			if (s_manager == null)
				s_manager = new MLManager();
		}
		return s_manager;
	}
}
