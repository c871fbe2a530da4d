package com.zallador.cis.server.util;

/**
 * Fills the null placeholders of an SSSARRAYInfo on demand (lazy loading).
 */
public interface ISSSARRAYInfoListener {

    /** Replace every null placeholder of the collection by its item. */
    void prepareAllItems(SSSARRAYInfo info);

    /** Replace the null placeholders in the range topIndex .. topIndex + count - 1. */
    void prepareItems(SSSARRAYInfo info, int topIndex, int count);
}
