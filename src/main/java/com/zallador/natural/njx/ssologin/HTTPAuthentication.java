package com.zallador.natural.njx.ssologin;

import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.utilities.NUException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP authentication of the request: user and password of a Basic Authorization header,
 * else the remote user set by the web server (user only).
 */
public class HTTPAuthentication {

    private String m_user;
    private String m_password;

    public HTTPAuthentication() {
    }

    /** Reads the authentication; a malformed Basic header throws NUException. */
    public void readAuthentication(HttpServletRequest request) throws NUException {
        m_user = null;
        m_password = null;
        if (request == null) {
            return;
        }
        String header = request.getHeader("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String decoded;
            try {
                decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new NUException("Invalid HTTP Basic authentication header", e);
            }
            int colon = decoded.indexOf(':');
            if (colon < 0) {
                throw new NUException("Invalid HTTP Basic authentication header");
            }
            m_user = decoded.substring(0, colon);
            m_password = decoded.substring(colon + 1);
        } else if (request.getRemoteUser() != null) {
            m_user = request.getRemoteUser();
        }
    }

    public boolean isAuthenticationDefined() {
        return m_user != null && !m_user.isEmpty();
    }

    public String getAuthUserID() {
        return m_user;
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
