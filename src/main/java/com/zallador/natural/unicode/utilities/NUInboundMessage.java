package com.zallador.natural.unicode.utilities;

/**
 * A message from the host for one session; it dispatches itself to the matching
 * NUMessageListener method.
 */
public abstract class NUInboundMessage {

    private final String m_sessionIdentifier;

    protected NUInboundMessage(String sessionIdentifier) {
        m_sessionIdentifier = sessionIdentifier;
    }

    /** The session id sent as CONTEXT with the logon. */
    public String getSessionIdentifier() {
        return m_sessionIdentifier;
    }

    /** Calls listener.onMessage with the concrete type. */
    public abstract void handleMessage(NUMessageListener listener);
}
