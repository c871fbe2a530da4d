/*
 * Operations for one host session, covering connect, handshake results, screen input, status
 * checks and disconnect; the int results are codes defined by the implementation.
 */
package com.zallador.natural.unicode.utilities;

import com.zallador.natural.unicode.config.SessionData;

/**
 * Business interface of one host session (implemented by NatUniBean): connect, handshake,
 * screen exchange and disconnect.
 */
public interface NaturalUnicodeSJBLocalBusiness {

    int connectToHost(SessionData sessionData, String clientIp, int clientType);

    String getLogonMessage();

    /**
     * The timeout is handed to the implementation unchanged; its unit is not fixed by this
     * interface.
     */
    NUHandShakeResponseDef getInitResponse(int timeout);

    NUHandShakeResponseDef getStartNaturalResponse(int timeout);

    int screenInput(String screen);

    int writeException(String exceptionText);

    int sendAsynchAckFlag();

    int checkStatus(boolean blocking, int timeout);

    NUScreenDefs getCurrentScreen();

    NUScreenDefs getLastWebIOScreen();

    String getDisconnectionMessage();

    int getDisconnectCode();

    boolean getHostHasDisconnected();

    void disconnectFromHost();

    int getNumberOfSessions();

    int getConnectionVersion();
}
