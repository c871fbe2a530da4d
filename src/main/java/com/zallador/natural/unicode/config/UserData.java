package com.zallador.natural.unicode.config;

/**
 * An entry of the user list of sessions.xml: user id and (decrypted) password.
 */
public class UserData {

    private final String m_userName;
    private final String m_password;

    public UserData(String userName, String password) {
        m_userName = userName == null ? "" : userName;
        m_password = password == null ? "" : password;
    }

    public String getUserName() {
        return m_userName;
    }

    public String getPassword() {
        return m_password;
    }
}
