package com.zallador.cis.server.util;

/**
 * Listener that is told about column header changes (move, resize, double click, context menu) of a grid.
 */
public interface IGRIDCOLHEADERChangeListener {

    void reactOnMove(ISSSARRAYInfo source, GRIDCOLHEADERInfo[] columns);

    void reactOnResize(ISSSARRAYInfo source, GRIDCOLHEADERInfo[] columns);

    void reactOnDoubleClick(ISSSARRAYInfo source, GRIDCOLHEADERInfo column, GRIDCOLHEADERInfo[] columns);

    void reactOnContextMenuRequest(ISSSARRAYInfo source, GRIDCOLHEADERInfo column);
}
