package com.zallador.cis.server.util;

/**
 * Server side scrolling collection: a list of items of which a window (top index, row count) is shown.
 */
public interface ISSSARRAYInfo {

    void setTopIndex(int topIndex);

    int getTopIndex();

    void setRowCount(int rowCount);

    int getRowCount();

    int getSize();

    Object[] getItems();

    void onFirstPage();

    void onPageUp();

    void onPageDown();

    void onLastPage();

    boolean getOnPageUpVis();

    boolean getOnPageDownVis();

    void restoreGridColHeaderWidths(GRIDCOLHEADERInfo[] columns);

    void registerGridColHeaderChangeListener(IGRIDCOLHEADERChangeListener listener);

    void reactOnGridColHeaderMove();

    void reactOnGridColHeaderResize();

    void reactOnGridColHeaderContextMenuRequest();

    void reactOnGridColHeaderDoubleClick();
}
