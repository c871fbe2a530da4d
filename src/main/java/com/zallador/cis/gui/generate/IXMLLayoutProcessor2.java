package com.zallador.cis.gui.generate;

/**
 * A layout processor that also rewrites the XML the SWT preview is built from.
 */
public interface IXMLLayoutProcessor2 extends IXMLLayoutProcessor {

	public String processXMLBeforeSWTGeneration(LayoutProcessorInfo info);
}
