package com.zallador.natural.unicode.utilities;

/**
 * The connection to the host ended, either because the host closed the session or because the
 * socket was lost.
 */
public class NUInboundDisconnectMessage extends NUInboundMessage {

    private final int m_disconnectCode;
    private final String m_disconnectMessage;
    private final boolean m_sendByHost;

    public NUInboundDisconnectMessage(String sessionIdentifier, int disconnectCode, String disconnectMessage, boolean sendByHost) {
        super(sessionIdentifier);
        m_disconnectCode = disconnectCode;
        m_disconnectMessage = disconnectMessage;
        m_sendByHost = sendByHost;
    }

    @Override
    public void handleMessage(NUMessageListener listener) {
        listener.onMessage(this);
    }

    public int getDisconnectCode() { return m_disconnectCode; }
    /** May be null when the socket was lost without a text. */
    public String getDisconnectMessage() { return m_disconnectMessage; }
    public boolean getDisconnectSendByHost() { return m_sendByHost; }
}
