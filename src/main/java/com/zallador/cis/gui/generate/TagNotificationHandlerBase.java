package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.xml.sax.AttributeList;

/**
 * Base of tag notification handlers: keeps the data of the generation run (CIS home, project,
 * page, preview flag), the protocol item of the page tag and of every notified tag, and gives
 * access to the page XSD written by the XSD generation addon.
 */
public abstract class TagNotificationHandlerBase implements ITagNotificationHandler {

	/** tags that stand for a whole page */
	static final String[] PAGE_TAGS = { "page", "natpage", "mfpage", "pgcontainer" };

	protected String cisHome;
	protected String cisApplication;
	protected String cisPageFileName;
	protected boolean cisPreviewOnly;
	/** protocol item of the page tag (null before it was notified) */
	protected ProtocolItem cisProtocItem;

	protected boolean dataBindingChanged = true;
	protected Schema m_schema;
	/** protocol items of the notified tags by their index text */
	protected Map m_protocolItems = new HashMap();

	/**
	 * @param cisHome     the CIS directory
	 * @param project     the project (application) of the page
	 * @param layout      the page (layout) name
	 * @param previewOnly true: generation for a preview, no files are to be written
	 */
	public void init(String cisHome, String project, String layout, boolean previewOnly) {
		this.cisHome = cisHome;
		this.cisApplication = project;
		this.cisPageFileName = layout;
		this.cisPreviewOnly = previewOnly;
		this.cisProtocItem = null;
		m_protocolItems.clear();
	}

	public void notifyStartTag(int id, String tag, AttributeList atts, StringBuffer html, ProtocolItem pi) {
		if (pi == null)
			return;
		m_protocolItems.put("" + pi.getIndex(), pi);
		if (cisProtocItem == null && isPage(tag))
			cisProtocItem = pi;
	}

	public void endDocument() {
	}

	public void setDataBindingChanged(boolean changed) {
		dataBindingChanged = changed;
	}

	public void setSchema(Schema schema) {
		m_schema = schema;
	}

	protected boolean isPage(String tag) {
		if (tag == null)
			return false;
		for (int i = 0; i < PAGE_TAGS.length; i++)
			if (PAGE_TAGS[i].equalsIgnoreCase(tag))
				return true;
		return false;
	}

	/**
	 * The directory of the generated Natural sources: the NAT directory of the generation run, if
	 * one was given, else "nat" in the project directory. Ends with a separator.
	 *
	 * @param create true: the directory is created when missing
	 */
	protected String getNaturalAdapterDir(boolean create) {
		String dir = cisProtocItem != null ? cisProtocItem.getNatDir() : null;
		if (dir == null)
			dir = Params.getApplicationDirectoryName(cisApplication) + "nat";
		if (!dir.endsWith("/") && !dir.endsWith("\\"))
			dir = dir + File.separator;
		if (create)
			new File(dir).mkdirs();
		return dir;
	}

	/**
	 * @return the schema of the page: the one handed over by the generator, else the page XSD
	 *         read from &lt;project&gt;/xml/&lt;page&gt;.xsd
	 */
	protected Schema loadXSD() throws Exception {
		if (m_schema != null)
			return m_schema;
		String dir = Params.getApplicationDirectoryName(cisApplication);
		if (!dir.endsWith("/") && !dir.endsWith("\\"))
			dir = dir + "/";
		String fileName = dir + "xml/" + cisPageFileName + ".xsd";
		Reader reader = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
		try {
			SchemaReader schemaReader = new SchemaReader(reader, new File(fileName).toURI().toString());
			m_schema = schemaReader.read();
			return m_schema;
		} finally {
			reader.close();
		}
	}

	/**
	 * Adds the message to the protocol item of the page tag.
	 */
	protected void appendProtocol(Message message) {
		if (cisProtocItem != null)
			cisProtocItem.addMessage(message);
	}

	/**
	 * Adds the message to the protocol item with the given index, or to the page's item when
	 * there is no such item.
	 */
	protected void appendProtocol(String protocolItemName, Message message) {
		ProtocolItem pi = protocolItemName != null ? (ProtocolItem) m_protocolItems.get(protocolItemName) : null;
		if (pi != null)
			pi.addMessage(message);
		else
			appendProtocol(message);
	}

	protected void appendProtocol(Throwable t) {
		String text = t.getMessage();
		appendProtocol(new Message(Message.TYPE_ERROR, text == null || text.length() == 0 ? t.toString() : text));
	}
}
