package com.zallador.natural.unicode.utilities;

/**
 * Result of the logon handshake with the host: the init response and the start response values
 * collected for one session.
 */
public class NUHandShakeResponseDef implements Cloneable {

    private int serverInitStatus;
    private int serverProtocolVersion;
    private int serverTypeID;
    private int compression;
    private int startNatStatus;
    private int natErrorCode;
    private int stringType;
    private String nwoInterfaceVersion;
    private String messages = "";
    private String logonMessage;
    private String natErrorText;
    private String naturalVersion;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getServerInitStatus() { return serverInitStatus; }
    public void setServerInitStatus(int v) { serverInitStatus = v; }
    public int getServerProtocolVersion() { return serverProtocolVersion; }
    public void setServerProtocolVersion(int v) { serverProtocolVersion = v; }
    public int getServerTypeID() { return serverTypeID; }
    public void setServerTypeID(int v) { serverTypeID = v; }
    public int getCompression() { return compression; }
    public void setCompression(int v) { compression = v; }
    public int getStartNatStatus() { return startNatStatus; }
    public void setStartNatStatus(int v) { startNatStatus = v; }
    public int getNatErrorCode() { return natErrorCode; }
    public void setNatErrorCode(int v) { natErrorCode = v; }
    public int getStringType() { return stringType; }
    public void setStringType(int v) { stringType = v; }
    public String getNwoInterfaceVersion() { return nwoInterfaceVersion; }
    public void setNwoInterfaceVersion(String v) { nwoInterfaceVersion = v; }
    public String getMessages() { return messages; }
    public void setMessages(String v) { messages = (v == null) ? "" : v; }
    public String getLogonMessage() { return logonMessage; }
    public void setLogonMessage(String v) { logonMessage = v; }
    public String getNatErrorText() { return natErrorText; }
    public void setNatErrorText(String v) { natErrorText = v; }
    public String getNaturalVersion() { return naturalVersion; }
    public void setNaturalVersion(String v) { naturalVersion = v; }
}
