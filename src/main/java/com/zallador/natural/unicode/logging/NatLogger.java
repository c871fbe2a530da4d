package com.zallador.natural.unicode.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Logger of the host connector classes: a java.util.logging Logger with helpers to log caught
 * exceptions. One instance per name.
 */
public class NatLogger extends Logger {

    private static final Map<String, NatLogger> s_loggers = new ConcurrentHashMap<String, NatLogger>();

    protected NatLogger(String name) {
        super(name, null);
    }

    /**
     * Returns the logger of the given name, creating and registering it on first use. If a plain
     * Logger of that name is registered already, the new logger hands its records to it.
     */
    public static NatLogger getLogger(String name) {
        return s_loggers.computeIfAbsent(name, n -> {
            NatLogger l = new NatLogger(n);
            if (!LogManager.getLogManager().addLogger(l)) {
                l.setParent(Logger.getLogger(n));
            }
            return l;
        });
    }

    /**
     * Flushes the handlers of all connector loggers and their parents (called when the web
     * application stops).
     */
    public static void stopLoggerThread() {
        for (NatLogger l : s_loggers.values()) {
            for (Logger cur = l; cur != null; cur = cur.getParent()) {
                for (Handler h : cur.getHandlers()) {
                    h.flush();
                }
            }
        }
    }

    /** Logs a caught exception as SEVERE. */
    public void logSevereException(String className, String method, Throwable t) {
        logp(Level.SEVERE, className, method, String.valueOf(t), t);
    }

    /** Logs a caught exception as WARNING. */
    public void logWarnException(String className, String method, Throwable t) {
        logp(Level.WARNING, className, method, String.valueOf(t), t);
    }
}
