package com.zallador.cis.adapter.ndo;

/**
 * NDO tree that draws lines between its nodes (TREENODE3 with withlines="true").
 */
public class NDOTREELinesCollection extends NDOTREECollection {
    public NDOTREELinesCollection() {
        super(true);
    }
}
