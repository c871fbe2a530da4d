package com.zallador.cis.onlinehelp;

/**
 * Online help manager that answers a help request with the URL of the help page; the framework
 * shows the URL in its online help popup.
 */
public interface IOHManager {
	public String getOnlineHelpURL(String project, String pageName, String helpId, String language);
}
