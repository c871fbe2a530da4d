package com.zallador.cis.editor;

import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Undo/redo history of the layout editor. A structural action (opened with buildListForAction and
 * closed with addActionList) keeps the node order of the tree before and after the action (the
 * removals of an action are done through removeNode/removeSubTree of this class); an
 * attribute action (buildListForAttributes ... addAttributeList) keeps the old and new values of
 * the changed attributes of one node. undo() and redo() put back the kept state.
 */
public class EditorHistory {
	/** One node of a tree snapshot: the node with its level and whether it is an end node. */
	static class TreeEntry {
		NodeInfo6 m_node;
		int       m_level;
		boolean   m_endNode;
	}

	/** One attribute change: attribute name, value before and after. */
	static class AttributeChange {
		String m_name;
		String m_oldValue;
		String m_newValue;
	}

	/** One undoable step. */
	static class HistoryEntry {
		TreeEntry[] m_before;
		TreeEntry[] m_after;
		NodeInfo6   m_attributeNode;
		Vector      m_attributeChanges = new Vector();
		NodeInfo6   m_lastNode;
	}

	EditorModel6   m_editor;
	TREECollection m_nodes;
	Vector         m_undoList = new Vector();
	Vector         m_redoList = new Vector();
	HistoryEntry   m_openAction;
	HistoryEntry   m_openAttributes;
	NodeInfo6      m_lastSelectedNode;

	public EditorHistory(EditorModel6 editor, TREECollection nodes) {
		m_editor = editor;
		m_nodes = nodes;
	}

	TreeEntry[] takeSnapshot() {
		List items = m_nodes.findListOfTreeNodes();
		TreeEntry[] result = new TreeEntry[items.size()];
		for (int i = 0; i < result.length; i++) {
			NodeInfo6 node = (NodeInfo6) items.get(i);
			result[i] = new TreeEntry();
			result[i].m_node = node;
			result[i].m_level = node.getLevel();
			result[i].m_endNode = node.getOpened() == TREECollection.ST_ENDNODE;
		}
		return result;
	}

	void restoreSnapshot(TreeEntry[] snapshot) {
		m_nodes.clear();
		Hashtable parentsByLevel = new Hashtable();
		for (int i = 0; i < snapshot.length; i++) {
			TreeEntry te = snapshot[i];
			if (te.m_level == 0)
				m_nodes.addTopNode(te.m_node, te.m_endNode, false);
			else
				m_nodes.addSubNode(te.m_node, (NODEInfo) parentsByLevel.get(Integer.valueOf(te.m_level - 1)), te.m_endNode, false);
			te.m_node.setHierarchyLevel(te.m_level);
			parentsByLevel.put(Integer.valueOf(te.m_level), te.m_node);
		}
	}

	/** Starts a structural action; keeps the current tree as state before the action. */
	public void buildListForAction() {
		m_openAction = new HistoryEntry();
		m_openAction.m_before = takeSnapshot();
	}

	/** Whether a structural action is open. */
	public boolean getOpenActionList() {
		return m_openAction != null;
	}

	/** Closes the open structural action and stores it as one undo step. */
	public void addActionList() {
		if (m_openAction == null)
			return;
		m_openAction.m_after = takeSnapshot();
		push(m_openAction);
		m_openAction = null;
	}

	/** Drops the open structural action without storing it. */
	public void clearActionList() {
		m_openAction = null;
	}

	void push(HistoryEntry entry) {
		m_undoList.addElement(entry);
		m_redoList.clear();
	}

	void noteNode(NodeInfo6 node) {
		if (m_openAction != null)
			m_openAction.m_lastNode = node;
		m_lastSelectedNode = node;
	}

	/**
	 * Notes an added node and marks the layout as changed; outside an open action the addition is
	 * an undo step of its own (the state before is the tree without the node).
	 */
	void noteAddedNode(NodeInfo6 node) {
		if (m_openAction == null) {
			HistoryEntry entry = new HistoryEntry();
			entry.m_after = takeSnapshot();
			Vector before = new Vector();
			for (int i = 0; i < entry.m_after.length; i++)
				if (entry.m_after[i].m_node != node)
					before.addElement(entry.m_after[i]);
			entry.m_before = new TreeEntry[before.size()];
			before.copyInto(entry.m_before);
			entry.m_lastNode = node;
			push(entry);
		}
		noteNode(node);
		m_editor.changeHappened();
	}

	/** Notes that node was added as sub node of parent. */
	public void addSubNode(NodeInfo6 node, NodeInfo6 parent, boolean endNode, boolean asFirst, boolean select) {
		noteAddedNode(node);
	}

	/** Notes that node was added as side node of reference. */
	public void addSideNode(NodeInfo6 node, NodeInfo6 reference, boolean endNode, boolean above, boolean select) {
		noteAddedNode(node);
	}

	/** Notes that subTree was added below dest (within the open action). */
	public void addSubTree(TREECollection subTree, NodeInfo6 dest, NodeInfo6 source, boolean above, boolean select) {
		noteNode(source);
	}

	/** Notes that subTree was added beside dest (within the open action). */
	public void addSideTree(TREECollection subTree, NodeInfo6 dest, NodeInfo6 source, boolean above, boolean select) {
		noteNode(source);
	}

	/** Notes that node was moved next to reference (within the open action). */
	public void moveNode(NodeInfo6 node, NodeInfo6 reference, boolean above, boolean select) {
		noteNode(node);
	}

	/** Removes node from the tree (within the open action). */
	public void removeNode(NodeInfo6 node, boolean select) {
		m_nodes.removeNode(node);
		noteNode(null);
	}

	/** Takes the subtree of node out of the tree (within the open action) and returns it. */
	public TREECollection removeSubTree(NodeInfo6 node, boolean select) {
		TREECollection result = m_nodes.removeSubTree(node);
		noteNode(node);
		return result;
	}

	/** Starts an attribute action for node. */
	public void buildListForAttributes(NodeInfo6 node) {
		m_openAttributes = new HistoryEntry();
		m_openAttributes.m_attributeNode = node;
		m_openAttributes.m_lastNode = node;
	}

	/** Adds one attribute change to the open attribute action. */
	public void addAttributeValue(String name, String oldValue, String newValue) {
		if (m_openAttributes == null)
			return;
		AttributeChange ac = new AttributeChange();
		ac.m_name = name;
		ac.m_oldValue = oldValue;
		ac.m_newValue = newValue;
		m_openAttributes.m_attributeChanges.addElement(ac);
	}

	/** Closes the open attribute action and stores it as one undo step (if anything changed). */
	public void addAttributeList() {
		if (m_openAttributes == null)
			return;
		if (m_openAttributes.m_attributeChanges.size() > 0)
			push(m_openAttributes);
		m_lastSelectedNode = m_openAttributes.m_attributeNode;
		m_openAttributes = null;
	}

	void applyAttributes(HistoryEntry entry, boolean undo) {
		NodeInfo6 node = entry.m_attributeNode;
		if (node == null || node.m_attributes == null)
			return;
		int count = entry.m_attributeChanges.size();
		for (int c = 0; c < count; c++) {
			// undo runs the changes backwards, redo forwards
			AttributeChange ac = (AttributeChange) entry.m_attributeChanges.elementAt(undo ? count - 1 - c : c);
			for (int i = 0; i < node.m_attributes.length; i++) {
				if (node.m_attributes[i].m_attribute.equals(ac.m_name))
					node.m_attributes[i].setValue(undo ? ac.m_oldValue : ac.m_newValue, false, false);
			}
		}
	}

	/** Takes back the last step; false if there is none. */
	public boolean undo() {
		if (m_undoList.size() == 0)
			return false;
		HistoryEntry entry = (HistoryEntry) m_undoList.remove(m_undoList.size() - 1);
		if (entry.m_before != null)
			restoreSnapshot(entry.m_before);
		else
			applyAttributes(entry, true);
		m_lastSelectedNode = findExisting(entry.m_lastNode);
		m_redoList.addElement(entry);
		return true;
	}

	/** Does the last undone step again; false if there is none. */
	public boolean redo() {
		if (m_redoList.size() == 0)
			return false;
		HistoryEntry entry = (HistoryEntry) m_redoList.remove(m_redoList.size() - 1);
		if (entry.m_after != null)
			restoreSnapshot(entry.m_after);
		else
			applyAttributes(entry, false);
		m_lastSelectedNode = findExisting(entry.m_lastNode);
		m_undoList.addElement(entry);
		return true;
	}

	NodeInfo6 findExisting(NodeInfo6 node) {
		if (node == null)
			return null;
		return m_nodes.findListOfTreeNodes().contains(node) ? node : null;
	}

	/** The node to select after the last undo/redo (null if none). */
	public NodeInfo6 getLastSelectedNode() {
		return m_lastSelectedNode;
	}

	/** Forgets the whole history (for example after loading another file). */
	public void clear() {
		m_undoList.clear();
		m_redoList.clear();
		m_openAction = null;
		m_openAttributes = null;
		m_lastSelectedNode = null;
	}
}
