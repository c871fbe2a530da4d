/*
 * Rebuilds the level and the file handler of the configured root logger each time reload runs,
 * under the class lock so two reloads cannot interleave. The previous handler is removed and
 * closed before a new one is opened, and a null or blank file pattern leaves the logger with no
 * handler from this class.
 */
package com.zallador.natural.unicode.logging;

import com.zallador.natural.njx.conftool.NjxLoggerXML;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import javax.servlet.ServletContext;

/**
 * Applies the logging configuration (/WEB-INF/logging.xml, read by NjxLoggerXML) to the logger
 * com.zallador.natural: its level and its log file handler.
 */
public final class NWOLogger {

    /**
     * The handler this class added last, kept so the next reload can remove and close it; null
     * while none is open.
     */
    private static Handler s_fileHandler;

    private NWOLogger() {
    }

    /** Reads the configuration again and applies it. */
    public static synchronized void reload(ServletContext context) {
        NjxLoggerXML cfg = new NjxLoggerXML(context);
        Logger root = Logger.getLogger(NjxLoggerXML.LOGGER_NAME);
        try {
            // Level.parse matches exact names such as INFO or a number, so the value is trimmed
            // and upper-cased first ("info " becomes INFO); an unparsable value keeps the old
            // level and logs a warning.
            root.setLevel(Level.parse(cfg.getLevel().trim().toUpperCase()));
        } catch (IllegalArgumentException e) {
            root.warning("Unknown log level " + cfg.getLevel());
        }
        if (s_fileHandler != null) {
            root.removeHandler(s_fileHandler);
            s_fileHandler.close();
            s_fileHandler = null;
        }
        String pattern = cfg.getFilePattern() == null ? "" : cfg.getFilePattern().trim();
        if (pattern.isEmpty()) {
            return;
        }
        try {
            int limit = Integer.parseInt(cfg.getFileLimit().trim());
            // FileHandler rejects a count below 1, so 0 or a negative count becomes 1; a
            // non-numeric limit or count ends in the catch below, leaving no file handler.
            int count = Math.max(1, Integer.parseInt(cfg.getFileCount().trim()));
            // The last argument appends to existing log files instead of truncating them.
            FileHandler h = new FileHandler(pattern, limit, count, true);
            h.setFormatter(new SimpleFormatter());
            h.setLevel(Level.ALL);
            root.addHandler(h);
            s_fileHandler = h;
        } catch (Exception e) {
            root.log(Level.WARNING, "Cannot open the log file " + pattern, e);
        }
    }
}
