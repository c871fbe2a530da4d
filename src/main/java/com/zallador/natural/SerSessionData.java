/*
 * Flat holder of connect parameters with public fields and no logic.
 * SerProcessor.serializeConnectParams fills each field from a SessionData, and
 * deserializeConnectParams reads each one back into a new SessionData.
 */
package com.zallador.natural;

import com.zallador.natural.unicode.config.SessionData;

/**
 * Serializable copy of the connect parameters held in a
 * {@link com.zallador.natural.unicode.config.SessionData} object.
 */
public class SerSessionData {

    public String sessionName;

    public String applicationName;

    public String serverAddress;

    public String serverPort;

    public boolean useServerAddr;

    public boolean useServerPort;

    public boolean useServerDetails;

    public String naturalApp;

    public boolean useNaturalApp;

    public String codePage;

    public String parameters;

    public boolean useParameters;

    public String customInfo;

    public boolean useCustomInfo;

    public boolean useLanguage;

    public boolean useStyleSheet;

    public String storedUser;

    /**
     * Holds the result of NatPasswd.encryptPasswordOS_configtool, or the empty string when that
     * call threw.
     */
    public String password;

    public boolean useStoredPassword;

    public boolean useStoredUser;

    public boolean traceFlag;

    public boolean styleSelect; // widget style select

    /**
     * Unlike password, stored exactly as read from SessionData.
     */
    public String newPassword;

    public String language;

    public String serverTimeout;

    /**
     * A boxed Integer, unlike the primitive fields here, so it can hold null.
     */
    public Integer protocolVersion;

    public boolean useServerTimeout;

    public boolean useProtocolVersion;

    public String screenRows;

    public String screenColumns;

    public String sessionType;

    public String pwdCharEnc;

    public boolean userUppercase;

    public boolean showPFKeyNumbers;

    public boolean saveSessionUser;

    public boolean shareSessionUser;

    /**
     * useSSL and useOidc are Strings rather than booleans like the other use flags, and they are
     * copied as text without conversion.
     */
    public String useSSL;

    public String useOidc;

    public boolean webServerAuthentication;

    public boolean javaEEAuthentication;

    public String styleSheet;
    
    public String doubleClickBehavior;
    
    public String pfKeysDisplay;
    
    public String disconnectBehavior;
    
    public boolean checkNumFields;
    
    public boolean autoSkip;
    
    public String ssoToken;

    public SessionData.TokenType ssoTokenType;
    
    public String convertFrom;
    
    public String convertTo;
    
    public String fillerCharacter;
    
    /**
     * A primitive int, so a snapshot filled without serializeConnectParams holds 0 here until it
     * is assigned.
     */
    public int initTimeout;
}
