package com.zallador.natural.unicode.utilities;

/**
 * Receiver of the messages the host sends to a session (one method per message type).
 */
public interface NUMessageListener {

    void setListener(NUMessageListener listener);

    void onMessage(NUInboundMessage message);

    void onMessage(NUInboundScreenMessage message);

    void onMessage(NUInboundErrorMessage message);

    void onMessage(NUInboundDisconnectMessage message);

    void onMessage(NUInboundInitResponseMessage message);

    void onMessage(NUInboundStartNatResponseMessage message);

    void onMessage(NUInboundStopMessage message);
}
