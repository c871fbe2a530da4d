package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;

/**
 * Popup that shows a text read-only (generation log, layout XML).
 */
public class TextAdapter extends Adapter {
	String m_text;

	public void init(String text) {
		m_text = text;
	}

	public String getText() { return m_text; }

	public void onClose() {
		closePage();
	}
}
