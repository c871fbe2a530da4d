package com.zallador.cis.gui.generate;

/**
 * An addon that runs alongside one HTML generation, e.g. to collect the data model of the page.
 */
public interface IGenerationAddon {

	public void init(String cisDir, String project, String layout, boolean previewOnly, HTMLGenerator generator);

	public void startDocument();

	public void endDocument();

	public void startRepeat();

	public void endRepeat();
}
