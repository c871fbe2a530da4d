package com.zallador.cis.server.util;

/**
 * Signals a problem of the server while a request is processed.
 */
public class GUIServerError extends Error {

    public GUIServerError(String message) {
        super(message);
    }
}
