package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.TREECollection;

import java.util.List;

/**
 * Popup "formulavalidationsoverview.html": lists the fields of the layout that have a formula
 * or (for the validation rules overview) validation rules, with the field's value property.
 */
public class FormulaandRulesOverviewAdapter extends Adapter {
	/** One field of the overview. */
	public class OverviewLine {
		String m_valueProp;
		String m_content;

		public String getValueprop() { return m_valueProp; }
		public String getContent() { return m_content; }
	}

	GRIDCollection m_lines = new GRIDCollection();
	boolean        m_validationRules;

	/** validationRules = true lists the validation rules, false the formulas. */
	public void initOverview(TREECollection nodes, boolean validationRules) {
		m_validationRules = validationRules;
		m_lines.clear();
		String attribute = validationRules ? "validationrules" : "formula";
		List list = nodes.findListOfTreeNodes();
		for (int i = 0; i < list.size(); i++) {
			NodeInfo6 node = (NodeInfo6) list.get(i);
			String value = node.getAttribute(attribute);
			if (value == null || value.length() == 0)
				continue;
			OverviewLine line = new OverviewLine();
			line.m_valueProp = node.getAttribute("valueprop");
			line.m_content = value;
			m_lines.add(line);
		}
	}

	public GRIDCollection getLines() { return m_lines; }

	public boolean getValidationRules() { return m_validationRules; }

	public void onClose() {
		closePage();
	}
}
