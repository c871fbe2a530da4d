/*
 * Mutable holder filled with the values of the init response and the start response and then
 * handed out; clone gives a copy a caller can keep while the original is changed. Every field but
 * m_messages starts at 0 or null until its setter runs.
 */
package com.zallador.natural.unicode.utilities;

/**
 * Result of the logon handshake with the host: the init response and the start response values
 * collected for one session.
 */
public class NUHandShakeResponseDef implements Cloneable {

    private int m_serverInitStatus;
    private int m_serverProtocolVersion;
    private int m_serverTypeID;
    private int m_compression;
    private int m_startNatStatus;
    private int m_natErrorCode;
    private int m_stringType;
    private String m_nwoInterfaceVersion;
    /**
     * Never null: it starts empty and setMessages turns null into "", so readers can print or
     * append it without a null check.
     */
    private String m_messages = "";
    private String m_logonMessage;
    private String m_natErrorText;
    private String m_naturalVersion;

    /**
     * super.clone copies each field; all are primitives or immutable Strings, so the copy shares
     * nothing that can change.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; it is wrapped unchecked so
            // clone needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public int getServerInitStatus() { return m_serverInitStatus; }
    public void setServerInitStatus(int v) { m_serverInitStatus = v; }
    public int getServerProtocolVersion() { return m_serverProtocolVersion; }
    public void setServerProtocolVersion(int v) { m_serverProtocolVersion = v; }
    public int getServerTypeID() { return m_serverTypeID; }
    public void setServerTypeID(int v) { m_serverTypeID = v; }
    public int getCompression() { return m_compression; }
    public void setCompression(int v) { m_compression = v; }
    public int getStartNatStatus() { return m_startNatStatus; }
    public void setStartNatStatus(int v) { m_startNatStatus = v; }
    public int getNatErrorCode() { return m_natErrorCode; }
    public void setNatErrorCode(int v) { m_natErrorCode = v; }
    public int getStringType() { return m_stringType; }
    public void setStringType(int v) { m_stringType = v; }
    public String getNwoInterfaceVersion() { return m_nwoInterfaceVersion; }
    public void setNwoInterfaceVersion(String v) { m_nwoInterfaceVersion = v; }
    public String getMessages() { return m_messages; }
    public void setMessages(String v) { m_messages = (v == null) ? "" : v; }
    public String getLogonMessage() { return m_logonMessage; }
    public void setLogonMessage(String v) { m_logonMessage = v; }
    public String getNatErrorText() { return m_natErrorText; }
    public void setNatErrorText(String v) { m_natErrorText = v; }
    public String getNaturalVersion() { return m_naturalVersion; }
    public void setNaturalVersion(String v) { m_naturalVersion = v; }
}
