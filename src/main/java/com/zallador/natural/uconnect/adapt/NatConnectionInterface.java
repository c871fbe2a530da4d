package com.zallador.natural.uconnect.adapt;

import com.zallador.natural.SerProcessor;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.sessionlog.NUSessionStatistics;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;

/**
 * NatConnectionInterface defines the interface to the connection layer.
 */
public interface NatConnectionInterface
{

    /**
     * Writes an exception to the Natural server log
     *
     * @param exceptionString The exception text included in the message
     */
    void writeExceptionToServer(String exceptionString);

    /**
     * Start connection to Natural
     *
     * @param clientProfile the user client profile
     * @param socketHost    the server Address and host port
     * @return the connection result code
     */
    int connectToNatural(SessionData clientProfile, String socketHost);

    /**
     * Disconnect from the host
     *
     * @return the disconnection result code
     */
    boolean disconnectFromHost();

    /**
     *
     * @param doCheckStatus true if status check is called
     * @param timeLimit     the hang timeout
     * @return the screen status
     */
    int getCurrentScreen(boolean doCheckStatus, int timeLimit);

    /**
     *
     * @return the disconnect code
     */
    int getDisconnectCode();

    /**
     *
     * @return the disconnect message
     */
    String getDisconnectionMessage();

    /**
     * Gets the host address
     *
     * @return the host address
     */
    String getHostAddress();

    /**
     *
     * @return true if the host has disconnected
     */
    boolean getHostHasDisconnected();

    /**
     *
     * @return the host port
     */
    String getHostPort();

    /**
     * Gets the host handshake reponse object
     *
     * @param protocolType the client protocol type
     * @param sendStates   if any host States should be sent to the client
     * @return the NUHandShakeResponseDef with the Response
     */
    NUHandShakeResponseDef getInitReponse(int protocolType, int sendStates);

    /**
     *
     * @return the logon message
     */
    String getLogonMsg();

    /**
     *
     * @return the native connector object
     */
    Object getNatConnection();

    /**
     * @return true if the connection is active
     */
    boolean isConnectionActive();

    /**
     *
     * @return the current screen content for this object
     *
     */
    String getScreen();

    /**
     * Sends the screen to the server
     *
     * @param screen the screen buffer as UTF16
     * @return the status of the send operation
     */
    int sendScreenToServer(String screen);

    /**
     *
     * @param hostAddress the host address
     */
    void setHostAddress(String hostAddress);

    /**
     * Sets the host port
     *
     * @param hostPort the host port
     */
    void setHostPort(String hostPort);

    /**
     * Count a page switch operation
     */
    void countPageSwitch(NUSessionStatistics.PageSwitchType pageSwitchType);

    /**
     * Record the start time for a PageSwitch operation
     */
    void pageSwitchTimeStart();

    /**
     * Record the end time for a PageSwitch operation
     */
    void pageSwitchTimeEnd();

    /**
     * Record the start time for an update screen operation
     */
    void pageUpdateTimeStart();

    /**
     * Record the end time for an update screen operation
     */
    void pageUpdateTimeEnd();

    /**
     * Serializes the contents of the field for processing
     * @param natSerProcessor the serialization processor handling the data
     */
    void serialize(SerProcessor natSerProcessor);

    /**
     * Deserializes the contents of the processor and initializes the field
     *
     * @param natSerProcessor the serialization processor handling the data
     * @param hasSingleThreadAccess the thread access status
     */
    void deserialize(SerProcessor natSerProcessor, boolean hasSingleThreadAccess);
}
