package com.zallador.cis.server.util;

import com.zallador.cis.adapter.ndo.NDOTREECollection;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.TreeUtil;
import com.zallador.cis.util.UniqueIdMgmt;
import com.zallador.cis.util.VectorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * <b>Administrative documentation</b><br>
 * All services for tree collections are implemented in this class.<br>
 * This class can be used to manage trees.
 */
public class TREECollection implements ISSSARRAYInfo, IDynamicAccess
{
    /**
     * Constant to indicate the closed state of a node.
     */
    public static final int ST_CLOSED = 0;

    /**
     * Constant to indicate the opened state of a node.
     */
    public static final int ST_OPENED = 1;

    /**
     * Constant to indicate the endnode state of a node
     */
    public static final int ST_ENDNODE = 2;

    /**
     * Code for shift key.
     */
    public static final int KEY_SHIFT = 10;

    /**
     * Code for ctrl key.
     */
    public static final int KEY_CTRL = 11;

    /**
     * Code for no control key.
     */
    public static final int KEY_NONE = 12;

    /**
     * Line type for no line.
     */
    public static final int LI_NOLINE = 0;

    /**
     * Code for for line between a node and its father
     */
    public static final int LI_VLINE = 1;

    /**
     * Code for horizontal line which starts at vertical line between icon of its father and icon of father of its father and
     * ends at icon of node; also, vertical line of father of icon is cut at position of horizontal line.
     */
    public static final int LI_VHEDGE = 2;

    /**
     * Code for horizontal line which starts at vertical line of father and ends at icon of node.
     */
    public static final int LI_VHLINE = 3;

    /**
     * The selected item.
     */
    protected NODEInfo m_selectedItem;

    /**
     * A vector with the tree items
     */
    Vector m_items = new Vector();

    /**
     * To navigate through the tree we store here the top index. If m_rowCount is not positive this value has no meaning.
     */
    private int m_topIndex;

    /**
     * This number describes how many items can be displayed at one time. Depending on this number the items will be prepared.
     * If this value is set to zero, then all tree items will be prepared and no page navigation will be possible. Default: 0.
     */
    private int m_rowCount;

    /**
     * The change index which changes when the content of this tree has been changed.
     */
    private long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();

    /**
     * A table with entries for all selected items
     */
    private Hashtable m_selectedItems = new Hashtable();

    /**
     * With lines or not? Default: not.
     */
    private boolean m_withLines;

    /**
     * The Listener for this tree
     */
    protected ISSSTREECollectionListener m_arrayInfoListener;

    /**
     * Locale used for sorting; may be <code>null</code>.
     */
    protected Locale m_sortLocale;

    /**
     * Event indicator set by selectAndDisplayItem(NODEInfo, boolean); read and reset by getParam1().
     */
    private boolean m_triggerTextInput;

    /**
     * If true (default), the first letter of the sort property name is turned to lowercase (java notation).
     */
    private boolean m_javaNotationForSortprop = true;

    /**
     * Internal listener to listen to grid column header change events.
     */
    IGRIDCOLHEADERChangeListener m_gridColHeaderListener;

    /**
     * Stores pure dynamic access data
     */
    Hashtable m_dynamicProps = new Hashtable();

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // C O N S T R U C T O R S
    // /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Defines whether java notation will be used for the sort property name.
     */
    protected void setJavaNotationForSortprop(boolean flag)
    {
        m_javaNotationForSortprop = flag;
    }

    /**
     * Constructor
     */
    public TREECollection()
    {
        // Default trees have no lines, so refreshLineInfo does nothing for them.
        this(false);
    }

    /**
     * Constructor.
     */
    public TREECollection(boolean withLines)
    {
        m_withLines = withLines;
    }

    /**
     * Constructor.
     *
     * @param listener  listener object
     */
    public TREECollection(ISSSTREECollectionListener listener)
    {
        this(false);
        m_arrayInfoListener = listener;
    }

    /**
     * Sets the locale for the sorting.
     *
     * @param   sortLocale    locale used for the sort
     */
    public void setSortLocale(Locale sortLocale)
    {
        m_sortLocale = sortLocale;
    }

    /**
     * Returns the locale for the sorting.
     *
     * @return   the current locale for the sort
     */
    public Locale getSortLocale()
    {
        return m_sortLocale;
    }

    /**
     * Registers a listener for this data tree.
     *
     * @param   listener  listener object
     */
    public void setSSSTREECollectionListener(ISSSTREECollectionListener listener)
    {
        m_arrayInfoListener = listener;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // I N T E R N A L    I S S S A R R A Y I N F O   M E T H O D S
    // /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Return the ChangeIndex which changes when the content of this tree has been changed
     *
     * @return a long value which changes when the content of the grid has been changed
     */
    public long getChangeIndex()
    {
        return m_changeIndex;
    }

    /**
     * Method to force a refresh of the grid content.
     */
    protected void setChangeIndex(long value)
    {
        m_changeIndex = value;
    }

    /**
     * Returns the top index. Important: this value has only a meaning when row count is set. 0 is default.
     */
    public int getTopIndex()
    {
        return m_topIndex;
    }

    /**
     * Sets the top index.
     *
     * @param   topIndex  the top index which has to be set
     */
    public void setTopIndex(int topIndex)
    {
        // Only negative values are corrected here; a value past the end is pulled back by
        // getItems.
        if (topIndex < 0)
            topIndex = 0;
        m_topIndex = topIndex;
    }

    /**
     * Sets the number of displayed items. When this value is <code>0</code>, then all tree items will be prepared and
     * no page navigation will be possible.
     */
    public void setRowCount(int rowCount)
    {
        m_rowCount = rowCount;
    }

    /**
     * Returns the number of displayed items.
     */
    public int getRowCount()
    {
        return m_rowCount;
    }

    /**
     * Returns the number of displayed items (displayed lines) of this tree.
     *
     * @return number of displayed items.
     */
    public int findRowCount()
    {
        return m_rowCount;
    }

    /**
     * The size is the number of the viewed items
     */
    public int getSize()
    {
        // Counts displayed nodes only, so nodes hidden below closed nodes are excluded, unlike
        // getTotalSize.
        return TreeUtil.findDisplayedNodes(m_items).size();
    }

    /**
     * The total size is the size of all items as opposite to the viewed items
     */
    public int getTotalSize()
    {
        return m_items.size();
    }

    /**
     * Returns the items which are currently visible
     */
    public Object[] getItems()
    {
        // With a positive row count, only one page of displayed nodes is returned. Without one,
        // every item in m_items is returned, including nodes hidden below closed nodes.
        if (m_rowCount > 0) {
            // Only a top index greater than the item count is corrected. It is pulled back to the
            // last page: 30 items, row count 10 and top index 35 give 20, and fewer items than a
            // page give 0.
            if (m_topIndex > m_items.size()) {
                m_topIndex = m_items.size() - m_rowCount;
                if (m_topIndex < 0)
                    m_topIndex = 0;
            }

            Vector visible = TreeUtil.findDisplayedNodes(m_items, m_topIndex, m_rowCount);

            NODEInfo[] items = new NODEInfo[visible.size()];
            visible.copyInto(items);

            if (m_arrayInfoListener != null) {
                // With a listener the items may not be prepared yet, hence check for null items.
                if (checkIfNullInArray(items)) {
                    if (ServerLog.inDebugMode())
                        ServerLog.append("D", "SSSARRAYInfo.getItems(): prepareAllItems called");

                    // Now check for the row count to set the index to display
                    int rowCount = m_rowCount;
                    // Near the end the request is shortened to the remaining rows: 25 displayed
                    // nodes, top index 20 and row count 10 ask the listener for 5.
                    int visibleSize = getSize();
                    if (visibleSize <= m_topIndex + m_rowCount) {
                        // Ok, we have reached the end of the list, so change the counter
                        rowCount = visibleSize - m_topIndex;
                    }

                    m_arrayInfoListener.prepareItems(this, m_topIndex, rowCount);

                    // update the list after the listener is called
                    Vector updatedVisible = TreeUtil.findDisplayedNodes(m_items, m_topIndex, m_rowCount);
                    // The page is read again because the listener may have replaced the null
                    // items. The result is copied into the array sized from the first read.
                    updatedVisible.copyInto(items);
                }
            }
            return items;
        }
        else {
            // In case we have no rowCount we must return all items
            return m_items.toArray();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // T R E E   M E T H O D S
    // /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sets the selected item with the given index.
     *
     * @param index  position of the selected item
     */
    public void setSelectedIndex(int index)
    {
        itemChanged();

        // Check boundaries only if a row count is set
        if (m_rowCount > 0) {
            // With a row count, the index is relative to the top index and a click beyond the last
            // item is clamped. Without one, it indexes m_items directly.
            if (m_topIndex + index >= m_items.size())
                index = m_items.size() - 1;
        }

        // Can we check this even if no row count is set?
        if (m_rowCount <= 0) {
            if (index >= m_items.size())
                index = m_items.size() - 1;
        }

        // Negative indexes, including the -1 produced by an empty tree, become 0. On an empty tree
        // without a row count, the elementAt call below then throws.
        if (index < 0)
            index = 0;

        // The old selection must be reported to the NDO as deselected while m_selectedItem and
        // m_selectedItems still hold it, so this runs before they are replaced.
        clearSelectedInNDO();

        if (m_rowCount > 0) {
            m_selectedItem = (NODEInfo) TreeUtil.findSelectedNode(m_items, m_topIndex, index);
        }
        else {
            // Hey in case we have no rowCount we must assume that m_topIndex is zero so we can check all items
            m_selectedItem = (NODEInfo) m_items.elementAt(index);
        }

        // This is a single selection: the table is reset so it contains only the new item.
        m_selectedItems.clear();
        if (m_selectedItem != null) {
            m_selectedItems.put(m_selectedItem, m_selectedItem);

            setSelectedInNDO(m_selectedItem, true);
        }
    }

    /**
     * Returns the index of the selected item.
     */
    public int getSelectedIndex()
    {
        if (m_selectedItem == null)
            return -1;

        // Returns a page-relative index with a row count and an m_items index without one.
        if (m_rowCount > 0) {
            return TreeUtil.findDisplayedIndex(m_items, m_selectedItem, m_topIndex, m_rowCount);
        }
        else {
            // Hey in case we have no rowCount we must assume that m_topIndex is zero so we can check all items
            return m_items.indexOf(m_selectedItem);
        }
    }

    /**
     * Sets a none selection.
     */
    public void clearSelection()
    {
        itemChanged();
        m_selectedItem = null;

        // Deselection is reported to the NDO before the table is emptied, because
        // clearSelectedInNDO walks m_selectedItems.
        clearSelectedInNDO();
        m_selectedItems.clear();
    }

    /**
     * Clears the selection of one node.
     * This functionality is use internally by the adapters. There should be no attempt to call that method.
     *
     * @param  nodeInfo       NODEInfo that has to be deselected
     */
    public void clearSelectionOfNode(NODEInfo nodeInfo)
    {
        itemChanged();

        setSelectedInNDO(nodeInfo, false);

        // Only the given node leaves the selection; other multi-selected nodes stay selected.
        if (m_selectedItem == nodeInfo)
            m_selectedItem = null;
        m_selectedItems.remove(nodeInfo);
    }

    /**
     * Returns the index of the selected item in the tree.
     */
    public int getTreeNodesSelectedIndex()
    {
        return TreeUtil.findDisplayedIndex(m_items, m_selectedItem, m_topIndex, m_rowCount);
    }

    // /////////////////////////////////////////////////////////////////////////
    // NODE METHODS
    // /////////////////////////////////////////////////////////////////////////
    /**
     * Inserts a node into the tree. The level of the inserted node is 0.
     *
     * @param   node         node to insert
     * @param   endnode      if "true" the node is an endnode
     */
    public void addTopNode(NODEInfo node, boolean endnode)
    {
        itemChanged();
        node.m_level = 0;

        node.m_treeGridData = this;
        if (!endnode) {
            // An existing opened or closed state is kept; any other value, such as a former end
            // node state, becomes ST_CLOSED.
            if (node.m_opened != ST_CLOSED && node.m_opened != ST_OPENED)
                node.m_opened = 0;
        }
        else
            node.m_opened = ST_ENDNODE;

        // The node is appended at the end, after all existing subtrees.
        m_items.addElement(node);

        refreshLineInfo();
    }

    /**
     * Inserts some nodes into the tree. The level of the inserted node is 0.
     *
     * @param  nodes            nodes to insert
     * @param  endnode          if "true" the node is an endnode
     * @param  insertTop         if "true" the node will be inserted at the top;
     */
    public void addTopNodes(NODEInfo[] nodes, boolean endnode, boolean insertTop)
    {
        itemChanged();
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].m_level = 0;

            // newly inserted nodes are closed
            nodes[i].m_treeGridData = this;
            if (!endnode) {
                // Unlike addTopNode, an opened state is not kept here: every non-end node starts
                // closed.
                nodes[i].m_opened = ST_CLOSED;
            }
            else
                nodes[i].m_opened = ST_ENDNODE;
        }

        // nextPos keeps the array order when inserting at the top: nodes [X, Y] end up at
        // positions 0 and 1, ahead of the old items.
        int nextPos = 0;
        for (int i = 0; i < nodes.length; i++) {
            if (insertTop) {
                m_items.insertElementAt(nodes[i], nextPos);
                nextPos++;
            }
            else {
                m_items.addElement(nodes[i]);
            }

        }

        refreshLineInfo();
    }

    /**
     * Inserts a node into this tree as top node, either at the beginning or at the end of this tree.
     * The level of the inserted node is 0.
     *
     * @param  node          the node to insert
     * @param  endnode       if "true", indicates that this node may not open
     * @param  insertTop     if "true", indicates that the node will be inserted at the beginning of this tree;
     */
    public void addTopNode(NODEInfo node, boolean endnode, boolean insertTop)
    {
        addTopNodes(new NODEInfo[]{
                        node
                    }, endnode, insertTop);
    }

    /**
     * Inserts the nodes of another tree into this tree; the levels of the inserted nodes are kept.
     *
     * @param  tree          the tree with its sub elements
     * @param  insertTop     if "true", the nodes are inserted at the beginning of this tree, otherwise at the end
     */
    public void addTopTree(TREECollection tree, boolean insertTop)
    {
        // The same node objects are moved by reference with their levels unchanged, so the given
        // tree's top nodes must be level 0 to become top nodes here. The given tree still lists
        // them afterwards, but their m_treeGridData points to this tree.
        List elements = tree.findListOfTreeNodes();
        if (elements.size() == 0)
            return;
        // Checked after the empty test, so adding an empty tree to itself simply returns.
        // Otherwise the loop would insert into the very list it iterates over.
        if (tree == this)
            throw new RuntimeException("You must not add a tree into its own instance. " +
                                       "Parameter subtree must be a different tree then the one you manipulate.");

        itemChanged();
        int pos = 0;

        // move all nodes from the sub tree to this tree
        for (Iterator it = tree.findListOfTreeNodes().iterator(); it.hasNext();) {
            NODEInfo currNode = (NODEInfo) it.next();
            currNode.m_treeGridData = this;
            // pos keeps the source order when inserting at the top.
            if (insertTop)
                m_items.insertElementAt(currNode, pos);
            else
                m_items.addElement(currNode);
            pos++;
        }

        refreshLineInfo();
    }

    /**
     * Adds nodes as sub-nodes to another node.
     *
     * @param  nodes             the nodes to add
     * @param  supernode         the node to below the nodes are going to be placed
     * @param  endnode           if "true", indicates that this node may not open
     * @param  directlyBelow      if "true", indicates that the node will be inserted right below the selected item. This means that
     * all other sub-nodes are shifted down. If it is "false" it will be behind the sub-nodes.
     */
    public void addSubNodes(NODEInfo[] nodes, NODEInfo supernode, boolean endnode, boolean directlyBelow)
    {
        itemChanged();
        // New nodes always become direct children (supernode level + 1), whatever level they had
        // before.
        int level = supernode.m_level;
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].m_level = level + 1;

            nodes[i].m_treeGridData = this;

            if (!endnode) {
                // Opened or closed states survive; anything else becomes ST_CLOSED.
                if (nodes[i].m_opened != ST_CLOSED && nodes[i].m_opened != ST_OPENED)
                    nodes[i].m_opened = ST_CLOSED;
            }
            else
                nodes[i].m_opened = ST_ENDNODE;
        }

        // Throws if supernode is not part of this tree; by then the nodes' level and owner have
        // already been set.
        int supernodePos = findItemPosition(supernode);

        int pos = supernodePos + 1;
        // Skipping the run of deeper items places the nodes after the supernode's last descendant.
        // Example: a supernode at 3 with level 1, items 4 and 5 at level 2 and item 6 at level 1
        // give position 6; with directlyBelow the position stays 4.
        if (!directlyBelow) {
            // Ok, we have to iterate over all nodes which are subnodes of "supernode" and move down the index
            while ((pos < m_items.size()) && (((NODEInfo) m_items.elementAt(pos)).getLevel() > supernode.getLevel()))
                pos++;
        }

        // When the position is the end of the list, the nodes are appended in order instead of
        // inserted.
        boolean rightAway = (pos == m_items.size()) ? true : false;

        for (int i = 0; i < nodes.length; i++) {
            if (!rightAway) {
                m_items.insertElementAt(nodes[i], pos);
                pos++;
            }
            else {
                m_items.addElement(nodes[i]);
            }
        }

        // In case the supernode was an endnode it becomes a closed node
        if (supernode.getOpened() == ST_ENDNODE)
            supernode.setOpened(ST_CLOSED);

        refreshLineInfo();
    }

    /**
     * Adds some nodes as subtree to another node.
     * The relation of the sub nodes is relative inside the table, so at least it must be made sure that all sub nodes
     * which are inserted somewhere are inserted as a whole. If it is not so, the relative positions of the nodes might be
     * destroyed. This is only used to add a subtree beneath an existing node.
     *
     * @param  subtree           the subtree to add below the father node;
     * @param  supernode         the node to below the nodes are going to be placed;
     * @param  directlyBelow      if "true", indicates that the node will be inserted right below the selected item. This means that
     * all other sub-nodes are shifted down. If it is "false" it will be behind the sub-nodes.
     */
    public void addSubTree(TREECollection subtree, NODEInfo supernode, boolean directlyBelow)
    {
        List elements = subtree.findListOfTreeNodes();
        if (elements.size() == 0)
            return;
        if (subtree == this)
            throw new RuntimeException("You must not add a tree into its own instance. " +
                                       "Parameter subtree must be a different tree then the one you manipulate.");

        itemChanged();

        int supernodePos = findItemPosition(supernode);

        int pos = supernodePos + 1;
        if (!directlyBelow) {
            // Ok, we have to iterate over all nodes which are subnodes of "supernode" and move down the index
            while ((pos < m_items.size()) && (((NODEInfo) m_items.elementAt(pos)).getLevel() > supernode.getLevel()))
                pos++;
        }
        boolean rightAway = (pos == m_items.size()) ? true : false;

        int level = supernode.getLevel();

        // move all nodes from the sub tree to this tree
        for (Iterator it = subtree.findListOfTreeNodes().iterator(); it.hasNext();) {
            NODEInfo currNode = (NODEInfo) it.next();
            // Levels are shifted in place and keep their relative depth: a subtree top at level 0
            // under a supernode at level 2 becomes level 3, and its children level 4.
            currNode.m_level += level + 1;
            currNode.m_treeGridData = this;
            if (!rightAway) {
                m_items.insertElementAt(currNode, pos);
                pos++;
            }
            else
                m_items.addElement(currNode);
        }

        // In case the supernode was an endnode it becomes a closed node
        if (supernode.getOpened() == ST_ENDNODE)
            supernode.setOpened(ST_CLOSED);

        refreshLineInfo();
    }

    /**
     * Inserts another list of tree items right aside a certain node. The levels of the inserted nodes are
     * increased by the level of the supernode.
     *
     * @param  subtree           the subtree to add at the side of the sister node
     * @param  supernode         the node to aside the nodes are going to be placed
     * @param  directlyBelow      if "true", indicates that the nodes will be inserted at the position of the supernode.
     * If it is "false" they will be inserted behind all sub nodes of the supernode.
     */
    public void addSideTree(TREECollection subtree, NODEInfo supernode, boolean directlyBelow)
    {
        List elements = subtree.findListOfTreeNodes();
        if (elements.size() == 0)
            return;
        if (subtree == this)
            throw new RuntimeException("You must not add a tree into its own instance. " +
                                       "Parameter tree must be a different tree then the one you manipulate.");

        itemChanged();
        // With directlyBelow, the nodes go to the supernode's own position, so the supernode and
        // its subtree move down behind them. Otherwise they go behind its last descendant.
        int pos = findItemPosition(supernode);
        if (!directlyBelow) {
            pos = pos + 1;
            // position the subnodes which are already existing in this tree
            while ((pos < m_items.size()) && (((NODEInfo) m_items.elementAt(pos)).getLevel() > supernode.getLevel()))
                pos++;
        }

        boolean rightAway = ((pos == m_items.size()) ? true : false);

        int level = supernode.getLevel();
        // install the tree below the sub nodes
        for (Iterator it = subtree.findListOfTreeNodes().iterator(); it.hasNext();) {
            NODEInfo currNode = (NODEInfo) it.next();
            // Only the supernode level is added, so a level 0 top becomes a sibling: a supernode
            // at level 2 gives level 2 for the tops and 3 for their children.
            currNode.m_level += level;
            currNode.m_treeGridData = this;
            if (!rightAway) {
                m_items.insertElementAt(currNode, pos);
                pos++;
            }
            else
                m_items.addElement(currNode);
        }

        refreshLineInfo();
    }

    /**
     * Removes a subtree <b>including</b> the father node.
     *
     * @return   a tree with all sub nodes and the father node as top node
     *
     * @param   node    the upper node of the subtree to be removed
     */
    public TREECollection removeSubTree(NODEInfo node)
    {
        // A null node returns null without touching the tree.
        if (node == null)
            return null;

        itemChanged();

        // find last item of tree/subtree
        int nodeLevel = node.getLevel();

        // Collects the node and the contiguous run of deeper items after it, which is its whole
        // subtree, before removeNode deletes them. If the node is not in the tree, the list stays
        // empty and removeNode throws.
        boolean nodeFound = false;
        Vector subtreeItems = new Vector();
        for (int i = 0; i < m_items.size(); i++) {
            NODEInfo itemToCheck = (NODEInfo) m_items.get(i);

            if (itemToCheck == node)
                nodeFound = true;

            if (nodeFound) {
                if (itemToCheck.getLevel() > nodeLevel || itemToCheck == node) {
                    subtreeItems.add(itemToCheck);
                }
                else
                    break;
            }
        }

        // remove the subtree from this tree
        removeNode(node);

        // create all this subnodes for the new tree
        TREECollection retSubtree = new TREECollection();
        // Levels are rebased so that the removed node becomes level 0: a node at level 2 with
        // children at level 3 gives 0 and 1.
        for (int i = 0; i < subtreeItems.size(); i++) {
            NODEInfo currNode = (NODEInfo) subtreeItems.get(i);
            currNode.setLevel(currNode.getLevel() - nodeLevel);
            if (i == 0) {
                retSubtree.addTopNode(currNode, (currNode.getOpened() == ST_ENDNODE) ? true : false);
            }
            else {
                // Only items before the child are searched, and those are already rebased, so the
                // levels compare on the same scale. For any item after the first a parent always
                // exists, since only the first item has level 0.
                NODEInfo parent = findParent(subtreeItems, currNode);
                // Appending behind the parent's existing descendants keeps the original order of
                // siblings.
                retSubtree.addSubNode(currNode, parent, (currNode.getOpened() == ST_ENDNODE) ? true : false,
                                      false);
            }
        }

        // The returned tree is built without lines and without a listener; its nodes now point to
        // it as their owner.
        return retSubtree;
    }


    /**
     * Finds the nearest preceding node in the list with a lower level than the child.
     */
    private NODEInfo findParent(Vector subtreeItems, NODEInfo child)
    {
        // Starting at the child itself does no harm, because its own level is never lower than
        // itself. Returns null when no preceding item is shallower.
        int childPosition = subtreeItems.indexOf(child);
        int myLevel = child.getLevel();

        for (int i = childPosition; i >= 0; i--) {
            NODEInfo currNode = (NODEInfo) subtreeItems.get(i);

            if (currNode.getLevel() < myLevel)
                return currNode;
        }

        return null;
    }

    /**
     * Adds a sub node to an existing node. The same algorithm as in
     * TREECollection#addSubNodes(NODEInfo[], NODEInfo, boolean, boolean) is used.
     *
     * @param  node              the node to add;
     * @param  supernode         the node which is above the new node;
     * @param  endnode           if "true", indicates that this node may not open;
     * @param  directlyBelow      if "true", indicates that the node will be inserted right below the selected item. This means that
     * all other sub-nodes are shifted down. If it is "false" it will be behind the sub-nodes.
     */
    public void addSubNode(NODEInfo node, NODEInfo supernode, boolean endnode, boolean directlyBelow)
    {
        addSubNodes(new NODEInfo[]{
                        node
                    }, supernode, endnode, directlyBelow);
    }

    /**
     * Adds one or more nodes with the same level as the neighbour node.
     *
     * @param  nodes            the nodes to add
     * @param  neighbour        the node beside which the new nodes are placed;
     * @param  endnode          if "true", indicates that this node may not open;
     * @param directlyBelow      if "true", the nodes are inserted at the position of the neighbour node. If it is
     * "false", the nodes are inserted behind all sub nodes of the neighbour node.
     */
    public void addSideNodes(NODEInfo[] nodes, NODEInfo neighbour, boolean endnode, boolean directlyBelow)
    {
        itemChanged();
        // The new nodes get the level of their neighbour
        for (int i = 0; i < nodes.length; i++) {
            // Levels are forced to the neighbour's level and open states are reset, so an opened
            // node is inserted closed.
            nodes[i].m_level = neighbour.getLevel();

            // newly inserted nodes are closed
            nodes[i].m_treeGridData = this;

            if (endnode)
                nodes[i].m_opened = ST_ENDNODE;
            else
                nodes[i].m_opened = ST_CLOSED;
        }

        // indexOf is used rather than findItemPosition, so a neighbour that is not in the tree
        // yields -1 here instead of an exception.
        int position = m_items.indexOf(neighbour);
        if (!directlyBelow) {
            // The scan stops at the first following item at the neighbour's level or above; if
            // none exists, the nodes go to the end. Example: a neighbour at 2 with level 1, items
            // 3 and 4 at level 2 and item 5 at level 0 give position 5.
            position += 1;
            int i = position;
            boolean foundLastSubnode = false;
            for (; i < m_items.size(); i++) {
                position = i;
                if (((NODEInfo) m_items.elementAt(i)).getLevel() <= neighbour.getLevel()) {
                    foundLastSubnode = true;
                    break;
                }
            }

            if (!foundLastSubnode)
                position = m_items.size();
        }

        // Only reachable with directlyBelow and a neighbour that is not in the tree.
        if (position < 0) {
            ServerLog.append("E",
                             "TREECollection.addSideNode(): index to add side node is negative");
            throw new RuntimeException("Cannot put icon aside");
        }

        for (int i = 0; i < nodes.length; i++) {
            m_items.insertElementAt(nodes[i], position);
            position++;
        }

        refreshLineInfo();
    }

    /**
     * Adds a node with the same level as the neighbour node.
     *
     * @param  node              the node to add;
     * @param  neighbour         the node beside which the new node is placed. The new node becomes a node with the
     * same level as the neighbour;
     * @param  endnode           if "true", indicates that this node may not open;
     * @param directlyBelow      if "true", the node is inserted at the position of the neighbour node. If it is
     * "false", the node is inserted behind all sub nodes of the neighbour node.
     */
    public void addSideNode(NODEInfo node, NODEInfo neighbour, boolean endnode, boolean directlyBelow)
    {
        addSideNodes(new NODEInfo[]{node}, neighbour, endnode, directlyBelow);
    }

    /**
     * Moves an existing node to a new target as aside node. The moved node gets the level of the target node.
     *
     * @param source   the node to be moved
     * @param target   the target node near or below which the source node should be placed
     * @param directlyBelow <code>true</code> if the source node is placed at the position of the target node, otherwise
     *                      behind all sub nodes of the target node
     */
    public void moveNodeAsideTarget(NODEInfo source, NODEInfo target, boolean directlyBelow)
            throws TREECollectionMoveException
    {
        moveNode(source, target, false, directlyBelow);
    }

    /**
     * Moves an existing node to a new target as a sub node.
     *
     * @param source   the node to be moved
     * @param target  the target node near or below which the source node should be placed
     * @param directlyBelow <code>true</code> if the source node is placed directly below the target node, otherwise
     *                      behind all sub nodes of the target node
     */
    public void moveNodeBelowTarget(NODEInfo source, NODEInfo target, boolean directlyBelow)
            throws TREECollectionMoveException
    {
        moveNode(source, target, true, directlyBelow);
    }

    /**
     * Moves an existing node to its new target. The parameter asSubNode indicates that the node should be aside
     * the target node or as sub node of the target node.
     *
     * @param source     the node to be moved
     * @param target     the node near or below which the source node should be placed
     * @param asSubNode  if "true", the source node is placed below the target node as sub node (target becomes father
     *                   of the source) otherwise node will be placed aside target node
     * @param directlyBelow  <code>true</code> if the node should be placed directly under the target node, otherwise
     *                   it will be placed behind all sub nodes of the target node
     */
    private void moveNode(NODEInfo source, NODEInfo target, boolean asSubNode, boolean directlyBelow)
            throws TREECollectionMoveException
    {
        // Moving a node onto itself does nothing and leaves the change index as it is.
        if (source == target) {
            return;
        }

        // The exception is raised with 0 when the source is not in the tree, 1 when the target is
        // not, and 2 when the target lies inside the source's subtree.
        if (!m_items.contains(source))
            throw new TREECollectionMoveException(0);
        if (!m_items.contains(target))
            throw new TREECollectionMoveException(1);

        // Check that the target node is not part of the subtree of the source node.
        int sourcePosition = findItemPosition(source);
        // A target inside the source's subtree would be removed together with the source, leaving
        // no place to reinsert it.
        int nextIndex = sourcePosition + 1;
        while (nextIndex < m_items.size() && ((NODEInfo) m_items.elementAt(nextIndex)).getLevel() > source.getLevel()) {
            if (m_items.elementAt(nextIndex) == target)
                throw new TREECollectionMoveException(2);
            nextIndex++;
        }

        itemChanged();

        // Find all sublevel items which also need to be moved.
        Vector moveSubNodes = new Vector();
        // The subtree is the contiguous run of deeper items after the source. It is collected
        // before removal so it can be reinserted as a block.
        int searchIndex = sourcePosition + 1;
        while (searchIndex < m_items.size() && ((NODEInfo) m_items.elementAt(searchIndex)).getLevel() > source.getLevel()) {
            moveSubNodes.addElement(m_items.elementAt(searchIndex));
            searchIndex++;
        }

        // Delete the subnodes from the tree management
        m_items.remove(source);
        for (searchIndex = 0; searchIndex < moveSubNodes.size(); searchIndex++)
            m_items.remove(moveSubNodes.elementAt(searchIndex));

        // Level difference between the target and the source node
        int levelUp = target.getLevel() - source.getLevel();
        // Example: a source at level 3 and a target at level 1 give -2 when placed aside and -1 as
        // a sub node. Descendants move by the same amount, so their depth under the source is
        // kept.
        if (asSubNode)
            levelUp++;

        source.m_level += levelUp;

        // Move the subnodes of the moved source node to reference the new level of the target node.
        for (int i = 0; i < moveSubNodes.size(); i++)
            ((NODEInfo) moveSubNodes.elementAt(i)).m_level += levelUp;

        
        // Jump to the main target node to find subnodes.
        int jumpAwayIndex = findItemPosition(target);
        // The target's position is taken after the removal, so it is valid in the shortened list.
        // As a sub node with directlyBelow, the source goes right after the target. Aside with
        // directlyBelow, it takes the target's position, in front of it.
        if (asSubNode && directlyBelow)
            jumpAwayIndex++;

        // The do-while first steps past the target itself, then past its descendants, landing on
        // the slot after the target's subtree.
        if (!directlyBelow) {
            // Jump away until the level of the items are equal to this node.
            do {
                jumpAwayIndex++;
            } while (jumpAwayIndex < m_items.size() && ((NODEInfo) m_items.elementAt(jumpAwayIndex)).getLevel() > target.getLevel());
        }

        // Limit the position to the end of the list
        if (jumpAwayIndex > m_items.size())
            jumpAwayIndex = m_items.size();

        // Sub nodes are placed right behind the source in their original order.
        if (jumpAwayIndex != m_items.size()) {
            m_items.insertElementAt(source, jumpAwayIndex);
            for (int i = 0; i < moveSubNodes.size(); i++)
                m_items.insertElementAt(moveSubNodes.elementAt(i), jumpAwayIndex + 1 + i);
        }
        else {
            // Append at the end of the list
            m_items.addElement(source);
            for (int i = 0; i < moveSubNodes.size(); i++)
                m_items.addElement(moveSubNodes.elementAt(i));
        }

        refreshLineInfo();
    }

    /**
     * Move a node to a position aside another node.
     *
     * @param   source    node to move
     * @param   referenceNode  node nearby to which to move to
     * @param   asSubNode passed as directlyBelow to moveNodeAsideTarget(NODEInfo, NODEInfo, boolean)
     */
    public void moveNode(NODEInfo source, NODEInfo referenceNode, boolean asSubNode)
    {
        try {
            // The third argument is passed as directlyBelow, so this overload always places the
            // node aside, never below. The checked move exception is wrapped in DelegateError.
            moveNodeAsideTarget(source, referenceNode, asSubNode);
        } catch (Exception ex) {
            throw new DelegateError(ex);
        }
    }


    /**
     * Replaces the currentItem and it's subnotes with another node. The level is held as long as the execution is successful.
     */
    public void replaceNode(NODEInfo currentNode, NODEInfo newNode)
    {
        // The new node is inserted first, in front of the current node and at its level, because
        // addSideNode needs the current node to be in the list. Removing the current node
        // afterwards also drops its subtree. The new node comes in closed unless it is an end
        // node.
        addSideNode(newNode, currentNode, (newNode.getOpened() == ST_ENDNODE) ? true : false, true);
        removeNode(currentNode);
    }

    /**
     * Deletes a node and his subnodes from the tree.
     *
     * @param   node  Node to delete
     */
    public void removeNode(NODEInfo node)
    {
        itemChanged();

        // Throws if the node is not in the tree.
        int i = findItemPosition(node);

        // Remember the current level as we will delete all nodes
        // with their child nodes but we stop when we find a node
        // with the same or lower level
        do {
            // It is important to always remove the element at position i because every time
            // we remove an item from the array we move all successor node one position to the top
            m_items.removeElementAt(i);
        } while ((i < m_items.size()) && (((NODEInfo) m_items.elementAt(i)).getLevel() > node.getLevel()));

        // Delete the last selection in case the selected item has been deleted
        if (m_selectedItem != null && !m_items.contains(m_selectedItem))
            m_selectedItem = null;

        // Only the node itself is removed from m_selectedItems. Selected descendants stay in the
        // table, but findSelectedItems skips them because they are no longer in m_items.
        setSelectedInNDO(node, false);
        m_selectedItems.remove(node);

        refreshLineInfo();
    }

    /**
     * Switches the open state of a node; grid mode is independent from this call.
     *
     * @param  node  the node to be toggled
     */
    public void toggleNode(NODEInfo node)
    {
        itemChanged();
        // Throws if the node is not part of this tree
        findItemPosition(node);
        // Anything but a closed node becomes closed, so an end node turns into a closed node here;
        // toggleNodeWithAutoScroll rejects end nodes instead.
        if (node.getOpened() == ST_CLOSED) {
            node.m_opened = ST_OPENED;
        }
        else
            node.m_opened = ST_CLOSED;
    }

    /**
     * Internal uses.
     */
    public void toggleNodeWithAutoScroll(NODEInfo node)
    {
        itemChanged();

        // End nodes cannot be toggled
        if (node.getOpened() == ST_ENDNODE)
            throw new RuntimeException("Can not toggle end node");

        if (node.getOpened() == ST_CLOSED) {
            node.m_opened = ST_OPENED;
        }
        else {
            node.m_opened = ST_CLOSED;

            // Top index handling
            if (m_topIndex != 0) {
                // After collapsing, a partly filled last page is pulled back to fill the rows: row
                // count 10, top index 15 and 6 visible rows give top index 11. getItems may call
                // the listener's prepareItems here.
                Object[] visibleNodes = getItems();
                if (visibleNodes.length < m_rowCount)
                    m_topIndex -= (m_rowCount - visibleNodes.length);
                if (m_topIndex < 0)
                    m_topIndex = 0;
            }

            return;
        }

        // Now find out whether we need to scroll the tree to make all sub-items visible
        Object[] visible = getItems();
        int nodeIndex = -1;
        for (int i = 0; i < visible.length; i++) {
            if (visible[i] == node) {
                nodeIndex = i;
                break;
            }
        }

        // Nothing is scrolled when the node is not on the current page.
        if (nodeIndex == -1) {
            // The node is not displayed currently
            return;
        }

        // Now let us see how many subelements there are which could be hidden right now
        int subitems = 0;
        // currentNodesLevel marks the depth hidden below a closed sub node: descendants at or
        // below that depth are skipped, and the next shallower node is counted again. Example:
        // under the opened node, a closed b with child b1, followed by c, counts b and c only.
        int currentNodesLevel = Integer.MAX_VALUE;
        for (int j = findItemPosition(node) + 1; j < m_items.size(); j++) {
            NODEInfo subNode = (NODEInfo) m_items.get(j);
            if (subNode.getLevel() <= node.getLevel()) {
                // We reached the end of the subelements
                break;
            }

            // Sub nodes below a collapsed node are not counted
            if (subNode.getLevel() < currentNodesLevel) {
                if (subNode.getLevel() < currentNodesLevel)
                    currentNodesLevel = Integer.MAX_VALUE;
                subitems++;

                if (subNode.getOpened() == ST_CLOSED) {
                    // All following nodes with a higher level than this closed sub node are hidden.
                    currentNodesLevel = subNode.getLevel() + 1;
                }
            }
        }

        // Now we can check against the items shown
        if (subitems > visible.length - (nodeIndex + 1)) {
            // Ok, not all subitems are physical visible to the user, so we need to auto-scroll the tree
            int scrollBy = subitems - (visible.length - (nodeIndex + 1));
            // Scrolls just enough to show the sub items, at most 5 rows, and never so far that the
            // opened node leaves the top of the page. Example: 10 visible rows, node at row 7 and
            // 4 sub items: 4 > 2, so scrollBy is 4 - 2 = 2.
            if (scrollBy > 5)
                scrollBy = 5;

            // A step larger than the page falls back to one row.
            if (scrollBy > m_rowCount)
                scrollBy = 1;

            if (scrollBy > nodeIndex)
                scrollBy = nodeIndex;

            // Only change the top index in case the startIndexAt does not match the node index
            int startIndexAt = findItemPosition(node) - m_topIndex;
            if (startIndexAt > 0 && startIndexAt >= scrollBy)
                m_topIndex += scrollBy;
        }
    }

    /**
     * Clears this tree completely.
     */
    public void clear()
    {
        itemChanged();
        m_items.clear();
        m_selectedItem = null;
        m_selectedItems.clear();
        // Row count, listeners and dynamic properties are kept; only content, selection and scroll
        // position are reset.
        m_topIndex = 0;
    }

    // ////////////////////////////////////////////////////////////////////////
    // M A I N T A I N    S T A T E    M E T H O D S
    // ////////////////////////////////////////////////////////////////////////
    /**
     * Sets the indication for the selected node. This method should always be called to set
     * the selection. This is important that the data structure left always in a statefull state.
     *
     * @param  selectedItem   object to be selected
     */
    public void setSelectedItem(NODEInfo selectedItem)
    {
        itemChanged();

        // Same order as in setSelectedIndex: the old selection is reported to the NDO before it is
        // replaced. The item is not checked for membership in the tree, and null clears the
        // selection.
        clearSelectedInNDO();

        // Set the new selected item
        m_selectedItem = selectedItem;

        // Clear the selected items
        m_selectedItems.clear();

        // Make sure we add the selected item to the selected items after this. Ensures that the getter
        // method can find this as well.
        if (m_selectedItem != null) {
            m_selectedItems.put(m_selectedItem, m_selectedItem);

            setSelectedInNDO(m_selectedItem, true);
        }
    }


    /**
     * Registers another Selected Item in the internal data structure.
     *
     * @param selectedItem       the node to be added to the selection
     */
    public void addToSelection(NODEInfo selectedItem)
    {
        // Adds the node without touching m_selectedItem, the change index or the NDO; a null node
        // makes Hashtable.put throw.
        m_selectedItems.put(selectedItem, selectedItem);
    }


    /**
     * Sets the tree top position to view the passed item. All tree parts leading to the position passed by displayItem
     * will be expanded.
     *
     * @param   item  item to be viewed
     */
    public void displayItem(NODEInfo item)
    {
        if (!m_items.contains(item)) {
            ServerLog.append("E", "TREECollection.displayItem(): was asked to display item " +
                             "which is not part of the item colleciton; no tree reaction as consequence");
            return;
        }

        // First expand the tree according to the item stored.
        int beginAt = m_items.indexOf(item);
        int levelToCheck = item.getLevel();
        // Walking backwards, each first item shallower than the last one found is the next
        // ancestor, so the whole chain up to level 0 is opened. Example: an item at level 3 opens
        // its level 2, 1 and 0 ancestors.
        for (int i = beginAt - 1; i >= 0; i--) {
            NODEInfo nextToCheck = (NODEInfo) m_items.get(i);
            if (nextToCheck.getLevel() < levelToCheck) {
                nextToCheck.setOpened(ST_OPENED);
                levelToCheck = nextToCheck.getLevel();
            }
        }

        // Positions are counted among displayed nodes only, after the ancestors have been opened.
        Vector displayed = TreeUtil.findDisplayedNodes(m_items);
        int changePos = displayed.indexOf(item);

        // Nothing moves when the item is already on the current page. With row count 0 this test
        // never holds, and the top index becomes the item's displayed position.
        if (changePos >= m_topIndex && changePos < m_topIndex + m_rowCount) {}
        else {
            // Let us center the find.
            m_topIndex = changePos - (m_rowCount / 2);
            // Centering example: displayed position 40 and row count 10 give top index 35, which
            // is then clamped so the last page stays full.
            if (m_topIndex < 0)
                m_topIndex = 0;
            else if (m_topIndex > displayed.size() - m_rowCount) {
                m_topIndex = displayed.size() - m_rowCount;
            }
        }
    }

    /**
     * Combines the effects of method chains setSelectedItem and displayItem. This is just an alias for the sequence.
     *
     * @param  item  the item to be displayed and put into the selection as one and only selected item
     */
    public void selectAndDisplayItem(NODEInfo item)
    {
        setSelectedItem(item);
        displayItem(item);
    }

    /**
     * Retrieves the internal event indicator and resets it.
     *
     * @return   the event indicator
     */
    public boolean getParam1()
    {
        // Read-once: the indicator is reset on every call, so only the first read after
        // selectAndDisplayItem(item, true) sees true.
        boolean returnValue = m_triggerTextInput;
        m_triggerTextInput = false;
        return returnValue;
    }

    /**
     * Internal use..
     */
    public String getControl()
    {
        return "tree";
    }

    /**
     * Combines the effects of method chains setSelectedItem and displayItem and allows to trigger an event. This is just an
     * alias for the sequence {@link #selectAndDisplayItem(NODEInfo)}.
     *
     * @param  item      the item to be displayed and put into the selection as one and only selected item
     * @param  triggerTextInput  if "true", the event indicator returned by getParam1() is set
     */
    public void selectAndDisplayItem(NODEInfo item, boolean triggerTextInput)
    {
        // Set first, then consumed by the next getParam1 call.
        m_triggerTextInput = triggerTextInput;
        selectAndDisplayItem(item);
    }

    // /////////////////////////////////////////////////////////////////////////////
    // U T I L I T Y    M E T H O D S
    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Returns a List with tree nodes.
     *
     * @return java.util.List with nodes
     */
    public List findListOfTreeNodes()
    {
        // Returns the live internal list, not a copy: changes made to it bypass the change index
        // and the line refresh. addTopTree and the subtree methods read other trees through it.
        return m_items;
    }

    /**
     * Finds a TreeNode by caption and returns the node or null, if not found.
     *
     * @param   text  the text to read the trees nodes by
     *
     * @return   the searched tree node or <code>null</code> if node not found
     */
    public NODEInfo findTreeNodeByText(String text)
    {
        return findTreeNodeByText(text, -1);
    }

    /**
     * Finds a TreeNode by caption and returns the node or null, if not found.
     *
     * @param   text   the text to read the trees nodes by
     * @param   level  the level on the tree
     *
     * @return   the searched tree node or <code>null</code> if node not found
     */
    public NODEInfo findTreeNodeByText(String text, int level)
    {
        for (Iterator it = m_items.iterator(); it.hasNext();) {
            NODEInfo current = (NODEInfo) it.next();
            // Returns the first match in list order. A node whose text is null makes this throw,
            // and a null search text matches nothing. A negative level matches any level.
            if (current.getText().equals(text)) {
                if (level < 0 || current.getLevel() == level) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * Finds a TreeNode by text-id (internal id) and returns the node or null, if not found.
     *
     * @param   textid  the text id to read the trees nodes by
     *
     * @return   the searched tree node or <code>null</code> if node not found
     */
    public NODEInfo findTreeNodeByTextId(String textid)
    {
        return findTreeNodeByTextId(textid, -1);
    }

    /**
     * Finds a TreeNode by text-id (internal id) and returns the node or null, if not found.
     *
     * @param   textid  the text id to read the trees nodes by
     * @param   level  the level on the tree
     *
     * @return   the searched tree node or <code>null</code> if node not found
     */
    public NODEInfo findTreeNodeByTextId(String textid, int level)
    {
        for (Iterator it = m_items.iterator(); it.hasNext();) {
            NODEInfo current = (NODEInfo) it.next();
            String textId = current.getTextId();
            // Nodes without a text id never match.
            if (textId != null && textId.equals(textid)) {
                if (level < 0 || current.getLevel() == level) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * Returns the selected node of the tree.
     *
     * @return   the selected node or <code>null</code> if <b>no</b> node has been selected
     */
    public NODEInfo findSelectedItem()
    {
        return m_selectedItem;
    }

    /**
     * Updates the change index to the current time.
     */
    public void itemChanged()
    {
        // The change index is the current time in milliseconds, so two changes within the same
        // millisecond leave it unchanged; the paging methods increment it instead.
        m_changeIndex = new Date().getTime();
    }

    /**
     * Utility method to close all nodes.
     *
     */
    public void closeAllNodes()
    {
        itemChanged();
        for (Iterator it = m_items.iterator(); it.hasNext();) {
            NODEInfo current = (NODEInfo) it.next();
            if (current.getOpened() == ST_OPENED) {
                current.setOpened(ST_CLOSED);
            }
        }

        // End nodes are left as they are. The top index is reset because fewer nodes are displayed
        // afterwards.
        m_topIndex = 0;
    }

    /**
     * Utility method to open all nodes.
     *
     */
    public void openAllNodes()
    {
        itemChanged();
        for (Iterator it = m_items.iterator(); it.hasNext();) {
            NODEInfo current = (NODEInfo) it.next();

            if (current.getOpened() == ST_CLOSED) {
                current.setOpened(ST_OPENED);
            }
        }

        // Reset to the first page because the displayed positions shift.
        m_topIndex = 0;
    }

    /**
     * Finds the parent node of a node if possible or returns <code>null</code>.
     *
     * @param   node  the node whose father node should be returned
     *
     * @return   father node or null if <code>node</code> was a top node
     */
    public NODEInfo findParentNode(NODEInfo node)
    {
        // We search backwards from the current node for the
        // first node with a lower level.
        for (int i = findItemPosition(node) - 1; i >= 0; i--) {
            NODEInfo supposedParent = (NODEInfo) m_items.elementAt(i);

            // The first shallower item before the node is its father. Throws when the node is not
            // in the tree.
            if (supposedParent.getLevel() < node.getLevel()) {
                return supposedParent;
            }
        }

        return null;
    }

    /**
     * Search inside the tree for all child nodes of supernode.
     *
     * @param  supernode     the super node of all returned node
     * @return               array of NODEInfo objects with level + 1 below father
     */

    public NODEInfo[] findChildNodes(NODEInfo supernode)
    {
        int index = findItemPosition(supernode);
        Vector ret = new Vector();
        // Iterate through the nodes beginning from supernode+1 until we find a node with the
        // same or a lower level than the supernode
        for (int i = index + 1; i < m_items.size(); i++) {
            NODEInfo currNode = (NODEInfo) m_items.elementAt(i);

            // The scan stops at the end of the supernode's subtree; only direct children (level +
            // 1) are returned, and grandchildren are skipped.
            if (currNode.getLevel() <= supernode.getLevel())
                break;

            if (currNode.getLevel() == supernode.getLevel() + 1)
                ret.addElement(currNode);
        }

        NODEInfo[] rRet = new NODEInfo[ret.size()];
        ret.copyInto(rRet);
        return rRet;
    }

    /**
     * Returns the top nodes of this tree.
     *
     * @return   array with top nodes or length 0 for an empty tree
     */
    public NODEInfo[] findTopNodes()
    {
        ArrayList tops = new ArrayList();
        for (int i = 0; i < m_items.size(); i++) {
            NODEInfo currNode = (NODEInfo) m_items.elementAt(i);
            if (currNode.getLevel() == 0) {
                tops.add(currNode);
            }
        }

        NODEInfo[] tns = new NODEInfo[tops.size()];
        tops.toArray(tns);
        return tns;
    }

    /**
     * Checks whether an item is selected or not.
     *
     * @param   item      the item to be checked
     *
     * @return   <code>true</code> or <code>false</code>
     */
    public boolean checkIfItemIsSelected(NODEInfo item)
    {
        if (item == m_selectedItem)
            return true;

        return m_selectedItems.containsKey(item);
    }

    /**
     * Returns the index of the selected nodes.
     *
     * @return Indices for the selected nodes, or empty array if no node has been selected
     */
    public ItemIndex[] getSelectedItemIndices()
    {
        NODEInfo[] selectedNodes = findSelectedItems();
        ItemIndex[] retIndices = new ItemIndex[selectedNodes.length];
        int index;
        for (int i = 0; i < selectedNodes.length; i++) {
            // Indexes follow the same rule as getSelectedIndex: page-relative with a row count,
            // m_items positions without one.
            if (m_rowCount > 0) {
                index = TreeUtil.findDisplayedIndex(m_items, selectedNodes[i], m_topIndex, m_rowCount);
            }
            else {
                // Hey in case we have no rowCount we must assume that m_topIndex is zero so we can check all items
                index = m_items.indexOf(selectedNodes[i]);
            }
            retIndices[i] =new ItemIndex(index);
        }

        return retIndices;
    }

    /**
     * Gets the selected items.
     *
     * @return   array of selected item objects
     */
    public NODEInfo[] findSelectedItems()
    {
        NODEInfo[] retItems = new NODEInfo[m_selectedItems.size()];
        Enumeration itemEnum = m_selectedItems.elements();
        Hashtable elLookup = new Hashtable();

        // Convert the flat-table into a filtered hashtable for easier manipulation
        int i = 0;
        while (itemEnum.hasMoreElements()) {
            NODEInfo currEl = (NODEInfo) itemEnum.nextElement();
            elLookup.put(currEl, currEl);
            i++;
        }

        // Walking m_items returns the selection in tree order, not in the Hashtable's order.
        // Entries no longer in the tree leave null slots at the end of the array, which is sized
        // from the table.
        i = 0;
        List items = findListOfTreeNodes();
        for (int j = 0; j < items.size(); j++) {
            if (elLookup.get(items.get(j)) != null) {
                if (i == 0 || i < retItems.length)
                    retItems[i++] = (NODEInfo) items.get(j);
            }
        }

        return retItems;
    }


    /**
     * Allows to control the CTRL selection key to hold some elements in a multiselection tree. Simulates the operation
     * a user could trigger by holding the CTRL key pressed and clicking on a tree node once.
     *
     * @param  index   implied index of item to add or remove in case it is already part of the selection
     */
    public void setCtrlSelectIndex(int index)
    {
        setCtrlSelectedIndex(index, false);
    }

    /**
     * Allows to control the CTRL selection key to hold some elements in a multiselection tree. Simulates the operation
     * a user could trigger by holding the CTRL key pressed and clicking on a tree node once.
     *
     * @param  index         implied index of tree element to be clicked on (zero-based index related to scroll position)
     * @param  topIndexAware if "true", the index is related only to the visible items (with respect to the current scroll
     * position), otherwise it is related to the complete collection of nodes
     */
    private void setCtrlSelectedIndex(int index, boolean topIndexAware)
    {
        itemChanged();

        int givenIndex = index;

        // Check boundaries only if a row count is set and we are asked to be aware of the top index
        if (topIndexAware) {
            if (m_rowCount > 0) {
                if (m_topIndex + index >= m_items.size())
                    index = m_items.size() - 1;
            }

            // Can we check this even if no row count is set?
            if (m_rowCount <= 0) {
                if (index >= m_items.size())
                    index = m_items.size() - 1;
            }
        }
        else {
            if (index >= m_items.size())
                index = m_items.size() - 1;
        }

        // A negative given index selects position 0.
        if (givenIndex < 0)
            index = 0;

        if (m_rowCount > 0) {
            // -1 is passed as the top index when the index counts from the start of the tree
            // rather than from the page.
            m_selectedItem = (NODEInfo) TreeUtil.findSelectedNode(m_items, topIndexAware ? m_topIndex : -1, index);
        }
        else {
            // Hey in case we have no rowCount we must assume that m_topIndex is zero so we can check all items
            m_selectedItem = (NODEInfo) m_items.elementAt(index);
        }

        // Ctrl-click toggles. An already selected node is deselected and m_selectedItem becomes
        // null; otherwise the node is added and the rest of the selection is kept.
        if (m_selectedItems.containsKey(m_selectedItem)) {
            // Ok, we need to deselect this item
            setSelectedInNDO(m_selectedItem, false);
            m_selectedItems.remove(m_selectedItem);
            m_selectedItem = null;
        }
        else {
            setSelectedInNDO(m_selectedItem, true);
            m_selectedItems.put(m_selectedItem, m_selectedItem);
        }
    }

    /***
     * Allows to control the CTRL selection key to hold some elements in a multiselection tree.
     *
     * @param   index    index of the tree element to be clicked on, relative to the current scroll position
     */
    public void setCtrlSelectedIndex(int index)
    {
        setCtrlSelectedIndex(index, true);
    }

    /**
     * Allows to control the SHIFT selection key to hold some elements in a multiselection tree. Simulates the operation
     * a user could trigger by holding the SHIFT and clicking on a tree node to mark all nodes between the currently
     * selected one and the one which might be pointed with the mouse currently.
     *
     * @param  index         implied index of tree element to be clicked on, related to the complete collection of nodes
     */
    public void setShiftSelectIndex(int index)
    {
        setShiftSelectedIndex(index, false);
    }

    /**
     * Allows to control the SHIFT selection key to hold some elements in a multiselection tree. Simulates the operation
     * a user could trigger by holding the SHIFT and clicking on a tree node to mark all nodes between the currently
     * selected one and the one which might be pointed with the mouse currently.
     *
     * @param  index         implied index of tree element to be clicked on
     * @param  topIndexAware if "true", the index is related only to the visible items (with respect to the current scroll
     * position), otherwise it is related to the complete collection of nodes
     */
    private void setShiftSelectedIndex(int index, boolean topIndexAware)
    {
        // Without a selection the first item becomes the anchor; an empty tree makes get(0) throw.
        if (m_selectedItem == null) {
            m_selectedItem = (NODEInfo) m_items.get(0);
        }

        itemChanged();

        int givenIndex = index;
        NODEInfo thisOneSelected = m_selectedItem;

        // Check boundaries only if a row count is set and we are asked to be aware of the top index
        if (topIndexAware) {
            if (m_rowCount > 0) {
                if (m_topIndex + index >= m_items.size())
                    index = m_items.size() - 1;
            }

            // Can we check this even if no row count is set?
            if (m_rowCount <= 0) {
                if (index >= m_items.size())
                    index = m_items.size() - 1;
            }
        }
        else {
            if (index >= m_items.size())
                index = m_items.size() - 1;
        }

        if (givenIndex < 0)
            index = 0;

        clearSelectedInNDO();

        if (m_rowCount > 0) {
            m_selectedItem = (NODEInfo) TreeUtil.findSelectedNode(m_items, topIndexAware ? m_topIndex : -1, index);
        }
        else {
            // Hey in case we have no rowCount we must assume that m_topIndex is zero so we can check all items
            m_selectedItem = (NODEInfo) m_items.elementAt(index);
        }

        // Now mark everything between thisOneSelected and this.m_selectedItem
        int selectedIndex = findItemPosition(thisOneSelected);
        int currentIndex = findItemPosition(m_selectedItem);
        // The range runs between anchor and target in m_items order, both ends included, whichever
        // comes first.
        int startAt = selectedIndex;
        int endAt = currentIndex;
        if (currentIndex < selectedIndex) {
            startAt = currentIndex;
            endAt = selectedIndex;
        }

        // Clear the previous selection first
        boolean inSubTree = false;
        int subTreeLevel = -1;
        m_selectedItems.clear();

        // Descendants of closed nodes are hidden and not selected: after a closed node, everything
        // deeper is skipped until a node at its level or above appears. Example: A(0, closed),
        // a1(1), B(0, opened), b1(1) selects A, B and b1.
        for (int i = startAt; i <= endAt; i++) {
            NODEInfo currNode = (NODEInfo) m_items.get(i);
            if (!inSubTree) {
                m_selectedItems.put(currNode, currNode);
                setSelectedInNDO(currNode, true);

                // Nodes below a collapsed node are skipped
                if (currNode.m_opened == ST_CLOSED) {
                    inSubTree = true;
                    subTreeLevel = currNode.m_level;
                }
            }
            else {
                if (currNode.m_level <= subTreeLevel) {
                    m_selectedItems.put(currNode, currNode);
                    setSelectedInNDO(currNode, true);

                    if (currNode.m_opened == ST_CLOSED) {
                        subTreeLevel = currNode.m_level;
                    }
                    else {
                        inSubTree = false;
                    }
                }
            }
        }
    }

    /**
     * Allows to control the SHIFT selection key to hold some elements in a multiselection tree. Simulates the operation
     * a user could trigger by holding the SHIFT and clicking on a tree node to mark all nodes between the currently
     * selected one and the one which might be pointed with the mouse currently.
     *
     * @param  index         implied index of tree element to be clicked on (relative position beneath the current scroll position)
     */

    public void setShiftSelectedIndex(int index)
    {
        setShiftSelectedIndex(index, true);
    }


    /**
     * Finds the position inside the internal list of the passed node. In case the node is not part of the list, a runtime
     * exception will be thrown.
     *
     * @param node          the node to returned the position for
     */
    protected int findItemPosition(NODEInfo node)
    {
        int position = m_items.indexOf(node);
        // Membership is decided by Vector.indexOf. A null node ends in a NullPointerException
        // while the message is built.
        if (position < 0)
            throw new RuntimeException("The item (\"" + node.getText() + "\") does not exist inside the tree management");

        return position;
    }



    /*
     * Code to handle the line information.
     */
    private void refreshLineInfo()
    {
        // Line data is derived only for trees built with withLines; otherwise m_childInfo and the
        // line info of the nodes are left as they are.
        if (!m_withLines)
            return;

        NODEInfo[] allItems = new NODEInfo[m_items.size()];
        m_items.copyInto(allItems);
        // m_items is a flat pre-order list: a node's descendants are the items that directly
        // follow it with a higher level, so every value here is found by scanning forward. Each
        // node gets one character per level, matching the LI_ constants: for A(0), B(1), D(2),
        // C(1), node B gets "3", D gets "12" and C gets "2".
        for (int i = 0; i < allItems.length; i++) {
            // m_childInfo is "1" when the next item is deeper, so the node has at least one child,
            // and "0" otherwise, including for the last item.
            if (i + 1 < allItems.length &&
                    allItems[i + 1].m_level > allItems[i].m_level) {
                // The next node is a child of this node
                allItems[i].m_childInfo = "1";
            }
            else
                allItems[i].m_childInfo = "0";

            // Now let us check, where we need to set the lines.
            // - Important to search forwards, as the levels might change by multiple element
            String lineInfo = "";
            for (int j = 0; j < allItems[i].getLevel(); j++) {
                // Check whether we are at the last position already
                if (j != allItems[i].getLevel() - 1) {
                    // we need to put a vertical line on if there is an element
                    // belonging to father with same level after the current one
                    boolean putVertical = false;

                    if (i + 1 < allItems.length) {
                        for (int k = i + 1; k < allItems.length; k++) {
                            if (allItems[k].getLevel() == j + 1) {
                                putVertical = true;
                                break;
                            }
                            else if (allItems[k].getLevel() <= j) {
                                break;
                            }
                        }
                    }

                    if (putVertical) {
                        lineInfo += "1";
                    }
                    else
                        lineInfo += "0";
                }
                else {
                    // We are at the last position in case we need to check whether there are
                    // nodes of the same level
                    boolean putVertical = false;

                    // In the node's own column, "3" means a later sibling at the same level
                    // follows before any shallower node, and "2" means this is the last child of
                    // its father.
                    if (i + 1 < allItems.length) {
                        for (int k = i + 1; k < allItems.length; k++) {
                            // We need to check whether there are nodes with the same level
                            // before there is one with a lower level
                            if (allItems[i].getLevel() == allItems[k].getLevel()) {
                                putVertical = true;
                                break;
                            }
                            else if (allItems[i].getLevel() > allItems[k].getLevel()) {
                                break;
                            }
                        }
                    }

                    if (putVertical) {
                        // There are following elements with the same level.
                        lineInfo += "3";
                    }
                    else
                        lineInfo += "2";
                }
            }

            allItems[i].setLineInfo(lineInfo);
        }
    }

    /**
     * Implements tree paging navigation event functionality.  This is a responsibility of the
     * back-end of the presentation server, which knows about the length of the tree list and which owns
     * the elements in the list.<p>
     * Simulates, that a logical event will occur when the user clicks on the "first page" button
     * in the navigation area of the tree.
     */
    public void onFirstPage()
    {
        // Paging bumps the change index by one rather than taking the time, so each click yields a
        // new value.
        m_changeIndex++;
        m_topIndex = 0;
    }

    /**
     * Implements tree paging navigation event functionality.  This is a responsibility of the
     * back-end of the presentation server, which knows about the length of the tree list and which owns
     * the elements in the list.<p>
     * Simulates, that a logical event will occur when the user clicks on the "previous page" button
     * in the navigation area of the tree.  The top index of the tree is decreased by row count.
     */
    public void onPageUp()
    {
        m_changeIndex++;
        m_topIndex -= m_rowCount;

        if (m_topIndex < 0)
            m_topIndex = 0;
    }

    /**
     * Implements tree paging navigation event functionality.  This is a responsibility of the
     * back-end of the presentation server, which knows about the length of the tree list and which owns
     * the elements in the list.<p>
     * Simulates, that a logical event will occur when the user clicks on the "next page" button
     * in the navigation area of the tree.  The top index of the tree is increased by row count.
     */
    public void onPageDown()
    {
        m_changeIndex++;
        Vector gotoPosItems = TreeUtil.findDisplayedNodes(m_items);
        // Moves only when displayed nodes remain beyond the page, and clamps so the last page is
        // full: 25 displayed nodes, row count 10 and top index 10 give 15, not 20.
        if (gotoPosItems.size() > m_topIndex + m_rowCount) {
            m_topIndex += m_rowCount;
            if (m_topIndex > gotoPosItems.size() - m_rowCount) {
                m_topIndex = gotoPosItems.size() - m_rowCount;
            }
        }
    }

    /**
     * Implements tree paging navigation event functionality.  This is a responsibility of the
     * back-end of the presentation server, which knows about the length of the tree list and which owns
     * the elements in the list.<p>
     *
     * Simulates, that a logical event will occur when the user clicks on the "last page" button
     * in the navigation area of the tree.  The top index of the tree is changed in the way that
     * the tree displays the last elements of the current list.<p>
     */
    public void onLastPage()
    {
        m_changeIndex++;
        Vector gotoPosItems = TreeUtil.findDisplayedNodes(m_items);
        if (gotoPosItems.size() > m_topIndex + m_rowCount) {
            // Example: 25 displayed nodes and row count 10 give top index 15. Nothing changes when
            // the last page is already shown.
            m_topIndex = gotoPosItems.size() - m_rowCount;
        }
    }

    /**
     * Checks whether there are more elements beneath the current page.
     *
     * @return   <code>true</code> if the return button should be visible or <code>false</code> for invisible
     */
    public boolean getOnPageDownVis()
    {
        return TreeUtil.findDisplayedNodes(m_items).size() > m_topIndex + m_rowCount;
    }

    /**
     * Checks whether there are more elements before the current page.
     *
     * @return   <code>true</code> if the return button should be visible or <code>false</code> for invisible
     */
    public boolean getOnPageUpVis()
    {
        return m_topIndex != 0;
    }

    /**
     * Registers a listener which listens for changes of grid column header.
     *
     * @param   listener  the listener to be set for this tree
     */
    public void registerGridColHeaderChangeListener(IGRIDCOLHEADERChangeListener listener)
    {
        // Only one listener is held, and registering replaces the previous one;
        // addGridColHeaderChangeListener behaves the same.
        m_gridColHeaderListener = listener;
    }

    /**
     * Registers a listener which listens for changes of grid column header.
     *
     * @param   listener  the listener to be set for this tree
     */
    public void addGridColHeaderChangeListener(IGRIDCOLHEADERChangeListener listener)
    {
        m_gridColHeaderListener = listener;
    }

    /**
     * Finds the names of all dynamic access properties.<p>
     *
     * @return  array filled with all property names<br>
     */
    public String[] findDynamicAccessProperties()
    {
        // All keys are Strings because they come from setPropertyValue; the order is the
        // Hashtable's.
        Object[] accessElements = m_dynamicProps.keySet().toArray();
        String[] dynamicProps = new String[accessElements.length];
        for (int i = 0; i < dynamicProps.length; i++)
            dynamicProps[i] = (String) accessElements[i];

        return dynamicProps;
    }

    /**
     * Returns the class type of a dynamic property; always <code>null</code> here.
     *
     * @param   refProp       reference name of property
     *
     * @return  <code>null</code>
     */
    public Class getClassForProperty(String refProp)
    {
        return null;
    }

    /**
     * Call of a method; does nothing here.
     */
    public void invokeMethod(String refProp)
    {

    }

    /**
     * Retrieves dynamic property value by name.
     *
     * @return   value as Object
     */
    public Object getPropertyValue(String refProp)
    {
        return m_dynamicProps.get(refProp);
    }

    /**
     * Sets dynamic property value by name. Setting a non-empty "sortStatusFor" property sorts the tree.
     */
    public void setPropertyValue(String refProp, Object value)
    {
        // Check whether this is the sort monitor
        if (refProp.startsWith("sortStatusFor") && value != null && !value.equals("")) {
            // Set all other props to empty string
            String[] sortProps = findDynamicAccessProperties();
            // Only one column carries a sort status. All sort status entries are blanked first,
            // and the new value is stored at the end, after the sort, so this entry survives.
            for (int i = 0; i < sortProps.length; i++) {
                if (sortProps[i].startsWith("sortStatusFor")) {
                    m_dynamicProps.put(sortProps[i], "");
                }
            }

            // Now we need to find out the name used to sort and whether
            // we need to sort ascending or descending
            String column = refProp.substring("sortStatusFor".length(), refProp.length());
            // Example: sortStatusForName sorts by name. An empty column suffix makes substring
            // throw here.
            if (m_javaNotationForSortprop) {
                // Transfer the first letter to lowercase like e.g. ReferSubjectStartedDateAndTime
                // to referSubjectStartedDateAndTime
                column = StringMgmt.toLowerCase(column.substring(0, 1)) +
                         column.substring(1, column.length());
            }

            boolean isAscending = false;
            // Only the value "false" yields true as the sort flag; any other non-empty value
            // yields false.
            if (value.equals("false")) {
                isAscending = true;
            }

            sortItems(column, isAscending);
        }

        // An empty sort status is stored without sorting; a null value makes Hashtable.put throw.
        m_dynamicProps.put(refProp, value);
    }

    /**
     * Returns all displayed items no matter how many rows get displayed.
     *
     * @return all displayed items
     */
    protected Object[] getAllItems()
    {
        // Check whether the listener implementation prepared all items already
        if (m_arrayInfoListener != null) {
            // The listener is asked to prepare everything only when some item is still a null
            // item. The result holds displayed nodes only, regardless of the row count.
            if (checkIfNullInArray(m_items.toArray())) {
                // Ok, the items are not prepared - we need to prepare all elements now.
                m_arrayInfoListener.prepareAllItems(this);
            }
        }

        Vector ret = TreeUtil.findDisplayedNodes(m_items);
        return ret.toArray();
    }
    
    /**
     * Retrieves the grid headers internal access values and builds a GRIDCOLHEADERInfo array out of it.
     * 
     * @return New GRIDCOLHEADERInfo array filled appropriate
     */
    protected GRIDCOLHEADERInfo[] findGridColHeaderInfo()
    {
        Vector infoVec = new Vector();
        Enumeration openList = m_dynamicProps.keys();
        while (openList.hasMoreElements()) {
            String currEl = (String) openList.nextElement();
            // Each column is described by columnIndexFor<propref> and columnWidthFor<propref>. The
            // index must be a numeric String or parseInt throws; a width that is not set is passed
            // as null.
            if (currEl.startsWith("columnIndexFor")) {
                String propref = currEl.substring("columnIndexFor".length(), currEl.length());
                String index = (String) m_dynamicProps.get(currEl);
                GRIDCOLHEADERInfo currInfo = new GRIDCOLHEADERInfo(Integer.parseInt(index), propref,
                                                                   (String) m_dynamicProps.get("columnWidthFor" + propref));

                infoVec.add(currInfo);
            }
        }

        // OK, sort by column index
        VectorUtil.sortVector(infoVec, "columnIndex", true);
        // The array is sorted by column index, ascending.
        GRIDCOLHEADERInfo[] retList = new GRIDCOLHEADERInfo[infoVec.size()];
        infoVec.copyInto(retList);

        return retList;
    }

    /**
     * Retrieves the grid headers internal access values and builds a GRIDCOLHEADERInfo for the context menu access.
     *
     * @return New GRIDCOLHEADERInfo filled appropriate, or <code>null</code> if "param1" is not set
     */
    protected GRIDCOLHEADERInfo findGridColHeaderInfoContextMenu()
    {
        String propref = (String) m_dynamicProps.get("param1");
        if (propref == null)
            return null;

        // param1 names the column. Without a columnIndexFor entry for it, parseInt(null) throws
        // NumberFormatException.
        String index = (String) m_dynamicProps.get("columnIndexFor" + propref);
        GRIDCOLHEADERInfo currInfo = new GRIDCOLHEADERInfo(Integer.parseInt(index), propref,
                                                           (String) m_dynamicProps.get("columnWidthFor" + propref));
        return currInfo;
    }

    /**
     * Sets the widths of all specified grid-col-header elements. All attributes on the single objects as like the according
     * reference property must be set.
     *
     * @param   headerInfo      list of values to be set inside the grid column headers; the width is used as value
     */
    public void restoreGridColHeaderWidths(GRIDCOLHEADERInfo[] headerInfo)
    {
        if (headerInfo == null || headerInfo.length == 0) {
            ServerLog.append("D",
                             "TREECollection.restoreGridColHeaderWidths ignores call - passed values are null!");
            return;
        }

        for (int i = 0; i < headerInfo.length; i++) {
            // The loop stops at the first invalid entry; widths set before it remain set.
            if (headerInfo[i] == null)
                throw new RuntimeException("array item at index " + i + " is null");
            String propref = headerInfo[i].getPropref();
            if (propref == null || propref.length() == 0)
                throw new RuntimeException("REFPROP is not set (index " + i + ")");
            // Widths are stored as Strings through setPropertyValue, so 120 is stored as "120";
            // the columnWidthFor prefix never triggers a sort.
            setPropertyValue("columnWidthFor" + propref, "" + headerInfo[i].getWidth());
        }
    }

    /**
     * Simulates the behavior in case of a column grid header move event and returns the new array positions to the user.
     */
    public void reactOnGridColHeaderMove()
    {
        if (m_gridColHeaderListener != null) {
            GRIDCOLHEADERInfo[] arrayInfo = findGridColHeaderInfo();
            m_gridColHeaderListener.reactOnMove(this, arrayInfo);
        }
    }

    /**
     * Simulates the behavior in case of a column grid header resize event and returns the new array positions to the user.
     */
    public void reactOnGridColHeaderResize()
    {
        if (m_gridColHeaderListener != null) {
            GRIDCOLHEADERInfo[] arrayInfo = findGridColHeaderInfo();
            m_gridColHeaderListener.reactOnResize(this, arrayInfo);
        }
    }

    /**
     * Simulates the behavior in case of a column grid header context menu request and passes the information about
     * the column concerned to the listener.
     */
    public void reactOnGridColHeaderContextMenuRequest()
    {
        if (m_gridColHeaderListener != null) {
            GRIDCOLHEADERInfo info = findGridColHeaderInfoContextMenu();
            m_gridColHeaderListener.reactOnContextMenuRequest(this, info);
        }
    }

    /**
     * Simulates the behavior in case of a colum grid header double click event and returns the information about the column
     * concerned to the user.
     */
    public void reactOnGridColHeaderDoubleClick()
    {
        if (m_gridColHeaderListener != null) {
            GRIDCOLHEADERInfo param1 = findGridColHeaderInfoContextMenu();

            if (param1 != null) {
                GRIDCOLHEADERInfo[] arrayInfo = findGridColHeaderInfo();
                // Indexing by column index works only when the indexes run from 0 to n-1 without
                // gaps, because only then does a column's position in the sorted array equal its
                // index.
                GRIDCOLHEADERInfo gridClicked = arrayInfo[param1.getColumnIndex()];

                m_gridColHeaderListener.reactOnDoubleClick(this, gridClicked, arrayInfo);
            }
        }
    }

    /**
     * Sorts all nodes on this tree no matter what node level they are. The sort is done by using a VectorUtil method, so the
     * rules and implications which result from this are the same.
     *
     * @param propref        the reference property of the tree
     * @param descending     defines the sorting direction for the given column
     */
    protected void sortItems(String propref, boolean descending)
    {
        // Sorting is skipped when the NDO vetoes it, but onSortItemsFinished is called in either
        // case.
        if (onSortItemsStart(propref, descending)) {
            // Check whether the listener implementation prepared all items already
            if (m_arrayInfoListener != null) {
                // The listener might help to initialise some values
                if (checkIfNullInArray(m_items.toArray()))
                    m_arrayInfoListener.prepareAllItems(this);
            }

            // We keep track of the open states here.
            Hashtable keepOpenState = new Hashtable();
            // Open states are saved and restored afterwards because the remove and re-add steps
            // may alter them. The same node objects are reinserted, so every lookup in the restore
            // loop finds its saved state.
            for (int i = 0; i < m_items.size(); i++) {
                NODEInfo currNode = (NODEInfo) m_items.get(i);
                keepOpenState.put(currNode, new Integer(currNode.getOpened()));
            }

            // Keep the selection
            Vector keepSelection = new Vector();
            // The selection must be saved because removeSubTree goes through removeNode, which
            // drops the removed nodes from m_selectedItems and m_selectedItem.
            Enumeration selEnum = m_selectedItems.elements();
            while (selEnum.hasMoreElements()) {
                keepSelection.add((NODEInfo) selEnum.nextElement());
            }

            // find all top nodes and sort them
            NODEInfo[] topNodes = findTopNodes();
            for (int i = 0; i < topNodes.length; i++) {
                sortItemsInternally(propref, descending, topNodes[i]);
            }

            // Sort the top nodes themselves if there is more than one
            if (topNodes.length > 1) {
                Vector toSort = new Vector();
                for (int i = 0; i < topNodes.length; i++) {
                    toSort.add(topNodes[i]);
                }

                VectorUtil.sortVector(toSort, propref, descending, m_sortLocale);

                // We will have to remove the complete subtree, store it and insert it again
                // at the new position
                Hashtable subTreesOfTop = new Hashtable();
                for (int i = 0; i < toSort.size(); i++) {
                    NODEInfo currNode = (NODEInfo) toSort.get(i);
                    // Each subtree is removed with its top rebased to level 0 and later reinserted
                    // as one block.
                    subTreesOfTop.put(currNode, removeSubTree(currNode));
                }

                for (int i = 0; i < toSort.size(); i++) {
                    // Each tree is inserted at the top in turn, so the final order of the top
                    // nodes is the reverse of toSort's order; sortItemsInternally uses the same
                    // scheme below each node.
                    addTopTree((TREECollection) subTreesOfTop.get(toSort.get(i)), true);
                }
            }

            // Jump back to the original state
            for (int i = 0; i < m_items.size(); i++) {
                NODEInfo currNode = (NODEInfo) m_items.get(i);
                currNode.setOpened(((Integer) keepOpenState.get(currNode)).intValue());
            }

            // Now let us see whether there was a selection
            for (int i = 0; i < keepSelection.size(); i++) {
                NODEInfo selItem = (NODEInfo) keepSelection.get(i);
                // The Hashtable's enumeration order decides which saved node comes first. That
                // node is marked selected directly; the others are added through a page-relative
                // ctrl selection.
                if (i == 0)
                    selItem.setSelected(true);
                else {
                    int index = TreeUtil.findDisplayedIndex(m_items, selItem, m_topIndex, m_rowCount);
                    setCtrlSelectedIndex(index);
                }
            }
        }
        // Called even when the sort was vetoed; onSortItemsFinished passes the negated flag on to
        // onSortPost.
        onSortItemsFinished(propref, descending);
    }

    // Sorts the items beneath a given node
    private void sortItemsInternally(String propref, boolean ascending, NODEInfo node)
    {
        Vector toSort = new Vector();

        // The recursion sorts the deepest levels first, so each child subtree is already in order
        // when it is moved as a block.
        NODEInfo[] subNodes = findChildNodes(node);
        for (int i = 0; i < subNodes.length; i++) {
            // Sort the nodes beneath
            sortItemsInternally(propref, ascending, subNodes[i]);

            toSort.add(subNodes[i]);
        }

        if (subNodes.length > 1) {
            // Now we simply sort the vector and reorganize the list
            VectorUtil.sortVector(toSort, propref, ascending, m_sortLocale);

            // We will have to remove the complete subtree, store it and insert it again
            // at the new position
            Hashtable subTreesOfTop = new Hashtable();
            for (int i = 0; i < subNodes.length; i++) {
                // Levels survive the round trip: a child at level 2 under a node at level 1 is
                // rebased to 0 by removeSubTree and raised back to 2 by addSubTree.
                subTreesOfTop.put(subNodes[i], removeSubTree(subNodes[i]));
            }

            for (int i = 0; i < toSort.size(); i++) {
                // directlyBelow puts each subtree right under the node, so the last one inserted
                // ends up first.
                addSubTree((TREECollection) subTreesOfTop.get(toSort.get(i)), node, true);
            }
        }
    }

    /**
     * Deselects the current selection in the NDO if this is an NDOTREECollection.
     */
    private void clearSelectedInNDO()
    {
        // Only NDOTREECollection subclasses forward selection changes; for plain trees this does
        // nothing.
        if (!(this instanceof NDOTREECollection))
            return;

        // m_selectedItem is deselected separately because it can be set without being in
        // m_selectedItems, as with the shift-selection anchor.
        if (m_selectedItem != null) {
            ((NDOTREECollection) this).setSelectedInNDO(m_selectedItem, false);
        }
        Enumeration selEnum = m_selectedItems.keys();
        while (selEnum.hasMoreElements()) {
            NODEInfo currEl = (NODEInfo) selEnum.nextElement();
            ((NDOTREECollection) this).setSelectedInNDO(currEl, false);
        }
    }

    /**
     * Passes the selection state of a node to the NDO if this is an NDOTREECollection.
     */
    private void setSelectedInNDO(NODEInfo node, boolean selected)
    {
        if (!(this instanceof NDOTREECollection))
            return;
        ((NDOTREECollection) this).setSelectedInNDO(node, selected);
    }

    /**
     * Asks the NDO whether sorting may start; always true if this is no NDOTREECollection.
     */
    private boolean onSortItemsStart(String prop, boolean desc)
    {
        // Plain trees always allow sorting.
        if (!(this instanceof NDOTREECollection))
            return true;
        return ((NDOTREECollection) this).onSortPre(prop, desc);
    }

    /**
     * Informs the NDO that sorting has finished if this is an NDOTREECollection.
     */
    private void onSortItemsFinished(String prop, boolean desc)
    {
        if (!(this instanceof NDOTREECollection))
            return;

        ((NDOTREECollection) this).onSortPost(prop, !desc);
    }

    /**
     * Checks whether the array contains a tree node which is a null item.
     *
     * @param   values     items to be checked
     *
     * @return  "true" if at least one ISSSTREENodeInfo in the array is a null item, "false" if not
     */
    private boolean checkIfNullInArray(Object[] values)
    {
        for (int i = 0; i < values.length; i++) {
            // Items that do not implement ISSSTREENodeInfo are never reported as null items.
            if (values[i] instanceof ISSSTREENodeInfo) {
                ISSSTREENodeInfo treeNodeInfo = (ISSSTREENodeInfo) values[i];
                if (treeNodeInfo.isNullItem())
                    return true;
            }
        }
        return false;
    }

    /**
     * Abstract base class for tree nodes.
     */
    public abstract static class TREENODEInfo extends NODEInfo
    {
        /**
         * Constructor.
         */
        public TREENODEInfo(String v)
        {
            super(v);
        }
    }


    /**
     * Inner and not static, so each instance belongs to the tree that created it.
     */
    public class ItemIndex
    {
        int m_index;

        public ItemIndex(int i)
        {
            m_index = i;
        }

        public int getIndex()
        {
            return m_index;
        }

        public void setIndex(int index)
        {
            m_index = index;
        }

    }

}
