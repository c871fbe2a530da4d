package com.zallador.natural.unicode.web;

import com.zallador.natural.natuniconnect.NatUniBean;
import com.zallador.natural.unicode.utilities.NUScreenDefs;

import java.rmi.RemoteException;

/**
 * This class wraps standard Java Beans and provides a Natural Unicode
 * communication interface. The calling JSP is isolated from the details of
 * whether an EJB or a java bean is used.
 *
 */
public class NatUniBeanConnection implements NatUnicodeConnectionInterface {

    private NatUniBean natUniConnection = null;

    /**
     * the constructor call the standard cast to a regular Java bean.
     *
     * @param natConnection object
     */
    public NatUniBeanConnection(Object natConnection) {
        natUniConnection = (NatUniBean) natConnection;
    }

    /**
     * the checkStatus call calls the corresponding regular Java bean method.
     *
     * @param blockForTimeout Boolean value if call is blocking
     * @param timeout Timeout for blocking call
     * @return status
     * @throws RemoteException
     */
    @Override
    public int checkStatus(boolean blockForTimeout, int timeout)
            throws RemoteException {
        return natUniConnection.checkStatus(blockForTimeout, timeout);
    }

    /**
     * the getCurrentScreen call calls the corresponding regular Java bean
     * method.
     *
     * @return current screen
     * @throws RemoteException
     */
    @Override
    public NUScreenDefs getCurrentScreen() throws RemoteException {
        return natUniConnection.getCurrentScreen();
    }

    /**
     * the getAsynchModeFlag call calls the corresponding regular Java bean
     * method.
     *
     * @return boolean asynchmode flag
     * @throws RemoteException
     */
    @Override
    public boolean getAsynchModeFlag() throws RemoteException {
        return natUniConnection.getAsynchModeFlag();
    }

    /**
     * the getAsynchAck call calls the corresponding regular Java bean method.
     *
     * @return boolean
     * @throws RemoteException
     */
    @Override
    public boolean getAsynchAck() throws RemoteException {
        return natUniConnection.getAsynchAckReq();
    }

    /**
     * the sendAsynchAckFlag calls the corresponding regular Java bean method.
     *
     * @return answer to send
     * @throws RemoteException
     */
    @Override
    public int sendAsynchAckFlag() throws RemoteException {
        return natUniConnection.sendAsynchAckFlag();
    }

    /**
     * the isRichScreen call calls the corresponding regular Java bean method.
     *
     * @return boolean rich screen
     * @throws RemoteException
     */
    @Override
    public boolean isRichScreen() throws RemoteException {
        return natUniConnection.isRichScreen();
    }

    /**
     * the getRTLFlag call calls the corresponding regular Java bean method.
     *
     * @return boolean RTL flag
     * @throws RemoteException
     */
    @Override
    public boolean getRTLFlag() throws RemoteException {
        return natUniConnection.getRTLFlag();
    }

    /**
     * disconnectFromHost calls the corresponding regular Java bean method.
     *
     * @throws RemoteException
     */
    @Override
    public void disconnectFromHost() throws RemoteException {
        natUniConnection.disconnectFromHost();
    }

    /**
     * getDisconnectionMessage calls the corresponding regular Java bean method.
     *
     * @return String disconnection message
     * @throws RemoteException
     */
    @Override
    public String getDisconnectionMessage() throws RemoteException {
        return natUniConnection.getDisconnectionMessage();
    }

    /**
     * setDisconnectionMessage calls the corresponding regular Java bean method.
     *
     * @param disconnectMessage Message to set
     * @throws RemoteException Connection disconnected
     */
    @Override
    public void setDisconnectionMessage(String disconnectMessage) throws RemoteException {
        natUniConnection.setDisconnectionMessage(disconnectMessage);
    }

    /**
     * getDisconnectCode calls the corresponding regular Java bean method.
     *
     * @return disconnect code
     * @throws RemoteException
     */
    @Override
    public int getDisconnectCode() throws RemoteException {
        return natUniConnection.getDisconnectCode();
    }

    @Override
    public void remove() throws RemoteException {
    }

    /**
     * screenInput calls the corresponding regular Java bean method.
     *
     * @param xmlScreen string XML Screen
     * @return input status
     * @throws RemoteException
     */
    @Override
    public int screenInput(String xmlScreen) throws RemoteException {
        return natUniConnection.screenInput(xmlScreen);
    }

    @Override
    public NUScreenDefs getLastWebIOScreen() {
        return natUniConnection.getLastWebIOScreen();
    }

    @Override
    public void webIOScreenUpdateStart() {
        natUniConnection.webIOScreenUpdateStart();
    }

    @Override
    public void webIOScreenUpdateEnd() {
        natUniConnection.webIOScreenUpdateEnd();
    }

}
