package com.zallador.cis.zzz;

import java.util.Vector;

import com.zallador.cis.multilanguage.MLManagerFactory;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CheckAccessPath;
import com.zallador.cis.server.InteractionSessionInfo;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.StatusInfo;

/**
 * Model of a server information page: the sessions of the server (to view and remove) and the
 * refresh of the server's buffers (access paths, texts, application classes).
 */
public class ServerInfoModel extends Adapter {
	InteractionSessionInfo[] m_sessions = new InteractionSessionInfo[0];
	int m_numberOfSessions;
	int m_numberOfModels;

	/**
	 * Reads the current sessions of the server.
	 */
	public void refresh() {
		StatusInfo info = InteractionSessionMgr.s_singleton.getCurrentStatusInfo();
		m_numberOfSessions = info.m_numberOfSessions;
		m_numberOfModels = info.m_numberOfModels;
		m_sessions = (info.m_sessionInfo != null) ? info.m_sessionInfo : new InteractionSessionInfo[0];
	}

	public InteractionSessionInfo[] getSessions() {
		return m_sessions;
	}

	public int getNumberOfSessions() {
		return m_numberOfSessions;
	}

	public int getNumberOfModels() {
		return m_numberOfModels;
	}

	/**
	 * Removes the selected sessions from the server and reads the sessions again.
	 */
	public void remove() {
		Vector ids = new Vector();
		for (int i = 0; i < m_sessions.length; i++)
			if (m_sessions[i] != null && m_sessions[i].getSelected())
				ids.addElement(m_sessions[i].getSessionId());
		for (int i = 0; i < ids.size(); i++)
			InteractionSessionMgr.s_singleton.removeSession((String) ids.elementAt(i));
		refresh();
	}

	/** Makes the access path files be read again. */
	public void refreshAccessPathBuffer() {
		CheckAccessPath.getInstance().refresh();
	}

	/** Makes the multi-language texts be read again. */
	public void refreshTextBuffers() {
		MLManagerFactory.getMLManager().refreshBuffers();
	}

	/** Loads the application classes with a new class loader. */
	public void createNewClassLoader() {
		InteractionSessionMgr.s_singleton.createNewClassLoader();
	}
}
