/*
 * Builds one entry of the workplace tree's popup menu and carries out its action. Either init form
 * sets the entry's label and icon, from the per-command tables or from explicit values, and stores
 * the workplace, tree, selected nodes, target node and topic for later use. reactOnSelect then
 * picks the action by comparing the entry's current text with each command's table label. The show
 * commands open the first selected node's activity URL, and paste empties the listener's clipboard
 * into the first selected node. Cut, remove and move first check that each selected node's
 * selected descendants form a closed block, then drop nodes that lie inside an already kept
 * selected node, and act on the rest.
 */
package com.zallador.cis.workplace;

import com.zallador.cis.popups.PopupOKModel;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.MENUNODEInfo;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;

import java.util.List;
import java.util.Vector;

/**
 * Represents the Popup Menu in the Workplace
 */
public abstract class MFMenuNodeInfoBase extends MENUNODEInfo
{
    /**
     * The CMDID_ values are indexes into both m_cmds and m_images, so the two arrays must keep
     * this order and their twelve entries.
     */
    public static final int CMDID_SHOW = 0;
    public static final int CMDID_SHOW_CONTENT_FRAME = 1;
    public static final int CMDID_SHOW_NEW_WINDOW = 2;
    public static final int CMDID_REMOVE = 3;
    public static final int CMDID_REMOVEALL = 4;
    public static final int CMDID_REFRESHTOPIC = 5;
    public static final int CMDID_CUT = 6;
    public static final int CMDID_PASTE = 7;
    public static final int CMDID_MOVEASFIRST = 8;
    public static final int CMDID_MOVEASLAST = 9;
    public static final int CMDID_MOVEBEFORE = 10;
    public static final int CMDID_MOVEBEHIND = 11;

    /**
     * Labels are per instance and double as command keys: reactOnSelect finds the command by
     * comparing getText() with these strings, so two commands given the same label would both run
     * the first matching branch. "Show" has no branch, so choosing it only runs the selection
     * check and the subtree filtering.
     */
    private String m_cmds[] =
    {
        "Show",
        "...in content frame",
        "...in new browser window",
        "Remove",
        "Remove All Nodes",
        "Refresh View",
        "Cut",
        "Paste",
        "Move As First",
        "Move as Last",
        "Move infront",
        "Move behind"
    };
    /**
     * Icon paths at the same indexes as m_cmds; index 0 has an empty path.
     */
    private String m_images[] =
    {
        "",
        "../HTMLBasedGUI/images/fvh_date.gif",
        "../HTMLBasedGUI/images/fvh_date.gif",
        "../HTMLBasedGUI/images/remove.gif",
        "../HTMLBasedGUI/images/remove.gif",
        "../HTMLBasedGUI/images/refresh.gif",
        "../HTMLBasedGUI/images/cut.gif",
        "../HTMLBasedGUI/images/paste.gif",
        "../HTMLBasedGUI/images/moveTop.gif",
        "../HTMLBasedGUI/images/moveBottom.gif",
        "../HTMLBasedGUI/images/moveTop.gif",
        "../HTMLBasedGUI/images/moveBottom.gif",
    };


    /**
     * Constructor of class MFMenuNodeInfoBase.
     * @param listener The listener who get the manage menu events.
     */
    protected MFMenuNodeInfoBase(MFEventListenerBase listener)
    {
        // Paste reads clipboard items from this listener and cut adds removed subtrees to it.
        m_eventListener = listener;
    }


    /**
     * Method init.
     * @param cmdID One of the CMDID_ from MFMenuNodeInfoBase
     * @param workplace The link to the class implementing IMFWorkplace.
     * @param tree The tree containing the workplace nodes.
     * @param treeNodes Selected items in tree.
     * @param treeNode2Insert Additional parameter.
     * @param topic Parameter with Topic type information
     */
    protected void init(int cmdID, IMFWorkplace workplace, TREECollection tree, MFWorkplaceTreeNodeGeneral[] treeNodes, MFWorkplaceTreeNodeGeneral treeNode2Insert, MFWorkplaceTopic topic)
    {
        // cmdID must be 0 to 11, otherwise both array lookups throw
        // ArrayIndexOutOfBoundsException.
        setText(m_cmds[cmdID]);
        setImage(m_images[cmdID]);
        initWorkplaceNode(workplace, tree, treeNodes, treeNode2Insert, topic);
    }


    /**
     * Method init.
     * @param text The title of the MenuNodeInfo
     * @param image The image path of the MenuNodeInfo
     * @param workplace The link to the class implementing IMFWorkplace.
     * @param tree The tree containing the workplace nodes.
     * @param treeNodes Selected items in tree.
     * @param treeNode2Insert Additional parameter.
     * @param topic Parameter with Topic type information
     */
    protected void init(String text, String image, IMFWorkplace workplace, TREECollection tree, MFWorkplaceTreeNodeGeneral[] treeNodes, MFWorkplaceTreeNodeGeneral treeNode2Insert, MFWorkplaceTopic topic)
    {
        // Free text set here matches no command label unless it equals one, so reactOnSelect then
        // runs only the selection check and the filtering, not a branch.
        setText(text);
        setImage(image);
        initWorkplaceNode(workplace, tree, treeNodes, treeNode2Insert, topic);
    }


    /**
     * Method setCmdText. Overwrite the text of CMD
     * Call this before init()
     * @param cmdID One of the CMDID_ from MFMenuNodeInfoBase
     * @param text The text which should be displayed menu item
     */
    protected void setCmdText(int cmdID, String text)
    {
        // Must run before init: init copies the label into the entry's text, and a later change
        // makes that text differ from m_cmds, so no branch in reactOnSelect would match.
        m_cmds[cmdID] = text;
    }


    /**
     * Method setCmdImage. Overwrite the image of CMD
     * Call this before init()
     * @param cmdID One of the CMDID_ from MFMenuNodeInfoBase
     * @param image The url of the image which should be displayed as icon of menu item
     */
    protected void setCmdImage(int cmdID, String image)
    {
        m_images[cmdID] = image;
    }


    /**
     * Any Throwable from the body, including the Error raised by checkIfSubItemsAreSelected
     * outside the inner guarded call, ends in the outer catch and is only logged.
     */
    public void reactOnSelect()
    {
        try
        {
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_SHOW_CONTENT_FRAME]))
            {
                // Uses only the first selected node, so at least one node must be selected; an
                // empty array throws and is logged.
                m_workplace.showPageInWorkplace(m_treeNodes[0].m_activityURL, m_treeNodes[0].getText());
                ((Adapter) m_workplace).invokeMethodInTarget("xxxxxxxxxx", "AVAILABLEACTIVITIES");
                return;
            }
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_SHOW_NEW_WINDOW]))
            {
                m_workplace.showPageInNewWindow(m_treeNodes[0].m_activityURL, m_treeNodes[0].getText());
                ((Adapter) m_workplace).invokeMethodInTarget("xxxxxxxxxx", "AVAILABLEACTIVITIES");
                return;
            }
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_PASTE]))
            {
                // Each clipboard subtree is added under the first selected node with the same flag
                // that move-as-last uses. The clipboard is cleared only after the loop, so a
                // failure part way leaves it intact.
                for (int i=0; i<m_eventListener.getClipboardSize(); i++)
                    m_tree.addSubTree(m_eventListener.getClipboardItem(i), m_treeNodes[0], false);
                m_eventListener.clearClipboard();
                return;
            }
        
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_REMOVEALL]))
            {
                // Clears the whole tree regardless of which nodes are selected.
                m_tree.clear();
                return;
            }
        
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_REFRESHTOPIC]))
            {
                // Nothing is done here for refresh; the entry only returns before the selection
                // check.
                return;
            }
            
            try
            {
                // Called only for the Error it may throw; if any selected node has an unselected
                // descendant after a selected one, a popup shows the command label, a localized
                // message and the node's text, and the tree is left untouched.
                prepareFunctionTreeOperations(m_tree, m_treeNodes);
            } catch (Throwable e)
            {
                ((PopupOKModel) ((Adapter) m_workplace).findAdapter(PopupOKModel.class)).init(
                		"<b>Message</b><br><br>\"" +getText()+"\" "+((Adapter) m_workplace).replaceLiteralFromProject("HTMLBasedGUI","workplace", "mess.selecttree")+e.getMessage(
                                ), ((Adapter) m_workplace).getStyle());
                ((Adapter) m_workplace).openPopup("../HTMLBasedGUI/popupok.html");
                return;
            }
        
            
            // Keeps a selected node unless it lies in the subtree of a node kept earlier, so a
            // subtree is handled once through its root. Example: selection [A, A1, B] with A1 a
            // child of A gives [A, B]. Only already kept nodes are checked, so a child listed
            // before its parent stays in.
            Vector vec = new Vector();
            for (int i=0; i<m_treeNodes.length; i++)
            {
                boolean s = false;
                for (int j=0; j<vec.size(); j++)
                {
                    NODEInfo tn = (NODEInfo) vec.get(j);
                    if (checkIfNodeIsWithinSubTree(m_tree, tn, m_treeNodes[i]))
                    {
                        s =true;
                        break;
                    }
                }
                
                if (!s)
                    vec.add(m_treeNodes[i]);
            }
            MFWorkplaceTreeNodeGeneral treeNodes[] = new MFWorkplaceTreeNodeGeneral[vec.size()];
            // Copies the kept nodes into a typed array in selection order for the command branches
            // below.
            vec.copyInto(treeNodes);
            
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_CUT]))
            {
                for (int i=0; i<treeNodes.length; i++)
                {
                    // Each kept subtree is detached from the tree and pushed onto the listener's
                    // clipboard in selection order, ready for paste.
                    TREECollection sub = m_tree.removeSubTree(treeNodes[i]);
                    m_eventListener.addClipboard(sub);
                }
                return;
            }
    
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_REMOVE]))
            {
                // Removes each kept node; any selected descendants were already dropped by the
                // filtering, so only subtree roots are passed.
                for (int i=0; i<treeNodes.length; i++)
                    m_tree.removeNode(treeNodes[i]);
                return;
            }
        
            // Walks the kept nodes from last to first, while move-as-last walks forward, so
            // repeated insertion at the same end keeps the nodes in their original relative order.
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_MOVEASFIRST]))
            {
                for (int i=treeNodes.length-1; i>=0; i--)
                {
                    // A node that is the target or holds it in its subtree is skipped, as it could
                    // not be re-added once removed. A failure on one node is logged, and the loop
                    // goes on with the remaining nodes.
                    try
                    {
                        if (treeNodes[i] == m_treeNode2 || checkIfNodeIsWithinSubTree(m_tree, treeNodes[i], m_treeNode2))
                            continue;
                        // Must be computed before removeSubTree, because afterwards the node's
                        // descendants are no longer in m_tree's node list.
                        boolean hereSubItemsAreSelected = checkIfSubItemsAreSelected(m_tree, treeNodes[i]);

                        TREECollection sub = m_tree.removeSubTree(treeNodes[i]);
                        // The detached subtree is re-attached at the target with the flag set to
                        // true; move-as-last passes false.
                        m_tree.addSubTree(sub, m_treeNode2, true);
                        m_tree.addToSelection(treeNodes[i]);
                        
                        if (hereSubItemsAreSelected)
                        {
                            // Index 0 of the moved subtree's list is its root, already selected
                            // above, so the loop starts at 1 and selects every descendant,
                            // including any unselected ones that came before the first selected
                            // one.
                            List list = sub.findListOfTreeNodes();
                            for (int j=1; j<list.size(); j++)
                                m_tree.addToSelection((NODEInfo) list.get(j));
                        }
                    }
                    catch (Exception ex)
                    {
                        ServerLog.appendException(ex);
                    }
                }
            }
            
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_MOVEASLAST]))
            {
                for (int i=0; i<treeNodes.length; i++)
                {
                    try
                    {
                        // Same guard as in move-as-first: a node equal to the target, or one
                        // holding the target in its subtree, is skipped.
                        if (treeNodes[i] == m_treeNode2 || checkIfNodeIsWithinSubTree(m_tree, treeNodes[i], m_treeNode2))
                            continue;
                        boolean hereSubItemsAreSelected = checkIfSubItemsAreSelected(m_tree, treeNodes[i]);
                        TREECollection sub = m_tree.removeSubTree(treeNodes[i]);
                        m_tree.addSubTree(sub, m_treeNode2, false);
                        m_tree.addToSelection(treeNodes[i]);
                        if (hereSubItemsAreSelected)
                        {
                            List list = sub.findListOfTreeNodes();
                            for (int j=1; j<list.size(); j++)
                                m_tree.addToSelection((NODEInfo) list.get(j));
                        }
                    }
                    catch (Exception ex)
                    {
                        ServerLog.appendException(ex);
                    }
                }
            }
            
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_MOVEBEFORE]))
            {
                for (int i=0; i<treeNodes.length; i++)
                {
                    try
                    {
                        // Each node is placed beside the target with the flag true; an exception
                        // on one node is dropped and the loop goes on.
                        m_tree.moveNodeAsideTarget(treeNodes[i], m_treeNode2, true);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            
            if (getText().equals(m_cmds[MFMenuNodeInfoBase.CMDID_MOVEBEHIND]))
            {
                // Walks backwards, the reverse of move-before, while placing each node beside the
                // target with the flag false.
                for (int i=treeNodes.length-1; i>=0; i--)
                {
                    try
                    {
                        m_tree.moveNodeAsideTarget(treeNodes[i], m_treeNode2, false);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        } catch (Throwable e)
        {
            ServerLog.appendException(e);
        }
    }


    /**
     * Toggle events need no action for these entries.
     */
    public void reactOnToggle()
    {
    }


    /**
     * Works on the tree's flat node list, where a node's descendants are the entries right after
     * it with a greater level. Example: A(1), A1(2), A11(3), B(1) gives A's subtree as A1 and A11,
     * and the scan stops at B. If node is absent, indexOf gives -1 and the scan starts at the
     * first entry.
     */
    private boolean checkIfNodeIsWithinSubTree(TREECollection tree, NODEInfo node, NODEInfo node2Check)
    {
        List list = tree.findListOfTreeNodes();
        int level = node.getLevel();
        
        for (int i=list.indexOf(node)+1; i<list.size(); i++)
        {
            MFWorkplaceTreeNodeGeneral tn = (MFWorkplaceTreeNodeGeneral) list.get(i);
            if (tn.getLevel() <= level)
                break;
            
            if (tn == node2Check)
                return true;
        }
        return false;
    }


    /**
     * The results are discarded; the call exists only to raise the Error from
     * checkIfSubItemsAreSelected before any node is changed.
     */
    private void prepareFunctionTreeOperations(TREECollection tree, MFWorkplaceTreeNodeGeneral treeNodes[])
    {
        for (int i=0; i<treeNodes.length; i++)
            checkIfSubItemsAreSelected(tree, treeNodes[i]);
    }


    /**
     * Returns true if any descendant is selected. Once one is selected, a later unselected
     * descendant throws an Error carrying the node's text. Example: A1 unselected, A2 selected
     * returns true; A1 selected, A2 unselected throws.
     */
    private boolean checkIfSubItemsAreSelected(TREECollection tree, MFWorkplaceTreeNodeGeneral treeNode)
    {
        List list = tree.findListOfTreeNodes();
        int level = treeNode.getLevel();
        int idx = list.indexOf(treeNode);
        boolean s = false;
        
        for (int i=idx+1; i<list.size(); i++)
        {
            MFWorkplaceTreeNodeGeneral tn = (MFWorkplaceTreeNodeGeneral) list.get(i);
            if (tn.getLevel() <= level)
                break;
            
            if (tn.getSelected())
                s = true;
            else if (s)
                throw new Error(treeNode.getText());
        }
        return s;
    }


    /**
     * Stores the context that reactOnSelect reads later; init must run before any selection
     * handling.
     */
    private void initWorkplaceNode(IMFWorkplace workplace, TREECollection tree, MFWorkplaceTreeNodeGeneral[] treeNodes, MFWorkplaceTreeNodeGeneral treeNode2Insert, MFWorkplaceTopic topic)
    {
        m_workplace = workplace;
        m_tree = tree;
        m_treeNodes = treeNodes;
        m_treeNode2 = treeNode2Insert;
        m_topic = topic;
    }


    IMFWorkplace m_workplace;
    TREECollection m_tree;
    MFWorkplaceTreeNodeGeneral[] m_treeNodes;
    /**
     * Target node of move commands, taken from the treeNode2Insert argument of init.
     */
    MFWorkplaceTreeNodeGeneral m_treeNode2;
    MFWorkplaceTopic m_topic;
    MFEventListenerBase m_eventListener;

}
