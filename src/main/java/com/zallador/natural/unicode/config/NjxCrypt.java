package com.zallador.natural.unicode.config;

import java.nio.charset.StandardCharsets;

import com.zallador.cis.server.serialization.CryptoUtil;

/**
 * Encrypts credentials kept in the session context with CryptoUtil, under a key made at start-up,
 * so the data is readable only inside this JVM.
 */
public final class NjxCrypt {

    private static NjxCrypt s_instance;

    private final CryptoUtil m_crypto;

    private NjxCrypt() {
        try {
            m_crypto = new CryptoUtil(CryptoUtil.generateKey());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized NjxCrypt getInstance() {
        if (s_instance == null) {
            s_instance = new NjxCrypt();
        }
        return s_instance;
    }

    /** Encrypts a text (null counts as empty). */
    public byte[] encryptData(String data) {
        try {
            return m_crypto.encryptBytes((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts what encryptData returned; null gives null. */
    public String decryptData(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(m_crypto.decryptBytes(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
