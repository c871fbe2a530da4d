package com.zallador.natural.njx.ssologin;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * JAAS login with user id and password through the login configuration entry NJXLogin (name can
 * be changed with the system property njx.jaas.entry). On success the login context and the
 * subject (with the password as private credential) are stored in the HTTP session as
 * "login-context" and "javax.security.auth.subject".
 */
public class DefaultSSOLogin implements SSOLoginInterface {

    public static final String JAAS_ENTRY = System.getProperty("njx.jaas.entry", "NJXLogin");
    public static final String SESSION_LOGIN_CONTEXT = "login-context";
    public static final String SESSION_SUBJECT = "javax.security.auth.subject";

    private final String m_user;
    private final String m_password;
    private LoginContext m_loginContext;
    private boolean m_authenticated;

    public DefaultSSOLogin(String user, String password) {
        m_user = user == null ? "" : user;
        m_password = password == null ? "" : password;
    }

    @Override
    public void login(HttpServletRequest request) throws LoginException {
        m_authenticated = false;
        LoginContext lc = new LoginContext(JAAS_ENTRY, callbacks -> {
            for (Callback c : callbacks) {
                if (c instanceof NameCallback) {
                    ((NameCallback) c).setName(m_user);
                } else if (c instanceof PasswordCallback) {
                    ((PasswordCallback) c).setPassword(m_password.toCharArray());
                } else {
                    throw new UnsupportedCallbackException(c);
                }
            }
        });
        lc.login();
        Subject subject = lc.getSubject();
        subject.getPrivateCredentials().add(m_password.toCharArray());
        m_loginContext = lc;
        m_authenticated = true;
        if (request != null) {
            HttpSession session = request.getSession(true);
            // A new id after the login, so an id known before it does not become authenticated.
            request.changeSessionId();
            session.setAttribute(SESSION_LOGIN_CONTEXT, lc);
            session.setAttribute(SESSION_SUBJECT, subject);
        }
    }

    @Override
    public LoginContext getLoginContext() {
        return m_loginContext;
    }

    @Override
    public boolean isAuthenticated() {
        return m_authenticated;
    }
}
