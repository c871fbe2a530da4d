package com.zallador.cis.gui.generate;

import com.zallador.cis.util.StringMgmt;

import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * Rewrites a layout so that every ITR knows whether it is displayed inline: the flag comes from
 * the cisconfig setting and can be set or reset for a part of the layout by the attribute
 * "itrinlinedisplay" on any enclosing tag (or on the ITR itself). ITRs without the attribute
 * get itrinlinedisplay="true" where the flag is on.
 */
public class INLINEITRParserListener extends HandlerBase {

	String m_xml;
	StringBuffer m_buffer = new StringBuffer();
	Stack m_flags = new Stack();

	/**
	 * @param xml              the layout (kept for reference, the parser is fed by the caller)
	 * @param itrInlineDisplay the cisconfig setting
	 */
	public INLINEITRParserListener(String xml, boolean itrInlineDisplay) {
		m_xml = xml;
		m_flags.push(Boolean.valueOf(itrInlineDisplay));
		m_buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	public String getResult() {
		return m_buffer.toString();
	}

	public void startElement(String name, AttributeList atts) throws SAXException {
		boolean inline = ((Boolean) m_flags.peek()).booleanValue();
		String own = atts.getValue("itrinlinedisplay");
		if (own != null)
			inline = "true".equalsIgnoreCase(own.trim());
		m_flags.push(Boolean.valueOf(inline));

		m_buffer.append("<" + name);
		for (int i = 0; i < atts.getLength(); i++)
			m_buffer.append(" " + atts.getName(i) + "=\"" + StringMgmt.convertStringToProperXML(atts.getValue(i)) + "\"");
		if (own == null && inline && "itr".equalsIgnoreCase(name))
			m_buffer.append(" itrinlinedisplay=\"true\"");
		m_buffer.append(">");
	}

	public void endElement(String name) throws SAXException {
		m_flags.pop();
		m_buffer.append("</" + name + ">");
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (length > 0)
			m_buffer.append(StringMgmt.convertStringToProperXML(new String(ch, start, length)));
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		characters(ch, start, length);
	}
}
