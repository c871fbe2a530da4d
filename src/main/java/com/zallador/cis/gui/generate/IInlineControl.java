package com.zallador.cis.gui.generate;

/**
 * Marks a control that can be rendered inline (span/div instead of a table cell) when its
 * container asks for it (IInlineContainer).
 */
public interface IInlineControl {
}
