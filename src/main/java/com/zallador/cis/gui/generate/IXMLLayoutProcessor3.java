package com.zallador.cis.gui.generate;

/**
 * A layout processor that runs before the tag indices are inserted (and may insert them itself).
 */
public interface IXMLLayoutProcessor3 extends IXMLLayoutProcessor2 {

	public String processXMLBeforeIndexGeneration(LayoutProcessorInfo info);
}
