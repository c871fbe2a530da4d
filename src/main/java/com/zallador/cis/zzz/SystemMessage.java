package com.zallador.cis.zzz;

import com.zallador.cis.server.Adapter;

/**
 * Model of the system message popup (page /HTMLBasedGUI/systemmessage.html) opened by
 * Adapter.popupMessage: message type, text and the image of the type.
 */
public class SystemMessage extends Adapter {
	String m_type;
	String m_message;
	String m_typeImage;

	public String getType() { return m_type; }
	public void setType(String value) { m_type = value; }

	public String getMessage() { return m_message; }
	public void setMessage(String value) { m_message = value; }

	public String getTypeImage() { return m_typeImage; }
	public void setTypeImage(String value) { m_typeImage = value; }

	public void onOK() {
		closePage();
	}
}
