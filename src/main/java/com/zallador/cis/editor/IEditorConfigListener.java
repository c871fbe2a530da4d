package com.zallador.cis.editor;

/**
 * Is told when the editor configuration (EditorConfig) of the current project was changed.
 */
public interface IEditorConfigListener {
	/** Called after the editor configuration was updated, so the listener can re-read its settings. */
	public void reactOnEditorConfigUpdate();
}
