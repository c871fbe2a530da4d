package com.zallador.cis.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Creation of unique ids: pseudo GUIDs (used e.g. for subsession ids and buffer names) and
 * ascending numbers that are unique within the running server (used e.g. as change indices).
 */
public class UniqueIdMgmt
{
	private static final AtomicLong s_counter = new AtomicLong(System.currentTimeMillis());

	/**
	 * Returns a new random id of 32 hexadecimal characters.
	 */
	public static String createPseudoGUID()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Returns a new number, greater than every number returned before by this server.
	 */
	public static long createSessionUniqueId()
	{
		return s_counter.incrementAndGet();
	}
}
