package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Receives the data and events of controls for the adapter XSD of a page.
 */
public interface IXSDGenerationHandler {

	public void addAdapterData(ProtocolItem pi, String prop, String type);

	public void addAdapterEvent(ProtocolItem pi, String method);

	public void addMappedAdapterData(AttributeList atts, ProtocolItem pi, String prop, String type);

	public void addControlInfoClass(ProtocolItem pi, String prop, Class infoClass);

	public boolean isPageTagName(String tag);
}
