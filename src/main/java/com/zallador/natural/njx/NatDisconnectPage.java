package com.zallador.natural.njx;

import commonj.sdo.DataObject;

/**
 * Fills the disconnect page (NatDisconnect, NatDisconnectR): the property disconnectMessage gets
 * the message of the ended host session, when the page defines it.
 */
public class NatDisconnectPage {

    private final NatControl m_natCtrl;

    public NatDisconnectPage(NatControl natCtrl) {
        m_natCtrl = natCtrl;
    }

    public void doProcess() {
        DataObject data = m_natCtrl.getSdoGraphData();
        if (data == null || data.getType().getProperty("disconnectMessage") == null) {
            return;
        }
        String msg = m_natCtrl.getDisconnectionMessage();
        if (msg == null || msg.isEmpty()) {
            msg = m_natCtrl.getNatConnection().getDisconnectionMessage();
        }
        data.set("disconnectMessage", msg == null ? "" : msg);
    }
}
