package com.zallador.cis.onlinehelp.projectbased;

import com.zallador.cis.onlinehelp.IOHManager;

/**
 * Default online help manager: the help pages belong to the project, as
 * &lt;project&gt;/help/&lt;language&gt;/&lt;helpId&gt;.html. The URL is relative to a page of the
 * web application (e.g. "../demo/help/en/orders.html").
 */
public class OHManager implements IOHManager {
	public String getOnlineHelpURL(String project, String pageName, String helpId, String language) {
		String page = helpId;
		if (!page.endsWith(".html") && !page.endsWith(".htm"))
			page = page + ".html";
		return "../" + project + "/help/" + language + "/" + page;
	}
}
