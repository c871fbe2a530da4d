package com.zallador.cis.server.util;

/**
 * Signals that a subsession was addressed which must not be used by the current request.
 */
public class SubsessionMustNotBeUsedError extends Error {

    public SubsessionMustNotBeUsedError() {
        super();
    }

    public SubsessionMustNotBeUsedError(String message) {
        super(message);
    }
}
