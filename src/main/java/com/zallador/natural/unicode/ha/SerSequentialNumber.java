package com.zallador.natural.unicode.ha;

import com.zallador.cis.server.serialization.SerPersister;

/**
 * Per-session counter of the screens received in HA mode. It is sent with a reconnect
 * (HA_SEQUENTIAL_NUMBER); a value of 1 or more tells the host that the session already has a
 * screen state. The counter is kept by the session persistence (SerPersister, key
 * "session_subsession[Pmodel]"), so a node that takes a session over sends the number that the
 * first node counted.
 */
public final class SerSequentialNumber {

    private SerSequentialNumber() {
    }

    /** The current number of the session, 0 when none was reserved yet. */
    public static long getSequentialNumberHA(String sessionId) {
        return sessionId == null ? 0 : SerPersister.getHASequentialNumber(sessionId);
    }

    /** Counts one more screen for the session. */
    public static void reserveSequentialNumberHA(String sessionId) {
        if (sessionId != null) {
            SerPersister.reserveHASequentialNumber(sessionId);
        }
    }

    /** Sets the session's number back to 0 (the session ended). */
    public static void reset(String sessionId) {
        if (sessionId != null) {
            SerPersister.resetHASequentialNumber(sessionId);
        }
    }
}
