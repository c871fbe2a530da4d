package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Handler for tags without an own handler class and for tags outside a page: writes no HTML and
 * no init script, so only the tags' contents appear in the page.
 */
public class DefaultHandler implements ITagHandler {

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
	}
}
