package com.zallador.natural.njx;

import com.zallador.cis.adapter.IMethodProcessorContext;
import com.zallador.natural.natuniconnect.NatUniBean;
import com.zallador.natural.njx.natlogon.ConnectResponse;
import com.zallador.natural.uconnect.adapt.NatConnection;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.ha.HALogger;
import com.zallador.natural.unicode.ha.HAUtil;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;

/**
 * High-availability helpers of the rich pages: whether HA is on, reopening the host socket of a
 * session that was restored on another request, and sending an update with one reconnect.
 */
public class HaConnectionUtil {

    public HaConnectionUtil() {
    }

    /** True when the web application runs in HA mode. */
    public static boolean isHA() {
        return HAUtil.checkIfHA();
    }

    /** True when HA mode is on and there is a processor context to work with. */
    public static boolean isHA(IMethodProcessorContext context) {
        return context != null && isHA();
    }

    /**
     * Reconnects the session when its host socket is not open: logon with the stored connect
     * parameters, then the handshake is evaluated by ConnectResponse.handleResponseHA.
     *
     * @return the connect status (ConnectResponse codes; 0 also when the socket was still open)
     */
    public int startConnectionHA(NatControl control, SessionData connectParams) {
        if (connectParams == null) {
            HALogger.LOGGER.warning("HA reconnect: no connect parameters");
            return -1;
        }
        NatConnection conn = control.getNatConnection();
        Object bean = conn.getNatConnection();
        if (bean instanceof NatUniBean && ((NatUniBean) bean).isPhysicalSocketChannelActive()) {
            HALogger.LOGGER.finest("HA reconnect: socket still active");
            return 0;
        }
        HALogger.LOGGER.finest("HA reconnect: open a new socket");
        int stat = control.connectToHost(connectParams);
        if (stat != 0) {
            control.setConnected(false);
            return stat;
        }
        NUHandShakeResponseDef def = control.getInitResponse(connectParams.getProtocolVersion().intValue(), connectParams.getInitTimeout());
        return ConnectResponse.handleResponseHA(control, def, connectParams);
    }

    /**
     * Sends the update; when sending fails (-1), reconnects once and sends it again.
     *
     * @return the status of the last send
     */
    public int sendScreenUpdateWithReconnectRetryHA(NatControl control, SessionData connectParams, String method) {
        int stat = control.sendScreenUpdate(method);
        if (stat == -1) {
            HALogger.LOGGER.finest("HA update: send failed, reconnect and send again");
            if (startConnectionHA(control, connectParams) == 0) {
                stat = control.sendScreenUpdate(method);
            }
        }
        return stat;
    }
}
