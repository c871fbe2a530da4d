package com.zallador.cis.onlinehelp;

import com.zallador.cis.server.Adapter;

/**
 * Online help manager that handles a help request itself, e.g. by opening its own popup from
 * the given adapter.
 */
public interface IExtendedOHManager {
	public void processOnlineHelpRequest(Adapter adapter, String project, String pageName, String helpId, String language);
}
