package com.zallador.natural.njx.generate;

/**
 * A message of the host adapter generation: the data path of the element it concerns (names of
 * the page XSD joined by '.'), its type ('I' info, 'W' warning, 'E' error) and its text.
 */
public class NaturalNJXAdapterGenerationMessage {

    private final String m_cisProtocolItemName;
    private final char m_messageType;
    private final String m_messageText;

    public NaturalNJXAdapterGenerationMessage(String cisNamePath, char messageType, String messageText) {
        m_cisProtocolItemName = cisNamePath;
        m_messageType = messageType;
        m_messageText = messageText;
    }

    /** 'I', 'W' or 'E'. */
    public char getMessageType() {
        return m_messageType;
    }

    /** The data path the message concerns; used as the name of the protocol item. */
    public String getCisProtocolItemName() {
        return m_cisProtocolItemName;
    }

    public String getMessageText() {
        return m_messageText;
    }

    @Override
    public String toString() {
        return m_messageType + ": (" + m_cisProtocolItemName + ") " + m_messageText;
    }
}
