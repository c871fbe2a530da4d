package com.zallador.cis.gui.generate;

import org.xml.sax.AttributeList;

/**
 * A tag handler that processes its nested tags itself: HTMLGenerator creates no handlers for
 * them but passes them here until the handler's own end tag.
 */
public interface ITagWithSubtagsHandler extends ITagHandler {

	public void generateHTMLForStartSubTag(int id, String tag, AttributeList atts, StringBuffer html);

	public void generateHTMLForEndSubTag(String tag, StringBuffer html);
}
