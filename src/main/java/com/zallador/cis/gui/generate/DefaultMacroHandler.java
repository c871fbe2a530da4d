package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Macro pass handler for tags that are no macros: copies the start tag with its attributes
 * (already XML escaped by MacroParserListener) and the end tag unchanged.
 */
public class DefaultMacroHandler implements IMacroTagHandler {

	int m_level;

	/**
	 * @param level the depth of the tag in the layout
	 */
	public DefaultMacroHandler(int level) {
		m_level = level;
	}

	public void generateXMLForStartTag(String tag, AttributeList atts, StringBuffer xml, ProtocolItem pi) {
		xml.append("<" + tag);
		for (int i = 0; i < atts.getLength(); i++) {
			if (atts.getName(i) == null || atts.getValue(i) == null)
				continue;
			xml.append(" " + atts.getName(i) + "=\"" + atts.getValue(i) + "\"");
		}
		xml.append(">");
	}

	public void generateXMlForEndTag(String tag, StringBuffer xml) {
		xml.append("</" + tag + ">");
	}
}
