package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * A tag handler turns one layout tag into HTML (start and end) and into the init JavaScript of
 * the page. HTMLGenerator creates one instance per tag ("TAGNAME" + "Handler").
 */
public interface ITagHandler {

	/**
	 * @param id           the running tag id of the generation run
	 * @param tag          the tag name as written in the layout
	 * @param atts         the attributes of the tag
	 * @param handlersAbove the enclosing handlers, the root excluded, this handler last
	 * @param html         the HTML output
	 * @param pi           the protocol item of the tag
	 */
	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi);

	public void generateHTMLForEndTag(String tag, StringBuffer html);

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js);
}
