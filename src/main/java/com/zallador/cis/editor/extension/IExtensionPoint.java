package com.zallador.cis.editor.extension;

/**
 * What the layout editor offers to its extensions: read and replace the layout XML, add a
 * reference, and name the project, layout and root tag.
 */
public interface IExtensionPoint {
	/** The XML of the layout as currently edited. */
	public String findXMLLayout();

	/** Replaces the edited layout by the given XML. */
	public void updateXMLLayout(String xml);

	/** Adds a reference of the given type and URL to the layout; returns its prefix. */
	public String addReference(String type, String xurl);

	/** Name of the current project. */
	public String findProjectName();

	/** Name of the current layout. */
	public String findLayoutName();

	/** Tag name of the layout's root node. */
	public String findRootTagName();
}
