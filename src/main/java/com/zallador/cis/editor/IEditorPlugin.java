package com.zallador.cis.editor;

/**
 * Preview support for a layout whose root tag is not a CIS tag. An implementation is looked up by
 * class name "&lt;package of the control library&gt;.EditorPlugin" and created with its no-arg constructor.
 */
public interface IEditorPlugin {
	/** File extension of the generated preview document (for example "html"). */
	public String getPreviewDocumentType();

	/** URL under which the preview of the given generated XML file is shown. */
	public String getPreviewURL(String project, String layout, String xmlFile);
}
