package com.zallador.cis.editor;

import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.xmldata.IXMLDataManager;
import com.zallador.cis.xmldata.XMLDataManagerFactory;
import com.zallador.cis.xmldata.filebased.XMLDataReference;

/**
 * The XML binding tab of the layout editor (page "XMLBindingViewStatus.html"): lists the
 * properties the layout binds and tells which of them are bound to XML data ("XML:..."). Saving
 * the layout lets the XML data manager of the session read the bound data again.
 */
public class EditorViewXMLBindingAdapter extends Adapter {
	/** One bound property. */
	public class BindingLine {
		String  m_property;
		boolean m_xmlBound;

		public String getProperty() { return m_property; }
		public boolean getXmlBound() { return m_xmlBound; }
	}

	EditorModel6   m_editor6;
	String         m_sourceDirectory;
	GRIDCollection m_lines = new GRIDCollection();

	public void setEditor6(EditorModel6 editor) {
		m_editor6 = editor;
	}

	public EditorModel6 getEditor6() {
		return m_editor6;
	}

	/** Rebuilds the list from the protocol of the last generation. */
	public void updateCodeView(Protocol protocol, String sourceDirectory) {
		m_sourceDirectory = sourceDirectory;
		m_lines.clear();
		if (protocol == null)
			return;
		String[] properties = protocol.getProperties();
		for (int i = 0; properties != null && i < properties.length; i++) {
			BindingLine line = new BindingLine();
			line.m_property = properties[i];
			line.m_xmlBound = properties[i] != null && properties[i].startsWith(XMLDataReference.PREFIX_XML);
			m_lines.add(line);
		}
	}

	public GRIDCollection getLines() { return m_lines; }

	/** Called when the layout is saved: buffered XML data of the session is read again. */
	public void save() {
		IXMLDataManager manager = XMLDataManagerFactory.getInstance(findSessionId());
		if (manager != null)
			manager.refreshBuffers();
	}
}
