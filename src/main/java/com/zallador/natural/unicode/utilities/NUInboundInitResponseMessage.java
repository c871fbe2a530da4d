/*
 * Carries the values of the init response for one session, fixed at construction, and hands itself
 * to the listener through handleMessage.
 */
package com.zallador.natural.unicode.utilities;

import java.util.List;

/**
 * First answer of the host to a logon (protocol version 4 and higher): server status, versions
 * and server type.
 */
public class NUInboundInitResponseMessage extends NUInboundMessage {

    private final int m_serverStatus;
    private final int m_serverProtocolVersion;
    private final String m_nwoInterfaceVersion;
    private final int m_serverTypeID;
    private final int m_compression;
    /**
     * The list passed in is stored and returned as is, not copied, so a change made by the sender
     * or by a reader is seen by every holder of this message.
     */
    private final List<String> m_messageList;
    private final String m_logonMessage;

    public NUInboundInitResponseMessage(String sessionIdentifier, int serverStatus, int serverProtocolVersion,
            String nwoInterfaceVersion, int serverTypeID, int compression, List<String> messageList, String logonMessage) {
        super(sessionIdentifier);
        m_serverStatus = serverStatus;
        m_serverProtocolVersion = serverProtocolVersion;
        m_nwoInterfaceVersion = nwoInterfaceVersion;
        m_serverTypeID = serverTypeID;
        m_compression = compression;
        m_messageList = messageList;
        m_logonMessage = logonMessage;
    }

    @Override
    public void handleMessage(NUMessageListener listener) {
        // The static type of this selects onMessage(NUInboundInitResponseMessage); called from the
        // base class the same line would pick onMessage(NUInboundMessage).
        listener.onMessage(this);
    }

    public int getServerStatus() { return m_serverStatus; }
    public int getServerProtocolVersion() { return m_serverProtocolVersion; }
    public String getNwoInterfaceVersion() { return m_nwoInterfaceVersion; }
    public int getServerTypeID() { return m_serverTypeID; }
    public int getCompression() { return m_compression; }
    public List<String> getMessageList() { return m_messageList; }
    public String getLogonMessage() { return m_logonMessage; }
}
