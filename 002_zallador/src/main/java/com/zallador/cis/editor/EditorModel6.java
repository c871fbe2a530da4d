package com.zallador.cis.editor;
import com.zallador.cis.editor.extension.IEditorExtension;
import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.util.ControlLibrariesConfig;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.BUTTONLISTInfo;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.ICONLISTInfo;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.SUBCISPAGEInfo;
import com.zallador.cis.server.util.TABSTRIPInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.util.StringMgmt;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Editor model behind the layout editor page: holds the node tree of the edited layout, the
 * preview and tab state, the panel widths and the editor extensions started in init().
 */
public class EditorModel6 extends Adapter
    implements  IEditor,
                IEditorConfigListener,
                IControlWizardOpener,
                IEditorHistory,
                IExtensionPoint
{
  private final static int           POS_LEFT                               = 2;

  BUTTONLISTInfo                     m_topButtons                           = new BUTTONLISTInfo();
  BUTTONLISTInfo                     m_bottomButtons                        = new BUTTONLISTInfo();
  boolean                            m_isSaveAsAction;

  static String                      MLAPP                                  = "CIS_EDIT";                                              // multilanguage text application
  static String                      EMPTY_URL                              = "../HTMLBasedGUI/empty.html";

  static String                      CASAFO                                 = "CASAFO:";
  static String                      CISFO                                  = "CISFO:";

  TREECollection                     m_headerMenu                           = new TREECollection();
  TREECollection                     m_nodes                                = new TREECollection();
  NODEInfo                           m_lastSelectedNode;
  MyTrabStripInfo                    m_attributeCategories                  = new MyTrabStripInfo();
  int                                m_attributesRowCount                   = 8;
  private GRIDCollection             m_emptyAttributeGridcollection;
  Configuration                      m_configuration;
  int                                m_controlSelectionIndex;
  String                             m_controlSelectedList;
  boolean                            m_changeHappened                       = false;
  boolean                            m_createNewFile                        = false;
  SUBCISPAGEInfo                     m_extensionPage                        = new SUBCISPAGEInfo();
  ExtensionStripInfo                 m_extensionStrip                       = new ExtensionStripInfo();

  String                             m_titlebar;

  StringBuffer                       m_log;
  Protocol                           m_protocol;

  String                             m_xmlString;

  String                             m_logString;
  String                             m_project;
  String                             m_layout;

  String                             m_zzzHtmlDirectory;
  String                             m_htmlDirectory;
  String                             m_zzzXmlDirectory;
  String                             m_xmlDirectory;
  String                             m_fileName;
  String                             m_sourceDirectory;
  String                             m_topTagName;
  PassedParameters                   m_passedParameters                     = null;
  boolean                            m_projectPassedFromURL                 = false;
  String                             m_languageForPreview;
  String                             m_subPageURL;
  boolean                            m_refreshSubPage;

  String                             m_previewTempSessionId;

  EditorViewMultiLanguage6Adapter    m_textView;

  EditorViewCoding6Adapter           m_codeView;
  EditorViewXMLBindingAdapter        m_XMLBindingView;

  EditorConfig                       m_editorConfig;

  boolean                            m_firstCall                            = true;
  boolean                            m_showErrorReactionPage;

  boolean                            m_newFile;
  ControlWizard                      m_wizard;

  final int                          SOURCECHANGE_RELOAD                    = 1;
  final int                          SOURCECHANGE_IGNORE                    = -1;
  final int                          SOURCECHANGE_CHECK                     = 0;
  /**
   * Holds one of SOURCECHANGE_RELOAD, SOURCECHANGE_IGNORE or SOURCECHANGE_CHECK.
   */
  int                                m_sourceChangeStatus;

  final int                          PREVIEW_DEFAULT                        = 0;
  final int                          PREVIEW_HTML                           = 1;

  /**
   * Either PREVIEW_DEFAULT or PREVIEW_HTML.
   */
  int                                m_previewMode                          = PREVIEW_DEFAULT;
  String                             m_previewDirection                     = "ltr";
  boolean                            m_previewOnly                          = true;

  MyBLItem                           m_selectedButtonListIem;

  static final int                   GT_NONCIS                              = 0;                                                       // generator type is non cis
  static final int                   GT_CISHTML                             = 1;
  static final int                   GT_CISPDF                              = 2;
  static final int                   GT_CISBOOTSTRAPINFO                    = 3;

  /**
   * Set by getTabs() from the root tag. It stays GT_NONCIS until tabs are built for a CIS root.
   */
  int                                m_generatorType                        = GT_NONCIS;
  IEditorPlugin                      m_editorPlugin;
  IEditorValidValuesProvider         m_validValuesProvider;
  Hashtable                          m_dynamicValueHelpIndicators           = new Hashtable();
  /**
   * Used as a set of the gif file names found in the controlimages directory: each key is also its
   * own value.
   */
  Hashtable                          m_controlImages                        = new Hashtable();
  boolean                            m_citPage                              = true;
  final int                          TAB_HTMLPREVIEW                        = 0;
  final int                          TAB_CODEASSISTANT                      = 1;
  final int                          TAB_LITERALASSISTANT                   = 2;
  final int                          TAB_PDFPREVIEW                         = 3;
  final int                          TAB_XMLBINDINGASSISTANT                = 3;
  int                                m_extensionPageWidth                   = 0;

  IEditorExtension[]                 m_extensions                           = new IEditorExtension[0];
  IEditorExtension[]                 m_extensionsRunning                    = new IEditorExtension[0];

  boolean                            m_tabSwitchFromCodeAssToHTMLPreview;
  int                                m_selectedTabIndex;

  boolean                            m_isNewNode                            = false;

  /**
   * Relies on m_nodes being declared and set above, so the history is bound to the same tree that
   * loadCollection() later clears and refills.
   */
  EditorHistory                      m_editorHistory                        = new EditorHistory(this, m_nodes);

  boolean m_previewOnLoad;

  boolean              m_refreshpreview             = true;
  boolean                            m_previewDefaultVisible                = true;
  boolean                            m_previewHTMLVisible                   = false;
  boolean                            m_showPluginConfig                     = false;
  boolean                            m_previewWithRealAdapter               =true;

  private int                        m_lastWidthViewControlsLayout;
  private int                        m_lastWidthViewLayout;

  boolean                            m_viewControlsMaximized                = false;

  boolean                            m_viewPreviewMaximizeVisible           = true;
  boolean                            m_viewPreviewMinimizeVisible           = false;

  int                                m_viewControlsWidth                    = 150;
  int                                m_widthViewControlsLayout              = 230;
  String                             m_viewLayoutWidth                      = "100%";
  String                             m_widthControlPalette                  = "150";

  boolean                            m_onMaximzePreviewVisible              = true;
  boolean                            m_onMinimizePreviewVisible             = false;

  int                                m_widthLeftDropWidth;
  int                                m_widthLeftDropOffset;

  String                             m_widthLeft                            = "25%";
  String                             m_widthRight                           = "75%";
  boolean                            m_widthLeftVisible                     = true;

  boolean                            m_bufferedWidthLeftVisible;
  String                             m_buffereWidthControlPalette;
  int                                m_bufferedLastWidthViewLayout;
  int                                m_bufferedLastWidthViewControlsLayout;
  boolean                            m_bufferedViewPreviewMaximizeVisible;
  boolean                            m_bufferedViewPreviewMinimizeVisible;

  int                                m_resizeWidth;
  int                                m_resizeHeight;

  String                             m_droppedControlDragInfo;
  int                                m_droppedControlIndex;
  int                                m_dragAndDropDropLocation;
  boolean                            m_dragAndDropCopy;

  public String                      m_heightAttribute                      = null;
  public String                      m_widthAttribute                       = null;

  String                             m_attributeCategory                    = null;

  boolean                            m_wizardVisible;

  ICONLISTInfo                       m_extensionICONLIST                    = new ICONLISTInfo();
  Hashtable                          m_editorExtensionInfos                 = new Hashtable();

  String                             m_leftPartEditor6;

  String                             m_subHTMLPreviewURL;

  String                             m_font                                 = "";
  String                             m_fontFamily                           = "";
  String                             m_col;

  public class PassedParameters {
    String m_project;
    String m_layout;
    String m_xmlRoot;

  }

  public class EditorExtensionInfo {
    int    m_index;
    String m_name;

    public EditorExtensionInfo( int index, String name )
    {
      this.m_name = name;

    }

    public String getName()
    {

      return m_name;
    }
  }

  public boolean isXCIControl( String controlName )
  {
    // Case-insensitive check against a fixed set of control names. Null is not an XCI control.
    if (controlName == null)
      return false;
    if (controlName.equalsIgnoreCase("chart"))
      return true;
    if (controlName.equalsIgnoreCase("chartcolumn"))
      return true;
    if (controlName.equalsIgnoreCase("xcidatadef"))
      return true;
    if (controlName.equalsIgnoreCase("mgdgrid"))
      return true;
    if (controlName.equalsIgnoreCase("mgdfunctions"))
      return true;
    if (controlName.equalsIgnoreCase("rowdelete"))
      return true;
    if (controlName.equalsIgnoreCase("rowcopy"))
      return true;
    if (controlName.equalsIgnoreCase("rowinsert"))
      return true;

    return false;
  }

  public class Tab {
    String m_name;

    public Tab( String name )
    {
      m_name = name;
    }

    public String getName()
    {
      return m_name;
    }
  }

  public BUTTONLISTInfo getTopButtons()
  {

    return m_topButtons;
  }

  public BUTTONLISTInfo getBottomButtons()
  {

    return m_bottomButtons;
  }

  public boolean getIsSaveAsAction()
  {
    return m_isSaveAsAction;
  }

  public void setIsSaveAsAction( boolean isSaveAsAction )
  {
    m_isSaveAsAction = isSaveAsAction;
  }

  public Configuration getConfiguration()
  {
    return m_configuration;
  }

  public ICONLISTInfo getControlIcons()
  {
    // Null when no control list item is selected.
    if (m_selectedButtonListIem == null) {
      return null;
    }
    return m_selectedButtonListIem.getControlIcons();
  }

  public MyTrabStripInfo getAttributeCategories()
  {
    return m_attributeCategories;
  }

  public SUBCISPAGEInfo getExtensionPage()
  {
    return m_extensionPage;
  }

  public ExtensionStripInfo getExtensionStrip()
  {
    return m_extensionStrip;
  }

  public class ExtensionStripInfo extends TABSTRIPInfo {
    @Override
    public void reactOnTabSelection( int index )
    {
      // The selected tab index is used directly as an index into m_extensionsRunning, so the
      // strip's tabs must stay in the same order as that array.
      String url = m_extensionsRunning[index].buildPageURL();
      m_extensionPage.showPage(url);
    }
  }

  public String findProjectName()
  {
    return m_project;
  }

  public String findLayoutName()
  {
    return m_layout;
  }

  public String findRootTagName()
  {
    // The first entry of the tree node list is the root node. Null when there is no tree or it is
    // empty.
    if (m_nodes == null || m_nodes.getSize() == 0) {
      return null;
    }
    List list = m_nodes.findListOfTreeNodes();
    NodeInfo6 firstNode = (NodeInfo6) list.get(0);
    return firstNode.getTagName();
  }

  public int findPageBootstrapVersion() {
    
        int retVal = CISConfig.getInstance().getBootstrapVersion();
        if (m_nodes == null || m_nodes.getSize() == 0) {
            return retVal;
        }
        List list = m_nodes.findListOfTreeNodes();
        NodeInfo6 firstNode = (NodeInfo6) list.get(0);
        String bootstrapVersion = firstNode.getAttribute("bootstrapversion");
        // Only "4" or "5" (case-insensitive) on the root node override the configured default. A
        // missing or other value keeps the CISConfig value, as does an empty tree.
        if ("4".equalsIgnoreCase(bootstrapVersion)) {
            retVal = 4;
        } else if ("5".equalsIgnoreCase(bootstrapVersion)) {
            retVal = 5;
        }
        return retVal;
    
}

  public String findXMLLayout()
  {
    // Every node in tree-list order is passed to createXML.
    List list = m_nodes.findListOfTreeNodes();
    NodeInfo6[] nodes = new NodeInfo6[list.size()];
    for (int i = 0; i < list.size(); i++) {
      nodes[i] = (NodeInfo6) list.get(i);
    }
    return new Logic6().createXML(nodes);
  }

  public void updateXMLLayout( String xmlLayout )
  {
    // Set before loadXML() so that the reload runs with preview-on-load enabled.
    m_previewOnLoad = true;
    loadXML(xmlLayout);
  }

  public String addReference( String type, String xurl )
  {
    if (m_nodes == null || m_nodes.getSize() == 0) {
      return null;
    }
    List list = m_nodes.findListOfTreeNodes();
    NodeInfo6 referencesNode = (NodeInfo6) list.get(0);
    NodeInfo6 lastHandledReference = null;
    NODEInfo[] children = m_nodes.findChildNodes(referencesNode);
    // Scans the root's children for a "references" node. The variable is reset to null on every
    // miss, so after the loop it is non-null only if one was found.
    for (int i = 0; i < children.length; i++) {
      lastHandledReference = (NodeInfo6) children[i];
      if (lastHandledReference.m_tagName.equalsIgnoreCase("references"))
        break;
      lastHandledReference = null;
    }
    NodeInfo6 newNode;
    // No "references" node yet, so one is created on level 1 under the root, and the new reference
    // goes into it.
    if (lastHandledReference == null) {
      newNode = new NodeInfo6("references", m_topTagName, 1,
              m_configuration, this);
      m_nodes.addSubNode(newNode, referencesNode, false, true);
      lastHandledReference = newNode;
    }
    children = m_nodes.findChildNodes(lastHandledReference);
    // the new prefix is the letter following the highest prefix in use ('a' if none)
    char next = 96;
    for (int i = 0; i < children.length; i++) {
      NodeInfo6 child = (NodeInfo6) children[i];
      AttributeInfo6 attribute = findAttributeForName(child, "prefix");
      if (attribute != null && attribute.getValue() != null) {
        char testChar = attribute.getValue().charAt(0);
        if (testChar > next) {
          next = testChar;
        }
      }
    }
    // Example: with existing prefixes "a" and "c", next ends at 'c' and becomes 'd'. With no
    // prefixed children it goes from 96 to 'a'. Only the first character of each prefix is
    // compared.
    next++;
    newNode = new NodeInfo6("reference", m_topTagName, 2,
            m_configuration, this);
    m_nodes.addSubNode(newNode, lastHandledReference, true, false);
    newNode.setAttribute("type", type);
    newNode.setAttribute("prefix", "" + next);
    newNode.setAttribute("resource", xurl);

    // Returns the same prefix that was stored on the new "reference" node.
    return "" + next;
  }

  public boolean getIsWSDLAreaVisisble()
  {
    return m_extensionPageWidth != 0;
  }

  public boolean getIsWSDLAreaNotVisisble()
  {
    // True only when extensions are running and the area is hidden, so there is something to show
    // again.
    return m_extensionsRunning.length != 0 && m_extensionPageWidth == 0;
  }

  public void onHideWSDLPage()
  {
    m_extensionPageWidth = 0;

  }

  public void onShowWSDLPage()
  {
    m_extensionPageWidth = 250;
  }

  public void onWSDLPageWidthIncrease()
  {
    // Grows in steps of 50, capped at 450.
    m_extensionPageWidth += 50;
    if (m_extensionPageWidth >= 450)
      m_extensionPageWidth = 450;
  }

  public void onWSDLPageWidthDecrease()
  {
    m_extensionPageWidth -= 50;

    // Shrinking to 100 or less hides the area (width 0). Example: from 250 the steps are 200, 150,
    // then 100 becomes 0. From 0 a decrease also yields 0.
    if (m_extensionPageWidth <= 100) {
      m_extensionPageWidth = 0;
    }
  }

  public int getWSDLPageWidth()
  {
    return m_extensionPageWidth;
  }

  public boolean getShowCodeAssistant()
  {
    String rootTag = findRootTagName();
    return rootTag != null && rootTag.equalsIgnoreCase("page");
  }
  public void setSelectedTabIndex( int newIndex )
  {
    // The flag is set only on the switch from code assistant to HTML preview. It is not cleared
    // here.
    if (m_selectedTabIndex == TAB_CODEASSISTANT && newIndex == TAB_HTMLPREVIEW) {
      m_tabSwitchFromCodeAssToHTMLPreview = true;
    }
    m_selectedTabIndex = newIndex ;
    // HTML preview mode is shown only while the HTML preview tab is selected. Any other
    // combination shows the default preview. The two visibility flags are always opposites.
    if (m_selectedTabIndex == TAB_HTMLPREVIEW && m_previewMode == PREVIEW_HTML) {
      m_previewDefaultVisible = false;

    } else {
      m_previewDefaultVisible = true;
    }
    m_previewHTMLVisible = !m_previewDefaultVisible;
  }

  public int getSelectedTabIndex()
  {
    return m_selectedTabIndex;
  }

  /**
   * Builds the tab set from the root tag and, as a side effect, sets m_generatorType. Returns null
   * when the tree is empty.
   */
  public Object[] getTabs()
  {
    Tab[] tabs = null;
    if (m_nodes.findListOfTreeNodes().size() > 0) {
      NodeInfo6 node = (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
      if (node.m_tagName.equalsIgnoreCase("page")
          || node.m_tagName.equalsIgnoreCase("html")
          ||  node.m_tagName.equalsIgnoreCase("xmlmenu")
          ||  node.m_tagName.equalsIgnoreCase("xmlclient")
          ||  node.m_tagName.equalsIgnoreCase("xmltreenode")
          ||  node.m_tagName.equalsIgnoreCase("xmldlmenu")
           ) {
        m_generatorType = GT_CISHTML;
        tabs = new Tab[]{ new Tab(replaceLiteral(MLAPP, "tabHTMLPreview")),
            new Tab(replaceLiteral(MLAPP, "tabCodeAssistant")),
            new Tab(replaceLiteral(MLAPP, "tabLiteralAssistant")),
            new Tab(replaceLiteral(MLAPP, "tabXmlBinding"))
        };
      } else if (node.m_tagName.equalsIgnoreCase("natpage")) {
        m_generatorType = GT_CISHTML;
        tabs = new Tab[]{ new Tab(replaceLiteral(MLAPP, "tabHTMLPreview")),
            new Tab(replaceLiteral(MLAPP, "tabLiteralAssistant")),
            new Tab(replaceLiteral(MLAPP, "tabXmlBinding"))
        };
      } else if (node.m_tagName.equalsIgnoreCase("mfpage")) {
        m_generatorType = GT_CISHTML;
        tabs = new Tab[]{ new Tab(replaceLiteral(MLAPP, "tabHTMLPreview"))
        };
      } else if (node.m_tagName.equalsIgnoreCase("mfwpbootstrapinfo")) {
        m_generatorType = GT_CISBOOTSTRAPINFO;
        tabs = new Tab[]{ new Tab(replaceLiteral(MLAPP, "tabHTMLPreview"))
        };
      } else if (node.m_tagName.equalsIgnoreCase("casafo:foppage2")
                 || node.m_tagName.equalsIgnoreCase(CISFO + "foppage2")
                 ) {
        m_generatorType = GT_CISPDF;
        tabs = new Tab[]{
            new Tab(replaceLiteral(MLAPP, "tabPDFPreview")),
            new Tab(replaceLiteral(MLAPP, "tabCodeAssistant")),
            new Tab(replaceLiteral(MLAPP, "tabLiteralAssistant")),
            new Tab(replaceLiteral(MLAPP, "tabXmlBinding"))

        };
      } else {
        m_generatorType = GT_NONCIS;
        tabs = new Tab[]{ new Tab(replaceLiteral(MLAPP, "tabHTMLPreview"))
        };
        // For a non-CIS root, the plugin class is the package mapped to the root node's control
        // library prefix plus ".EditorPlugin". It is created again only when that class name
        // changes, so repeated calls keep the same plugin instance.
        String packageName = findControlLibraryNameOfRootNode();
        packageName = ControlLibrariesConfig.getInstance().findPackageForPrefix(
            packageName);
        packageName += ".EditorPlugin";
        if (m_editorPlugin == null
            || !(m_editorPlugin.getClass().getName().equals(packageName))) {
          m_editorPlugin = createEditorPluginForPackage(packageName);
        }
      }
    }

    return tabs;
  }

  public EditorHistory getEditorHistory()
  {
    return m_editorHistory;
  }

  public EditorModel6()
  {
    m_configuration = Configuration.getInstance();
    m_emptyAttributeGridcollection = new GRIDCollection();

  }

  @Override
  public void init()
  {
    InteractionSessionMgr.s_singleton.checkPackage(findSessionId());

    m_languageForPreview = this.findCISSessionContext().getLanguage();

    // preview temp session id
    m_previewTempSessionId = findSessionId();

    m_subPageURL = EMPTY_URL;

    m_textView = (EditorViewMultiLanguage6Adapter) findAdapter(EditorViewMultiLanguage6Adapter.class,
        this.findAdapterId());
    m_textView.setEditor6(this);
    m_codeView = (EditorViewCoding6Adapter) findAdapter(EditorViewCoding6Adapter.class,
        this.findAdapterId());
    m_codeView.setEditor6(this);
    String val = findInitParam("hidecontroltree");
    // Only a case-insensitive "true" hides the layout tree. Any other value, or a missing one,
    // leaves it shown.
    if (val != null && StringMgmt.toLowerCase(val).equals("true")) {
      onHideLayoutTree();
    }
    // Reset before reading the parameter, so only a case-insensitive "true" turns preview-on-load
    // on.
    m_previewOnLoad = false;
    String previewonloadVal = findInitParam("previewonload");
    if (previewonloadVal != null
        && StringMgmt.toLowerCase(previewonloadVal).equals("true")) {
      m_previewOnLoad = true;
    }
    String prm = findInitParam("xmldatamode");
    if (prm != null) {
    	setXMLDataMode(prm);
    }
    projectChanged();

    if (m_wizard == null) {
      m_wizard = ControlWizard.getInstance();
    }
    // preload Images for gui
    String[] gifs = FileManager.getFileNamesOfDiretory(
        Params.getConfigDirectoryWS() + "controlimages", "gif");
    for (int i = 0; i < gifs.length; i++) {
      m_controlImages.put(gifs[i], gifs[i]);
    }

    Vector vectInstances = new Vector();
    CISConfig.EditorExtensionInfo[] extensions = CISConfig.getInstance().getEditorExtensions();
    // Each extension is created and initialised on its own. Any Throwable is logged and that
    // extension is skipped, so m_extensions holds only those whose creation and init() did not
    // throw.
    for (int i = 0; i < extensions.length; i++) {
      try {
    	ServerLog.append("D", "EDITOREXTENSION creating instance "+extensions[i].m_javaClassName);
        IEditorExtension extension = (IEditorExtension) findAdapter(extensions[i].m_javaClassName);
        ServerLog.append("D", "EDITOREXTENSION calling INIT method "+extensions[i].m_javaClassName);
		extension.init(this);
        vectInstances.add(extension);
        // Extensions without an image URL get a placeholder image.
        String imageURL = "../HTMLBasedGUI/general/nothing.gif";
        if (extensions[i].m_imageURL != null) {
          imageURL = extensions[i].m_imageURL;
        }
        new ExtensionICONLISTItem(m_extensionICONLIST,
            extension, imageURL, extensions[i].m_name);
        // Keyed by Java class name, so an extension configured twice keeps only the last entry.
        m_editorExtensionInfos.put(extensions[i].m_javaClassName,
            new EditorExtensionInfo(i, extensions[i].m_name));
      } catch (Throwable th) {
    	ServerLog.append("E", "Can not create EDITOREXTENSION "+extensions[i].m_javaClassName);
    	ServerLog.appendException(th);
      }
    }
    // Copied into an array in creation order. Extensions that failed leave no gap.
    m_extensions = new IEditorExtension[vectInstances.size()];

    vectInstances.copyInto(m_extensions);
  }

  public void loadCollection( TREECollection tree )
  {
    // The tree is cleared before the new one is added, so nodes from the previous layout never
    // remain. The attribute tab strip is replaced as well.
    m_nodes.clear();
    m_nodes.addTopTree(tree, false);
    m_attributeCategories = new MyTrabStripInfo();

    // The freshly loaded tree counts as unchanged. The flag is reset before xmlLayoutChanged()
    // runs.
    m_changeHappened = false;
    xmlLayoutChanged();
    initTagGroups();

  }

  private void initTagGroups()
  {
    initTagGroups(false);
  }

}
