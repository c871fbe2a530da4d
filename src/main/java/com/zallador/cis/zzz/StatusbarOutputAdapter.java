package com.zallador.cis.zzz;

import java.util.Vector;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.util.StringMgmt;

/**
 * Model of the status bar output popup (page /HTMLBasedGUI/statusbaroutput.html): lists the
 * messages output during the last request (their long texts) with their types.
 */
public class StatusbarOutputAdapter extends Adapter {
	/** One message of the list. */
	public static class MessageLine {
		String m_type;
		String m_text;

		public MessageLine(String type, String text) {
			m_type = type;
			m_text = text;
		}

		public String getType() { return m_type; }
		public String getText() { return m_text; }

		/** Image of the message type, e.g. "general/e.gif" for "E". */
		public String getTypeImage() {
			return (m_type == null) ? "" : "general/" + StringMgmt.toLowerCase(m_type) + ".gif";
		}
	}

	MessageLine[] m_lines = new MessageLine[0];

	/**
	 * Takes the message texts and their types (same size and order).
	 */
	public void initMessages(Vector messages, Vector types) {
		int n = (messages == null) ? 0 : messages.size();
		m_lines = new MessageLine[n];
		for (int i = 0; i < n; i++) {
			Object type = (types != null && i < types.size()) ? types.elementAt(i) : null;
			Object text = messages.elementAt(i);
			m_lines[i] = new MessageLine(type == null ? null : type.toString(), text == null ? "" : text.toString());
		}
	}

	public MessageLine[] getLines() {
		return m_lines;
	}

	public void onClose() {
		closePage();
	}
}
