package com.zallador.cis.adapter.ndo;

/**
 * Converts a value found by an SDOUpdateCmd; null keeps the value.
 */
public interface ISDOUpdateCmdListener {
    public Object convertValue(Object value);
}
