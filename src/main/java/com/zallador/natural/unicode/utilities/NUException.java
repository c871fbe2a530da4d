package com.zallador.natural.unicode.utilities;

/**
 * Checked exception of the host connector (e.g. an authentication that cannot be read).
 */
public class NUException extends Exception {

    private static final long serialVersionUID = 1L;

    public NUException(String message) {
        super(message);
    }

    public NUException(String message, Throwable cause) {
        super(message, cause);
    }
}
