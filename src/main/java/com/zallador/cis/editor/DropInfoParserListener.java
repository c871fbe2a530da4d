package com.zallador.cis.editor;

import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML dropped on a node of the layout tree into editor nodes. Format:
 * <pre>
 * &lt;dropinfo&gt;
 *   &lt;addcontrol [location="tag/tag"]&gt;            one control to add; without location it goes to
 *     &lt;droprule maxcount="n" [tag="t"]/&gt;       the drop target ("local"), else below the last
 *     &lt;control ...&gt;...&lt;/control&gt;              node with the last tag of the location path
 *   &lt;/addcontrol&gt;
 * &lt;/dropinfo&gt;
 * </pre>
 * Any other root element is taken as one local control (the element and its children).
 */
public class DropInfoParserListener extends DefaultHandler {
	/** A rule that decides whether a control may be dropped below a node with the given children. */
	public class DropRule {
		int    m_maxCount;
		String m_tagName;

		/**
		 * Returns -100 if the target already holds maxcount children with the rule's tag (or with
		 * the tag of the dropped top node when the rule names none), 0 otherwise.
		 */
		public int check(NodeInfo6 topNode, NODEInfo[] children) {
			String tag = m_tagName != null ? m_tagName : topNode.m_tagName;
			int count = 0;
			for (int i = 0; children != null && i < children.length; i++) {
				if (children[i] instanceof NodeInfo6 && tag.equalsIgnoreCase(((NodeInfo6) children[i]).m_tagName))
					count++;
			}
			return count >= m_maxCount ? -100 : 0;
		}
	}

	/** One control to add: its nodes (first = top node), location and drop rules. */
	public class DropInfoAddControl {
		String         m_location;
		Vector         m_nodes = new Vector();
		Vector         m_levels = new Vector();
		Vector         m_dropRules = new Vector();
		TREECollection m_subTree;

		public NodeInfo6 findTopNode() {
			return m_nodes.size() == 0 ? null : (NodeInfo6) m_nodes.elementAt(0);
		}

		public String getLocation() {
			return m_location;
		}

		public DropRule[] findDropRules() {
			DropRule[] result = new DropRule[m_dropRules.size()];
			m_dropRules.copyInto(result);
			return result;
		}

		/** The control as a tree (built once, top node at level 0). */
		public TREECollection getSubTree() {
			if (m_subTree == null)
				buildSubTree();
			return m_subTree;
		}

		void buildSubTree() {
			m_subTree = new TREECollection();
			Hashtable parents = new Hashtable();
			for (int i = 0; i < m_nodes.size(); i++) {
				NodeInfo6 node = (NodeInfo6) m_nodes.elementAt(i);
				int level = ((Integer) m_levels.elementAt(i)).intValue();
				boolean endNode = node.getOpened() == TREECollection.ST_ENDNODE;
				if (level == 0)
					m_subTree.addTopNode(node, endNode);
				else
					m_subTree.addSubNode(node, (NODEInfo) parents.get(Integer.valueOf(level - 1)), endNode, false);
				parents.put(Integer.valueOf(level), node);
			}
		}
	}

	Configuration      m_configuration;
	EditorModel6       m_editor;
	Vector             m_items = new Vector();
	DropInfoAddControl m_current;
	int                m_depth;
	/** Depth of the current item's top control element. */
	int                m_controlDepth;
	/** Whether the current item was opened by an addcontrol element. */
	boolean            m_fromAddControl;

	public DropInfoParserListener(Configuration configuration, EditorModel6 editor) {
		m_configuration = configuration;
		m_editor = editor;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		m_depth++;
		if (m_depth == 1 && qName.equalsIgnoreCase("dropinfo"))
			return;
		if (m_current == null && qName.equalsIgnoreCase("addcontrol")) {
			m_current = new DropInfoAddControl();
			m_fromAddControl = true;
			String location = atts.getValue("location");
			m_current.m_location = location != null && location.length() > 0 ? location : null;
			m_controlDepth = m_depth + 1;
			return;
		}
		if (m_current != null && m_fromAddControl && m_depth == m_controlDepth && qName.equalsIgnoreCase("droprule")) {
			DropRule rule = new DropRule();
			String max = atts.getValue("maxcount");
			rule.m_maxCount = max == null ? 1 : Integer.parseInt(max.trim());
			rule.m_tagName = atts.getValue("tag");
			m_current.m_dropRules.add(rule);
			return;
		}
		if (m_current == null) {
			// bare control without addcontrol element
			m_current = new DropInfoAddControl();
			m_fromAddControl = false;
			m_controlDepth = m_depth;
		}
		String rootTag = m_editor == null ? null : m_editor.findRootTagName();
		int level = m_depth - m_controlDepth;
		NodeInfo6 node = new NodeInfo6(qName, rootTag, level, m_configuration, m_editor);
		for (int i = 0; i < atts.getLength(); i++)
			node.setAttribute(atts.getQName(i), atts.getValue(i));
		m_current.m_nodes.add(node);
		m_current.m_levels.add(Integer.valueOf(level));
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (m_current != null) {
			boolean itemEnd = m_fromAddControl ? m_depth == m_controlDepth - 1 : m_depth == m_controlDepth;
			if (itemEnd) {
				if (m_current.m_nodes.size() > 0)
					m_items.add(m_current);
				m_current = null;
			}
		}
		m_depth--;
	}

	/** The controls that go to the drop target (no location). */
	public DropInfoAddControl[] findLocalDropInfoInfos() {
		Vector v = new Vector();
		for (int i = 0; i < m_items.size(); i++)
			if (((DropInfoAddControl) m_items.elementAt(i)).m_location == null)
				v.add(m_items.elementAt(i));
		DropInfoAddControl[] result = new DropInfoAddControl[v.size()];
		v.copyInto(result);
		return result;
	}

	/** All controls of the dropped XML. */
	public DropInfoAddControl[] findAllDropInfoInfos() {
		DropInfoAddControl[] result = new DropInfoAddControl[m_items.size()];
		m_items.copyInto(result);
		return result;
	}
}
