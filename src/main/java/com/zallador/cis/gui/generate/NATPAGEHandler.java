package com.zallador.cis.gui.generate;

import org.xml.sax.AttributeList;

/**
 * Writes the HTML document for the root tag &lt;NATPAGE&gt; of an NJX page (a page whose data is
 * described by the page XSD and served by the generic adapter): like PAGE, but without an own
 * adapter class (its "xmlns:njx" attribute names a namespace, not a class).
 */
public class NATPAGEHandler extends PAGEHandler {

	void readAttributes(AttributeList atts) {
		super.readAttributes(atts);
		m_model = null;
	}
}
