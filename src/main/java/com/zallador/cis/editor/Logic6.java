package com.zallador.cis.editor;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

import com.zallador.cis.util.StringMgmt;

/**
 * Converts between the layout XML and the flat, document-ordered list of editor nodes
 * (NodeInfo6 with tree/hierarchy level = element depth, attributes = XML attributes, comments and
 * text kept). Text (of print layouts, e.g. in fo:block) stays with the node it precedes or, before an
 * end tag, with the closing node; an element holding text is written on one line, as read.
 */
public class Logic6 {
	/** Level of the open element whose content holds text and is written on one line, -1 none. */
	private int m_inlineLevel = -1;

	/** Text before a node's start tag or, with m_beforeEndTag, before its end tag. */
	static class XMLText extends NodeInfo6.XMLComment {
		final boolean m_beforeEndTag;

		XMLText(String text, boolean beforeEndTag) {
			super(0, text);
			m_beforeEndTag = beforeEndTag;
		}
	}

	public Logic6() {
	}

	/** Writes the nodes (in document order, level = depth) as layout XML. */
	public String createXML(NodeInfo6[] nodes) {
		StringBuffer sb = new StringBuffer();
		Vector openTags = new Vector();
		m_inlineLevel = -1;
		for (int i = 0; i < nodes.length; i++) {
			NodeInfo6 node = nodes[i];
			int level = findLevel(node);
			closeTags(sb, openTags, level);
			boolean inline = m_inlineLevel >= 0;
			if (node.m_xmlComments != null) {
				for (int c = 0; c < node.m_xmlComments.size(); c++) {
					NodeInfo6.XMLComment comment = node.m_xmlComments.get(c);
					if (comment instanceof XMLText) {
						if (!((XMLText) comment).m_beforeEndTag)
							sb.append(StringMgmt.convertStringToProperXML(comment.text));
						continue;
					}
					if (!inline)
						indent(sb, comment.position);
					sb.append("<!--").append(comment.text).append("-->");
					if (!inline)
						sb.append("\n");
				}
			}
			if (!inline)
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
			if (m_inlineLevel < 0 && holdsText(nodes, i))
				m_inlineLevel = level;
			if (hasChildren || findText(node, true).length() > 0) {
				sb.append(">");
				openTags.add(node);
			} else {
				sb.append("/>");
			}
			if (m_inlineLevel < 0)
				sb.append("\n");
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
			sb.append(StringMgmt.convertStringToProperXML(findText(last, true)));
			if (m_inlineLevel < 0)
				indent(sb, findLevel(last));
			sb.append("</").append(last.m_tagName).append(">");
			if (findLevel(last) == m_inlineLevel)
				m_inlineLevel = -1;
			if (m_inlineLevel < 0)
				sb.append("\n");
		}
	}

	/** The node's text before its start tag (or, with beforeEndTag, before its end tag); "" if none. */
	static String findText(NodeInfo6 node, boolean beforeEndTag) {
		StringBuffer sb = new StringBuffer();
		for (int c = 0; node.m_xmlComments != null && c < node.m_xmlComments.size(); c++) {
			Object comment = node.m_xmlComments.get(c);
			if (comment instanceof XMLText && ((XMLText) comment).m_beforeEndTag == beforeEndTag)
				sb.append(((XMLText) comment).text);
		}
		return sb.toString();
	}

	/** Whether the content of nodes[index] holds text: before its end tag or before a child. */
	static boolean holdsText(NodeInfo6[] nodes, int index) {
		int level = findLevel(nodes[index]);
		if (findText(nodes[index], true).length() > 0)
			return true;
		for (int i = index + 1; i < nodes.length && findLevel(nodes[i]) > level; i++) {
			if (findLevel(nodes[i]) == level + 1 && findText(nodes[i], false).length() > 0)
				return true;
		}
		return false;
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
		/** Comments and texts (NodeInfo6.XMLComment) waiting for the next start tag. */
		Vector        m_pendingComments = new Vector();
		Vector        m_openNodes = new Vector();
		StringBuffer  m_text = new StringBuffer();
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
			flushText();
			NodeInfo6 node = new NodeInfo6(qName, m_rootTag, m_depth, m_configuration, m_editor);
			for (int i = 0; i < atts.getLength(); i++)
				node.setAttribute(atts.getQName(i), atts.getValue(i));
			for (int i = 0; i < m_pendingComments.size(); i++)
				add(node, (NodeInfo6.XMLComment) m_pendingComments.elementAt(i));
			m_pendingComments.clear();
			m_nodes.add(node);
			m_openNodes.add(node);
			m_depth++;
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			flushText();
			// text before an end tag stays inside the closing element
			NodeInfo6 node = (NodeInfo6) m_openNodes.remove(m_openNodes.size() - 1);
			for (int i = 0; i < m_pendingComments.size();) {
				if (m_pendingComments.elementAt(i) instanceof XMLText)
					add(node, new XMLText(((XMLText) m_pendingComments.remove(i)).text, true));
				else
					i++;
			}
			m_depth--;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			m_text.append(ch, start, length);
		}

		/** Keeps the text read since the last tag; only white space (indentation) is dropped. */
		void flushText() {
			if (m_text.toString().trim().length() > 0)
				m_pendingComments.add(new XMLText(m_text.toString(), false));
			m_text.setLength(0);
		}

		static void add(NodeInfo6 node, NodeInfo6.XMLComment comment) {
			if (node.m_xmlComments == null)
				node.m_xmlComments = new Vector<NodeInfo6.XMLComment>();
			node.m_xmlComments.add(comment);
		}

		@Override
		public void comment(char[] ch, int start, int length) {
			flushText();
			m_pendingComments.add(new NodeInfo6.XMLComment(m_depth, new String(ch, start, length)));
		}

		@Override
		public void endDocument() {
			// comments after the last element stay with the last node
			if (m_pendingComments.size() > 0 && m_nodes.size() > 0) {
				NodeInfo6 last = (NodeInfo6) m_nodes.lastElement();
				for (int i = 0; i < m_pendingComments.size(); i++)
					add(last, (NodeInfo6.XMLComment) m_pendingComments.elementAt(i));
			}
		}
	}
}
