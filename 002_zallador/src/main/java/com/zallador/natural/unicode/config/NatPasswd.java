package com.zallador.natural.unicode.config;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords stored in sessions.xml and in persisted session state (AES-GCM, Base64
 * text of IV and cipher text). The key is derived from the system property njx.passwd.key, or
 * from a fixed installation default when it is not set.
 */
public final class NatPasswd {

	private static final String KEY_PROPERTY = "njx.passwd.key";
	private static final String DEFAULT_KEY = "njx-sessions-password-key";
	private static final int IV_LENGTH = 12;
	private static final SecureRandom s_random = new SecureRandom();

	private NatPasswd() {
	}

	private static SecretKeySpec key() throws Exception {
		String pass = System.getProperty(KEY_PROPERTY, DEFAULT_KEY);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(pass.getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	private static Charset charset(String charEnc) {
		return (charEnc == null || charEnc.trim().isEmpty()) ? Charset.forName("UTF-8") : Charset.forName(charEnc.trim());
	}

	/** Encrypts a password; the password text is encoded in charEnc (UTF-8 when empty). */
	public static String encryptPasswordOS_configtool(String pwd, String charEnc) throws Exception {
		if (pwd == null) {
			pwd = "";
		}
		byte[] iv = new byte[IV_LENGTH];
		s_random.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
		byte[] enc = c.doFinal(pwd.getBytes(charset(charEnc)));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + enc.length).put(iv).put(enc).array());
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
		byte[] all = Base64.getDecoder().decode(encrypted.trim());
		if (all.length <= IV_LENGTH) {
			throw new IllegalArgumentException("Not an encrypted password");
		}
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
		byte[] plain = c.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
		return new String(plain, cs == null ? Charset.forName("UTF-8") : cs);
	}
}
