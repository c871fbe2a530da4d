package com.zallador.cis.workplace;

import com.zallador.cis.server.util.TREECollection;

/**
 * A topic of the workplace: a button with label, icon and style, and the function tree shown
 * when the topic is selected. Creating a topic appends it to the topics of its workplace info.
 */
public class MFWorkplaceTopic {

	String m_text;
	String m_textId;
	String m_treeStyle;
	String m_treeClass;
	String m_iconURL;
	String m_buttonStyle;
	String m_tooltip;
	String m_tooltipId;
	TREECollection m_tree = new TREECollection();

	public MFWorkplaceTopic(String text, MFWorkplaceInfo workplaceInfo) {
		this(text, workplaceInfo, null);
	}

	/**
	 * @param treeStyle style of the function tree; null keeps the tree's default style
	 */
	public MFWorkplaceTopic(String text, MFWorkplaceInfo workplaceInfo, String treeStyle) {
		m_text = text;
		m_treeStyle = treeStyle;
		workplaceInfo.addTopic(this);
	}

	public String getText() {
		return m_text;
	}

	public void setText(String text) {
		m_text = text;
	}

	public String getTextId() {
		return m_textId;
	}

	public void setTextId(String textId) {
		m_textId = textId;
	}

	/**
	 * The function tree of this topic; the same collection on every call.
	 */
	public TREECollection getTree() {
		return m_tree;
	}

	public String getTreeStyle() {
		return m_treeStyle;
	}

	public String getTreeClass() {
		return m_treeClass;
	}

	public void setTreeClass(String treeClass) {
		m_treeClass = treeClass;
	}

	public String getIconURL() {
		return m_iconURL;
	}

	public void setIconURL(String iconURL) {
		m_iconURL = iconURL;
	}

	public String getButtonStyle() {
		return m_buttonStyle;
	}

	public void setButtonStyle(String buttonStyle) {
		m_buttonStyle = buttonStyle;
	}

	public String getTooltip() {
		return m_tooltip;
	}

	public void setTooltip(String tooltip) {
		m_tooltip = tooltip;
	}

	public String getTooltipId() {
		return m_tooltipId;
	}

	public void setTooltipId(String tooltipId) {
		m_tooltipId = tooltipId;
	}

}
