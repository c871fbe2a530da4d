package com.zallador.cis.server.util;

/**
 * State of the online help modal of a responsive page: whether to open it, whether to close it,
 * and the help URL. reset() returns to the values given to the constructor (done after each request).
 */
public class HELPMODALInfo {

    private final boolean m_initialOpenmodal;
    private final boolean m_initialClosemodal;
    private final String m_initialHelpurl;

    private boolean m_openmodal;
    private boolean m_closemodal;
    private String m_helpurl;

    public HELPMODALInfo(boolean openmodal, boolean closemodal, String helpurl) {
        m_initialOpenmodal = openmodal;
        m_initialClosemodal = closemodal;
        m_initialHelpurl = helpurl;
        reset();
    }

    public void reset() {
        m_openmodal = m_initialOpenmodal;
        m_closemodal = m_initialClosemodal;
        m_helpurl = m_initialHelpurl;
    }

    public boolean getOpenmodal() {
        return m_openmodal;
    }

    public void setOpenmodal(boolean openmodal) {
        m_openmodal = openmodal;
    }

    public boolean getClosemodal() {
        return m_closemodal;
    }

    public String getHelpurl() {
        return m_helpurl;
    }

    public void setHelpurl(String helpurl) {
        m_helpurl = helpurl;
    }
}
