package com.zallador.cis.editor;

import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IInteractionProcess;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Model class for handling all user interactions
 */
public class EditorModel6 extends Adapter
	implements IEditor, IEditorConfigListener, IControlWizardOpener, IEditorHistory, IExtensionPoint
{
	TREECollection m_nodes = new TREECollection();
	NODEInfo m_lastSelectedNode ;
	Configuration m_configuration;
	boolean m_createNewFile = false;
	String m_project;
	String m_layout;
	String m_zzzHtmlDirectory;
	String m_htmlDirectory;
	String m_zzzXmlDirectory;
	String m_xmlDirectory;
	String m_fileName;
	String m_sourceDirectory;
	String m_topTagName;
	String m_languageForPreview;
	boolean m_newFile;
	IEditorValidValuesProvider m_validValuesProvider;
	Hashtable m_dynamicValueHelpIndicators = new Hashtable();
	boolean m_isNewNode = false;
	/**
	 * m_nodes is declared above this line, so it is already set when the history receives it;
	 * moving this line above m_nodes would pass null.
	 */
	EditorHistory m_editorHistory = new EditorHistory(this, m_nodes);

	int m_controlSelectionIndex;
	String m_controlSelectedList;

	int m_resizeWidth;
	int m_resizeHeight;
	
	String m_droppedControlDragInfo;
	int m_droppedControlIndex;

	int m_dragAndDropDropLocation;
	boolean m_dragAndDropCopy;
	
	public String m_heightAttribute = null;  // null ~ no height attribute
	public String m_widthAttribute = null;   // null ~ no width attribute

	/**
	 * Initialization for the given project and layout
	 */
	public void init(String project, String fileName, String xmlDirectory)
	{
		m_htmlDirectory = Params.getWebDirectoryNameWS(project);
		m_zzzHtmlDirectory = Params.getUnroutedApplicationDirectoryName(project);
		// A given directory serves as both the routed and the unrouted layout directory.
		if (xmlDirectory == null) {
			m_xmlDirectory = Params.getLayoutDirectoryName(project, true);
			m_zzzXmlDirectory = Params.getUnroutedLayoutDirectoryName(project, true);
		}
		else {
			m_xmlDirectory = xmlDirectory;
			m_zzzXmlDirectory = xmlDirectory;
		}
		m_layout = fileName;
		m_project = project;
		// The directory is joined without a separator, so it has to end with one; for example,
		// "dir/" + "page" + ".xml" gives "dir/page.xml".
		m_fileName = m_xmlDirectory + fileName + ".xml";
		
		projectChanged();
		loadFile(m_fileName);
	}

	/****
	 * Undo/Redo
	 ***/
	public void undo()
	{
		// Returns early when there is nothing to undo, so the view is left as it is.
		if (m_editorHistory.undo() == false)
			return;
		
		m_nodes.itemChanged();

		if (m_editorHistory.getLastSelectedNode() != null)
		{
			reselectNode(m_editorHistory.getLastSelectedNode());
		}
		else
		{
			// The content is cleared only when the history names no node and nothing is selected.
			if (m_nodes.findSelectedItem() == null)
				clearContent(false);
		}

		checkPreview(true);
	}

	public void redo()
	{
		if (m_editorHistory.redo() == false)
			return;
		
		m_nodes.itemChanged();

		if (m_editorHistory.getLastSelectedNode() != null)
		{
			reselectNode(m_editorHistory.getLastSelectedNode());
		}
		else
		{
			if (m_nodes.findSelectedItem() == null)
				clearContent(false);
		}

		checkPreview(true);
	}
	
	// GUI overloadables
	
	public void canExecuteRedo(boolean enable)
	{
	}
	public void canExecuteUndo(boolean enable)
	{
	}
	public void showPopupMenu(TREECollection menuToDisplay)
	{
		super.showPopupMenu(menuToDisplay);
	}

	/**
	 * Resize preparations
	 */
	public void setResizeWidth(int resizeWidth)
	{
		m_resizeWidth = resizeWidth;
	}

	public void setResizeHeight(int resizeHeight)
	{
		m_resizeHeight = resizeHeight;
	}

	public void onControlResize()
	{
		NodeInfo6 ni = (NodeInfo6) m_nodes.findListOfTreeNodes().get(m_controlSelectionIndex);
		if (ni != null)
		{
			m_editorHistory.buildListForAttributes(ni);

			// set attributes (width/height)
			if (m_resizeWidth > Integer.MIN_VALUE)
				m_editorHistory.addAttributeValue(m_widthAttribute, (String) ni.getAttribute(m_widthAttribute), m_resizeWidth + "");
			if (m_resizeHeight > Integer.MIN_VALUE)
				m_editorHistory.addAttributeValue(m_heightAttribute, (String) ni.getAttribute(m_heightAttribute), m_resizeHeight + "");

			// The old values are recorded before the attributes are set, so undo restores the size
			// before the resize.
			m_editorHistory.addAttributeList();

			if (m_resizeWidth > Integer.MIN_VALUE)
				ni.setAttributeIfExists(m_widthAttribute, m_resizeWidth + "");
			if (m_resizeHeight > Integer.MIN_VALUE)
				ni.setAttributeIfExists(m_heightAttribute, m_resizeHeight + "");

			m_nodes.itemChanged();

			checkPreview(false);
		}
	}

	/*****
	 * Control selection and context menu
	 ****/
	public void setControlSelectionIndex(int selectionIndex)
	{
		// The client index is 1-based and is stored 0-based, so 0 becomes -1, which
		// onControlContextMenuRequest2 treats as no selection.
		m_controlSelectionIndex = selectionIndex-1; // 1-based
	}

	public int getControlSelectionIndex()
	{
		return m_controlSelectionIndex;
	}

	public String getControlSelectedList()
	{
		return m_controlSelectedList;
	}

	public void setControlSelectedList(String selectedList)
	{
		m_controlSelectedList = selectedList;
	}

	public void setLanguageForPreview(String language)
	{
		m_languageForPreview = language;
	}

	public void setDroppedControlDragInfo(String dragInfo)
	{
		m_droppedControlDragInfo = dragInfo;
	}

	public void setDroppedControlIndex(int index)
	{
		m_droppedControlIndex = index - 1; // 1-based
	}

	// determine whether node B is (transitive) parent node of A
	private boolean isParentNode(NodeInfo6 A, NodeInfo6 B)
	{
		NodeInfo6 node = A;
		while (node != null)
		{
			if (node == B)
				break;

			node = findParentNode(node);
		}

		return (node == B);
	}

	public void setDragAndDropDropLocation(int dropLocation)
	{
		m_dragAndDropDropLocation = dropLocation;
	}

	public void setDragAndDropCopy(boolean copy)
	{
		m_dragAndDropCopy = copy;
	}
	
	public void onDragAndDropControlWithSelect()
	{
		this.onControlSelection();
		this.onDragAndDropControl();
	}

	public void onDragAndDropControlWithCtrlSelect()
	{
		this.onControlSelectionCtrlKey();
		this.onDragAndDropControl();
	}
	
	/**
	 * Handling for DragAndDrop of controls in controls area
	 */
	public void onDragAndDropControl()
	{
		// A value of 0 or less from setDroppedControlIndex makes this negative, which means no
		// drop target.
		if (m_droppedControlIndex < 0)
			return;

		NodeInfo6 ni = (NodeInfo6) m_nodes.findListOfTreeNodes().get(m_droppedControlIndex);
		// Whether the page is responsive is read from the first node in the tree list only.
		NodeInfo6 firstNode = (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
		boolean isResponsivePage = false;
		if(firstNode != null){
			isResponsivePage = firstNode.m_isResponsivePage;
		}
		NODEInfo[] selectedNodes = findSelectedItems();

		// reject a drop onto one of the selected items
		try
		{
			checkMultiSelection();
		}
		catch (CIAppException e)
		{
			outputApplicationException(e);
			return;
		}

		for (int i = 0; i < selectedNodes.length; i++)
		{
			if (selectedNodes[i] == ni)
			{
				CIAppException e = new CIAppException(
					"CIS_EDIT",
					"errorDragTargetEqualsDragItem",
					selectedNodes[i].getText());
				outputApplicationException(e);
				return;
			}
		}

		// retain only those selected nodes which are no child of another one
		Vector vSelectedNodes = new Vector();
		// Keeps a selected node only when no node before it in the selection is its ancestor or
		// descendant, so each subtree moves once. Inserting at position 0 while walking backwards
		// keeps the selection order; for example, [A, child of A, B] becomes [A, B].
		for (int i = selectedNodes.length - 1; i >= 0; i--)
		{
			boolean found = false;

			for (int j = i - 1; j >= 0; j--)
			{
				if (((NodeInfo6) selectedNodes[i]).getLevel() < ((NodeInfo6) selectedNodes[j]).getLevel())
				{
					found = isParentNode((NodeInfo6) selectedNodes[j],(NodeInfo6) selectedNodes[i]); // no parent of child
				}
				else
				{
					found = isParentNode((NodeInfo6) selectedNodes[i],(NodeInfo6) selectedNodes[j]); // no child of parent
				}
				if (found == true)
					break;
			}
			if (found == false)
			{
				vSelectedNodes.insertElementAt(selectedNodes[i],0); // no parent of parent
			}
		}
		// subtree with the highest level
		NodeInfo6[] highlevelselectedNodes = new NodeInfo6[vSelectedNodes.size()];
		vSelectedNodes.copyInto(highlevelselectedNodes);

		// determine if the subtree can be added at the selected position
		boolean validSubNode = true;
		boolean validSideNode = true;
		boolean validSubNodeWithBetweenLevel = true;

		boolean dropTabRef = false;

		for (int i = 0; i < highlevelselectedNodes.length; i++)
		{
			validSubNode &= ni.checkIfValidSubNode((NodeInfo6)highlevelselectedNodes[i]);
			validSideNode &= ni.checkIfValidSideNode((NodeInfo6)highlevelselectedNodes[i]);

			if (highlevelselectedNodes[i].getTagName().equals("itr") || highlevelselectedNodes[i].getTagName().equals("tr"))
				dropTabRef = true;
			else
				validSubNodeWithBetweenLevel &= ni.checkIfValidSubNodeWithBetweenLevel(highlevelselectedNodes[i].getTagName(),"itr");
		}

		// Bit value 2 of the drop location selects insert mode for side placement; for example, 2
		// or 3 insert, while 0 or 1 append.
		boolean insertInsteadOfAppend = ((m_dragAndDropDropLocation & 2) == 2);

		// When both placements are valid, only the menu is shown here and nothing is changed or
		// recorded yet.
		if (validSideNode && validSubNode)
		{
			// valid both as sub and side node, so ask
			TREECollection pm = ni.buildDragNDropContextMenu(highlevelselectedNodes,m_dragAndDropCopy);
			showPopupMenu(pm);

		}
		else
		{
			if (validSubNode)
			{
				// valid only as sub node
				dragAndDrop(ni, highlevelselectedNodes, m_dragAndDropCopy, false, false);
				checkPreview(true);

			}
			else
			{
				if (validSideNode)
				{
					// Everything between buildListForAction and addActionList becomes one undo
					// step.
					m_editorHistory.buildListForAction();

					// Each placed subtree becomes the anchor for the next one, so the moved nodes
					// keep their selection order side by side.
					NodeInfo6 nlast = ni;
					if (m_dragAndDropCopy)
					{
						for (int i = 0; i < highlevelselectedNodes.length; i++)
							nlast = copySubTree(highlevelselectedNodes[i], nlast, false, insertInsteadOfAppend);
					}
					else
					{
						for (int i = 0; i < highlevelselectedNodes.length; i++)
						{
							// Removing through the history records the removal, so undo can put
							// the subtree back.
							TREECollection tcselected = m_editorHistory.removeSubTree(highlevelselectedNodes[i], false);
							m_nodes.addSideTree(tcselected, nlast, insertInsteadOfAppend);
							m_editorHistory.addSideTree(tcselected, nlast, highlevelselectedNodes[i], insertInsteadOfAppend, false);

							nlast = (NodeInfo6) tcselected.findListOfTreeNodes().get(0);
						}
					}

					m_editorHistory.addActionList();

					checkPreview(true);

				}
				else
				{
					// Wrapping in an intermediate "itr" level is never used on responsive pages.
					if (validSubNodeWithBetweenLevel == true && isResponsivePage == false)
					{
						m_editorHistory.buildListForAction();

						// Runs of non-"itr"/"tr" nodes are wrapped in a new "itr" node under the
						// target, while "itr"/"tr" nodes are dropped into the target directly. A
						// pending run is flushed before each "itr"/"tr" node so the order holds;
						// for example, [x, y, tr, z] becomes itr{x, y}, tr, itr{z}.
						if (dropTabRef)
						{
							NodeInfo6 nodelevel = null;
							Vector vSelectedSubNodes = new Vector();

							for (int i = 0; i < highlevelselectedNodes.length; i++)
							{
								if (highlevelselectedNodes[i].getTagName().equals("itr") || highlevelselectedNodes[i].getTagName().equals("tr"))
								{
									if (nodelevel != null)
									{
										NodeInfo6[] nc = new NodeInfo6[vSelectedSubNodes.size()];
										vSelectedSubNodes.copyInto(nc);

										dragAndDrop(nodelevel, nc, m_dragAndDropCopy, false, false);

										vSelectedSubNodes.removeAllElements();
										nodelevel = null;
									}

									try
									{
										dragAndDropOneItem(ni, highlevelselectedNodes[i], m_dragAndDropCopy, false, false);
									}
									catch (CIAppException e)
									{
										// A rejected item is reported, but the loop goes on with
										// the remaining items.
										outputApplicationException(new CIAppException(
											"CIS_EDIT",
											"errorUpperNodeNotAccept",
											highlevelselectedNodes[i].getText()));
									}
								}
								else
								{
									if (nodelevel == null)
									{
										String tabsetName = m_topTagName;

										nodelevel = new NodeInfo6("itr", tabsetName,ni.getHierarchyLevel()+1, m_configuration, this);

										m_nodes.addSubNode(nodelevel, ni, false, false);
										m_editorHistory.addSubNode(nodelevel, ni, false, false, false);
									}

									vSelectedSubNodes.addElement(highlevelselectedNodes[i]);
								}
							}
							if (nodelevel != null)
							{
								NodeInfo6[] nc = new NodeInfo6[vSelectedSubNodes.size()];
								vSelectedSubNodes.copyInto(nc);

								dragAndDrop(nodelevel, nc, m_dragAndDropCopy, false, false);

								vSelectedSubNodes = null;
								nodelevel = null;
							}
						}
						else
						{
							// first level with tabref
							String tabsetName = m_topTagName;
							// No "itr"/"tr" node is in the selection, so all nodes go under one
							// new "itr" node.
							NodeInfo6 nodefirst = new NodeInfo6("itr", tabsetName,ni.getHierarchyLevel()+1, m_configuration, this);
							m_nodes.addSubNode(nodefirst, ni, false, false);
							m_editorHistory.addSubNode(nodefirst, ni, false, false, false);

							dragAndDrop(nodefirst, highlevelselectedNodes, m_dragAndDropCopy, true, false);
						}

						m_editorHistory.addActionList();

						checkPreview(true);
					}
					else
					{
						// element could not be dragged
						CIAppException e = new CIAppException(
							"CIS_EDIT",
							"errorUpperNodeNotAccept",
							highlevelselectedNodes[0].getText());
						outputApplicationException(e);
					}
				}
			}
		}
	}

	/**
	 * Handling for Select Parents
	 */
	public void onControlSelectParent()
	{
		try
		{
			List vNodes = m_nodes.findListOfTreeNodes();
			NodeInfo6 ni = (NodeInfo6) vNodes.get(m_controlSelectionIndex);
			if (ni == null)
			{
				return;
			}
			else
			{
				NodeInfo6 parentNode = (NodeInfo6) m_nodes.findParentNode(ni);
				if (parentNode == null)
				{
					return;
				}
				else
				{
					// Only positions at or before the current index are searched. If the parent is
					// not found there, the index stays unchanged while the parent is still
					// selected.
					for (int i = m_controlSelectionIndex; i >= 0; i--)
					{
						if ( (NodeInfo6) vNodes.get(i) == parentNode)
						{
							m_controlSelectionIndex = i;
							break;
						}
					}

					m_nodes.selectAndDisplayItem(parentNode);
					selectNode(parentNode);
				}
			}
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Handling for context menu request
	 */
	public void onControlContextMenuRequest()
	{
		List vNodes = m_nodes.findListOfTreeNodes();
		NodeInfo6 ni = (NodeInfo6) vNodes.get(m_controlSelectionIndex);
		ni.reactOnContextMenuRequest(); 
	}

	public void onControlContextMenuRequest2()
	{
		if ( m_controlSelectionIndex < 0 ) return ;
		
		List vNodes = m_nodes.findListOfTreeNodes();
		NodeInfo6 ni = (NodeInfo6) vNodes.get(m_controlSelectionIndex);

		// Reselecting clears the selection, so a request on the focused node keeps an existing
		// multi-selection.
		if ( ni != m_lastSelectedNode )
			onControlSelection();

		ni.reactOnContextMenuRequest(); 
	}

	public void onControlContextMenuRequestWEBCLIENT()
	{
		onControlSelection();

		List vNodes = m_nodes.findListOfTreeNodes();
		NodeInfo6 ni = (NodeInfo6) vNodes.get(m_controlSelectionIndex);
		ni.reactOnContextMenuRequestWEBCLIENT();
	}

	/**
	 * Handling for DragAndDrop of active elements in controls area
	 */
	public void onControlDropped()
	{
		try
		{
			// Set before the selection so that the code run for the drop target sees a newly
			// dropped control.
			m_isNewNode = true;
			
			// onControlSelection
			onControlSelection();

			// reactOnContextMenuRequestDragTarget 
			NodeInfo6 ni = (NodeInfo6) findSelectedItems()[0];
			ni.setDropInfo(m_droppedControlDragInfo);
			ni.reactOnContextMenuRequestDragTargetGeneric(true, false);
		}
		catch (Throwable t)
		{
			ServerLog.appendException(t);
		}
	}

	public String getHeightAttribute() {
		return m_heightAttribute;
	}

	public void setHeightAttribute(String heightAttribute) {
		m_heightAttribute = heightAttribute;
	}

	public String getWidthAttribute() {
		return m_widthAttribute;
	}

	public void setWidthAttribute(String widthAttribute) {
		m_widthAttribute = widthAttribute;
	}
	

	public void onControlSelection()
	{
		try {
			m_nodes.clearSelection(); // may have been crtl+click earlier
			List vNodes = m_nodes.findListOfTreeNodes();
			m_nodes.selectAndDisplayItem( (NODEInfo) vNodes.get(m_controlSelectionIndex) );
			selectNode( (NodeInfo6) m_nodes.findSelectedItem() );
			
			// determine which attributes hold height and width
			m_heightAttribute = null;
			m_widthAttribute = null;
			
			// List attributes including height and width
			AttributeInfo6[] ail = ((NodeInfo6) m_lastSelectedNode).findAttributes();
			for ( int i = 0; i < ail.length; i++ )
			{			
				AttributeInfo6 ai = (AttributeInfo6) ail[i];
				if ( ai.m_attribute.equalsIgnoreCase("height") ) {
					m_heightAttribute = "height";
				}
				if ( ai.m_attribute.equalsIgnoreCase("pixelheight") ) {
					m_heightAttribute = "pixelheight";
				}
				if ( ai.m_attribute.equalsIgnoreCase("width") ) {
					m_widthAttribute = "width";
				}
			}
		}
		catch (Throwable t) {
		}
	}
	
	public void onControlSelectionCtrlKey()
	{
		try {
			List vNodes = m_nodes.findListOfTreeNodes();
			NodeInfo6 ni = (NodeInfo6) vNodes.get(m_controlSelectionIndex);
	
			boolean found = false;
			NODEInfo[] selectedNodes = m_nodes.findSelectedItems();
			for (int i = 0; i < selectedNodes.length; i++) {
				if ((NodeInfo6) selectedNodes[i] == ni) {
					found = true;
					break;
				}
			}
			if (found) { // unselect
				m_nodes.clearSelectionOfNode(ni);
				ni.ctrlKeySelect();
			}
			else { // add controlSelectedList
				m_nodes.addToSelection(ni);
				ni.ctrlKeySelect();
			}
			m_lastSelectedNode = ni;
	
			// send the new selected list
			m_controlSelectedList = "";
			selectedNodes = m_nodes.findSelectedItems();
			for (int i = 0; i < selectedNodes.length; i++) {			
				int index = vNodes.indexOf(selectedNodes[i]);
				// After a node is deselected, focus moves to the first node still selected. If
				// nothing remains selected, m_lastSelectedNode stays on the node just deselected.
				if (found && i==0) { // move first element as focus to last
					m_controlSelectionIndex = index;
					m_lastSelectedNode = selectedNodes[i];
					
					// init attributes
					initAttributes( (NodeInfo6)m_lastSelectedNode );
				}
				// The list holds 0-based tree-list positions, each followed by ";", for example
				// "2;5;".
				m_controlSelectedList += index + ";";
			}
		}
		catch (Throwable t) {
		}
	}

	public void onControlSelectionShiftKey() {

	    List vNodes = m_nodes.findListOfTreeNodes();
	    NodeInfo6 ni = (NodeInfo6) vNodes.get(m_controlSelectionIndex);

	    Object[] items = m_nodes.getItems();
	    for (int i = 0; i < items.length; i++) {
	      // Positions in getItems are used for the shift range, but the reported list uses
	      // tree-list positions. When the node is not among the items, nothing changes.
	      if ((NodeInfo6) items[i] == ni) {
	        m_nodes.setShiftSelectedIndex(i);

	        // send the new selected list
	        m_controlSelectedList = "";
	        NODEInfo[] selectedNodes = m_nodes.findSelectedItems();
	        for (int j = 0; j < selectedNodes.length; j++) {
	          int index = vNodes.indexOf(selectedNodes[j]);
	          m_controlSelectedList += index + ";";
	        }
	        return;
	      }
	    }
	  }

	/****
	 * Common
	 ***/
	/**
	 * Set InteractionProcess for Server
	 */
	public void setInteractionProcess(IInteractionProcess process)
	{
		super.setInteractionProcess(process);

		m_htmlDirectory = Params.getWebDirectoryNameWS("HTMLBasedGUI");
		m_zzzHtmlDirectory = m_htmlDirectory;
		m_xmlDirectory = Params.getLayoutDirectoryName("HTMLBasedGUI", true);
		m_zzzXmlDirectory = m_xmlDirectory;
		// Each session value is read and then bound to null, so it is used by one editor start
		// only.
		m_project = (String) findSessionContext().lookup("compositeintegrator/editor/project",false);
		findSessionContext().bind("compositeintegrator/editor/project", null);
		if (m_project == null)
			m_project = "HTMLBasedGUI";
		m_sourceDirectory = (String) findSessionContext().lookup("compositeintegrator/editor/sourcedirectory",false);
		findSessionContext().bind("compositeintegrator/editor/sourcedirectory", null);
		String fileName = (String) findSessionContext().lookup("compositeintegrator/editor/filename", false);
		findSessionContext().bind("compositeintegrator/editor/filename", null);
		if (fileName != null) {
			loadFile(fileName);
			m_htmlDirectory = (String) findSessionContext().lookup("compositeintegrator/editor/htmldirectory", false);
			m_zzzHtmlDirectory = m_htmlDirectory;
			findSessionContext().bind("compositeintegrator/editor/htmldirectory", null);
			m_xmlDirectory = (String) findSessionContext().lookup("compositeintegrator/editor/xmldirectory", true);
			m_zzzXmlDirectory = m_xmlDirectory;
			findSessionContext().bind("compositeintegrator/editor/xmldirectory", null);
		}

		m_dynamicValueHelpIndicators.clear();

		m_validValuesProvider = createValidValuesProvider((String)findSessionContext().lookup("compositeintegrator/editor/validvaluesprovider",false));
		findSessionContext().bind("compositeintegrator/editor/validvaluesprovider",null);

		String createNewFile = (String) findSessionContext().lookup("compositeintegrator/editor/newfile",false);
		findSessionContext().bind("compositeintegrator/editor/newfile",null);
		// The session flag must be exactly "true", while the init parameter below is matched
		// case-insensitively.
		if (createNewFile != null && createNewFile.equals("true"))
		{
			m_createNewFile = true;
			
			m_htmlDirectory = (String) findSessionContext().lookup("compositeintegrator/editor/htmldirectory", true);
			m_zzzHtmlDirectory = m_htmlDirectory;
			findSessionContext().bind("compositeintegrator/editor/htmldirectory", null);
			m_xmlDirectory = (String) findSessionContext().lookup("compositeintegrator/editor/xmldirectory", true);
			m_zzzXmlDirectory = m_xmlDirectory;
			findSessionContext().bind("compositeintegrator/editor/xmldirectory", null);
		}

		String newFileStartup = findInitParam("newfile");
		// Applied last, so the init parameters override project and directories taken from the
		// session.
		if (newFileStartup != null && newFileStartup.equalsIgnoreCase("true")) // create new layout
		{
			String newFileInProject = findInitParam("newfileinproject");
			ServerLog.append("I", "Creating new layout in project " + newFileInProject);
			m_createNewFile = true;
			m_project = newFileInProject;
			m_htmlDirectory = Params.getApplicationDirectoryName(newFileInProject);
			m_zzzHtmlDirectory = Params.getUnroutedApplicationDirectoryName(newFileInProject);
			m_xmlDirectory = Params.getLayoutDirectoryName(newFileInProject, true);
			m_zzzXmlDirectory = Params.getUnroutedLayoutDirectoryName(newFileInProject, true);
			m_newFile = true;
		}
	}
	
}
