package com.zallador.cis.gui.protocol;

/**
 * One message of the design protocol: a type (error, warning, info, performance) and a text.
 */
public class Message {

	public static final String TYPE_ERROR = "E";
	public static final String TYPE_WARNING = "W";
	public static final String TYPE_INFO = "I";
	public static final String TYPE_PERFORMANCE = "P";

	String m_type;
	String m_text;

	public Message(String type, String text) {
		m_type = type;
		m_text = text;
	}

	public String getType() {
		return m_type;
	}

	public String getText() {
		return m_text;
	}

	public String toString() {
		return m_type + ": " + m_text;
	}
}
