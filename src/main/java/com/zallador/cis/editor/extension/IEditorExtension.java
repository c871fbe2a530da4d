package com.zallador.cis.editor.extension;

/**
 * An editor extension: an adapter configured in cisconfig.xml that shows a side page in the
 * layout editor and is told when a layout document is loaded or unloaded.
 */
public interface IEditorExtension {
	/** Called once after the extension was created; point is the editor it extends. */
	public void init(IExtensionPoint point);

	/** URL of the page that shows the extension. */
	public String buildPageURL();

	/** Called after a layout document was loaded into the editor. */
	public void reactOnLoadDocument();

	/** Called before the current layout document is removed from the editor. */
	public void reactOnUnloadDocument();
}
