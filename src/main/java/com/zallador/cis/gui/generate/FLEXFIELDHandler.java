package com.zallador.cis.gui.generate;

/**
 * Tag handler of the &lt;FLEXFIELD&gt; tag: a field in a movable column of a grid (created by
 * NATPAGELayoutProcessor from a FIELD); works like a FIELD and records its column info for the
 * movable columns.
 */
public class FLEXFIELDHandler extends FIELDHandler {
}
