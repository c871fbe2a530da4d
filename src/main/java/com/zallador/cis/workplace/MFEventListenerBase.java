package com.zallador.cis.workplace;

import com.zallador.cis.server.util.TREECollection;

import java.util.Vector;

/**
 * Base class for workplace event listeners whose popup menus are built from MFMenuNodeInfoBase
 * nodes. It keeps the clipboard that the menus' Cut and Paste commands share.
 */
public abstract class MFEventListenerBase implements IMFWorkplaceEventListener2 {

	Vector m_clipboard = new Vector();

	/**
	 * Number of subtrees on the clipboard.
	 */
	public int getClipboardSize() {
		return m_clipboard.size();
	}

	/**
	 * The subtree at the given position, in the order they were cut.
	 */
	public TREECollection getClipboardItem(int index) {
		return (TREECollection)m_clipboard.get(index);
	}

	public void clearClipboard() {
		m_clipboard.clear();
	}

	/**
	 * Appends a cut subtree to the clipboard.
	 */
	public void addClipboard(TREECollection subTree) {
		m_clipboard.add(subTree);
	}

}
