/*
 * Holds every setting for connecting one host session, filled either by NUSessionDetails from a
 * sessions.xml definition or from what a user entered. Values that a definition can fix are paired
 * with a use flag, which the loader sets when the definition supplies the value. Nearly all
 * getters turn null into "" or another default, so callers test for null only on screen rows and
 * columns, which stay null when unset. Passwords are kept in plain text, and encrypted input is
 * decrypted on the way in through NatPasswd.
 */
package com.zallador.natural.unicode.config;

import com.zallador.natural.unicode.logging.NatLogger;
import java.util.Locale;

/**
 * Connect profile of one host session: a session definition of sessions.xml, or the values the
 * logon page collected for a connect. A "use" flag is true when the session definition fixes that
 * value, so the page may not change it.
 */
public class SessionData implements Cloneable {

    private static final NatLogger LOGGER = NatLogger.getLogger(SessionData.class.getName());

    /** Kind of single-sign-on token sent with the logon. */
    public enum TokenType {
        TOKEN_TYPE_NONE, TOKEN_TYPE_OIDC
    }

    /**
     * Public fields may be set directly, even to null, which is why their getters pass them
     * through nn.
     */
    public String naturalApp = "";
    public String parameters = "";
    public String serverAddress = "";
    public String serverPort = "";
    public String customInfo = "";
    public String storedUser = "";
    public String language = "";
    public String serverTimeout = "";
    /**
     * Default version 4, also returned by getProtocolVersion when the field is set to null.
     */
    public Integer protocolVersion = Integer.valueOf(4);
    public String styleSheet = "";

    private String m_password = "";
    private String m_newPassword = "";
    private String m_codePage = "";
    private String m_sessionType = "";
    private String m_pwdCharEnc = "";
    private String m_sessionName = "";
    private String m_applicationName = "";
    /**
     * No default: null means the definition leaves the screen size open.
     */
    private String m_screenRows;
    private String m_screenColumns;
    private String m_convertFrom = "";
    private String m_convertTo = "";
    private String m_fillerCharacter = "";
    /**
     * Kept as the text "true" or "false", normalised by its setter.
     */
    private String m_useSSL = "false";
    private String m_useOidc = "false";
    private String m_doubleClickBehavior = "";
    private String m_pfKeysDisplay = "";
    /**
     * Numeric text with default "0"; getDisconnectBehavior also returns "0" when it was set to ""
     * or null, so callers can parse it as a number.
     */
    private String m_disconnectBehavior = "0";
    private String m_ssoToken = "";
    private TokenType m_ssoTokenType = TokenType.TOKEN_TYPE_NONE;
    /**
     * Starts at -1 and is only stored and returned here.
     */
    private int m_initTimeout = -1;

    private boolean m_traceFlag;
    private boolean m_styleSelect;
    private boolean m_showPFKeyNumbers;
    private boolean m_checkNumFields;
    private boolean m_autoSkip;
    private boolean m_saveSessionUser;
    private boolean m_shareSessionUser;
    private boolean m_webServerAuthentication;
    private boolean m_javaEEAuthentication;
    private boolean m_userUppercase;

    /**
     * The loader sets these from whether each value is non-empty; they are separate fields, so
     * setting a value later does not update its flag.
     */
    private boolean m_useServerAddr;
    private boolean m_useServerPort;
    private boolean m_useServerDetails;
    private boolean m_useNaturalApp;
    private boolean m_useParameters;
    private boolean m_useCustomInfo;
    private boolean m_useLanguage;
    private boolean m_useStyleSheet;
    private boolean m_useStoredUser;
    private boolean m_useStoredPassword;
    private boolean m_useServerTimeout;
    private boolean m_useProtocolVersion;

    public SessionData() {
    }

    /** A copy that can be changed without touching this definition. */
    public SessionData copy() {
        try {
            // Object.clone copies the fields one by one; since they are strings, an Integer, an
            // enum and primitives, the copy shares nothing that can change.
            return (SessionData) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    private static String nn(String s) {
        // Maps null to "", so getters built on it never return null.
        return s == null ? "" : s;
    }

    // ---- session type ----
    private String typeUpper() {
        // Trimmed and uppercased with the English locale, so matching depends neither on case nor
        // on the default locale; " mf-nsc" becomes "MF-NSC".
        return nn(m_sessionType).trim().toUpperCase(Locale.ENGLISH);
    }

    /** Mainframe session (type MF, not MF-NSC). */
    public boolean matchesSessionTypeMF() {
        String t = typeUpper();
        // MF-NSC also starts with MF, so it is excluded here: "MF" and "MF-X" match, "MF-NSC" does
        // not and goes to matchesSessionTypeMF_NSC.
        return t.startsWith("MF") && !t.startsWith("MF-NSC");
    }

    /** Mainframe session with host security (type MF-NSC). */
    public boolean matchesSessionTypeMF_NSC() {
        return typeUpper().startsWith("MF-NSC");
    }

    /** Session type that allows long (up to 128 character) passwords (type contains 91). */
    public boolean matchesSessionType91() {
        // Matches 91 anywhere in the type, independent of the MF checks, so one type can match
        // both.
        return typeUpper().contains("91");
    }

    // ---- credentials ----
    public String getStoredUser() { return nn(storedUser); }

    /**
     * @param user the user id
     * @param useStored true when the user is fixed for the connect (the page may not change it)
     */
    public void setStoredUser(String user, boolean useStored) {
        // The flag is stored as given and not derived from the user; NUSessionDetails passes true
        // only for a non-empty id.
        storedUser = nn(user);
        m_useStoredUser = useStored;
    }

    public String getPassword() { return nn(m_password); }

    public void setPassword(String password, boolean useStored) {
        setPassword(password, useStored, false);
    }

    /**
     * @param password the password, plain or as written by NatPasswd.encryptPasswordOS_configtool
     * @param useStored true when the password is fixed for the connect
     * @param encrypted true when the value is encrypted
     */
    public void setPassword(String password, boolean useStored, boolean encrypted) {
        // The use flag is set first and stays even when decryption fails and the password ends up
        // empty.
        m_useStoredPassword = useStored;
        if (encrypted) {
            setEncryptedPassword(password);
        } else {
            m_password = nn(password);
        }
    }

    /** Takes a password as written by NatPasswd.encryptPasswordOS_configtool. */
    public void setEncryptedPassword(String encrypted) {
        // Empty input clears the password without needing the njx.passwd.key property.
        if (encrypted == null || encrypted.isEmpty()) {
            m_password = "";
            return;
        }
        try {
            // Always decodes as UTF-8, whatever pwdCharEnc holds.
            m_password = NatPasswd.decryptPasswordOS_configtool(encrypted, "UTF-8");
        } catch (Exception e) {
            // Any failure, including an unset key property or bad Base64, is logged and leaves an
            // empty password instead of failing the caller.
            LOGGER.warning("Cannot decrypt the stored password: " + e.getMessage());
            m_password = "";
        }
    }

    public String getNewPassword() { return nn(m_newPassword); }
    public void setNewPassword(String v) { m_newPassword = nn(v); }

    // ---- plain values ----
    public String getServerAddress() { return nn(serverAddress); }
    public void setServerAddress(String v) { serverAddress = nn(v); }
    public String getServerPort() { return nn(serverPort); }
    public void setServerPort(String v) { serverPort = nn(v); }
    public String getNaturalApp() { return nn(naturalApp); }
    public void setNaturalApp(String v) { naturalApp = nn(v); }
    public String getParameters() { return nn(parameters); }
    public void setParameters(String v) { parameters = nn(v); }
    public String getCustomInfo() { return nn(customInfo); }
    public void setCustomInfo(String v) { customInfo = nn(v); }
    public String getLanguage() { return nn(language); }
    public void setLanguage(String v) { language = nn(v); }
    public String getStyleSheet() { return nn(styleSheet); }
    public void setStyleSheet(String v) { styleSheet = nn(v); }
    public String getServerTimeout() { return nn(serverTimeout); }
    public void setServerTimeout(String v) { serverTimeout = nn(v); }
    /**
     * Falls back to 4 when the public field was set to null.
     */
    public Integer getProtocolVersion() { return protocolVersion == null ? Integer.valueOf(4) : protocolVersion; }

    /** Sets the protocol version from its text; an empty or bad value keeps the current one. */
    public void setProtocol(String v) {
        try {
            // Examples: "5" gives 5 and " 6 " gives 6 after trimming; null becomes "" and, like
            // "x", fails to parse and leaves the version as it was.
            protocolVersion = Integer.valueOf(nn(v).trim());
        } catch (NumberFormatException e) {
            // keep the current version
        }
    }

    public int getInitTimeout() { return m_initTimeout; }
    public void setInitTimeout(int v) { m_initTimeout = v; }
    public String getCodePage() { return nn(m_codePage); }
    public void setCodePage(String v) { m_codePage = nn(v); }
    public String getSessionType() { return nn(m_sessionType); }
    public void setSessionType(String v) { m_sessionType = nn(v); }
    public String getPwdCharEnc() { return nn(m_pwdCharEnc); }
    public void setPwdCharEnc(String v) { m_pwdCharEnc = nn(v); }
    public String getSessionName() { return nn(m_sessionName); }
    public void setSessionName(String v) { m_sessionName = nn(v); }
    public String getApplicationName() { return nn(m_applicationName); }
    public void setApplicationName(String v) { m_applicationName = nn(v); }
    /** Null when the definition does not set it. */
    public String getScreenRows() { return m_screenRows; }
    /**
     * Stored as given, null included, unlike the other text setters.
     */
    public void setScreenRows(String v) { m_screenRows = v; }
    /** Null when the definition does not set it. */
    public String getScreenColumns() { return m_screenColumns; }
    public void setScreenColumns(String v) { m_screenColumns = v; }
    public String getConvertFrom() { return nn(m_convertFrom); }
    public void setConvertFrom(String v) { m_convertFrom = nn(v); }
    public String getConvertTo() { return nn(m_convertTo); }
    public void setConvertTo(String v) { m_convertTo = nn(v); }
    public String getFillerCharacter() { return nn(m_fillerCharacter); }
    public void setFillerCharacter(String v) { m_fillerCharacter = nn(v); }
    /** "true" or "false". */
    public String getUseSSL() { return m_useSSL; }
    /**
     * Boolean.parseBoolean accepts only "true" in any case: "TRUE" stores "true", while "yes" or
     * null store "false".
     */
    public void setUseSSL(String v) { m_useSSL = Boolean.toString(Boolean.parseBoolean(v)); }
    /** "true" or "false". */
    public String getUseOidc() { return m_useOidc; }
    public void setUseOidc(String v) { m_useOidc = Boolean.toString(Boolean.parseBoolean(v)); }
    public String getDoubleClickBehavior() { return nn(m_doubleClickBehavior); }
    public void setDoubleClickBehavior(String v) { m_doubleClickBehavior = nn(v); }
    public String getPfKeysDisplay() { return nn(m_pfKeysDisplay); }
    public void setPfKeysDisplay(String v) { m_pfKeysDisplay = nn(v); }
    /** Numeric text. */
    public String getDisconnectBehavior() { return nn(m_disconnectBehavior).isEmpty() ? "0" : m_disconnectBehavior; }
    public void setDisconnectBehavior(String v) { m_disconnectBehavior = nn(v); }
    public String getSsoToken() { return nn(m_ssoToken); }
    public void setSsoToken(String v) { m_ssoToken = nn(v); }
    /**
     * Null, which setSsoTokenType accepts, reads back as TOKEN_TYPE_NONE.
     */
    public TokenType getSsoTokenType() { return m_ssoTokenType == null ? TokenType.TOKEN_TYPE_NONE : m_ssoTokenType; }
    public void setSsoTokenType(TokenType v) { m_ssoTokenType = v; }

    // ---- switches ----
    public boolean getTraceFlag() { return m_traceFlag; }
    public void setTraceFlag(boolean v) { m_traceFlag = v; }
    public boolean getStyleSelect() { return m_styleSelect; }
    public void setStyleSelect(boolean v) { m_styleSelect = v; }
    public boolean getShowPFKeyNumbers() { return m_showPFKeyNumbers; }
    public void setShowPFKeyNumbers(boolean v) { m_showPFKeyNumbers = v; }
    public boolean getCheckNumFields() { return m_checkNumFields; }
    public void setCheckNumFields(boolean v) { m_checkNumFields = v; }
    public boolean getAutoSkip() { return m_autoSkip; }
    public void setAutoSkip(boolean v) { m_autoSkip = v; }
    public boolean getSaveSessionUser() { return m_saveSessionUser; }
    public void setSaveSessionUser(boolean v) { m_saveSessionUser = v; }
    public boolean getShareSessionUser() { return m_shareSessionUser; }
    public void setShareSessionUser(boolean v) { m_shareSessionUser = v; }
    public boolean getWebServerAuthentication() { return m_webServerAuthentication; }
    public void setWebServerAuthentication(boolean v) { m_webServerAuthentication = v; }
    public boolean getJavaEEAuthentication() { return m_javaEEAuthentication; }
    public void setJavaEEAuthentication(boolean v) { m_javaEEAuthentication = v; }
    public boolean isUserUppercase() { return m_userUppercase; }
    public void setUserUppercase(boolean v) { m_userUppercase = v; }

    // ---- use flags ----
    public boolean isUseServerAddr() { return m_useServerAddr; }
    public void setUseServerAddr(boolean v) { m_useServerAddr = v; }
    public boolean isUseServerPort() { return m_useServerPort; }
    public void setUseServerPort(boolean v) { m_useServerPort = v; }
    /**
     * Set apart from the address and port flags; NUSessionDetails makes it true only when both
     * are.
     */
    public boolean getUseServerDetails() { return m_useServerDetails; }
    public void setUseServerDetails(boolean v) { m_useServerDetails = v; }
    public boolean getUseNaturalApp() { return m_useNaturalApp; }
    public void setUseNaturalApp(boolean v) { m_useNaturalApp = v; }
    public boolean getUseParameters() { return m_useParameters; }
    public void setUseParameters(boolean v) { m_useParameters = v; }
    public boolean getUseCustomInfo() { return m_useCustomInfo; }
    public void setUseCustomInfo(boolean v) { m_useCustomInfo = v; }
    public boolean getUseLanguage() { return m_useLanguage; }
    public void setUseLanguage(boolean v) { m_useLanguage = v; }
    public boolean getUseStyleSheet() { return m_useStyleSheet; }
    public void setUseStyleSheet(boolean v) { m_useStyleSheet = v; }
    public boolean getUseStoredUser() { return m_useStoredUser; }
    public void setUseStoredUser(boolean v) { m_useStoredUser = v; }
    /**
     * Set either on its own or by setPassword together with the password.
     */
    public boolean getUseStoredPassword() { return m_useStoredPassword; }
    public void setUseStoredPassword(boolean v) { m_useStoredPassword = v; }
    public boolean getUseServerTimeout() { return m_useServerTimeout; }
    public void setUseServerTimeout(boolean v) { m_useServerTimeout = v; }
    public boolean getUseProtocolVersion() { return m_useProtocolVersion; }
    public void setUseProtocolVersion(boolean v) { m_useProtocolVersion = v; }
}
