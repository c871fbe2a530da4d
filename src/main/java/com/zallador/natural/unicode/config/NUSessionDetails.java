/*
 * Loads the session definitions, the user list and the global settings of /WEB-INF/sessions.xml
 * into memory and answers lookups on them. createSessionDetails parses the file into fresh local
 * lists and a reference to the first global element. It then installs them together and pushes the
 * idle timeout to the session log. Callers can poll isSessionsXmlFileModified to decide when to
 * load again. Session lookups hand out copies, so callers may change what they get. Global values
 * are read from the kept DOM element on each call, and numeric ones are checked against a range
 * with a default.
 */
package com.zallador.natural.unicode.config;

import com.zallador.natural.natuniconnect.NUSessionLog;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.xml.XmlDocFactory;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.ServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runtime reader of /WEB-INF/sessions.xml: the session definitions, the user list and the global
 * values (idle timeout, trust file, OpenID Connect, resource adapter threads). Applies the idle
 * timeout to the session log.
 */
public class NUSessionDetails {

    public static final String SESSIONS_FILE = "/WEB-INF/sessions.xml";
    private static final NatLogger LOGGER = NatLogger.getLogger(NUSessionDetails.class.getName());

    /**
     * Idle timeout in seconds last handed to the session log, shared by all instances; -1 means
     * none yet, so the first load always applies its value.
     */
    private static int s_appliedTimeout = -1;

    private final ServletContext m_context;
    /**
     * Modification time recorded at the last load, or -1 when the file had no real path;
     * isSessionsXmlFileModified compares against it.
     */
    private long m_fileTime = -1;
    /**
     * Replaced as a whole and never changed in place, so a reader that copies the reference once
     * sees one complete list.
     */
    private volatile List<SessionData> m_sessions = new ArrayList<SessionData>();
    private List<UserData> m_users = new ArrayList<UserData>();
    private Element m_global;

    public NUSessionDetails(ServletContext context) {
        m_context = context;
    }

    private File file() {
        // getRealPath may return null when the container cannot map the path to a file; then no
        // file time is tracked.
        String real = m_context == null ? null : m_context.getRealPath(SESSIONS_FILE);
        return real == null ? null : new File(real);
    }

    /** True when the file on disk changed since the last createSessionDetails. */
    public boolean isSessionsXmlFileModified() {
        File f = file();
        // File.lastModified gives 0 for a missing file, so deleting the file after a load also
        // counts as a change; with no real path this is always false.
        return f != null && f.lastModified() != m_fileTime;
    }

    /** (Re)reads sessions.xml. A missing or bad file gives empty lists. */
    public synchronized void createSessionDetails() {
        List<SessionData> sessions = new ArrayList<SessionData>();
        List<UserData> users = new ArrayList<UserData>();
        Element global = null;
        File f = file();
        // The time is taken before parsing, so a file that fails to parse counts as read and is
        // not reported as modified again until it changes.
        m_fileTime = f == null ? -1 : f.lastModified();
        try (InputStream in = m_context == null ? null : m_context.getResourceAsStream(SESSIONS_FILE)) {
            if (in != null) {
                Document doc = XmlDocFactory.createBuilder().parse(in);
                // getElementsByTagName searches the whole document, so the first global element in
                // document order is used wherever it is nested.
                NodeList g = doc.getElementsByTagName("global");
                global = g.getLength() > 0 ? (Element) g.item(0) : null;
                NodeList ul = doc.getElementsByTagName("users");
                if (ul.getLength() > 0) {
                    // Only direct user children of the first users element form the user list;
                    // user elements inside session definitions are read by readSession instead.
                    for (Element u : children((Element) ul.item(0), "user")) {
                        users.add(new UserData(u.getAttribute("id"), password(u, "UTF-8")));
                    }
                }
                // Every session element in the document becomes one definition, in document order,
                // and list indexes follow that order.
                NodeList sl = doc.getElementsByTagName("session");
                for (int i = 0; i < sl.getLength(); i++) {
                    sessions.add(readSession((Element) sl.item(i)));
                }
            } else {
                LOGGER.warning("No " + SESSIONS_FILE + " found");
            }
        } catch (Exception e) {
            // Any failure ends the reading, but entries parsed before it stay in the lists that
            // are installed below.
            LOGGER.logWarnException(getClass().getName(), "createSessionDetails", e);
        }
        // The lists are filled locally and installed only afterwards, so lookups never see a list
        // that is still being filled.
        m_sessions = sessions;
        m_users = users;
        m_global = global;
        // Runs on every load, also after a failure, in which case the global element is absent and
        // the timeout falls back to 3600 seconds.
        applyLastActivityTimeout(getLastActivityTimeout());
    }

    /**
     * Gives the idle timeout of the file to the session log when it differs from the value given
     * last, so a value set through the monitoring MBean stays until the file changes.
     */
    private static synchronized void applyLastActivityTimeout(int seconds) {
        // Example: a file value of 900 while 3600 was applied last sets 900000 ms; loading the
        // same 900 again leaves the session log alone.
        if (s_appliedTimeout != seconds) {
            NUSessionLog.getSessionLog().setLastActivityTimeout(seconds * 1000);
            s_appliedTimeout = seconds;
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // Skips text, comment and other non-element nodes; a null name takes every child
            // element.
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String password(Element user, String charEnc) {
        String pwd = user.getAttribute("pwd");
        // Decrypts only when encrypted is "true" in any case and the value is non-empty; otherwise
        // the attribute is returned as written. A failed decryption gives an empty password
        // instead of failing the whole load.
        if (!pwd.isEmpty() && "true".equalsIgnoreCase(user.getAttribute("encrypted"))) {
            try {
                pwd = NatPasswd.decryptPasswordOS(pwd, charEnc);
            } catch (Exception e) {
                LOGGER.warning("Cannot decrypt the password of user " + user.getAttribute("id"));
                pwd = "";
            }
        }
        return pwd;
    }

    private static String text(Element session, String name) {
        List<Element> l = children(session, name);
        // Uses the first direct child with that name, trimmed; an absent child gives "".
        return l.isEmpty() ? "" : l.get(0).getTextContent().trim();
    }

    private static boolean bool(String s) {
        // Only "true" in any case after trimming gives true; absent DOM attributes arrive as ""
        // and so give false.
        return Boolean.parseBoolean(s == null ? "" : s.trim());
    }

    private SessionData readSession(Element e) {
        SessionData s = new SessionData();
        s.setSessionName(e.getAttribute("id"));
        s.setSessionType(e.getAttribute("type"));
        s.setTraceFlag(bool(e.getAttribute("trace")));
        s.setUseSSL(e.getAttribute("ssl"));
        s.setUseOidc(e.getAttribute("oidc"));
        // A protocol attribute marks the version as fixed even if its text is not a number, in
        // which case setProtocol keeps the default version.
        if (!e.getAttribute("protocol").isEmpty()) {
            s.setProtocol(e.getAttribute("protocol"));
            s.setUseProtocolVersion(true);
        }
        s.setSaveSessionUser(bool(e.getAttribute("savesessionuser")));
        s.setShareSessionUser(bool(e.getAttribute("sharesessionuser")));
        s.setJavaEEAuthentication(bool(e.getAttribute("javaEEAuthentication")));
        s.setWebServerAuthentication(bool(e.getAttribute("webServerAuthentication")));
        List<Element> user = children(e, "user");
        if (!user.isEmpty()) {
            Element u = user.get(0);
            s.setPwdCharEnc(u.getAttribute("pwdCharEnc"));
            s.setUserUppercase(bool(u.getAttribute("ucase")));
            String id = u.getAttribute("id");
            // The user is fixed for the connect only when the definition names one.
            s.setStoredUser(id, !id.isEmpty());
            // Decrypted with the session's pwdCharEnc; an empty one decodes as UTF-8 in NatPasswd.
            String pwd = password(u, s.getPwdCharEnc());
            // The password counts as fixed only with a user id and a non-empty result, so a failed
            // decryption leaves it to the logon page.
            s.setPassword(pwd, !id.isEmpty() && !pwd.isEmpty());
        }
        s.setServerAddress(text(e, "natural_server"));
        s.setServerPort(text(e, "natural_port"));
        s.setUseServerAddr(!s.getServerAddress().isEmpty());
        s.setUseServerPort(!s.getServerPort().isEmpty());
        // Server details are fixed only when both address and port are given; an address without a
        // port fixes the address alone.
        s.setUseServerDetails(s.isUseServerAddr() && s.isUseServerPort());
        s.setNaturalApp(text(e, "natural_program"));
        s.setUseNaturalApp(!s.getNaturalApp().isEmpty());
        s.setParameters(text(e, "natural_parameter"));
        s.setUseParameters(!s.getParameters().isEmpty());
        s.setLanguage(text(e, "language"));
        s.setUseLanguage(!s.getLanguage().isEmpty());
        s.setDoubleClickBehavior(text(e, "double_click"));
        s.setPfKeysDisplay(text(e, "pfkeys_display"));
        s.setDisconnectBehavior(text(e, "disconnect_behavior"));
        s.setConvertFrom(text(e, "convert_from"));
        s.setConvertTo(text(e, "convert_to"));
        s.setServerTimeout(text(e, "nattimeout"));
        s.setUseServerTimeout(!s.getServerTimeout().isEmpty());
        s.setStyleSheet(text(e, "style_sheet"));
        s.setUseStyleSheet(!s.getStyleSheet().isEmpty());
        s.setFillerCharacter(text(e, "filler_character"));
        s.setApplicationName(text(e, "application_name"));
        List<Element> screen = children(e, "screen");
        if (!screen.isEmpty()) {
            Element sc = screen.get(0);
            // Rows and columns stay null when the attribute is absent or empty, which SessionData
            // reports as not set.
            if (!sc.getAttribute("rows").isEmpty()) {
                s.setScreenRows(sc.getAttribute("rows"));
            }
            if (!sc.getAttribute("columns").isEmpty()) {
                s.setScreenColumns(sc.getAttribute("columns"));
            }
            s.setShowPFKeyNumbers(bool(sc.getAttribute("showfkeynumbers")));
            s.setStyleSelect(bool(sc.getAttribute("styleselect")));
            s.setCheckNumFields(bool(sc.getAttribute("checknumfields")));
            s.setAutoSkip(bool(sc.getAttribute("autoskip")));
        }
        return s;
    }

    // ---- sessions and users ----

    public int getSessionArraySize() {
        return m_sessions.size();
    }

    /** A copy of the session definition at the index, or null. */
    public SessionData getSessionArrayEntry(int index) {
        // Reads the volatile field once, so the bounds check and the get use the same list even if
        // a reload swaps it.
        List<SessionData> sessions = m_sessions;
        if (index < 0 || index >= sessions.size()) {
            return null;
        }
        return sessions.get(index).copy();
    }

    /** A copy of the session definition with the name (id), or null. */
    public SessionData getSessionArrayEntryByName(String name) {
        List<SessionData> sessions = m_sessions;
        for (SessionData s : sessions) {
            // Exact, case-sensitive match on the id; a null name matches nothing, and of duplicate
            // ids the first wins.
            if (s.getSessionName().equals(name)) {
                return s.copy();
            }
        }
        return null;
    }

    /** Index of the session definition with the name (id), or -1. */
    public int getSessionArrayIDByName(String name) {
        // An index refers to the list as currently loaded; a reload may reorder or remove
        // definitions.
        for (int i = 0; i < m_sessions.size(); i++) {
            if (m_sessions.get(i).getSessionName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public UserData getUserArrayEntryByName(String name) {
        for (UserData u : m_users) {
            if (u.getUserName().equals(name)) {
                // Returns the stored entry itself; its fields are final, so callers cannot change
                // it.
                return u;
            }
        }
        return null;
    }

    // ---- global values ----

    private String global(String name) {
        // With no global element, whether from a missing file, a parse failure or an absent
        // element, every global value is empty.
        if (m_global == null) {
            return "";
        }
        List<Element> l = children(m_global, name);
        return l.isEmpty() ? "" : l.get(0).getTextContent().trim();
    }

    private int globalInt(String name, int def, int min, int max) {
        try {
            int v = Integer.parseInt(global(name));
            // Out-of-range values fall back to the default rather than being clamped: with min 1,
            // max 1000 and default 1, both 0 and 5000 give 1.
            return (v < min || v > max) ? def : v;
        } catch (NumberFormatException e) {
            // Also reached for an absent element, since parsing "" fails.
            return def;
        }
    }

    /** Idle timeout in seconds (1..43200, default 3600). */
    public int getLastActivityTimeout() {
        // 12 * 60 * 60 is 43200 seconds; for example "90" gives 90, while "0" or "50000" gives
        // 3600.
        return globalInt("last_activity_timeout", 3600, 1, 12 * 60 * 60);
    }

    /** Threads that serve the host sockets (global service_threads, default 1). */
    public int getServiceThreadsCount() {
        // Example: "8" gives 8 threads, while "0", "2000" or "abc" give 1.
        return globalInt("service_threads", 1, 1, 1000);
    }

    /** Threads that deliver host messages to the sessions (global worker_threads, default 1). */
    public int getWorkerThreadsCount() {
        return globalInt("worker_threads", 1, 1, 1000);
    }

    /** Global sso_login: log in (Java EE) before the logon page. */
    public boolean getSsoLogin() { return bool(global("sso_login")); }
    /**
     * The string globals return the trimmed element text, or "" when absent; nothing is decrypted
     * here.
     */
    public String getTrustFileName() { return global("trustfile_name"); }
    /** The trust file password as stored (encrypted). */
    public String getTrustFilePassword() { return global("trustfile_password"); }
    public String getOidcAuthorizationEndpoint() { return global("oidc_authorizationendpoint"); }
    public String getOidcTokenEndpoint() { return global("oidc_tokenendpoint"); }
    public String getOidcLogoutEndpoint() { return global("oidc_logoutendpoint"); }
    public String getOidcClientID() { return global("oidc_clientid"); }
    public String getOidcClientSecret() { return global("oidc_clientsecret"); }
    public String getOidcNatuserClaim() { return global("oidc_natuserclaim"); }
    public String getOidcClaim1() { return global("oidc_claim1"); }
    public String getOidcClaim2() { return global("oidc_claim2"); }
    /**
     * The boolean globals go through bool, so only "true" in any case sets them.
     */
    public boolean getOidcNatuserrememailsuffix() { return bool(global("oidc_natuserrememailsuffix")); }
    public boolean getOidcScopeemail() { return bool(global("oidc_scopeemail")); }
    public boolean getOidcScopeprofile() { return bool(global("oidc_scopeprofile")); }
}
