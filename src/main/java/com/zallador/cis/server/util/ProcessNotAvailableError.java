package com.zallador.cis.server.util;

/**
 * Signals that the requested subsession (process) does not exist (anymore).
 */
public class ProcessNotAvailableError extends Error {

    public ProcessNotAvailableError(String message) {
        super(message);
    }
}
