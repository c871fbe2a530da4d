package com.zallador.natural.unicode.ha;

import com.zallador.cis.server.CISConfig;

/**
 * Tells whether the web application runs in high-availability mode (session state persisted
 * between requests).
 */
public final class HAUtil {

    private HAUtil() {
    }

    public static boolean checkIfHA() {
        return CISConfig.getInstance().isHA();
    }
}
