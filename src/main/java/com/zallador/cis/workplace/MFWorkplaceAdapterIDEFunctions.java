package com.zallador.cis.workplace;

import com.zallador.cis.server.util.TREECollection;

/**
 * The layout operations of a workplace used as development environment: remove, copy and paste,
 * and rename tree nodes that stand for layouts, keeping the open activities in step.
 */
class MFWorkplaceAdapterIDEFunctions {

	MFWorkplaceAdapter m_workplace;

	/**
	 * The node remembered by copyLayout for the next pasteLayout.
	 */
	MFWorkplaceTreeNodeGeneral m_copiedNode;

	MFWorkplaceAdapterIDEFunctions(MFWorkplaceAdapter workplace) {
		m_workplace = workplace;
	}

	void destroy() {
		m_copiedNode = null;
		m_workplace = null;
	}

	/**
	 * Closes the activity that shows the node and takes the node with its subtree out of the tree.
	 */
	void remove(String parent, String jstreeResourceId, TREECollection treeCollection, MFWorkplaceTreeNodeGeneral nodeToRemove) {
		if (nodeToRemove == null) {
			return;
		}
		m_workplace.removeNodeWithTabText(nodeToRemove.getTabText());
		if (treeCollection != null) {
			treeCollection.removeNode(nodeToRemove);
		}
		if (m_copiedNode == nodeToRemove) {
			m_copiedNode = null;
		}
	}

	/**
	 * Remembers the node for the next paste.
	 */
	void copyLayout(String jstreeResourceId, MFWorkplaceTreeNodeGeneral node, String old) {
		m_copiedNode = node;
	}

	/**
	 * Returns a new node with the type, text, icons, URL and flags of the copied node, or null if
	 * nothing was copied. The caller puts it into the tree.
	 */
	MFWorkplaceTreeNodeGeneral pasteLayout(String updateLayoutSubaccount, String jstreeResourceId) {
		MFWorkplaceTreeNodeGeneral source = m_copiedNode;
		if (source == null) {
			return null;
		}
		MFWorkplaceTreeNodeGeneral copy = new MFWorkplaceTreeNodeGeneral(source.m_type, source.getText(), source.m_openIconURL, source.m_closedIconURL,
			source.m_activityURL, source.m_onlyOneInstance, source.m_followPageSwitches, source.m_toggleOnSelect);
		copy.setTabText(source.m_tabText);
		copy.setTarget(source.m_target);
		copy.setCommand(source.m_command);
		copy.setTooltip(source.m_tooltip);
		copy.setUsingWorkplace(m_workplace);
		return copy;
	}

	/**
	 * Renames the layout of the node to newName (file, tab text, activity title and URL).
	 */
	void renameOk(String updateLayoutSubaccount, String newName, String jstreeResourceId, MFWorkplaceTreeNodeGeneral nodeToRename) {
		if (nodeToRename == null || newName == null || newName.length() == 0) {
			return;
		}
		nodeToRename.setText(newName);
		nodeToRename.renameLayout();
	}

	/**
	 * Changes only the text shown for the node; the layout keeps its name until renameOk.
	 */
	void rename(String jstreeResourceId, String data, MFWorkplaceTreeNodeGeneral nodeToRename) {
		if (nodeToRename == null || data == null || data.length() == 0) {
			return;
		}
		nodeToRename.setText(data);
	}

}
