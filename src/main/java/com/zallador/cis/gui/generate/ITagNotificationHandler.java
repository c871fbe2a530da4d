package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Is told about every start tag of a generation run, after its handler has written the HTML.
 */
public interface ITagNotificationHandler {

	public void init(String cisHome, String project, String layout, boolean previewOnly);

	public void notifyStartTag(int id, String tag, AttributeList atts, StringBuffer html, ProtocolItem pi);

	public void endDocument();
}
