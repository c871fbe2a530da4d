package com.zallador.natural.njx.conftool;

import java.io.Serializable;

/**
 * A user entry of sessions.xml (element "users/user": id, encrypted, pwd) as a row of the user
 * grid of the session configuration page, with the pending action the grid requested.
 */
public class NjxUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Pending action on the entry. DELETE and DUPLICATE are handled by SessionConfigurationAdapter
     * when the next request starts.
     */
    enum UserState {
        OK, EDIT, DUPLICATE, DELETE
    }

    private long m_idNumber = -1;
    private String m_userName;
    /** "true" when the password is written encrypted; a missing attribute means "false". */
    private String m_encrypted = "false";
    private String m_pwd;
    private UserState m_state = UserState.OK;

    public NjxUser() {
    }

    public long getIdNumber() {
        return m_idNumber;
    }

    public void setIdNumber(long idNumber) {
        m_idNumber = idNumber;
    }

    public String getUserName() {
        return m_userName;
    }

    public void setUserName(String userName) {
        m_userName = userName;
    }

    public String getEncrypted() {
        return m_encrypted;
    }

    public void setEncrypted(String encrypted) {
        m_encrypted = encrypted;
    }

    public String getPwd() {
        return m_pwd;
    }

    public void setPwd(String pwd) {
        m_pwd = pwd;
    }

    public UserState getState() {
        return m_state;
    }

    public void setState(UserState state) {
        m_state = state;
    }

    /** Row action of the user grid: the user is left out of the list and of the saved file. */
    public void markDeleted() {
        setState(UserState.DELETE);
    }

    /** Row action of the user grid: a copy named "Copy of ..." is added on the next request. */
    public void markDoDuplicate() {
        setState(UserState.DUPLICATE);
    }

    /**
     * A copy with the same id number, name, password and encrypted flag. The copy starts in state
     * OK, so duplicating a DUPLICATE-marked user does not repeat.
     */
    public NjxUser getNwoUser() {
        NjxUser copy = new NjxUser();
        copy.m_idNumber = m_idNumber;
        copy.m_userName = m_userName;
        copy.m_encrypted = m_encrypted;
        copy.m_pwd = m_pwd;
        return copy;
    }
}
