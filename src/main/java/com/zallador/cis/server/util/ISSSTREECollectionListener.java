package com.zallador.cis.server.util;

/**
 * Fills the placeholder nodes of a TREECollection on demand (lazy loading).
 */
public interface ISSSTREECollectionListener {

    /** Replace every placeholder node of the tree by its node. */
    void prepareAllItems(TREECollection tree);

    /** Replace the placeholder nodes among the displayed nodes from .. from + count - 1. */
    void prepareItems(TREECollection tree, int from, int count);
}
