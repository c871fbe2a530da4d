package com.zallador.natural.unicode.ha;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-session counter of the screens received in HA mode. It is sent with a reconnect
 * (HA_SEQUENTIAL_NUMBER); a value of 1 or more tells the host that the session already has a
 * screen state.
 */
public final class SerSequentialNumber {

	private static final Map<String, Long> s_numbers = new ConcurrentHashMap<String, Long>();

	private SerSequentialNumber() {
	}

	/** The current number of the session, 0 when none was reserved yet. */
	public static long getSequentialNumberHA(String sessionId) {
		if (sessionId == null) {
			return 0;
		}
		Long n = s_numbers.get(sessionId);
		return n == null ? 0 : n.longValue();
	}

	/** Counts one more screen for the session. */
	public static void reserveSequentialNumberHA(String sessionId) {
		if (sessionId != null) {
			s_numbers.merge(sessionId, 1L, Long::sum);
		}
	}

	/** Forgets the session's number (the session ended). */
	public static void reset(String sessionId) {
		if (sessionId != null) {
			s_numbers.remove(sessionId);
		}
	}
}
