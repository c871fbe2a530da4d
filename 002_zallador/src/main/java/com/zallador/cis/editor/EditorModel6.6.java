package com.zallador.cis.editor;
import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.generate.HTMLGenerator;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.CheckAccessPath;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class EditorModel6 extends Adapter 
										implements IEditor, IEditorConfigListener, IControlWizardOpener, IEditorHistory, IExtensionPoint {

	/**
	 * Application name under which this editor's literals and errors are looked up.
	 */
	static String MLAPP = "CIS_EDIT";

	TREECollection m_nodes = new TREECollection();

	NODEInfo m_lastSelectedNode;

	Configuration m_configuration;

	int m_controlSelectionIndex; // index of the node which was selected last

	String m_controlSelectedList; // String with the indexes of all currently
									// selected nodes, separated from each other
									// by semicolons (;)

	Protocol m_protocol; // collected Messages from the code

	String m_htmlDirectory; // HTML directory

	String m_fileName; // the CISXML file (/path/name.xml) stored in the HTML
						// page

	String m_topTagName; // current top node tag name

	String m_subPageURL; // URL for temp HTML preview

	boolean m_refreshSubPage;
	
    EditorViewMultiLanguage6Adapter m_textView; // Multilanguage text view

	EditorViewCoding6Adapter m_codeView; // Multilanguage code/event view

	EditorViewXMLBindingAdapter m_XMLBindingView; // XML Binding view

	ControlWizard m_wizard; // tag wizard location and other handling

	int m_previewMode = 0; // current preview mode: default (0) or HTML (1)

	boolean m_previewOnly = true; // generate and save, or preview?

	MyTrabStripInfo m_attributeCategories = new MyTrabStripInfo(); // for
																	// categories
																	// related
																	// to
																	// Wizards

	int m_generatorType = 0; // holds the generator type for the current page. 0
								// = non-CIS XML; 1 = HTML; 2 = PDF; 3 = bootstrap info

	boolean m_tabSwitchFromCodeAssToHTMLPreview; // just selected CodeAss view,
													// preview view as startup

	int m_selectedTabIndex; // (0) preview tab, (1) code view, (2) text view

	/**
	 * This initializer reads m_nodes, so m_nodes must stay declared above it. Otherwise the
	 * history would receive null.
	 */
	EditorHistory m_editorHistory = new EditorHistory(this, m_nodes);

	boolean m_refreshpreview = true;

	boolean m_previewDefaultVisible = true;

	boolean m_previewHTMLVisible = false;

	boolean m_previewWithRealAdapter = true;

	String m_attributeCategory = null;

	boolean m_wizardVisible;

	String m_subHTMLPreviewURL;

	String m_font = "";

	String m_fontFamily = "";

	String m_col;



	/**
	 * Holds the outputs of one generation. generateAndSaveHTML writes them to the HTML, CSC,
	 * _SWT.xml and access path files.
	 */
	public class GenerationResult {
		String html;
		String csc;
		String[] accessPaths;
		String generatedXML;
	}

	private void checkIfValidDropNode(NODEInfo dragtarget, NODEInfo dragitem) throws CIAppException {
		if (dragtarget == dragitem)
			throw new CIAppException(MLAPP, "errorDragTargetEqualsDragItem", dragtarget.getText());
		String nodename = ((NodeInfo6) dragitem).getTagName();
		NODEInfo parent = dragtarget;
		// A target whose opened state is 2 is not checked as a container. The drop is checked
		// against its parent instead, so the parent must accept the dragged tag.
		if (dragtarget.getOpened() == 2) {
			parent = m_nodes.findParentNode(dragtarget);
		}
		if (!((NodeInfo6) parent).checkIfValidSubNode(nodename))
			throw new CIAppException(MLAPP, "errorUpperNodeNotAccept", nodename);
		// Make sure the drag target is not one of the children of the drag item
		boolean itemFound = false;
		// This relies on the list holding the nodes in tree order, so the drag item's descendants
		// follow it directly with a greater level. The first later node at the same or a lower
		// level ends its subtree. A drag target found before that point is inside the dragged
		// subtree and is rejected.
		List list = m_nodes.findListOfTreeNodes();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == dragitem)
				itemFound = true;
			else if (itemFound && ((NODEInfo) list.get(i)).getLevel() <= dragitem.getLevel())
				break; // ok, no more children
			else if (itemFound && list.get(i) == dragtarget)
				throw new CIAppException(MLAPP, "errorInvalidDragTarget", dragtarget.getText(), dragitem.getText());
		}
	}

	public void cut() {
		// Copying comes first so that the node is copied before it is removed from the tree.
		copy();
		removeNode();
	}


	public void selectNode(final NodeInfo6 node) {
		selectNodeInternal(node, false);
	}

	public void reselectNode(final NodeInfo6 node) {
		selectNodeInternal(node, true);
	}

	private void updateSelectionIndexAfterChange(boolean select) {
		List list = m_nodes.findListOfTreeNodes();
		// If no node was remembered, the first selected item becomes the last selected node.
		if(m_lastSelectedNode==null) {
			NODEInfo[] selItem=m_nodes.findSelectedItems();
			if(selItem.length>0) m_lastSelectedNode=selItem[0];
		}
		if (m_lastSelectedNode != null) {
			m_controlSelectionIndex = list.indexOf(m_lastSelectedNode);
			if (select) m_nodes.selectAndDisplayItem(m_lastSelectedNode);
		}
		m_controlSelectedList = "";
		NODEInfo[] nis = m_nodes.findSelectedItems();
		for (int i = 0; i < nis.length; i++) {
			int selIndex = list.indexOf(nis[i]);
			// The list always ends with a separator. For example, selected nodes at positions 2
			// and 5 give "2;5;". A node not found in the tree list is written as -1.
			m_controlSelectedList += selIndex + ";";
		}
	}
	
	private void selectNodeInternal(final NodeInfo6 node, boolean selectAgain) {
		// Selecting the node that is already current does nothing unless a reselect is requested.
		if (!selectAgain && m_lastSelectedNode == node) {
			return;
		}
		m_lastSelectedNode = node;
		List list = m_nodes.findListOfTreeNodes();
		m_controlSelectionIndex = list.indexOf(node);
		m_controlSelectedList = "";
		NODEInfo[] nis = m_nodes.findSelectedItems();
		for (int i = 0; i < nis.length; i++) {
			int selIndex = list.indexOf(nis[i]);
			m_controlSelectedList += selIndex + ";";
		}
		m_wizardVisible = false;
		if (m_wizard.hasWizardTag(node.m_tagName)) {
			m_wizardVisible = true;
		}
		initAttributes(node);
	}

	// initialise the attribute part and the categories
	private void initAttributes(NodeInfo6 node) {
		AttributeInfo6[] attributes;

		if (m_selectedTabIndex == 1) {
			attributes = node.findCodeAttributes();
		} else if (m_selectedTabIndex == 2) {
			attributes = node.findTextAttributes();
		} else {
			attributes = node.findAttributes();
		}

		// deal with style='' attribute
		AttributeInfo6 styleAttribute = findStyleAttributeForNode((NodeInfo6)m_lastSelectedNode);
		if (styleAttribute != null) {		
			if (styleAttribute.m_value != null) {
				// Entries are split on ';' and the value follows the property name and a colon.
				// For example, "color:red;font-size:12px" gives m_col "red" and m_font "12px".
				String[] items = styleAttribute.m_value.split(";");
				for (int i = 0; i < items.length; i++) {
					if (items[i].startsWith("color")) {
						m_col = items[i].substring(6);
					}
					if (items[i].startsWith("font-size")) {
						m_font = items[i].substring(10);
					}
					if (items[i].startsWith("font-family")) {
						m_fontFamily = items[i].substring(12);
					}
				}
				// Values missing from this style are reset, so values from a previously selected
				// node do not carry over.
				if (styleAttribute.m_value.indexOf("color") < 0) {
					m_col = null;
				}
				if (styleAttribute.m_value.indexOf("font-size") < 0) {
					m_font = "";
				}
				if (styleAttribute.m_value.indexOf("font-family") < 0) {
					m_fontFamily = "";
				}

			} else {
				m_col = null;
				m_font = "";
				m_fontFamily = "";
			}
		}

		for (int i = 0; i < attributes.length; i++) {
			attributes[i].initTooltip();
		}

		m_attributeCategories = new MyTrabStripInfo();
		String tagname = node.getTagName();
		String[] ranges = m_wizard.getTagRanges(tagname);
		int defineBasic = 1;
		if (ranges != null && ranges.length > 0) {
			m_attributeCategory = ranges[0];
			Hashtable attrHashtable = new Hashtable();
			for (int i = 0; i < attributes.length; i++) {
				attrHashtable.put(attributes[i].m_attribute, attributes[i]);
			}
			Hashtable allStandardAttrHashtable = new Hashtable();
			String[] availableAtts = m_configuration.getAttributesForTag(tagname, m_topTagName);
			// Sorted because binarySearch below only works on a sorted array.
			Arrays.sort(availableAtts);
			for (int i = 0; i < ranges.length; i++) {
				com.zallador.cis.editor.ControlWizard.AttributeConfig[] configs = m_wizard
						.getRangeAttributes(tagname, ranges[i]);
				// The category tab is added once, and only when at least one of its configured
				// attributes exists on the node and is allowed for the tag. Ranges with no such
				// attribute get no tab.
				boolean found = true;
				for (int j = 0; j < configs.length; j++) {
					AttributeInfo6 ai = (AttributeInfo6) attrHashtable.get(configs[j].getAttributeName());
					if (ai != null && Arrays.binarySearch(availableAtts, ai.m_attribute) != -1) {
						if (found) {
							m_attributeCategories.addCategory(ranges[i]);
							found = false;
						}
						// Once any attribute lands in a wizard range, the "Basic" fallback below
						// is skipped.
						defineBasic = 0;
						m_attributeCategories.addAttribute(ai, ranges[i]);
						allStandardAttrHashtable.put(ai.getAttribute(), ai);
					}
				}
			}
			// Attributes not placed in any range are appended to the first range, so every
			// attribute stays reachable.
			for (int i = 0; i < attributes.length; i++) {
				if (allStandardAttrHashtable.get(attributes[i].getAttribute()) == null) {
					m_attributeCategories.addAttribute(attributes[i], ranges[0]);
				}
			}
		}
		// With no wizard ranges, or none that matched, all attributes go into a single "Basic"
		// category.
		if (defineBasic != 0) {
			m_attributeCategory = "Basic";
			m_attributeCategories.addCategory(m_attributeCategory);
			for (int i = 0; i < attributes.length; i++) {
				m_attributeCategories.addAttribute(attributes[i], m_attributeCategory);
			}
		}
	}

	public NodeInfo6 findParentNode(final NodeInfo6 node) {
		return (NodeInfo6) m_nodes.findParentNode(node);
	}

	public void openSubTree(final NodeInfo6 node) {
		toggleSubTree(node, true);
	}

	public void closeSubTree(final NodeInfo6 node) {
		toggleSubTree(node, false);
	}

	/**
	 * Recursive. Children are toggled before their parent. Nodes with opened state 2 are left
	 * unchanged, and so are their subtrees.
	 */
	private void toggleSubTree(NODEInfo node, boolean open) {
		if (node.getOpened() == 2) {
			return;
		}
		NODEInfo[] nis = m_nodes.findChildNodes(node);
		for (int i = 0; i < nis.length; i++) {
			toggleSubTree(nis[i], open);
		}
		if (open) {
			node.setOpened(1);
		} else {
			node.setOpened(0);
		}
	}

	public boolean getWizardVisible() {
		return m_wizardVisible;
	}

	public void setWizardVisible(boolean wizardVisible) {
		m_wizardVisible = wizardVisible;
	}

	public void onEventEditor() {
		onWizard("binding");
	}

	public void onPropertyEditor() {
		onWizard("property");
	}

	public void onWizard(String editorType) {
		NodeInfo6 node = (NodeInfo6) m_nodes.findSelectedItem();
		if (node == null) {
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.nonode"));
			return;
		}
		String tag = node.m_tagName;
		String wizardClassName = m_wizard.getWizardClass(tag);
		if (wizardClassName == null) {
			return;
		}
		IControlWizard wizardAdapter = (IControlWizard) findAdapter(wizardClassName);
		AttributeInfo6[] aii = node.m_attributes;
		ControlAttribute[] ca = new ControlAttribute[aii.length];
		wizardAdapter.setEditorType(editorType);
		for (int i = 0; i < ca.length; i++) {
			ca[i] = new ControlAttribute();
			ca[i].m_name = aii[i].m_attribute;
			ca[i].m_helpText = aii[i].m_helpText;
			ca[i].m_value = aii[i].m_value;
			ca[i].m_hasValueHelp = aii[i].m_popupAvailable;
			ca[i].m_inputtype = aii[i].m_inputType;
		}
		wizardAdapter.setTagName(node.m_tagName);
		// The root tag is taken from the first entry of the tree list, which is non-empty here
		// because a node is selected.
		wizardAdapter.setRootTagName( ((NodeInfo6) m_nodes.findListOfTreeNodes().get(0)).m_tagName );
		wizardAdapter.setAttributeValues(ca);
		wizardAdapter.setControlWizardOpener(this);
		setPopupTitle(StringMgmt.toUpperCase(tag));
		openPopup(m_wizard.getWizardPage(tag));
	}

	@Override
	public void onControlWizardExit() {
		onPreview();
	}

	@Override
	public ValidValueLine[] findValidValuesFor(final String tag, final String attr) {
		AttributeInfo6[] aa = ((NodeInfo6) m_nodes.findSelectedItem()).m_attributes;
		for (int i = 0; i < aa.length; i++) {
			if (aa[i].m_attribute.equals(attr)) {
				return aa[i].findValidValuesForValue();
			}
		}
		return null;
	}

	@Override
	public void setAttributeValues(final ControlAttribute[] attributes) {
		final NodeInfo6 node = (NodeInfo6) m_nodes.findSelectedItem();
		if (node == null) {
			return;
		}
		// The attribute state is captured before any change so that the history can record each
		// old/new pair as one step.
		m_editorHistory.buildListForAttributes(node);
		final AttributeInfo6[] aa = node.m_attributes;
		for (int i = 0; i < attributes.length; i++) {

			for (int j = 0; j < aa.length; j++) {
				// Names with no matching attribute on the node are ignored. m_cvalue is kept equal
				// to the new value.
				if (aa[j].m_attribute.equals(attributes[i].m_name)) {
					m_editorHistory.addAttributeValue(attributes[i].m_name, aa[j].m_value, attributes[i].m_value);
					aa[j].m_value = attributes[i].m_value;
					aa[j].m_cvalue = aa[j].m_value;
				}
			}
		}
		// Closes the history step even when no attribute matched.
		m_editorHistory.addAttributeList();
		if (m_refreshpreview)
			checkPreview(false);
	}

	public void checkPreview(boolean selectcurrnode) {
		updateSelectionIndexAfterChange(selectcurrnode);
		onPreview();
	}

	public void checkPreviewSWT(boolean saveEvent) {
		if(saveEvent) updateSelectionIndexAfterChange(true);
		onPreview();
	}	
	
	public void onTabSelected() {
		if (m_tabSwitchFromCodeAssToHTMLPreview) {
			previewWithNewClasses();
		} else {
			onPreview();
		}
		NodeInfo6 selNode = (NodeInfo6) m_nodes.findSelectedItem();
		if (selNode != null) {
			if (m_selectedTabIndex == 1) {
				selNode.findCodeAttributes();
			} else if (m_selectedTabIndex == 2) {
				selNode.findTextAttributes();
			} else {
				selNode.findAttributes();
			}
			selectNode(selNode);
		}
	}

	public void onPreviewModeSWT() {
		onPreviewModeSWT(true);
	}

	public void onPreviewModeSWT(boolean preview) {
		// The mode is stored in every case. Visibility flags and the preview are only changed
		// while the preview tab (0) is selected.
		m_previewMode = 0;
		if (m_selectedTabIndex == 0) {
			m_previewDefaultVisible = true;
			m_previewHTMLVisible = false;
			if (preview) {
				onPreview();
			}
		}
	}

	public void onPreviewModeHTML() {
		onPreviewModeHTML(true);
	}

	public void onPreviewModeHTML(boolean preview) {
		m_previewMode = 1;
		if (m_selectedTabIndex == 0) {
			m_previewDefaultVisible = false;
			m_previewHTMLVisible = true;
			if (preview) {
				onPreview();
			}
		}
	}

	
	public void previewWithNewClasses() {
		createNewClassLoader();
		onPreview(true);
	}
	
	/**
	 * Returns null when the preview cannot run or the generator type is not 0 to 3.
	 */
	private GenerationResult onPreview(boolean reloadClasses) {
		ServerLog.append("I", "EditorModel6.onPreview(): started");
		GenerationResult result = null;
		if (!previewCanBeExecuted(false)) {
			return result;
		}
		getTabs();
		switch (m_generatorType) {
			case 0:
				result = onPreviewNonCISXML();
				ServerLog.append("I", "EditorModel6.onPreview(): finished non-CIS update");
				break;
			case 1:
				// Without the real adapter, the simple generation is used.
				result = onPreviewHTML(!m_previewWithRealAdapter, true, reloadClasses);
				ServerLog.append("I", "EditorModel6.onPreview(): finished HTML update");
				break;
			case 2:
				result = onPreviewPDF();
				// In SWT display, a PDF is shown through the HTML preview area using the sub page
				// URL.
				if(getIsDisplayTypeSWT()) {
					m_subHTMLPreviewURL=m_subPageURL;
					m_previewDefaultVisible = false;
					m_previewHTMLVisible = true;
				}
				ServerLog.append("I", "EditorModel6.onPreview(): finished PDF update");
				break;
			case 3:
				result = onPreviewBOOTSTRAPINFO();
				ServerLog.append("I", "EditorModel6.onPreview(): finished bootstrap update");
				break;
		}
		return result;
	}
	
	public GenerationResult onPreview() {
		return onPreview(false);
	}
	
	private GenerationResult onPreviewHTML(boolean simple, boolean createBrowserURL, boolean reloadClasses) {
		CheckAccessPath.getInstance().refresh();
		GenerationResult result = updateHTMLView(simple, createBrowserURL, reloadClasses);
		if (m_protocol != null) {
			// The code view is refreshed for tab index 1 and 3, but only for HTML pages.
			if ((m_selectedTabIndex == 1) || (m_selectedTabIndex == 3)) { // Code view
				updateCodeView(m_protocol);
			} else if (m_selectedTabIndex == 2) { // Text view
				updateTextView(m_protocol);
			}
		}
		m_refreshSubPage = true;
		if (m_XMLBindingView != null) {
			m_XMLBindingView.setEditor6(this);
		}
		return result;
	}
	
	private GenerationResult onPreviewPDF() {
		GenerationResult result = updatePDFView();
		if (m_protocol != null) {
			if (m_selectedTabIndex == 1) { // Code view
				updateCodeView(m_protocol);
			} else  if (m_selectedTabIndex == 2) { // Text view
				updateTextView(m_protocol);
			} 
		}
		m_refreshSubPage = true;
		return result;
	}
	
	private GenerationResult onPreviewBOOTSTRAPINFO() {
		GenerationResult result = updateBootstrapInfoView();
		m_refreshSubPage = true;
		return result;
	}
	
	private GenerationResult onPreviewNonCISXML() {
		GenerationResult result = updatePreviewNonCISXML();
		m_refreshSubPage = true;
		return result;
	}
	
	public void generateAndSave() {
		getTabs();
		// m_previewOnly is false only while the save-specific generation runs, and is set back
		// afterwards.
		m_previewOnly = false;
		switch (m_generatorType) {
			case 0:
				generateAndSaveNonCISXML();
				break;
			case 1:
				generateAndSaveHTML();
				break;
			case 2:
				generateAndSavePDF();
				break;
			// Bootstrap info pages are only saved and generate no files.
			case 3:
				onSave();
				break;
		}
		m_previewOnly = true;
	}


	private void generateAndSaveHTML() {
		if (CISConfig.getInstance().getDemoMode()) {
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "EditorModel6.msg3"));
			return;
		}
		if (m_fileName == null) {
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoFileLoaded"));
			return;
		}
		if (!previewCanBeExecuted(true)) {
			return;
		}
		// Generated for saving, without a browser URL.
		GenerationResult result = onPreviewHTML(false,  false, false);
		char[] chars = m_fileName.toCharArray();

		String name = "";

		int lastSlash = -1;

		// The scan starts four characters from the end to skip the ".xml" extension. For example,
		// "/pages/order.xml" gives name "order". That produces order.access, order_SWT.xml and
		// order.html. With no slash, lastSlash stays -1 and the name starts at the first
		// character.
		for (int i = chars.length - 4; i >= 0; i--) {

			if (chars[i] == '/') {
				lastSlash = i;
				break;
			}
		}

		for (int i = lastSlash + 1; i < chars.length - 4; i++) {

			name = name + chars[i];
		}

		String accessfileName = name + ".access";
		String xmlFileName = name + "_SWT.xml";
		String htmlFileName = name + ".html";
		String cscFileName = HTMLGenerator.determineCSCFileName(htmlFileName);
		// add the JLIB to the HTML page
		FileManager.writeStringIntoTextFileUTF8(m_htmlDirectory + xmlFileName, result.generatedXML);
		FileManager.writeStringIntoTextFileUTF8(m_htmlDirectory + htmlFileName, HTMLGenerator.defineJLIB(result.html, htmlFileName));
		FileManager.writeStringIntoTextFileUTF8(m_htmlDirectory + cscFileName, result.csc);

		FileManager.ensureThatDirectoryExists(m_htmlDirectory + "/accesspath/");
		FileManager.writeStringsIntoTextFile(m_htmlDirectory + "/accesspath/" + accessfileName, result.accessPaths);
		// Captured before save() runs, so the message below reports the changes as they stood when
		// publishing began.
		boolean codeChanged = m_codeView.getChanged();
		boolean textChanged = m_textView.getChanged();
		Message[] messages = save();
		for (int i = 0; i < messages.length; i++) {
			// The first error message stops publishing. No success message is shown and no classes
			// are reloaded.
			if (messages[i].getType().equals("E")) {
				outputMessage(MT_ERROR, messages[i].getText());
				return;
			}
		}
		if (!codeChanged && !textChanged) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successFilePublished", m_fileName, htmlFileName));
		} else if (codeChanged && textChanged) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successFilePublishedCodeText"));
		} else if (codeChanged) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successFilePublishedCode"));
		} else if (textChanged) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successFilePublishedText"));
		}
		// After a successful save, the preview is rebuilt with fresh classes, this time with a
		// browser URL.
		createNewClassLoader();
		onPreviewHTML(!m_previewWithRealAdapter, true, false);
	}
	
	private void generateAndSavePDF() {
		if (CISConfig.getInstance().getDemoMode()) {
			outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg4"));
			return;
		}
		if (m_fileName == null) {
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoFileLoaded"));
			return;
		}
		if (!previewCanBeExecuted(true)) {
			return;
		}
		onPreview();
		onSave();
	}

}
