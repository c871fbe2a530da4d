package com.zallador.cis.gui.generate;

import org.xml.sax.AttributeList;

/**
 * A macro handler that receives its nested tags as sub tags instead of handlers of their own.
 */
public interface IMacroHandlerWithSubTags extends IMacroTagHandler {

	public void generateXMLForStartSubTag(String tag, AttributeList atts, StringBuffer xml);

	public void generateXMLForEndSubTag(String tag, StringBuffer xml);
}
