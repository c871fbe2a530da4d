package com.zallador.cis.editor;

import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EditorModel6 extends Adapter implements IEditor, IEditorConfigListener, IControlWizardOpener, IEditorHistory, IExtensionPoint {
    static String MLAPP = "CIS_EDIT";
    TREECollection m_nodes = new TREECollection();
    Configuration m_configuration;
    EditorHistory m_editorHistory = new EditorHistory(this, m_nodes);

    public void dragAndDrop(NODEInfo dest, NODEInfo[] source, boolean copy, boolean reverse, boolean forceProposalNode) {
        // Keep a copy of the current tree so that it can be restored if the drop fails.
        List nodes = m_nodes.findListOfTreeNodes();
        NodeInfo6[] currentTree = new NodeInfo6[nodes.size()];
        for (int i=0; i<currentTree.length; i++) {
            currentTree[i] = ((NodeInfo6)nodes.get(i)).cloneNodeInfo();
        }

        if (source.length==0)
            return;

        // If the caller already has an action list open, that list belongs to the caller. It is
        // only opened, committed or cleared here when none was open.
        boolean openActionList = m_editorHistory.getOpenActionList();

        if (! openActionList)
            m_editorHistory.buildListForAction();

        try {
            if (source.length==1)
                dragAndDropOneItem(dest, source[0], copy, reverse, forceProposalNode);
            else
                dragAndDropMultipleItems(dest, source, copy, reverse, forceProposalNode);

            changeHappened();
            if (! openActionList)
                m_editorHistory.addActionList();
        }
        catch(Throwable e) {
            // Rebuilds the tree from the snapshot taken before the drop. Each node's parent is the
            // last snapshot node seen one hierarchy level higher. Nodes whose opened state is 2
            // are added but never registered as parents.
            m_nodes.clear();

            Hashtable createdNodesByLevel = new Hashtable();
            for (int i=0; i<currentTree.length; i++) {
                if (currentTree[i].getOpened() != 2) {
                    createdNodesByLevel.put(currentTree[i].getHierarchyLevel(), currentTree[i]);
                    if (currentTree[i].getHierarchyLevel() == 0) {
                        m_nodes.addTopNode(currentTree[i], false, false);
                    }
                    else {
                        m_nodes.addSubNode(currentTree[i], (NODEInfo)createdNodesByLevel.get(currentTree[i].getHierarchyLevel()-1), false, false);
                    }
                }
                else if (currentTree[i].getHierarchyLevel() == 0) {
                    m_nodes.addTopNode(currentTree[i], true, false);
                }
                else {
                    m_nodes.addSubNode(currentTree[i], (NODEInfo)createdNodesByLevel.get(currentTree[i].getHierarchyLevel()-1), true, false);
                }
                // The hierarchy level is reset to the node's level after insertion, so it no
                // longer holds the snapshot value.
                currentTree[i].setHierarchyLevel(currentTree[i].getLevel());
            }

            if (! openActionList)
                m_editorHistory.clearActionList();

            if (e instanceof CIAppException)
                outputApplicationException((CIAppException)e);
            else
                outputMessage(MT_ERROR, e.toString());
        }
    }

    private void dragAndDropMultipleItems(NODEInfo dest, NODEInfo[] source, boolean copy, boolean reverse, boolean forceProposalNode) throws CIAppException {
        // Check that no child is selected.
        try {
            checkMultiSelection();
        }
        catch(CIAppException e) {
            // The error is reported and this method returns normally, so dragAndDrop neither
            // restores the tree nor discards the open action list.
            outputApplicationException(e);
            return;
        }

        // Carry out the dragging
        int mLevel = Integer.MAX_VALUE;
        Vector topLevelItems = new Vector();
        // Keeps only the sources at the shallowest level. When a lower level is found, the
        // collected items are discarded. Example: levels 2, 1, 3, 1 keep the second and fourth
        // items; deeper selections are not dropped on their own.
        for (int i=0; i<source.length; i++) {
            if (source[i].getLevel() < mLevel) {
                mLevel = source[i].getLevel();
                topLevelItems = new Vector();
            }
            if (source[i].getLevel() == mLevel)
                topLevelItems.add(source[i]);
        }
        NODEInfo[] moveItems = new NODEInfo[topLevelItems.size()];
        topLevelItems.copyInto(moveItems);

        // Always drag high level nodes, irrespective of whether sorted up or down.
        if (reverse) {
            for (int i=moveItems.length-1; i>=0; i--) {
                dragAndDropOneItem(dest, moveItems[i], copy, reverse, forceProposalNode);
            }
        }
        else {
            for (int i=0; i<moveItems.length; i++) {
                dragAndDropOneItem(dest, moveItems[i], copy, reverse, forceProposalNode);
            }
        }
    }

    private void dragAndDropOneItem(NODEInfo dest, NODEInfo source, boolean copy, boolean reverse, boolean forceProposalNode) throws CIAppException {
        // Both states are read before the copy or move, which changes the tree. A destination with
        // opened state 2 receives the source as a side node instead of a sub node.
        boolean opened = dest.getOpened() == 2;
        boolean sourceWasOpen = source.getOpened() == 1;

        checkIfValidDropNode(dest, source);

        NODEInfo sourceNode;
        if (copy) {
            sourceNode = copySubTree((NodeInfo6)source, (NodeInfo6)dest, dest.getOpened() != 2, reverse);
        }
        else {
            sourceNode = moveSubTree((NodeInfo6)source, (NodeInfo6)dest, ! opened, reverse);
        }

        // Restores opened state 1 on the result, since it can differ after the copy or move.
        if (sourceWasOpen)
            sourceNode.setOpened(1);

        selectNode((NodeInfo6)sourceNode);
        m_nodes.selectAndDisplayItem(sourceNode);

        if (forceProposalNode) {
            setProposalAttributeValues((NodeInfo6)sourceNode);
        }
    }

    private NodeInfo6 copySubTree(NodeInfo6 source, NodeInfo6 dest, boolean as_subnode, boolean above) {
        Vector subCollectionVector = new Vector();
        List allNodes = m_nodes.findListOfTreeNodes();
        boolean add=false;
        // Collects the descendants of source from the flat tree list: every node after source up
        // to the first one at source's level or higher. Example: source at level 2 followed by
        // levels 3, 4, 3, 2 gives the first three.
        for (int i=0; i<allNodes.size(); i++) {
            NODEInfo node = (NODEInfo)allNodes.get(i);
            if (node == source) {
                add = true;
            }
            else {
                if (add && node.getLevel() <= source.getLevel()) {
                    break;
                }
                else if (add) {
                    subCollectionVector.addElement(node);
                }
            }
        }
        NODEInfo[] subCollection = new NODEInfo[subCollectionVector.size()];
        subCollectionVector.copyInto(subCollection);

        int firstNodeLevel = source.getLevel();
        NodeInfo6 firstNode = source.cloneNodeInfo();
        Hashtable subExtsByLevel = new Hashtable();
        // Maps each original level to the most recent copy at that level. Each copy is attached
        // under the entry one level up, so the flat order rebuilds the same nesting.
        subExtsByLevel.put(firstNodeLevel, firstNode);
        if (as_subnode) {
            m_nodes.addSubNode(firstNode, dest, firstNode.getOpened() == 2, above);
            m_editorHistory.addSubNode(firstNode, dest, firstNode.getOpened() == 2, above, false);
        }
        else {
            m_nodes.addSideNode(firstNode, dest, dest.getOpened() == 2, above);
            m_editorHistory.addSideNode(firstNode, dest, dest.getOpened() == 2, above, false);
        }
        dest.setHierarchyLevel(dest.getLevel());

        for (int i=0; i<subCollection.length; i++) {
            NodeInfo6 copy = ((NodeInfo6)subCollection[i]).cloneNodeInfo();
            if (subCollection[i].getOpened() != 2) {
                subExtsByLevel.put(subCollection[i].getLevel(), copy);
                m_nodes.addSubNode(copy, (NODEInfo)subExtsByLevel.get(subCollection[i].getLevel()-1), false, false);
                m_editorHistory.addSubNode(copy, (NodeInfo6)subExtsByLevel.get(Integer.valueOf(subCollection[i].getLevel()-1)), false, false, false);
            }
            else {
                m_nodes.addSubNode(copy, (NODEInfo)subExtsByLevel.get(subCollection[i].getLevel()-1), true, false);
                m_editorHistory.addSubNode(copy, (NodeInfo6)subExtsByLevel.get(Integer.valueOf(subCollection[i].getLevel()-1)), true, false, false);
            }
            copy.setHierarchyLevel(copy.getLevel());
        }

        return firstNode;
    }

    private NodeInfo6 moveSubTree(NodeInfo6 source, NodeInfo6 dest, boolean as_subnode, boolean above) {
        // The subtree is taken out through the history first, so the move is recorded and the same
        // node objects are reinserted.
        TREECollection subTree = m_editorHistory.removeSubTree(source, false);

        if (as_subnode) {
            m_nodes.addSubTree(subTree, dest, above);
            m_editorHistory.addSubTree(subTree, dest, source, above, false);
        }
        else {
            m_nodes.addSideTree(subTree, dest, above);
            m_editorHistory.addSideTree(subTree, dest, source, above, false);
        }

        // A move keeps node identity, so the caller receives the original source node, while a
        // copy returns a fresh clone.
        return source;
    }

    public void outputApplicationException(CIAppException e) {
        // Parameters are used in order up to the first null one. Later parameters are ignored even
        // if they are set.
        if (e.getParam1()==null)
            outputMessage(MT_ERROR, replaceLiteral(e.getApplication(), e.getLiteral()));
        else if (e.getParam2()==null)
            outputMessage(MT_ERROR, replaceLiteral(e.getApplication(), e.getLiteral(), e.getParam1().toString()));
        else if (e.getParam3()==null)
            outputMessage(MT_ERROR, replaceLiteral(e.getApplication(), e.getLiteral(), e.getParam1().toString(), e.getParam2().toString()));
        else
            outputMessage(MT_ERROR, replaceLiteral(e.getApplication(), e.getLiteral(), e.getParam1().toString(), e.getParam2().toString(), e.getParam3().toString()));
    }

    public void copy() {
        NODEInfo[] selItems = m_nodes.findSelectedItems();
        if (selItems.length == 0) {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoNodeSelected"));
            return;
        }
        try {
            checkMultiSelection();
        }
        catch(CIAppException e) {
            outputApplicationException(e);
            return;
        }
        Hashtable addedNodes = new Hashtable();
        Vector copiedCollection = new Vector();
        for (int i=0; i<selItems.length; i++) {
            List allNodes = m_nodes.findListOfTreeNodes();
            // The subtree of the selected item is the half-open range [subStart, subEnd). It ends
            // at the first later node at the same or a higher level, or at the end of the list.
            int subStart = -1, subEnd = allNodes.size();
            for (int j=0; j<allNodes.size(); j++) {
                NodeInfo6 node = (NodeInfo6)allNodes.get(j);
                if (node == selItems[i])
                    subStart = j;
                else if (subStart != -1 && node.getLevel() <= selItems[i].getLevel()) {
                    subEnd = j;
                    break;
                }
            }
            int subCollectionSize = subEnd - subStart;
            NodeInfo6[] subCollection = new NodeInfo6[subCollectionSize];
            for (int j=0; j<subCollectionSize; j++) {
                subCollection[j] = (NodeInfo6)allNodes.get(subStart + j);
                // Only the first node of each subtree is flagged as a copy root. The paste methods
                // start a new group at every copy root.
                subCollection[j].setCopyRoot(j==0);
            }
            for (int j=0; j<subCollection.length; j++) {
                // Overlapping selections, such as a node and one of its descendants, are cloned
                // once. The success count is therefore of distinct nodes.
                if (addedNodes.get(subCollection[j])==null) {
                    copiedCollection.add(subCollection[j].cloneNodeInfo());
                    addedNodes.put(subCollection[j], subCollection[j]);
                }
            }
        }
        // Put the collection of copied extents in the session context.
        outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successCopiedNodes", "" + copiedCollection.size()));
        // The bound vector holds clones, so later edits to the tree do not change the clipboard.
        findSessionContext().bind("compositeintegrator/layoutpainter/copypaste", copiedCollection);
    }

    public NODEInfo[] findChildNodes(NODEInfo ext) {
        return m_nodes.findChildNodes(ext);
    }

    public void checkMultiSelection() throws CIAppException {
        NODEInfo[] selItems = m_nodes.findSelectedItems();
        // Once a child of a selected node is part of the selection, all its following siblings must be too
        for (int i=0; i<selItems.length; i++) {
            boolean found = false;
            NODEInfo[] children = m_nodes.findChildNodes(selItems[i]);
            for (int j=0; j<children.length; j++) {
                boolean foundChild = false;
                for (int k=0; k<selItems.length; k++) {
                    if (selItems[k] == children[j]) {
                        foundChild = true;
                        break;
                    }
                }
                if (foundChild == false && found)
                    throw new CIAppException("CIS_EDIT", "errorContextMenuRequestChildIsNotInSelection", selItems[i].getText(), children[j].getText());
                if (foundChild)
                    found = true;
            }
        }
    }
    public void paste() {
        pasteBuffer(true);
    }

    public void pasteBottom() {
        pasteBuffer(false);
    }

    public void pasteBefore() {
        pasteBufferSideNode(true);
    }

    public void pasteAfter() {
        pasteBufferSideNode(false);
    }

    private void pasteBufferSideNode(boolean above) {
        NodeInfo6 selection = (NodeInfo6) m_nodes.findSelectedItem();
        if (selection == null) {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoNodeSelected"));
            return;
        }
        Vector buffer = initBufferForPaste();

        // record the following changes as one action
        m_editorHistory.buildListForAction();

        changeHappened();
        // paste
        HashMap parents = new HashMap();
        int level = 0;
        for (int i=0; i<buffer.size(); i++) {
            NodeInfo6 node = (NodeInfo6) buffer.elementAt(i);
            if (node.isCopyRoot()) {
                parents.clear();
                level = node.getHierarchyLevel();
                // The first root is placed next to the selection. Each later root is placed next
                // to the previous root and always after it, because above is cleared for i > 0.
                parents.put(level, selection);
                selection = node;
                if (i > 0)
                    above = false;
            }
            if ( node.getHierarchyLevel()==level && above) {
                m_nodes.addSideNode(node, (NodeInfo6)parents.get(node.getHierarchyLevel()), node.getOpened() == 2, true);
                m_editorHistory.addSideNode(node, (NodeInfo6)parents.get(Integer.valueOf(node.getHierarchyLevel())), node.getOpened() == 2, true, false);
                parents.put(node.getHierarchyLevel(), node);
            }
            else {
                // Descendants are always appended below their parent, whatever above was for the
                // root.
                if (node.getHierarchyLevel()!=level)
                    above = false;
                if ( node.getHierarchyLevel()==level) {
                    m_nodes.addSideNode(node, (NodeInfo6)parents.get(node.getHierarchyLevel()), node.getOpened() == 2, above);
                    m_editorHistory.addSideNode(node, (NodeInfo6)parents.get(Integer.valueOf(node.getHierarchyLevel())), node.getOpened() == 2, above, false);
                }
                else {
                    m_nodes.addSubNode(node, (NodeInfo6)parents.get(node.getHierarchyLevel()-1), node.getOpened() == 2, above);
                    m_editorHistory.addSubNode(node, (NodeInfo6)parents.get(Integer.valueOf(node.getHierarchyLevel()-1)), node.getOpened() == 2, above, false);
                }
                // Nodes with opened state 2 never become parents, just as when copying.
                if (node.getOpened() != 2)
                    parents.put(node.getHierarchyLevel(), node);
            }
            node.setHierarchyLevel(node.getLevel());
        }

        // replace the buffer contents by clones and release the context menus of the pasted nodes
        NodeInfo6[] nodeArray = new NodeInfo6[buffer.size()];
        // The buffer is refilled with clones, so these inserted nodes are not reused if it is
        // pasted again.
        buffer.copyInto(nodeArray);
        buffer.clear();
        for (int i=0; i<nodeArray.length; i++) {
            buffer.add(nodeArray[i].cloneNodeInfo());
        }
        for (int i=0; i<nodeArray.length; i++) {
            nodeArray[i].m_contextMenu = null;
        }

        m_editorHistory.addActionList();
        checkPreview(false);
    }

    public boolean canPasteBuffer(NodeInfo6 nSelected, Vector<NodeInfo6> buffer, boolean reportErrors) {
        if (nSelected == null) {
            // Target node not selected due to multiple selection or nothing at all being selected.
            return false;
        }
        else if (buffer == null || buffer.size()==0) {
            if (reportErrors)
                outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorBufferEmpty"));
            return false;
        }
        else {
            // Check that each of the copy roots can be placed at the given location.
            Iterator iter = buffer.iterator();
            List copyRoots = new ArrayList();
            while (iter.hasNext()) {
                NodeInfo6 bufferNode = (NodeInfo6) iter.next();
                if (bufferNode.isCopyRoot()) {
                    copyRoots.add(bufferNode);
                }
            }
            // Only copy roots are checked against the target. Their descendants are taken as valid
            // because they came from a valid tree.
            for (NodeInfo6 bufferNode : (List<NodeInfo6>)copyRoots) {
                String sTag = bufferNode.getTagName();
                if (! nSelected.checkIfValidSubNode(sTag)) {
                    if (reportErrors)
                        outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorUpperNodeNotAccept", sTag));
                    return false;
                }
            }
            return true;
        }
    }

    public Vector<NodeInfo6> initBufferForPaste() {
    	Vector orig = (Vector)findSessionContext().lookup("compositeintegrator/layoutpainter/copypaste", false);
    	// Returns null when nothing has been copied in this session. Callers must handle that
    	// case.
    	if (orig==null) return orig; 
    	// when using clone we need to reinit members
    	// that will allow a contained control to retrieve the editor and configuration objects
    	// within the paste process, independent of the session context for the 
    	// retrieval
    	Vector buffer = new Vector();
    	for (int i=0; i<orig.size(); i++) {
    		// Each paste works on fresh clones, so the session copy can be pasted any number of
    		// times.
    		NodeInfo6 newExt = ((NodeInfo6)orig.get(i)).cloneNodeInfo();
    		newExt.m_editor=this;
    		newExt.m_configuration=m_configuration;
    		buffer.add(newExt);
    	}
    	return buffer;
    }
    
    private void pasteBuffer(boolean as_subnode) {
        NodeInfo6 nSelected = (NodeInfo6) m_nodes.findSelectedItem();
        if (nSelected == null) {
            // Target node not selected due to multiple selection or nothing at all being selected.
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoNodeSelected"));
            return;
        }
        Vector buffer = initBufferForPaste();

        if (! canPasteBuffer(nSelected, buffer, true)) {
            return;
        }
        m_editorHistory.buildListForAction();
        changeHappened();
        // paste
        Hashtable parents = new Hashtable();
        Hashtable sideNodes = new Hashtable();
        int level = 0;
        NodeInfo6 rootNode = null;
        for (int i=0; i<buffer.size(); i++) {
            NodeInfo6 node = (NodeInfo6) buffer.elementAt(i);
            if (node.isCopyRoot()) {
                parents.clear();
                sideNodes.clear();
                if (rootNode!=null) {
                    // From the second copy root on, each root is placed after the previous root
                    // instead of being added as the first sub node again.
                    sideNodes.put(node.getHierarchyLevel(), rootNode);
                }
                rootNode = node;
                level = node.getHierarchyLevel();
                // The key level-1 makes nSelected the parent of every copy root.
                parents.put(level-1, nSelected);
            }
            // With as_subnode (paste), the first root is inserted above the existing children.
            // With pasteBottom, roots fall through to the normal sub node path with the flag
            // false.
            if ( node.getHierarchyLevel()==level && as_subnode) {
                if (sideNodes.get(node.getHierarchyLevel())==null) {
                    m_nodes.addSubNode(node, (NodeInfo6)parents.get(node.getHierarchyLevel()-1), node.getOpened() == 2, true);
                    m_editorHistory.addSubNode(node, (NodeInfo6)parents.get(Integer.valueOf(node.getHierarchyLevel()-1)), node.getOpened() == 2, true, false);
                }
                else {
                    m_nodes.addSideNode(node, (NodeInfo6)sideNodes.get(node.getHierarchyLevel()), node.getOpened() == 2, false);
                    m_editorHistory.addSideNode(node, (NodeInfo6)sideNodes.get(Integer.valueOf(node.getHierarchyLevel())), node.getOpened() == 2, false, false);
                }
                sideNodes.put(node.getHierarchyLevel(), node);
                parents.put(node.getHierarchyLevel(), node);
            }
            else {
                boolean as_subnode_internal = as_subnode;
                // Nodes below root level are always appended in order under their parent.
                if (node.getHierarchyLevel()!=level)
                    as_subnode_internal = false;
                if (node.getOpened() != 2) {
                    m_nodes.addSubNode(node, (NodeInfo6)parents.get(node.getHierarchyLevel()-1), false, as_subnode_internal);
                    m_editorHistory.addSubNode(node, (NodeInfo6)parents.get(Integer.valueOf(node.getHierarchyLevel()-1)), false, as_subnode_internal, false);
                    parents.put(node.getHierarchyLevel(), node);
                }
                else {
                    m_nodes.addSubNode(node, (NodeInfo6)parents.get(node.getHierarchyLevel()-1), true, as_subnode_internal);
                    m_editorHistory.addSubNode(node, (NodeInfo6)parents.get(Integer.valueOf(node.getHierarchyLevel()-1)), true, as_subnode_internal, false);
                }
            }
            node.setHierarchyLevel(node.getLevel());
        }

        // replace the buffer contents by clones and release the context menus of the pasted nodes
        NodeInfo6[] nodeArray = new NodeInfo6[buffer.size()];
        buffer.copyInto(nodeArray);
        buffer.clear();
        for (int i=0; i<nodeArray.length; i++) {
            buffer.add(nodeArray[i].cloneNodeInfo());
        }
        for (int i=0; i<nodeArray.length; i++) {
            nodeArray[i].m_contextMenu = null;
        }

        // Sets the paste target's opened state to 1.
        nSelected.setOpened(1);

        m_editorHistory.addActionList();
        checkPreview(false);
    }

    public boolean checkIfSameControlRoot(String tag1, String tag2) {
        if (tag1 == null || tag2 == null)
            return false;
        else {
            // strip trailing digits from both tags and compare the rest
            String sMod1 = new String(tag1), sMod2 = new String(tag2);
            try {
                while (true) {
                    // Strips trailing characters while each parses as an Integer. The loop only
                    // ends by an exception: a non-digit character or an empty string. Example:
                    // "button12" and "button3" both become "button" and match; all-digit tags such
                    // as "12" and "3" both become "" and also match.
                    String sCharacter = sMod1.substring(sMod1.length()-1, sMod1.length());
                    new Integer(sCharacter);
                    sMod1 = sMod1.substring(0, sMod1.length()-1);
                }
            }
            catch(Throwable e) {}
            try {
                while (true) {
                    String sCharacter = sMod2.substring(sMod2.length()-1, sMod2.length());
                    new Integer(sCharacter);
                    sMod2 = sMod2.substring(0, sMod2.length()-1);
                }
            }
            catch(Throwable e) {}
            return sMod1.equals(sMod2);
        }
    }

} // end of Model
