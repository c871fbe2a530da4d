/*
 * Immutable carrier of an error code and text for one session, passed to the error overload of the
 * listener.
 */
package com.zallador.natural.unicode.utilities;

/**
 * A communication error reported for a session.
 */
public class NUInboundErrorMessage extends NUInboundMessage {

    private final int m_errorCode;
    private final String m_errorMessage;

    public NUInboundErrorMessage(String sessionIdentifier, int errorCode, String errorMessage) {
        super(sessionIdentifier);
        m_errorCode = errorCode;
        m_errorMessage = errorMessage;
    }

    /**
     * Here this has its concrete type, so the error overload is chosen instead of
     * onMessage(NUInboundMessage).
     */
    @Override
    public void handleMessage(NUMessageListener listener) {
        listener.onMessage(this);
    }

    public int getErrorCode() { return m_errorCode; }
    public String getErrorMessage() { return m_errorMessage; }
}
