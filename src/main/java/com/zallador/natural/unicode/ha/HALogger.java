package com.zallador.natural.unicode.ha;

import java.util.logging.Logger;

/**
 * Logger for the high-availability path (reconnects, stops, sequential numbers).
 */
public final class HALogger {

    public static Logger LOGGER = Logger.getLogger("com.zallador.natural.ha");

    private HALogger() {
    }
}
