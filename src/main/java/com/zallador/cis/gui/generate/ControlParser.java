/*
 * Checks a layout's XML and reports findings into the protocol. parseSizing and parseLogical each
 * run a separate SAX parse over the whole stored XML, each with its own element handler. Every
 * finding goes through addMessage, which finds the tag's protocol item from its index attribute. A
 * parse failure is written to the log instead of being thrown.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.protocol.ProtocolUtil;
import com.zallador.cis.gui.util.XMLConfig;
import com.zallador.cis.log.ILog;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.XMLParserUtil;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Optional layout checks of a generation run (switched on by HTMLGenerator.setSizingCheck and
 * setControlCheck): sizing checks the size attributes, the logical check compares each tag with
 * its definition in the editor configuration (mandatory and unknown attributes). Findings are
 * added to the protocol items of the tags.
 */
public class ControlParser {

	/**
	 * The attributes whose values parseSizing checks on every element.
	 */
	static final String[] SIZE_ATTRIBUTES = { "width", "height", "pixelwidth", "pixelheight" };

	String m_xml;
	XMLConfig m_config;
	Protocol m_protocol;
	ILog m_log;

	public ControlParser(String xml, XMLConfig config, Protocol protocol, ILog log) {
		m_xml = xml;
		m_config = config;
		m_protocol = protocol;
		m_log = log;
	}

	public void parseSizing() {
		parse(new HandlerBase() {
			public void startElement(String name, AttributeList atts) throws SAXException {
				for (int i = 0; i < SIZE_ATTRIBUTES.length; i++) {
					String value = atts.getValue(SIZE_ATTRIBUTES[i]);
					// The trimmed value must be a whole or decimal number with an optional px, %,
					// em, rem or pt unit: "100", "50%" and "1.5em" pass, while "auto" or "100 px"
					// give a warning.
					if (value != null && !value.trim().matches("[0-9]+(\\.[0-9]+)?(px|%|em|rem|pt)?"))
						addMessage(atts, Message.TYPE_WARNING, "Attribute " + StringMgmt.toUpperCase(SIZE_ATTRIBUTES[i])
								+ " has no valid size: " + value);
				}
			}
		});
	}

	public void parseLogical() {
		// Without a configuration there are no tag definitions, so the logical check is skipped.
		if (m_config == null)
			return;
		parse(new HandlerBase() {
			public void startElement(String name, AttributeList atts) throws SAXException {
				XMLConfig.XMLTag tag = m_config.getTag(StringMgmt.toLowerCase(name));
				if (tag == null)
					return;
				XMLConfig.XMLAttr[] defs = tag.findAttributes();
				// Collects every defined attribute name for the unknown-attribute check below; a
				// mandatory attribute that is missing gives an error.
				Set known = new HashSet();
				for (int i = 0; i < defs.length; i++) {
					known.add(defs[i].name);
					if (defs[i].mandatory && atts.getValue(defs[i].name) == null)
						addMessage(atts, Message.TYPE_ERROR, "Attribute " + StringMgmt.toUpperCase(defs[i].name) + " must be set");
				}
				for (int i = 0; i < atts.getLength(); i++) {
					String att = atts.getName(i);
					// These index attributes link tags to their protocol items and are not layout
					// attributes, so they are never reported as unknown.
					if (att.equals(ProtocolUtil.ATTRNAME_TAGINDEX) || att.equals(ProtocolUtil.ATTRNAME_TAGINDEX_EXPAND))
						continue;
					if (!known.contains(att))
						addMessage(atts, Message.TYPE_WARNING, "Attribute " + StringMgmt.toUpperCase(att) + " is unknown for " + name);
				}
			}
		});
	}

	void parse(HandlerBase handler) {
		try {
			// Messages added before a parse failure stay in the protocol; the failure itself goes
			// to the log only if a log was given.
			XMLParserUtil.getSAXParserFactory().newSAXParser().parse(new InputSource(new StringReader(m_xml)), handler);
		} catch (Throwable t) {
			if (m_log != null)
				m_log.appendException(t);
		}
	}

	void addMessage(AttributeList atts, String type, String text) {
		// A tag without an index attribute has no protocol item, so its finding is dropped.
		String index = ProtocolUtil.getCasaIndex(atts);
		if (index == null)
			return;
		try {
			ProtocolItem pi = m_protocol.findProtocolItemFor(index);
			pi.addMessage(new Message(type, text));
		} catch (Throwable t) {
			// tag without protocol item
		}
	}
}
