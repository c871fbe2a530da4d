/*
 * Package-private static helpers that gzip-compress and decompress data entirely in memory. One
 * pair works on strings carried as Base64 text, with UTF-8 inside; the other works on raw byte
 * arrays.
 */
package com.zallador.cis.server.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPUtil
{
	// Compress and encode to Base64
	static String gzipBase64(String input) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Closing the gzip stream at the end of the try block writes the gzip trailer. toByteArray
		// must come after it, or the output would be incomplete.
		try (GZIPOutputStream gzip = new GZIPOutputStream(baos))
		{
			gzip.write(input.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(baos.toByteArray());
	}

	// Decode from Base64 and decompress
	static String gunzipBase64(String base64) throws Exception
	{
		byte[] compressed = Base64.getDecoder().decode(base64);
		try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed)))
		{
			// readAllBytes holds the whole decompressed content in memory at once.
			return new String(gis.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// Compress and returns compressed bytes
	static byte[] gzipByte(byte[] input) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(baos))
		{
			gzip.write(input);
		}
		return baos.toByteArray();
	}

	// Decompress compressed bytes
	static byte[] gunzipByte(byte[] input) throws Exception
	{

		// Collects the uncompressed data.
		ByteArrayInputStream bais = new ByteArrayInputStream(input);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (GZIPInputStream gis = new GZIPInputStream(bais))
		{
			byte[] buffer = new byte[8192]; // 8KB buffer
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = gis.read(buffer)) > 0)
			{
				baos.write(buffer, 0, len);
			}
		}
		return baos.toByteArray();
	}
}
