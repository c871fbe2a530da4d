package com.zallador.cis.workplace;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.SessionContext;

import java.util.Map;

/**
 * Carries what a bootstrap provider or the bootstrap XML parser may need to build the workplace
 * info: the init parameters of the workplace page, the session id and the session contexts.
 */
public class MFWorkplaceBootstrapInfo implements IMFWorkplaceBootstrapInfo {

	Map m_initParams;
	String m_sessionId;
	ILookupContext m_sessionContext;
	SessionContext m_cisSessionContext;

	public MFWorkplaceBootstrapInfo(Map initParams, String sessionId, ILookupContext sessionContext, SessionContext cisSessionContext) {
		m_initParams = initParams;
		m_sessionId = sessionId;
		m_sessionContext = sessionContext;
		m_cisSessionContext = cisSessionContext;
	}

	/**
	 * The init parameters of the workplace page.
	 */
	public Map getInitParams() {
		return m_initParams;
	}

	public String getSessionId() {
		return m_sessionId;
	}

	public ILookupContext getSessionContext() {
		return m_sessionContext;
	}

	/**
	 * The CIS session context (language, formats, style).
	 */
	public SessionContext getCISSessionContext() {
		return m_cisSessionContext;
	}

}
