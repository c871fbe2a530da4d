package com.zallador.cis.editor;

/**
 * The layout editor model when the editor runs inside the Eclipse plug-in; the popups of the
 * editor look it up instead of EditorModel6 when no EditorModel6 instance exists in the session.
 */
public class EclipseEditorModel6 extends EditorModel6 {
}
