package com.zallador.cis.gui.generate;

import org.xml.sax.AttributeList;

/**
 * Decides whether a control is wrapped into the display-if-needed div whose height the client
 * sets at run time: needed when the control takes a percentage height inside an enclosing
 * container, because such heights are not resolved within table cells.
 */
public class AddMozDivDecission implements IAddMozDivDecission {

	ITagHandler m_handler;
	AttributeList m_atts;
	ITagHandler[] m_parents;
	AttributeList m_parentAtts;

	/**
	 * @param handler    the handler of the control
	 * @param atts       the attributes of the control
	 * @param parents    the enclosing handlers, the control's handler last
	 * @param parentAtts the attributes of the directly enclosing tag, may be null
	 */
	public AddMozDivDecission(ITagHandler handler, AttributeList atts, ITagHandler[] parents, AttributeList parentAtts) {
		m_handler = handler;
		m_atts = atts;
		m_parents = parents;
		m_parentAtts = parentAtts;
	}

	public boolean checkIfToAddMozDiv() {
		if (m_atts == null || m_parents == null || m_parents.length < 2)
			return false;
		String height = m_atts.getValue("height");
		if (height == null || !height.trim().endsWith("%"))
			return false;
		// a container that takes the full height passes its height on by itself
		if (m_parentAtts != null && "true".equals(m_parentAtts.getValue("takefullheight")))
			return false;
		return true;
	}
}
