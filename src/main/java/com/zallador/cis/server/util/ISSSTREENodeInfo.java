package com.zallador.cis.server.util;

/**
 * Tree node that may stand for a not yet loaded node.
 */
public interface ISSSTREENodeInfo {

    /** True while the node is only a placeholder that still has to be loaded. */
    boolean isNullItem();
}
