package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;

/**
 * Popup "popupxmlpropertyinput.html" to edit a property attribute that binds XML data: the value
 * has the form "XML:&lt;reference&gt;"; the popup edits the reference and writes the value back.
 */
public class EditorXMLPropertyInputAdapter6 extends Adapter {
	final static String PREFIX = "XML:";

	EditorModel6   m_editor;
	AttributeInfo6 m_attributeInfo;
	String         m_xmlReference;

	public void init(EditorModel6 editor, AttributeInfo6 attributeInfo) {
		m_editor = editor;
		m_attributeInfo = attributeInfo;
		String value = attributeInfo == null ? null : attributeInfo.getValue();
		m_xmlReference = value != null && value.startsWith(PREFIX) ? value.substring(PREFIX.length()) : value;
	}

	public String getXmlReference() { return m_xmlReference; }
	public void setXmlReference(String value) { m_xmlReference = value; }

	/** Writes "XML:" plus the reference into the attribute and closes the popup. */
	public void onOK() {
		if (m_attributeInfo != null) {
			String ref = m_xmlReference == null ? "" : m_xmlReference.trim();
			m_attributeInfo.setValue(ref.length() == 0 ? null : PREFIX + ref, true);
		}
		closePage();
	}

	public void onCancel() {
		closePage();
	}
}
