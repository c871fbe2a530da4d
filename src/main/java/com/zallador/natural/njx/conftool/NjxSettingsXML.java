/*
 * Holds the web application's sessions.xml settings in memory and writes them back. load parses
 * the file into one NwoGlobal, a list of NjxUser and a list of NjxSession, and gives each entry a
 * numeric id number that serves only as an in-memory key. The list methods find, add, replace,
 * copy and remove entries by that number. Every public method except createUser loads on first
 * need, so callers never call load first. saveAllSettingsToFile builds a new XML tree from the
 * in-memory objects and overwrites the file, encrypting again the passwords that load decrypted.
 */
package com.zallador.natural.njx.conftool;

import com.nimbusds.jose.util.StandardCharset;
import com.zallador.cis.server.Params;
import com.zallador.natural.conftool.NwoGlobal;
import com.zallador.natural.unicode.config.NatPasswd;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.xml.XmlDocFactory;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NjxSettingsXML {
    /**
     * Path inside the web application, resolved through the ServletContext both for reading in
     * load and for writing in saveAllSettingsToFile.
     */
    private static final String sessionsFileName = "/WEB-INF/sessions.xml";
    /**
     * Null until load runs, and callers test that null to decide whether to load. Each load
     * replaces both lists with new empty ones before parsing, so a reload drops any edits that
     * were not saved.
     */
    private List<NjxSession> m_nwoSessions;
    /**
     * Users and sessions live in separate lists, but load numbers them from one shared counter.
     */
    private List<NjxUser> m_nwoUsers;
    /**
     * Created only once: a later load reuses the same object and resets each global field to its
     * default before reading, so references handed out by getGlobal stay valid. It stays null when
     * no parse has succeeded yet, which makes getGlobal retry the load on every call.
     */
    private NwoGlobal m_global;
    /**
     * Tree from the last successful parse, replaced by a newly built tree in
     * saveAllSettingsToFile.
     */
    private Document m_doc;
    private ServletContext m_context;
    /**
     * Shared by load and saveAllSettingsToFile; the entity resolver is installed on it at the
     * start of each load, before any parse.
     */
    DocumentBuilder m_documentBuilder = XmlDocFactory.createBuilder();

    /**
     * BLOCK_EXTERNAL_ENTITIES - to prevent XXE attacks, every external entity
     * is resolved to an empty string instead of its contents.
     */
    private static final org.xml.sax.EntityResolver BLOCK_EXTERNAL_ENTITIES = new org.xml.sax.EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // The same empty source is handed back whatever the publicId and systemId are, so the
            // parser reads the empty text in place of the referenced resource.
            return new InputSource(new StringReader(""));
        }
    };

    private static final NatLogger LOGGER = NatLogger.getLogger(NjxSettingsXML.class.getName());

    /**
     * Only stores the context; the file is first read by whichever method first finds its state
     * null.
     */
    public NjxSettingsXML(final ServletContext context) {
        m_context = context;
    }

    /**
     * Reads sessions.xml in three passes over one parsed document: global values under
     * /settings/global, then users under /settings/users/user, then every session element. SAX and
     * I/O errors are printed rather than rethrown, and they leave both lists empty because the
     * lists are replaced before parsing starts.
     */
    void load() {
        m_nwoSessions = new ArrayList<NjxSession>();
        m_nwoUsers = new ArrayList<NjxUser>();
        // Shared running counter. Users take 0, 1, 2 and so on in document order, and sessions
        // continue from the next value. For example, two users get 0 and 1, and the first session
        // gets 2.
        long iIDNumber = 0;

        // make sure to prevent XXE attacks
        m_documentBuilder.setEntityResolver(BLOCK_EXTERNAL_ENTITIES);

        InputStream fis = null;

        // In file mode the file is opened through its real path. Any exception there, including a
        // missing file or a null real path, is logged and falls back to the resource stream, so
        // parsing always gets a stream from one of the two sources.
        if (Params.isInFileMode()) {
            try {
                String fileName = m_context.getRealPath(sessionsFileName);
                fis = new FileInputStream(fileName);
                LOGGER.log(Level.FINEST, "Reading sessions.xml file directly via file read");
            }
            catch (Exception e) {
                LOGGER.logWarnException(this.getClass().getName(),
                    "Exception occurred while trying to do a direct file read: " + sessionsFileName, e);
                // something went wrong. try using the resource reader instead
                fis = m_context.getResourceAsStream(sessionsFileName);
            }
        }
        else {
            LOGGER.log(Level.FINEST, "Reading sessions.xml file via web resource reader");
            fis = m_context.getResourceAsStream(sessionsFileName);
        }

        try {
            // fill in root elements for global, sessions, users
            m_doc = m_documentBuilder.parse(fis);
            // Each global read below first stores a default and overwrites it only when the
            // element exists, so a reload never keeps a value from the earlier file.
            if (m_doc != null) {
                XPath xPath = XPathFactory.newInstance().newXPath();

                // read global data
                if (m_global == null)
                    m_global = new NwoGlobal();
                try {
                    Element lastactive = (Element) xPath.evaluate("/settings/global/last_activity_timeout",
                        m_doc, XPathConstants.NODE);
                    // Default, kept when the element is missing or its content is rejected below.
                    m_global.setLastActivityTimeout("3600");

                    if (lastactive != null) {
                        String s = lastactive.getTextContent();
                        try {
                            int last_activity_timeout = Integer.parseInt(s);
                            // Only integers from 1 to 43200 (12*60*60) replace the default, and
                            // the text is rebuilt from the parsed int. For example, "1800" and
                            // "+1800" both store "1800", while "0", "50000", "abc" or " 1800" with
                            // a space leave "3600".
                            if (last_activity_timeout > 0 && last_activity_timeout <= 12 * 60 * 60)
                                m_global.setLastActivityTimeout("" + last_activity_timeout);
                        }
                        catch (Exception e) {
                            // ignore
                        }
                    }
                    // trace dir
                    Element traceElement = (Element) xPath.evaluate("/settings/global/trace_dir", m_doc,
                        XPathConstants.NODE);
                    // Text settings like this one store the element content exactly as written,
                    // surrounding whitespace included, and an empty string when the element is
                    // absent.
                    m_global.setTraceDir("");

                    if (traceElement != null)
                        m_global.setTraceDir(traceElement.getTextContent());

                    // sso_login
                    Element ssoLoginElement = (Element) xPath.evaluate("/settings/global/sso_login", m_doc,
                        XPathConstants.NODE);
                    // Boolean.valueOf yields true only for the text true in any letter case; any
                    // other content, even true with spaces around it, gives false.
                    m_global.setUseSSOLogin(Boolean.FALSE);

                    if (ssoLoginElement != null) {
                        m_global.setUseSSOLogin(Boolean.valueOf(ssoLoginElement.getTextContent()));
                    }

                    // trustfile-name
                    Element trustFileNameElement = (Element) xPath
                            .evaluate("/settings/global/trustfile_name", m_doc, XPathConstants.NODE);
                    m_global.setTrustFileName("");

                    if (trustFileNameElement != null)
                        m_global.setTrustFileName(trustFileNameElement.getTextContent());

                    // trustfile-password
                    Element trustFilePasswordElement = (Element) xPath.evaluate(
                        "/settings/global/trustfile_password", m_doc, XPathConstants.NODE);
                    m_global.setTrustFilePassword("");

                    if (trustFilePasswordElement != null) {
                        // The trust file password has no encrypted flag, so its text always goes
                        // through decryptPasswordOS_configtool. If decryption throws, the error is
                        // logged and the raw element text is stored instead.
                        String pwd = trustFilePasswordElement.getTextContent();
                        try {
                            if (pwd != null) {
                                pwd = NatPasswd.decryptPasswordOS_configtool(pwd, StandardCharset.UTF_8);
                            }
                        }
                        catch (Exception e) {
                            LOGGER.log(Level.SEVERE, e.getMessage(), e);
                        }

                        m_global.setTrustFilePassword(pwd);
                    }

                    // oidc-clientid
                    Element oidcClientIdElement = (Element) xPath.evaluate("/settings/global/oidc_clientid",
                        m_doc, XPathConstants.NODE);
                    // The OIDC values below follow the same default-then-override pattern: strings
                    // default to empty and flags default to false.
                    m_global.setClientId("");
                    if (oidcClientIdElement != null)
                        m_global.setClientId(oidcClientIdElement.getTextContent());

                    // oidc-clientsecret
                    Element oidcClientSecretElement = (Element) xPath.evaluate(
                        "/settings/global/oidc_clientsecret", m_doc, XPathConstants.NODE);
                    m_global.setClientSecret("");
                    if (oidcClientSecretElement != null)
                        m_global.setClientSecret(oidcClientSecretElement.getTextContent());
                    // oidc-natuserclaim
                    Element oidcNatuserClaimElement = (Element) xPath.evaluate(
                        "/settings/global/oidc_natuserclaim", m_doc, XPathConstants.NODE);
                    m_global.setNatuserClaim("");
                    if (oidcNatuserClaimElement != null)
                        m_global.setNatuserClaim(oidcNatuserClaimElement.getTextContent());
                    // oidc-natuserrememailsuffix
                    Element oidcNatuserRememailsuffixElement = (Element) xPath.evaluate(
                        "/settings/global/oidc_natuserrememailsuffix", m_doc, XPathConstants.NODE);
                    m_global.setNatuserrememailsuffix(Boolean.FALSE);
                    if (oidcNatuserRememailsuffixElement != null)
                        m_global.setNatuserrememailsuffix(
                            Boolean.valueOf(oidcNatuserRememailsuffixElement.getTextContent()));
                    // oidc-scopeprofile
                    Element oidcScopeProfileElement = (Element) xPath
                            .evaluate("/settings/global/oidc_scopeprofile", m_doc, XPathConstants.NODE);
                    m_global.setScopeprofile(Boolean.FALSE);
                    if (oidcScopeProfileElement != null)
                        m_global.setScopeprofile(Boolean.valueOf(oidcScopeProfileElement.getTextContent()));
                    // oidc-scopeemail
                    Element oidcScopeEmailElement = (Element) xPath.evaluate(
                        "/settings/global/oidc_scopeemail", m_doc, XPathConstants.NODE);
                    m_global.setScopeemail(Boolean.FALSE);
                    if (oidcScopeEmailElement != null)
                        m_global.setScopeemail(Boolean.valueOf(oidcScopeEmailElement.getTextContent()));
                    // oidc-claim1
                    Element oidcClaim1Element = (Element) xPath.evaluate("/settings/global/oidc_claim1",
                        m_doc, XPathConstants.NODE);
                    m_global.setClaim1("");
                    if (oidcClaim1Element != null)
                        m_global.setClaim1(oidcClaim1Element.getTextContent());
                    // oidc-claim2
                    Element oidcClaim2Element = (Element) xPath.evaluate("/settings/global/oidc_claim2",
                        m_doc, XPathConstants.NODE);
                    m_global.setClaim2("");
                    if (oidcClaim2Element != null)
                        m_global.setClaim2(oidcClaim2Element.getTextContent());
                    // oidc-authorizationendpoint
                    Element oidcAuthorizationEndpointElement = (Element) xPath.evaluate(
                        "/settings/global/oidc_authorizationendpoint", m_doc, XPathConstants.NODE);
                    m_global.setAuthorizationEndpoint("");
                    if (oidcAuthorizationEndpointElement != null)
                        m_global.setAuthorizationEndpoint(oidcAuthorizationEndpointElement.getTextContent());
                    // oidc-tokenendpoint
                    Element oidcTokenEndpointElement = (Element) xPath
                            .evaluate("/settings/global/oidc_tokenendpoint", m_doc, XPathConstants.NODE);
                    m_global.setTokenEndpoint("");
                    if (oidcTokenEndpointElement != null)
                        m_global.setTokenEndpoint(oidcTokenEndpointElement.getTextContent());
                    // oidc-logoutendpoint
                    Element oidcLogoutEndpointElement = (Element) xPath
                            .evaluate("/settings/global/oidc_logoutendpoint", m_doc, XPathConstants.NODE);
                    m_global.setLogoutEndpoint("");
                    if (oidcLogoutEndpointElement != null)
                        m_global.setLogoutEndpoint(oidcLogoutEndpointElement.getTextContent());

                }
                catch (XPathExpressionException xe) {
                    // An XPath failure ends the global reads early. Fields set before it keep
                    // their new values, later ones stay as they were, and reading continues with
                    // the users.
                    System.err.println("Cannot find any loggers");
                }

                // read users data
                try {
                    // Only user elements directly under /settings/users are read here; the user
                    // element inside each session is handled in the session pass.
                    NodeList userList = (NodeList) xPath.evaluate("/settings/users/user", m_doc,
                        XPathConstants.NODESET);

                    for (int i = 0; i < userList.getLength(); i++) {
                        Element e = (Element) userList.item(i);
                        NjxUser nwoUser = new NjxUser();
                        nwoUser.setIdNumber(iIDNumber);
                        if (e.hasAttribute("id"))
                            nwoUser.setUserName(e.getAttribute("id"));

                        // Read before pwd on purpose, because the password below is decrypted only
                        // according to this flag.
                        if (e.hasAttribute("encrypted"))
                            nwoUser.setEncrypted(e.getAttribute("encrypted"));

                        // Advanced for every user element, even one without attributes, so numbers
                        // follow document order with no gaps.
                        iIDNumber++;

                        if (e.hasAttribute("pwd")) {
                            String pwd = e.getAttribute("pwd");
                            // decode password
                            if (pwd != null) {
                                // Only an encrypted value of true, in any case, triggers
                                // decryption. Any other value, or no attribute, stores the
                                // password as written. A decryption failure is logged and the
                                // undecrypted attribute text is stored.
                                if (nwoUser.getEncrypted() != null) {
                                    if (nwoUser.getEncrypted().compareToIgnoreCase("true") == 0) {
                                        try {
                                            if (pwd != null)
                                                pwd = NatPasswd.decryptPasswordOS(pwd, StandardCharset.UTF_8);
                                        }
                                        catch (Exception e2) {
                                            LOGGER.log(Level.SEVERE, e2.getMessage(), e2);
                                        }

                                    }
                                }
                            }
                            // A user without a pwd attribute never has setPwd called, so its
                            // password stays as NjxUser starts it.
                            nwoUser.setPwd(pwd);
                        }

                        m_nwoUsers.add(nwoUser);
                    }
                }
                catch (XPathExpressionException xe) {
                    // The only XPath call in this block is the one that fetches the node set, so a
                    // failure here leaves the user list empty while session reading still runs.
                    System.err.println("XPath exception");
                }

                // ReadSessions
                NodeList children;
                Element child;
                // getElementsByTagName finds session elements at any depth in document order, not
                // only those under /settings/sessions, and it does not use XPath.
                NodeList nodeLst = m_doc.getElementsByTagName("session");
                for (int s = 0; s < nodeLst.getLength(); s++) {

                    Element e = (Element) nodeLst.item(s);

                    NjxSession nwoSession = new NjxSession(m_context);
                    // Sessions take the next numbers of the shared counter, so the first session
                    // follows the last user.
                    nwoSession.setIdNumber(iIDNumber);
                    iIDNumber++;

                    if (e.hasAttribute("id"))
                        nwoSession.setId(e.getAttribute("id"));

                    if (e.hasAttribute("type"))
                        nwoSession.setType(e.getAttribute("type"));

                    if (e.hasAttribute("trace"))
                        nwoSession.setTrace(e.getAttribute("trace"));

                    if (e.hasAttribute("ssl"))
                        nwoSession.setUseSSL(e.getAttribute("ssl"));

                    if (e.hasAttribute("oidc"))
                        nwoSession.setUseOidc(e.getAttribute("oidc"));

                    if (e.hasAttribute("protocol"))
                        nwoSession.setProtocol(e.getAttribute("protocol"));

                    if (e.hasAttribute("savesessionuser"))
                        nwoSession.setSaveUserCredentials(e.getAttribute("savesessionuser"));

                    if (e.hasAttribute("sharesessionuser"))
                        nwoSession.setShareSessionUser(e.getAttribute("sharesessionuser"));

                    // Both authentication flags become true only for the text true in any case;
                    // without the attribute the NjxSession default stays.
                    if (e.hasAttribute("javaEEAuthentication"))
                        nwoSession.setJavaEEAuthentication(Boolean.valueOf(e.getAttribute("javaEEAuthentication")));

                    if (e.hasAttribute("webServerAuthentication"))
                        nwoSession.setWebServerAuthentication(Boolean.valueOf(e.getAttribute("webServerAuthentication")));

                    // get children - inner tags
                    child = null;
                    // Only element children are examined; text, comments and other node kinds
                    // between them are skipped. A tag that matches none of the branches is
                    // ignored, and when a tag appears twice the later one wins.
                    children = e.getChildNodes();
                    for (int i = 0; i < children.getLength(); i++) {
                        if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            child = (Element) children.item(i);

                            // Within this child, encrypted and pwdCharEnc are read before pwd, so
                            // decryption uses the flag and the character encoding from the same
                            // element.
                            if (child.getTagName() == "user") {
                                if (child.hasAttribute("id"))
                                    nwoSession.setUserId(child.getAttribute("id"));

                                if (child.hasAttribute("encrypted"))
                                    nwoSession.setEncrypted(child.getAttribute("encrypted"));

                                if (child.hasAttribute("ucase"))
                                    nwoSession.setUcase(Boolean.valueOf(child.getAttribute("ucase")));

                                if (child.hasAttribute("pwdCharEnc"))
                                    nwoSession.setPwdCharEnc(child.getAttribute("pwdCharEnc"));

                                if (child.hasAttribute("pwd")) {
                                    String pwd = child.getAttribute("pwd");

                                    // As with users, decryption runs only when encrypted equals
                                    // true ignoring case. Here the charset comes from the
                                    // session's pwdCharEnc instead of a fixed UTF-8, and a failure
                                    // logs the error and keeps the raw attribute text.
                                    if (nwoSession.getEncrypted() != null) {
                                        if (nwoSession.getEncrypted().compareToIgnoreCase("true") == 0) {
                                            try {
                                                if (pwd != null)
                                                    pwd = NatPasswd.decryptPasswordOS(pwd,
                                                        nwoSession.getPwdCharEnc());
                                            }
                                            catch (Exception e2) {
                                                LOGGER.log(Level.SEVERE, e2.getMessage(), e2);
                                            }

                                        }
                                    }
                                    nwoSession.setPwd(pwd);
                                }
                            }
                            else if (child.getTagName() == "natural_server") {
                                // Text children are stored with getTextContent exactly as written,
                                // so values such as port or timeout stay strings and are not
                                // checked as numbers during load.
                                nwoSession.setServer(child.getTextContent());
                            }
                            else if (child.getTagName() == "natural_port") {
                                nwoSession.setPort(child.getTextContent());
                            }
                            else if (child.getTagName() == "natural_program") {
                                nwoSession.setNaturalProgram(child.getTextContent());
                            }
                            else if (child.getTagName() == "natural_parameter") {
                                nwoSession.setNaturalParameter(child.getTextContent());
                            }
                            else if (child.getTagName() == "language") {
                                nwoSession.setLanguage(child.getTextContent());
                            }
                            else if (child.getTagName() == "double_click") {
                                nwoSession.setDoubleClick(child.getTextContent());
                            }

                            else if (child.getTagName() == "pfkeys_display") {
                                nwoSession.setpfKeysDisplay(child.getTextContent());
                            }
                            else if (child.getTagName() == "disconnect_behavior") {
                                nwoSession.setDisconnectBehavior(child.getTextContent());
                            }

                            else if (child.getTagName() == "convert_from") {
                                nwoSession.setConvertFrom(child.getTextContent());
                            }
                            else if (child.getTagName() == "convert_to") {
                                nwoSession.setConvertTo(child.getTextContent());
                            }

                            else if (child.getTagName() == "nattimeout") {
                                nwoSession.setNatTimeout(child.getTextContent());
                            }

                            else if (child.getTagName() == "screen") {
                                // Each screen attribute is copied only when present; an absent one
                                // leaves the NjxSession default untouched.
                                if (child.hasAttribute("rows")) {
                                    nwoSession.setScreenRows(child.getAttribute("rows"));
                                }

                                if (child.hasAttribute("columns"))
                                    nwoSession.setScreenColumns(child.getAttribute("columns"));

                                if (child.hasAttribute("showfkeynumbers"))
                                    nwoSession.setShowFKeyNumbers(child.getAttribute("showfkeynumbers"));

                                if (child.hasAttribute("styleselect"))
                                    nwoSession.setStyleselect(child.getAttribute("styleselect"));

                                if (child.hasAttribute("checknumfields"))
                                    nwoSession.setCheckNumFields(child.getAttribute("checknumfields"));

                                if (child.hasAttribute("autoskip"))
                                    nwoSession.setAutoSkip(child.getAttribute("autoskip"));
                            }
                            else if (child.getTagName() == "style_sheet") {
                                nwoSession.setStylesheet(child.getTextContent());
                            }
                            else if (child.getTagName() == "filler_character") {
                                nwoSession.setFillerCharacter(child.getTextContent());
                            }
                            else if (child.getTagName() == "application_name") {
                                nwoSession.setApplicationName(child.getTextContent());
                            }
                        }
                    }
                    // Sessions are appended in document order, so list position and id number rise
                    // together after a load.
                    m_nwoSessions.add(nwoSession);
                }

            }
        }
        catch (org.xml.sax.SAXException saxEx) {
            // Reported on standard output only; the lists stay empty and m_global keeps its
            // previous state, so callers get no exception for a malformed or unreadable file.
            System.out.println("sessions.xml is not well-formed.");
            System.out.println(saxEx.getMessage());
        }
        catch (java.io.IOException ex) {
            System.out.println(ex);
        }
    }

    /**
     * Loads only while m_global is null; since a failed parse leaves it null, each call retries
     * the file until one parse succeeds.
     */
    public NwoGlobal getGlobal() {
        if (m_global == null)
            load();

        return m_global;
    }

    /**
     * Returns false when an entry with a different id number already has exactly the same user
     * name (case-sensitive compareTo), otherwise true. Every listed user is compared, whatever its
     * state. Example: the list holds user 0 named "admin"; a new user with number -1 named "admin"
     * gets false, while user 0 itself gets true.
     */
    public boolean checkUserID(NjxUser nwoUser) {
        if (m_nwoUsers == null)
            load();

        for (int i = 0; i < m_nwoUsers.size(); i++) {
            NjxUser oldUser = m_nwoUsers.get(i);
            long oldUserId = oldUser.getIdNumber();

            // Allow the same user (Name + ID) to be saved again
            // without trigger the alert of user already exists
            if (oldUserId != nwoUser.getIdNumber()) {
                if (oldUser.getUserName().compareTo(nwoUser.getUserName()) == 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Same rule as checkUserID, applied to the session id, except that sessions marked DELETE are
     * not compared. Example: session 3 named "dev" in DELETE state does not block a new session
     * named "dev".
     */
    public boolean checkSessionID(NjxSession nwoSession) {
        if (m_nwoSessions == null)
            load();

        for (int i = 0; i < m_nwoSessions.size(); i++) {
            NjxSession oldSession = m_nwoSessions.get(i);

            if (oldSession.getState() != NjxSession.SessionState.DELETE) {
                long iNumber = oldSession.getIdNumber();

                if (iNumber != nwoSession.getIdNumber()) {
                    if (oldSession.getId().compareTo(nwoSession.getId()) == 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Replaces the entry whose id number equals theUser's in place, storing theUser itself, or
     * else appends theUser with one more than the highest number in the list. Returns the number
     * used in either case. The scan stops at a replacement, and the maximum is only used when
     * nothing was replaced. Example: numbers 0, 1 and 4 plus a user with -1 give 5; an empty list
     * gives 1, because the maximum starts at 0.
     */
    public long saveUserToList(final NjxUser theUser) {
        if (m_nwoUsers == null)
            load();

        NjxUser user;
        boolean replaced = false;
        long maxIdNumber = 0;
        for (int i = 0; i < m_nwoUsers.size() && !replaced; i++) {
            user = m_nwoUsers.get(i);

            long iNumber = user.getIdNumber();
            if (iNumber == theUser.getIdNumber()) {
                m_nwoUsers.set(i, theUser);
                replaced = true;
            }

            if (maxIdNumber < iNumber)
                maxIdNumber = iNumber;
        }

        // The new number is written back into the passed object, so callers can read it there or
        // from the return value.
        if (!replaced) {
            maxIdNumber++;
            theUser.setIdNumber(maxIdNumber);
            m_nwoUsers.add(theUser);
        }

        return theUser.getIdNumber();
    }

    /**
     * Same replace-or-append rule as saveUserToList, applied to sessions. Numbers in the users
     * list are not considered, so a new session may share its number with a user.
     */
    public long saveSessionToList(final NjxSession theSession) {
        if (m_nwoSessions == null)
            load();

        NjxSession session;
        boolean replaced = false;
        long maxIdNumber = 0;
        for (int i = 0; i < m_nwoSessions.size() && !replaced; i++) {
            session = m_nwoSessions.get(i);

            long iNumber = session.getIdNumber();
            if (iNumber == theSession.getIdNumber()) {
                m_nwoSessions.set(i, theSession);
                replaced = true;
            }

            if (maxIdNumber < iNumber)
                maxIdNumber = iNumber;
        }

        if (!replaced) {
            maxIdNumber++;
            theSession.setIdNumber(maxIdNumber);
            m_nwoSessions.add(theSession);
        }

        return theSession.getIdNumber();
    }

    /**
     * Returns the list entry itself, so changes made to it show up in what saveAllSettingsToFile
     * writes. Returns null when no entry has that number, for example -1.
     */
    public NjxUser loadUserById(long iIDNumber) {
        if (m_nwoUsers == null)
            load();

        for (int i = 0; i < m_nwoUsers.size(); i++) {
            NjxUser user = m_nwoUsers.get(i);
            if (user.getIdNumber() == iIDNumber) {
                return user;
            }
        }
        return null;
    }

    /**
     * Removes the first entry with that number outright, rather than marking it DELETE; an unknown
     * number changes nothing. The removal reaches the file only at the next save.
     */
    public void deleteUserById(long iIDNumber) {
        if (m_nwoUsers == null)
            load();

        for (int i = 0; i < m_nwoUsers.size(); i++) {
            if (m_nwoUsers.get(i).getIdNumber() == iIDNumber) {
                m_nwoUsers.remove(i);
                break;
            }
        }
    }

    /**
     * Stores the object from getNwoUser with number -1 and a "Copy of " name prefix. No number
     * assigned by load or by the save methods is -1, so saveUserToList appends it with a fresh
     * number; copying "admin" adds "Copy of admin".
     */
    public void duplicateUser(NjxUser nwoSession) {
        if (m_nwoUsers == null)
            load();

        NjxUser copySession = nwoSession.getNwoUser();
        copySession.setIdNumber(-1);
        copySession.setUserName("Copy of " + nwoSession.getUserName());
        saveUserToList(copySession);
    }

    /**
     * Returns the list entry itself, or null when no session has that number.
     */
    public NjxSession loadSessionById(long iIDNumber) {
        if (m_nwoSessions == null)
            load();

        for (int i = 0; i < m_nwoSessions.size(); i++) {
            NjxSession session = m_nwoSessions.get(i);
            if (session.getIdNumber() == iIDNumber) {
                return session;
            }
        }
        return null;
    }

    /**
     * Removes the first session with that number outright; an unknown number changes nothing.
     */
    public void deleteSessionById(long iIDNumber) {
        if (m_nwoSessions == null)
            load();

        for (int i = 0; i < m_nwoSessions.size(); i++) {
            if (m_nwoSessions.get(i).getIdNumber() == iIDNumber) {
                m_nwoSessions.remove(i);
                break;
            }
        }
    }

    /**
     * Same as duplicateUser for sessions: the copy from getNwoSession gets -1 and a "Copy of " id
     * prefix, so saveSessionToList appends it with a fresh number.
     */
    public void duplicateSession(NjxSession nwoSession) {
        if (m_nwoSessions == null)
            load();

        NjxSession copySession = nwoSession.getNwoSession();
        copySession.setIdNumber(-1);
        copySession.setId("Copy of " + nwoSession.getId());
        saveSessionToList(copySession);
    }

    /**
     * Adds a session named "New Session" to the list at once, with a fresh number from
     * saveSessionToList, and returns it; the name is not checked against existing session ids.
     */
    public NjxSession createSession() {
        NjxSession nwoSession = new NjxSession(m_context);
        nwoSession.setIdNumber(-1);
        nwoSession.setId("New Session");
        saveSessionToList(nwoSession);

        return nwoSession;
    }

    /**
     * Unlike createSession, the new user is not added to the list and no load happens. It keeps
     * number -1 until the caller passes it to saveUserToList, which then appends it with a fresh
     * number.
     */
    public NjxUser createUser() {
        NjxUser nwoUser = new NjxUser();
        nwoUser.setIdNumber(-1);
        nwoUser.setUserName("newuser");

        return nwoUser;
    }

    /**
     * Returns the live list, not a copy, so additions or removals by the caller change what is
     * saved.
     */
    public List<NjxUser> getNwoUsers() {
        if (m_nwoUsers == null)
            load();

        return m_nwoUsers;
    }

    /**
     * Returns the live session list; entries the caller adds or removes there are what
     * saveAllSettingsToFile writes.
     */
    public List<NjxSession> getNwoSessions() {
        if (m_nwoSessions == null)
            load();

        return m_nwoSessions;
    }

    /**
     * Returns null on success or an error text. A reload happens when any of the three parts is
     * null, and that reload replaces both lists with the file's contents before anything is
     * written.
     */
    public String saveAllSettingsToFile() {
        if (m_global != null && m_nwoSessions != null && m_nwoUsers != null) {
        }
        else
            load();

        // m_global is null only when no parse has succeeded, so the method returns this text and
        // writes nothing.
        if (m_global == null)
            return "sessions.xml could not be loaded";

        NjxUser user;
        NjxSession session;
        String s;
        String sErrorReturn = null;

        // A new document replaces the parsed one, so the output comes only from the lists in
        // memory and is not merged into the old tree.
        // (also when the last load could not parse the file and left m_doc null)
        // create a new document tree
        m_doc = m_documentBuilder.newDocument();

        // root element for sessions.xml
        Element sessionsRoot = m_doc.createElement("settings");

        // global element
        Element globalRoot = m_doc.createElement("global");

        // Each global element is filled and then attached by addElement only when its value is
        // non-empty. Since load restores the default for any missing element, leaving out an empty
        // one reads back the same default.
        Element lastactive = m_doc.createElement("last_activity_timeout");
        s = m_global.getLastActivityTimeout();
        lastactive.setTextContent((s != null) ? s : "");

        // do not save empty attributes
        addElement(globalRoot, lastactive, s, false);

        // add trace_dir
        Element traceElement = m_doc.createElement("trace_dir");
        s = m_global.getTraceDir();
        traceElement.setTextContent((s != null) ? s : "");

        // do not save empty attributes
        addElement(globalRoot, traceElement, s, false);

        // add sso_login
        Element ssoLoginElement = m_doc.createElement("sso_login");
        // String.valueOf turns the flag into "true" or "false", or "null" when it is unset, so
        // flag elements are never empty and are always written.
        s = String.valueOf(m_global.getUseSSOLogin());
        ssoLoginElement.setTextContent((s != null) ? s : "");

        // do not save empty attributes
        addElement(globalRoot, ssoLoginElement, s, false);

        // add trustfile_name
        Element trustFileNameElement = m_doc.createElement("trustfile_name");
        s = m_global.getTrustFileName();
        trustFileNameElement.setTextContent((s != null) ? s : "");

        // do not save empty attributes
        addElement(globalRoot, trustFileNameElement, s, false);

        // add trustfile_password
        Element trustFilePasswordElement = m_doc.createElement("trustfile_password");
        try {
            s = m_global.getTrustFilePassword();

            // A null trust password leaves s null, so addElement drops the element. A non-null
            // one, even an empty string, goes through encryptPasswordOS_configtool, and load
            // decrypts the element text with decryptPasswordOS_configtool.
            if (s != null) {
                s = NatPasswd.encryptPasswordOS_configtool(s, "UTF-8");
                trustFilePasswordElement.setTextContent(s);
            }

        }
        catch (Exception ex) {
            // An encryption failure returns at once, before the file is opened, so the existing
            // file stays as it was.
            LOGGER.log(Level.SEVERE, null, ex);

            return "Exception occurred while trying to encrypt user and password strings " + ex.getMessage();
        }

        // do not save empty attributes
        addElement(globalRoot, trustFilePasswordElement, s, false);

        // add oidcclientid
        Element oidcClientId = m_doc.createElement("oidc_clientid");
        s = m_global.getClientId();
        oidcClientId.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcClientId, s, false);

        // add oidcclientsecret
        Element oidcClientSecret = m_doc.createElement("oidc_clientsecret");
        s = m_global.getClientSecret();
        oidcClientSecret.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcClientSecret, s, false);

        // add oidcnatuserclaim
        Element oidcNatUserClaim = m_doc.createElement("oidc_natuserclaim");
        s = m_global.getNatuserClaim();
        oidcNatUserClaim.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcNatUserClaim, s, false);

        // add oidcnatuserrememailsuffix
        Element oidcNatuserRemEmailSuffix = m_doc.createElement("oidc_natuserrememailsuffix");
        s = String.valueOf(m_global.getNatuserrememailsuffix());
        oidcNatuserRemEmailSuffix.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcNatuserRemEmailSuffix, s, false);

        // add oidcscopeprofile
        Element oidcScopeProfile = m_doc.createElement("oidc_scopeprofile");
        s = String.valueOf(m_global.getScopeprofile());
        oidcScopeProfile.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcScopeProfile, s, false);

        // add oidcscopemail
        Element oidcScopeEmail = m_doc.createElement("oidc_scopeemail");
        s = String.valueOf(m_global.getScopeemail());
        oidcScopeEmail.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcScopeEmail, s, false);

        // add oidcclaim1
        Element oidcClaim1 = m_doc.createElement("oidc_claim1");
        s = m_global.getClaim1();
        oidcClaim1.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcClaim1, s, false);

        // add oidcclaim2
        Element oidcClaim2 = m_doc.createElement("oidc_claim2");
        s = m_global.getClaim2();
        oidcClaim2.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcClaim2, s, false);

        // add oidcauthorizationendpoint
        Element oidcAuthorizationEndpoint = m_doc.createElement("oidc_authorizationendpoint");
        s = m_global.getAuthorizationEndpoint();
        oidcAuthorizationEndpoint.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcAuthorizationEndpoint, s, false);

        // add oidctokenendpoint
        Element oidcTokenEndpoint = m_doc.createElement("oidc_tokenendpoint");
        s = m_global.getTokenEndpoint();
        oidcTokenEndpoint.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcTokenEndpoint, s, false);

        // add oidclogoutendpoint
        Element oidcLogoutEndpoint = m_doc.createElement("oidc_logoutendpoint");
        s = m_global.getLogoutEndpoint();
        oidcLogoutEndpoint.setTextContent((s != null) ? s : "");
        // do not save empty attributes
        addElement(globalRoot, oidcLogoutEndpoint, s, false);

        // Children of settings are appended in a fixed order: global, then users, then sessions.
        sessionsRoot.appendChild(globalRoot);

        Element usersRoot = m_doc.createElement("users");

        for (int i = 0; i < m_nwoUsers.size(); i++) {
            user = m_nwoUsers.get(i);
            // Users in DELETE state are left out of the file; users removed with deleteUserById
            // are already gone from the list.
            if (user.getState() != NjxUser.UserState.DELETE) {
                Element userRoot = m_doc.createElement("user");

                s = user.getUserName();
                // The id attribute is always written, empty when the name is null, while encrypted
                // is written only when it is non-null.
                userRoot.setAttribute("id", (s != null) ? s : "");
                addAttribute(userRoot, user.getEncrypted(), "encrypted");
                String sPwd = null;
                try {
                    sPwd = user.getPwd();
                    if (sPwd != null) {
                        // Only an encrypted flag equal to true, ignoring case, leads to
                        // encryption, always with UTF-8; otherwise the plain password text goes
                        // into pwd.
                        if (user.getEncrypted().compareToIgnoreCase("true") == 0)

                            sPwd = NatPasswd.encryptPasswordOS_configtool(sPwd, "UTF-8");

                        userRoot.setAttribute("pwd", sPwd);
                    }

                }
                catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, null, ex);

                    return "Exception occurred while trying to encrypt user and password strings "
                            + ex.getMessage();
                }

                usersRoot.appendChild(userRoot);
            }
        }

        // Attached whenever the list has entries, DELETE entries included, so a list holding only
        // deleted users still writes an empty users element.
        if (m_nwoUsers.size() > 0)
            sessionsRoot.appendChild(usersRoot);

        Element sessionsRootTag = m_doc.createElement("sessions");

        for (int i = 0; i < m_nwoSessions.size(); i++) {
            session = m_nwoSessions.get(i);

            // Sessions in DELETE state are skipped, the same way users are.
            if (session.getState() != NjxSession.SessionState.DELETE) {
                Element sessionRoot = m_doc.createElement("session");
                s = session.getId();
                sessionRoot.setAttribute("id", (s != null) ? s : "");
                addAttribute(sessionRoot, session.getType(), "type");
                addAttribute(sessionRoot, session.getTrace(), "trace");
                addAttribute(sessionRoot, session.getUseSSL(), "ssl");
                addAttribute(sessionRoot, session.getUseOidc(), "oidc");
                addAttribute(sessionRoot, session.getProtocol(), "protocol");
                addAttribute(sessionRoot, session.getSaveUserCredentials(), "savesessionuser");
                addAttribute(sessionRoot, session.getShareSessionUser(), "sharesessionuser");

                // These two flags go through String.valueOf, so they are always written, as
                // "true", "false" or "null".
                addAttribute(sessionRoot, String.valueOf(session.getJavaEEAuthentication()), "javaEEAuthentication");
                addAttribute(sessionRoot, String.valueOf(session.getWebServerAuthentication()),
                    "webServerAuthentication");

                Element userElem = m_doc.createElement("user");
                // The id attribute is set only for a non-empty user id, while the user element
                // itself is always attached below because it is passed as mandatory.
                if (session.getUserId() != null && session.getUserId().length() > 0)
                    addAttribute(userElem, session.getUserId(), "id");

                addAttribute(userElem, session.getPwdCharEnc(), "pwdCharEnc");

                String sPasswd = session.getPwd();
                // encrypted and pwd are written only for a non-empty password, so a session
                // without a password loses its encrypted flag in the file. When encrypted equals
                // true ignoring case, the password is encrypted with the session's pwdCharEnc, the
                // same charset load passes when decrypting it.
                if (sPasswd != null && sPasswd.length() > 0) {
                    addAttribute(userElem, session.getEncrypted(), "encrypted");

                    try {
                        // only passwords which are longer than 0 bytes
                        // are encrypted!
                        if (sPasswd != null) {
                            if (session.getEncrypted().compareToIgnoreCase("true") == 0)
                                sPasswd = NatPasswd.encryptPasswordOS_configtool(sPasswd, session.getPwdCharEnc());

                            userElem.setAttribute("pwd", sPasswd);
                        }

                    }
                    catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, null, ex);

                        return "Exception occurred while trying to encrypt user and password strings "
                                + ex.getMessage();
                    }
                }
                // Boolean.toString yields true or false, so ucase is always written.
                addAttribute(userElem, Boolean.toString(session.getUcase()), "ucase");

                addElement(sessionRoot, userElem, session.getUserId(), true);

                Element serverElem = m_doc.createElement("natural_server");
                s = session.getServer();
                serverElem.setTextContent((s != null) ? s : "");
                // Text elements are attached only for non-empty values; when one is missing, load
                // leaves the NjxSession default in place.
                addElement(sessionRoot, serverElem, session.getServer(), false);

                Element portElem = m_doc.createElement("natural_port");
                s = session.getPort();
                portElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, portElem, session.getPort(), false);

                Element programElem = m_doc.createElement("natural_program");
                s = session.getNaturalProgram();
                programElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, programElem, session.getNaturalProgram(), false);

                Element paramElem = m_doc.createElement("natural_parameter");
                s = session.getNaturalParameter();
                paramElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, paramElem, session.getNaturalParameter(), false);

                Element langElem = m_doc.createElement("language");
                s = session.getLanguage();
                langElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, langElem, session.getLanguage(), false);

                Element doubleClickElem = m_doc.createElement("double_click");
                s = session.getDoubleClick();
                doubleClickElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, doubleClickElem, session.getDoubleClick(), false);

                Element pfKeysDisplayElem = m_doc.createElement("pfkeys_display");
                s = session.getpfKeysDisplay();
                pfKeysDisplayElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, pfKeysDisplayElem, session.getpfKeysDisplay(), false);

                Element disconnectBehaviorElem = m_doc.createElement("disconnect_behavior");
                s = session.getDisconnectBehavior();
                disconnectBehaviorElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, disconnectBehaviorElem, session.getDisconnectBehavior(), false);

                Element convertFromElem = m_doc.createElement("convert_from");
                s = session.getConvertFrom();
                convertFromElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, convertFromElem, session.getConvertFrom(), false);

                Element convertToElem = m_doc.createElement("convert_to");
                s = session.getConvertTo();
                convertToElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, convertToElem, session.getConvertTo(), false);

                Element timeoutElem = m_doc.createElement("nattimeout");
                s = session.getNatTimeout();
                timeoutElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, timeoutElem, session.getNatTimeout(), false);

                Element screenElem = m_doc.createElement("screen");
                addAttribute(screenElem, session.getScreenRows(), "rows");
                addAttribute(screenElem, session.getScreenColumns(), "columns");
                addAttribute(screenElem, session.getShowFKeyNumbers(), "showfkeynumbers");
                addAttribute(screenElem, session.getStyleselect(), "styleselect");
                addAttribute(screenElem, session.getCheckNumFields(), "checknumfields");
                addAttribute(screenElem, session.getAutoSkip(), "autoskip");
                // Whether screen is written depends on rows alone. With rows null or empty, the
                // whole element is left out, including columns and the other attributes set above.
                addElement(sessionRoot, screenElem, session.getScreenRows(), false);

                // style_sheet
                Element stylesheetElem = m_doc.createElement("style_sheet");
                s = session.getStylesheet();
                stylesheetElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, stylesheetElem, session.getStylesheet(), false);

                // filler_character_elem
                Element fillerCharElem = m_doc.createElement("filler_character");
                s = session.getFillerCharacter();
                fillerCharElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, fillerCharElem, session.getFillerCharacter(), false);

                // application name
                Element appNameElem = m_doc.createElement("application_name");
                s = session.getApplicationName();
                appNameElem.setTextContent((s != null) ? s : "");
                addElement(sessionRoot, appNameElem, session.getApplicationName(), false);

                sessionsRootTag.appendChild(sessionRoot);
            }
        }

        // Like users, the sessions element is attached whenever the list is non-empty, even if
        // every entry is in DELETE state.
        if (m_nwoSessions.size() > 0)
            sessionsRoot.appendChild(sessionsRootTag);

        // add everything to a document
        m_doc.appendChild(sessionsRoot);

        BufferedWriter writer = null;
        // The whole document is turned into text before the file is opened, so the file is opened
        // only once the full output exists.
        String sOut = XmlDocFactory.document2String(m_doc);

        try {
            // Files.newBufferedWriter without open options creates the file or truncates an
            // existing one, so the UTF-8 text fully replaces the old content.
            writer = Files.newBufferedWriter(Paths.get(m_context.getRealPath(sessionsFileName)),
                StandardCharsets.UTF_8);
            writer.write(sOut);
        }
        catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);

            return "Error during writing file:" + ex.getMessage();

        }
        finally {
            // A failure while closing is logged and does not change the return value.
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, null, ex);

                }
            }
        }

        // Reaching this point returns null, the success value; every failure has already returned
        // its own text.
        return sErrorReturn;
    }

    /**
     * Skips only null values: an empty string is still written as an empty attribute, unlike
     * addElement, which drops empty values.
     */
    private void addAttribute(Element elem, String attributeValue, String attributeName) {
        if (attributeValue != null)
            elem.setAttribute(attributeName, attributeValue);
    }

    /**
     * Appends elem when mandatory is true or when the separate string is non-empty. The check uses
     * string, not elem's own content, so an element that carries only attributes, such as screen,
     * can depend on one chosen value.
     */
    private void addElement(Element rootElem, Element elem, String string, Boolean mandatory) {
        if (mandatory || (string != null && string.length() > 0))
            rootElem.appendChild(elem);
    }
}
