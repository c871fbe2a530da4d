package com.zallador.cis.editor;

/**
 * One allowed child tag of a node in the editor tree (from the subnode list of editor.xml);
 * the context menu marks the entry that was chosen as selected.
 */
public class SubNodeInfo {
	String m_tagName;
	boolean m_selected;

	public SubNodeInfo(String tagName) {
		m_tagName = tagName;
	}

	public String getTagName() { return m_tagName; }

	public boolean getSelected() { return m_selected; }
	public void setSelected(boolean value) { m_selected = value; }
}
