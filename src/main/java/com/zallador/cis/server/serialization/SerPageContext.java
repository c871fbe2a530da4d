/*
 * Holds a page's sdoString and an init flag, and controls how the string appears in JSON and in
 * logs. Jackson sees only the sdoString property of the encrypted accessor pair, which runs
 * through OptionalJsonEncryptionSupport. toString masks the value.
 */
package com.zallador.cis.server.serialization;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.cis.server.IServerLogConstants;

/**
 * This class contains the page's sdoString
 */
public class SerPageContext implements IServerLogConstants {

    private String m_sdoString;
    private boolean m_initCalled;

    /**
     * Creates an instance of the SerPageContext class
     */
    public SerPageContext() {
        m_sdoString = "";
        m_initCalled = false;
    }

    public boolean getInitCalled() {
        return m_initCalled;
    }

    public void setInitCalled(boolean initCalled) {
        this.m_initCalled = initCalled;
    }

    /**
     * Excluded from JSON so that only the encrypted pair below maps to the sdoString property.
     */
    @JsonIgnore
    public String getSdoString() {
        return m_sdoString;
    }

    @JsonIgnore
    public void setSdoString(String sdoString) {
        this.m_sdoString = sdoString;
    }

    @JsonProperty("sdoString")
    public String getEncryptedSdoString() {
        return encryptSdoString(m_sdoString);
    }

    /**
     * Passes true for plainIfMissingConfig, so with no key configured a prefixed value is stored
     * as it is instead of failing deserialization.
     */
    @JsonProperty("sdoString")
    public void setEncryptedSdoString(String sdoString) {
        this.m_sdoString = decryptSdoString(sdoString);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SerPageContent " + super.toString() + "\n");
        sb.append("sdoString=" + maskSensitiveValue(m_sdoString) + "\n");
        sb.append("initCalled=" + m_initCalled + "\n");
        return sb.toString();
    }

    private static String encryptSdoString(String sdoString) {
        return OptionalJsonEncryptionSupport.encryptIfConfigured(
                sdoString,
                "SerPageContext.sdoString for Redis JSON serialization");
    }

    private static String decryptSdoString(String sdoString) {
        return OptionalJsonEncryptionSupport.decryptIfConfigured(
                sdoString,
                "SerPageContext.sdoString from Redis JSON serialization",
                true);
    }

    /**
     * Shows only whether a value is present: null prints as "null", an empty string stays empty,
     * and anything else becomes "<protected>".
     */
    private static String maskSensitiveValue(String value) {
        if (value == null) {
            return "null";
        }
        if (value.length() == 0) {
            return "";
        }
        return "<protected>";
    }
}
