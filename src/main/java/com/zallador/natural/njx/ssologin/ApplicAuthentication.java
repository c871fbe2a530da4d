package com.zallador.natural.njx.ssologin;

import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.utilities.NUException;
import java.security.Principal;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The Java EE authentication of the web user: the JAAS subject stored in the HTTP session by
 * DefaultSSOLogin (user and password), else the container's user principal (user only).
 */
public class ApplicAuthentication {

    private String m_user;
    private String m_password;

    public ApplicAuthentication() {
    }

    /** Reads the authentication of the request; clears it when there is none. */
    public void readAuthentication(HttpServletRequest request) throws NUException {
        m_user = null;
        m_password = null;
        if (request == null) {
            return;
        }
        HttpSession session = request.getSession(false);
        Object o = session == null ? null : session.getAttribute(DefaultSSOLogin.SESSION_SUBJECT);
        if (o instanceof Subject) {
            Subject s = (Subject) o;
            for (Principal p : s.getPrincipals()) {
                m_user = p.getName();
                break;
            }
            for (char[] pw : s.getPrivateCredentials(char[].class)) {
                m_password = new String(pw);
                break;
            }
        } else if (o != null) {
            throw new NUException("Unexpected authentication object in the session: " + o.getClass().getName());
        }
        if (m_user == null && request.getUserPrincipal() != null) {
            m_user = request.getUserPrincipal().getName();
        }
    }

    public boolean isAuthenticationDefined() {
        return m_user != null && !m_user.isEmpty();
    }

    public String getAuthUserID() {
        return m_user;
    }

    public String getAuthPassword() {
        return m_password;
    }

    /** Puts user (and password, when known) into the connect data. */
    public SessionData setAuthData(SessionData data) {
        if (isAuthenticationDefined()) {
            data.setStoredUser(m_user, true);
            if (m_password != null) {
                data.setPassword(m_password, true);
            }
        }
        return data;
    }
}
