/*
 * Runs one OpenID Connect logon through a fixed order of calls: the setters configure the
 * provider, getProviderRedirectUrlUseState starts a logon, isSuccessAuthenticationRequest checks
 * the provider's answer, sendTokenRequest fetches the ID token, and only then do isIdTokenExpired
 * and getNatuserNameFromToken give results. The per-logon fields state, redirect URI, code, ID
 * token and error are shared between these calls, and each step reads what the previous step
 * stored. Any failing step leaves its reason in the error field for getAuthenticationError.
 */
package com.zallador.natural.njx.openidconnect;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.natural.unicode.logging.NatLogger;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * OpenID Connect authorization code flow of the logon page. The state sent to the provider is
 * the Base64url text of "sessionId \n subSessionId \n layoutName \n random", so the servlet that
 * receives the provider's answer can find the session. The token request uses the given trust
 * store. The ID token comes directly from the token endpoint over TLS and is only decoded, not
 * signature-checked. The host user is the first non-empty claim of natuserClaim (default
 * preferred_username), claim1, claim2; the e-mail suffix can be removed.
 */
public class NJXOidcAuthentication implements IOidcAuthentication, Serializable {

    private static final long serialVersionUID = 1L;
    private static final NatLogger LOGGER = NatLogger.getLogger(NJXOidcAuthentication.class.getName());

    private String m_authorizationEndpoint = "";
    private String m_tokenEndpoint = "";
    private String m_logoutEndpoint = "";
    private String m_clientId = "";
    private String m_clientSecret = "";
    private String m_natuserClaim = "";
    private String m_claim1 = "";
    private String m_claim2 = "";
    private boolean m_removeEmailSuffix;
    private boolean m_scopeEmail;
    private boolean m_scopeProfile;

    /**
     * Per-logon state; getProviderRedirectUrlUseState resets it, so one instance can serve several
     * logons in turn.
     */
    private String m_state;
    private String m_redirectUri;
    private String m_code;
    private String m_idToken;
    private String m_error;

    public NJXOidcAuthentication() {
    }

    /**
     * Keeps the configuration fields non-null, so the isEmpty checks in getNatuserNameFromToken
     * and the concatenation of the endpoint URL never meet null.
     */
    private static String nn(String s) {
        return s == null ? "" : s.trim();
    }

    @Override public void setOidcAuthorizationEndpoint(String url) { m_authorizationEndpoint = nn(url); }
    @Override public void setOidcTokenEndpoint(String url) { m_tokenEndpoint = nn(url); }
    @Override public void setOidcLogoutEndpoint(String url) { m_logoutEndpoint = nn(url); }
    @Override public void setClientID(String clientId) { m_clientId = nn(clientId); }
    @Override public void setClientSecret(String clientSecret) { m_clientSecret = nn(clientSecret); }
    @Override public void setNatuserClaim(String claim) { m_natuserClaim = nn(claim); }
    @Override public void setClaim1(String claim) { m_claim1 = nn(claim); }
    @Override public void setClaim2(String claim) { m_claim2 = nn(claim); }
    @Override public void setNatuserrememailsuffix(boolean remove) { m_removeEmailSuffix = remove; }
    @Override public void setScopeemail(boolean scope) { m_scopeEmail = scope; }
    @Override public void setScopeprofile(boolean scope) { m_scopeProfile = scope; }

    /** The logout endpoint of the provider (empty when not configured). */
    public String getLogoutEndpoint() {
        return m_logoutEndpoint;
    }

    /**
     * Form-encodes as UTF-8 and turns null into an empty value; a space becomes '+', so the scope
     * "openid profile email" is sent as openid+profile+email.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    @Override
    public String getProviderRedirectUrlUseState(String sessionId, String subSessionId, String layoutName, String returnURL) {
        // The random UUID makes every state different, even for the same session and layout, so an
        // answer to an older redirect does not match.
        String raw = nn(sessionId) + "\n" + nn(subSessionId) + "\n" + nn(layoutName) + "\n" + UUID.randomUUID();
        // Base64url without padding leaves no '+', '/' or '=' in the state, so it passes through
        // the query unchanged.
        m_state = Base64.getUrlEncoder().withoutPadding().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
        // Kept because the token request must send the same redirect_uri as the authorization
        // request.
        m_redirectUri = returnURL;
        m_code = null;
        m_idToken = null;
        m_error = null;
        String scope = "openid" + (m_scopeProfile ? " profile" : "") + (m_scopeEmail ? " email" : "");
        return m_authorizationEndpoint + (m_authorizationEndpoint.contains("?") ? "&" : "?") + "response_type=code&client_id="
                + enc(m_clientId) + "&redirect_uri=" + enc(returnURL) + "&scope=" + enc(scope) + "&state=" + enc(m_state);
    }

    /** Query parameters of a URL or query string. */
    private static Map<String, String> query(String response) {
        Map<String, String> m = new HashMap<String, String>();
        String q = response == null ? "" : response;
        // Accepts a full URL or a bare query string; only the text after the first '?' is parsed.
        int qm = q.indexOf('?');
        if (qm >= 0) {
            q = q.substring(qm + 1);
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs without '=' or with an empty name; a repeated name keeps its last
            // value.
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    @Override
    public boolean isSuccessAuthenticationRequest(String response) {
        Map<String, String> p = query(response);
        // A provider error wins over every other check, e.g.
        // error=access_denied&error_description=cancelled gives "access_denied: cancelled".
        if (p.containsKey("error")) {
            m_error = p.get("error") + (p.containsKey("error_description") ? ": " + p.get("error_description") : "");
            return false;
        }
        // A null state means no redirect was built by this instance, so no answer can be accepted.
        if (m_state == null || !m_state.equals(p.get("state"))) {
            m_error = "The answer of the OpenID provider does not belong to this logon (state mismatch)";
            return false;
        }
        m_code = p.get("code");
        if (m_code == null || m_code.isEmpty()) {
            m_error = "No Authorization Code received";
            return false;
        }
        return true;
    }

    @Override
    public void sendTokenRequest(String trustFile, String trustFilePassword) {
        // Cleared first, so after a failure getIdToken returns null, not a token of an earlier
        // logon.
        m_idToken = null;
        try {
            String body = "grant_type=authorization_code&code=" + enc(m_code) + "&redirect_uri=" + enc(m_redirectUri)
                    + "&client_id=" + enc(m_clientId) + "&client_secret=" + enc(m_clientSecret);
            HttpURLConnection c = (HttpURLConnection) new URL(m_tokenEndpoint).openConnection();
            // The given trust store is used only for an https endpoint and a non-empty file name;
            // otherwise the JVM's default trust applies.
            if (c instanceof HttpsURLConnection && trustFile != null && !trustFile.isEmpty()) {
                ((HttpsURLConnection) c).setSSLSocketFactory(sslContext(trustFile, trustFilePassword).getSocketFactory());
            }
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("Accept", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            // The error stream may be null; read then supplies an empty JSON object.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            JsonNode json = new ObjectMapper().readTree(read(in));
            // A JSON "error" field counts as failure even with a status below 400.
            if (status >= 400 || json.hasNonNull("error")) {
                m_error = "Token request failed (" + status + "): " + json.path("error").asText("") + " "
                        + json.path("error_description").asText("");
                return;
            }
            // null when the answer has no id_token.
            m_idToken = json.path("id_token").asText(null);
        } catch (Exception e) {
            LOGGER.logWarnException(getClass().getName(), "sendTokenRequest", e);
            m_error = "Token request failed: " + e.getMessage();
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        if (in == null) {
            // Parses to an empty object, so the error text then shows only the status.
            return "{}".getBytes(StandardCharsets.UTF_8);
        }
        try (InputStream i = in) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            i.transferTo(b);
            return b.toByteArray();
        }
    }

    private static SSLContext sslContext(String trustFile, String password) throws Exception {
        // The store type is chosen by file extension, case-insensitive: ".p12" and ".pfx" are read
        // as PKCS12, any other file as the JVM's default key store type.
        String type = trustFile.toLowerCase().endsWith(".p12") || trustFile.toLowerCase().endsWith(".pfx") ? "PKCS12"
                : KeyStore.getDefaultType();
        KeyStore ks = KeyStore.getInstance(type);
        try (InputStream in = new FileInputStream(trustFile)) {
            // An empty or null password loads the store without a password.
            ks.load(in, password == null || password.isEmpty() ? null : password.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // No key managers, so no client certificate is presented; only the server check uses the
        // store.
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    @Override
    public String getIdToken() {
        return m_idToken;
    }

    /** The claims of the ID token, or null when there is none or it cannot be read. */
    private JsonNode claims() {
        if (m_idToken == null) {
            return null;
        }
        // An ID token has the form header.payload.signature; only the payload part[1] is used, and
        // it is decoded again on every call.
        String[] parts = m_idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new ObjectMapper().readTree(Base64.getUrlDecoder().decode(parts[1]));
        } catch (Exception e) {
            m_error = "ID token cannot be read: " + e.getMessage();
            return null;
        }
    }

    @Override
    public boolean isIdTokenExpired() {
        JsonNode c = claims();
        // exp is in seconds, so it is scaled to milliseconds: exp 1000 is compared as 1000000 ms.
        // No token, an unreadable payload or no exp all count as expired.
        return c == null || !c.has("exp") || c.get("exp").asLong() * 1000L < System.currentTimeMillis();
    }

    @Override
    public String getNatuserNameFromToken() {
        JsonNode c = claims();
        if (c == null) {
            return null;
        }
        // Fixed order: the configured claim, or preferred_username when none is set, then claim1,
        // then claim2; empty names are skipped.
        String[] names = { m_natuserClaim.isEmpty() ? "preferred_username" : m_natuserClaim, m_claim1, m_claim2 };
        for (String n : names) {
            if (!n.isEmpty() && c.hasNonNull(n) && !c.get(n).asText().isEmpty()) {
                String user = c.get(n).asText();
                if (m_removeEmailSuffix && user.indexOf('@') > 0) {
                    user = user.substring(0, user.indexOf('@'));
                }
                return user;
            }
        }
        // Also null when none of the claims holds a non-empty value.
        return null;
    }

    @Override
    public String getAuthenticationError() {
        return m_error;
    }
}
