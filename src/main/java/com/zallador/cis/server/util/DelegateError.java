package com.zallador.cis.server.util;

/**
 * Unchecked wrapper that carries a checked (or any other) throwable through code that may not declare it.
 */
public class DelegateError extends Error {

    private Throwable m_reference;

    public DelegateError(Throwable reference) {
        super(reference == null ? null : reference.toString(), reference);
        m_reference = reference;
    }

    /**
     * Returns the wrapped throwable; this error itself when nothing was wrapped.
     */
    public Throwable getReference() {
        return m_reference != null ? m_reference : this;
    }
}
