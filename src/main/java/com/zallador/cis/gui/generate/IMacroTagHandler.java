package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * A macro handler writes layout XML for a tag during the macro pass (MacroParserListener).
 */
public interface IMacroTagHandler {

	public void generateXMLForStartTag(String tag, AttributeList atts, StringBuffer xml, ProtocolItem pi);

	public void generateXMlForEndTag(String tag, StringBuffer xml);
}
