package com.zallador.cis.editor;

import com.zallador.cis.context.SessionContext;
import com.zallador.cis.editor.extension.IEditorExtension;
import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.generate.HTMLGenerator;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.log.ILog;
import com.zallador.cis.log.Log;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.ICONLISTInfo;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.SUBCISPAGEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.workplace.IMFWorkplace;
import com.zallador.cis.workplace.IWorkplace;
import com.zallador.cis.workplace.MFWorkplaceInfo;
import com.zallador.cis.workplace.MFWorkplaceTopic;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class EditorModel6 extends Adapter implements IEditor, IEditorConfigListener, IControlWizardOpener,
    IEditorHistory, IExtensionPoint
{
    static String MLAPP = "CIS_EDIT";

    static String EMPTY_URL = "../HTMLBasedGUI/empty.html";

    TREECollection m_nodes = new TREECollection();

    Configuration m_configuration;

    boolean m_changeHappened = false;

    StringBuffer m_log;

    Protocol m_protocol;

    String m_project;

    String m_layout; // without extension, only name

    String m_zzzHtmlDirectory;

    String m_zzzXmlDirectory;

    String m_xmlDirectory;

    String m_fileName; // full name

    String m_topTagName;

    String m_languageForPreview;

    String m_subPageURL;

    boolean m_refreshSubPage;

    String m_previewTempSessionId;

    EditorViewMultiLanguage6Adapter m_textView;

    EditorViewCoding6Adapter m_codeView;

    boolean m_newFile; // means that after load this model must create a new

    // entry in workplace topic

    ControlWizard m_wizard;

    /**
     * 0 = no changes. SOURCECHANGECommand sets -1 or 1 while it runs.
     */
    int m_sourceChangeStatus; // 0 = no changes

    IEditorPlugin m_editorPlugin;

    boolean m_citPage = true; // false if natpage or xcipage

    int m_extensionPageWidth = 0; // 0 = no extension page is shown, >0 actual

    // width of extension page

    SUBCISPAGEInfo m_extensionPage = new SUBCISPAGEInfo();

    IEditorExtension[] m_extensions = new IEditorExtension[0];

    IEditorExtension[] m_extensionsRunning = new IEditorExtension[0];

    ExtensionStripInfo m_extensionStrip = new ExtensionStripInfo();

    int m_selectedTabIndex; // 0 means the default view, 1=xml view

    /**
     * m_nodes is declared above this line so the history receives the live collection. The shown
     * code only clears m_nodes and never reassigns it, which keeps that shared reference valid.
     */
    EditorHistory m_editorHistory = new EditorHistory(this, m_nodes);

    boolean m_previewOnLoad; // true: show the preview after loading the file

    ICONLISTInfo m_extensionICONLIST = new ICONLISTInfo();

    Hashtable m_editorExtensionInfos = new Hashtable();

    String m_leftPartEditor6; // width of the left part, e.g. "100%"

    /**
     * A utility class that contains all the things to be returned from
     * onPreview().
     */
    public class GenerationResult
    {
        String html;

        String csc;

        String[] accessPaths;

        String generatedXML;
    }

    /**
     * contains static informations about an extension to be shown in the
     * extension list
     */
    public class EditorExtensionInfo
    {
        int m_index;

        String m_name;

        public EditorExtensionInfo(int m_index, String m_name)
        {
            super();
            this.m_name = m_name;
        }

        public String getName()
        {
            return m_name;
        }

    }

    private GenerationResult generateBootstrapInfo()
    {
        removeTempSession();

        // convert TREECollection into NodeInfo array
        List nodes = m_nodes.findListOfTreeNodes();
        NodeInfo6[] nodeArray = new NodeInfo6[nodes.size()];
        for (int i = 0; i < nodes.size(); i++)
        {
            nodeArray[i] = (NodeInfo6) nodes.get(i);
        }

        // convert from internal format to XML
        String html = new Logic6().createXML(nodeArray);
        long currentTimeStamp = new Date().getTime();
        // The timestamp makes each generated file name distinct per call.
        String generatedXmlFileName = createZZZZZZZZGeneratedFileName() + currentTimeStamp + ".xml";
        FileManager.writeStringIntoTextFile(m_zzzHtmlDirectory + generatedXmlFileName, html);

        m_protocol = new Protocol(null);

        // validate the bootstrap info
        ILog log = new Log();
        Throwable generationError = null;

        MFWorkplaceInfo workplaceInfo = null;
        try
        {
            String xmlContent = html;
            workplaceInfo = validateBootstrapInfo(m_protocol, this, xmlContent);
        }
        catch (DelegateError e)
        {
            log.appendException(e);
            generationError = e;
        }

        m_log = log.getLog();

        // On a validation error the sub page shows the empty page, and workplaceInfo stays null
        // when it is bound below.
        if (generationError != null)
        {
            m_subPageURL = EMPTY_URL;
        }
        else
        {
            m_subPageURL = "../HTMLBasedGUI/com.zallador.cis.editor.editormfworkplace.html";
        }

        m_previewTempSessionId = createTempSession(System.currentTimeMillis());
        // The temp session copies display settings from the editor's own session so the preview
        // renders with the user's style and formats.
        SessionContext ctx = InteractionSessionMgr.s_singleton.findCISessionContext(m_previewTempSessionId);
        ctx.setStyle(findCISSessionContext().getStyle());
        ctx.setBMStyle(findCISSessionContext().getBMStyle());
        ctx.setLanguage(findCISSessionContext().getLanguage());
        ctx.setDateDisplay(findCISSessionContext().getDateDisplay());
        ctx.setTimeDisplay(findCISSessionContext().getTimeDisplay());
        ctx.setDecimalSeparator(findCISSessionContext().getDecimalSeparator());

        // initialize workplace
        SessionContext tempctx = InteractionSessionMgr.s_singleton.findSessionContext(m_previewTempSessionId);
        tempctx.bind("com.zallador.cis.editor.editor6mfworkplace.workplaceinfo", workplaceInfo);

        if (generationError == null)
        {
            outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successPreviewRefreshed"));
        }
        else
        {
            outputMessage(MT_ERROR, "Generation error. Please see generation log file.", generationError
                .getMessage());
        }
        // Protocol errors are reported in addition to the success message above.
        if (m_protocol.getNumberOfMessages(Message.TYPE_ERROR) != 0)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.errorsoccured"));
        }

        GenerationResult result = new GenerationResult();
        return result;
    }

    private GenerationResult processNonCISXML()
    {
        // Without a loaded file this returns null, so callers must handle a null result.
        if (m_fileName == null)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoFileLoaded"));
            return null;
        }

        // The previous temp session is removed before a new one is created further down, so
        // m_previewTempSessionId always refers to the latest preview.
        removeTempSession();

        // convert TREECollection into NodeInfo array
        List nodes = m_nodes.findListOfTreeNodes();
        NodeInfo6[] nodeArray = new NodeInfo6[nodes.size()];
        for (int i = 0; i < nodes.size(); i++)
        {
            nodeArray[i] = (NodeInfo6) nodes.get(i);
        }

        // convert from internal format to XML and generate HTML
        String xml = new Logic6().createXML(nodeArray);
        HTMLGenerator t = new HTMLGenerator();
        String html = t.generateHTML(xml);
        m_log = t.getLog().getLog();
        m_protocol = t.getProtocol();

        // remove all temporary preview files
        String previewDocumentType = m_editorPlugin.getPreviewDocumentType();
        // Deletes earlier preview files: only names starting with "ZZZZZZZZ" with the preview
        // document type. A failed delete is ignored so generation still continues.
        String[] temps = FileManager.getFileNamesOfDiretory(m_zzzHtmlDirectory, previewDocumentType);
        for (int i = 0; i < temps.length; i++)
        {
            if (temps[i].startsWith("ZZZZZZZZ"))
            {
                try
                {
                    FileManager.removeFile(m_zzzHtmlDirectory + temps[i]);
                }
                catch (Throwable e)
                {
                    // ignore
                }
            }
        }

        // store HTML in GUI HTML directory
        long currentTimeStamp = new Date().getTime();
        String generatedFileNameWithoutExtension = createZZZZZZZZGeneratedFileName() + currentTimeStamp;
        String generatedHtmlFileName = generatedFileNameWithoutExtension + "." + previewDocumentType;
        // Unlike the HTML name, this name has no timestamp, so every call overwrites the same XML
        // file.
        String generatedXmlFileName = createZZZZZZZZGeneratedFileName() + ".xml";
        FileManager.writeStringIntoTextFileUTF8(m_zzzHtmlDirectory + generatedHtmlFileName, HTMLGenerator.defineJLIB(
            html, generatedHtmlFileName));
        FileManager.ensureThatDirectoryExists(m_zzzXmlDirectory);
        FileManager.writeStringIntoTextFile(m_zzzXmlDirectory + generatedXmlFileName, xml);

        t.getLog().writeToFile(Params.getLogDirectoryName() + "ZZZZGenerated.log");

        // refresh URL
        m_subPageURL = m_editorPlugin
            .getPreviewURL(m_project, m_layout, m_zzzXmlDirectory + generatedXmlFileName);

        // create the temp session used by the preview
        String previewTempSessionId = createTempSession(currentTimeStamp);
        m_previewTempSessionId = previewTempSessionId;

        outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successPreviewRefreshed"));

        SessionContext ctx = InteractionSessionMgr.s_singleton.findCISessionContext(previewTempSessionId);
        ctx.setStyle(findCISSessionContext().getStyle());
        ctx.setBMStyle(findCISSessionContext().getBMStyle());
        // Uses the language chosen for the preview, not the editor session's language.
        ctx.setLanguage(m_languageForPreview);
        ctx.setDateDisplay(findCISSessionContext().getDateDisplay());
        ctx.setTimeDisplay(findCISSessionContext().getTimeDisplay());
        ctx.setDecimalSeparator(findCISSessionContext().getDecimalSeparator());

        GenerationResult result = new GenerationResult();
        result.html = html;

        if (m_protocol.getNumberOfMessages(Message.TYPE_ERROR) != 0)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.errorsoccured"));
        }

        return result;
    }

    private boolean previewCanBeExecuted(boolean refreshCodeView)
    {
        // Skipped while a SOURCECHANGECommand is running, because the command sets a non-zero
        // status around its own onPreview or generateAndSave. That keeps the nested preview from
        // re-entering this check.
        if (m_sourceChangeStatus == 0 && m_codeView.checkIfSourceFileChangedOnDisk())
        {
            // the source file was changed on disk
            if (m_codeView.getChanged())
            {
                ((LooseCodingAdapter) findAdapter(LooseCodingAdapter.class))
                    .init(new SOURCECHANGECommand(-1, true), new SOURCECHANGECommand(1, true));
                openPopup("com.zallador.cis.editor.editorloosecoding.html");
                return false;
            }
            else
            {
                // With no local edits, command 1 runs directly without save.
                SOURCECHANGECommand command = new SOURCECHANGECommand(1, false);
                command.execute();
                return true;
            }
        }

        return true;
    }

    public class SOURCECHANGECommand implements ICommand
    {
        int m_commandType;

        boolean m_withSave;

        public SOURCECHANGECommand(int commandType, boolean withSave)
        {
            m_commandType = commandType;
            m_withSave = withSave;
        }

        public void execute()
        {
            // The status is only non-zero for the duration of this command and is reset to 0 at
            // the end.
            m_sourceChangeStatus = m_commandType;
            if (m_withSave)
            {
                generateAndSave();
            }
            else
            {
                onPreview();
            }
            // updateCodeView can change m_subPageURL. The URL produced by the preview or save is
            // saved and restored so it survives the code view update.
            if (m_selectedTabIndex != 1)
            {
                String subPageURLSave = m_subPageURL;
                updateCodeView(m_protocol);
                m_subPageURL = subPageURLSave;
            }
            m_sourceChangeStatus = 0;
        }
    }

    public void openFile()
    {
        // Any unsaved change in the model, code view or text view asks via popup first. The open
        // then continues through loadHandler, not here.
        if (m_changeHappened || m_codeView.getChanged() || m_textView.getChanged())
        {
            ICommand saveHandler = new ICommand()
            {
                public void execute()
                {
                    onSave();
                }
            };
            ICommand loadHandler = new ICommand()
            {
                public void execute()
                {
                    executeOpenFile();
                }
            };

            ((LooseDataModel) findAdapter(LooseDataModel.class)).init(saveHandler, loadHandler);
            openPopup("com.zallador.cis.editor.editorloosedata.html");
            return;
        }

        executeOpenFile();
    }

    public void executeOpenFile()
    {
        OpenFileModel openFile = (OpenFileModel) m_interactionProcess.getInteractionObject(OpenFileModel.class
            .getName(), "", null);
        openFile.init(m_xmlDirectory);
        openFile.setEditor(this);
        openPopup("com.zallador.cis.editor.editoropenfile.html");
    }

    public void newFile()
    {
        if (m_changeHappened || m_codeView.getChanged() || m_textView.getChanged())
        {
            ICommand saveHandler = new ICommand()
            {
                public void execute()
                {
                    onSave();
                }
            };
            ICommand loadHandler = new ICommand()
            {
                public void execute()
                {
                    executeNewFile();
                }
            };

            ((LooseDataModel) findAdapter(LooseDataModel.class)).init(saveHandler, loadHandler);
            openPopup("com.zallador.cis.editor.editorloosedata.html");
            return;
        }

        executeNewFile();
    }

    public void executeNewFile()
    {
        NewFileModel5 newFile = (NewFileModel5) m_interactionProcess.getInteractionObject(
            NewFileModel5.class.getName(), "", null);
        newFile.setEditor(this);
        newFile.setFileName("new1.xml");

        // force creation of directories
        if (!FileManager.checkIfFileExists(m_xmlDirectory))
        {
            ProjectManager.createProjectDirectories(m_project);
        }

        newFile.setProjectName(m_project);
        newFile.setXmlDirectory(m_xmlDirectory);
        openPopup("com.zallador.cis.editor.editornewfile5.html");
    }

    public void loadFile(String aFileName)
    {
        loadFile(aFileName, true);
    }

    public void loadFile(String aFileName, boolean removeLooseCodingCheckup)
    {
        // A null name throws Error, not an Exception.
        if (aFileName == null)
        {
            throw new Error("EditorModel6.loadFile: given file name is null! Can not load file");
        }
        if (!aFileName.endsWith(".xml") && aFileName.endsWith(".XML"))
        {
            throw new Error("EditorModel6.loadFile: the filename " + aFileName + " does not have extension 'xml'.");
        }

        // remember the previous layout to detect a changed layout name
        String oldTempLayout = m_layout;
        // The layout is the file name without path and extension. For example "/p/xml/page1.xml"
        // gives "page1". Without a "/" the whole name minus the extension is used.
        if (aFileName.endsWith(".html"))
        {
            m_layout = aFileName.substring(aFileName.lastIndexOf("/") + 1, aFileName.length() - ".html".length());
        }
        else
        {
            m_layout = aFileName.substring(aFileName.lastIndexOf("/") + 1, aFileName.length() - ".xml".length());
        }

        IMFWorkplace workplace = (IMFWorkplace) findSessionContext().lookup("compositeintegrator/IWorkplace", false);
        if (workplace != null)
        {
            MFWorkplaceInfo info = workplace.getMFWorkplaceInfo();
            MFWorkplaceTopic topic = info.findTopicByText(m_project);

            // Only a new file adds a layout node under "Layouts", and only if the topic has no
            // node of that name yet.
            if (topic != null && topic.getTree().findTreeNodeByText(m_layout) == null && m_newFile)
            {
                NODEInfo parent = topic.getTree().findTreeNodeByText("Layouts");
                topic.getTree().addSubNode(EditorWorkplace.createNodeForLayout(m_project, m_layout), parent,
                        true, true);
                workplace.updateWorkplace(this);
            }
        }

        if (oldTempLayout == null || !oldTempLayout.equals(m_layout))
        {
            // the layout name changed: treat it as "save as" and refresh the
            // title of the workplace
            setIsSaveAsAction(true);

            // Failures here are swallowed, including a null workplace from the lookup, so loading
            // continues.
            try
            {
                String title = m_project + "/" + m_layout;
                IWorkplace workplace1 = (IWorkplace) findSessionContext()
                        .lookup("compositeintegrator/IWorkplace", false);
                workplace1.updatePageTitle(findSubsessionId(), title);
                workplace1.updateWorkplace(this);
            }
            catch (Throwable e)
            {
            }
        }

        // m_fileName is set before loadXML runs.
        m_fileName = aFileName;
        loadXML(FileManager.readTextFileIntoString(aFileName));
        m_changeHappened = false;
        if (removeLooseCodingCheckup)
        {
            clearContent(true);
        }

        // Runs last because it reads the root tag of the freshly loaded nodes.
        xmlLayoutChanged();
    }

    private void loadXML(String xml)
    {
        // Loading a document resets undo history, selected tab, protocol and change flag.
        m_editorHistory.clear();
        m_selectedTabIndex = 0;
        m_protocol = null;
        m_changeHappened = false;
        m_refreshSubPage = true; // force a refresh of the sub page

        // create InternalNodes
        NodeInfo6[] nodeArray = new Logic6().createNodes(xml, m_configuration, this);

        // create TREECollection (easier to handle for the rest of the model)
        Hashtable nodeArrayParents = new Hashtable();
        m_nodes.clear();
        // Nodes arrive in document order. Each node's parent is the most recently added node one
        // hierarchy level up, kept in nodeArrayParents keyed by level, so a node must never come
        // before its parent.
        for (int i = 0; i < nodeArray.length; i++)
        {
            if (nodeArray[i].getHierarchyLevel() == 0)
            {
                if (nodeArray[i].getOpened() != 2)
                {
                    m_nodes.addTopNode(nodeArray[i], false);
                    nodeArrayParents.put(new Integer(0), nodeArray[i]);
                }
                else
                {
                    m_nodes.addTopNode(nodeArray[i], true);
                }
            }
            else
            {
                if (nodeArray[i].getOpened() != 2)
                {
                    m_nodes.addSubNode(nodeArray[i], (NodeInfo6) nodeArrayParents
                        .get(new Integer(nodeArray[i].getHierarchyLevel() - 1)), false, false);
                    nodeArrayParents.put(new Integer(nodeArray[i].getLevel()), nodeArray[i]);
                }
                else
                {
                    m_nodes.addSubNode(nodeArray[i], (NodeInfo6) nodeArrayParents
                        .get(new Integer(nodeArray[i].getHierarchyLevel() - 1)), true, false);
                    nodeArrayParents.put(new Integer(nodeArray[i].getLevel()), nodeArray[i]);
                }
            }
        }

        // determine the page type from the first node
        m_citPage = true;
        boolean isResponsive = false;
        if (nodeArray.length > 0)
        {
            NodeInfo6 first = nodeArray[0];
            if (first.m_tagName.startsWith("xci") || first.m_tagName.startsWith("nat"))
            {
                m_citPage = false;
            }
            isResponsive = first.m_isResponsivePage;
        }

        // The preview-on-load flag is used once and then cleared.
        if (m_previewOnLoad)
        {
            getTabs();
            onPreview();
            m_previewOnLoad = false;
        }

        initTagGroups(isResponsive);
    }

    public void loadNewFile(String fileName)
    {
        m_fileName = fileName;
        m_nodes.clear();
        // A new file holds exactly one top node built from m_topTagName.
        m_nodes.addTopNode(new NodeInfo6("page", m_topTagName, 0, m_configuration, this), false);
        clearContent(true);
        m_subPageURL = EMPTY_URL;
        m_changeHappened = false;
        xmlLayoutChanged();
    }

    String findTooltipTextId(String groupId, String tagName, String attributeName)
    {
        String attrName = m_wizard.getAttributeDescriptionId(groupId, attributeName, tagName);
        // Requires at least one tree node, because get(0) throws on an empty list. m_wizard must
        // already be set.
        NodeInfo6 rootTag = (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
        // prop and method tags get an "xci_" or "njx_" prefix depending on the root tag.
        if (rootTag.m_tagName.startsWith("xci") && (tagName.endsWith("prop") || tagName.endsWith("method")))
        {
            attrName = "xci_" + attrName;
        }
        if (rootTag.m_tagName.startsWith("nat") && (tagName.endsWith("prop") || tagName.endsWith("method")))
        {
            attrName = "njx_" + attrName;
        }
        return attrName;
    }

    String findTooltipInitRange(String groupId, String tagName)
    {
        if (m_wizard == null)
        {
            m_wizard = ControlWizard.getInstance();
        }
        String range = m_wizard.getRangeName(groupId, tagName);
        return range;
    }

    public String findTooltip(String groupId, String tagName)
    {
        // Must come first because it initializes m_wizard, which the following calls use.
        String attributeName = findTooltipInitRange(groupId, tagName);
        String attrName = findTooltipTextId(groupId, tagName, attributeName);

        String multiLangebundle = m_wizard.getMultilanguageFile(groupId);
        if (multiLangebundle == null)
        {
            multiLangebundle = "popupwizard";
        }

        String temp = replaceLiteral(multiLangebundle, attrName);
        // If the resolved text still contains "njx_", the lookup is repeated with the unprefixed
        // id.
        if (temp.indexOf("njx_") != -1)
        {
            attrName = m_wizard.getAttributeDescriptionId(groupId, attributeName, tagName);
            temp = replaceLiteral(multiLangebundle, attrName);
        }
        if (getIsDisplayTypeSWT())
        {
            // wrap long lines at blanks, at most every 160 characters
            temp = StringMgmt.replaceInString("<br>", "\n", temp);
            String[] lines = CSVManager.decodeString(temp, "\n");
            temp = "";
            for (int l = 0; l < lines.length; l++)
            {
                String line = lines[l];
                int lastPos = 160;
                // Breaks at the last blank inside each 160-character window, with windows at fixed
                // offsets. For a 400-character line with blanks at 150 and 300, the first window
                // (indexes 160 down to 1) breaks at 150, the second (320 down to 161) breaks at
                // 300, and 480 exceeds the length so the loop stops. A window without a blank is
                // left unbroken. Replacing one blank by one newline keeps the length, so later
                // offsets stay valid.
                while (line.length() > lastPos)
                {
                    int foundPos = lastPos - 160;
                    for (int x = lastPos; x > (lastPos - 160); x--)
                    {
                        if (line.charAt(x) == ' ')
                        {
                            foundPos = x;
                            break;
                        }
                    }
                    if (foundPos > (lastPos - 160))
                    {
                        line = line.substring(0, foundPos) + "\n" + line.substring(foundPos + 1);
                    }
                    lastPos += 160;
                }
                temp += line + "\n";
            }
        }
        else
        {
            // Outside SWT, line breaks are dropped rather than converted.
            temp = StringMgmt.replaceInString("<br>", "", temp);
        }
        // code and bold markup is stripped in both display modes.
        temp = StringMgmt.replaceInString("</code>", "", StringMgmt.replaceInString("<code>", "", temp));
        temp = StringMgmt.replaceInString("</b>", "", StringMgmt.replaceInString("<b>", "", temp));
        return temp;
    }

    public ICONLISTInfo getExtensionICONLIST()
    {
        return m_extensionICONLIST;
    }

    public boolean getExtensionsAvailable()
    {
        return m_editorExtensionInfos.size() != 0;
    }

    private void xmlLayoutChanged()
    {
        // inform all extensions that the document is unloaded
        for (int i = 0; i < m_extensions.length; i++)
        {
            m_extensions[i].reactOnUnloadDocument();
        }

        Vector onlyNewExtensions = new Vector();
        for (int i = 0; i < m_extensions.length; i++)
        {
            m_extensions[i].reactOnLoadDocument();
        }

        for (int i = 0; i < m_extensionsRunning.length; i++)
        {
            // Each running extension needs an entry in m_editorExtensionInfos under its class
            // name, otherwise info is null.
            EditorExtensionInfo info = (EditorExtensionInfo) m_editorExtensionInfos.get(m_extensionsRunning[i]
                .getClass().getName());
            m_extensionStrip.addItem(info.m_name);
        }

        // The extension page is closed and the editor takes the full width.
        m_extensionPage.showPage(EMPTY_URL);
        m_extensionPageWidth = 0;
        m_leftPartEditor6 = "100%";

        // initialize cit/njx data filter
        NodeInfo6 rootTag = findRootTag();
        // Only "natpage" selects njx data types. Every other root, including xci tags, uses cit.
        if (rootTag.m_tagName.equals("natpage"))
        {
            m_configuration.filterDatatypes("njx");
        }
        else
        {
            m_configuration.filterDatatypes("cit");
        }

        // Either view may not be created yet, so both are null-checked.
        if (m_codeView != null)
        {
            m_codeView.xmlLayoutChanged();
        }
        if (m_textView != null)
        {
            m_textView.xmlLayoutChanged();
        }
    }

    public NODEInfo[] findSelectedItems()
    {
        return m_nodes.findSelectedItems();
    }

}
