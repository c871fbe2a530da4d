package com.zallador.natural.unicode.web;

import java.io.Serializable;

/**
 * Logon form data of a Web I/O session started by NwoSession: selected session definition
 * (connection id, below 0 for none), host, port, user, password, application and parameters.
 * Each value is cleared by NwoSession after it has been used.
 */
public class StoredData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int m_connectionID = -1;
    private int m_activationValue;
    private String m_serverAddress = "";
    private String m_serverPort = "";
    private String m_username = "";
    private String m_password = "";
    private String m_newPassword = "";
    private String m_natapp = "";
    private String m_parameters = "";

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    public int getConnectionID() { return m_connectionID; }
    public void setConnectionID(int v) { m_connectionID = v; }
    public int getActivationValue() { return m_activationValue; }
    public void setActivationValue(int v) { m_activationValue = v; }
    public String getServerAddress() { return m_serverAddress; }
    public void setServerAddress(String v) { m_serverAddress = nn(v); }
    public String getServerPort() { return m_serverPort; }
    public void setServerPort(String v) { m_serverPort = nn(v); }
    public String getUsername() { return m_username; }
    public void setUsername(String v) { m_username = nn(v); }
    public String getPassword() { return m_password; }
    public void setPassword(String v) { m_password = nn(v); }
    public String getNewPassword() { return m_newPassword; }
    public void setNewPassword(String v) { m_newPassword = nn(v); }
    public String getNatapp() { return m_natapp; }
    public void setNatapp(String v) { m_natapp = nn(v); }
    public String getParameters() { return m_parameters; }
    public void setParameters(String v) { m_parameters = nn(v); }
}
