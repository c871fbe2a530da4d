package com.zallador.cis.editor;
import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.IDynamicAccessMethods;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.VectorUtil;
import com.zallador.cis.xmldata.IXMLDataManager;
import com.zallador.cis.xmldata.XMLDataManagerFactory;
import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Provides the main functionality of the adapter.
 * Central business logic class of the Editor.
 */
public class EditorModel6 extends Adapter
	implements IEditor, IEditorConfigListener, IControlWizardOpener, IEditorHistory, IExtensionPoint {
	
	/**
	 * Literal set used for this editor's texts.
	 */
	static String MLAPP = "CIS_EDIT";
	
	/**
	 * Blank page shown in the preview frame when content is cleared.
	 */
	static String EMPTY_URL = "../HTMLBasedGUI/empty.html";

	
	/** Holds the tree data	 */
	TREECollection m_nodes = new TREECollection();
	

	/** Tab strip info of the attribute categories. */
	MyTrabStripInfo m_attributeCategories = new MyTrabStripInfo();
	
	
	/** Flag indicating whether a change has happened that has not yet been saved in the file */
	boolean m_changeHappened = false;	
	
	/** Log of the XML to HTML generation */
	StringBuffer m_log;
	
	/** XML string */
	String m_xmlString;
	
	/** Log string */
	String m_logString;	

	/** Selected project name */
	String m_project;
	
	/** Name of opened XML file */
	String m_layout;

	/** XML directory for selected project */
	String m_xmlDirectory;
	
	/** Absolute name of opened XML file */
	String m_fileName;
		
	/** Source directory for selected project */
	String m_sourceDirectory;
	
	/** Root node of the xml currently loaded. */	
	String m_topTagName;
	
	/** Specification of the language for which the layout should be previewed. */
	String m_languageForPreview;
	
	/** URL of the page that is currently shown in the preview frame. */
	String m_subPageURL;	

	/** Flag indicating to refresh the preview iframe. Set to true if save is invoked. */
	boolean m_refreshSubPage;
	
	/** Adapter for the code view. */
	EditorViewCoding6Adapter m_codeView;
	
	/** Adapter for the text view. */
	EditorViewMultiLanguage6Adapter m_textView;

	/** Adapter for the XML bindings view. */	
	EditorViewXMLBindingAdapter m_XMLBindingView;

	
	/** Generation protocol. */
	Protocol m_protocol;
	
	/** Editor configuration. */	
	EditorConfig m_editorConfig;
	
	/** History of user input in all tabs. */
	EditorHistory m_editorHistory = new EditorHistory(this, m_nodes);
	
	/** Whether a wizard popup is displayed */
	boolean m_wizardVisible;

	
	public class SOURCECHANGECommand implements ICommand {
		
		int m_commandType;
		boolean m_withSave;
		
		public SOURCECHANGECommand(int commandType, boolean withSave) {
			m_commandType = commandType;
			m_withSave = withSave;
		}
		 
		public void execute() {
			// The status is held only while generating or previewing and is always reset to 0 at
			// the end.
			m_sourceChangeStatus = m_commandType;
			if (m_withSave) {
				generateAndSave();
			}
			else {
				onPreview();
			}
			// Outside tab 1 the code view is refreshed from the new protocol. m_subPageURL is
			// restored afterwards so the preview frame keeps the page it showed before.
			if (m_selectedTabIndex != 1) {
				String urlSave = m_subPageURL;
				updateCodeView(m_protocol);
				m_subPageURL = urlSave;
			}
			m_sourceChangeStatus = 0;
		}
	}


	
	/** Action to save the XML data in a file for the current startup file. */
	public void onSave() {
		
		if (CISConfig.getInstance().getDemoMode()) {
			outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg4"));
			return;
		}
		
		if (m_fileName == null) {
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoFileLoaded"));
			return;			
		}
		
		// A source changed on disk only matters when the code view also has unsaved edits. Then
		// the user decides in a popup and this call saves nothing; both choices save, with status
		// -1 or 1.
		if (m_codeView.checkIfSourceFileChangedOnDisk()) {
			if (m_codeView.getChanged()) {
				LooseCodingAdapter adapter = ((LooseCodingAdapter) findAdapter(LooseCodingAdapter.class));
				adapter.init(new SOURCECHANGECommand(-1, true), new SOURCECHANGECommand(1, true));
				openPopup("com.zallador.cis.editor.editorloosecoding.html");
				return;
			}
		}
		
		// The preview frame is reloaded after saving.
		m_refreshSubPage = true;
		
		// The XML binding view is optional and only saved when it exists.
		if (m_XMLBindingView != null) {
			m_XMLBindingView.save();
		}

		// Change flags are read before save() so the success message reflects what was unsaved
		// before this save.
		boolean sourceChanged = m_codeView.getChanged();
		boolean textChanged = m_textView.getChanged();
				
		Message[] msgs = save();
		// The first error message stops here, with no success message and no preview with new
		// classes.
		for (int i = 0; i < msgs.length; i++) {
			if (msgs[i].getType().equals("E")) {
				outputMessage(MT_ERROR, msgs[i].getText());
				return;
			}
		}
		if (sourceChanged == false && textChanged == false) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successFileSaved", m_fileName));
		}
		else if (sourceChanged == true && textChanged == true) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "layoutCodeTextSuccessFileSaved", m_fileName));
		}
		else if (sourceChanged == true) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "layoutCodeSuccessFileSaved"));
		}
		else if (textChanged == true) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "layoutTextSuccessFileSaved"));
		}
		previewWithNewClasses();
	}


	/** Exit the application. */
	public void onExit() {
		// Inside a popup only the page is closed; otherwise ending the process may first ask about
		// unsaved changes.
		if (isRunningInPopup()) {
			closePage();
		} else {
			endProcess();
		}
	}


	/** 
	 * Save the data in a file.
	 * @return	Protocol messages
	 */
	private Message[] save() {
		
		// One message each for the XML file, the code view and the text view. Code and text are
		// saved even when the XML write fails.
		Message[] msgs = new Message[3];
		try {
			saveInFile(m_fileName);
			// The unsaved flag is cleared only when the file write did not throw.
			m_changeHappened = false;
			msgs[0] = new Message(MT_SUCCESS, replaceLiteral(MLAPP, "successFileSaved", m_fileName));
		}
		catch (Throwable t) {
			msgs[0] = new Message(MT_ERROR, t.toString());
		}
		msgs[1] = m_codeView.save();
		msgs[2] = m_textView.save();
		return msgs;
	}

	/** 
	 * Save the XML data in a file. The file is identified by the given file name.
	 * @param fileName	Name of file to save data
	 */
	public void saveInFile(String fileName) {
		List nodes = m_nodes.findListOfTreeNodes();
		// An empty node list makes get(0) throw, so saving needs at least one node. The array is
		// then rebuilt with every node.
		NodeInfo6[] infos = new NodeInfo6[1];
		infos[0] = (NodeInfo6) nodes.get(0); 
		infos = new NodeInfo6[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			infos[i] = (NodeInfo6) nodes.get(i);
		}
		String xmlString = new Logic6().createXML(infos);
		String encoding = CISConfig.getInstance().getTextEncoding();
		// The XML declaration names the configured text encoding and is prepended to the generated
		// XML.
		FileManager.writeStringIntoTextFile(fileName, "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n" + xmlString);
	}


	/** Save the current data into an other file. */
	public void saveLayoutAs() {
		
		if (CISConfig.getInstance().getDemoMode()) {
			outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg4"));
			return;
		}
		
		if (m_fileName == null || m_fileName.length() == 0) {
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoFileLoaded"));
			return;
		}
		SaveAsModel saveAs =
			(SaveAsModel) m_interactionProcess.getInteractionObject(SaveAsModel.class.getName(), "", null);
		saveAs.setEditor(this);
		saveAs.setFromFileName(m_fileName);
		saveAs.setDirectory(m_xmlDirectory);
		// Only the extension is preset; the user supplies the name.
		saveAs.setFileName(".xml");
		openPopup("com.zallador.cis.editor.editorsaveas.html");
		m_changeHappened = false;
	}	


	/**
	 * If a change action occurs in the inspector, the value is saved in a list.
	 * @param attributeName		Name of attribute that changed
	 * @param value				New value of attribute
	 * @param status			New status of attribute
	 * @param changeHappened	If true, changeHappened() will be called too.
	 */
	public void attributeChange(String attributeName, String value, String status, boolean changeHappened) {
		NodeInfo6 nodeInfo = (NodeInfo6) m_nodes.findSelectedItem();
		// The history entry is built for the selected node in this order: start the list, add the
		// value, then store the list.
		m_editorHistory.buildListForAttributes(nodeInfo);
		m_editorHistory.addAttributeValue(attributeName, value, status);
		m_editorHistory.addAttributeList();		
		if (changeHappened) {
			changeHappened();
		} 
	}
	
	/**
	 * Defaults to also marking the layout as changed.
	 */
	public void attributeChange(String attributeName, String value, String status) {
		attributeChange(attributeName, value, status, true);
	}

	/** Sets the change happened flag. */
	public void changeHappened() {
		m_changeHappened = true;
		// Besides the flag, the tree collection is told that its item changed.
		m_nodes.itemChanged(); 
	}
	
	/** Open a popup window to view the log from XSLT conversion to HTML. */
	public void viewLog() {
		// m_log stays null until a generation has produced a log.
		if (m_log == null) {
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoProtocolAvailable"));
			return;
		}
		m_logString = m_log.toString();

		((TextAdapter) findAdapter(TextAdapter.class)).init(m_logString);
		openPopup("com.zallador.cis.editor.ViewLog.html");
		setPopupTitle("XML To HTML Generation Log");		
	}

	/** Open a popup window to view the created Protocol. */ 
	public void viewProtocol() {
		if (m_protocol == null) {
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.noprotocol"));
			return;
		}
		
		ViewProtocolAdapter adapter = (ViewProtocolAdapter) findAdapter(ViewProtocolAdapter.class);
		adapter.initAdapter(m_protocol);
		
		openPopup("com.zallador.cis.editor.ViewProtocol.html");
		setPopupTitle(replaceLiteral(MLAPP, "popupTitleProtocol"));
	}
	
	/** Opens a popup window to view the global server log. */
	public void viewServerLog() {
		openPopup("com.zallador.cis.admin.serverlog.html");
		setPopupTitle(replaceLiteral(MLAPP, "popupTitleServerLog"));
	}
	
	/** Open a popup window to view current XML. */
	public void viewXML() {

		List nodes = m_nodes.findListOfTreeNodes();
		NodeInfo6[] infos = new NodeInfo6[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			infos[i] = (NodeInfo6) nodes.get(i);
		}
		m_xmlString = new Logic6().createXML(infos);
		((TextAdapter) findAdapter(TextAdapter.class)).init(m_xmlString);
		openPopup("com.zallador.cis.editor.ViewXML.html");
		setPopupTitle(replaceLiteral(MLAPP, "popupTitleXML"));
	}
	
	/** Reload the XML layout from the file in the current startup directory. */
	public void onRefresh() {
		// if nothing changed, the following is not necessary
		if (!m_changeHappened && !m_codeView.getChanged() && !m_textView.getChanged()) {
			loadRefresh();
			return;
		}
		ICommand saveCommand =
			new ICommand() {
				public void execute() {
					onSave();
				}
			};
		ICommand refreshCommand =
			new ICommand() {
				public void execute() {
					loadRefresh();
				}
			};
		LooseDataModel dataAdapter = ((LooseDataModel) findAdapter(LooseDataModel.class));
		dataAdapter.init(saveCommand, refreshCommand);
		openPopup("com.zallador.cis.editor.editorloosedata.html");
	}
		
	
	/** Carries out the reload of the XML layout. */
	public void loadRefresh() {
		// Reloads from the current file name, then regenerates the preview.
		loadFile(m_fileName);
		onPreview();
	}
	
	/** Creates and returns the XML of the current layout. */
	public String viewXMLNew() {

		List nodes = m_nodes.findListOfTreeNodes();
		NodeInfo6[] infos = new NodeInfo6[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			infos[i] = (NodeInfo6) nodes.get(i);
		}
		m_xmlString = new Logic6().createXML(infos);
		return m_xmlString;
	}
	

	/** Open a popup window to show the editor configuration. */
	public void viewEditorConfig() {
		if (m_editorConfig == null) {
			// Looked up once per project and kept for later calls.
			m_editorConfig = EditorConfig.findInstance(m_project);
		}
		ViewEditorConfig5Adapter viewConfig =
			(ViewEditorConfig5Adapter) findAdapter(ViewEditorConfig5Adapter.class);
		viewConfig.init(this, m_editorConfig);
		viewConfig.setShowXMLDirectory(false);
		viewConfig.setShowSourceDirectory(false);
		
		setPopupFeatures(-1, -1, 700, 760, null);
		openPopup("com.zallador.cis.editor.ViewEditorConfig5.html");
		setPopupTitle(replaceLiteral(MLAPP, "popupTitleConfiguration"));
	}

	/** Open a popup window to view the resources of the layout. */
	public void viewEditorResources() {
		
		Protocol protocol = m_protocol;
		if (protocol == null) {
			// No protocol yet, so a preview is run only to obtain one. Afterwards m_protocol is
			// reset to null and the preview URL restored, leaving the editor state as it was.
			String subPageURLBackup = m_subPageURL;
			onPreview();
			protocol = m_protocol;
			m_protocol = null;
			m_subPageURL = subPageURLBackup;
		} 
		File sourceFile = null;
		// A source file is only offered when the protocol names a non-empty Java class; the same
		// rule applies to the page name below.
		if (protocol != null && protocol.getJavaClassName() != null && !protocol.getJavaClassName().equals("")) {
			sourceFile = m_codeView.prepareFileInfo(m_sourceDirectory, protocol.getJavaClassName());
		}
		File textFile = null;
		if (protocol != null && protocol.getPageName() != null && !protocol.getPageName().equals("")) {
			textFile = m_textView.prepareFileInfo(protocol.getPageName(), m_languageForPreview, m_project);
		}
		// The directory is joined to the name without a separator, so it must already end with
		// one: "xml/" and "page" give "xml/page.xml".
		File xmlFile = new File(m_xmlDirectory + m_layout + ".xml");
		ViewEditorResourceAdapter viewResources =
			(ViewEditorResourceAdapter) findAdapter(ViewEditorResourceAdapter.class);
		viewResources.init(xmlFile, m_changeHappened, sourceFile, m_codeView.getChanged(), textFile, m_textView.getChanged());

		openPopup("com.zallador.cis.editor.ViewEditorResources.html");
		setPopupTitle(replaceLiteral(MLAPP, "popupTitleResources"));
		outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "resourcePopupOKMessage"));
	}
	
	/** Action to recreate the user specific class loader. */
	public void createNewClassLoader() {
		// Without "CISAppClassLoader" in the design time class loader setting nothing happens and
		// no message is shown.
		if (CISConfig.getInstance().getDesignTimeClassLoader().indexOf("CISAppClassLoader") < 0) {
			return;
		}
		InteractionSessionMgr.s_singleton.createNewClassLoader();
		outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "okNewestClasses"));
		
		// reset XMLDataManager
		IXMLDataManager xmlDataManager = XMLDataManagerFactory.getInstance(findSessionId());
		// Buffered XML data may come from classes of the old loader, so it is refreshed after the
		// new loader exists.
		if (xmlDataManager != null) {
			xmlDataManager.refreshBuffers();
		}
	}
	

	/** Open popup to ask for subsequent actions. */
	public void endProcess() {
		// Same three change flags as onRefresh. The no-save choice ends via executeEndProcess,
		// which skips this check.
		if (m_changeHappened || m_codeView.getChanged() || m_textView.getChanged()) {
			ICommand doSave =
				new ICommand() {
					public void execute() {
						onSave();
					}
				};
			ICommand noSave =
				new ICommand() {
					public void execute() {
						executeEndProcess();
					}
				};
			LooseDataModel dataAdapter = ((LooseDataModel) findAdapter(LooseDataModel.class));
			dataAdapter.init(doSave, noSave);
			openPopup("com.zallador.cis.editor.editorloosedata.html");
		} else {
			executeEndProcess();
		}
	}

	/**	Ends the process without asking for unsaved changes. */
	public void executeEndProcess() {
		// Calls the inherited end directly so the unsaved changes popup is not shown again.
		super.endProcess();
	}

	private void clearContent(boolean setBlankHtml) {	
		m_attributeCategories = new MyTrabStripInfo();
		// The preview is only blanked on request; other content is always reset.
		if (setBlankHtml) {
			m_subPageURL = EMPTY_URL;
		}
		m_wizardVisible = false;
	}
	
	
	/**
	 * Finds the list of valid values for given datatype and returns an
	 * array of value lines.
	 * @param attribute	attribute for which the values are requested
	 * @param dataType	data type of the attribute
	 * @return valid value lines
	 */
	public ValidValueLine[] findValidValuesForDataType(AttributeInfo6 attribute, String dataType) {
		String[] values = new String[0];
		String filename = null;
		if ("property".equals(dataType)) {
			filename = findJavaClassFileName();
			if (filename == null) {
				return new ValidValueLine[0];  
			}
			try {
				// Natpage layouts have no Java source; the exception turns into a warning and an
				// empty value list.
				if (m_topTagName.equalsIgnoreCase("natpage")) {
					throw new SourceNotJavaException();
				}
				String sourceDirectory = getAbsoluteSourceDirectory();
				m_codeView.loadAndIntrospectFile(sourceDirectory, filename);
				values = m_codeView.findGetter();
				
				// get dynamic properties
				String applicationBackUp = findPageApplication();
				setApplication(m_project);
				Adapter adapter = (Adapter) findAdapter(filename);
				String[] dynamicProperties = null;
				if (adapter instanceof IDynamicAccess) {
					dynamicProperties = ((IDynamicAccess) adapter).findDynamicAccessProperties();
				}
				
				if (dynamicProperties != null) {
					// Merged list of introspected and dynamic properties. The two introspection
					// names are left as null slots that the null filter below drops, so {a,
					// propertyValue} with {x} becomes {a, null, x} and then a, x.
					String[] properties = new String[values.length + dynamicProperties.length];
					for (int i = 0; i < properties.length; i++) {
						if (i < values.length) {
							if (!values[i].equals("classForProperty") && 
								!values[i].equals("propertyValue")) {
								properties[i] = values[i];								
							}
						}
						else {
							properties[i] = dynamicProperties[i - values.length];
						}
					}
					values = properties;
				}
				else {
					// remove properties which are added by introspection
					// but are not used since they are marked as IDynamicAccess 
					if (adapter instanceof IDynamicAccess) {
						// The adapter handles dynamic access but reported no properties, so the
						// two introspection names are still removed as null slots.
						for (int i = 0; i < values.length; i++) {
							if (values[i].equals("classForProperty") ||
								values[i].equals("propertyValue")) {
									values[i] = null;
							}	
						}
					}
				}
				setApplication(applicationBackUp);
			}
			catch (SourceDirectoryNotSetException e) {
				outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorSourceDirMissing"));
			}
			catch (SourceDirectoryNotExistException e) {
				outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorSourceDirNotExist"));
			} 
			catch (SourceNotJavaException e) {
				outputMessage(MT_WARNING, e.getMessage());
			}
		}
		else if ("method".equals(dataType)) {
			filename = findJavaClassFileName();
			if (filename == null) {
				return new ValidValueLine[0];  
			}
			try {
				if (m_topTagName.equalsIgnoreCase("natpage")) {
					throw new SourceNotJavaException();
				}
				m_codeView.loadAndIntrospectFile(m_sourceDirectory, filename);
				values = m_codeView.findMethods();
				
				// get dynamic methods
				String applicationBackUp = findPageApplication();
				setApplication(m_project);
				Adapter adapter = (Adapter) findAdapter(filename);
				String[] dynamicMethods = null;
				if (adapter instanceof IDynamicAccessMethods) {
					dynamicMethods = ((IDynamicAccessMethods) adapter).findDynamicAccessMethods();
				}
				if (dynamicMethods != null) {
					String[] methods = new String[values.length + dynamicMethods.length];	
					for (int i = 0; i < methods.length; i++) {
						if (i < values.length) {
							methods[i] = values[i];
						}
						else {
							methods[i] = dynamicMethods[i - values.length];
						}
					}
					values = methods;
				}
				setApplication(applicationBackUp);				
			}
			catch (SourceDirectoryNotSetException e) {
				outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorSourceDirMissing"));
			}
			catch (SourceDirectoryNotExistException e) {
				outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorSourceDirNotExist"));
			} 
			catch (SourceNotJavaException e) {
				outputMessage(MT_WARNING, e.getMessage());
			}
		}
		else if ("textid".equals(dataType)) {
			try {
				m_textView.loadTextIdsFromFile(m_project, m_sessionContext.getLanguage(), findTranslationReference());
				values = m_textView.findTextIds();
			}
			catch (PageNameNotSetException e) {
			    outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorAttrPagenameMissing"));
			}
		}
		else if ("hotkeys".equals(dataType)) {
			// Hotkeys are entered in a popup, not chosen from a list; values stays empty.
			HotkeyInputAdapter adapter = (HotkeyInputAdapter) findAdapter(HotkeyInputAdapter.class);
			adapter.init(attribute);
			setPopupTitle("Hotkeys");
			openPopup("/HTMLBasedGUI/com.zallador.cis.editor.hotkeyinput.html");
		}
		// Null entries are dropped and the rest sorted by "id". Unknown data types, and the
		// hotkeys popup, give an empty array.
		Vector temp = new Vector();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				temp.add(new ValidValueLine(values[i]));
			}
		}
		VectorUtil.sortVector(temp, "id", true);
		ValidValueLine valids[] = new ValidValueLine[temp.size()];
		temp.copyInto(valids);
		return valids;
	}

}
