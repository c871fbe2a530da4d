package com.zallador.cis.editor;

/**
 * An editor that keeps an undo/redo history of its tree edits.
 */
public interface IEditorHistory {
	/** The history of the edits done in this editor. */
	public EditorHistory getEditorHistory();
}
