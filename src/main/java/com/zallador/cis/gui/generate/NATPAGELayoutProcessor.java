/*
 * Rewrites page layout XML by parsing it with SAX and writing each event back into a new document
 * through XSDAttributeConverterHandler. Before index generation the handler runs in NJX mode. In
 * that mode it gives every element a fresh casaindex recorded as a ProtocolItem and pushes page
 * settings such as bootstrap version, title and needed script libraries into the Protocol. It also
 * wraps movable grid columns in xciflexline elements. Before SWT generation it runs in image mode,
 * which turns ROWTABLEAREA3 constructs into rowtablearea2 form and rewrites "nat:" image
 * attributes. The outer fields hold the movable-column state that the handler reads and resets.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.XMLParserUtil;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class NATPAGELayoutProcessor implements IXMLLayoutProcessor3
{

	/**
	 * propref values of movable GRIDCOLHEADERs seen in the current rowtablearea2; a FIELD or
	 * METHODLINK whose valueprop is in this set becomes a flex column. It is cleared when
	 * ROWTABLEAREA2 ends, so headers must come before their fields in document order.
	 */
	private Set						 m_flexproprefs = new HashSet();

	/**
	 * True while an xciflexline start tag has been written and not yet closed; both
	 * convertMovablecols and endElement close it before any element whose name does not start with
	 * "flex".
	 */
	private boolean					 m_inflexline = false;
	/**
	 * griddataprop of the enclosing ROWTABLEAREA2 in NJX mode; non-null means every start tag is
	 * routed through convertMovablecols.
	 */
	private String					 m_rowtablearea2 = null;
	/**
	 * Renamed tag name (for example "flexfield") so the matching end tag is written with the same
	 * name; cleared after every end tag.
	 */
	private String					 m_currentsimple = null;

	private Protocol m_protocol;

	public String processXMLBeforeIndexGeneration(IXMLLayoutProcessor.LayoutProcessorInfo info)
	{
		try
		{
			StringReader reader = new StringReader(info.xml);
			InputSource source = new InputSource(reader);
			SAXParser parser = XMLParserUtil.getSAXParserFactory()
					.newSAXParser();
			
			// Must be set before parsing because the handler reads this outer field for titles,
			// flags and protocol items.
			m_protocol = info.protocol;
			
			XSDAttributeConverterHandler handler = new XSDAttributeConverterHandler(
					XSDAttributeConverterHandler.MODE_NJXXMLCONVERSION);
			
			// Any Throwable from the handler, including the Error it wraps failures in, lands in
			// the catch below, so a failed conversion returns the input XML unchanged.
			parser.parse(source, handler);
			String s = handler.getResult();
			if (ServerLog.inDebugMode()) ServerLog.append("D", "NATPAGELayoutProcessor.processXMLBeforeIndexGeneration", s);
			return s;
		} catch (Throwable e)
		{
			ServerLog.appendException(e);
		}
		return info.xml;
	}

	/**
	 * Passes the XML through unchanged, as does the HTML-stage hook below.
	 */
	public String processXMLBeforeMaxroExecution(IXMLLayoutProcessor.LayoutProcessorInfo info)
	{
		return info.xml;
	}

	public String processXMLBeforeHTMLGeneration(IXMLLayoutProcessor.LayoutProcessorInfo info)
	{
		return info.xml;
	}

	public void processXMLAfterHTMLGeneration(IXMLLayoutProcessor.LayoutProcessorInfo info)
	{
		// check nothing
	}

	public String processXMLBeforeSWTGeneration(IXMLLayoutProcessor.LayoutProcessorInfo info)
	{
		try
		{
			StringReader reader = new StringReader(info.xml);
			InputSource source = new InputSource(reader);
			SAXParser parser = XMLParserUtil.getSAXParserFactory()
					.newSAXParser();
			// m_protocol is not assigned here; in image mode the handler only touches it inside
			// null checks at PAGE/NATPAGE start and end.
			XSDAttributeConverterHandler handler = new XSDAttributeConverterHandler(
					XSDAttributeConverterHandler.MODE_IMAGEPROP);
			parser.parse(source, handler);
			return handler.getResult();
		} catch (Throwable e)
		{
			ServerLog.appendException(e);
		}
		return info.xml;
	}

	class XSDAttributeConverterHandler extends HandlerBase
	{
		private static final int		MODE_IMAGEPROP = 0;
		private static final int		MODE_NJXXMLCONVERSION = 1;
		/**
		 * Output document, started with an XML declaration; start tags, end tags and escaped
		 * character data are appended in parse order.
		 */
		private StringBuffer			m_buffer;
		private int						m_mode = MODE_IMAGEPROP;
		private Rowtablearea3Converter	m_rt3converter = null;
		/**
		 * True between REPEAT3 start and end, choosing the content rather than the header infoprop
		 * for a FLEXLINE.
		 */
		private boolean					m_repeat3 = false;
		
		/**
		 * Running casaindex counter shared by element tags, generated xciflexline wrappers and the
		 * elements appended at page end, so indexes stay unique within one parse.
		 */
		private int 					m_tagCount = 0;

		/**
		 * Set when any GRIDCOLHEADER has nowrap="false"; copied into a static at page end.
		 */
		boolean m_doGridColHeaderMozSizing = false;
		
		/**
		 * Cleared when the page already contains its own bmobile:helpmodal, which suppresses the
		 * generated one.
		 */
		boolean m_addBmobileHelpModal = true;
		boolean m_bmobileHelpIdUsed = false;
		
		boolean m_addNjxObjects = true;
		boolean m_fileuploadUsed = false;
		
		XSDAttributeConverterHandler(int mode)
		{
			m_mode = mode;
			m_buffer = new StringBuffer();
			m_buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		}

		String getResult()
		{
			return m_buffer.toString();
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException
		{
			appendCharacterData(ch, start, length);
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException
		{
			appendCharacterData(ch, start, length);
		}

		private void appendCharacterData(char[] ch, int start, int length)
		{
			// Text is re-escaped because the parser delivers it decoded.
			if (length == 0) return;
			String str = new String(ch, start, length);
			m_buffer.append(StringMgmt.convertStringToProperXML(str));
		}

		public void startElement(String name, AttributeList attrs)
				throws SAXException
		{
			try
			{
			if ("PAGE".equalsIgnoreCase(name) || "NATPAGE".equalsIgnoreCase(name))
			{
				m_doGridColHeaderMozSizing=false;
				if (m_protocol!=null) {
					// Later checks win: bootstrapversion="5" with uselatestbootstrap="false" ends
					// at version 3.
					if ("5".equalsIgnoreCase(attrs.getValue("bootstrapversion"))) m_protocol.setBootstrapVersion(5);
					if ("4".equalsIgnoreCase(attrs.getValue("bootstrapversion"))) m_protocol.setBootstrapVersion(4);
					if ("false".equalsIgnoreCase(attrs.getValue("uselatestbootstrap"))) m_protocol.setBootstrapVersion(3);
				}
			}
			if (m_mode == MODE_NJXXMLCONVERSION)
			{
				if ("TITLEBAR".equalsIgnoreCase(name))
				{
					m_protocol.setDocumentTitle(attrs.getValue("name"));
				}
				// Set before the check below, so the ROWTABLEAREA2 start tag itself already goes
				// through convertMovablecols.
				if ("ROWTABLEAREA2".equalsIgnoreCase(name))
				{
					m_rowtablearea2 = attrs.getValue("griddataprop");
				}
				if ("GRIDCOLHEADER".equalsIgnoreCase(name) )
				{
					if ("false".equalsIgnoreCase(attrs.getValue("nowrap")))
						m_doGridColHeaderMozSizing=true;
				}
				if (m_rowtablearea2 != null)
				{
					// Elements inside a rowtablearea2 skip the help-modal and fileupload checks
					// further down; only handleJsLibs runs for them.
					convertMovablecols(name, attrs);
					return;
				}
			}
			// ROWTABLEAREA 3
			if (m_mode == MODE_IMAGEPROP)
			{
				if ("ROWTABLEAREA3".equalsIgnoreCase(name))
				{
					// The converter lives until ROWTABLEAREA3 ends and supplies the replacement
					// griddataprop and FLEXLINE infoprops.
					m_rt3converter = new Rowtablearea3Converter(attrs
							.getValue("griddataprop"));

					m_buffer.append("<" + "rowtablearea2" + " ");
					for (int i = 0; i < attrs.getLength(); ++i)
					{
						String n = attrs.getName(i);
						String v = attrs.getValue(i);
						if ("griddataprop".equalsIgnoreCase(n)) v = m_rt3converter
								.getGriddataprop3();
						m_buffer.append(n);
						m_buffer.append("=");
						m_buffer.append("\""
								+ StringMgmt.encodeXMLAttributeValue(v) + "\" ");
					}
					m_buffer.append(">");
					return;
				}
				// FLEXFIELD and FLEXGRIDCOLHEADER tags are dropped in both directions, while their
				// children and text are kept.
				if ("FLEXFIELD".equalsIgnoreCase(name))
				{
					return;
				}
				if ("FLEXGRIDCOLHEADER".equalsIgnoreCase(name))
				{
					return;
				}
				if ("TR3".equalsIgnoreCase(name))
				{
					name = "tr";
				}
				if ("STR3".equalsIgnoreCase(name))
				{
					name = "str";
				}
				if ("REPEAT3".equalsIgnoreCase(name))
				{
					name = "repeat";
					m_repeat3 = true;
				}
				// Only a FLEXLINE inside a ROWTABLEAREA3 gets a generated infoprop; elsewhere it
				// is copied via convertImageprops.
				if ("FLEXLINE".equalsIgnoreCase(name)
						&& m_rt3converter != null)
				{
					m_buffer.append("<" + name + " ");
					m_buffer.append("infoprop=");
					if (m_repeat3)
						m_buffer
								.append("\""
										+ StringMgmt
												.encodeXMLAttributeValue(m_rt3converter
														.getContentFlexlineInfoprop())
										+ "\" ");
					else
						m_buffer
								.append("\""
										+ StringMgmt
												.encodeXMLAttributeValue(m_rt3converter
														.getHeaderFlexlineInfoprop())
										+ "\" ");
					for (int i = 0; i < attrs.getLength(); ++i)
					{
						String n = attrs.getName(i);
						String v = attrs.getValue(i);
						if ("griddataprop".equalsIgnoreCase(n)) v = m_rt3converter
								.getGriddataprop3();
						m_buffer.append(n);
						m_buffer.append("=");
						m_buffer.append("\""
								+ StringMgmt.encodeXMLAttributeValue(v) + "\" ");
					}
					m_buffer.append(">");
					return;
				}
				// Renamed tr, str and repeat tags also end up here, so their image attributes are
				// converted too.
				convertImageprops(name, attrs);
				return;
			}
			// Reached only in NJX mode, since the image branch above always returns.
			m_buffer.append("<" + name + " ");
			appendAttributesWithTagIndex(name, attrs);
			m_buffer.append(">");
			if (m_mode == MODE_NJXXMLCONVERSION)
			{
				// Handle jQuery UI and bmobile usage
				handleJsLibs(name);
				checkResponsiveHelpModal(name, attrs);
				checkResponsiveFileupload(name, attrs);
			}
			
			} catch (Throwable e)
			{
				// Wrapping in Error lets checked and unchecked failures leave parse() and reach
				// the caller's catch.
				throw new Error("Error occured", e);
			}
		}

		public void endElement(String name) throws SAXException
		{
			if (m_mode == MODE_IMAGEPROP)
			{
				if ("TR3".equalsIgnoreCase(name))
				{
					m_buffer.append("</" + "tr" + ">");
					return;
				} else if ("STR3".equalsIgnoreCase(name))
				{
					m_buffer.append("</" + "str" + ">");
					return;
				} else if ("REPEAT3".equalsIgnoreCase(name))
				{
					name = "repeat";
					m_repeat3 = false;
					m_buffer.append("</" + name + ">");
					return;
				} else if ("ROWTABLEAREA3".equalsIgnoreCase(name))
				{
					name = "rowtablearea2";
					m_rt3converter = null;
					m_buffer.append("</" + name + ">");
					return;
				} else if ("FLEXFIELD".equalsIgnoreCase(name))
				{
					return;
				} else if ("FLEXGRIDCOLHEADER".equalsIgnoreCase(name))
				{
					return;
				}
			}
			// A flex column's end tag still carries its original name, so it is swapped for the
			// renamed one.
			if (("GRIDCOLHEADER".equalsIgnoreCase(name)
					|| "FIELD".equalsIgnoreCase(name) || "METHODLINK"
						.equalsIgnoreCase(name))
					&& m_currentsimple != null)
				name = m_currentsimple;
			// Closing a non-flex element, such as the row holding movable headers, closes the open
			// flexline first and keeps nesting valid.
			if (m_inflexline && name.startsWith("flex") == false)
			{
				m_buffer.append("</xciflexline>");
				m_inflexline = false;
			}
			if ("ROWTABLEAREA2".equalsIgnoreCase(name))
			{
				m_rowtablearea2 = null;
				m_flexproprefs.clear();
				m_inflexline = false;
			}
			
			if ("PAGE".equalsIgnoreCase(name) || "NATPAGE".equalsIgnoreCase(name))
			{
				// Page-end state is published to a static field and BSUtil here, after all headers
				// and bootstrap attributes have been seen.
				CommonGRIDCOLHEADERHandler.doMozDivSizing=m_doGridColHeaderMozSizing;
				
				if (m_protocol!=null) {
					BSUtil.initBS(m_protocol.getBootstrapVersion());
				}
				
				if (m_mode == MODE_NJXXMLCONVERSION)
				{
					// Added just before the page's closing tag. If the page has its own helpmodal
					// anywhere, even after the helpid user, none is added.
					if (m_addBmobileHelpModal && m_bmobileHelpIdUsed) {
						m_tagCount++;
						m_protocol.addProtocolItem(new ProtocolItem(m_tagCount, "bmobile:helpmodal", "", m_protocol));
						m_buffer.append("<bmobile:helpmodal ");				
						m_buffer.append("casaindex");
						m_buffer.append("=\"");
						m_buffer.append(m_tagCount);
						m_buffer.append("\">");
						m_buffer.append("</bmobile:helpmodal>");
					}

					if (m_addNjxObjects && m_fileuploadUsed) {
						m_tagCount++;
						m_protocol.addProtocolItem(new ProtocolItem(m_tagCount, "njx:objects", "", m_protocol));
						m_buffer.append("<njx:objects ");		
						
						m_buffer.append("casaindex");
						m_buffer.append("=\"");
						m_buffer.append(m_tagCount);
						m_buffer.append("\">");
						m_buffer.append("</njx:objects>");
					}					
				
				}
			}
			m_buffer.append("</" + name + ">");
			m_currentsimple = null;
		}
		
		private void handleJsLibs(String name)
		{
				// Any namespaced tag such as "bmobile:button" matches indexOf(":") > 0, and
				// renamed tags like "flexfield" match endsWith("field"). The startsWith checks
				// below are case-sensitive, unlike the equalsIgnoreCase ones.
				if ("dateinput2".equalsIgnoreCase(name) || name.endsWith("dateinput2") || "autocomplete".equalsIgnoreCase(name) || name.endsWith("autocomplete") || "field".equalsIgnoreCase(name) || name.endsWith("field") || name.indexOf(":") > 0) {
					m_protocol.setUseJQueryUI(true);
				}
				if ("rchart".equalsIgnoreCase(name) || name.endsWith("rchart")) {
					m_protocol.setUseChartJS(true);
				}
				if ("rpiechart".equalsIgnoreCase(name) || name.endsWith("rpiechart")) {
					m_protocol.setUseChartJS(true);
				}

				
				if (name.startsWith("bmobile:")) {
					m_protocol.setUseBootstrap(true);
					m_protocol.setUseBootstrapIcons(true);
					
					m_protocol.setUseJQueryUI(true);
				}
				
				
				// For example "bmobile:simplegrid" enables bootstrap, icons and jQuery UI above,
				// and datatables here.
				if (name.startsWith("bmobile:simple")) {
					m_protocol.setUseDatatables(true);
				}
				if (name.startsWith("openstreetmap")) {
					m_protocol.setUseOSM(true);
				}
				
				if (name.startsWith("bmobile:taginput")) {
					m_protocol.setUseTagify(true);
				}
				
				// controls that may render bootstrap icons
				if (name.startsWith("column") ||
					 name.startsWith("csvcolumn") ||
					 name.startsWith("methodlink") ||
					 name.startsWith("statusbar") ||
					 name.startsWith("textout") ||
					 name.startsWith("titlebar") ||
					 name.startsWith("ihtml")
				) {
					m_protocol.setUseBootstrapIcons(true);
				}

		}
		
		private void checkResponsiveHelpModal(String name, AttributeList attrs)
		{
			if ("BMOBILE:HELPMODAL".equalsIgnoreCase(name)) {
				m_addBmobileHelpModal = false;
			}
			
			// Only bmobile-prefixed elements with a non-empty helpid mark the help modal as
			// needed; the flag is checked only once and never reset.
			if (m_addBmobileHelpModal && m_bmobileHelpIdUsed==false && name.startsWith("bmobile:")) {
				String s=attrs.getValue("helpid");
				if (s!=null && s.length()>0) {
					m_bmobileHelpIdUsed=true;
				}
			}
		}
		
		private void checkResponsiveFileupload(String name, AttributeList attrs)
		{
			if ("NJX:OBJECTS".equalsIgnoreCase(name)) {
				m_addNjxObjects = false;
			}
			// The same opt-out pattern as the help modal: a page-supplied njx:objects disables the
			// generated one.
			if (m_addNjxObjects && m_fileuploadUsed==false && ("BMOBILE:FILEUPLOAD".equalsIgnoreCase(name) || "BMOBILE:FILEUPLOAD2".equalsIgnoreCase(name) || "NJX:FILEUPLOAD2".equalsIgnoreCase(name))) {
				m_fileuploadUsed = true;
			}
		}

		/**
		 * In NJX mode the counter is incremented once per element and any existing casaindex is
		 * skipped and replaced. For example, <field valueprop="a" casaindex="7"> at counter 4
		 * becomes <field valueprop="a" casaindex="5">, with protocol item 5 holding "valueprop/a
		 * ". Protocol text stores raw, unescaped values.
		 */
		private void appendAttributesWithTagIndex(String tagName, AttributeList attrs)
		{
			StringBuilder sb = null;
			if (m_mode == MODE_NJXXMLCONVERSION)
			{
				sb = new StringBuilder();
				
				m_tagCount++;
			}
			
			for (int i = 0; i < attrs.getLength(); ++i)
			{
				String n = attrs.getName(i);
				String v = attrs.getValue(i);
				if (m_mode == MODE_NJXXMLCONVERSION && "casaindex".equals(n))
					continue;
				m_buffer.append(" ");
				m_buffer.append(n);
				m_buffer.append("=");
				m_buffer.append("\"" + StringMgmt.encodeXMLAttributeValue(v) + "\"");
				
				if (m_mode == MODE_NJXXMLCONVERSION && attrs.getName(i)!=null && !attrs.getName(i).equals("casaindex"))
				{
					//append each tag name & value
					sb.append(attrs.getName(i)+"/"+attrs.getValue(i)+" ");
				}
			}
			
			if (m_mode == MODE_NJXXMLCONVERSION)
			{
				// put tag index into protocol and to XML
				m_protocol.addProtocolItem(new ProtocolItem(m_tagCount, tagName, sb.toString(), m_protocol));
				m_buffer.append(" ");
				m_buffer.append("casaindex");
				m_buffer.append("=\"");
				m_buffer.append(m_tagCount);
				m_buffer.append("\"");
			}
		}
		
		/**
		 * An attribute named like image or backgroundimage, not ending in prop or method, with a
		 * value starting "nat:" in any case, is turned into a property reference. For example,
		 * image="NAT:logo.png" becomes imageprop="xciStaticBlobs.logo.png". The remainder keeps
		 * its case.
		 */
		private void convertImageprops(String name, AttributeList attrs)
		{
			m_buffer.append("<" + name);
			for (int i = 0; i < attrs.getLength(); ++i)
			{
				String n = attrs.getName(i);
				String v = attrs.getValue(i);
				if (n != null
						&& (n.startsWith("image") || n.endsWith("image"))
						&& v != null
						&& v.toLowerCase().startsWith("nat:")
						&& !n.endsWith("prop")
						&& !n.endsWith("method"))
				{
					n = n + "prop";
					v = "xciStaticBlobs." + v.substring(4);
				}
				m_buffer.append(" ");
				m_buffer.append(n);
				m_buffer.append("=");
				m_buffer.append("\"" + StringMgmt.encodeXMLAttributeValue(v) + "\"");
			}
			m_buffer.append(" ");
			m_buffer.append(">");
		}

		/**
		 * With griddataprop="lines" and a movable header propref="amount", the output is
		 * <xciflexline casaindex="n" infoprop="xciMovableCols.lines_h"><flexgridcolheader
		 * flexprop="lines_h" ...>. A later <field valueprop="amount"> gives <xciflexline ...
		 * infoprop="/xciMovableCols.lines_c"><flexfield flexprop="lines_c" ...>. Consecutive flex
		 * columns share one flexline.
		 */
		private void convertMovablecols(String name, AttributeList attrs)
		{
			String flexprop = null;
			if ("GRIDCOLHEADER".equalsIgnoreCase(name))
			{
				if ("TRUE".equalsIgnoreCase(attrs.getValue("movablecol")))
				{
					String propref = attrs.getValue("propref");
					if (propref != null && m_rowtablearea2 != null)
					{
						if (!m_inflexline)
						{
							// The flexline takes its casaindex before the header's own, which
							// appendAttributesWithTagIndex assigns next.
							m_tagCount++;
							m_buffer
									.append("<xciflexline casaindex=\""+m_tagCount+"\" infoprop=\"xciMovableCols."
											+ m_rowtablearea2 + "_h\">");
							m_protocol.addProtocolItem(new ProtocolItem(m_tagCount, "xciflexline", "", m_protocol));
							m_inflexline = true;
						}
						m_flexproprefs.add(propref);
						name = "flex" + name;
						flexprop = " flexprop=\"" + m_rowtablearea2 + "_h\"";
						m_currentsimple = name;
					}
				}
			} else
			{
				if ("FIELD".equalsIgnoreCase(name)
						|| "METHODLINK".equalsIgnoreCase(name))
				{
					String valueprop = attrs.getValue("valueprop");
					if (valueprop != null && m_flexproprefs.contains(valueprop))
					{
						if (!m_inflexline)
						{
							m_tagCount++;
							m_buffer
									.append("<xciflexline casaindex=\""+m_tagCount+"\" infoprop=\"/xciMovableCols."
											+ m_rowtablearea2 + "_c\">");
							m_protocol.addProtocolItem(new ProtocolItem(m_tagCount, "xciflexline", "", m_protocol));
							m_inflexline = true;
						}
						name = "flex" + name;
						flexprop = " flexprop=\"" + m_rowtablearea2 + "_c\"";
						m_currentsimple = name;
					}
				}
			}
			// A non-flex element ends the current group of movable columns before it is written.
			if (m_inflexline && name.startsWith("flex") == false)
			{
				m_buffer.append("</xciflexline>");
				m_inflexline = false;
			}
			m_buffer.append("<" + name);
			if (flexprop != null)
			{
				m_buffer.append(flexprop);
			}
			
			
			appendAttributesWithTagIndex(name, attrs);
			
			m_buffer.append(">");
			
			
			if (m_mode == MODE_NJXXMLCONVERSION)
			{
				// Handle jQuery UI usage
				handleJsLibs(name);
			}
		}

	}

}
