package com.zallador.cis.editor;

import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.util.StringMgmt;
import java.util.Hashtable;
import java.util.List;

/**
 * Editor model behind the page. It keeps the node tree, the current selection and the edit
 * history. m_nodes is declared before m_editorHistory, so it already exists when the history is
 * constructed with it.
 */
public class EditorModel6 extends Adapter implements IEditor, IEditorConfigListener,
        IControlWizardOpener, IEditorHistory, IExtensionPoint {

    static String MLAPP = "CIS_EDIT"; // $NON-NLS-1$

    /** Storage of nodes, used as a data model */
    TREECollection m_nodes = new TREECollection();

    /** Last selected node */
    NODEInfo m_lastSelectedNode;

    /** Stores specific configuration data */
    Configuration m_configuration;

    /** Index of last selected control in control view */
    int m_controlSelectionIndex;

    /** Flag which indicates if a new file has to be opened in reactOnDataCollectionStart() */
    boolean m_createNewFile = false;

    /** Reference to our associated project */
    String m_project;

    /** Source directory of the project */
    String m_sourceDirectory;

    /** Reference to top tag name */
    String m_topTagName;

    /** Temporarily storage for passed parameters from URL */
    PassedParameters m_passedParameters = null;

    /** Project passed from URL */
    boolean m_projectPassedFromURL = false;

    /** Indicator for refresh */
    boolean m_refreshSubPage;

    /** multi language view */
    EditorViewMultiLanguage6Adapter m_textView;

    /** code view */
    EditorViewCoding6Adapter m_codeView;

    /** Editor config */
    EditorConfig m_editorConfig;

    /** flag to do default initialization */
    boolean m_firstCall = true;

    /** Indicator whether the error reaction page is shown */
    boolean m_showErrorReactionPage;

    /** Store complete list of attributes for each category */
    MyTrabStripInfo m_attributeCategories = new MyTrabStripInfo();

    /** Used driver to retrieve dynamic values */
    IEditorValidValuesProvider m_validValuesProvider;

    /** List of dynamic data with values for current use case */
    Hashtable m_dynamicValueHelpIndicators = new Hashtable();

    /** Indicator if switch from code view to preview happened */
    boolean m_tabSwitchFromCodeAssToHTMLPreview;

    /** selected tab index */
    int m_selectedTabIndex;

    /** Editor history */
    EditorHistory m_editorHistory = new EditorHistory(this, m_nodes);

    /** Start preview with real adapter; false -> use dummy adapter */
    boolean m_previewWithRealAdapter = true;

    /************************************************************************************
     *** Empty GRIDCollection that is returned to gridbox when no category is selected
     *** and therefore no relevant GRIDCollection can be determined
     ************************************************************************************/
    private GRIDCollection m_emptyAttributeGridcollection = new GRIDCollection();

    /** Category which is currently shown */
    String m_attributeCategory = null;

    public String findReqExpForDatatype(String datatype) {
        if (datatype != null) {
            // Only property and method names (ignoring case) are validated. It returns null for a
            // null or other datatype, or when validation is disabled.
            if (datatype.equalsIgnoreCase("property") || datatype.equalsIgnoreCase("method")) { // $NON-NLS-1$ // $NON-NLS-2$
                EditorConfig config = EditorConfig.findInstance(m_project);
                if (!config.getDisablePropNameValidation())
                    return config.getPropNameValidation();
            }
        }
        return null;
    }

    public String findReqExpUserHintForDatatype(String datatype) {
        if (datatype != null) {
            // Uses the same conditions as findReqExpForDatatype, so a hint is returned exactly
            // when a pattern is returned.
            if (datatype.equalsIgnoreCase("property") || datatype.equalsIgnoreCase("method")) { // $NON-NLS-1$ // $NON-NLS-2$
                EditorConfig config = EditorConfig.findInstance(m_project);
                if (!config.getDisablePropNameValidation())
                    return replaceLiteralFromProject("HTMLBasedGUI", MLAPP, // $NON-NLS-1$
                            "propnamevalidationhint"); // $NON-NLS-1$
            }
        }
        return null;
    }

    private void projectChanged() {
        // The config is only (re)read when the project came from the URL or no source directory is
        // known yet. On failure the source directory is set back to null, so the next call tries
        // again. The views are told about the project in every case.
        if (m_projectPassedFromURL || m_sourceDirectory == null) {
            try {

                m_editorConfig = EditorConfig.findInstance(m_project);
                m_sourceDirectory = m_editorConfig.getSourceDir();
                m_validValuesProvider = createValidValuesProvider(m_editorConfig
                        .getValidValuesProvider());
                m_previewWithRealAdapter = !m_editorConfig.getPreviewWithDummyAdapter();
            } catch (Throwable t) {
                ServerLog.append("E", "EditorModel6: error when reading editor config file"); // $NON-NLS-1$ // $NON-NLS-2$
                ServerLog.appendException(t);
                m_sourceDirectory = null;
            }

        }
        m_textView.setProject(m_project);
        m_codeView.projectChanged(m_project);
    }

    public void reactOnEditorConfigUpdate() {
        // The cached indicators belong to the previous provider, so they are cleared before a new
        // provider is created. This method uses m_editorConfig as loaded by projectChanged.
        m_dynamicValueHelpIndicators.clear();
        m_validValuesProvider = createValidValuesProvider(m_editorConfig.getValidValuesProvider());
        m_attributeCategories.reactOnEditorConfigUpdate();
        m_sourceDirectory = m_editorConfig.getSourceDir();
        m_previewWithRealAdapter = !m_editorConfig.getPreviewWithDummyAdapter();

        m_codeView.reactOnEditorConfigUpdate();

        // publish the changed source directory in the session context
        findSessionContext().bind("compositeintegrator/editor/" + m_project + "/sourcedirectory", // $NON-NLS-1$ // $NON-NLS-2$
                m_sourceDirectory);

        // show the preview immediately (not via checkPreview)
        onPreview();
    }

    /**
     * Returns null for a null or empty class name and on any failure, which is only logged, so
     * callers must accept a null provider.
     */
    public IEditorValidValuesProvider createValidValuesProvider(String className) {
        if (className == null || className.length() == 0)
            return null;
        ClassLoader classLoader = getClass().getClassLoader();
        // While the session manager is alive, its current class loader is used so that the
        // provider class can be found there; otherwise this class's own loader is used.
        if (InteractionSessionMgrFactory.isAlive())
            classLoader = InteractionSessionMgrFactory.getInteractionSessionMgr()
                    .findCurrentClassLoader();
        try {
            // The class is loaded without running static initialisation, and newInstance needs an
            // accessible no-argument constructor.
            return (IEditorValidValuesProvider) Class.forName(className, false, classLoader)
                    .newInstance();
        } catch (Throwable t) {
            ServerLog.appendException(t);
            return null;
        }
    }

    public void reactOnDataCollectionStart() {
        super.reactOnDataCollectionStart();

        // URL parameters are applied once and then dropped, so later roundtrips do not
        // re-initialise the editor.
        if (m_passedParameters != null) {
            m_projectPassedFromURL = true;
            init(m_passedParameters.m_project, m_passedParameters.m_layout,
                    m_passedParameters.m_xmlRoot);
            m_passedParameters = null;
        }
        if (m_createNewFile) {
            // The flag is cleared before newFile() runs, so a new file is created at most once per
            // request.
            m_createNewFile = false;
            newFile();
        }
    }

    public void reactOnDataCollectionEnd() {
        super.reactOnDataCollectionEnd();
        // These indicators are valid for one roundtrip only.
        m_refreshSubPage = false;
        m_showErrorReactionPage = false;
        m_tabSwitchFromCodeAssToHTMLPreview = false;
    }

    public void reactOnDataTransferEnd() {
        super.reactOnDataTransferEnd();

        // The block runs on the first call, or when a tab index is waiting in the session. The tab
        // index falls back to 0 each time it runs.
        if (m_firstCall
                || findSessionContext().lookup(
                        "compositeintegrator/editor/selectedTabIndex", false) != null) { // $NON-NLS-1$
            m_firstCall = false;
            m_selectedTabIndex = 0;

            String tabIndexValue = (String) findSessionContext().lookup(
                    "compositeintegrator/editor/selectedTabIndex", false); // $NON-NLS-1$
            if (tabIndexValue != null) {
                // The session entry is cleared as soon as it is read, so the requested tab switch
                // happens only once.
                findSessionContext().bind("compositeintegrator/editor/selectedTabIndex", // $NON-NLS-1$
                        null);
                try {
                    // Any preview failure is swallowed so that the requested tab is still
                    // selected.
                    onPreview();
                } catch (Throwable t) {
                }

                // Only "1", "2" and "3" switch tabs; any other value leaves tab 0 selected.
                if (tabIndexValue.equals("1")) { // $NON-NLS-1$
                    m_selectedTabIndex = 1;
                    getTabs();
                    onTabSelected();
                }

                if (tabIndexValue.equals("2")) { // $NON-NLS-1$
                    m_selectedTabIndex = 2;
                    getTabs();
                    onTabSelected();
                }

                if (tabIndexValue.equals("3")) { // $NON-NLS-1$
                    m_selectedTabIndex = 3;
                    getTabs();
                    onTabSelected();
                }
            }
        }
    }

    public GRIDCollection getAttributes() {
        // With no category selected, a shared empty grid is returned instead of null.
        if (m_attributeCategory == null) {
            return m_emptyAttributeGridcollection;
        }
        return m_attributeCategories.findAttributesForCategory(m_attributeCategory);
    }

    public void addSubNodeFirst(NodeInfo6 node) {
        addSubNode(node, true);
        changeHappened();
    }

    public void addSubNodeLast(NodeInfo6 node) {
        addSubNode(node, false);
        changeHappened();
    }

    public void addSideNodeFirst(NodeInfo6 parentNode, SubNodeInfo subNodeInfo) {
        addSideNode(parentNode, subNodeInfo, true);
        changeHappened();
    }

    public void addSideNodeLast(NodeInfo6 parentNode, SubNodeInfo subNodeInfo) {
        addSideNode(parentNode, subNodeInfo, false);
        changeHappened();
    }

    public void addSubNode(NodeInfo6 node, NodeInfo6 parent, boolean asFirstNode) {
        boolean noValidSubNodes;
        // noValidSubNodes is handed to both the tree and the history, so that undo rebuilds the
        // node the same way.
        if (node.findValidSubNodes().length == 0) {
            noValidSubNodes = true;
        } else {
            noValidSubNodes = false;
        }
        m_nodes.addSubNode(node, parent, noValidSubNodes, false);
        m_nodes.selectAndDisplayItem(node);
        selectNode(node);
        m_editorHistory.addSubNode(node, parent, noValidSubNodes, false, asFirstNode);
    }

    public void addSubNode(NodeInfo6 parent, boolean asFirstNode) {

        // The first sub node info flagged as selected decides which tag is created.
        SubNodeInfo[] nodeInfos = parent.findValidSubNodes();
        SubNodeInfo nodeInfo = null;

        for (int i = 0; i < nodeInfos.length; i++) {
            if (nodeInfos[i].getSelected()) {
                nodeInfo = nodeInfos[i];
                break;
            }
        }

        // no selected sub node: nothing to add
        if (nodeInfo == null)
            return;

        // A sub node sits one hierarchy level below its parent.
        NodeInfo6 newnode = new NodeInfo6(nodeInfo.getTagName(), m_topTagName, parent
                .getHierarchyLevel() + 1, m_configuration, this);

        m_nodes.addSubNode(newnode, parent, true, asFirstNode);

        SubNodeInfo[] newNodeSubInfos = newnode.findValidSubNodes();
        // The new node is only marked openable when it can have children, and the parent is opened
        // so that the new child is visible.
        if (newNodeSubInfos != null && newNodeSubInfos.length != 0)
            newnode.setOpened(0);

        parent.setOpened(1);
        setProposalAttributeValues(newnode);

        m_nodes.selectAndDisplayItem(newnode);
        selectNode(newnode);
        m_editorHistory.addSubNode(newnode, parent, true, asFirstNode, true);
    }

    public boolean checkIfHasChildNodes(NodeInfo6 node) {
        // Any exception from the child lookup counts as having no children.
        try {
            NODEInfo nextTo[] = m_nodes.findChildNodes(node);
            if (nextTo.length != 0)
                return true;
        } catch (Throwable t) {
        }
        return false;
    }

    private void addSideNode(NodeInfo6 parent, SubNodeInfo nodeInfo, boolean asFirst) {

        // no sub node info: nothing to add
        if (nodeInfo == null)
            return;

        // A side node keeps the hierarchy level of the node it is placed next to.
        NodeInfo6 newnode = new NodeInfo6(nodeInfo.getTagName(), m_topTagName, parent
                .getHierarchyLevel(), m_configuration, this);

        m_nodes.addSideNode(newnode, parent, true, asFirst);

        SubNodeInfo[] newNodeSubInfos = newnode.findValidSubNodes();
        if (newNodeSubInfos != null && newNodeSubInfos.length != 0) {
            newnode.setOpened(0);
        }
        setProposalAttributeValues(newnode);

        m_nodes.selectAndDisplayItem(newnode);
        if (newnode != null)
            selectNode(newnode);
        m_editorHistory.addSideNode(newnode, parent, true, asFirst, true);
    }

    public void addSideNodeDD(NODEInfo[] nodes, NodeInfo6 node, boolean asFirst) {
        // All per-node history entries between buildListForAction and addActionList form one
        // action list for the whole drop.
        m_editorHistory.buildListForAction();
        if (asFirst) {
            // The loop direction depends on asFirst; dragAndDropSideNode does the same with
            // isAscending.
            for (int i = 0; i < nodes.length; i++)
                addSingleSideNodeDD((NodeInfo6) nodes[i], node, asFirst);
        } else {
            for (int i = nodes.length - 1; i >= 0; i--)
                addSingleSideNodeDD((NodeInfo6) nodes[i], node, asFirst);
        }
        changeHappened();
        m_editorHistory.addActionList();
    }

    private void addSingleSideNodeDD(NodeInfo6 newnode, NodeInfo6 parent, boolean asFirst) {
        boolean noValidSubNodes;
        if (newnode.findValidSubNodes().length == 0) {
            noValidSubNodes = true;
        } else {
            noValidSubNodes = false;
        }
        // A side node is a sibling, so it takes the reference node's hierarchy level instead of
        // keeping its own.
        newnode.setHierarchyLevel(parent.getHierarchyLevel());
        m_nodes.addSideNode(newnode, parent, noValidSubNodes, asFirst);
        m_nodes.selectAndDisplayItem(newnode);
        // Calls reactOnSelect directly, so the drop does not run selectNode for each of the added
        // nodes.
        newnode.reactOnSelect(); // react on selection without selectNode()
        setProposalAttributeValues(newnode);
        m_editorHistory.addSideNode(newnode, parent, noValidSubNodes, asFirst, false);
    }

    public void moveNodeUp() {

        try {
            checkMovePreconditions(true);
        } catch (CIAppException ex) {
            outputApplicationException(ex);
            return;
        }
        NODEInfo[] nodes = m_nodes.findSelectedItems();
        m_editorHistory.buildListForAction();
        // Selected nodes are moved in tree order, each one step before its neighbour. With
        // children A,B,C,D and B,C selected: B goes before A (B,A,C,D), then C before A (B,C,A,D).
        // Walking backwards would move C before B and then B back before C, leaving the order
        // unchanged.
        for (int i = 0; i < nodes.length; i++) {
            moveNodeUp(nodes[i]);
        }
        m_editorHistory.addActionList();
        changeHappened();
        checkPreview(false);
    }

    /**
     * @param fInsertBefore true when moving upwards, false when moving downwards
     * @throws CIAppException
     */
    private void checkMovePreconditions(boolean fInsertBefore) throws CIAppException {
        NODEInfo[] selNodes = m_nodes.findSelectedItems();
        if (selNodes.length == 0) {
            throw new CIAppException(MLAPP, "errorNoNodeSelected"); //$NON-NLS-1$
        }
        NODEInfo parent1 = m_nodes.findParentNode(selNodes[0]);

        // verify that all selected elements are situated at the same parent.
        for (int i = 0; i < selNodes.length; i++) {
            NODEInfo parent2 = m_nodes.findParentNode(selNodes[i]);
            if (parent2 != parent1) {
                throw new CIAppException(MLAPP, "errorNodeMove"); //$NON-NLS-1$
            }
        }
        // verify that the block move is allowed
        if (parent1 != null) {
            NODEInfo[] nodes = m_nodes.findChildNodes(parent1);
            if (fInsertBefore && nodes[0] == selNodes[0]) {
                throw new CIAppException(MLAPP, "errorNodeMove");
            } else if (!fInsertBefore && nodes[nodes.length - 1] == selNodes[selNodes.length - 1]) {
                throw new CIAppException(MLAPP, "errorNodeMove");
            }
        } else {
            List el = m_nodes.findListOfTreeNodes();
            if (fInsertBefore && el.get(0) == selNodes[0]) {
                throw new CIAppException(MLAPP, "errorNodeMove");
            } else if (!fInsertBefore && el.get(el.size() - 1) == selNodes[selNodes.length - 1]) {
                throw new CIAppException(MLAPP, "errorNodeMove");
            }
        }
    }

    private void moveNodeUp(NODEInfo node) {
        if (node == null) {
            return;
        }

        NODEInfo parent = m_nodes.findParentNode(node);
        NODEInfo prev = null;

        if (parent != null) {
            NODEInfo[] nextTo = m_nodes.findChildNodes(parent);
            for (int i = 0; i < nextTo.length; i++) {
                if ((NODEInfo) nextTo[i] == node) {
                    if (i != 0) {
                        prev = (NODEInfo) nextTo[i - 1];
                        break;
                    } else {
                        outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNodeMove")); //$NON-NLS-1$
                        return;
                    }
                }
            }
        } else {
            // look for next node at level 0 before current node
            boolean searchForPreviousNode = false;
            Object[] items = m_nodes.getItems();
            // Top-level nodes have no parent, so the flat item list is scanned from the end. The
            // flag is set only after the current item is tested, so the node itself is never
            // taken; the first level-0 item before it is its previous top-level sibling.
            for (int i = items.length - 1; i > -1; i--) {
                NODEInfo current = (NODEInfo) items[i];
                if (searchForPreviousNode && current.getLevel() == 0) {
                    prev = current;
                    break;
                }
                if (current == node)
                    searchForPreviousNode = true;
            }
            if (prev == null) {
                outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNodeMove")); //$NON-NLS-1$
                return;
            }
        }
        m_editorHistory.moveNode((NodeInfo6) node, (NodeInfo6) prev, true, false);
        m_nodes.moveNode(node, prev, true);
    }

    public void moveNodeDown() {
        try {
            checkMovePreconditions(false);
        } catch (CIAppException ex) {
            outputApplicationException(ex);
            return;
        }
        NODEInfo[] nodes = m_nodes.findSelectedItems();
        m_editorHistory.buildListForAction();
        // Mirror of moveNodeUp: the last selected node moves first, so each node passes its lower
        // neighbour and not a node that was just moved.
        for (int i = nodes.length - 1; i >= 0; i--) {
            moveNodeDown(nodes[i]);
        }
        m_editorHistory.addActionList();
        changeHappened();
        checkPreview(false);
    }

    private void moveNodeDown(NODEInfo node) {
        if (node == null) {
            return;
        }

        NODEInfo parent = m_nodes.findParentNode(node);
        NODEInfo next = null;

        if (parent != null) {
            NODEInfo[] nextTo = m_nodes.findChildNodes(parent);
            for (int i = nextTo.length - 1; i > -1; i--) {
                if ((NODEInfo) nextTo[i] == node) {
                    if (i != nextTo.length - 1) {
                        next = (NODEInfo) nextTo[i + 1];
                        break;
                    } else {
                        outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNodeMove")); //$NON-NLS-1$
                        return;
                    }
                }
            }
        } else {
            // look for next node at level 0 behind current node
            boolean searchForNextNode = false;
            Object[] items = m_nodes.getItems();
            // Forward scan that takes the first level-0 item behind the node; deeper items in
            // between belong to its own subtree and are skipped.
            for (int i = 0; i < items.length; i++) {
                NODEInfo current = (NODEInfo) items[i];
                if (searchForNextNode && current.getLevel() == 0) {
                    next = current;
                    break;
                }
                if (current == node)
                    searchForNextNode = true;
            }
            if (next == null) {
                outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNodeMove")); //$NON-NLS-1$
                return;
            }
        }
        m_editorHistory.moveNode((NodeInfo6) node, (NodeInfo6) next, false, false);
        m_nodes.moveNode(node, next, false);
    }

    public void moveUpTo1Pos() {
        NODEInfo[] nodes;
        try {
            checkMovePreconditions(true);
        } catch (CIAppException ex) {
            outputApplicationException(ex);
            return;
        }
        m_editorHistory.buildListForAction();
        nodes = m_nodes.findSelectedItems();
        // Each node is inserted before the current first child, so the last selected node goes
        // first. With A,B,C,D and C,D selected: D gives D,A,B,C, then C gives C,D,A,B, keeping the
        // selection's relative order.
        for (int i = nodes.length - 1; i >= 0; i--) {
            moveUpTo1Pos(nodes[i]);
        }
        m_editorHistory.addActionList();
        changeHappened();
        checkPreview(false);
    }

    private void moveUpTo1Pos(NODEInfo node) {
        if (node == null) {
            return;
        }

        NODEInfo parent = m_nodes.findParentNode(node);
        NODEInfo prev = null;

        if (parent == null) {
            // look for first node at level 0
            Object[] items = m_nodes.getItems();
            // Only the first level-0 item is checked. If it is the node itself, prev stays null
            // and the move is reported as an error.
            for (int i = 0; i < items.length; i++) {
                NODEInfo current = (NODEInfo) items[i];
                if (current.getLevel() == 0) {
                    if (current != node) {
                        prev = current;
                    }
                    break;
                }
            }
            if (prev == null) {
                outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNodeMove")); //$NON-NLS-1$
                return;
            }
        } else {

            NODEInfo[] nextTo = m_nodes.findChildNodes(parent);
            if (nextTo.length > 1) {
                if (nextTo[0] == node) {
                    outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNodeMove")); //$NON-NLS-1$
                    return;
                } else {
                    prev = (NODEInfo) nextTo[0];
                }
            }
        }
        m_editorHistory.moveNode((NodeInfo6) node, (NodeInfo6) prev, true, false);
        m_nodes.moveNode(node, prev, true);
    }

    public void moveDownToLastPos() {
        NODEInfo[] nodes;
        try {
            checkMovePreconditions(false);
        } catch (CIAppException ex) {
            outputApplicationException(ex);
            return;
        }
        m_editorHistory.buildListForAction();
        nodes = m_nodes.findSelectedItems();
        // Each node is appended after the current last child, so the first selected node goes
        // first. With A,B,C,D and A,B selected: A gives B,C,D,A, then B gives C,D,A,B.
        for (int i = 0; i < nodes.length; i++) {
            moveDownToLastPos(nodes[i]);
        }
        m_editorHistory.addActionList();
        changeHappened();
        checkPreview(false);
    }

    private void moveDownToLastPos(NODEInfo node) {
        if (node == null) {
            return;
        }

        NODEInfo parent = m_nodes.findParentNode(node);
        NODEInfo next = null;

        if (parent == null) {
            // look for last node at level 0
            Object[] items = m_nodes.getItems();
            // Only the last level-0 item is checked. If it is the node itself, next stays null and
            // the move is reported as an error.
            for (int i = items.length - 1; i > -1; i--) {
                NODEInfo current = (NODEInfo) items[i];
                if (current.getLevel() == 0) {
                    if (current != node) {
                        next = current;
                    }
                    break;
                }
            }
            if (next == null) {
                outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNodeMove")); //$NON-NLS-1$
                return;
            }
        } else {

            NODEInfo[] nextTo = m_nodes.findChildNodes(parent);
            if (nextTo.length > 1) {
                if (nextTo[nextTo.length - 1] == node) {
                    outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNodeMove")); //$NON-NLS-1$
                    return;
                } else {
                    next = (NODEInfo) nextTo[nextTo.length - 1];
                }
            }
        }
        m_editorHistory.moveNode((NodeInfo6) node, (NodeInfo6) next, false, false);
        m_nodes.moveNode(node, next, false);
    }

    public void removeNode() {

        NODEInfo[] nodes = m_nodes.findSelectedItems();
        if (nodes.length == 0) {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoNodeSelected")); //$NON-NLS-1$
            return;
        }
        // Validation runs over the whole selection before anything is removed, so one top-level
        // node or null entry cancels the entire removal.
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == null)
                return;
            if (nodes[i].getLevel() == 0) {
                outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg5", StringMgmt // $NON-NLS-1$
                        .toUpperCase(nodes[i].getText())));
                return;
            }
        }
        // check whether the multi selection is allowed
        try {
            checkMultiSelection();
        } catch (CIAppException ex) {
            outputApplicationException(ex);
            return;
        }
        m_editorHistory.buildListForAction();
        // A node that fails with a RuntimeException is skipped and the rest are still removed. All
        // removals are recorded as one history action list.
        for (int i = 0; i < nodes.length; i++) {
            try {
                m_editorHistory.removeNode((NodeInfo6) nodes[i], false);
            } catch (RuntimeException ex) {
                // ignore nodes that cannot be removed
            }
        }
        m_editorHistory.addActionList();

        m_nodes.clearSelection();

        // The removed nodes may include the last selected one, so the selection state and the
        // control index are reset to -1.
        m_lastSelectedNode = null;
        m_controlSelectionIndex = -1;
        clearContent(false);
        changeHappened();
        checkPreview(true);
    }

    public void loadXMLSchema() {
    }

    public void dragAndDropSideNode(NODEInfo nodeDroppedOn, NODEInfo[] draggedNodes,
            boolean isCopyOperation, boolean isAscending) {
        // Copy or move of each dragged subtree is recorded in one history action list. The loop
        // direction follows isAscending.
        m_editorHistory.buildListForAction();
        if (isAscending) {
            for (int i = 0; i < draggedNodes.length; i++) {
                if (isCopyOperation)
                    copySubTree((NodeInfo6) draggedNodes[i], (NodeInfo6) nodeDroppedOn, false,
                            isAscending);
                else
                    moveSubTree((NodeInfo6) draggedNodes[i], (NodeInfo6) nodeDroppedOn, false,
                            isAscending);
            }
        } else {
            for (int i = draggedNodes.length - 1; i >= 0; i--) {
                if (isCopyOperation)
                    copySubTree((NodeInfo6) draggedNodes[i], (NodeInfo6) nodeDroppedOn, false,
                            isAscending);
                else
                    moveSubTree((NodeInfo6) draggedNodes[i], (NodeInfo6) nodeDroppedOn, false,
                            isAscending);
            }
        }
        changeHappened();
        m_editorHistory.addActionList();
    }
}
