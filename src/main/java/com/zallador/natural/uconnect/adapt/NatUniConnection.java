package com.zallador.natural.uconnect.adapt;

import com.zallador.natural.SerProcessor;
import com.zallador.natural.natuniconnect.NUSessionLog;
import com.zallador.natural.natuniconnect.NatUniBean;
import com.zallador.natural.njx.HaConnectionUtil;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.ha.HALogger;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.sessionlog.NUSessionStatistics;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;
import com.zallador.natural.unicode.utilities.NUScreenDefs;

/**
 * NatUniConnection is the version of the connection object backed by a NatUniBean,
 * acting as a wrapper class for the Natural specific connection object and exposing
 * an interface to the base session class for general Natural related calls
 */
public class NatUniConnection extends NatConnection
{
    private final static NatLogger LOGGER = NatLogger.getLogger(NatUniConnection.class.getName());
    private NatUniBean m_natConnection;

    /**
     * Instantiates a new NatUniConnection.
     *
     * @param sessionID    ID of this session.
     * @param subSessionID ID of this session's sub-session.
     * @param modelID      the model ID
     */
    public NatUniConnection(String sessionID, String subSessionID, String modelID)
    {
        super(sessionID, subSessionID, modelID);
    }

    @Override
    public NatUniBean getNatConnection() {
        return m_natConnection;
    }

    @Override
    public boolean isConnectionActive() {
        // False until connectToNatural or deserialize has created a bean.
        return m_natConnection != null && m_natConnection.isPhysicalSocketChannelActive();
    }

    /**
     * Writes an exception to the Natural server log
     *
     * @param exceptionString The exception text included in the message
     *
     */
    @Override
    public void writeExceptionToServer(String exceptionString) {
        try {
            // With no bean yet the call fails and is only logged, like any other failure.
            m_natConnection.writeException(exceptionString);
        } catch (Exception e) {
            LOGGER.logWarnException(this.getClass().getName(),"WriteExceptionToServer", e);
        }
    }

    /**
     * Receives the next screen from the server
     *
     * @param doCheckStatus if true, check the status of the session
     * @param timeLimit     the hang timeout
     *
     * @return the current status.
     *
     */
    @Override
    public int getCurrentScreen(boolean doCheckStatus, int timeLimit) {
        LOGGER.fine("Call getCurrentScreen");
        // Starts at 1 so that, without a status check, the screen is always fetched.
        status = 1;
        try {
            boolean simulateHoldScreen = true;
            if (doCheckStatus) {
                status = m_natConnection.checkStatus(simulateHoldScreen, timeLimit);
            }
            if (status == 1) {
                NUScreenDefs nextScreen = null;
                // In HA mode the screen is consumed rather than only read.
                if (!HaConnectionUtil.isHA()) {
                    nextScreen = m_natConnection.getCurrentScreen();
                } else {
                    nextScreen = m_natConnection.consumeCurrentScreenHA();
                }
                // A null screen or an empty screen text is turned into status 3, which then
                // disconnects below.
                if (nextScreen == null) {
                    status = 3;
                } else {
                    m_screen = nextScreen.getScreen();
                    if (m_screen.length() == 0) {
                        status = 3;
                    }
                }
            }
            // Statuses 2, 3 and 4 close the host connection here. The value is still returned and
            // stays in the shared status field that formatDisconnectMessage consults.
            if (status == 2 || status == 3 || status == 4) {
                m_natConnection.disconnectFromHost();
            }
        } catch (Exception e) {
            m_errorMsg = "Exception " + e.toString() + " occurred: " + e.getMessage();
            LOGGER.logWarnException(this.getClass().getName(), "getCurrentScreen", e);
            m_screen = "";
            // Any exception, including one thrown by the disconnect above, replaces the status
            // with -1 and clears the screen; the text is kept in m_errorMsg.
            status = -1;
        }
        return status;
    }

    /**
     * Disconnects the user from the host.
     */
    @Override
    public boolean disconnectFromHost() {
        boolean bIsSuccessfull = false;
        try {
            m_natConnection.disconnectFromHost();
            bIsSuccessfull = true;
        } catch (Exception e) {
            m_errorMsg = "Exception " + e.toString() + " occurred: " + e.getMessage();
            // On failure the error text becomes the screen, so getScreen shows it, and false is
            // returned.
            m_screen = m_errorMsg;
            LOGGER.logWarnException(this.getClass().getName(), "disconnectFromHost", e);
        }
        return bIsSuccessfull;
    }

    /**
     * Sends the current screen to the server
     *
     * @param screen the screen text to send to the server
     * @return the result status of the send operation
     */
    @Override
    public int sendScreenToServer(String screen) {
        // Returns -1 when screenInput throws; the status field is not changed.
        int status = -1;
        try {
            status = m_natConnection.screenInput(screen);
        } catch (Exception exception) {
            LOGGER.logWarnException(this.getClass().getName(), "sendScreenToServer", exception);
        }
        return status;
    }

    /**
     * Gets the handshake response from the host
     *
     * @param clientType   the client protocol type
     * @param protocolType the value passed on to the response requests
     * @return the handshake response, or null on failure
     */
    @Override
    public NUHandShakeResponseDef getInitReponse(int clientType, int protocolType) {
        NUHandShakeResponseDef response = null;
        try {
            // Client types of 4 and above send the init request first. Only when its server status
            // is 0 or 1 is it replaced by the start-Natural response; otherwise the init response,
            // or null, is returned as is. Lower types go straight to the start response.
            if (clientType >= 4) {
                response = m_natConnection.getInitResponse(protocolType);
                if (response != null
                && (response.getServerInitStatus() == 0 || response.getServerInitStatus() == 1)) {
                    response = m_natConnection.getStartNaturalResponse(protocolType);
                }
            } else {
                response = m_natConnection.getStartNaturalResponse(protocolType);
            }
        } catch (Exception exception) {
            // Null is returned on any failure.
            LOGGER.logWarnException(this.getClass().getName(), "getInitReponse", exception);
        }
        return response;
    }

    /**
     * Starts connection to Natural
     *
     * @param clientProfile the user client profile
     * @param socketHost the server address and host port
     * @return the connection result code
     */
    @Override
    public int connectToNatural(SessionData clientProfile, String socketHost) {
        // clientProfile must not be null. Host, port and application name are taken from it before
        // connecting, so formatDisconnectMessage sees them.
        setHostAddress(clientProfile.getServerAddress());
        setHostPort(clientProfile.getServerPort());
        setApplicationName(clientProfile.getApplicationName());

        int status = -1;
        // In HA mode an existing bean is kept: it is reinitialized when its context can be reused
        // and rebuilt otherwise. Outside HA mode, or with no bean yet, a new bean always replaces
        // any earlier one.
        if (m_natConnection != null && HaConnectionUtil.isHA()) {
            if (m_natConnection.hasReusableHAConnectContext()) {
                HALogger.LOGGER.finest("HA reconnect: reuse natConnection context state="
                                + m_natConnection.getHAConnectContextState());
                m_natConnection.reinitHA();
                HALogger.LOGGER.finest("HA reconnect: reinitialize existing natConnection");
            } else {
                HALogger.LOGGER.finest("HA reconnect: recreate torn-down natConnection state="
                                + m_natConnection.getHAConnectContextState());
                m_natConnection = new NatUniBean(getCisSessionIDWithModelID(), true);
            }
        }
        else {
            m_natConnection = new NatUniBean(getCisSessionIDWithModelID(), HaConnectionUtil.isHA());
            if (HaConnectionUtil.isHA()) {
                HALogger.LOGGER.finest("HA reconnect: create natConnection session="
                                + getCisSessionIDWithModelID());
            }
        }

        status = m_natConnection.connectToHost(clientProfile, socketHost, CLIENT_TYPE);
        return status;
    }

    /**
     *
     * @return the LogonMessage
     */
    @Override
    public String getLogonMsg() {
        // Unlike the page-switch methods, this and the next two getters assume a bean exists and
        // throw NullPointerException when none does.
        return m_natConnection.getLogonMessage();
    }

    /**
     *
     * @return true if the host has disconnected
     */
    @Override
    public boolean getHostHasDisconnected() {
        return m_natConnection.getHostHasDisconnected();
    }

    /**
     *
     * @return the disconnection code
     */
    @Override
    public int getDisconnectCode() {
        return m_natConnection.getDisconnectCode();
    }

    /**
     *
     * @return the formatted disconnection message
     */
    @Override
    public String getDisconnectionMessage() {
        String disconnectionMessage = m_natConnection.getDisconnectionMessage();
        return formatDisconnectMessage(disconnectionMessage);
    }

    /**
     * Count a page switch operation by class
     */
    @Override
    public void countPageSwitch(NUSessionStatistics.PageSwitchType pageSwitchType) {
        // Statistics calls are silently skipped before a bean exists.
        if (m_natConnection != null)
        {
            m_natConnection.countPageSwitch(pageSwitchType);
        }
    }

    /**
     * Set the page switch start time for class based logging
     */
    @Override
    public void pageSwitchTimeStart() {
        if (m_natConnection != null)
        {
            m_natConnection.pageSwitchTimeStart();
        }
    }

    /**
     * Record the end time for a PageSwitch operation by class
     */
    @Override
    public void pageSwitchTimeEnd() {
        if (m_natConnection != null)
        {
            m_natConnection.pageSwitchTimeEnd();
        }
    }

    /**
     * Set the update screen start time for class based logging
     */
    @Override
    public void pageUpdateTimeStart() {
        if (m_natConnection != null)
        {
            m_natConnection.pageUpdateTimeStart();
        }
    }

    /**
     * Record the end time for an update screen operation by class
     */
    @Override
    public void pageUpdateTimeEnd() {
        if (m_natConnection != null)
        {
            m_natConnection.pageUpdateTimeEnd();
        }
    }

    /**
     * Set the disconnection message for this class
     * @param disconnectionMessage the disconnection message
     */
    @Override
    public void setDisconnectionMessage(String disconnectionMessage)
    {
        if (m_natConnection != null)
        {
            m_natConnection.setDisconnectionMessage(disconnectionMessage);
        }
    }

    /**
     * Does nothing for this connection type
     */
    @Override
    public void removeEJB() {
    }

    @Override
    public void serialize(SerProcessor natSerProcessor) {
        // With no bean nothing is written, not even the screen.
        if (m_natConnection != null) {
            if (HaConnectionUtil.isHA()) {
                HALogger.LOGGER.finest("HA serialize: persist natConnection state session="
                                + getCisSessionIDWithModelID());
            }
            natSerProcessor.setNatUniBean_screenDefs(m_natConnection.getScreenDefs());
            natSerProcessor.setNatUniBean_saveWebIOScreenDefs(m_natConnection.getSaveWebIOScreenDefs());
            // A null screen is written as an empty string.
            if (m_screen == null)
            {
                m_screen = "";
            }
            natSerProcessor.setNaturalScreen(m_screen);
        }

    }

    @Override
    public void deserialize(SerProcessor natSerProcessor, boolean hasSingleThreadAccess) {
        // Lookup order is the bean already held, then the session log entry under the same key,
        // and only then a new bean filled from the processor.
        if (m_natConnection == null) {
            m_natConnection = (NatUniBean) NUSessionLog.getSessionLog().getMatchingEntry(getCisSessionIDWithModelID());
        }
        if (m_natConnection == null) {
            m_natConnection = new NatUniBean(getCisSessionIDWithModelID(), true);
            m_natConnection.setScreenDefs(natSerProcessor.getNatUniBean_screenDefs());
            m_natConnection.setSaveWebIOScreenDefs(natSerProcessor.getNatUniBean_saveWebIOScreenDefs());
            if (HaConnectionUtil.isHA()) {
                HALogger.LOGGER.finest("HA deserialize: create natConnection session="
                                + getCisSessionIDWithModelID());
            }
            // Only a newly built bean takes the screen from the processor; a found bean keeps the
            // current m_screen.
            m_screen = natSerProcessor.getNaturalScreen();
            if (m_screen == null) {
                m_screen = "";
            }
        } else {
            if (HaConnectionUtil.isHA()) {
                HALogger.LOGGER.finest("HA deserialize: restore existing natConnection session="
                                + getCisSessionIDWithModelID());
            }
            // reinitHA is called on a found bean whether or not HA mode is on.
            m_natConnection.reinitHA();
            m_natConnection.setScreenDefs(natSerProcessor.getNatUniBean_screenDefs());
            m_natConnection.setSaveWebIOScreenDefs(natSerProcessor.getNatUniBean_saveWebIOScreenDefs());
        }

        if (isConnectionActive()) {
        }
    }

}
