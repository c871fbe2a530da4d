/*
 * Encrypts and decrypts with AES-GCM under one key given at construction. Each payload is a fresh
 * 12-byte random nonce followed by the ciphertext and a 16-byte tag, so it can be decrypted on its
 * own. Strings are encoded as UTF-8 before encryption and carried as Base64 of the payload. Each
 * thread gets its own Cipher for encrypting and one for decrypting, re-initialized on every call
 * with that call's nonce. Static helpers create 256-bit AES keys and convert keys to and from
 * Base64.
 */
package com.zallador.cis.server.serialization;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil
{
	private final static String ALGO = "AES/GCM/NoPadding"; // AEAD AES-GCM
	/**
	 * The tag length is in bits, so doFinal appends 16 bytes of tag to the ciphertext.
	 */
	private final static int GCM_TAG_LENGTH = 128;
	private final static int NONCE_LENGTH = 12;
	private final SecretKey key;
	private final SecureRandom secureRandom = new SecureRandom();

	/**
	 * Cipher objects keep state between calls, so ThreadLocal gives each thread its own, created
	 * lazily on first get.
	 */
	private final ThreadLocal<Cipher> m_encryptCipher = ThreadLocal.withInitial(() -> createCipher());
	private final ThreadLocal<Cipher> m_decryptCipher = ThreadLocal.withInitial(() -> createCipher());

	public CryptoUtil(SecretKey key)
	{
		this.key = key;
	}

	public String encryptString(String plainText) throws Exception
	{
		byte[] out = encryptBytes(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	public String decryptString(String b64) throws Exception
	{
		byte[] dec = decryptBytes(Base64.getDecoder().decode(b64));
		return new String(dec, StandardCharsets.UTF_8);
	}

	public byte[] encryptBytes(byte[] plainText) throws Exception
	{
		byte[] nonce = new byte[NONCE_LENGTH];
		// GCM needs a nonce that never repeats under the same key, so a new random one is drawn
		// per call. Encrypting the same text twice therefore gives different output.
		secureRandom.nextBytes(nonce);

		Cipher cipher = m_encryptCipher.get();
		GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, nonce);
		cipher.init(Cipher.ENCRYPT_MODE, key, spec);

		byte[] ciphertextAndTag = cipher.doFinal(plainText);

		// Build final payload: nonce | ciphertext | tag
		byte[] payload = new byte[nonce.length + ciphertextAndTag.length];
		System.arraycopy(nonce, 0, payload, 0, nonce.length);
		System.arraycopy(ciphertextAndTag, 0, payload, nonce.length, ciphertextAndTag.length);

		return payload;
	}

	public byte[] decryptBytes(byte[] combined) throws Exception
	{
		// Split nonce and ciphertext+tag
		byte[] nonce = new byte[NONCE_LENGTH];
		// Input shorter than 12 bytes makes this length negative and throws
		// NegativeArraySizeException. A payload that was altered or encrypted under another key
		// fails in doFinal with AEADBadTagException.
		byte[] encrypted = new byte[combined.length - NONCE_LENGTH];
		System.arraycopy(combined, 0, nonce, 0, NONCE_LENGTH);
		System.arraycopy(combined, NONCE_LENGTH, encrypted, 0, encrypted.length);

		Cipher cipher = m_decryptCipher.get();
		GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, nonce);
		cipher.init(Cipher.DECRYPT_MODE, key, spec);

		byte[] plainText = cipher.doFinal(encrypted);

		return plainText;
	}

	private static Cipher createCipher()
	{
		try
		{
			return Cipher.getInstance(ALGO);
		}
		catch (Exception e)
		{
			// Wrapped as an unchecked exception because the ThreadLocal initializer lambda cannot
			// throw checked exceptions.
			throw new IllegalStateException("Could not initialize cipher for " + ALGO, e);
		}
	}

	public static SecretKey generateKey() throws Exception
	{
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		keyGen.init(256);
		return keyGen.generateKey();
	}

	public static SecretKey fromBase64(String b64)
	{
		byte[] keyBytes = Base64.getDecoder().decode(b64);
		// The key size follows the decoded length; 32 decoded bytes give a 256-bit key. An
		// unsupported length fails later, in cipher.init.
		return new SecretKeySpec(keyBytes, "AES");
	}

	public static String toBase64(SecretKey key)
	{
		return Base64.getEncoder().encodeToString(key.getEncoded());
	}

	public static void runSample(String cleartext)
	{
		try
		{
			// Reads the key from the ENCRYPTION_KEY environment variable and prints the
			// round-tripped text. If the variable is unset, decode throws and the catch prints the
			// stack trace.
			SecretKey secretKey = CryptoUtil.fromBase64(System.getenv("ENCRYPTION_KEY"));
			CryptoUtil crypto = new CryptoUtil(secretKey);

			String encrypted = crypto.encryptString(cleartext);
			String decrypted = crypto.decryptString(encrypted);
			System.out.println(decrypted);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
