package com.zallador.cis.server.util;

/**
 * Source data of a PIVOTInfo: rows of group values and numeric values (both row-major, same row count).
 */
public interface IPIVOTData {

    String[] getGroupColumnNames();

    String[] getValueColumnNames();

    String[][] getGroupData();

    double[][] getValueData();
}
