package com.zallador.cis.gui.generate;

/**
 * A container whose inline controls (IInlineControl) render without their own table cells.
 */
public interface IInlineContainer {

	public boolean renderInline();
}
