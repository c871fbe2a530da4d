/*
 * Re-serializes an XML page through a SAX parse and gives each start element a running number in
 * document order. In normal mode the number goes into a casaindex attribute, replacing any earlier
 * one, and a ProtocolItem is registered with the Protocol for the element. In expanded mode it
 * goes into casaidxexpand and no items are made. Element names also switch page-wide library flags
 * on the Protocol, and each insertTagIndices call uses a fresh instance because the counter and
 * buffer are per-parse state.
 */
package com.zallador.cis.gui.protocol;

import com.zallador.cis.log.ILog;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.XMLParserUtil;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class used to insert tagIndex in HTML tag for future references
 */
public class ProtocolUtil extends HandlerBase
{
	public static final String ATTRNAME_TAGINDEX = "casaindex";
	public static final String ATTRNAME_TAGINDEX_EXPAND = "casaidxexpand";
	private Protocol        m_protocol;
	private StringBuffer    m_buffer;
	private ILog            m_log;
	private int             m_tagCount = 0;
	private boolean m_expandedIndex = false;



	public static String insertTagIndices (String xml, ILog log, Protocol protocol, boolean expandedIndex) throws Throwable
	{
		return new ProtocolUtil (protocol, expandedIndex).insertTagIndicesInternally (xml, log);
	}

	private boolean isExpandedIndex () {
		return m_expandedIndex;
	}

	private ProtocolUtil (Protocol protocol, boolean expandedIndex)
	{
		m_protocol = protocol;
		m_expandedIndex = expandedIndex;
	}


	/**
	 * returns the index of the tag the given attribute list was taken out of.
	 * This index was built by {@link #insertTagIndices}.
	 * If no index was found, then null is returned.
	 */
	public static String findTagIndex (AttributeList alist)
	{
		return alist.getValue (ATTRNAME_TAGINDEX);
	}


	/**
	 * builds an attribute which looks like {@code casaindex="1"}.
	 * This method is the counterpart of {@code findTagIndex}
	 *
	 */
	public static String buildTagIndexAttr (AttributeList alist)
	{
		// A missing or empty index gives an empty string, so callers can append the result
		// unconditionally; otherwise the result looks like casaindex="5".
		String value = alist.getValue (ATTRNAME_TAGINDEX);
		if (value == null || value.length() == 0) {
			return "";
		}
		else {
			return ATTRNAME_TAGINDEX + "=\"" + value + "\"";
		}
	}
	
	
	public static String getCasaIndex (AttributeList alist)
	{
		return alist.getValue (ATTRNAME_TAGINDEX);
	}


	public void characters (char[] ch, int start, int length) throws SAXException
	{
		appendCharacterData (ch, start, length);
	}

	public void ignorableWhitespace (char[] ch, int start, int length) throws SAXException
	{
		appendCharacterData (ch, start, length);
	}


	private void appendCharacterData (char[] ch, int start, int length)
	{
		if (length == 0) {
			return;
		}

		String content = new String (ch, start, length);
		// Text is re-escaped before appending, since the parser hands it over decoded.
		m_buffer.append(StringMgmt.convertStringToProperXML (content));
	}



	public void startElement (String name, AttributeList alist) throws SAXException
	{
		try {
			// Counting starts at 1, so the third element of the page gets the number 3.
			m_tagCount++;
			
			if (isExpandedIndex() == false) {
				StringBuffer parameters = new StringBuffer();
				for (int i = 0; i < alist.getLength(); i++) {
					// Attributes are flattened as name/value followed by a space, e.g. href=x
					// gives "href/x "; an incoming casaindex is left out.
					if (alist.getName(i) != null && alist.getName(i).equals("casaindex") == false) {
						parameters.append (alist.getName (i) + "/" + alist.getValue (i) + " ");
					}
				}

				m_protocol.addProtocolItem (new ProtocolItem (m_tagCount, name, parameters.toString (), m_protocol));
			}
			
			m_buffer.append ("<" + name);
			for (int i = 0; i < alist.getLength(); i++)
			{
				// Skipping the old casaindex keeps the element from carrying two of them; in
				// expanded mode every attribute, casaindex included, is copied.
				if (isExpandedIndex() == false && ATTRNAME_TAGINDEX.equals (alist.getName (i))) {
					continue;
				}
				m_buffer.append (" ");
				m_buffer.append (alist.getName (i));
				m_buffer.append ("=");

				m_buffer.append ("\"" + StringMgmt.convertStringToProperXML (alist.getValue (i)) + "\"");
			}

			m_buffer.append (" ");
			if (isExpandedIndex() == false) {
				m_buffer.append (ATTRNAME_TAGINDEX);	
			}
			else {
				m_buffer.append (ATTRNAME_TAGINDEX_EXPAND);		
			}
			m_buffer.append ("=");

			m_buffer.append ("\"");
			m_buffer.append (m_tagCount);
			m_buffer.append ("\"");

			m_buffer.append (">");

			m_buffer.append ("\n");
	
			if ("rchart".equalsIgnoreCase(name) ||
				name.endsWith("rchart"))
				{
					m_protocol.setUseChartJS(true);
				}
			if ("rpiechart".equalsIgnoreCase(name) ||
				name.endsWith("rpiechart"))
				{
					m_protocol.setUseChartJS(true);
				}
			if ("bmobile:taginput".equalsIgnoreCase(name)) {
				m_protocol.setUseTagify(true);
			}
			// A bmobile:taginput element thus sets both tagify and bootstrap, and bmobile:simple
			// elements set bootstrap and datatables; the rchart checks ignore case only for the
			// exact name.
			if (name.startsWith("bmobile:")) {
				m_protocol.setUseBootstrap(true);
			}
			if (name.startsWith("bmobile:simple")) {
				m_protocol.setUseDatatables(true);
			}
			if (name.startsWith("openstreetmap")) {
				m_protocol.setUseOSM(true);
			}
			

			
		}

		catch (Throwable ex) {
			// Any failure is logged and turned into an Error, which stops the parse.
			m_log.appendException (ex);
			throw new java.lang.Error ("Error occured");
		}
	}



	public void endElement (String name) throws SAXException
	{
		m_buffer.append ("</" + name + ">");
	}



	protected ProtocolUtil ()
	{
	}


	private String insertTagIndicesInternally (String xml, ILog log) throws Throwable
	{
		m_log = log;

		try {
			m_buffer = new StringBuffer();
			m_buffer.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			StringReader  reader = new StringReader(xml);
			InputSource   source = new InputSource (reader);
			SAXParser     parser = XMLParserUtil.getSAXParserFactory().newSAXParser ();
			parser.parse (source, this);
			return m_buffer.toString ();
		}
		
		catch (Throwable ex) {
			log.appendException (ex);
			// The error text put in the buffer is not returned; the caller gets the rethrown
			// exception instead.
			m_buffer = new StringBuffer();
			m_buffer.append ("Error: " + ex.toString ());
			throw ex;
		}
	}


}
