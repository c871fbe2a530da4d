package com.zallador.cis.editor;

import com.zallador.cis.context.SessionContext;
import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.generate.HTMLGenerator;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.log.ILog;
import com.zallador.cis.print.fop.IPDFFOPService;
import com.zallador.cis.print.fop.PDFFOPServiceFactory;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.workplace.MFWorkplaceBootstrapInfo;
import com.zallador.cis.workplace.MFWorkplaceBootstrapInfoUtil;
import com.zallador.cis.workplace.MFWorkplaceInfo;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditorModel6 extends Adapter implements IEditor, IEditorConfigListener, IControlWizardOpener,
		IEditorHistory, IExtensionPoint{
	
	static String MLAPP = "CIS_EDIT";
	static String EMPTY_URL = "../HTMLBasedGUI/empty.html";
	
	TREECollection m_nodes = new TREECollection();
	StringBuffer m_log;
	Protocol m_protocol;
	String m_project;
	String m_layout;
	String m_zzzHtmlDirectory;
	String m_htmlDirectory;
	String m_zzzXmlDirectory;
	String m_fileName;
	String m_sourceDirectory;
	String m_languageForPreview;
	String m_subPageURL;
	String m_previewTempSessionId;
	EditorViewMultiLanguage6Adapter m_textView;
	EditorViewCoding6Adapter m_codeView;
	EditorViewXMLBindingAdapter m_XMLBindingView;
	int m_sourceChangeStatus;
	int m_previewMode=0;
	String m_previewDirection="ltr";
	
	 boolean m_previewOnly=true;

	public class GenerationResult{
		String html;
		String csc;
		String[] accessPaths;
		String generatedXML;
	}
	int m_generatorType = 0;		// 1:HTML, 2:PDF
	IEditorPlugin m_editorPlugin;
	int m_selectedTabIndex;
	String m_subHTMLPreviewURL;
	
	
	/**
	 * Publishes the preview output next to the HTML pages and then saves the source. Demo mode, no
	 * loaded file and a failed preview precheck each stop it before anything is written.
	 */
	private void generateAndSaveNonCISXML() {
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
		GenerationResult result = onPreviewNonCISXML();
		char[] a = m_fileName.toCharArray();
		String str = "";
		int iBegin = -1;
		// Scans backwards from four characters before the end, which assumes a four-character
		// extension such as ".xml". Example: "xml/page.xml" has length 12, the scan finds '/' at
		// index 3, and the copy below gives "page". With no '/' the copy starts at index 0, and a
		// name shorter than four characters yields an empty base name.
		for (int i=a.length-4; i>=0; i--) {
			if (a[i] == '/') {
				iBegin = i;
				break;
			}
		}
		for (int i=iBegin+1; i<a.length-4; i++) {
			str += a[i];
		}
		str += "." + m_editorPlugin.getPreviewDocumentType();
		// The output file is written before save(), so it stays in place even when the save
		// reports an error.
		FileManager.writeStringIntoTextFileUTF8(m_htmlDirectory + str, HTMLGenerator.defineJLIB(result.html, str));
		Message[] msgArr = save();
		// Only the first message of type "E" is shown; the success message appears only if no
		// message has that type.
		for (int i=0; i<msgArr.length; i++) {
			if (msgArr[i].getType().equals("E")) {
				outputMessage(MT_ERROR, msgArr[i].getText());
				return;
			}
		}
		outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successFilePublished", m_fileName, str));
	}
	
	
	/**
	 * Any Throwable is turned into the error reaction page and null is returned, so callers must
	 * handle a null result.
	 */
	private GenerationResult updateHTMLView(boolean onFirstPreview, boolean disableAccessPath, boolean onAutomaticLanguageSelected){
		GenerationResult result = null;
		try{
			result = generateHTML(onFirstPreview, disableAccessPath, onAutomaticLanguageSelected);
		}catch(Throwable ex){
			showErrorReactionPage(ex);
		}
		return result;
	}
	
	private GenerationResult updatePDFView(){
		GenerationResult result = null;
		try{
			result = generatePDF();
		}catch(Throwable ex){
			showErrorReactionPage(ex);
		}
		return result;
	}
	
    private GenerationResult updateBootstrapInfoView() {
        GenerationResult result = null;
        try {
            result = generateBootstrapInfo();
        } catch (Throwable ex) {
            showErrorReactionPage(ex);
        }
        return result;
    }
	

	private GenerationResult updatePreviewNonCISXML() {
		GenerationResult result = null;
		try {
			result = processNonCISXML();
		} catch (Throwable ex) {
			showErrorReactionPage(ex);
		}
		return result;
}
	
	private void updateCodeView(Protocol protocol){
		// 1 means HTML and 2 means PDF; any other generator type leaves the code view unchanged.
		switch(m_generatorType){
		case 1:
			updateHTMLCodeView(protocol);
			break;
		case 2:
			updatePDFCodeView(protocol);
			break;
		}
	}
	
	private void updateHTMLCodeView(Protocol protocol){
		if(protocol==null || protocol.getJavaClassName()==null || protocol.getJavaClassName().equals("")){
			restoreBufferedScreenLayoutOnToolExit();
			return;
		}			
		String javaClassName = protocol.getJavaClassName();
		if(javaClassName==null || javaClassName.equals("")){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorAttrModelMissing"));
			selectPageTag();
			restoreBufferedScreenLayoutOnToolExit();
		}
		try{
			// tab index 3 is the XML binding view
			if(m_selectedTabIndex != 3){
				// 1 reloads the Java source from the configured directory, -1 refreshes the
				// last-modified stamp before the regular update, and other values only do the
				// regular update.
				if(m_sourceChangeStatus == 1){
					m_codeView.updateCodeViewReloadJavaSourceFile(protocol, m_sourceDirectory);
				}else{
					if(m_sourceChangeStatus == -1){
						m_codeView.refreshLastModified();
					}
					m_codeView.m_propertyInfo = null;
					String sourceDirectoryAbsolutePath = getAbsoluteSourceDirectory();
					m_codeView.updateCodeView(protocol, sourceDirectoryAbsolutePath);
				}
				m_subPageURL = "com.zallador.cis.editor.editorviewcoding6.html";
			}else{
				// The binding adapter is looked up once and then reused.
				if (m_XMLBindingView == null) {
					m_XMLBindingView = (EditorViewXMLBindingAdapter)findAdapter(EditorViewXMLBindingAdapter.class, findAdapterId());
				}
				m_XMLBindingView.setEditor6(this);
				m_XMLBindingView.updateCodeView(protocol,m_sourceDirectory);
				m_subPageURL = "com.zallador.cis.editor.XMLBindingViewStatus.html";						
			}
		}catch(SourceDirectoryNotSetException e){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorSourceDirMissing"));
			restoreBufferedScreenLayoutOnToolExit();
			return;
		}catch(SourceDirectoryNotExistException e){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorSourceDirNotExist"));
			restoreBufferedScreenLayoutOnToolExit();
			return;
		}catch(Throwable ex){
			showErrorReactionPage(ex);
		}
	}
		
	/**
	 * Unlike the HTML variant, failures here point the sub page at the empty page instead of
	 * restoring the buffered layout.
	 */
	private void updatePDFCodeView(Protocol protocol){
		if(protocol==null || protocol.getJavaClassName()==null || protocol.getJavaClassName().equals("")){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorAttrObjectclassMissing"));
			selectPageTag();
			m_subPageURL = EMPTY_URL;
			return;
		}
		String javaClassName = protocol.getJavaClassName();
		if(javaClassName==null || javaClassName.equals("")){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorAttrObjectclassMissing"));
			selectPageTag();
			m_subPageURL = EMPTY_URL;
		}
		try{
			if(m_sourceChangeStatus == 1){
				m_codeView.updateCodeViewReloadJavaSourceFile(protocol, m_sourceDirectory);
			}else{
				if(m_sourceChangeStatus == -1){
					m_codeView.refreshLastModified();
				}
				String sourceDirectoryAbsolutePath = getAbsoluteSourceDirectory();
				m_codeView.updateCodeView(protocol, sourceDirectoryAbsolutePath);
			}
			m_subPageURL = "com.zallador.cis.editor.editorviewcoding6.html";
		}catch(SourceDirectoryNotSetException e){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorSourceDirMissing"));
			m_subPageURL = EMPTY_URL;
			return;
		}catch(SourceDirectoryNotExistException e){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorSourceDirNotExist"));
			m_subPageURL = EMPTY_URL;
			return;
		}catch(Throwable ex){
			showErrorReactionPage(ex);
		}
	}
	
	private void updateTextView(Protocol protocol){
		if(protocol==null || protocol.getPageName()==null || protocol.getPageName().equals("")){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorAttrPagenameMissing"));
			selectPageTag();
			restoreBufferedScreenLayoutOnToolExit();
			return;
		}
		try{
			m_textView.onUpdateTextView(protocol);
			m_subPageURL = "../HTMLBasedGUI/com.zallador.cis.editor.editorviewmultilanguage6.html";
		}catch(PageNameNotSetException e){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorAttrPagenameMissing"));
			restoreBufferedScreenLayoutOnToolExit();
			return;
		}catch(Throwable ex){
			showErrorReactionPage(ex);
		}
	}
	
	
	
	/**
	 * Removes every preview file and temp session of this project and layout, so that only the
	 * preview about to be generated remains.
	 */
	private void removeTempSession(){
		removeZZZZZZZZGeneratedFiles(m_zzzHtmlDirectory, null);
		removeZZZZZZZZGeneratedFiles(m_zzzHtmlDirectory + "xml/", "xml");
		removeZZZZZZZZGeneratedFiles(m_zzzHtmlDirectory + "accesspath/", "access");
		InteractionSessionMgr.s_singleton.removeTEMPSessions("_" + m_project + "_" + m_layout);
	}
	
	
	private void removeZZZZZZZZGeneratedFiles(String directory, String extension){
		String infix = "_" + m_layout + "_";
		String[] fileNames = FileManager.getFileNamesOfDiretory(directory, extension);
		for(int i=0; i<fileNames.length; i++){
			// Matches names built by createZZZZZZZZGeneratedFileName(), which always contain "_" +
			// layout + "_".
			if(fileNames[i].startsWith("ZZZZZZZZ") && (fileNames[i].indexOf(infix)>=0)){
				// A file that cannot be removed is skipped so that the remaining files are still
				// deleted.
				try{
					FileManager.removeFile(directory+fileNames[i]);
				}catch(Throwable ex){					
				}  
			}
		}
	}
	
	private String createTempSession(long time, String previewDirection){
		// Example: project "p", layout "l" and time 1000 give "TEMP_p_l_1000_1". The RTL prefix is
		// used only in SWT display mode.
		String sessionId = "TEMP" + "_" + m_project + "_" + m_layout + "_" + time + "_1";
		if("rtl".equalsIgnoreCase(previewDirection) && getIsDisplayTypeSWT()){
			sessionId = "TEMP_RTL" + "_" + m_project + "_" + m_layout + "_" + time + "_1";
		}
		InteractionSessionMgr.s_singleton.createNewSession(sessionId);
		return sessionId;
	}
	private String createTempSession(long time){
		String sessionId = "TEMP" + "_" + m_project + "_" + m_layout + "_" + time + "_1";
		InteractionSessionMgr.s_singleton.createNewSession(sessionId);
		return sessionId;
	}	

	private String createZZZZZZZZGeneratedFileName(){
		// Example: layout "main" gives "ZZZZZZZZGenerated_main_", and the HTML file then becomes
		// "ZZZZZZZZGenerated_main_1000.html".
		return "ZZZZZZZZGenerated_" + m_layout +"_";
	}	
	
	@Override
	public void destroy() {
		// Deletes this editor's preview files and temp sessions when the adapter is destroyed.
		removeTempSession();
	}
	
	
	private GenerationResult generateHTML(boolean onFirstPreview, boolean disableAccessPath, boolean onAutomaticLanguageSelected){
		ServerLog.append("I","EditorModel6.generateHTML(): called");
		if(m_fileName==null){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoFileLoaded"));
			return null;
		}
		String source = createPreviewXML(onFirstPreview, disableAccessPath, onAutomaticLanguageSelected);
		ServerLog.append("I","EditorModel6.generateHTML(): createPreviewXML finished");
		HTMLGenerator generator = new HTMLGenerator();
		generator.setProject(m_project);
		generator.setLayout(m_layout);
		// A true disableAccessPath marks an editor preview with control selection; false turns
		// control selection off.
		generator.setIsEditorPreview(disableAccessPath);
		if (!disableAccessPath) {
			generator.setControlSelectionState(ControlSelection.PREVIEW_NONE);
		} else {
			if (this instanceof EclipseEditorModel6) {
				generator.setControlSelectionState(ControlSelection.PREVIEW_ECLIPSE);
			} else {
				generator.setControlSelectionState(ControlSelection.PREVIEW_HTMLBASEDGUI);				
			}
		}
		generator.setPreviewOnly(m_previewOnly);
		ServerLog.append("I","EditorModel6.generateHTML(): created instance of HTML Generator");
		String html = generator.generateHTML(source);
		ServerLog.append("I","EditorModel6.generateHTML(): created HTML");
		String csc = generator.generateCSC();
		ServerLog.append("I","EditorModel6.generateHTML(): created CSC");
		m_log = generator.getLog().getLog();
		m_protocol = generator.getProtocol();
		m_protocol.setJavaClassNameRealAdapter(findJavaClassFileName());
		String[] accessPaths = m_protocol.getAccessPaths();
		
		String generatedXML = generator.getGeneratedXML();
		
		
		// Old files and sessions are removed before the new ones are written, and one timestamp
		// names both the files and the session so they belong together.
		removeTempSession();
		long time = new Date().getTime();
		ServerLog.append("I","EditorModel6.generateHTML(): writing new files");
		String fileName = createZZZZZZZZGeneratedFileName() + time;
		String htmlFileName = fileName + ".html";
		String accessPathFileName = fileName + ".access";
		// The XML and SWT XML names carry no timestamp, so each preview overwrites them.
		String xmlFileName = createZZZZZZZZGeneratedFileName() + ".xml";
		String cscFileName = HTMLGenerator.determineCSCFileName(htmlFileName);
		String swtXmlFileName = createZZZZZZZZGeneratedFileName() + "SWT.xml";
		FileManager.writeStringIntoTextFileUTF8(m_zzzHtmlDirectory + htmlFileName, HTMLGenerator.defineJLIB(html, htmlFileName));
		FileManager.writeStringIntoTextFileUTF8(m_zzzHtmlDirectory + cscFileName, csc);
		FileManager.writeStringIntoTextFileUTF8(m_zzzHtmlDirectory + swtXmlFileName, generatedXML);
		FileManager.ensureThatDirectoryExists(m_zzzXmlDirectory);
		FileManager.writeStringIntoTextFile(m_zzzXmlDirectory + xmlFileName, source);
		FileManager.ensureThatDirectoryExists(m_zzzHtmlDirectory + "accesspath/");
		FileManager.writeStringsIntoTextFile(m_zzzHtmlDirectory + "accesspath/" + accessPathFileName, accessPaths);
		ServerLog.append("I","EditorModel6.generateHTML(): writing new files finished");
		generator.getLog().writeToFile(Params.getLogDirectoryName() + "ZZZZGenerated.log");
		
		// Workplace applications can only be previewed in SWT display mode
		if (!getIsDisplayTypeSWT() && generatedXML.indexOf("<mfwp")>=0) {
			// With access paths left enabled, no temp session is created and the preview URLs keep
			// their previous values.
			disableAccessPath = false;
			outputMessage(MT_WARNING, "Workplace Applications cannot be previewed in the HTML IDE.");
		}
		
		String sessionId = null;
		if(disableAccessPath == true){
			String params = null;
			Map initParamMap = findInitParamMap();
			if(initParamMap!=null){
				Set keySet = initParamMap.keySet();
				if (keySet!=null) {
					for(Iterator it=keySet.iterator();it.hasNext();){
						String name = it.next().toString();
						// These four parameters are passed to the preview explicitly; all other
						// init parameters are forwarded.
						if(name!=null && !name.equalsIgnoreCase("project") && !name.equalsIgnoreCase("previewonload") && !name.equalsIgnoreCase("layout") &&!name.equalsIgnoreCase("pageurl")){ 
							String value = initParamMap.get(name).toString();
							if(params!=null){
								params += "&" + name + "=" + value;
							}else{
								params = name + "=" + value;
							}
						}
					}
				}
			}
			m_previewDirection=EditorConfig.findInstance(m_project, true).getPreviewDirection();
			sessionId = createTempSession(time,m_previewDirection);
			// Mode 0 loads the page directly in the sub page. Other modes open it through the
			// StartCISPage servlet with the temp session id and leave the sub page empty.
			if(m_previewMode== 0){
				m_subPageURL = "/" + m_project + "/" + htmlFileName;
				if(params != null){
					m_subPageURL += "&" + params;
				}
				m_subHTMLPreviewURL = "";
			}else{
				m_subPageURL = EMPTY_URL;
				m_subHTMLPreviewURL =  "../servlet/StartCISPage?" + "PAGEURL=" + "/" + m_project  + "/" + htmlFileName + "&" +
				"SESSIONID=" + sessionId;
				if(params != null){
					m_subHTMLPreviewURL += "&" + params;
				}
			}
			m_previewTempSessionId = sessionId;
			ServerLog.append("I","EditorModel6.generateHTML(): writing log file finished");
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successPreviewRefreshed"));
			// The preview session copies the editor session's style and formats. Its language
			// comes from m_languageForPreview and its direction from the project configuration.
			SessionContext context = InteractionSessionMgr.s_singleton.findCISessionContext(sessionId);
			context.setStyle(findCISSessionContext().getStyle());
			context.setBMStyle(findCISSessionContext().getBMStyle());
			context.setLanguage(this.m_languageForPreview);
			context.setDateDisplay(findCISSessionContext().getDateDisplay());
			context.setTimeDisplay(findCISSessionContext().getTimeDisplay());
			context.setDecimalSeparator(findCISSessionContext().getDecimalSeparator());
			context.setDirection(this.m_previewDirection);
			ServerLog.append("I","EditorModel6.generateHTML(): finished creating new session for preview");
		}
		
		GenerationResult result = new GenerationResult();
		result.html = html;
		result.csc = csc;
		result.accessPaths = accessPaths;
		result.generatedXML = generatedXML;
		// The result is still returned when the protocol holds errors; only a message is shown.
		if(m_protocol.getNumberOfMessages(com.zallador.cis.gui.protocol.Message.TYPE_ERROR)!=0){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.errorsoccured"));
		}		
		return result;
		
	}
	
	/**
	 * Builds the PDF from the current tree nodes. Only an Error from the PDF service is caught
	 * here, while other throwables reach updatePDFView.
	 */
	private GenerationResult generatePDF(){
		NodeInfo6[] nodeInfo6s = null;
		removeTempSession();
		List listOfTreeNodes = m_nodes.findListOfTreeNodes();
		nodeInfo6s = new NodeInfo6[listOfTreeNodes.size()];
		for(int i=0; i<listOfTreeNodes.size(); i++){
			nodeInfo6s[i] = (NodeInfo6)listOfTreeNodes.get(i);
		}
		String xmlSource = new Logic6().createXML(nodeInfo6s).toString();
		IPDFFOPService service = PDFFOPServiceFactory.createPDFFOPService(xmlSource,null);
		byte[] pdf = new byte[0];
		Error error = null;
		try{
			pdf = service.generatePDF();
		}catch(Error err){
			ILog log = service.getLog();
			if(log!=null){
				log.appendException(err);			
			}
			error = err;
		}
		m_log = service.getLog().getLog();
		m_protocol = service.getProtocol();
		service.getLog().writeToFile(Params.getLogDirectoryName() + "ZZZZGenerated.log");
		long time = new Date().getTime();
		String fileName = createZZZZZZZZGeneratedFileName() + time + ".pdf";
		// On an Error an empty byte array is written and the sub page shows the empty page, but a
		// temp session is still created.
		FileManager.writeFileIntoByteArray(m_zzzHtmlDirectory + fileName, pdf, true);
		String sessionId = createTempSession(time);
		if (error != null) {
			m_subPageURL = EMPTY_URL;
		} else{
			m_subPageURL = "../" + m_project + "/" + fileName;
		}
		m_previewTempSessionId = sessionId;
		if (error==null) {
			outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successPreviewRefreshed"));
		} else {
			outputMessage(MT_ERROR, "PDF generation error. Please see generation log file.", error.getMessage());
		}
		SessionContext context = InteractionSessionMgr.s_singleton.findCISessionContext(sessionId);
		context.setStyle(findCISSessionContext().getStyle());
		context.setBMStyle(findCISSessionContext().getBMStyle());
		// Unlike the HTML preview, the language is taken from the editor session.
		context.setLanguage(findCISSessionContext().getLanguage());
		context.setDateDisplay(findCISSessionContext().getDateDisplay());
		context.setTimeDisplay(findCISSessionContext().getTimeDisplay());
		context.setDecimalSeparator(findCISSessionContext().getDecimalSeparator());
		
		// The returned result never carries content; all of its fields stay null.
		GenerationResult result = new GenerationResult();

		if(m_protocol.getNumberOfMessages(com.zallador.cis.gui.protocol.Message.TYPE_ERROR)!=0){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.errorsoccured"));
		}
		return result;

	}	
	
	
	/**
	 * Returns null for a null protocol. Otherwise the bootstrap string is parsed against the
	 * caller's init parameters, session id and session contexts.
	 */
	public static MFWorkplaceInfo validateBootstrapInfo(Protocol protocol,
			Adapter caller, String bsiString) {
		if (protocol == null) {
			return null;
		}
		MFWorkplaceBootstrapInfo bsi = new MFWorkplaceBootstrapInfo(caller.findInitParamMap(),
				caller.findSessionId(), caller.findSessionContext(), caller.findCISSessionContext());
		MFWorkplaceInfo info = MFWorkplaceBootstrapInfoUtil.parseBootstrapInfo(bsiString, bsi, protocol);
		return info;
	}

}
