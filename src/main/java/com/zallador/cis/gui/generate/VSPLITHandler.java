package com.zallador.cis.gui.generate;


/**
 * Writes HTML code for the &lt;VSPLIT&gt; tag: an area split vertical (cells on top of each other) into the
 * cells of its SPLITCELL tags, with a draggable splitter between the cells. The size of the first
 * cell may be bound to the property splitprop.
 */
public class VSPLITHandler extends HSPLITHandler {

	@Override
	protected boolean isVertical() {
		return true;
	}
}
