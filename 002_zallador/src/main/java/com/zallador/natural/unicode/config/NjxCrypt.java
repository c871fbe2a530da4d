package com.zallador.natural.unicode.config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts credentials kept in the session context (AES-GCM with a key made at start-up, so the
 * data is readable only inside this JVM).
 */
public final class NjxCrypt {

	private static final int IV_LENGTH = 12;
	private static NjxCrypt s_instance;

	private final SecretKey m_key;
	private final SecureRandom m_random = new SecureRandom();

	private NjxCrypt() {
		try {
			KeyGenerator g = KeyGenerator.getInstance("AES");
			g.init(128);
			m_key = g.generateKey();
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
			byte[] iv = new byte[IV_LENGTH];
			m_random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, m_key, new GCMParameterSpec(128, iv));
			byte[] enc = c.doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
			return ByteBuffer.allocate(IV_LENGTH + enc.length).put(iv).put(enc).array();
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
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, m_key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
			return new String(c.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
