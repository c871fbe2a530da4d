package com.zallador.natural.unicode.utilities;

import javax.resource.cci.InteractionSpec;

/**
 * Interaction spec of the host connector: the command of one Interaction.execute call
 * (1 logon, 2 logoff, 3 screen input, 6 exception, 7 asynchronous acknowledge).
 */
public class NUInteractionSpec implements InteractionSpec {

    private static final long serialVersionUID = 1L;

    public static final int LOGON = 1;
    public static final int LOGOFF = 2;
    public static final int SCREEN_INPUT = 3;
    public static final int EXCEPTION = 6;
    public static final int ASYNCH_ACK = 7;

    private int m_commandID;

    public int getCommandID() {
        return m_commandID;
    }

    public void setCommandID(int commandID) {
        m_commandID = commandID;
    }
}
