package com.zallador.cis.server.util;

/**
 * Thrown when TREECollection refuses to move a node. Reason codes: 0 = source not part of the tree,
 * 1 = target not part of the tree, 2 = target lies inside the subtree of the source.
 */
public class TREECollectionMoveException extends Exception {

    public static final int SOURCE_NOT_IN_TREE = 0;
    public static final int TARGET_NOT_IN_TREE = 1;
    public static final int TARGET_IN_SOURCE_SUBTREE = 2;

    private int m_code;

    public TREECollectionMoveException(int code) {
        super(code == SOURCE_NOT_IN_TREE ? "source node is not part of the tree"
                : code == TARGET_NOT_IN_TREE ? "target node is not part of the tree"
                : "target node lies inside the subtree of the source node");
        m_code = code;
    }

    /**
     * Returns the reason code of the refused move.
     */
    public int getCode() {
        return m_code;
    }
}
