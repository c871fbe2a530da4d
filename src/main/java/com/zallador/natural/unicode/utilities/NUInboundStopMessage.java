package com.zallador.natural.unicode.utilities;

/**
 * The host stops the transport of an HA session (the session itself may continue on a new
 * socket).
 */
public class NUInboundStopMessage extends NUInboundMessage {

    private final int m_stopCode;
    private final String m_stopMessage;

    public NUInboundStopMessage(String sessionIdentifier, int stopCode, String stopMessage) {
        super(sessionIdentifier);
        m_stopCode = stopCode;
        m_stopMessage = stopMessage;
    }

    @Override
    public void handleMessage(NUMessageListener listener) {
        listener.onMessage(this);
    }

    public int getStopCode() { return m_stopCode; }
    public String getStopMessage() { return m_stopMessage; }
}
