package com.zallador.cis.editor;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Converts between the layout XML and the flat, document-ordered list of editor nodes
 * (NodeInfo6 with tree/hierarchy level = element depth, attributes = XML attributes, comments kept).
 */
public class Logic6 {
	public Logic6() {
	}

	/** Writes the nodes (in document order, level = depth) as layout XML. */
	public String createXML(NodeInfo6[] nodes) {
		StringBuffer sb = new StringBuffer();
		Vector openTags = new Vector();
		for (int i = 0; i < nodes.length; i++) {
			NodeInfo6 node = nodes[i];
			int level = findLevel(node);
			closeTags(sb, openTags, level);
			if (node.m_xmlComments != null) {
				for (int c = 0; c < node.m_xmlComments.size(); c++) {
					NodeInfo6.XMLComment comment = node.m_xmlComments.get(c);
					indent(sb, comment.position);
					sb.append("<!--").append(comment.text).append("-->\n");
				}
			}
			indent(sb, level);
			sb.append('<').append(node.m_tagName);
			AttributeInfo6[] attrs = node.m_attributes;
			Vector written = new Vector();
			for (int a = 0; attrs != null && a < attrs.length; a++) {
				// a name listed twice in the configuration shares one object: write it once
				if (attrs[a].m_value == null || written.contains(attrs[a].m_attribute))
					continue;
				written.add(attrs[a].m_attribute);
				sb.append(' ').append(attrs[a].m_attribute).append("=\"").append(escape(attrs[a].m_value)).append('"');
			}
			boolean hasChildren = i + 1 < nodes.length && findLevel(nodes[i + 1]) > level;
			if (hasChildren) {
				sb.append(">\n");
				openTags.add(node);
			} else {
				sb.append("/>\n");
			}
		}
		closeTags(sb, openTags, 0);
		return sb.toString();
	}

	/**
	 * Depth of a node: its level in the tree; a copy that is not in the tree (tree level 0 but a
	 * hierarchy level above 0) takes its hierarchy level.
	 */
	static int findLevel(NodeInfo6 node) {
		if (node.getLevel() == 0 && node.getHierarchyLevel() != 0)
			return node.getHierarchyLevel();
		return node.getLevel();
	}

	void closeTags(StringBuffer sb, Vector openTags, int level) {
		while (openTags.size() > 0) {
			NodeInfo6 last = (NodeInfo6) openTags.lastElement();
			if (findLevel(last) < level)
				break;
			openTags.removeElementAt(openTags.size() - 1);
			indent(sb, findLevel(last));
			sb.append("</").append(last.m_tagName).append(">\n");
		}
	}

	static void indent(StringBuffer sb, int level) {
		for (int i = 0; i < level; i++)
			sb.append("  ");
	}

	static String escape(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append("&#9;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Parses layout XML into nodes in document order (level = element depth, root = 0). */
	public NodeInfo6[] createNodes(String xml, Configuration configuration, EditorModel6 editor) {
		NodeHandler handler = new NodeHandler(configuration, editor);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			SAXParser parser = factory.newSAXParser();
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			parser.parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			throw new RuntimeException("Error parsing layout XML: " + e.getMessage(), e);
		}
		NodeInfo6[] result = new NodeInfo6[handler.m_nodes.size()];
		handler.m_nodes.copyInto(result);
		return result;
	}

	/** SAX handler that creates one NodeInfo6 per element. */
	static class NodeHandler extends DefaultHandler2 {
		Configuration m_configuration;
		EditorModel6  m_editor;
		Vector        m_nodes = new Vector();
		Vector        m_pendingComments = new Vector();
		int           m_depth = 0;
		String        m_rootTag;

		NodeHandler(Configuration configuration, EditorModel6 editor) {
			m_configuration = configuration;
			m_editor = editor;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			if (m_rootTag == null)
				m_rootTag = qName;
			NodeInfo6 node = new NodeInfo6(qName, m_rootTag, m_depth, m_configuration, m_editor);
			for (int i = 0; i < atts.getLength(); i++)
				node.setAttribute(atts.getQName(i), atts.getValue(i));
			for (int i = 0; i < m_pendingComments.size(); i++) {
				Object[] c = (Object[]) m_pendingComments.elementAt(i);
				node.addXMLComment(((Integer) c[0]).intValue(), (String) c[1]);
			}
			m_pendingComments.clear();
			m_nodes.add(node);
			m_depth++;
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			m_depth--;
		}

		@Override
		public void comment(char[] ch, int start, int length) {
			m_pendingComments.add(new Object[] { Integer.valueOf(m_depth), new String(ch, start, length) });
		}

		@Override
		public void endDocument() {
			// comments after the last element stay with the last node
			if (m_pendingComments.size() > 0 && m_nodes.size() > 0) {
				NodeInfo6 last = (NodeInfo6) m_nodes.lastElement();
				for (int i = 0; i < m_pendingComments.size(); i++) {
					Object[] c = (Object[]) m_pendingComments.elementAt(i);
					last.addXMLComment(((Integer) c[0]).intValue(), (String) c[1]);
				}
			}
		}
	}
}
