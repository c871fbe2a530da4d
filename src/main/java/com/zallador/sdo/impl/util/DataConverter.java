package com.zallador.sdo.impl.util;

import java.util.Base64;

/**
 * Base64 conversion of binary content in page graphs.
 */
public class DataConverter {
	public static String encodeBase64(byte[] data) {
		if (data == null) return null;
		return Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks and other whitespace in the text are ignored. */
	public static byte[] decodeBase64(String text) {
		if (text == null) return null;
		return Base64.getMimeDecoder().decode(text);
	}
}
