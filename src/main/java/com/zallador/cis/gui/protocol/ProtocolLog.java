/*
 * Builds an XML protocol document from the items and messages of a Protocol in a buffer and writes
 * it to a file as UTF-8. Callers append, then write, then may discard to reuse the log; appending
 * twice without discarding puts two documents into one buffer.
 */
package com.zallador.cis.gui.protocol;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.util.StringMgmt;

/**
 * Writes the items of a design protocol with their messages as XML (the PROTOCOL file of the
 * HTML generator).
 */
public class ProtocolLog {

	Protocol m_protocol;
	StringBuffer m_buffer = new StringBuffer();

	public ProtocolLog(Protocol protocol) {
		m_protocol = protocol;
	}

	/**
	 * @param onlyItemsWithMessages true: items without messages are left out
	 */
	public void appendProtocolItemsAsXML(boolean onlyItemsWithMessages) {
		m_buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		m_buffer.append("<protocol>\n");
		ProtocolItem[] items = m_protocol.getProtocolItems();
		for (int i = 0; i < items.length; i++) {
			Message[] messages = items[i].getMessages();
			// The check comes before any output for the item, so a skipped item leaves no empty
			// element.
			if (onlyItemsWithMessages && messages.length == 0)
				continue;
			m_buffer.append("  <item index=\"" + items[i].getIndex() + "\" tag=\"" + attr(items[i].getTag())
					+ "\" attributes=\"" + attr(items[i].getAttributes()) + "\">\n");
			for (int j = 0; j < messages.length; j++)
				m_buffer.append("    <message type=\"" + attr(messages[j].getType()) + "\" text=\""
						+ attr(messages[j].getText()) + "\"/>\n");
			m_buffer.append("  </item>\n");
		}
		m_buffer.append("</protocol>\n");
	}

	public void writeToFile(String fileName) {
		if (fileName != null)
			FileManager.writeStringIntoTextFileUTF8(fileName, m_buffer.toString());
	}

	public void discard() {
		m_buffer = new StringBuffer();
	}

	/**
	 * Null becomes an empty attribute value; any other value is XML-escaped so that quotes and
	 * angle brackets cannot break the attribute.
	 */
	private static String attr(String value) {
		return value == null ? "" : StringMgmt.encodeXMLAttributeValue(value);
	}
}
