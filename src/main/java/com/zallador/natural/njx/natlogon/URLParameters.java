package com.zallador.natural.njx.natlogon;

import com.zallador.natural.unicode.config.NUSessionDetails;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.config.UserData;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Connect values given as URL parameters of the logon page (xciParameters.natsession, natserver,
 * natport, natuser, natprog, natparam, natlanguage, nattimeout). A named session of sessions.xml
 * is the base; the other parameters override its values and fix them for the connect.
 */
public class URLParameters {

	public static final String PARAMS_PROPERTY = "xciParameters";

	private final NUSessionDetails m_sessionDetails;
	private final Map<String, String> m_params = new HashMap<String, String>();
	private SessionData m_baseParams;
	private SessionData m_connectParams;
	private boolean m_sessionParamValid = true;

	public URLParameters(NUSessionDetails sessionDetails) {
		m_sessionDetails = sessionDetails;
	}

	/** Reads the nat* parameters from the page data; connectParams is the base when no session is named. */
	public void evaluateParameters(DataObject data, SessionData connectParams) {
		m_params.clear();
		m_baseParams = connectParams;
		m_connectParams = null;
		if (data == null || data.getType().getProperty(PARAMS_PROPERTY) == null || !data.isSet(PARAMS_PROPERTY)) {
			return;
		}
		DataObject xci = data.getDataObject(PARAMS_PROPERTY);
		if (xci == null) {
			return;
		}
		for (Object o : xci.getType().getProperties()) {
			Property p = (Property) o;
			String name = p.getName().toLowerCase(Locale.ENGLISH);
			if (name.startsWith("nat") && !p.isMany() && xci.isSet(p) && xci.get(p) != null) {
				m_params.put(name, xci.get(p).toString().trim());
			}
		}
	}

	/** True when the page was called with connect parameters. */
	public boolean getUseParameters() {
		return !m_params.isEmpty();
	}

	public boolean isNatSessionParamUsed() {
		return m_params.containsKey("natsession");
	}

	/** False when natsession names no session of sessions.xml. */
	public boolean isNatSessionParamValid() {
		getConnectParams();
		return m_sessionParamValid;
	}

	/**
	 * Builds the connect parameters: the named session (or the given base), overridden by the URL
	 * values. Returns the session name.
	 */
	public String getSessionParam() {
		SessionData s;
		String name = m_params.get("natsession");
		m_sessionParamValid = true;
		if (name != null) {
			s = m_sessionDetails == null ? null : m_sessionDetails.getSessionArrayEntryByName(name);
			if (s == null) {
				m_sessionParamValid = false;
				s = new SessionData();
			}
			s.setSessionName(name);
		} else {
			s = m_baseParams != null ? m_baseParams.copy() : new SessionData();
		}
		String v;
		if ((v = m_params.get("natserver")) != null) {
			s.setServerAddress(v);
			s.setUseServerAddr(true);
		}
		if ((v = m_params.get("natport")) != null) {
			s.setServerPort(v);
			s.setUseServerPort(true);
		}
		s.setUseServerDetails(!s.getServerAddress().isEmpty() && !s.getServerPort().isEmpty());
		if ((v = m_params.get("natprog")) != null) {
			s.setNaturalApp(v);
			s.setUseNaturalApp(true);
		}
		if ((v = m_params.get("natparam")) != null) {
			s.setParameters(v);
			s.setUseParameters(true);
		}
		if ((v = m_params.get("natlanguage")) != null) {
			s.setLanguage(v);
			s.setUseLanguage(true);
		}
		if ((v = m_params.get("nattimeout")) != null) {
			s.setServerTimeout(v);
			s.setUseServerTimeout(true);
		}
		m_connectParams = s;
		return s.getSessionName();
	}

	public SessionData getConnectParams() {
		if (m_connectParams == null) {
			getSessionParam();
		}
		return m_connectParams;
	}

	/** Takes over user and password saved in the session by an earlier connect. */
	public void setSavedUserPassword(String user, String password) {
		SessionData s = getConnectParams();
		s.setStoredUser(user, true);
		s.setPassword(password, true);
	}

	/** Applies natuser; its password comes from the user list of sessions.xml. */
	public void setUserPassword() {
		String user = m_params.get("natuser");
		if (user == null || user.isEmpty()) {
			return;
		}
		SessionData s = getConnectParams();
		s.setStoredUser(user, true);
		UserData u = m_sessionDetails == null ? null : m_sessionDetails.getUserArrayEntryByName(user);
		if (u != null) {
			s.setPassword(u.getPassword(), true);
		}
	}

	/** True when a connect can be tried: valid session name, host and port known. */
	public boolean isValid() {
		SessionData s = getConnectParams();
		return m_sessionParamValid && !s.getServerAddress().isEmpty() && !s.getServerPort().isEmpty();
	}
}
