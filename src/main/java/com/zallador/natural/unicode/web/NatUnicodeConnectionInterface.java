package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.utilities.NUScreenDefs;

import java.rmi.RemoteException;

/**
 * This interface isolates Java Beans and EJB with a Natural Unicode
 * communication interface.
 *
 */
public interface NatUnicodeConnectionInterface {

    /**
     * webIOScreenUpdateEnd is called from the thread calling the endpoint
     * telling it that it is done with updating the screen.
     */
    void webIOScreenUpdateEnd() throws RemoteException;

    /**
     * webIOScreenUpdateStart is called from the thread calling the endpoint
     * telling it that it is starting with updating the screen.
     */
    void webIOScreenUpdateStart() throws RemoteException;

    /**
     * checkStatus - returns the status of the NWO connection.
     * This method has got a waiting and a non-waiting version:
     *
     * @param blockForTimeout If set to true the method waits until the status
     * does not equal 0 (nothing happened on connection) or until timeout in ms
     * has expired.
     * @param timeout Timeout on connection - the timer value when blocking.
     * @return If ‘blockForTimeout’ is set to true and the timer triggers, the
     * value 0 (nothing happened on connection) will be returned - otherwise the
     * current status will be returned.
     * @throws RemoteException
     */
    public int checkStatus(boolean blockForTimeout, int timeout) throws RemoteException;

    public void disconnectFromHost() throws RemoteException;

    public boolean getAsynchAck() throws RemoteException;

    public boolean getAsynchModeFlag() throws RemoteException;

    public NUScreenDefs getCurrentScreen() throws RemoteException;

    public int getDisconnectCode() throws RemoteException;

    public boolean getRTLFlag() throws RemoteException;

    public boolean isRichScreen() throws RemoteException;

    public void remove() throws RemoteException;

    public int screenInput(String xmlScreen) throws RemoteException;

    public String getDisconnectionMessage() throws RemoteException;

    public void setDisconnectionMessage(String disconnectMessage) throws RemoteException;

    public int sendAsynchAckFlag() throws RemoteException;

    /**
     * Get last viewed screen for no screen update requests
     *
     * @return last viewed screen
     * @throws RemoteException
     */
    public NUScreenDefs getLastWebIOScreen() throws RemoteException;
}
