package com.zallador.natural.njx.ssologin;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

/**
 * A Java EE (JAAS) login of the web user, done before the host logon.
 */
public interface SSOLoginInterface {

    /** Logs in and stores the login in the HTTP session of the request. */
    void login(HttpServletRequest request) throws LoginException;

    /** The JAAS login context, null before a successful login. */
    LoginContext getLoginContext();

    boolean isAuthenticated();
}
