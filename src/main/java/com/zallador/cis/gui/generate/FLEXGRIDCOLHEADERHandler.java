package com.zallador.cis.gui.generate;

/**
 * Tag handler of the &lt;FLEXGRIDCOLHEADER&gt; tag: the header of a movable column (created by
 * NATPAGELayoutProcessor from a GRIDCOLHEADER); works like a GRIDCOLHEADER and records its column
 * info for the movable columns.
 */
public class FLEXGRIDCOLHEADERHandler extends GRIDCOLHEADERHandler {
}
