package com.zallador.natural.unicode.config;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import com.zallador.cis.server.serialization.CryptoUtil;

/**
 * Encrypts the passwords stored in sessions.xml and in persisted session state with CryptoUtil
 * (Base64 text of nonce and cipher text). The key is derived from the system property
 * njx.passwd.key, which all nodes sharing the files or the persisted sessions set alike. An empty
 * password encrypts to "" and "" decrypts to "" without it; any other password or text needs it and the
 * callers get an exception naming it.
 */
public final class NatPasswd {

    private static final String KEY_PROPERTY = "njx.passwd.key";

    private NatPasswd() {
    }

    private static CryptoUtil crypto() throws Exception {
        String pass = System.getProperty(KEY_PROPERTY);
        if (pass == null || pass.isEmpty()) {
            throw new IllegalStateException("No password key: the system property " + KEY_PROPERTY + " is not set");
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
        return new CryptoUtil(new SecretKeySpec(hash, "AES"));
    }

    private static Charset charset(String charEnc) {
        return (charEnc == null || charEnc.trim().isEmpty()) ? StandardCharsets.UTF_8 : Charset.forName(charEnc.trim());
    }

    /** Encrypts a password; the password text is encoded in charEnc (UTF-8 when empty). Null or "" gives "". */
    public static String encryptPasswordOS_configtool(String pwd, String charEnc) throws Exception {
        if (pwd == null || pwd.isEmpty()) {
            return "";
        }
        byte[] plain = pwd.getBytes(charset(charEnc));
        return Base64.getEncoder().encodeToString(crypto().encryptBytes(plain));
    }

    /** Decrypts what encryptPasswordOS_configtool wrote. */
    public static String decryptPasswordOS_configtool(String encrypted, String charEnc) throws Exception {
        return decrypt(encrypted, charset(charEnc));
    }

    public static String decryptPasswordOS_configtool(String encrypted, Charset charEnc) throws Exception {
        return decrypt(encrypted, charEnc);
    }

    /** Decrypts a password of sessions.xml (same format as encryptPasswordOS_configtool). */
    public static String decryptPasswordOS(String encrypted, String charEnc) throws Exception {
        return decrypt(encrypted, charset(charEnc));
    }

    public static String decryptPasswordOS(String encrypted, Charset charEnc) throws Exception {
        return decrypt(encrypted, charEnc);
    }

    private static String decrypt(String encrypted, Charset cs) throws Exception {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        byte[] plain = crypto().decryptBytes(Base64.getDecoder().decode(encrypted.trim()));
        return new String(plain, cs == null ? StandardCharsets.UTF_8 : cs);
    }
}
