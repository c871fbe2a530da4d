package com.zallador.natural.njx.openidconnect;

/**
 * OpenID Connect login of the logon page (authorization code flow): builds the provider
 * redirect, checks the provider's answer, fetches the tokens and reads the host user from the ID
 * token. Implemented by com.zallador.natural.njx.openidconnect.NJXOidcAuthentication (loaded by
 * name).
 */
public interface IOidcAuthentication {

    void setOidcAuthorizationEndpoint(String url);

    void setOidcTokenEndpoint(String url);

    void setOidcLogoutEndpoint(String url);

    void setClientID(String clientId);

    void setClientSecret(String clientSecret);

    void setNatuserClaim(String claim);

    void setClaim1(String claim);

    void setClaim2(String claim);

    void setNatuserrememailsuffix(boolean remove);

    void setScopeemail(boolean scope);

    void setScopeprofile(boolean scope);

    /** The provider URL to send the browser to; the state ties the answer to this session. */
    String getProviderRedirectUrlUseState(String sessionId, String subSessionId, String layoutName, String returnURL);

    /** True when the provider's answer carries an authorization code for the expected state. */
    boolean isSuccessAuthenticationRequest(String response);

    /** Exchanges the authorization code for the tokens. */
    void sendTokenRequest(String trustFile, String trustFilePassword);

    String getIdToken();

    boolean isIdTokenExpired();

    /** The host user name from the configured claim of the ID token. */
    String getNatuserNameFromToken();

    /** The error text of the last failed step, or null. */
    String getAuthenticationError();
}
