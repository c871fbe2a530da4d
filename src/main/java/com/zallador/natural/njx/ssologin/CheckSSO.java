package com.zallador.natural.njx.ssologin;

import com.zallador.natural.njx.NatControl;
import commonj.sdo.DataObject;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

/**
 * Single sign-on before the logon page. When sessions.xml sets global sso_login and the user is
 * not authenticated yet, the logon page is replaced by the page /cisnatural/securelogin; that
 * page's events log in with userProp and passwordProp (JAAS, DefaultSSOLogin) and then go to the
 * logon page.
 */
public class CheckSSO {

    public static final String SECURE_LOGIN_PAGE = "/cisnatural/securelogin";

    private final NatControl m_natCtrl;

    public CheckSSO(NatControl natCtrl) {
        m_natCtrl = natCtrl;
    }

    /**
     * @return true when the request was handled here (the secure login page, or the switch to it)
     */
    public boolean checkForSSO(HttpServletRequest request, DataObject graph) {
        String page = graph == null ? "" : graph.getType().getURI();
        if (page.endsWith(SECURE_LOGIN_PAGE)) {
            handleSecureLogin(request);
            return true;
        }
        boolean logonPage = page.endsWith("/cisnatural/NatLogon") || page.endsWith("/cisnatural/NatLogonR");
        if (logonPage && !m_natCtrl.isConnected() && m_natCtrl.getSessionDetails().getSsoLogin()
                && !m_natCtrl.isSSOAuthenticated() && (request == null || request.getUserPrincipal() == null)) {
            m_natCtrl.setSwitchToPage(SECURE_LOGIN_PAGE, "default", "", false);
            return true;
        }
        return false;
    }

    private void handleSecureLogin(HttpServletRequest request) {
        String method = m_natCtrl.getMethodName();
        if (method == null || method.equalsIgnoreCase("xciInit")) {
            return;
        }
        DataObject data = m_natCtrl.getSdoGraphData();
        Object user = data.getType().getProperty("userProp") != null ? data.get("userProp") : null;
        Object pwd = data.getType().getProperty("passwordProp") != null ? data.get("passwordProp") : null;
        DefaultSSOLogin login = new DefaultSSOLogin(user == null ? "" : user.toString().trim(), pwd == null ? "" : pwd.toString());
        try {
            login.login(request);
            m_natCtrl.setSSOLogin(login);
            m_natCtrl.setSwitchToPage("/cisnatural/NatLogon", "default", "", false);
        } catch (LoginException e) {
            String msg = "Login failed: " + e.getMessage();
            m_natCtrl.setOutputMessage("E", msg, msg);
        } finally {
            if (data.getType().getProperty("passwordProp") != null) {
                data.set("passwordProp", "");
            }
        }
    }
}
