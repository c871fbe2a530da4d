/*
 * Holds the global settings as a plain serializable bean with one getter and one setter for each
 * value and no validation or cross-field logic. Most values stay the text they were given, so the
 * timeout and the endpoints are never parsed or checked here. useSSOLogin, natuserrememailsuffix,
 * scopeprofile and scopeemail are Booleans that start as FALSE, and every String starts null.
 */
package com.zallador.natural.conftool;

import java.io.Serializable;

/**
 * The global values of sessions.xml (element "global"): session idle timeout in seconds, trace
 * directory, single sign-on switch, trust file and the OpenID Connect client settings.
 */
public class NwoGlobal implements Serializable {

    /**
     * A fixed serial version stops Java serialization from deriving one from the class shape;
     * change it only when the serialized fields change in an incompatible way.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The timeout is kept as text with no parsing or range check, so any caller that needs a
     * number must handle empty or non-numeric values.
     */
    private String m_lastActivityTimeout;
    private String m_traceDir;
    /**
     * Boolean wrapper: it starts as FALSE, but a setter can store null, and unboxing that null
     * throws NullPointerException. The same applies to the other three Boolean fields.
     */
    private Boolean m_useSSOLogin = Boolean.FALSE;
    private String m_trustFileName;
    private String m_trustFilePassword;
    private String m_clientId;
    private String m_clientSecret;
    private String m_natuserClaim;
    private Boolean m_natuserrememailsuffix = Boolean.FALSE;
    private Boolean m_scopeprofile = Boolean.FALSE;
    private Boolean m_scopeemail = Boolean.FALSE;
    private String m_claim1;
    private String m_claim2;
    private String m_authorizationEndpoint;
    private String m_tokenEndpoint;
    private String m_logoutEndpoint;

    /**
     * Leaves all Strings null and the four Booleans FALSE; the values arrive only through the
     * setters.
     */
    public NwoGlobal() {
    }

    public String getLastActivityTimeout() { return m_lastActivityTimeout; }
    public void setLastActivityTimeout(String lastActivityTimeout) { m_lastActivityTimeout = lastActivityTimeout; }

    public String getTraceDir() { return m_traceDir; }
    public void setTraceDir(String traceDir) { m_traceDir = traceDir; }

    public Boolean getUseSSOLogin() { return m_useSSOLogin; }
    public void setUseSSOLogin(Boolean useSSOLogin) { m_useSSOLogin = useSSOLogin; }

    public String getTrustFileName() { return m_trustFileName; }
    public void setTrustFileName(String trustFileName) { m_trustFileName = trustFileName; }

    public String getTrustFilePassword() { return m_trustFilePassword; }
    public void setTrustFilePassword(String trustFilePassword) { m_trustFilePassword = trustFilePassword; }

    public String getClientId() { return m_clientId; }
    public void setClientId(String clientId) { m_clientId = clientId; }

    public String getClientSecret() { return m_clientSecret; }
    public void setClientSecret(String clientSecret) { m_clientSecret = clientSecret; }

    public String getNatuserClaim() { return m_natuserClaim; }
    public void setNatuserClaim(String natuserClaim) { m_natuserClaim = natuserClaim; }

    public Boolean getNatuserrememailsuffix() { return m_natuserrememailsuffix; }
    public void setNatuserrememailsuffix(Boolean natuserrememailsuffix) { m_natuserrememailsuffix = natuserrememailsuffix; }

    public Boolean getScopeprofile() { return m_scopeprofile; }
    public void setScopeprofile(Boolean scopeprofile) { m_scopeprofile = scopeprofile; }

    public Boolean getScopeemail() { return m_scopeemail; }
    public void setScopeemail(Boolean scopeemail) { m_scopeemail = scopeemail; }

    public String getClaim1() { return m_claim1; }
    public void setClaim1(String claim1) { m_claim1 = claim1; }

    public String getClaim2() { return m_claim2; }
    public void setClaim2(String claim2) { m_claim2 = claim2; }

    public String getAuthorizationEndpoint() { return m_authorizationEndpoint; }
    public void setAuthorizationEndpoint(String authorizationEndpoint) { m_authorizationEndpoint = authorizationEndpoint; }

    public String getTokenEndpoint() { return m_tokenEndpoint; }
    public void setTokenEndpoint(String tokenEndpoint) { m_tokenEndpoint = tokenEndpoint; }

    public String getLogoutEndpoint() { return m_logoutEndpoint; }
    public void setLogoutEndpoint(String logoutEndpoint) { m_logoutEndpoint = logoutEndpoint; }
}
