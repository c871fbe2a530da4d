/*
 * Holds one editable session entry as a flat bean of 35 settings plus an idNumber, with one getter
 * and one setter for each and no validation or cross-field logic. Values arrive through the full
 * constructor or the setters. getNwoSession hands out a field-by-field clone to edit, and
 * setNwoSession copies an edited entry's settings back onto this object while it keeps its own
 * idNumber. Most settings are Strings. ucase, webServerAuthentication and javaEEAuthentication are
 * Booleans that start as FALSE, and encrypted starts as "false"; the other Strings start null when
 * the no-argument constructor is used.
 */
package com.zallador.natural.conftool;

import java.io.Serializable;

/**
 * One session entry of sessions.xml as the configuration tool edits it: connection, user,
 * application and screen settings, each kept as the text of the file (flags that the file holds as
 * true/false attributes are Booleans). idNumber identifies the entry inside the loaded lists.
 */
public abstract class AbstractSession implements Cloneable, Serializable {

    /**
     * A fixed serial version stops Java serialization from deriving one from the class shape, so
     * entries serialized before a compatible field change can still be read; change it only when
     * the serialized fields change in an incompatible way.
     */
    private static final long serialVersionUID = 1L;

    /**
     * -1 marks an entry that has no number yet; the no-argument constructor leaves it that way
     * until setIdNumber assigns one. setNwoSession never touches it.
     */
    private long m_idNumber = -1;
    private String m_id;
    private String m_defSession;
    private String m_type;
    private String m_trace;
    private String m_protocol;
    private String m_userId;
    private String m_pwd;
    /** "true" when the password is stored encrypted; as a missing attribute, it defaults to "false". */
    private String m_encrypted = "false";
    /**
     * Boolean objects rather than primitives, so a setter or the full constructor can store null;
     * the FALSE start value only holds for the no-argument constructor.
     */
    private Boolean m_ucase = Boolean.FALSE;
    private String m_pwdCharEnc;
    private String m_server;
    private String m_port;
    private String m_naturalProgram;
    private String m_naturalParameter;
    private String m_natTimeout;
    private String m_screenRows;
    private String m_screenColumns;
    private String m_stylesheet;
    private String m_language;
    private String m_showFKeyNumbers;
    private String m_saveUserCredentials;
    private String m_styleselect;
    private String m_shareSessionUser;
    private String m_useSSL;
    private String m_doubleClick;
    private String m_pfKeysDisplay;
    private Boolean m_webServerAuthentication = Boolean.FALSE;
    private Boolean m_javaEEAuthentication = Boolean.FALSE;
    private String m_disconnectBehavior;
    private String m_checkNumFields;
    private String m_autoSkip;
    private String m_convertFrom;
    private String m_convertTo;
    private String m_fillerCharacter;
    private String m_applicationName;

    /**
     * Leaves idNumber at -1, encrypted at "false", the three Booleans at FALSE and every other
     * String null; callers then fill the entry through the setters.
     */
    protected AbstractSession() {
    }

    /**
     * Assigns every argument as given, with no checks or defaults, so a null encrypted or Boolean
     * argument replaces the "false" and FALSE initializers. The arguments follow the field order
     * and most of them are Strings, so an argument in the wrong place compiles and silently lands
     * in the wrong setting.
     */
    protected AbstractSession(long idNumber, String id, String defSession, String type, String trace,
            String protocol, String userId, String pwd, String encrypted, Boolean ucase, String pwdCharEnc,
            String server, String port, String naturalProgram, String naturalParameter, String natTimeout,
            String screenRows, String screenColumns, String stylesheet, String language, String showFKeyNumbers,
            String saveUserCredentials, String styleselect, String shareSessionUser, String useSSL,
            String doubleClick, String pfKeysDisplay, Boolean webServerAuthentication,
            Boolean javaEEAuthentication, String disconnectBehavior, String checkNumFields, String autoSkip,
            String convertFrom, String convertTo, String fillerCharacter, String applicationName) {
        m_idNumber = idNumber;
        m_id = id;
        m_defSession = defSession;
        m_type = type;
        m_trace = trace;
        m_protocol = protocol;
        m_userId = userId;
        m_pwd = pwd;
        // Overrides the "false" default, null included.
        m_encrypted = encrypted;
        m_ucase = ucase;
        m_pwdCharEnc = pwdCharEnc;
        m_server = server;
        m_port = port;
        m_naturalProgram = naturalProgram;
        m_naturalParameter = naturalParameter;
        m_natTimeout = natTimeout;
        m_screenRows = screenRows;
        m_screenColumns = screenColumns;
        m_stylesheet = stylesheet;
        m_language = language;
        m_showFKeyNumbers = showFKeyNumbers;
        m_saveUserCredentials = saveUserCredentials;
        m_styleselect = styleselect;
        m_shareSessionUser = shareSessionUser;
        m_useSSL = useSSL;
        m_doubleClick = doubleClick;
        m_pfKeysDisplay = pfKeysDisplay;
        m_webServerAuthentication = webServerAuthentication;
        m_javaEEAuthentication = javaEEAuthentication;
        m_disconnectBehavior = disconnectBehavior;
        m_checkNumFields = checkNumFields;
        m_autoSkip = autoSkip;
        m_convertFrom = convertFrom;
        m_convertTo = convertTo;
        m_fillerCharacter = fillerCharacter;
        m_applicationName = applicationName;
    }

    /**
     * A copy of this entry with the same values (all values are immutable, so a field copy is
     * enough). Subclasses return their own type.
     */
    public AbstractSession getNwoSession() {
        // Object.clone copies every field, idNumber included, into a new instance of the runtime
        // class. The copy therefore carries the same idNumber until setIdNumber gives it another,
        // and it shares the String and Boolean references with this entry.
        try {
            return (AbstractSession) clone();
        }
        catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable; wrapping it keeps the method free
            // of a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes over every setting of the given entry; the idNumber of this entry is kept, so the
     * entry keeps its place in the lists.
     */
    public void setNwoSession(AbstractSession s) {
        // Copies field by field instead of swapping objects, so every reference to this entry sees
        // the edit. A setting added to the class must be added here as well, or edits to it are
        // lost when they are copied back. A null argument throws NullPointerException on this
        // first read, before any field is changed. Typical flow: copy = original.getNwoSession(),
        // edit the copy, then original.setNwoSession(copy).
        m_id = s.m_id;
        m_defSession = s.m_defSession;
        m_type = s.m_type;
        m_trace = s.m_trace;
        m_protocol = s.m_protocol;
        m_userId = s.m_userId;
        m_pwd = s.m_pwd;
        m_encrypted = s.m_encrypted;
        m_ucase = s.m_ucase;
        m_pwdCharEnc = s.m_pwdCharEnc;
        m_server = s.m_server;
        m_port = s.m_port;
        m_naturalProgram = s.m_naturalProgram;
        m_naturalParameter = s.m_naturalParameter;
        m_natTimeout = s.m_natTimeout;
        m_screenRows = s.m_screenRows;
        m_screenColumns = s.m_screenColumns;
        m_stylesheet = s.m_stylesheet;
        m_language = s.m_language;
        m_showFKeyNumbers = s.m_showFKeyNumbers;
        m_saveUserCredentials = s.m_saveUserCredentials;
        m_styleselect = s.m_styleselect;
        m_shareSessionUser = s.m_shareSessionUser;
        m_useSSL = s.m_useSSL;
        m_doubleClick = s.m_doubleClick;
        m_pfKeysDisplay = s.m_pfKeysDisplay;
        m_webServerAuthentication = s.m_webServerAuthentication;
        m_javaEEAuthentication = s.m_javaEEAuthentication;
        m_disconnectBehavior = s.m_disconnectBehavior;
        m_checkNumFields = s.m_checkNumFields;
        m_autoSkip = s.m_autoSkip;
        m_convertFrom = s.m_convertFrom;
        m_convertTo = s.m_convertTo;
        m_fillerCharacter = s.m_fillerCharacter;
        m_applicationName = s.m_applicationName;
    }

    /**
     * Apart from the full constructor, this setter is the only way to change the number. Copies
     * made by getNwoSession keep the same number, so a copy that is to become a separate entry
     * needs a new one.
     */
    public long getIdNumber() { return m_idNumber; }
    public void setIdNumber(long idNumber) { m_idNumber = idNumber; }

    public String getId() { return m_id; }
    public void setId(String id) { m_id = id; }

    public String getDefSession() { return m_defSession; }
    public void setDefSession(String defSession) { m_defSession = defSession; }

    public String getType() { return m_type; }
    public void setType(String type) { m_type = type; }

    public String getTrace() { return m_trace; }
    public void setTrace(String trace) { m_trace = trace; }

    public String getProtocol() { return m_protocol; }
    public void setProtocol(String protocol) { m_protocol = protocol; }

    public String getUserId() { return m_userId; }
    public void setUserId(String userId) { m_userId = userId; }

    public String getPwd() { return m_pwd; }
    public void setPwd(String pwd) { m_pwd = pwd; }

    /**
     * Kept as the text "true" or "false", not as a Boolean; setEncrypted(null) also clears the
     * "false" default.
     */
    public String getEncrypted() { return m_encrypted; }
    public void setEncrypted(String encrypted) { m_encrypted = encrypted; }

    /**
     * May return null if null was set; unboxing the result without a check throws
     * NullPointerException. The same holds for the two authentication getters.
     */
    public Boolean getUcase() { return m_ucase; }
    public void setUcase(Boolean ucase) { m_ucase = ucase; }

    public String getPwdCharEnc() { return m_pwdCharEnc; }
    public void setPwdCharEnc(String pwdCharEnc) { m_pwdCharEnc = pwdCharEnc; }

    public String getServer() { return m_server; }
    public void setServer(String server) { m_server = server; }

    public String getPort() { return m_port; }
    public void setPort(String port) { m_port = port; }

    public String getNaturalProgram() { return m_naturalProgram; }
    public void setNaturalProgram(String naturalProgram) { m_naturalProgram = naturalProgram; }

    public String getNaturalParameter() { return m_naturalParameter; }
    public void setNaturalParameter(String naturalParameter) { m_naturalParameter = naturalParameter; }

    public String getNatTimeout() { return m_natTimeout; }
    public void setNatTimeout(String natTimeout) { m_natTimeout = natTimeout; }

    public String getScreenRows() { return m_screenRows; }
    public void setScreenRows(String screenRows) { m_screenRows = screenRows; }

    public String getScreenColumns() { return m_screenColumns; }
    public void setScreenColumns(String screenColumns) { m_screenColumns = screenColumns; }

    public String getStylesheet() { return m_stylesheet; }
    public void setStylesheet(String stylesheet) { m_stylesheet = stylesheet; }

    public String getLanguage() { return m_language; }
    public void setLanguage(String language) { m_language = language; }

    public String getShowFKeyNumbers() { return m_showFKeyNumbers; }
    public void setShowFKeyNumbers(String showFKeyNumbers) { m_showFKeyNumbers = showFKeyNumbers; }

    public String getSaveUserCredentials() { return m_saveUserCredentials; }
    public void setSaveUserCredentials(String saveUserCredentials) { m_saveUserCredentials = saveUserCredentials; }

    public String getStyleselect() { return m_styleselect; }
    public void setStyleselect(String styleselect) { m_styleselect = styleselect; }

    public String getShareSessionUser() { return m_shareSessionUser; }
    public void setShareSessionUser(String shareSessionUser) { m_shareSessionUser = shareSessionUser; }

    public String getUseSSL() { return m_useSSL; }
    public void setUseSSL(String useSSL) { m_useSSL = useSSL; }

    public String getDoubleClick() { return m_doubleClick; }
    public void setDoubleClick(String doubleClick) { m_doubleClick = doubleClick; }

    /**
     * These accessor names keep the field's lower-case p, so anything that finds them by name must
     * use getpfKeysDisplay and setpfKeysDisplay.
     */
    public String getpfKeysDisplay() { return m_pfKeysDisplay; }
    public void setpfKeysDisplay(String pfKeysDisplay) { m_pfKeysDisplay = pfKeysDisplay; }

    public Boolean getWebServerAuthentication() { return m_webServerAuthentication; }
    public void setWebServerAuthentication(Boolean webServerAuthentication) { m_webServerAuthentication = webServerAuthentication; }

    public Boolean getJavaEEAuthentication() { return m_javaEEAuthentication; }
    public void setJavaEEAuthentication(Boolean javaEEAuthentication) { m_javaEEAuthentication = javaEEAuthentication; }

    public String getDisconnectBehavior() { return m_disconnectBehavior; }
    public void setDisconnectBehavior(String disconnectBehavior) { m_disconnectBehavior = disconnectBehavior; }

    public String getCheckNumFields() { return m_checkNumFields; }
    public void setCheckNumFields(String checkNumFields) { m_checkNumFields = checkNumFields; }

    public String getAutoSkip() { return m_autoSkip; }
    public void setAutoSkip(String autoSkip) { m_autoSkip = autoSkip; }

    public String getConvertFrom() { return m_convertFrom; }
    public void setConvertFrom(String convertFrom) { m_convertFrom = convertFrom; }

    public String getConvertTo() { return m_convertTo; }
    public void setConvertTo(String convertTo) { m_convertTo = convertTo; }

    public String getFillerCharacter() { return m_fillerCharacter; }
    public void setFillerCharacter(String fillerCharacter) { m_fillerCharacter = fillerCharacter; }

    public String getApplicationName() { return m_applicationName; }
    public void setApplicationName(String applicationName) { m_applicationName = applicationName; }
}
