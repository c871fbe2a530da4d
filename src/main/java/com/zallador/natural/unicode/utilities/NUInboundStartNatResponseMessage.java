/*
 * Carries the start response of one session, namely logon result, messages, host error and string
 * type, fixed at construction and sent to the listener through handleMessage.
 */
package com.zallador.natural.unicode.utilities;

import java.util.List;

/**
 * Answer of the host after it started (or failed to start) the host application of a session.
 */
public class NUInboundStartNatResponseMessage extends NUInboundMessage {

    private final int m_logonResponse;
    private final String m_logonMessage;
    /**
     * Stored as given, not copied; readers share the sender's list.
     */
    private final List<String> m_natStartMessageList;
    private final int m_natErrorCode;
    private final String m_natErrorText;
    private final int m_stringType;
    private final String m_naturalVersion;

    /**
     * Values are stored unchecked, so a null list or text reaches the listener as null.
     */
    public NUInboundStartNatResponseMessage(String sessionIdentifier, int logonResponse, String logonMessage,
            List<String> natStartMessageList, int natErrorCode, String natErrorText, int stringType, String naturalVersion) {
        super(sessionIdentifier);
        m_logonResponse = logonResponse;
        m_logonMessage = logonMessage;
        m_natStartMessageList = natStartMessageList;
        m_natErrorCode = natErrorCode;
        m_natErrorText = natErrorText;
        m_stringType = stringType;
        m_naturalVersion = naturalVersion;
    }

    @Override
    public void handleMessage(NUMessageListener listener) {
        // Selects the start-response overload of NUMessageListener.
        listener.onMessage(this);
    }

    public int getLogonResponse() { return m_logonResponse; }
    public String getLogonMessage() { return m_logonMessage; }
    public List<String> getNatStartMessageList() { return m_natStartMessageList; }
    public int getNatErrorCode() { return m_natErrorCode; }
    public String getNatErrorText() { return m_natErrorText; }
    public int getStringType() { return m_stringType; }
    public String getNaturalVersion() { return m_naturalVersion; }
}
