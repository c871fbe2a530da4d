package com.zallador.natural.uconnect.adapt;

import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.sessionlog.NUSessionStatistics;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;

/**
 * NatConnection holds the connection object for a Natural session as the wrapper class for the Natural specific
 * connection object and exposes an interface to the base session class for general Natural related calls.
 */
public abstract class NatConnection implements NatConnectionInterface {

    private String m_hostAddress = "";
    /**
     * Starts empty, so showAbortMessageInONE returns true until setHostPort has run.
     */
    private String m_hostPort = "";
    /**
     * An empty name makes formatDisconnectMessage use the generic "Application" wording.
     */
    private String applicationName = "";

    private final String sessionID;
    private final String subSessionID;
    private String modelID = "";

    protected String m_errorMsg = "";
    protected String m_screen = "";
    /**
     * Written by getCurrentScreen in NatUniConnection and read by showAbortMessageInONE, so the
     * abort wording follows the most recent screen fetch. The local variables named status in
     * other methods leave this field unchanged.
     */
    protected int status = 0;

    /**
     * Type classification for client/server connections
     */
    protected static final int CLIENT_TYPE = 3;

    // Constructor for a NatConnection
    public NatConnection(String sessionID, String subSessionID, String modelID) {
        // modelID may be null, which getCisSessionIDWithModelID tolerates; sessionID and
        // subSessionID are concatenated as given.
        this.sessionID = sessionID;
        this.subSessionID = subSessionID;
        this.modelID = modelID;
    }

    protected String getCisSessionIDWithModelID() {
        // Example: session "S1", sub-session "2" and model "M7" give "S1_2PM7", while a null or
        // blank model ID gives just "S1_2". This string keys the bean and its session log entry.
        String cisSessionIDWithModelID = sessionID + "_" + subSessionID;
        if (modelID != null && !modelID.isBlank()) {
            cisSessionIDWithModelID += "P" + modelID;
        }
        return cisSessionIDWithModelID;
    }

    /**
     * Writes an exception to the Natural server log
     *
     * @param exceptionString The exception text included in the message
     */
    @Override
    public abstract void writeExceptionToServer(String exceptionString);

    /**
     * Start connection to Natural
     *
     * @param clientProfile the user client profile
     * @param socketHost    the server Address and host port
     * @return the connection result code
     */
    @Override
    public abstract int connectToNatural(SessionData clientProfile, String socketHost);

    /**
     * Disconnect from the host
     *
     * @return the disconnection result code
     */
    @Override
    public abstract boolean disconnectFromHost();

    /**
     *
     * @param doCheckStatus true if status check is called
     * @param timeLimit     the hang timeout
     * @return the screen status
     */
    @Override
    public abstract int getCurrentScreen(boolean doCheckStatus, int timeLimit);

    /**
     *
     * @return the disconnect code
     */
    @Override
    public abstract int getDisconnectCode();

    /**
     *
     * @return the disconnect message
     */
    @Override
    public abstract String getDisconnectionMessage();

    /**
     * Formats the disconnect message
     *
     * @param rawDisconnectMessage the disconnect message as received from the host
     * @return the disconnect Message for display
     */
    protected String formatDisconnectMessage(String rawDisconnectMessage)
    {
        StringBuilder sbMessage = new StringBuilder();
        // The abort text is chosen only while the host has not reported a disconnect. Otherwise
        // the disconnect code and the raw message decide between the error text and the success
        // text.
        if (!getHostHasDisconnected() && showAbortMessageInONE()) {
            if (applicationName.length() == 0) {
                sbMessage.append("Application aborted. ");
            } else {
                sbMessage.append(applicationName).append(" aborted. ");
            }
            sbMessage.append("Connection to server lost.");
        } else {
            int disconnectCode = getDisconnectCode();
            // rawDisconnectMessage and applicationName must not be null, as both are measured with
            // length(). Example: name "Payroll", raw "Timeout" and code 7 give "Payroll finished
            // with an error: Timeout - Error code: 7".
            if (disconnectCode != 0 || rawDisconnectMessage.length() != 0) {
                if (applicationName.length() == 0) {
                    sbMessage.append("Application finished with an error: ");
                }
                else {
                    sbMessage.append(applicationName).append(" finished with an error: ");
                }
                sbMessage.append(rawDisconnectMessage);
                sbMessage.append(" - Error code: ").append(Integer.toString(disconnectCode));
            }
            else if (sbMessage.length() == 0) {
                if (applicationName.length() == 0) {
                    sbMessage.append("Application finished successfully.");
                } else {
                    sbMessage.append(applicationName).append(" finished successfully.");
                }
            }
        }
        return sbMessage.toString();
    }

    /**
     * Check if abort message is applicable
     *
     * @return true if message is applicable
     */
    private boolean showAbortMessageInONE() {
        // Returns false only when the port is exactly the string "3500" and the status field holds
        // 3. The port is compared as text, so "03500" or " 3500" still returns true.
        if (!m_hostPort.equals("3500")) {
            return true;
        }
        if (status != 3) {
            return true;
        }
        return false;
    }

    /**
     * Gets the host address
     *
     * @return the host address
     */
    @Override
    public String getHostAddress() {
        return m_hostAddress;
    }

    /**
     *
     * @return true if the host has disconnected
     */
    @Override
    public abstract boolean getHostHasDisconnected();

    /**
     *
     * @return the host port
     */
    @Override
    public String getHostPort() {
        return m_hostPort;
    }

    /**
     * Gets the host handshake reponse object
     *
     * @param protocolType the client protocol type
     * @param sendStates   if any host States should be sent to the client
     * @return the NUHandShakeResponseDef with the Response
     */
    @Override
    public abstract NUHandShakeResponseDef getInitReponse(int protocolType, int sendStates);

    /**
     *
     * @return the logon message
     */
    @Override
    public abstract String getLogonMsg();

    /**
     *
     * @return the native connector object
     */
    @Override
    public abstract Object getNatConnection();

    /**
     * @return true if the connection is active
     */
    @Override
    public abstract boolean isConnectionActive();

    /**
     *
     * @return the current screen content for this object
     */
    @Override
    public String getScreen() {
        return m_screen;
    }

    /**
     * Sets the screen content for this object
     *
     * @param screenBuffer the screen buffer as UTF16
     */
    public void setScreen(String screenBuffer) {
        this.m_screen = screenBuffer;
    }

    /**
     * Sends the screen to the server
     *
     * @param screen the screen buffer as UTF16
     * @return the status of the send operation
     */
    @Override
    public abstract int sendScreenToServer(String screen);

    /**
     *
     * @param hostAddress the host address
     */
    @Override
    public void setHostAddress(String hostAddress) {
        m_hostAddress = hostAddress;
    }

    /**
     * Sets the host port
     *
     * @param hostPort the host port
     */
    @Override
    public void setHostPort(String hostPort) {
        m_hostPort = hostPort;
    }

    /**
     * Set the application name
     * @param applicationName the name of the application
     */
    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    /**
     * Count a page switch operation
     */
    @Override
    public abstract void countPageSwitch(NUSessionStatistics.PageSwitchType pageSwitchType);

    /**
     * Record the start time for a PageSwitch operation
     */
    @Override
    public abstract void pageSwitchTimeStart();

    /**
     * Record the end time for a PageSwitch operation
     */
    @Override
    public abstract void pageSwitchTimeEnd();

    /**
     * Record the start time for an update screen operation
     */
    @Override
    public abstract void pageUpdateTimeStart();

    /**
     * Record the end time for an update screen operation
     */
    @Override
    public abstract void pageUpdateTimeEnd();

    /**
     * Set the disconnection message
     * @param disconnectionMessage the disconnection message
     */
    public abstract void setDisconnectionMessage(String disconnectionMessage);

    /**
     * Remove the remote EJB
     */
    public abstract void removeEJB();
}
