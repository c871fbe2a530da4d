/*
 * initAdapter flattens the protocol into rows. For each protocol item, each of its messages
 * becomes one MessageLine carrying the item's tag plus the message type and text, and getLines
 * exposes the resulting grid.
 */
package com.zallador.cis.editor;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.GRIDCollection;

/**
 * Popup "ViewProtocol.html": lists the messages of the last generation protocol, one line per
 * message with the tag it belongs to.
 */
public class ViewProtocolAdapter extends Adapter {
	/** One message line. */
	public class MessageLine {
		String m_tag;
		String m_type;
		String m_text;

		public String getTag() { return m_tag; }
		public String getType() { return m_type; }
		public String getText() { return m_text; }
	}

	GRIDCollection m_lines = new GRIDCollection();

	public void initAdapter(Protocol protocol) {
		// Clearing first lets the popup be filled again; a null protocol leaves an empty list.
		m_lines.clear();
		if (protocol == null)
			return;
		ProtocolItem[] items = protocol.getProtocolItems();
		// A null item array counts as empty; e.g. two items with 3 and 1 messages give 4 lines.
		for (int i = 0; items != null && i < items.length; i++) {
			Message[] messages = items[i].getMessages();
			for (int m = 0; m < messages.length; m++) {
				MessageLine line = new MessageLine();
				line.m_tag = items[i].getTag();
				line.m_type = messages[m].getType();
				line.m_text = messages[m].getText();
				m_lines.add(line);
			}
		}
	}

	public GRIDCollection getLines() { return m_lines; }

	public void onClose() {
		closePage();
	}
}
