package com.zallador.cis.editor;

/**
 * Marker for the adapter models that act as the layout editor (EditorModel6 and its subclasses).
 */
public interface IEditor {
}
