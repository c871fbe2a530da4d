/*
 * Keeps the server-side state of a layout editor. The layout is a tree of NodeInfo6 nodes in
 * m_nodes, and most operations address a node by its position in the flat list from
 * findListOfTreeNodes. Structural edits (add, move, drag and drop, copy and paste, remove,
 * attribute changes) go through EditorHistory as one action or attribute list each, so undo and
 * redo can replay them. After an edit, changeHappened and checkPreview lead to onPreview.
 * onPreview first calls getTabs, which sets m_generatorType from the root tag, and then builds an
 * HTML, PDF, bootstrap-info or plugin preview into temporary ZZZZZZZZ files and a temporary
 * session. Besides this, the class holds panel widths and visibility flags for the GUI, the
 * attribute category grids, the control palette groups and the editor extensions.
 */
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
import com.zallador.cis.server.IInteractionProcess;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import com.zallador.cis.gui.generate.HTMLGenerator;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.server.CheckAccessPath;
import com.zallador.cis.server.util.ValidValueLine;
import java.util.Arrays;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.log.ILog;
import com.zallador.cis.print.fop.IPDFFOPService;
import com.zallador.cis.print.fop.PDFFOPServiceFactory;
import com.zallador.cis.workplace.MFWorkplaceBootstrapInfo;
import com.zallador.cis.workplace.MFWorkplaceBootstrapInfoUtil;
import com.zallador.cis.workplace.MFWorkplaceInfo;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.log.Log;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.workplace.IMFWorkplace;
import com.zallador.cis.workplace.IWorkplace;
import com.zallador.cis.workplace.MFWorkplaceTopic;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.IDynamicAccessMethods;
import com.zallador.cis.util.VectorUtil;
import com.zallador.cis.xmldata.IXMLDataManager;
import com.zallador.cis.xmldata.XMLDataManagerFactory;
import java.io.File;
import com.zallador.cis.gui.generate.SimpleAttributeList;
import com.zallador.cis.gui.util.XCIPageUtil;
import com.zallador.cis.server.IErrorReactionAdapter;
import com.zallador.cis.server.InteractionModel;
import com.zallador.cis.server.util.TEXTGRIDCollection;
import com.zallador.cis.workplace.ErrorReactionAdapter;
import com.zallador.cis.server.util.BUTTONLISTItem;
import com.zallador.cis.server.util.ICONLISTItem;
import com.zallador.cis.server.util.MENUNODEInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.zallador.cis.context.ILookupContext;

/**
 * Extends Adapter, so popups, messages, literals and the session lookups all come from the base
 * class. The implemented interfaces let the config view, the control wizards, the history and the
 * extensions call back into this model.
 */
public class EditorModel6 extends Adapter
    implements  IEditor,
                IEditorConfigListener,
                IControlWizardOpener,
                IEditorHistory,
                IExtensionPoint
{
  private final static int           POS_LEFT                               = 2;

  /**
   * The first palette group kept by initTagGroups goes into this list and every later one into
   * m_bottomButtons. MyBLItem.execute later splits the groups again around the group that was
   * clicked.
   */
  BUTTONLISTInfo                     m_topButtons                           = new BUTTONLISTInfo();
  BUTTONLISTInfo                     m_bottomButtons                        = new BUTTONLISTInfo();
  boolean                            m_isSaveAsAction;

  static String                      MLAPP                                  = "CIS_EDIT";                                              // multilanguage text application
  /**
   * Placeholder page that the sub page and the extension page show whenever there is no preview,
   * no code view or a generation failed.
   */
  static String                      EMPTY_URL                              = "../HTMLBasedGUI/empty.html";

  static String                      CASAFO                                 = "CASAFO:";
  static String                      CISFO                                  = "CISFO:";

  /**
   * Tree of menu nodes handed out by getHeaderMenu; nothing in this class fills it.
   */
  TREECollection                     m_headerMenu                           = new TREECollection();
  /**
   * The layout tree. Its flat list starts with the root node, and every parent comes before its
   * children, which the index-based selection, copy and drag code depend on.
   */
  TREECollection                     m_nodes                                = new TREECollection();
  NODEInfo                           m_lastSelectedNode;
  /**
   * Rebuilt by initAttributes on each selection, so it always shows the categories of the last
   * selected node only.
   */
  MyTrabStripInfo                    m_attributeCategories                  = new MyTrabStripInfo();
  /**
   * Number of rows that each category grid created in MyTrabStripInfo.addCategory gets.
   */
  int                                m_attributesRowCount                   = 8;
  /**
   * Returned by getAttributes while no category is chosen, so the GUI always receives a grid and
   * never null.
   */
  private GRIDCollection             m_emptyAttributeGridcollection;
  Configuration                      m_configuration;
  /**
   * Zero-based index into the flat node list. Client setters subtract one from the one-based
   * value, and -1 means no selection, as set after removeNode.
   */
  int                                m_controlSelectionIndex;
  /**
   * Semicolon-terminated list of selected flat-list indices sent back to the client, for example
   * "0;3;" for the root and the fourth node.
   */
  String                             m_controlSelectedList;
  /**
   * Unsaved-change flag for the layout XML only; unsaved code and text edits are tracked by
   * m_codeView and m_textView and combined in getChangeHappened.
   */
  boolean                            m_changeHappened                       = false;
  /**
   * Set from the session context or the "newfile" init parameter and consumed once in
   * reactOnDataCollectionStart, which then calls newFile.
   */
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

  /**
   * The zzz directories are the unrouted locations where the temporary ZZZZZZZZ preview files go,
   * while m_htmlDirectory and m_xmlDirectory receive published output and saved layouts.
   */
  String                             m_zzzHtmlDirectory;
  String                             m_htmlDirectory;
  String                             m_zzzXmlDirectory;
  String                             m_xmlDirectory;
  String                             m_fileName;
  String                             m_sourceDirectory;
  String                             m_topTagName;
  /**
   * Collects project, layout and XML root from the URL setters; reactOnDataCollectionStart applies
   * it through init and then sets it back to null.
   */
  PassedParameters                   m_passedParameters                     = null;
  boolean                            m_projectPassedFromURL                 = false;
  String                             m_languageForPreview;
  String                             m_subPageURL;
  boolean                            m_refreshSubPage;

  /**
   * Id of the temporary session that the preview sub page runs in; getSubPageSessionId returns it
   * while tab 0 is shown and no error page is up.
   */
  String                             m_previewTempSessionId;

  EditorViewMultiLanguage6Adapter    m_textView;

  EditorViewCoding6Adapter           m_codeView;
  EditorViewXMLBindingAdapter        m_XMLBindingView;

  EditorConfig                       m_editorConfig;

  boolean                            m_firstCall                            = true;
  boolean                            m_showErrorReactionPage;

  boolean                            m_newFile;
  ControlWizard                      m_wizard;

  /**
   * Source change states: RELOAD rereads the Java source, IGNORE only refreshes the file time
   * stamp, and CHECK (the default 0) makes previewCanBeExecuted compare the file on disk.
   */
  final int                          SOURCECHANGE_RELOAD                    = 1;
  final int                          SOURCECHANGE_IGNORE                    = -1;
  final int                          SOURCECHANGE_CHECK                     = 0;
  /**
   * Starts at 0, which is SOURCECHANGE_CHECK. SOURCECHANGECommand switches it for the length of
   * one command and then puts it back to CHECK.
   */
  int                                m_sourceChangeStatus;

  /**
   * PREVIEW_DEFAULT shows the page directly in the sub page; PREVIEW_HTML opens it through the
   * StartCISPage servlet URL in m_subHTMLPreviewURL.
   */
  final int                          PREVIEW_DEFAULT                        = 0;
  final int                          PREVIEW_HTML                           = 1;

  int                                m_previewMode                          = PREVIEW_DEFAULT;
  String                             m_previewDirection                     = "ltr";
  boolean                            m_previewOnly                          = true;

  MyBLItem                           m_selectedButtonListIem;

  /**
   * The switch statements in onPreview and generateAndSave use the literal case labels 0 to 3,
   * which stand for these four generator types.
   */
  static final int                   GT_NONCIS                              = 0;                                                       // generator type is non cis
  static final int                   GT_CISHTML                             = 1;
  static final int                   GT_CISPDF                              = 2;
  static final int                   GT_CISBOOTSTRAPINFO                    = 3;

  /**
   * Set as a side effect of getTabs from the tag of the root node, which is why each preview and
   * save path calls getTabs first.
   */
  int                                m_generatorType                        = GT_NONCIS;
  IEditorPlugin                      m_editorPlugin;
  IEditorValidValuesProvider         m_validValuesProvider;
  /**
   * Cache for checkIfDynamicHelpExists with keys of the form "datatype;inputName". It is cleared
   * when the editor config or the interaction process changes, so a new provider is asked again.
   */
  Hashtable                          m_dynamicValueHelpIndicators           = new Hashtable();
  /**
   * Holds the gif file names of the control image directory as both key and value; filled once in
   * init and read by checkIfControlImageExists.
   */
  Hashtable                          m_controlImages                        = new Hashtable();
  /**
   * False when the root tag of the loaded layout starts with "xci" or "nat".
   */
  boolean                            m_citPage                              = true;
  /**
   * Tab indices as set by setSelectedTabIndex; initAttributes and the update methods compare
   * m_selectedTabIndex against these values or the same literal numbers.
   */
  final int                          TAB_HTMLPREVIEW                        = 0;
  final int                          TAB_CODEASSISTANT                      = 1;
  final int                          TAB_LITERALASSISTANT                   = 2;
  final int                          TAB_PDFPREVIEW                         = 3;
  final int                          TAB_XMLBINDINGASSISTANT                = 3;
  /**
   * Width in pixels of the extension area; 0 hides it. Show sets 250, increase stops at 450, and
   * decrease collapses it to 0 once it reaches 100 or less.
   */
  int                                m_extensionPageWidth                   = 0;

  /**
   * Every extension whose init succeeded in init; each one gets reactOnUnloadDocument and
   * reactOnLoadDocument whenever the layout changes.
   */
  IEditorExtension[]                 m_extensions                           = new IEditorExtension[0];
  /**
   * Extensions the user opened. The array is only ever extended at the end, and the tab index in
   * m_extensionStrip equals the position in this array.
   */
  IEditorExtension[]                 m_extensionsRunning                    = new IEditorExtension[0];

  /**
   * Set when the user leaves the code assistant (tab 1) for the HTML preview (tab 0).
   * onTabSelected then reloads classes before previewing, and reactOnDataCollectionEnd clears it.
   */
  boolean                            m_tabSwitchFromCodeAssToHTMLPreview;
  int                                m_selectedTabIndex;

  /**
   * One-shot gate for setProposalAttributeValues. onControlDropped sets it, and the first proposal
   * call clears it, so defaults apply only to a node freshly dropped from the palette.
   */
  boolean                            m_isNewNode                            = false;

  /**
   * Initialised with this model and the same m_nodes instance, so the history applies undo and
   * redo directly to the live tree.
   */
  EditorHistory                      m_editorHistory                        = new EditorHistory(this, m_nodes);

  /**
   * When true, the next loadXML runs getTabs and a preview and then sets it back to false.
   */
  boolean m_previewOnLoad;

  /**
   * Set from a client string by setRefreshpreview; setAttributeValues refreshes the preview only
   * while it is true.
   */
  boolean              m_refreshpreview             = true;
  boolean                            m_previewDefaultVisible                = true;
  boolean                            m_previewHTMLVisible                   = false;
  boolean                            m_showPluginConfig                     = false;
  /**
   * Inverse of the dummy-adapter setting in the editor config; the HTML preview passes its
   * negation as the simple flag.
   */
  boolean                            m_previewWithRealAdapter               =true;

  /**
   * Widths saved before a panel is collapsed to 0, so onViewPreviewMinimize and onShowLayoutTree
   * can restore them.
   */
  private int                        m_lastWidthViewControlsLayout;
  private int                        m_lastWidthViewLayout;

  boolean                            m_viewControlsMaximized                = false;

  boolean                            m_viewPreviewMaximizeVisible           = true;
  boolean                            m_viewPreviewMinimizeVisible           = false;

  /**
   * Default pixel widths of the control panel and of the controls layout; the collapse and restore
   * methods switch between these and 0.
   */
  int                                m_viewControlsWidth                    = 150;
  int                                m_widthViewControlsLayout              = 230;
  String                             m_viewLayoutWidth                      = "100%";
  String                             m_widthControlPalette                  = "150";

  boolean                            m_onMaximzePreviewVisible              = true;
  boolean                            m_onMinimizePreviewVisible             = false;

  /**
   * Width and offset of the left panel as reported by the client after dragging its border;
   * onDropWidthLeft adds them.
   */
  int                                m_widthLeftDropWidth;
  int                                m_widthLeftDropOffset;

  /**
   * Percent widths of the left and right parts; getWidthLeft reports "0" while the left part is
   * hidden.
   */
  String                             m_widthLeft                            = "25%";
  String                             m_widthRight                           = "75%";
  boolean                            m_widthLeftVisible                     = true;

  /**
   * Snapshot of the screen layout taken when a tool tab opens. A non-null
   * m_buffereWidthControlPalette marks that a snapshot exists, and
   * restoreBufferedScreenLayoutOnToolExit sets it back to null.
   */
  boolean                            m_bufferedWidthLeftVisible;
  String                             m_buffereWidthControlPalette;
  int                                m_bufferedLastWidthViewLayout;
  int                                m_bufferedLastWidthViewControlsLayout;
  boolean                            m_bufferedViewPreviewMaximizeVisible;
  boolean                            m_bufferedViewPreviewMinimizeVisible;

  /**
   * New control size from the client; onControlResize skips a dimension whose value equals
   * Integer.MIN_VALUE.
   */
  int                                m_resizeWidth;
  int                                m_resizeHeight;

  /**
   * Palette drag data (the tag of the dropped control), the one-based drop index, a bit mask of
   * the drop location and whether the drop copies.
   */
  String                             m_droppedControlDragInfo;
  int                                m_droppedControlIndex;
  int                                m_dragAndDropDropLocation;
  boolean                            m_dragAndDropCopy;

  /**
   * Names of the attributes that carry height and width for the selected control, found by
   * onControlSelection; null when the control has none.
   */
  public String                      m_heightAttribute                      = null;
  public String                      m_widthAttribute                       = null;

  /**
   * Name of the attribute category shown in the grid; initAttributes sets it to the first wizard
   * range or to "Basic".
   */
  String                             m_attributeCategory                    = null;

  boolean                            m_wizardVisible;

  /**
   * Icon list of all created extensions, and a table from extension class name to
   * EditorExtensionInfo that gives the display name for strip tabs.
   */
  ICONLISTInfo                       m_extensionICONLIST                    = new ICONLISTInfo();
  Hashtable                          m_editorExtensionInfos                 = new Hashtable();

  /**
   * Width of the editor part beside the extension area; getLeftPartEditor6 reports "100%" while
   * the area is hidden.
   */
  String                             m_leftPartEditor6;

  String                             m_subHTMLPreviewURL;

  /**
   * Font size, font family and color parsed from the style attribute of the selected node, so the
   * toolbar shows the current values.
   */
  String                             m_font                                 = "";
  String                             m_fontFamily                           = "";
  String                             m_col;

  /**
   * Holds values set by URL parameters until reactOnDataCollectionStart passes them to
   * init(project, fileName, xmlDirectory).
   */
  public class PassedParameters {
    String m_project;
    String m_layout;
    String m_xmlRoot;

  }

  /**
   * Name record for an extension, stored under its class name in m_editorExtensionInfos and used
   * to label its strip tab.
   */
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

  /**
   * Checks, ignoring case, whether the tag is one of eight fixed control names; null gives false.
   * prepareIconList uses it to keep these controls out of the palette of a page group.
   */
  public boolean isXCIControl( String controlName )
  {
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

  /**
   * Label of one editor tab, built by getTabs from a multilanguage literal.
   */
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

  /**
   * Icons of the palette group that is selected; null until initTagGroups or a group click has
   * chosen one.
   */
  public ICONLISTInfo getControlIcons()
  {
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

  /**
   * Strip with one tab per running extension. Because tabs and m_extensionsRunning are filled in
   * the same order, the selected index picks the extension whose page is shown.
   */
  public class ExtensionStripInfo extends TABSTRIPInfo {
    @Override
    public void reactOnTabSelection( int index )
    {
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

  /**
   * The root is always the first entry of the flat list; returns null for an empty or missing
   * tree.
   */
  public String findRootTagName()
  {
    if (m_nodes == null || m_nodes.getSize() == 0) {
      return null;
    }
    List list = m_nodes.findListOfTreeNodes();
    NodeInfo6 firstNode = (NodeInfo6) list.get(0);
    return firstNode.getTagName();
  }

  /**
   * Starts from the bootstrap version in CISConfig and overrides it only when the root attribute
   * "bootstrapversion" is "4" or "5". For example "5" gives 5, while "3" or a missing attribute
   * keeps the configured default.
   */
  public int findPageBootstrapVersion() {
    
        int retVal = CISConfig.getInstance().getBootstrapVersion();
        if (m_nodes == null || m_nodes.getSize() == 0) {
            return retVal;
        }
        List list = m_nodes.findListOfTreeNodes();
        NodeInfo6 firstNode = (NodeInfo6) list.get(0);
        String bootstrapVersion = firstNode.getAttribute("bootstrapversion");
        if ("4".equalsIgnoreCase(bootstrapVersion)) {
            retVal = 4;
        } else if ("5".equalsIgnoreCase(bootstrapVersion)) {
            retVal = 5;
        }
        return retVal;
    
}

  /**
   * Serialises the current tree with the same Logic6.createXML call as saveInFile, but without the
   * XML declaration.
   */
  public String findXMLLayout()
  {
    List list = m_nodes.findListOfTreeNodes();
    NodeInfo6[] nodes = new NodeInfo6[list.size()];
    for (int i = 0; i < list.size(); i++) {
      nodes[i] = (NodeInfo6) list.get(i);
    }
    return new Logic6().createXML(nodes);
  }

  /**
   * Sets m_previewOnLoad so that loadXML previews the replaced layout once before rebuilding the
   * palette groups.
   */
  public void updateXMLLayout( String xmlLayout )
  {
    m_previewOnLoad = true;
    loadXML(xmlLayout);
  }

  /**
   * Adds a "reference" entry under the root's "references" child, creating that child first when
   * it is missing, and returns the prefix letter it assigned; returns null for an empty tree.
   */
  public String addReference( String type, String xurl )
  {
    if (m_nodes == null || m_nodes.getSize() == 0) {
      return null;
    }
    List list = m_nodes.findListOfTreeNodes();
    NodeInfo6 referencesNode = (NodeInfo6) list.get(0);
    NodeInfo6 lastHandledReference = null;
    NODEInfo[] children = m_nodes.findChildNodes(referencesNode);
    // Stops at the first direct child of the root tagged "references"; every other child resets
    // the variable, so it is null after the loop when none was found.
    for (int i = 0; i < children.length; i++) {
      lastHandledReference = (NodeInfo6) children[i];
      if (lastHandledReference.m_tagName.equalsIgnoreCase("references"))
        break;
      lastHandledReference = null;
    }
    NodeInfo6 newNode;
    // The new "references" node is created at hierarchy level 1 and attached under the root.
    if (lastHandledReference == null) {
      newNode = new NodeInfo6("references", m_topTagName, 1,
              m_configuration, this);
      m_nodes.addSubNode(newNode, referencesNode, false, true);
      lastHandledReference = newNode;
    }
    children = m_nodes.findChildNodes(lastHandledReference);
    // the new prefix is the letter following the highest prefix in use ('a' if none)
    char next = 96;
    // Example: existing prefixes "a" and "c" leave next at 'c', so the new reference gets "d";
    // with no prefixes next stays at 96 and the increment gives "a".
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
    next++;
    newNode = new NodeInfo6("reference", m_topTagName, 2,
            m_configuration, this);
    m_nodes.addSubNode(newNode, lastHandledReference, true, false);
    // Attributes are set after the node is in the tree, so the tree item already exists when its
    // values change.
    newNode.setAttribute("type", type);
    newNode.setAttribute("prefix", "" + next);
    newNode.setAttribute("resource", xurl);

    return "" + next;
  }

  /**
   * Visible means the extension area has a width other than 0; the second getter is true only when
   * extensions are running but the area is collapsed.
   */
  public boolean getIsWSDLAreaVisisble()
  {
    return m_extensionPageWidth != 0;
  }

  public boolean getIsWSDLAreaNotVisisble()
  {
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

  /**
   * Example: 250 grows to 300, 350, 400, 450 and then stays at 450.
   */
  public void onWSDLPageWidthIncrease()
  {
    m_extensionPageWidth += 50;
    if (m_extensionPageWidth >= 450)
      m_extensionPageWidth = 450;
  }

  /**
   * Example: 250 shrinks to 200, 150, then 100, which is at or below the limit and collapses the
   * area to 0.
   */
  public void onWSDLPageWidthDecrease()
  {
    m_extensionPageWidth -= 50;

    if (m_extensionPageWidth <= 100) {
      m_extensionPageWidth = 0;
    }
  }

  public int getWSDLPageWidth()
  {
    return m_extensionPageWidth;
  }

  /**
   * The code assistant is offered only when the root tag is "page", ignoring case.
   */
  public boolean getShowCodeAssistant()
  {
    String rootTag = findRootTagName();
    return rootTag != null && rootTag.equalsIgnoreCase("page");
  }
  /**
   * Records a switch from the code assistant (1) to the HTML preview (0) so onTabSelected reloads
   * classes. The HTML preview pane is shown only on tab 0 in PREVIEW_HTML mode, and the two
   * visibility flags always end up opposite.
   */
  public void setSelectedTabIndex( int newIndex )
  {
    if (m_selectedTabIndex == TAB_CODEASSISTANT && newIndex == TAB_HTMLPREVIEW) {
      m_tabSwitchFromCodeAssToHTMLPreview = true;
    }
    m_selectedTabIndex = newIndex ;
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
   * Builds the tabs for the root tag and, as a side effect, sets m_generatorType. It returns null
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
        // Page, html and the XML menu and tree roots get all four tabs and the HTML generator.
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
        // A foppage2 root under either prefix uses the PDF generator; its first tab is the PDF
        // preview.
        m_generatorType = GT_CISPDF;
        tabs = new Tab[]{
            new Tab(replaceLiteral(MLAPP, "tabPDFPreview")),
            new Tab(replaceLiteral(MLAPP, "tabCodeAssistant")),
            new Tab(replaceLiteral(MLAPP, "tabLiteralAssistant")),
            new Tab(replaceLiteral(MLAPP, "tabXmlBinding"))

        };
      } else {
        // Any other root is treated as a non-CIS document rendered by a plugin class. Example:
        // root "abc:doc" gives prefix "abc", the control library config maps it to a package, and
        // the class "<package>.EditorPlugin" is loaded.
        m_generatorType = GT_NONCIS;
        tabs = new Tab[]{ new Tab(replaceLiteral(MLAPP, "tabHTMLPreview"))
        };
        String packageName = findControlLibraryNameOfRootNode();
        packageName = ControlLibrariesConfig.getInstance().findPackageForPrefix(
            packageName);
        packageName += ".EditorPlugin";
        // The plugin is created again only when none exists or its class differs, so repeated
        // getTabs calls keep the same instance.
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

  /**
   * Only the shared Configuration instance and the empty grid are set here; everything that needs
   * the session waits for init.
   */
  public EditorModel6()
  {
    m_configuration = Configuration.getInstance();
    m_emptyAttributeGridcollection = new GRIDCollection();

  }

  /**
   * Wires the editor up once the adapter is attached. The order matters: the text and code views
   * must be found before projectChanged uses them, and extensions come last because their init
   * receives this model.
   */
  @Override
  public void init()
  {
    InteractionSessionMgr.s_singleton.checkPackage(findSessionId());

    m_languageForPreview = this.findCISSessionContext().getLanguage();

    // preview temp session id
    m_previewTempSessionId = findSessionId();

    m_subPageURL = EMPTY_URL;

    // Both views are looked up with this adapter's id so they belong to the same editor instance,
    // and each one is given a reference back to this model.
    m_textView = (EditorViewMultiLanguage6Adapter) findAdapter(EditorViewMultiLanguage6Adapter.class,
        this.findAdapterId());
    m_textView.setEditor6(this);
    m_codeView = (EditorViewCoding6Adapter) findAdapter(EditorViewCoding6Adapter.class,
        this.findAdapterId());
    m_codeView.setEditor6(this);
    // The init parameter "hidecontroltree" set to "true", ignoring case, starts the editor with
    // the layout tree collapsed.
    String val = findInitParam("hidecontroltree");
    if (val != null && StringMgmt.toLowerCase(val).equals("true")) {
      onHideLayoutTree();
    }
    m_previewOnLoad = false;
    // The "previewonload" parameter makes the next loadXML run a preview right after loading.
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
    // The file name is stored as both key and value; only the presence of a key is checked later.
    for (int i = 0; i < gifs.length; i++) {
      m_controlImages.put(gifs[i], gifs[i]);
    }

    Vector vectInstances = new Vector();
    CISConfig.EditorExtensionInfo[] extensions = CISConfig.getInstance().getEditorExtensions();
    // Each configured extension is created by class name and initialised. A failure is logged and
    // that extension is skipped, so m_extensions holds only the ones whose init succeeded.
    for (int i = 0; i < extensions.length; i++) {
      try {
    	ServerLog.append("D", "EDITOREXTENSION creating instance "+extensions[i].m_javaClassName);
        IEditorExtension extension = (IEditorExtension) findAdapter(extensions[i].m_javaClassName);
        ServerLog.append("D", "EDITOREXTENSION calling INIT method "+extensions[i].m_javaClassName);
		extension.init(this);
        vectInstances.add(extension);
        // Extensions without a configured image get this placeholder icon.
        String imageURL = "../HTMLBasedGUI/general/nothing.gif";
        if (extensions[i].m_imageURL != null) {
          imageURL = extensions[i].m_imageURL;
        }
        // The constructor adds the icon item to m_extensionICONLIST, so the new object needs no
        // variable.
        new ExtensionICONLISTItem(m_extensionICONLIST,
            extension, imageURL, extensions[i].m_name);
        m_editorExtensionInfos.put(extensions[i].m_javaClassName,
            new EditorExtensionInfo(i, extensions[i].m_name));
      } catch (Throwable th) {
    	ServerLog.append("E", "Can not create EDITOREXTENSION "+extensions[i].m_javaClassName);
    	ServerLog.appendException(th);
      }
    }
    m_extensions = new IEditorExtension[vectInstances.size()];

    vectInstances.copyInto(m_extensions);
  }

  /**
   * Replaces the whole tree with the given collection, resets categories and the change flag,
   * tells the extensions about the new document and rebuilds the palette groups.
   */
  public void loadCollection( TREECollection tree )
  {
    m_nodes.clear();
    m_nodes.addTopTree(tree, false);
    m_attributeCategories = new MyTrabStripInfo();

    m_changeHappened = false;
    xmlLayoutChanged();
    initTagGroups();

  }

  private void initTagGroups()
  {
    initTagGroups(false);
  }


    
    // Builds the tag group buttons: the "(R)"/"Non-Visual" groups if topGroups is set,
    // otherwise the groups fitting the tag name of the top node.
    private void initTagGroups(boolean topGroups)
    {
        // Both lists are cleared first, so a reload never mixes the groups of two layouts.
        m_topButtons.clear();
        m_bottomButtons.clear();        
        boolean isPage = false;
        boolean isFrame = false;
        boolean isMfPage = false;
        boolean isCisFo = false;
        boolean isBootstrapInfo = false;
        boolean isXmlMenu = false;
        boolean isXmlDlMenu = false;
        boolean isXmlClient = false;
        boolean isXmlTreeNode = false;
        
        // The root tag name is cached in m_topTagName, which new nodes receive as their top tag.
        NodeInfo6 topNode = (NodeInfo6)m_nodes.findListOfTreeNodes().get(0);
        if (topNode != null)
            m_topTagName = topNode.m_tagName;
        if (m_nodes != null && m_nodes.getSize() != 0)
        {
            isPage = m_topTagName.equals("page");
            isFrame = m_topTagName.equals("page") || m_topTagName.equals("html") || m_topTagName.equals("natpage");
            isMfPage = m_topTagName.equals("mfpage");
            isCisFo = m_topTagName.startsWith("cisfo") || m_topTagName.startsWith("casafo");
            isBootstrapInfo = m_topTagName.startsWith("mfwpbootstrapinfo");
            isXmlMenu = m_topTagName.startsWith("xmlmenu");
            isXmlDlMenu = m_topTagName.startsWith("xmldlmenu");
            isXmlClient = m_topTagName.startsWith("xmlclient");
            isXmlTreeNode = m_topTagName.startsWith("xmltreenode");
        }
        
        int count = 0;
        String[] groups = m_configuration.getAllTagGroups();
        // Responsive layouts get only the groups ending in "(R)" or starting with "Non-Visual",
        // except deprecated ones; loadXML passes the responsive flag here.
        if (topGroups)
        {
            for (int i = 0; i < groups.length; i++)
            {
                if ((groups[i].endsWith("(R)") || (groups[i].startsWith("Non-Visual")))
                    && (!groups[i].startsWith("Deprecated") ))
                {
                    // The first matching group becomes the top entry and the selected group; later
                    // groups go to the bottom list in configuration order.
                    if (count==0)
                        m_selectedButtonListIem = new MyBLItem(m_topButtons, groups[i], isPage);
                    else
                        new MyBLItem(m_bottomButtons, groups[i], isPage);
                    count++;
                }
            }
        }
        else
        {
            for (int i = 0; i < groups.length; i++)
            {
                // Each clause drops groups that do not fit the root type. Example: a "page" root
                // is a frame, so groups ending in a blank, "Multi Frame" groups and "Bootstrap
                // Info" groups are left out, while a cisfo or casafo root keeps only groups ending
                // in a blank.
                if ((!isFrame || !groups[i].endsWith(" "))
                    && (!isFrame || !groups[i].startsWith("Multi Frame"))
                    && (!isFrame || !groups[i].startsWith("Bootstrap Info"))
                    && (!isMfPage || groups[i].startsWith("Multi Frame"))
                    && (!isCisFo || groups[i].endsWith(" "))
                    && (!isBootstrapInfo || groups[i].endsWith("Bootstrap Info"))
                    && (!isXmlMenu || groups[i].startsWith("Menu "))
                    && (!isXmlDlMenu || groups[i].startsWith("DLMenu "))
                    && (!isXmlClient || groups[i].startsWith("ClientTree"))
                    && (!isXmlTreeNode || groups[i].startsWith("TreeNode3"))
                    && !groups[i].endsWith("(R)")
                    && !groups[i].startsWith("Non-Visual")
                    && !groups[i].startsWith("Deprecated"))
                {
                    if (count==0)
                        m_selectedButtonListIem = new MyBLItem(m_topButtons, groups[i], isPage);
                    else
                        new MyBLItem(m_bottomButtons, groups[i], isPage);
                    count++;
                }
            }                
        }        
    }

    /**
     * Unsaved work means a changed layout, a changed code view or a changed text view.
     */
    public boolean getChangeHappened()
    {
        return m_changeHappened || m_codeView.getChanged() || m_textView.getChanged();
    }

    /**
     * The URL setters only record the value; it takes effect in reactOnDataCollectionStart.
     */
    public void setLayout(String value)
    {        
        if (m_passedParameters == null)
            m_passedParameters = new PassedParameters();
        m_passedParameters.m_layout = value;
    }

    public void onPluginPreview()
    {
        onPreview();
    }

    public void setRefreshpreview(String value)
    {
        // Only the exact text "true", ignoring case, enables it; any other value or null disables
        // the refresh.
        m_refreshpreview = "true".equalsIgnoreCase(value);
    }

    public boolean getPreviewDefaultVisible()
    {
        return m_previewDefaultVisible;
    }

    /**
     * Switching the flag also switches the preview mode, which regenerates the preview while tab 0
     * is shown.
     */
    public void setPreviewDefaultVisible(boolean value)
    {
        m_previewDefaultVisible = value;
        if (m_previewDefaultVisible)
            onPreviewModeSWT();
        else
            onPreviewModeHTML();
    }

    public boolean getPreviewHTMLVisible()
    {
        return m_previewHTMLVisible;
    }

    /**
     * Keeps both flags opposite without changing the preview mode or regenerating.
     */
    public void setPreviewHTMLVisible(boolean value)
    {
        m_previewHTMLVisible = value;
        m_previewDefaultVisible = !m_previewHTMLVisible;
    }

    public boolean getShowPluginConfig()
    {
        return m_showPluginConfig;
    }

    public void onPluginShowConfig()
    {
        m_showPluginConfig = !m_showPluginConfig;
    }

    
    public boolean getPreviewWithRealAdapter()
    {
        return m_previewWithRealAdapter;
    }

    /**
     * Stores the inverse in the editor config as the dummy-adapter setting and writes it back. A
     * failed update is ignored, but the preview is still refreshed with the new mode.
     */
    public void setPreviewWithRealAdapter(boolean value)
    {
        m_previewWithRealAdapter = value;
        if (m_editorConfig == null)
            m_editorConfig = EditorConfig.findInstance(m_project);
        m_editorConfig.setPreviewWithDummyAdapter(!m_previewWithRealAdapter);
        try
        {
            m_editorConfig.update();
        }
        catch (Throwable t) { }
        onPreview();
    }

    
    public String getPreviewOldClassesURL()
    {
        // The quick-preview icon is offered only when the editor config asks for it.
        if (m_editorConfig != null && m_editorConfig.getShowQuickPreview())
            return "images/toolbarproperties2.gif";
        return null;
    }

    public boolean getViewControlsMaximized()
    {
        return m_viewControlsMaximized;
    }

    public void setViewControlsMaximized(boolean value)
    {
        m_viewControlsMaximized = value;
    }

    public boolean getViewPreviewMaximizeVisible()
    {
        return m_viewPreviewMaximizeVisible;
    }        

    public void setViewPreviewMaximizeVisible(boolean value)
    {
        m_viewPreviewMaximizeVisible = value;
    }        

     public boolean getViewPreviewMinimizeVisible()
    {
        return m_viewPreviewMinimizeVisible;
    }        

    public void setViewPreviewMinimizeVisible(boolean value)
    {
        m_viewPreviewMinimizeVisible = value;
    }        

    public int getViewControlsWidth()
    {
        return m_viewControlsWidth;
    }

    public void setViewControlsWidth(int value)
    {
        m_viewControlsWidth = value;
    }

    public int getWidthViewControlsLayout()
    {
        return m_widthViewControlsLayout;
    }

    public void setWidthViewControlsLayout(int value)
    {
        m_widthViewControlsLayout = value;
    }

    public String getViewLayoutWidth()
    {
        return m_viewLayoutWidth;
    }

    public void setViewLayoutWidth(String value)
    {
        m_viewLayoutWidth = value;
    }

    public String getWidthControlPalette()
    {
        return m_widthControlPalette;
    }        

    public void setWidthControlPalette(String value)
    {
        m_widthControlPalette = value;
    }

    public boolean getOnMaximzePreviewVisible()
    {
        return m_onMaximzePreviewVisible;
    }

    public void setOnMaximzePreviewVisible(boolean value)
    {
        m_onMaximzePreviewVisible = value;
    }

    public boolean getOnMinimizePreviewVisible()
    {
        return m_onMinimizePreviewVisible;
    }

        
    public void setOnMinimizePreviewVisible(boolean value)
    {
        m_onMinimizePreviewVisible = value;
    }

    public void setWidthLeftDropWidth(int value)
    {
        m_widthLeftDropWidth = value;
    }

    public void setWidthLeftDropOffset(int value)
    {
        m_widthLeftDropOffset = value;
    }

    
    /**
     * Converts the dragged width to a percentage. Example: width 300 plus offset 20 on a
     * 1280-pixel page gives 320*100/1280 = 25, so "25%" and "75%"; 5 percent or less collapses the
     * left part instead.
     */
    public void onDropWidthLeft()
    {
        int pixel = m_widthLeftDropWidth + m_widthLeftDropOffset;
        int totalPixel = findPagePixelWidth();
        int leftPercent = pixel*100/totalPixel;
        if (leftPercent <= 5)
        {
            onMinimizeWidthLeft();
        }
        else
        {
            m_widthLeft = leftPercent + "%";
            m_widthRight = (100 - leftPercent) + "%";
        }               
    }

    /**
     * While the left part is hidden the stored percentage is kept but "0" is reported.
     */
    public String getWidthLeft()
    {
        if (m_widthLeftVisible)
            return m_widthLeft;
        else
            return "0";
    }

    public String getWidthRight()
    {
        return m_widthRight;
    }

    public boolean getWidthLeftVisible()
    {
        return m_widthLeftVisible;
    }

    public boolean getWidthLeftNotVisible()
    {
        return !m_widthLeftVisible;
    }

    public void setWidthLeft(String value)
    {
        m_widthLeft = value;
    }

   
    /**
     * Collapsing keeps nothing to restore; onMaximizeWidthLeft always returns to the fixed 25/75
     * split.
     */
    public void onMinimizeWidthLeft()
    {
        m_widthLeftVisible = false;
        m_widthLeft = "0";
        m_widthRight = "100%";
    }

    public void onMaximizeWidthLeft()
    {
        m_widthLeftVisible = true;
        m_widthLeft = "25%";
        m_widthRight = "75%";        
    }

    
    /**
     * Undoes a tool maximisation: the left part is opened first, then the snapshot decides the
     * final state, and the palette is set to its default width at the end.
     */
    public void onMinimizePreview()
    {
        onMaximizeWidthLeft();
        restoreBufferedScreenLayoutOnToolExit();
        m_widthControlPalette = "150";
        m_onMinimizePreviewVisible = false;
        m_onMaximzePreviewVisible = true;
    }

   
    public void onMinimizePreviewOnToolExit()
    {
        m_widthControlPalette = "150";
        m_onMinimizePreviewVisible = false;
        m_onMaximzePreviewVisible = true;
    }

    /**
     * The snapshot is taken before anything collapses, so a later restore can bring back the
     * user's layout.
     */
    public void onMaximzePreview()
    {
        bufferScreenLayoutOnToolStart();
        onMinimizeWidthLeft();
        onMinimizeControlPalette();
    }           

     
    /**
     * Hiding the palette also swaps which of the minimise and maximise buttons is offered.
     */
    public void onMinimizeControlPalette()
    {
        m_widthControlPalette = "0";
        m_onMinimizePreviewVisible = true;
        m_onMaximzePreviewVisible = false;
    }

    
    public void onMaximizeControlPalette()
    {
        m_widthControlPalette = "150";
        m_onMinimizePreviewVisible = false;
        m_onMaximzePreviewVisible = true;
    }

    
    /**
     * Leaving a tool restores the saved layout and returns to the preview tab, which regenerates
     * the preview.
     */
    public void onToolExit()
    {
        onMinimizePreviewOnToolExit();
        restoreBufferedScreenLayoutOnToolExit();
        onTab0();
    }

    private void bufferScreenLayoutOnToolStart()
    {
        // Only the first tool start records a snapshot; switching between tools keeps the layout
        // that was active before any tool opened.
        if (m_buffereWidthControlPalette != null)
            return;// already used
        m_bufferedWidthLeftVisible = m_widthLeftVisible;
        m_buffereWidthControlPalette = m_widthControlPalette;  
        m_bufferedLastWidthViewLayout = m_viewControlsWidth;
        m_bufferedLastWidthViewControlsLayout = m_widthViewControlsLayout;
        // The two preview button flags are stored crosswise, and restore copies them back
        // crosswise, so the net effect returns both flags to their earlier values.
        m_bufferedViewPreviewMaximizeVisible = m_viewPreviewMinimizeVisible;
        m_bufferedViewPreviewMinimizeVisible = m_viewPreviewMaximizeVisible;
    }

    private void restoreBufferedScreenLayoutOnToolExit()
    {
        // The left part is restored first, then the palette, where a stored width starting with
        // "0" means it was hidden.
        if (!m_bufferedWidthLeftVisible)
            onMinimizeWidthLeft();
        else
            onMaximizeWidthLeft();
        
        if (m_buffereWidthControlPalette != null && m_buffereWidthControlPalette.startsWith("0"))
            onMinimizeControlPalette();
        else
            onMaximizeControlPalette();
        
        // Clearing the marker allows the next tool start to take a fresh snapshot.
        m_buffereWidthControlPalette = null;  
        
        m_viewControlsWidth = m_bufferedLastWidthViewLayout;
        m_widthViewControlsLayout = m_bufferedLastWidthViewControlsLayout;
        m_viewPreviewMinimizeVisible = m_bufferedViewPreviewMaximizeVisible;
        m_viewPreviewMaximizeVisible = m_bufferedViewPreviewMinimizeVisible;
    }

    public void onTab0()
    {
        setSelectedTabIndex(0);
        onTabSelected();
    }

    
    /**
     * Tabs 1 to 3 are tool views: they save the layout, give the whole area to the tool view and
     * then switch, which updates the tool through onTabSelected.
     */
    public void onTab1()
    {
        bufferScreenLayoutOnToolStart();
        onMaximzePreview();        
        onViewPreviewMaximize();
        setSelectedTabIndex(1);
        onTabSelected();
    }

    public void onTab2()
    {
        bufferScreenLayoutOnToolStart();
        onMaximzePreview();        
        onViewPreviewMaximize();
        setSelectedTabIndex(2);
        onTabSelected();
    }

    public void onTab3()
    {
        bufferScreenLayoutOnToolStart();
        onMaximzePreview();        
        onViewPreviewMaximize();
        setSelectedTabIndex(3);
        onTabSelected();
    }

    
    
    
    /**
     * Needs a selected "field" node with a value property. The formula popup title carries that
     * property name in upper case.
     */
    public void onFormula()
    {
        if (m_lastSelectedNode == null)
        {
            outputMessage(MT_ERROR, "Please select a field control first.");
            return;
        }
        NodeInfo6 node = (NodeInfo6)m_lastSelectedNode;
        if (!node.getTagName().equalsIgnoreCase("field"))
        {
            outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg1"));
            return;
        }
        AttributeInfo6 valuepropatt = findAttributeForName(node, "valueprop");
        if (valuepropatt.m_value == null)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg8"));
            return;
        }
        
        AttributeInfo6 attinfo = findAttributeForName(node, "formula");
        FormulaPageAdapter fpa = (FormulaPageAdapter)findAdapter(FormulaPageAdapter.class);
        fpa.init(attinfo);
        setPopupTitle(replaceLiteral(MLAPP, "fePopupTitle") + " " + 
            StringMgmt.toUpperCase(valuepropatt.m_value));
        setPopupFeatures(-1,-1,652,239,"resizable:yes");
        openPopup("/HTMLBasedGUI/com.zallador.cis.editor.formulaPage.html");        
    }

 
    /**
     * Opens the overview over the whole tree; the flag passed to initOverview is false here and
     * true in onValidationRulesOverView, which opens the same page.
     */
    public void onFormulaOverview()
    {
        FormulaandRulesOverviewAdapter fro = 
            (FormulaandRulesOverviewAdapter)findAdapter(FormulaandRulesOverviewAdapter.class);
        fro.initOverview(m_nodes, false);
        setPopupTitle(replaceLiteral(MLAPP, "fePopupTitle"));
        setPopupFeatures(-1,-1,700,600,null);
        openPopup("/HTMLBasedGUI/com.zallador.cis.editor.formulavalidationsoverview.html");
        
    }

    
    /**
     * Same checks as onFormula, but it opens the validation rules editor and passes the current
     * protocol to it.
     */
    public void onValidationRules()
    {
        if (m_lastSelectedNode == null)
        {
            outputMessage(MT_ERROR, "Please select a field control first.");
            return;
        }
        NodeInfo6 node = (NodeInfo6)m_lastSelectedNode;
        if (!node.getTagName().equalsIgnoreCase("field"))
        {
            outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg2"));
            return;
        }
        
        AttributeInfo6 attinfo = findAttributeForName(node, "validationrules");
        AttributeInfo6 valuepropatt = findAttributeForName(node, "valueprop");
        
        if (valuepropatt.m_value == null)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg8"));
            return;
        }
        
        ValidationRulesEditorAdapter vre = 
            (ValidationRulesEditorAdapter)findAdapter(ValidationRulesEditorAdapter.class);
        vre.init(attinfo, m_protocol);
        setPopupTitle(replaceLiteral(MLAPP, "vrePopupTitle")+ " " + 
            StringMgmt.toUpperCase(valuepropatt.m_value));
        setPopupFeatures(-1,-1,600,240,"resizable:yes");        
        openPopup("/HTMLBasedGUI/com.zallador.cis.editor.validationruleseditor.html");
    }

    
    public void onValidationRulesOverView()
    {
       FormulaandRulesOverviewAdapter fro = 
           (FormulaandRulesOverviewAdapter)findAdapter(FormulaandRulesOverviewAdapter.class);
       fro.initOverview(getNodes(), true);
       setPopupTitle(replaceLiteral(MLAPP, "vrePopupTitle"));
       setPopupFeatures(-1,-1,800,600,"reziable:no");        
       openPopup("/HTMLBasedGUI/com.zallador.cis.editor.formulavalidationsoverview.html");
    }

    
    
    
    /**
     * Selects the root node first, so the attribute panel matches the popup, then opens the hotkey
     * input for the root's "hotkeys" attribute when the root has one.
     */
    public void onHotkey()
    {           
        TREECollection nodes = getNodes(); 
        if (nodes != null)
        {
            List listOfTreeNodes = nodes.findListOfTreeNodes();
            if (listOfTreeNodes.size() != 0)
            {
              NodeInfo6 topNode = (NodeInfo6)listOfTreeNodes.get(0);
              if (topNode != null)
              {  
                  m_nodes.setSelectedItem(topNode);
                  selectNode(topNode);

                  AttributeInfo6 attinfo = findAttributeForName(topNode, "hotkeys");
                  if (attinfo != null)
                  {
                      HotkeyInputAdapter hia = 
                          (HotkeyInputAdapter)findAdapter(HotkeyInputAdapter.class);
                      hia.init(attinfo);
                      setPopupTitle("Hotkeys");
                      openPopup("/HTMLBasedGUI/com.zallador.cis.editor.hotkeyinput.html");        
                  }
              }
            }
        }
    }

    
    /**
     * Saves the controls layout width before collapsing it, so onShowLayoutTree can restore it.
     */
    public void onHideLayoutTree()
    {
        m_lastWidthViewLayout = m_widthViewControlsLayout;
        m_widthViewControlsLayout = 0;
        m_viewControlsMaximized = true;
        m_widthLeftVisible = false;
    }    

    
    public void onShowLayoutTree()
    {
        m_widthViewControlsLayout = m_lastWidthViewLayout;
        m_viewControlsMaximized = false;
        m_widthLeftVisible = true;
    }    

    /**
     * The early return keeps a second maximise from overwriting the saved width with 0.
     */
    public void onViewPreviewMaximize()
    {
        if (!m_viewPreviewMaximizeVisible)
            return; // not visible
        m_lastWidthViewControlsLayout = m_widthViewControlsLayout;
        m_widthViewControlsLayout = 0;
        m_viewControlsWidth = 0;
        m_viewPreviewMaximizeVisible = false;
        m_viewPreviewMinimizeVisible = true;
    }    

    
    /**
     * The control panel returns to the fixed 150 pixels, while the layout width comes from the
     * value saved on maximise.
     */
    public void onViewPreviewMinimize()
    {
        m_widthViewControlsLayout = m_lastWidthViewControlsLayout;
        m_viewControlsWidth = 150;
        m_viewPreviewMaximizeVisible = true;
        m_viewPreviewMinimizeVisible = false;
    }    

    

    public void setProject(String value)
    {
        if (m_passedParameters == null)
            m_passedParameters = new PassedParameters();
        m_passedParameters.m_project = value;
    }

    /**
     * Ensures a trailing slash so the directory can be joined with file names, for example
     * "layouts" becomes "layouts/".
     */
    public void setXmlroot(String value)
    {
        if (m_passedParameters == null)
            m_passedParameters = new PassedParameters();
        if (!value.endsWith("/"))
            value = value + "/";
        m_passedParameters.m_xmlRoot = value;
    }

	/**
	 * Initialization for the given project and layout
	 */
	public void init(String project, String fileName, String xmlDirectory)
	{
		// Sets all directories for the project. With no explicit XML directory, the routed and
		// unrouted layout directories come from Params; otherwise both use the given one.
		m_htmlDirectory = Params.getWebDirectoryNameWS(project);
		m_zzzHtmlDirectory = Params.getUnroutedApplicationDirectoryName(project);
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
		// The layout name comes without extension, for example directory "d/" and name "order"
		// give "d/order.xml".
		m_fileName = m_xmlDirectory + fileName + ".xml";
		
		// The project must be set before projectChanged reads its editor config and before
		// loadFile parses the layout.
		projectChanged();
		loadFile(m_fileName);
	}

	/****
	 * Undo/Redo
	 ***/
	public void undo()
	{
		// Returns early when the history has nothing to undo. Otherwise the tree is marked
		// changed, the node recorded by the history is selected again (or the attribute panel is
		// cleared when nothing stays selected), and the preview is rebuilt.
		if (m_editorHistory.undo() == false)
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

	public void redo()
	{
		// Mirror of undo, driven by the history's redo list.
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

	/**
	 * Empty hooks that a GUI variant can override to enable or disable its undo and redo buttons.
	 */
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

	/**
	 * Applies a resize from the preview to the control at m_controlSelectionIndex, using the
	 * attribute names found by onControlSelection.
	 */
	public void onControlResize()
	{
		NodeInfo6 ni = (NodeInfo6) m_nodes.findListOfTreeNodes().get(m_controlSelectionIndex);
		if (ni != null)
		{
			// Old and new values are recorded in one attribute list before the node changes, so a
			// single undo restores both dimensions.
			m_editorHistory.buildListForAttributes(ni);

			// set attributes (width/height)
			if (m_resizeWidth > Integer.MIN_VALUE)
				m_editorHistory.addAttributeValue(m_widthAttribute, ni.getAttribute(m_widthAttribute), m_resizeWidth + "");
			if (m_resizeHeight > Integer.MIN_VALUE)
				m_editorHistory.addAttributeValue(m_heightAttribute, ni.getAttribute(m_heightAttribute), m_resizeHeight + "");

			m_editorHistory.addAttributeList();

			// setAttributeIfExists leaves controls without such an attribute unchanged; for
			// example width 200 writes "200" only into an existing width attribute.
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
		// The client counts from 1: a value of 1 selects the root at index 0, and 0 gives -1,
		// which means no selection.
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
		// Walks from A up through findParentNode until it reaches B or runs out of parents. For
		// example, B being the grandparent of A gives true, and B == A also gives true.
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
		// The selection is updated before the drag is handled, so the dragged items are the ones
		// just clicked.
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
		// A negative index means the drop did not land on a node.
		if (m_droppedControlIndex < 0)
			return;

		NodeInfo6 ni = (NodeInfo6) m_nodes.findListOfTreeNodes().get(m_droppedControlIndex);
		NodeInfo6 firstNode = (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
		// On a responsive page, non-row nodes are never wrapped in a new "itr" row below.
		boolean isResponsivePage = false;
		if(firstNode != null){
			isResponsivePage = firstNode.m_isResponsivePage;
		}
		NODEInfo[] selectedNodes = findSelectedItems();

		// reject a drop onto one of the selected items
		try
		{
			// A selection that contains a child without its following siblings cannot be moved as
			// a block, so the drop is rejected.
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
		// Example: selecting A, a child of A and B keeps A and B. Walking backwards and inserting
		// at position 0 preserves their order in the tree.
		for (int i = selectedNodes.length - 1; i >= 0; i--)
		{
			boolean found = false;

			for (int j = i - 1; j >= 0; j--)
			{
				// The comparison decides which node may be the ancestor: a deeper node can only be
				// a descendant, so only that direction is tested.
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

		// Every root must be acceptable, so each check is combined with AND over all roots.
		for (int i = 0; i < highlevelselectedNodes.length; i++)
		{
			validSubNode &= ni.checkIfValidSubNode(highlevelselectedNodes[i]);
			validSideNode &= ni.checkIfValidSideNode(highlevelselectedNodes[i]);

			// Rows ("itr" or "tr") can be dropped as they are; other nodes are tested as if
			// wrapped in an "itr" row.
			if (highlevelselectedNodes[i].getTagName().equals("itr") || highlevelselectedNodes[i].getTagName().equals("tr"))
				dropTabRef = true;
			else
				validSubNodeWithBetweenLevel &= ni.checkIfValidSubNodeWithBetweenLevel(highlevelselectedNodes[i].getTagName(),"itr");
		}

		// Bit 2 of the drop location means insert before the target; for example 3 inserts and 1
		// appends.
		boolean insertInsteadOfAppend = ((m_dragAndDropDropLocation & 2) == 2);

		// When the roots are valid both as children and as siblings, a context menu lets the user
		// choose.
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
					m_editorHistory.buildListForAction();

					// Each moved or copied root becomes the anchor for the next, so the roots land
					// after the target in their original order.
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
							// A moved subtree is taken out through the history and added back as a
							// sibling tree, and both steps go into the same action list.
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
					if (validSubNodeWithBetweenLevel == true && isResponsivePage == false)
					{
						m_editorHistory.buildListForAction();

						// Rows are dropped one by one, and the non-row nodes between them are
						// collected into a new "itr" row. Example: label, field, tr, button gives
						// itr{label, field}, then tr, then itr{button}.
						if (dropTabRef)
						{
							NodeInfo6 nodelevel = null;
							Vector vSelectedSubNodes = new Vector();

							for (int i = 0; i < highlevelselectedNodes.length; i++)
							{
								if (highlevelselectedNodes[i].getTagName().equals("itr") || highlevelselectedNodes[i].getTagName().equals("tr"))
								{
									// A row ends the pending group: the collected nodes are
									// dropped into their wrapper first, so the order follows the
									// selection.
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
										// A row that the target rejects is reported, but the loop
										// goes on with the rest of the selection.
										dragAndDropOneItem(ni, highlevelselectedNodes[i], m_dragAndDropCopy, false, false);
									}
									catch (CIAppException e)
									{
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
							// Drops the group still open after the last selected node.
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
							// Without rows, a single new "itr" under the target takes all roots;
							// reverse is true here.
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
			// Exceptions such as an index of -1 are swallowed, so the action does nothing without
			// an error message.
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
					// Parents come before their children in the flat list, so searching backwards
					// from the current index finds the parent's index.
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
		// Uses the stored index as it is and does not change the selection first.
		NodeInfo6 ni = (NodeInfo6) vNodes.get(m_controlSelectionIndex);
		ni.reactOnContextMenuRequest(); 
	}

	public void onControlContextMenuRequest2()
	{
		// Ignores requests without a selection and selects the node first when it is not already
		// the last selected node, so the menu matches the attribute panel.
		if ( m_controlSelectionIndex < 0 ) return ;
		
		List vNodes = m_nodes.findListOfTreeNodes();
		NodeInfo6 ni = (NodeInfo6) vNodes.get(m_controlSelectionIndex);

		if ( ni != m_lastSelectedNode )
			onControlSelection();

		ni.reactOnContextMenuRequest(); 
	}

	public void onControlContextMenuRequestWEBCLIENT()
	{
		// Always selects first, so the context menu applies to the clicked node even during a
		// multi-selection.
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
			// Marks the node that will be created from the palette as new, so
			// setProposalAttributeValues fills its defaults.
			m_isNewNode = true;
			
			// onControlSelection
			onControlSelection();

			// reactOnContextMenuRequestDragTarget 
			NodeInfo6 ni = (NodeInfo6) findSelectedItems()[0];
			// The drag info is the tag that MyICONLISTItem stored, so the drop target learns which
			// control to create.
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
			// Clears any earlier ctrl-click multi-selection so that exactly one node is selected.
			m_nodes.clearSelection(); // may have been crtl+click earlier
			List vNodes = m_nodes.findListOfTreeNodes();
			m_nodes.selectAndDisplayItem( (NODEInfo) vNodes.get(m_controlSelectionIndex) );
			selectNode( (NodeInfo6) m_nodes.findSelectedItem() );
			
			// determine which attributes hold height and width
			m_heightAttribute = null;
			m_widthAttribute = null;
			
			// List attributes including height and width
			AttributeInfo6[] ail = ((NodeInfo6) m_lastSelectedNode).findAttributes();
			// When a node has both "height" and "pixelheight", the one later in its attribute
			// array wins; width is only looked up as "width". Errors are swallowed.
			for ( int i = 0; i < ail.length; i++ )
			{			
				AttributeInfo6 ai = ail[i];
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
			// Toggles membership: a node already in the selection is removed, any other node is
			// added.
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
				// After an unselect, focus moves to the first remaining selected node and its
				// attributes are loaded, so the panel never shows the node just removed.
				if (found && i==0) { // move first element as focus to last
					m_controlSelectionIndex = index;
					m_lastSelectedNode = selectedNodes[i];
					
					// init attributes
					initAttributes( (NodeInfo6)m_lastSelectedNode );
				}
				// Indices are positions in the flat list, for example "2;5;".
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
	    // Finds the clicked node among the tree items, passes its position as the shift anchor,
	    // and then rebuilds the selected index list from the resulting selection.
	    for (int i = 0; i < items.length; i++) {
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
		// Reads values that an opener placed in the session context and binds null right after
		// each read, so they are consumed once and do not reach a later editor.
		super.setInteractionProcess(process);

		m_htmlDirectory = Params.getWebDirectoryNameWS("HTMLBasedGUI");
		m_zzzHtmlDirectory = m_htmlDirectory;
		m_xmlDirectory = Params.getLayoutDirectoryName("HTMLBasedGUI", true);
		m_zzzXmlDirectory = m_xmlDirectory;
		m_project = (String) findSessionContext().lookup("compositeintegrator/editor/project",false);
		findSessionContext().bind("compositeintegrator/editor/project", null);
		// Without a handed-over project the editor works in "HTMLBasedGUI".
		if (m_project == null)
			m_project = "HTMLBasedGUI";
		m_sourceDirectory = (String) findSessionContext().lookup("compositeintegrator/editor/sourcedirectory",false);
		findSessionContext().bind("compositeintegrator/editor/sourcedirectory", null);
		String fileName = (String) findSessionContext().lookup("compositeintegrator/editor/filename", false);
		findSessionContext().bind("compositeintegrator/editor/filename", null);
		// When a file is handed over it is loaded first; the directories handed over with it
		// replace the defaults afterwards.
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
		// A "newfile" handover takes its directories from the session as well; the file itself is
		// created later in reactOnDataCollectionStart.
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
		// The "newfile" init parameter overrides the session values: it names the project and uses
		// that project's standard directories.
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

    public String findReqExpForDatatype(String datatype) {
        if (datatype != null) {
            // A validation pattern exists only for the "property" and "method" data types and only
            // while the editor config does not disable name validation; otherwise null.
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
        // The editor config is read again only when the project came from the URL or no source
        // directory is known yet. On failure the source directory becomes null.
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
        // The views are always told the project, whether or not the config was read.
        m_textView.setProject(m_project);
        m_codeView.projectChanged(m_project);
    }

    public void reactOnEditorConfigUpdate() {
        m_dynamicValueHelpIndicators.clear();
        // Picks up every setting that can change in the config view: provider (with its cache
        // cleared), attribute settings, source directory and preview mode.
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

    public IEditorValidValuesProvider createValidValuesProvider(String className) {
        // No class name gives no provider.
        if (className == null || className.length() == 0)
            return null;
        ClassLoader classLoader = getClass().getClassLoader();
        // Uses the interaction session's current class loader when one is alive, so classes of the
        // application can be found; a failure to load or create is logged and gives null.
        if (InteractionSessionMgrFactory.isAlive())
            classLoader = InteractionSessionMgrFactory.getInteractionSessionMgr()
                    .findCurrentClassLoader();
        try {
            return (IEditorValidValuesProvider) Class.forName(className, false, classLoader)
                    .newInstance();
        } catch (Throwable t) {
            ServerLog.appendException(t);
            return null;
        }
    }

    public void reactOnDataCollectionStart() {
        super.reactOnDataCollectionStart();

        // URL parameters are applied once; setting m_projectPassedFromURL makes projectChanged
        // read the config of the passed project.
        if (m_passedParameters != null) {
            m_projectPassedFromURL = true;
            init(m_passedParameters.m_project, m_passedParameters.m_layout,
                    m_passedParameters.m_xmlRoot);
            m_passedParameters = null;
        }
        // The flag is cleared before newFile runs, so the request is handled only once.
        if (m_createNewFile) {
            m_createNewFile = false;
            newFile();
        }
    }

    public void reactOnDataCollectionEnd() {
        super.reactOnDataCollectionEnd();
        // These flags last for one request only and are reset after the data is collected.
        m_refreshSubPage = false;
        m_showErrorReactionPage = false;
        m_tabSwitchFromCodeAssToHTMLPreview = false;
    }

    public void reactOnDataTransferEnd() {
        super.reactOnDataTransferEnd();

        // Runs on the first transfer, or whenever a tab index was placed in the session context.
        // It resets to tab 0 and consumes the value.
        if (m_firstCall
                || findSessionContext().lookup(
                        "compositeintegrator/editor/selectedTabIndex", false) != null) { // $NON-NLS-1$
            m_firstCall = false;
            m_selectedTabIndex = 0;

            String tabIndexValue = (String) findSessionContext().lookup(
                    "compositeintegrator/editor/selectedTabIndex", false); // $NON-NLS-1$
            if (tabIndexValue != null) {
                findSessionContext().bind("compositeintegrator/editor/selectedTabIndex", // $NON-NLS-1$
                        null);
                try {
                    // A failing preview is ignored so that the requested tab can still be opened.
                    onPreview();
                } catch (Throwable t) {
                }

                if (tabIndexValue.equals("1")) { // $NON-NLS-1$
                    m_selectedTabIndex = 1;
                    // getTabs runs first so that m_generatorType matches the layout before
                    // onTabSelected updates the tool view.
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
        // Without a chosen category, the empty grid is returned, so the GUI never gets null.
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

    /**
     * Adds an existing node under the parent, flagged as a leaf when its tag allows no children,
     * and selects it. The history records the given position, while the tree call always passes
     * false for it.
     */
    public void addSubNode(NodeInfo6 node, NodeInfo6 parent, boolean asFirstNode) {
        boolean noValidSubNodes;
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

    /**
     * Creates the child type that is marked selected among the parent's valid sub nodes; when none
     * is marked nothing happens.
     */
    public void addSubNode(NodeInfo6 parent, boolean asFirstNode) {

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

        NodeInfo6 newnode = new NodeInfo6(nodeInfo.getTagName(), m_topTagName, parent
                .getHierarchyLevel() + 1, m_configuration, this);

        m_nodes.addSubNode(newnode, parent, true, asFirstNode);

        SubNodeInfo[] newNodeSubInfos = newnode.findValidSubNodes();
        // A new node that can take children starts closed, while the parent is opened so the new
        // child is visible.
        if (newNodeSubInfos != null && newNodeSubInfos.length != 0)
            newnode.setOpened(0);

        parent.setOpened(1);
        setProposalAttributeValues(newnode);

        m_nodes.selectAndDisplayItem(newnode);
        selectNode(newnode);
        // The last argument is true here and false where existing nodes are inserted.
        m_editorHistory.addSubNode(newnode, parent, true, asFirstNode, true);
    }

    public boolean checkIfHasChildNodes(NodeInfo6 node) {
        try {
            // Errors while looking up the children count as having none.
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

        // A side node gets the same hierarchy level as its sibling.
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
        m_editorHistory.buildListForAction();
        if (asFirst) {
            // Each node is inserted relative to the same anchor, so the loop direction keeps the
            // order. Example: X, Y after N are inserted Y then X, which gives N, X, Y.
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
        // The level is taken from the anchor before insertion, because the node becomes its
        // sibling.
        newnode.setHierarchyLevel(parent.getHierarchyLevel());
        m_nodes.addSideNode(newnode, parent, noValidSubNodes, asFirst);
        m_nodes.selectAndDisplayItem(newnode);
        // reactOnSelect is called directly, so the panel is not rebuilt for every node of a batch.
        newnode.reactOnSelect(); // react on selection without selectNode()
        setProposalAttributeValues(newnode);
        m_editorHistory.addSideNode(newnode, parent, noValidSubNodes, asFirst, false);
    }

    public void moveNodeUp() {

        try {
            // Preconditions are checked for the whole selection before anything moves.
            checkMovePreconditions(true);
        } catch (CIAppException ex) {
            outputApplicationException(ex);
            return;
        }
        NODEInfo[] nodes = m_nodes.findSelectedItems();
        m_editorHistory.buildListForAction();
        // All moves go into one action list so one undo reverts the block; moving in selection
        // order keeps the nodes in their relative order.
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
        // Throws when nothing is selected, when the selected nodes have different parents, or when
        // the block already touches the edge it is moving towards.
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
            // Example: children A, B, C with A and B selected cannot move up because A is already
            // first.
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

        // Under a parent the node swaps with its previous sibling; top-level nodes search the item
        // list backwards for the previous level-0 item.
        if (parent != null) {
            NODEInfo[] nextTo = m_nodes.findChildNodes(parent);
            for (int i = 0; i < nextTo.length; i++) {
                if (nextTo[i] == node) {
                    if (i != 0) {
                        prev = nextTo[i - 1];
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
        // The history records the move before the tree changes.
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
        // Moving down is done from the last selected node backwards, so a lower node moves first
        // and the order stays the same.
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
                if (nextTo[i] == node) {
                    if (i != nextTo.length - 1) {
                        next = nextTo[i + 1];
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

    /**
     * Moves each selected node in front of the first sibling, processing from the end. Example: A,
     * B, C, D with C and D selected: D goes first, giving D, A, B, C, and then C goes in front of
     * D, giving C, D, A, B.
     */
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

        // At the top level, the first level-0 item is the target unless the node itself is already
        // first.
        if (parent == null) {
            // look for first node at level 0
            Object[] items = m_nodes.getItems();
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
                    prev = nextTo[0];
                }
            }
        }
        m_editorHistory.moveNode((NodeInfo6) node, (NodeInfo6) prev, true, false);
        m_nodes.moveNode(node, prev, true);
    }

    /**
     * Mirror of moveUpTo1Pos: the nodes are processed from the first to the last, each placed
     * after the current last sibling, which keeps their order.
     */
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
                    next = nextTo[nextTo.length - 1];
                }
            }
        }
        m_editorHistory.moveNode((NodeInfo6) node, (NodeInfo6) next, false, false);
        m_nodes.moveNode(node, next, false);
    }

    public void removeNode() {

        NODEInfo[] nodes = m_nodes.findSelectedItems();
        // Needs a selection and refuses to remove any level-0 node, naming it in the message.
        if (nodes.length == 0) {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoNodeSelected")); //$NON-NLS-1$
            return;
        }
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
            // A selected parent with a partly selected child list is rejected, so removal never
            // leaves half a block.
            checkMultiSelection();
        } catch (CIAppException ex) {
            outputApplicationException(ex);
            return;
        }
        m_editorHistory.buildListForAction();
        // All removals form one undoable action; a node that cannot be removed is skipped.
        for (int i = 0; i < nodes.length; i++) {
            try {
                m_editorHistory.removeNode((NodeInfo6) nodes[i], false);
            } catch (RuntimeException ex) {
                // ignore nodes that cannot be removed
            }
        }
        m_editorHistory.addActionList();

        // Selection state and the attribute panel are reset because the selected nodes no longer
        // exist.
        m_nodes.clearSelection();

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
        m_editorHistory.buildListForAction();
        // The loop direction matches the insertion side, as in addSideNodeDD, so the dragged nodes
        // keep their order next to the target.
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

    public void dragAndDrop(NODEInfo dest, NODEInfo[] source, boolean copy, boolean reverse, boolean forceProposalNode) {
        // Keep a copy of the current tree so that it can be restored if the drop fails.
        List nodes = m_nodes.findListOfTreeNodes();
        NodeInfo6[] currentTree = new NodeInfo6[nodes.size()];
        for (int i=0; i<currentTree.length; i++) {
            currentTree[i] = ((NodeInfo6)nodes.get(i)).cloneNodeInfo();
        }

        if (source.length==0)
            return;

        // When a caller already opened an action list, this drop becomes part of it and neither
        // closes nor clears it.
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
            // Rollback rebuilds the tree from the clones. A map from level to the last node added
            // at that level gives each clone its parent; for example levels 0, 1, 2, 1 put the
            // second level-1 node under the root.
            m_nodes.clear();

            Hashtable createdNodesByLevel = new Hashtable();
            for (int i=0; i<currentTree.length; i++) {
                // Nodes with opened state 2 are added with the leaf flag and are never registered
                // as parents.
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
                currentTree[i].setHierarchyLevel(currentTree[i].getLevel());
            }

            if (! openActionList)
                m_editorHistory.clearActionList();

            // Application exceptions show their localised message; any other error shows its text.
            if (e instanceof CIAppException)
                outputApplicationException((CIAppException)e);
            else
                outputMessage(MT_ERROR, e.toString());
        }
    }

    private void dragAndDropMultipleItems(NODEInfo dest, NODEInfo[] source, boolean copy, boolean reverse, boolean forceProposalNode) throws CIAppException {
        // Check that no child is selected.
        try {
            // An invalid multi-selection is reported and the method returns without throwing, so
            // dragAndDrop sees no failure and does not roll back.
            checkMultiSelection();
        }
        catch(CIAppException e) {
            outputApplicationException(e);
            return;
        }

        // Carry out the dragging
        int mLevel = Integer.MAX_VALUE;
        Vector topLevelItems = new Vector();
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
        // A target with opened state 2 cannot take children, so the source becomes its sibling
        // instead of its child.
        boolean opened = dest.getOpened() == 2;
        boolean sourceWasOpen = source.getOpened() == 1;

        // Throws before anything changes when the target's parent rejects the tag or the target
        // lies inside the dragged subtree.
        checkIfValidDropNode(dest, source);

        NODEInfo sourceNode;
        if (copy) {
            sourceNode = copySubTree((NodeInfo6)source, (NodeInfo6)dest, dest.getOpened() != 2, reverse);
        }
        else {
            sourceNode = moveSubTree((NodeInfo6)source, (NodeInfo6)dest, ! opened, reverse);
        }

        // A subtree that was open stays open after the move or copy.
        if (sourceWasOpen)
            sourceNode.setOpened(1);

        selectNode((NodeInfo6)sourceNode);
        m_nodes.selectAndDisplayItem(sourceNode);

        // Proposal defaults apply only when asked for, as with a node newly wrapped in a row.
        if (forceProposalNode) {
            setProposalAttributeValues((NodeInfo6)sourceNode);
        }
    }

    private NodeInfo6 copySubTree(NodeInfo6 source, NodeInfo6 dest, boolean as_subnode, boolean above) {
        Vector subCollectionVector = new Vector();
        List allNodes = m_nodes.findListOfTreeNodes();
        boolean add=false;
        // Collects the descendants: the nodes after the source up to the next node at the source's
        // level or higher.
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
        // A map from level to the last clone at that level gives each copied descendant its
        // parent; for example levels 3, 4, 4 put both level-4 clones under the level-3 clone.
        Hashtable subExtsByLevel = new Hashtable();
        subExtsByLevel.put(firstNodeLevel, firstNode);
        if (as_subnode) {
            m_nodes.addSubNode(firstNode, dest, firstNode.getOpened() == 2, above);
            m_editorHistory.addSubNode(firstNode, dest, firstNode.getOpened() == 2, above, false);
        }
        else {
            m_nodes.addSideNode(firstNode, dest, dest.getOpened() == 2, above);
            m_editorHistory.addSideNode(firstNode, dest, dest.getOpened() == 2, above, false);
        }
        // The destination's hierarchy level is set again from its tree level after the insert.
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
        // The subtree is taken out through the history so undo can restore it, and the original
        // nodes are returned rather than copies.
        TREECollection subTree = m_editorHistory.removeSubTree(source, false);

        if (as_subnode) {
            m_nodes.addSubTree(subTree, dest, above);
            m_editorHistory.addSubTree(subTree, dest, source, above, false);
        }
        else {
            m_nodes.addSideTree(subTree, dest, above);
            m_editorHistory.addSideTree(subTree, dest, source, above, false);
        }

        return source;
    }

    public void outputApplicationException(CIAppException e) {
        // Picks the literal overload by how many parameters are set; parameters are used in order,
        // so a null first parameter ignores any later ones.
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
        // For each selected node the subtree is the range [subStart, subEnd). Example: levels 0,
        // 1, 2, 2, 1 with the node at index 1 selected give subStart 1 and subEnd 4, which is
        // three nodes.
        for (int i=0; i<selItems.length; i++) {
            List allNodes = m_nodes.findListOfTreeNodes();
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
                // Only the first node of each range is marked as copy root; paste uses these marks
                // to tell separate blocks apart.
                subCollection[j].setCopyRoot(j==0);
            }
            for (int j=0; j<subCollection.length; j++) {
                // Overlapping ranges are copied once, because nodes already added are skipped.
                if (addedNodes.get(subCollection[j])==null) {
                    copiedCollection.add(subCollection[j].cloneNodeInfo());
                    addedNodes.put(subCollection[j], subCollection[j]);
                }
            }
        }
        // Put the collection of copied extents in the session context.
        outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successCopiedNodes", "" + copiedCollection.size()));
        // The clones go into the session context, so another editor window in the same session can
        // paste them.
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
            // Example: a node with children a, b, c where b alone is selected: a is skipped, b
            // sets found, and c, unselected after b, causes the exception.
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
        // The copied roots become siblings of the selection, so the selection's parent must accept
        // them.
        Vector buffer = initBufferForPaste();
        // the copied roots become side nodes, so the selection's parent must take them
        if (! canPasteBuffer(findParentNode(selection), buffer, true)) {
            return;
        }

        // record the following changes as one action
        m_editorHistory.buildListForAction();

        changeHappened();
        // paste
        HashMap parents = new HashMap();
        // Each copy root starts a new block whose anchor is the previous root, so only the first
        // block honours the "above" choice and later ones follow after.
        int level = 0;
        for (int i=0; i<buffer.size(); i++) {
            NodeInfo6 node = (NodeInfo6) buffer.elementAt(i);
            if (node.isCopyRoot()) {
                parents.clear();
                level = node.getHierarchyLevel();
                parents.put(level, selection);
                selection = node;
                if (i > 0)
                    above = false;
            }
            // Roots are inserted as siblings of the current anchor and become the anchor; deeper
            // nodes are appended under the last node one level up.
            if ( node.getHierarchyLevel()==level && above) {
                m_nodes.addSideNode(node, (NodeInfo6)parents.get(node.getHierarchyLevel()), node.getOpened() == 2, true);
                m_editorHistory.addSideNode(node, (NodeInfo6)parents.get(Integer.valueOf(node.getHierarchyLevel())), node.getOpened() == 2, true, false);
                parents.put(node.getHierarchyLevel(), node);
            }
            else {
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
                // Nodes with opened state 2 are not recorded as parents, so nothing is attached
                // below them.
                if (node.getOpened() != 2)
                    parents.put(node.getHierarchyLevel(), node);
            }
            // After insertion the stored hierarchy level is set from the real tree level, so it
            // fits the new position.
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

        m_editorHistory.addActionList();
        checkPreview(false);
    }

    public boolean canPasteBuffer(NodeInfo6 nSelected, Vector<NodeInfo6> buffer, boolean reportErrors) {
        // Returns false without a message when there is no single target; an empty buffer is
        // reported only if reportErrors is set.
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
            // Only the copy roots are checked, since their descendants already fitted their old
            // parents.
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
    	// Returns null when nothing has been copied in this session.
    	Vector orig = (Vector)findSessionContext().lookup("compositeintegrator/layoutpainter/copypaste", false);
    	if (orig==null) return orig; 
    	// when using clone we need to reinit members
    	// that will allow a contained control to retrieve the editor and configuration objects
    	// within the paste process, independent of the session context for the 
    	// retrieval
    	Vector buffer = new Vector();
    	// Each call returns new clones wired to this editor and its configuration, so the same
    	// clipboard can be pasted many times without sharing nodes.
    	for (int i=0; i<orig.size(); i++) {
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
        // The first copy root becomes a child of the selection, first when pasting at the top;
        // each later root is added as a sibling after the previous root.
        for (int i=0; i<buffer.size(); i++) {
            NodeInfo6 node = (NodeInfo6) buffer.elementAt(i);
            if (node.isCopyRoot()) {
                parents.clear();
                sideNodes.clear();
                if (rootNode!=null) {
                    sideNodes.put(node.getHierarchyLevel(), rootNode);
                }
                rootNode = node;
                level = node.getHierarchyLevel();
                // The selection is registered one level above the root's level, so the root's
                // parent lookup finds it.
                parents.put(level-1, nSelected);
            }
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
                // Nodes below the root level are always appended after their earlier siblings.
                boolean as_subnode_internal = as_subnode;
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

        // The target is opened so the pasted children are visible.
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

    /**
     * A utility class that contains all the things to be returned from
     * onPreview().
     */
    public class GenerationResult
    {
        /**
         * Filled completely by generateHTML; the PDF and bootstrap paths return an empty result,
         * and the non-CIS path sets only html.
         */
        String html;

        String csc;

        String[] accessPaths;

        String generatedXML;
    }

	private void checkIfValidDropNode(NODEInfo dragtarget, NODEInfo dragitem) throws CIAppException {
		// A node cannot be dropped onto itself.
		if (dragtarget == dragitem)
			throw new CIAppException(MLAPP, "errorDragTargetEqualsDragItem", dragtarget.getText());
		String nodename = ((NodeInfo6) dragitem).getTagName();
		NODEInfo parent = dragtarget;
		// For a leaf target, the item becomes a sibling, so the target's parent must accept its
		// tag.
		if (dragtarget.getOpened() == 2) {
			parent = m_nodes.findParentNode(dragtarget);
		}
		if (!((NodeInfo6) parent).checkIfValidSubNode(nodename))
			throw new CIAppException(MLAPP, "errorUpperNodeNotAccept", nodename);
		// Make sure the drag target is not one of the children of the drag item
		boolean itemFound = false;
		// Scans the item's subtree range in the flat list; finding the target there would move a
		// node into its own descendant.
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
		// Copies first so the clipboard holds the nodes before removeNode takes them out of the
		// tree.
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
		// Edits shift positions in the flat list, so the index and the index list are computed
		// again from the current node objects.
		List list = m_nodes.findListOfTreeNodes();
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
			m_controlSelectedList += selIndex + ";";
		}
	}

	
	private void selectNodeInternal(final NodeInfo6 node, boolean selectAgain) {
		// A repeated select of the same node is ignored unless reselect forces the panel to be
		// built again, as undo and redo do.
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
		// The wizard buttons are shown only for tags that have a control wizard.
		if (m_wizard.hasWizardTag(node.m_tagName)) {
			m_wizardVisible = true;
		}
		initAttributes(node);
	}

	// initialise the attribute part and the categories
	private void initAttributes(NodeInfo6 node) {
		AttributeInfo6[] attributes;

		// Tab 1 shows code attributes, tab 2 text attributes, and any other tab all attributes.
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
				// Example: "color:red;font-size:12px" sets m_col to "red" and m_font to "12px".
				// Keys missing from the value reset their field, so the toolbar never shows a
				// value from another node.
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
		// With wizard ranges, each attribute listed for a range that the configuration also allows
		// for this tag goes into that range's category, created on first use.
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
			Arrays.sort(availableAtts);
			for (int i = 0; i < ranges.length; i++) {
				com.zallador.cis.editor.ControlWizard.AttributeConfig[] configs = m_wizard
						.getRangeAttributes(tagname, ranges[i]);
				boolean found = true;
				for (int j = 0; j < configs.length; j++) {
					AttributeInfo6 ai = (AttributeInfo6) attrHashtable.get(configs[j].getAttributeName());
					if (ai != null && Arrays.binarySearch(availableAtts, ai.m_attribute) != -1) {
						if (found) {
							m_attributeCategories.addCategory(ranges[i]);
							found = false;
						}
						defineBasic = 0;
						m_attributeCategories.addAttribute(ai, ranges[i]);
						allStandardAttrHashtable.put(ai.getAttribute(), ai);
					}
				}
			}
			// Attributes that no range took are added to the first range, so none is lost from the
			// panel.
			for (int i = 0; i < attributes.length; i++) {
				if (allStandardAttrHashtable.get(attributes[i].getAttribute()) == null) {
					m_attributeCategories.addAttribute(attributes[i], ranges[0]);
				}
			}
		}
		// When no attribute fell into any range, or the tag has no ranges, all attributes are
		// shown in one "Basic" category.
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

	private void toggleSubTree(NODEInfo node, boolean open) {
		// Leaves (opened state 2) are skipped; other nodes are handled children first, with 1
		// meaning open and 0 closed.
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
		// Tags without a wizard class do nothing.
		String wizardClassName = m_wizard.getWizardClass(tag);
		if (wizardClassName == null) {
			return;
		}
		IControlWizard wizardAdapter = (IControlWizard) findAdapter(wizardClassName);
		AttributeInfo6[] aii = node.m_attributes;
		ControlAttribute[] ca = new ControlAttribute[aii.length];
		wizardAdapter.setEditorType(editorType);
		// The wizard gets a copy of each attribute's name, help text, value, value-help flag and
		// input type, not the attribute objects.
		for (int i = 0; i < ca.length; i++) {
			ca[i] = new ControlAttribute();
			ca[i].m_name = aii[i].m_attribute;
			ca[i].m_helpText = aii[i].m_helpText;
			ca[i].m_value = aii[i].m_value;
			ca[i].m_hasValueHelp = aii[i].m_popupAvailable;
			ca[i].m_inputtype = aii[i].m_inputType;
		}
		wizardAdapter.setTagName(node.m_tagName);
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
		// Looks only at the attributes of the selected node and returns null when it has no
		// attribute with that exact name.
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
		// All wizard changes form one attribute list, so one undo reverts them; each matching
		// attribute also gets the value copied into m_cvalue.
		m_editorHistory.buildListForAttributes(node);
		final AttributeInfo6[] aa = node.m_attributes;
		for (int i = 0; i < attributes.length; i++) {

			for (int j = 0; j < aa.length; j++) {
				if (aa[j].m_attribute.equals(attributes[i].m_name)) {
					m_editorHistory.addAttributeValue(attributes[i].m_name, aa[j].m_value, attributes[i].m_value);
					aa[j].m_value = attributes[i].m_value;
					aa[j].m_cvalue = aa[j].m_value;
				}
			}
		}
		m_editorHistory.addAttributeList();
		// The preview is refreshed only when refreshes are enabled.
		if (m_refreshpreview)
			checkPreview(false);
	}

	public void checkPreview(boolean selectcurrnode) {
		// The selection index is brought up to date before the preview, so the preview's control
		// selection points at the right node.
		updateSelectionIndexAfterChange(selectcurrnode);
		onPreview();
	}

	public void checkPreviewSWT(boolean saveEvent) {
		// Only a save event recomputes the selection; other calls go straight to the preview.
		if(saveEvent) updateSelectionIndexAfterChange(true);
		onPreview();
	}	

	
	public void onTabSelected() {
		// After leaving the code assistant, classes are reloaded so the preview uses the edited
		// Java code.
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
			// Selecting again rebuilds the attribute categories for the tab now shown.
			selectNode(selNode);
		}
	}

	public void onPreviewModeSWT() {
		onPreviewModeSWT(true);
	}

	public void onPreviewModeSWT(boolean preview) {
		// The mode is stored even when another tab is active; the visible pane and the preview
		// change only on tab 0.
		m_previewMode = PREVIEW_DEFAULT;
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
		m_previewMode = PREVIEW_HTML;
		if (m_selectedTabIndex == 0) {
			m_previewDefaultVisible = false;
			m_previewHTMLVisible = true;
			if (preview) {
				onPreview();
			}
		}
	}

	
	public void previewWithNewClasses() {
		// A new class loader is created before previewing, so changed classes are picked up.
		createNewClassLoader();
		onPreview(true);
	}

	
	private GenerationResult onPreview(boolean reloadClasses) {
		ServerLog.append("I", "EditorModel6.onPreview(): started");
		GenerationResult result = null;
		// May open the source-change popup and stop here, in which case null is returned.
		if (!previewCanBeExecuted(false)) {
			return result;
		}
		// getTabs refreshes m_generatorType; the cases below stand for GT_NONCIS, GT_CISHTML,
		// GT_CISPDF and GT_CISBOOTSTRAPINFO.
		getTabs();
		switch (m_generatorType) {
			case 0:
				result = onPreviewNonCISXML();
				ServerLog.append("I", "EditorModel6.onPreview(): finished non-CIS update");
				break;
			case 1:
				result = onPreviewHTML(!m_previewWithRealAdapter, true, reloadClasses);
				ServerLog.append("I", "EditorModel6.onPreview(): finished HTML update");
				break;
			case 2:
				result = onPreviewPDF();
				// In SWT display mode the PDF is shown in the HTML pane, using the sub page URL
				// set by generatePDF.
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
		// Access paths are refreshed before generation. The first flag chooses the dummy adapter,
		// the second makes a browser preview session, and the third is passed on down to
		// createPreviewXML.
		CheckAccessPath.getInstance().refresh();
		GenerationResult result = updateHTMLView(simple, createBrowserURL, reloadClasses);
		if (m_protocol != null) {
			// Tabs 1 and 3 update the code or XML binding view, tab 2 the text view; these need
			// the protocol of the generation just run.
			if ((m_selectedTabIndex == 1) || (m_selectedTabIndex == 3)) { // Code view
				updateCodeView(m_protocol);
			} else if (m_selectedTabIndex == 2) { // Text view
				updateTextView(m_protocol);
			}
		}
		// The sub page is reloaded on the next response.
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
		// m_previewOnly is false only while publishing, so the generator produces the full output;
		// it is set back afterwards.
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
		// Generates without a preview session, and returns when generation failed because the
		// error page is already shown.
		GenerationResult result = onPreviewHTML(false,  false, false);
		// a failed generation has shown its error page already
		if (result == null) {
			return;
		}
		char[] chars = m_fileName.toCharArray();

		String name = "";

		int lastSlash = -1;

		// Extracts the bare name by scanning back from before ".xml" to the last slash. Example:
		// "/p/layouts/order.xml" gives "order".
		for (int i = chars.length - 4; i >= 0; i--) {

			if (chars[i] == '/') {
				lastSlash = i;
				break;
			}
		}

		for (int i = lastSlash + 1; i < chars.length - 4; i++) {

			name = name + chars[i];
		}

		// Writes order_SWT.xml, order.html with the JLIB part, the CSC file and
		// accesspath/order.access into the published HTML directory.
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
		// The change flags are read before saving, so the success message can tell which parts
		// were published.
		boolean codeChanged = m_codeView.getChanged();
		boolean textChanged = m_textView.getChanged();
		Message[] messages = save();
		for (int i = 0; i < messages.length; i++) {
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
		// After publishing, classes are reloaded and the preview is rebuilt in its normal mode.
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
		// The PDF is regenerated for the preview and the layout is then saved; no PDF file is
		// published here.
		onPreview();
		onSave();
	}

	
	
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
		if (result == null) {
			return;
		}
		char[] a = m_fileName.toCharArray();
		String str = "";
		int iBegin = -1;
		for (int i=a.length-4; i>=0; i--) {
			if (a[i] == '/') {
				iBegin = i;
				break;
			}
		}
		for (int i=iBegin+1; i<a.length-4; i++) {
			str += a[i];
		}
		// The file extension comes from the plugin's preview document type, for example "order."
		// followed by that type.
		str += "." + m_editorPlugin.getPreviewDocumentType();
		FileManager.writeStringIntoTextFileUTF8(m_htmlDirectory + str, HTMLGenerator.defineJLIB(result.html, str));
		Message[] msgArr = save();
		for (int i=0; i<msgArr.length; i++) {
			if (msgArr[i].getType().equals("E")) {
				outputMessage(MT_ERROR, msgArr[i].getText());
				return;
			}
		}
		outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successFilePublished", m_fileName, str));
	}

	
	
	/**
	 * Each update wrapper turns any exception into the error reaction page and returns null, which
	 * callers treat as a failed generation.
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
		// Only the HTML and PDF generators have a code view; other types leave it unchanged.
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
		// Without a Java class name in the protocol there is nothing to show, so the saved screen
		// layout is restored and the method returns.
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
			if(m_selectedTabIndex != TAB_XMLBINDINGASSISTANT){
				// SOURCECHANGE_RELOAD reloads the Java source from the configured directory,
				// SOURCECHANGE_IGNORE refreshes the last-modified stamp before the regular update, and
				// other values only do the regular update.
				if(m_sourceChangeStatus == SOURCECHANGE_RELOAD){
					m_codeView.updateCodeViewReloadJavaSourceFile(protocol, m_sourceDirectory);
				}else{
					if(m_sourceChangeStatus == SOURCECHANGE_IGNORE){
						m_codeView.refreshLastModified();
					}
					m_codeView.m_propertyInfo = null;
					String sourceDirectoryAbsolutePath = getAbsoluteSourceDirectory();
					m_codeView.updateCodeView(protocol, sourceDirectoryAbsolutePath);
				}
				m_subPageURL = "com.zallador.cis.editor.editorviewcoding6.html";
			}else{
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

		
	private void updatePDFCodeView(Protocol protocol){
		// Unlike the HTML variant, a missing class name here shows an error, selects the page tag
		// and blanks the sub page.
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
			if(m_sourceChangeStatus == SOURCECHANGE_RELOAD){
				m_codeView.updateCodeViewReloadJavaSourceFile(protocol, m_sourceDirectory);
			}else{
				if(m_sourceChangeStatus == SOURCECHANGE_IGNORE){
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
		// The text view needs a page name from the protocol; without one the page tag is selected
		// so the user can set it.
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

	
	
	
	private void removeTempSession(){
		// Deletes this layout's ZZZZZZZZ files in the HTML, xml and accesspath directories and
		// removes the temporary sessions whose ids contain "_project_layout".
		removeZZZZZZZZGeneratedFiles(m_zzzHtmlDirectory, null);
		removeZZZZZZZZGeneratedFiles(m_zzzHtmlDirectory + "xml/", "xml");
		removeZZZZZZZZGeneratedFiles(m_zzzHtmlDirectory + "accesspath/", "access");
		InteractionSessionMgr.s_singleton.removeTEMPSessions("_" + m_project + "_" + m_layout);
	}

	
	
	private void removeZZZZZZZZGeneratedFiles(String directory, String extension){
		// Matches only files that start with ZZZZZZZZ and contain "_layout_"; for layout "order",
		// "ZZZZZZZZGenerated_order_123.html" is removed. Files that cannot be deleted are skipped.
		String infix = "_" + m_layout + "_";
		String[] fileNames = FileManager.getFileNamesOfDiretory(directory, extension);
		for(int i=0; i<fileNames.length; i++){
			if(fileNames[i].startsWith("ZZZZZZZZ") && (fileNames[i].indexOf(infix)>=0)){
				try{
					FileManager.removeFile(directory+fileNames[i]);
				}catch(Throwable ex){					
				}  
			}
		}
	}

	
	private String createTempSession(long time, String previewDirection){
		// Ids look like "TEMP_demo_order_<time>_1"; the RTL variant is used only in SWT display
		// mode.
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
		// Shared prefix of all preview files of this layout, which removeZZZZZZZZGeneratedFiles
		// later matches.
		return "ZZZZZZZZGenerated_" + m_layout +"_";
	}	

	
	@Override
	public void destroy() {
		// Closing the editor deletes its preview files and sessions.
		removeTempSession();
	}

	
	
	private GenerationResult generateHTML(boolean onFirstPreview, boolean disableAccessPath, boolean onAutomaticLanguageSelected){
		ServerLog.append("I","EditorModel6.generateHTML(): called");
		// Without a loaded file nothing is generated and null is returned.
		if(m_fileName==null){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoFileLoaded"));
			return null;
		}
		String source = createPreviewXML(onFirstPreview, disableAccessPath, onAutomaticLanguageSelected);
		ServerLog.append("I","EditorModel6.generateHTML(): createPreviewXML finished");
		HTMLGenerator generator = new HTMLGenerator();
		generator.setProject(m_project);
		generator.setLayout(m_layout);
		generator.setIsEditorPreview(disableAccessPath);
		// Without a preview session the generated page has no control selection; otherwise the
		// selection mode depends on the editor variant.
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
		// The real adapter class name is stored in the protocol for the code view.
		m_protocol.setJavaClassNameRealAdapter(findJavaClassFileName());
		String[] accessPaths = m_protocol.getAccessPaths();
		
		String generatedXML = generator.getGeneratedXML();
		
		
		// Earlier preview files and sessions are removed before new ones are written, so only the
		// latest preview remains.
		removeTempSession();
		long time = new Date().getTime();
		ServerLog.append("I","EditorModel6.generateHTML(): writing new files");
		// The HTML and access files carry the time stamp, while the layout XML and SWT XML files
		// have fixed names that each preview overwrites.
		String fileName = createZZZZZZZZGeneratedFileName() + time;
		String htmlFileName = fileName + ".html";
		String accessPathFileName = fileName + ".access";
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
			disableAccessPath = false;
			outputMessage(MT_WARNING, "Workplace Applications cannot be previewed in the HTML IDE.");
		}
		
		String sessionId = null;
		// Only a browser preview gets a session; init parameters other than project,
		// previewonload, layout and pageurl are passed on, for example "a=1&b=2".
		if(disableAccessPath == true){
			String params = null;
			Map initParamMap = findInitParamMap();
			if(initParamMap!=null){
				Set keySet = initParamMap.keySet();
				if (keySet!=null) {
					for(Iterator it=keySet.iterator();it.hasNext();){
						String name = it.next().toString();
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
			// PREVIEW_DEFAULT loads the page directly in the sub page. Other modes open it through the
			// StartCISPage servlet with the temp session id and leave the sub page empty.
			if(m_previewMode== PREVIEW_DEFAULT){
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
			// The temporary session takes over the user's style, date, time and decimal settings,
			// but uses the preview language and direction.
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
		// Errors in the protocol are reported, but the result is still returned so the caller can
		// publish.
		if(m_protocol.getNumberOfMessages(com.zallador.cis.gui.protocol.Message.TYPE_ERROR)!=0){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.errorsoccured"));
		}		
		return result;
		
	}

	
	private GenerationResult generatePDF(){
		NodeInfo6[] nodeInfo6s = null;
		// Unlike HTML, the PDF is built straight from the current tree without preview changes to
		// the root.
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
		// Only Errors from the PDF service are caught; the log keeps the exception, and an empty
		// PDF is still written.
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
		FileManager.writeFileIntoByteArray(m_zzzHtmlDirectory + fileName, pdf, true);
		String sessionId = createTempSession(time);
		// A failed generation shows the empty page, but the temporary session is created either
		// way.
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
		context.setLanguage(findCISSessionContext().getLanguage());
		context.setDateDisplay(findCISSessionContext().getDateDisplay());
		context.setTimeDisplay(findCISSessionContext().getTimeDisplay());
		context.setDecimalSeparator(findCISSessionContext().getDecimalSeparator());
		
		GenerationResult result = new GenerationResult();

		if(m_protocol.getNumberOfMessages(com.zallador.cis.gui.protocol.Message.TYPE_ERROR)!=0){
			outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.errorsoccured"));
		}
		return result;

	}	

	
	
	public static MFWorkplaceInfo validateBootstrapInfo(Protocol protocol,
			Adapter caller, String bsiString) {
		// Without a protocol nothing is parsed and null is returned; otherwise the bootstrap text
		// is parsed against the caller's session data, and problems go into the protocol.
		if (protocol == null) {
			return null;
		}
		MFWorkplaceBootstrapInfo bsi = new MFWorkplaceBootstrapInfo(caller.findInitParamMap(),
				caller.findSessionId(), caller.findSessionContext(), caller.findCISSessionContext());
		return MFWorkplaceBootstrapInfoUtil.parseBootstrapInfo(bsiString, bsi, protocol);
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
        String generatedXmlFileName = createZZZZZZZZGeneratedFileName() + currentTimeStamp + ".xml";
        FileManager.writeStringIntoTextFile(m_zzzHtmlDirectory + generatedXmlFileName, html);

        // A fresh protocol collects the validation messages of this run.
        m_protocol = new Protocol(null);

        // validate the bootstrap info
        ILog log = new Log();
        Throwable generationError = null;

        MFWorkplaceInfo workplaceInfo = null;
        // Only DelegateError is caught; it is logged, and the editor shows the empty page.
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

        if (generationError != null)
        {
            m_subPageURL = EMPTY_URL;
        }
        else
        {
            m_subPageURL = "../HTMLBasedGUI/com.zallador.cis.editor.editormfworkplace.html";
        }

        m_previewTempSessionId = createTempSession(System.currentTimeMillis());
        SessionContext ctx = InteractionSessionMgr.s_singleton.findCISessionContext(m_previewTempSessionId);
        ctx.setStyle(findCISSessionContext().getStyle());
        ctx.setBMStyle(findCISSessionContext().getBMStyle());
        ctx.setLanguage(findCISSessionContext().getLanguage());
        ctx.setDateDisplay(findCISSessionContext().getDateDisplay());
        ctx.setTimeDisplay(findCISSessionContext().getTimeDisplay());
        ctx.setDecimalSeparator(findCISSessionContext().getDecimalSeparator());

        // initialize workplace
        ILookupContext tempctx = InteractionSessionMgr.s_singleton.findSessionContext(m_previewTempSessionId);
        // The parsed workplace is bound under two keys in the temporary session, and null is bound
        // when parsing failed.
        tempctx.bind("com.zallador.cis.editor.editor6mfworkplace.workplaceinfo", workplaceInfo);
        // the preview page's MFWorkplaceAdapter reads its workplace under this key
        tempctx.bind("compositeintegrator/MFWorkplaceInfo", workplaceInfo);

        if (generationError == null)
        {
            outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "successPreviewRefreshed"));
        }
        else
        {
            outputMessage(MT_ERROR, "Generation error. Please see generation log file.", generationError
                .getMessage());
        }
        if (m_protocol.getNumberOfMessages(Message.TYPE_ERROR) != 0)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "ed6.msg.errorsoccured"));
        }

        GenerationResult result = new GenerationResult();
        return result;
    }

    private GenerationResult processNonCISXML()
    {
        // Without a loaded file nothing is generated and null is returned.
        if (m_fileName == null)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorNoFileLoaded"));
            return null;
        }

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
        // Runs only in CHECK state. When the Java source changed on disk and the code view has
        // unsaved edits, a popup offers to ignore or reload, both with save, and the preview
        // stops.
        if (m_sourceChangeStatus == SOURCECHANGE_CHECK && m_codeView.checkIfSourceFileChangedOnDisk())
        {
            // the source file was changed on disk
            if (m_codeView.getChanged())
            {
                ((LooseCodingAdapter) findAdapter(LooseCodingAdapter.class))
                    .init(new SOURCECHANGECommand(SOURCECHANGE_IGNORE, true), new SOURCECHANGECommand(SOURCECHANGE_RELOAD, true));
                openPopup("com.zallador.cis.editor.editorloosecoding.html");
                return false;
            }
            else
            {
                // With no local edits, a SOURCECHANGE_RELOAD command runs directly without save.
                SOURCECHANGECommand command = new SOURCECHANGECommand(SOURCECHANGE_RELOAD, false);
                command.execute();
                return true;
            }
        }

        return true;
    }


  /**
   * Command run from the loose-coding popup or directly. Setting the status first keeps the nested
   * previewCanBeExecuted from checking again, and the status returns to CHECK at the end.
   */
  public class SOURCECHANGECommand implements ICommand
  {
    int      m_commandType;
    boolean  m_withSave;

    public SOURCECHANGECommand(int a_commandType, boolean a_withSave)
    {
      m_commandType = a_commandType;
      m_withSave = a_withSave;
    }

    /**
     * action to be executed
     */
    public void execute()
    {
      m_sourceChangeStatus = m_commandType;
      if (m_withSave)
      {
        generateAndSave();
      }
      else
      {
        onPreview();
      }
      // Outside the code tab the code view is still updated, but the sub page URL is put back so
      // the visible page does not change.
      if (m_selectedTabIndex!=1)
      {
        String tmpURL = m_subPageURL;
        updateCodeView(m_protocol);
        m_subPageURL = tmpURL;
      }
      m_sourceChangeStatus = SOURCECHANGE_CHECK;
    }
  }

    public void openFile()
    {
        // With unsaved work the user chooses in a popup between saving and opening without saving;
        // otherwise the open dialog appears at once.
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
        // The open dialog starts in the layout directory and reports the chosen file back to this
        // editor.
        OpenFileModel openFile = (OpenFileModel) m_interactionProcess.getInteractionObject(OpenFileModel.class
            .getName(), "", null);
        openFile.init(m_xmlDirectory);
        openFile.setEditor(this);
        openPopup("com.zallador.cis.editor.editoropenfile.html");
    }

    public void newFile()
    {
        // Same unsaved-work check as openFile, leading to the new file dialog.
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
        // The dialog proposes "new1.xml"; the project directories are created when the layout
        // directory does not exist yet.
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
        // The plain variant also clears the attribute panel and blanks the sub page.
        loadFile(aFileName, true);
    }

    public void loadFile(String aFileName, boolean removeLooseCodingCheckup)
    {
        // A null name stops with an Error.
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
        // The layout name is the file name without directory and extension, for example
        // "/p/layouts/order.xml" gives "order".
        if (aFileName.endsWith(".html"))
        {
            m_layout = aFileName.substring(aFileName.lastIndexOf("/") + 1, aFileName.length() - ".html".length());
        }
        else
        {
            m_layout = aFileName.substring(aFileName.lastIndexOf("/") + 1, aFileName.length() - ".xml".length());
        }

        IMFWorkplace workplace = (IMFWorkplace) findSessionContext().lookup("compositeintegrator/IWorkplace", false);
        // For a new file, the workplace tree of the project gains an entry under "Layouts" when
        // none with the layout name exists yet.
        if (workplace != null)
        {
            MFWorkplaceInfo info = workplace.getMFWorkplaceInfo();
            MFWorkplaceTopic topic = info.findTopicByText(m_project);

            if (topic != null && topic.getTree().findTreeNodeByText(m_layout) == null && m_newFile)
            {
                NODEInfo parent = topic.getTree().findTreeNodeByText("Layouts");
                topic.getTree().addSubNode(EditorWorkplace.createNodeForLayout(m_project, m_layout), parent,
                        true, true);
                workplace.updateWorkplace(this);
            }
        }

        // A different layout name counts as "save as", and the workplace title becomes
        // "project/layout"; workplace errors are ignored.
        if (oldTempLayout == null || !oldTempLayout.equals(m_layout))
        {
            // the layout name changed: treat it as "save as" and refresh the
            // title of the workplace
            setIsSaveAsAction(true);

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

        m_fileName = aFileName;
        // The file is parsed before the change flag is cleared, so loading never counts as an
        // edit.
        loadXML(FileManager.readTextFileIntoString(aFileName));
        m_changeHappened = false;
        if (removeLooseCodingCheckup)
        {
            clearContent(true);
        }

        xmlLayoutChanged();
    }

    private void loadXML(String xml)
    {
        // Loading starts a new history, returns to tab 0 and drops the old protocol.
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
        // Builds the tree with a map from level to last parent. Example: levels 0, 1, 2, 1 attach
        // the second level-1 node to the root.
        for (int i = 0; i < nodeArray.length; i++)
        {
            if (nodeArray[i].getHierarchyLevel() == 0)
            {
                // Nodes with opened state 2 are added as leaves; at level 0 they are not recorded
                // as parent.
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
            // A root tag starting with "xci" or "nat" clears m_citPage.
            if (first.m_tagName.startsWith("xci") || first.m_tagName.startsWith("nat"))
            {
                m_citPage = false;
            }
            isResponsive = first.m_isResponsivePage;
        }

        if (m_previewOnLoad)
        {
            getTabs();
            onPreview();
            m_previewOnLoad = false;
        }

        // Responsive pages get the "(R)" palette groups, others the groups chosen from the root
        // tag.
        initTagGroups(isResponsive);
    }

    public void loadNewFile(String fileName)
    {
        // A new file starts with a single "page" root and a blank preview.
        m_fileName = fileName;
        m_nodes.clear();
        m_nodes.addTopNode(new NodeInfo6("page", m_topTagName, 0, m_configuration, this), false);
        clearContent(true);
        m_subPageURL = EMPTY_URL;
        m_changeHappened = false;
        xmlLayoutChanged();
    }

    String findTooltipTextId(String groupId, String tagName, String attributeName)
    {
        // On xci or nat pages, the text ids of tags ending in "prop" or "method" get an "xci_" or
        // "njx_" prefix.
        String attrName = m_wizard.getAttributeDescriptionId(groupId, attributeName, tagName);
        NodeInfo6 rootTag = (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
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
        // The wizard is fetched here as well, because tooltips can be asked for before init ran.
        if (m_wizard == null)
        {
            m_wizard = ControlWizard.getInstance();
        }
        return m_wizard.getRangeName(groupId, tagName);
    }

    public String findTooltip(String groupId, String tagName)
    {
        String attributeName = findTooltipInitRange(groupId, tagName);
        String attrName = findTooltipTextId(groupId, tagName, attributeName);

        // Without a bundle configured for the group, "popupwizard" is used.
        String multiLangebundle = m_wizard.getMultilanguageFile(groupId);
        if (multiLangebundle == null)
        {
            multiLangebundle = "popupwizard";
        }

        String temp = replaceLiteral(multiLangebundle, attrName);
        // If the resolved text still contains "njx_" or "xci_", the lookup is repeated with the
        // unprefixed id.
        if (temp.indexOf("njx_") != -1 || temp.indexOf("xci_") != -1)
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
            // The HTML GUI drops "<br>", and both modes then strip code and bold tags.
            temp = StringMgmt.replaceInString("<br>", "", temp);
        }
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

        // the strip is filled again, one tab per running extension in the same order
        m_extensionStrip.clear();
        // The strip is rebuilt in the order of m_extensionsRunning, so tab indices keep matching.
        for (int i = 0; i < m_extensionsRunning.length; i++)
        {
            EditorExtensionInfo info = (EditorExtensionInfo) m_editorExtensionInfos.get(m_extensionsRunning[i]
                .getClass().getName());
            m_extensionStrip.addItem(info.m_name);
        }

        // The extension area collapses and shows the empty page until the user opens it again.
        m_extensionPage.showPage(EMPTY_URL);
        m_extensionPageWidth = 0;
        m_leftPartEditor6 = "100%";

        // initialize cit/njx data filter
        NodeInfo6 rootTag = findRootTag();
        // A natpage root limits the data types to "njx", every other root to "cit".
        if (rootTag.m_tagName.equals("natpage"))
        {
            m_configuration.filterDatatypes("njx");
        }
        else
        {
            m_configuration.filterDatatypes("cit");
        }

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


	
	/** Action to save the XML data in a file for the current startup file. */
	public void onSave() {
		
		// Demo mode and a missing file block saving.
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
		// SOURCECHANGE_IGNORE or SOURCECHANGE_RELOAD.
		if (m_codeView.checkIfSourceFileChangedOnDisk()) {
			if (m_codeView.getChanged()) {
				LooseCodingAdapter adapter = ((LooseCodingAdapter) findAdapter(LooseCodingAdapter.class));
				adapter.init(new SOURCECHANGECommand(SOURCECHANGE_IGNORE, true), new SOURCECHANGECommand(SOURCECHANGE_RELOAD, true));
				openPopup("com.zallador.cis.editor.editorloosecoding.html");
				return;
			}
		}
		
		m_refreshSubPage = true;
		
		// The XML binding view is saved first.
		if (m_XMLBindingView != null) {
			m_XMLBindingView.save();
		}

		// Read before save, so the message can tell which parts were saved.
		boolean sourceChanged = m_codeView.getChanged();
		boolean textChanged = m_textView.getChanged();
				
		// The first error message stops here without the success message or a preview.
		Message[] msgs = save();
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
		// Saved classes are loaded and shown at once.
		previewWithNewClasses();
	}


	/** Exit the application. */
	public void onExit() {
		// A popup closes its page; the main window asks about unsaved work before ending.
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
		
		// Always three messages: layout, code view and text view. A failing layout write becomes
		// an error message instead of an exception.
		Message[] msgs = new Message[3];
		try {
			saveInFile(m_fileName);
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
		NodeInfo6[] infos = new NodeInfo6[1];
		infos[0] = (NodeInfo6) nodes.get(0); 
		infos = new NodeInfo6[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			infos[i] = (NodeInfo6) nodes.get(i);
		}
		String xmlString = new Logic6().createXML(infos);
		String encoding = CISConfig.getInstance().getTextEncoding();
		// The declaration uses the configured text encoding, for example encoding="UTF-8".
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
		// The dialog starts in the layout directory with the source file as default.
		SaveAsModel saveAs =
			(SaveAsModel) m_interactionProcess.getInteractionObject(SaveAsModel.class.getName(), "", null);
		saveAs.setEditor(this);
		saveAs.setFromFileName(m_fileName);
		saveAs.setDirectory(m_xmlDirectory);
		saveAs.setFileName(".xml");
		openPopup("com.zallador.cis.editor.editorsaveas.html");
		// The change flag is cleared as soon as the dialog opens, before the user confirms.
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
		// Each call makes its own attribute list in the history, so one undo reverts exactly this
		// change.
		m_editorHistory.buildListForAttributes(nodeInfo);
		m_editorHistory.addAttributeValue(attributeName, value, status);
		m_editorHistory.addAttributeList();		
		if (changeHappened) {
			changeHappened();
		} 
	}

	
	public void attributeChange(String attributeName, String value, String status) {
		attributeChange(attributeName, value, status, true);
	}

	/** Sets the change happened flag. */
	public void changeHappened() {
		m_changeHappened = true;
		// Besides setting the flag, the tree is told about the change so the GUI shows it.
		m_nodes.itemChanged(); 
	}

	
	/** Open a popup window to view the log from XSLT conversion to HTML. */
	public void viewLog() {
		// The log exists only after a generation has run.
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
		// The same serialisation as saveInFile, shown in a text popup without the XML declaration.
		m_xmlString = new Logic6().createXML(infos);
		((TextAdapter) findAdapter(TextAdapter.class)).init(m_xmlString);
		openPopup("com.zallador.cis.editor.ViewXML.html");
		setPopupTitle(replaceLiteral(MLAPP, "popupTitleXML"));
	}

	
	/** Reload the XML layout from the file in the current startup directory. */
	public void onRefresh() {
		// if nothing changed, the following is not necessary
		if (!m_changeHappened && !m_codeView.getChanged() && !m_textView.getChanged()) {
			// Without unsaved work the file is reloaded at once; otherwise the user picks saving
			// or reloading.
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
		// Reloads from disk and shows the reloaded layout.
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
		// The config is loaded here if no preview or config view has loaded it yet.
		if (m_editorConfig == null) {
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
		// Without a protocol a preview runs only to obtain one; the stored protocol and sub page
		// URL are then put back, so the view does not change.
		if (protocol == null) {
			String subPageURLBackup = m_subPageURL;
			onPreview();
			protocol = m_protocol;
			m_protocol = null;
			m_subPageURL = subPageURLBackup;
		} 
		File sourceFile = null;
		if (protocol != null && protocol.getJavaClassName() != null && !protocol.getJavaClassName().equals("")) {
			sourceFile = m_codeView.prepareFileInfo(m_sourceDirectory, protocol.getJavaClassName());
		}
		File textFile = null;
		if (protocol != null && protocol.getPageName() != null && !protocol.getPageName().equals("")) {
			textFile = m_textView.prepareFileInfo(protocol.getPageName(), m_languageForPreview, m_project);
		}
		File xmlFile = new File(m_xmlDirectory + m_layout + ".xml");
		ViewEditorResourceAdapter viewResources =
			(ViewEditorResourceAdapter) findAdapter(ViewEditorResourceAdapter.class);
		// Each resource is passed with its own change flag.
		viewResources.init(xmlFile, m_changeHappened, sourceFile, m_codeView.getChanged(), textFile, m_textView.getChanged());

		openPopup("com.zallador.cis.editor.ViewEditorResources.html");
		setPopupTitle(replaceLiteral(MLAPP, "popupTitleResources"));
		outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "resourcePopupOKMessage"));
	}

	
	/** Action to recreate the user specific class loader. */
	public void createNewClassLoader() {
		// Only a configured class loader whose name contains "CISAppClassLoader" can be replaced;
		// otherwise nothing happens.
		if (CISConfig.getInstance().getDesignTimeClassLoader().indexOf("CISAppClassLoader") < 0) {
			return;
		}
		InteractionSessionMgr.s_singleton.createNewClassLoader();
		outputMessage(MT_SUCCESS, replaceLiteral(MLAPP, "okNewestClasses"));
		
		// reset XMLDataManager
		IXMLDataManager xmlDataManager = XMLDataManagerFactory.getInstance(findSessionId());
		if (xmlDataManager != null) {
			xmlDataManager.refreshBuffers();
		}
	}

	

	/** Open popup to ask for subsequent actions. */
	public void endProcess() {
		// With unsaved work, the user chooses between saving and ending without saving.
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
		// Ends through the base class without asking.
		super.endProcess();
	}

	private void clearContent(boolean setBlankHtml) {	
		// Drops the attribute panel and the wizard button; with true, the sub page is blanked as
		// well.
		m_attributeCategories = new MyTrabStripInfo();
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
		// "property" values are the getters of the page class. If its adapter implements
		// IDynamicAccess, the dynamic properties are added and two introspection helpers are left
		// out.
		if ("property".equals(dataType)) {
			filename = findJavaClassFileName();
			if (filename == null) {
				return new ValidValueLine[0];  
			}
			try {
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
					String[] properties = new String[values.length + dynamicProperties.length];
					// Example: getters name and classForProperty with dynamic property x give
					// name, null and x; the null is dropped below.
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
			// "method" lists the public methods plus any dynamic methods from
			// IDynamicAccessMethods.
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
			// "textid" lists the text ids of the page's translation file in the session language.
			try {
				m_textView.loadTextIdsFromFile(m_project, m_sessionContext.getLanguage(), findTranslationReference());
				values = m_textView.findTextIds();
			}
			catch (PageNameNotSetException e) {
			    outputMessage(MT_ERROR, replaceLiteral(MLAPP, "errorAttrPagenameMissing"));
			}
		}
		else if ("hotkeys".equals(dataType)) {
			// "hotkeys" opens the hotkey popup and returns an empty list.
			HotkeyInputAdapter adapter = (HotkeyInputAdapter) findAdapter(HotkeyInputAdapter.class);
			adapter.init(attribute);
			setPopupTitle("Hotkeys");
			openPopup("/HTMLBasedGUI/com.zallador.cis.editor.hotkeyinput.html");
		}
		// Nulls are dropped and the lines are sorted by id.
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


  public void openIdValueCombo() {
    Object parentObj = this;
    // differenciate between properties (model prop, value prop, ...)
    if (m_fieldProperty.indexOf('[')>=0 || m_fieldProperty.indexOf('.')>=0) {
      // path expression
      parentObj = InteractionModel.findAccessPathInfo(m_fieldProperty, this).m_object;
    }

    AttributeInfo6 attri = null;
    if (parentObj instanceof AttributeInfo6) attri = (AttributeInfo6) parentObj;

    // Picks the popup from the attribute's input type and data type; the checks run in order, so
    // an "XML:" property is caught before plain properties.
    if (attri != null && attri.m_inputType != null && attri.m_inputType.equalsIgnoreCase("multiline")) {
      EditorMultiLineInputAdapter6 adapter = (EditorMultiLineInputAdapter6) findAdapter(EditorMultiLineInputAdapter6.class);
      adapter.init(attri);

      setPopupTitle(replaceLiteral(MLAPP,"multilinePopupTitle") + " " + attri.m_attribute);
      openPopup("/HTMLBasedGUI/com.zallador.cis.editor.editormultilinetextinput.html");
    } else
    if (attri != null && attri.m_dataType != null && attri.m_dataType.equalsIgnoreCase("hotkeys")) {
      HotkeyInputAdapter adapter = (HotkeyInputAdapter) findAdapter(HotkeyInputAdapter.class);
      adapter.init(attri);

      setPopupTitle("Hotkeys");
      openPopup("/HTMLBasedGUI/com.zallador.cis.editor.hotkeyinput.html");
    } else
    if (attri != null && attri.m_dataType != null && attri.m_dataType.equalsIgnoreCase("cssfilename")) {
      EditorFileInputToolbarwithTreeAdapter adapter = (EditorFileInputToolbarwithTreeAdapter) findAdapter(EditorFileInputToolbarwithTreeAdapter.class);
      adapter.init(attri, false, true);

      setPopupTitle(replaceLiteral(MLAPP,"fniPopupTitle"));
      openPopup("popupfilenameinputtree.html");
    } else if (attri != null && attri.m_dataType != null && attri.m_dataType.equalsIgnoreCase("imagefilename")) {
      EditorFileInputToolbarwithTreeAdapter adapter = (EditorFileInputToolbarwithTreeAdapter) findAdapter(EditorFileInputToolbarwithTreeAdapter.class);
      adapter.init(attri, true, true);

      setPopupTitle(replaceLiteral(MLAPP,"fniPopupTitle"));
      openPopup("popupfilenameinputtree.html");
    } else
    // for formula field
    if (attri != null && attri.m_dataType != null && attri.m_dataType.equalsIgnoreCase("formula")) {
      if (m_lastSelectedNode == null) return;
      AttributeInfo6 attrValueProp = findAttributeForName((NodeInfo6) m_lastSelectedNode, "valueprop");
      if (attrValueProp.m_value == null) {
        outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg8"));
        return;
      }

      // if m_protocol == null then open preview
      if (m_protocol==null) onPreviewHTML(!m_previewWithRealAdapter, false, false);

      FormulaPageAdapter adapter = (FormulaPageAdapter) findAdapter(FormulaPageAdapter.class);
      adapter.init(attri);

      setPopupTitle(replaceLiteral(MLAPP,"fePopupTitle") + " " + StringMgmt.toUpperCase(attrValueProp.m_value));
      setPopupFeatures(-1, -1, 650, 239, "resizable:yes");
      openPopup("/HTMLBasedGUI/com.zallador.cis.editor.formulaPage.html");
    // XML data type, render differently
    } else
    if (attri != null && attri.m_dataType != null && attri.m_dataType.equalsIgnoreCase("property")
        && attri.m_value != null && attri.m_value.startsWith("XML:")) {
      EditorXMLPropertyInputAdapter6 adapter = (EditorXMLPropertyInputAdapter6) findAdapter(EditorXMLPropertyInputAdapter6.class);
      adapter.init(this, attri);
      setPopupTitle(replaceLiteral("CIS_XMLDATA", "xe.popupTitle"));
      setPopupFeatures(-1, -1, 920, 600, "reziable:yes");
      openPopup("/HTMLBasedGUI/popupxmlpropertyinput.html");
      return;
    } else if (attri!=null && attri.m_dataType != null && attri.m_dataType.equalsIgnoreCase("property")) {
      super.openIdValueCombo();
      return;
    } else
    if (attri != null && attri.m_dataType != null && attri.m_dataType.equalsIgnoreCase("validationrules")) {
      if (m_lastSelectedNode == null) return;
      AttributeInfo6 attrValueProp = findAttributeForName((NodeInfo6) m_lastSelectedNode, "valueprop");
      if (attrValueProp.m_value == null) {
        outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg8"));
        return;
      }

      // if m_protocol == null then open preview
      if (m_protocol==null) onPreviewHTML(!m_previewWithRealAdapter, false, false);

      ValidationRulesEditorAdapter adapter = (ValidationRulesEditorAdapter) findAdapter(ValidationRulesEditorAdapter.class);
      adapter.init(attri, m_protocol);

      setPopupTitle(replaceLiteral(MLAPP,"vrePopupTitle") + " " + StringMgmt.toUpperCase(attrValueProp.m_value));
      setPopupFeatures(-1, -1, 600, 240, "resizable:yes");
      openPopup("/HTMLBasedGUI/com.zallador.cis.editor.validationruleseditor.html");
    } else {
      // generic IdValueCombo
      super.openIdValueCombo();
    }
  }

  String findJavaClassFileName() {
    List nodes = m_nodes.findListOfTreeNodes();
    // Looks for the first page-like node. Its "model" or "objectclass" attribute gives the class
    // directly, while "xciname" or a natpage without them builds the class name from the project.
    for(int i=0;i<nodes.size();i++) {
      NodeInfo6 node = (NodeInfo6) nodes.get(i);
      if (node.getTagName()!=null && (node.getTagName().equalsIgnoreCase("page") || node.getTagName().equalsIgnoreCase("pgcontaineryyy") || node.getTagName().equalsIgnoreCase("natpage") || node.getTagName().equals("cisfo:foppage2") || node.getTagName().equals("casafo:foppage2"))) {
        AttributeInfo6[] atts = node.findAttributes();
        for(int j=0;j<atts.length;j++) {
          if (atts[j].m_attribute!=null && (atts[j].m_attribute.equals("model") || atts[j].m_attribute.equals("objectclass"))) {
            return atts[j].m_value;
          } else
          // JAVA name for page, xciname exists
          if (atts[j].m_attribute!=null && atts[j].m_attribute.equals("xciname")) {
            return XCIPageUtil.buildJavaClassName(m_project, atts[j].m_value);
          }
        }
        // JAVA name for nat page, no attributes
        if (node.getTagName().equalsIgnoreCase("natpage") && m_layout!=null && m_layout.length()>0) {
          return XCIPageUtil.buildJavaClassName(m_project, m_layout);
        }
      }
    }
    return null;
  }

  private String findTranslationReference() {
    List nodes = m_nodes.findListOfTreeNodes();
    // Returns the first "translationreference" or "pagename" value, trimmed and without ".html" or
    // ".csv", for example "orders.html" gives "orders"; a null value gives null.
    for(int i=0;i<nodes.size();i++) {
      NodeInfo6 node = (NodeInfo6) nodes.get(i);
      if (node.getTagName()!=null && (node.getTagName().equals("page") || node.getTagName().equals("pgcontaineryyy") || node.getTagName().equals("cisfo:foppage2") || node.getTagName().equals("casafo:foppage2"))) {
        AttributeInfo6[] atts = node.findAttributes();
        for(int j=0;j<atts.length;j++) {
          if (atts[j].m_attribute!=null && (atts[j].m_attribute.equals("translationreference") || atts[j].m_attribute.equals("pagename"))) {
            if (atts[j].m_value!=null) {
              String name = atts[j].m_value.trim();
              if (name.endsWith(".html")) name = name.substring(0, name.length()-5);
              if (name.endsWith(".csv")) name = name.substring(0, name.length()-4);
              return name;
            } else {
              return null;
            }
          }
        }
      }
    }
    return null;
  }



  private String getAbsoluteSourceDirectory() {
    // A relative directory such as "./src" is resolved under the project's application directory;
    // any other value is returned as it is.
    if (m_sourceDirectory!=null && m_sourceDirectory.startsWith(".")) {
      return Params.getApplicationDirectoryName(m_project) + m_sourceDirectory;
    } else {
      return m_sourceDirectory;
    }
  }

  public void selectPageTag() {
    // Selects the first page, natpage or container node so the user can set its attributes.
    List nodes = m_nodes.findListOfTreeNodes();
    for(int i=0;i<nodes.size();i++) {
      NodeInfo6 node = (NodeInfo6) nodes.get(i);
      if (node.getTagName()!=null && (node.getTagName().equals("page") || node.getTagName().equals("natpage") || node.getTagName().equals("pgcontaineryyy"))) {
        m_nodes.selectAndDisplayItem(node);
        selectNode(node);
        return;
      }
    }
  }


  /**
   * Selects the first node that has a text id attribute with this value.
   */
  public void selectNodeWithTextid(String textid) {
    List nodes = m_nodes.findListOfTreeNodes();
    for(int i=0;i<nodes.size();i++) {
      NodeInfo6 node = (NodeInfo6) nodes.get(i);

      AttributeInfo6[] atts = node.findAttributes();
      for(int j=0;j<atts.length;j++) {
        if (atts[j].m_dataType!=null && atts[j].m_dataType.equals("textid") &&
          atts[j].m_value!=null && atts[j].m_value.equals(textid)
        ) {
          m_nodes.selectAndDisplayItem(node);
          selectNode(node);
          return;
        }
      }
    }
  }



  public void selectNodeForProperty(String propName) {
    selectNode("property", propName);
  }


  /**
   * Searches the grid tags for a node whose attributes contain propName. It first checks the same
   * node for collPropName, then its descendants.
   */
  public void selectNodeForCollectionProperty(String propName, String collPropName) {
    List nodes = m_nodes.findListOfTreeNodes();
    for(int i=0;i<nodes.size();i++) {
      NodeInfo6 node = (NodeInfo6) nodes.get(i);
      String tagName = node.getTagName();

      if (tagName.equals("rowtablearea2") || tagName.equals("textgrid2") || tagName.equals("textgridsss2") || tagName.equals("casafo:rowtablearea2") || tagName.equals("cisfo:rowtablearea2") || tagName.equals("casafo:textgrid2") || tagName.equals("cisfo:textgrid2")) {
        AttributeInfo6[] atts = node.findAttributes();
        for(int j=0;j<atts.length;j++) {
          if (atts[j].m_value!=null && atts[j].m_value.equals(propName)) {

            // 1. try to find node directly
            for(int k=0;k<atts.length;k++) {
              if (atts[k].m_value!=null && atts[k].m_value.equals(collPropName) ) {
                m_nodes.selectAndDisplayItem(node);
                selectNode(node);
                return;
              }
            }

            // 2. node in subnodes?
            node = findNode(m_nodes.findChildNodes(node), collPropName);
            if (node!=null) {
              m_nodes.selectAndDisplayItem(node);
              selectNode(node);
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Searches the children's subtrees before each node itself and returns the first node with an
   * attribute equal to the value.
   */
  private NodeInfo6 findNode(NODEInfo[] nodes, String value) {
    for(int i=0;i<nodes.length;i++) {
      // children
      NODEInfo[] subNodes = m_nodes.findChildNodes(nodes[i]);
      for(int j=0;j<subNodes.length;j++) {
        NodeInfo6 n6 = findNode(subNodes, value);
        if (n6!=null) return n6;
      }
      // node value
      NodeInfo6 node = (NodeInfo6) nodes[i];
      AttributeInfo6[] atts = node.findAttributes();
      for(int j=0;j<atts.length;j++) {
        if (atts[j].m_value!=null && atts[j].m_value.equals(value)) {
           return node;
        }
      }
    }
    return null;
  }



  public void selectNodeForMethod(String methodName) {
    selectNode("method", methodName);
  }

  /**
   * Selects the first node with an attribute of the given data type and value.
   */
  private void selectNode(String findDatatype, String findValue) {
    List nodes = m_nodes.findListOfTreeNodes();
    for(int i=0;i<nodes.size();i++) {
      NodeInfo6 node = (NodeInfo6) nodes.get(i);

      AttributeInfo6[] atts = node.findAttributes();
      for(int j=0;j<atts.length;j++) {
        if (atts[j].m_dataType!=null && atts[j].m_dataType.equals(findDatatype) &&
          atts[j].m_value!=null && atts[j].m_value.equals(findValue)
        ) {
          m_nodes.selectAndDisplayItem(node);
          selectNode(node);
          return;
        }
      }
    }
  }

  private IEditorPlugin createEditorPluginForPackage(String packageName) {
    // The plugin is loaded through the session class loader when one is alive; any failure is
    // thrown again as DelegateError.
    try {
      ClassLoader clazzLoader = this.getClass().getClassLoader();
      // prefer the class loader of the current interaction session
      if (InteractionSessionMgrFactory.isAlive()) {
        clazzLoader = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
      }
      Class clazz = Class.forName(packageName, false, clazzLoader);
      return (IEditorPlugin) clazz.newInstance();
    } catch (Exception e) {
      throw new DelegateError(e);
    }
  }

  private String findControlLibraryNameOfRootNode() {
    // Returns the prefix before the first colon of the root tag, for example "abc:page" gives
    // "abc"; no colon gives "".
    if (m_nodes.getSize()==0) return "";

    String tagName = ((NodeInfo6) m_nodes.getItems()[0]).m_tagName;
    if (tagName!=null && tagName.indexOf(":")>0) {
      return tagName.substring(0, tagName.indexOf(":"));
    } else {
      return "";
    }
  }

  private void showErrorReactionPage(Throwable exception) {
    // The error is logged, and the flag makes getSubPageSessionId use the editor session for the
    // error page.
    ServerLog.appendException(exception);
    IErrorReactionAdapter adapter = (IErrorReactionAdapter) findAdapter(ErrorReactionAdapter.class);
    adapter.initWithError(exception);
    m_subPageURL = adapter.getErrorReactionPageURL();
    m_showErrorReactionPage = true;
  }

  // ---------------- getter and setter methods ----------------

  public boolean getRefreshSubPage() {
    return m_refreshSubPage;
  }

  public String getSourceDirectory() {
    return m_sourceDirectory;
  }

  public void setSourceDirectory(String sourceDirectory) {
    m_sourceDirectory = sourceDirectory;
  }

  public void setSourcedir(String sourceDirectory) {
    m_sourceDirectory = sourceDirectory;
  }

  public NODEInfo[] getSelectedNodes() {
    return m_nodes.findSelectedItems();
  }

  public TREECollection getHeaderMenu() {
    return m_headerMenu;
  }

  public TREECollection getNodes() {
    return m_nodes;
  }

  public void setWSDLPageParameters(String wsdlurl, String service, String port, String operation) {
    // Only a root of type "wsdlpage" takes the WSDL parameters.
    NodeInfo6 rootNode = ((NodeInfo6) m_nodes.findListOfTreeNodes().get(0));
    if (rootNode.m_tagName.equals("wsdlpage")) {
      rootNode.setAttribute("wsdlurl", wsdlurl);
      rootNode.setAttribute("service", service);
      rootNode.setAttribute("port", port);
      rootNode.setAttribute("operation", operation);
    }
  }

  public String getLeftPartEditor6() {
    if (m_extensionPageWidth!=0) {
      return m_leftPartEditor6;
    } else {
      return "100%";
    }
  }

  /**
   * Accepts a width only while an extension page exists; otherwise "100%".
   */
  public void setLeftPartEditor6(String width) {
    if (m_extensionPage.getPage()!=null) {
      m_leftPartEditor6 = width;
    } else {
      m_leftPartEditor6 = "100%";
    }
  }

  public String getSubPageURL() {
    return m_subPageURL;
  }

  public String getSubHTMLPreviewURL() {
    return m_subHTMLPreviewURL;
  }

  public void setSubHTMLPreviewURL(String subHTMLPreviewURL) {
    m_subHTMLPreviewURL = subHTMLPreviewURL;
  }

  public String getSubPageSessionId() {
    // The temporary session is used only for the preview tab and only while no error page is
    // shown.
    if (m_showErrorReactionPage) {
      return findSessionId();
    } else if (m_selectedTabIndex==0) {
      return m_previewTempSessionId;
    } else {
      return findSessionId();
    }
  }

  public String getTitlebar() {
    // Shows the file name after the last slash, for example "Layout: order.xml".
    if (m_fileName!=null) {
      int index = m_fileName.lastIndexOf('/');
      return "Layout: " + m_fileName.substring(index+1);
    } else {
      return replaceLiteral(MLAPP,"titleEmpty");
    }
  }

  public String getXMLString() {
    return m_xmlString;
  }

  public String getLogString() {
    return m_logString;
  }

  public String getLanguage() {
    return m_sessionContext.getLanguage();
  }

  public void setLanguage(String lang) {
    m_sessionContext.setLanguage(lang);
  }

  public void setLang(String lang) {
    m_sessionContext.setLanguage(lang);
  }

  public TEXTGRIDCollection getSourceCodeLines() {
    return m_codeView.getSourceCodeLines();
  }

  public String getProject() {
    return m_project;
  }


  public IEditorValidValuesProvider getValidValuesProvider() {
    return m_validValuesProvider;
  }

  public boolean checkIfDynamicHelpExists(String datatype, String inputName) {
    // Each datatype and input name is asked once; later calls use the cached answer.
    if (m_validValuesProvider==null) {
      return false;
    }

    // results are cached per datatype and input name
    String key = datatype + ";" + inputName;
    Boolean result = (Boolean) m_dynamicValueHelpIndicators.get(key);
    if (result!=null) {
      return result.booleanValue();
    } else {
      result =new Boolean(m_validValuesProvider.checkIfDynamicHelpExists(m_project, m_layout, datatype, inputName));
      m_dynamicValueHelpIndicators.put(key,result);
      return result.booleanValue();
    }
  }

  public ValidValueLine[] findDynamicValueHelp(String datatype, String inputName) {
    if (m_validValuesProvider==null || checkIfDynamicHelpExists(datatype, inputName)==false) {
      return null;
    }
    // The provider gets every attribute of the current panel that has a non-empty value.
    SimpleAttributeList nodeAttrs = new SimpleAttributeList();
    AttributeInfo6[] atts = m_attributeCategories.findAllAttributes();
    for(int i=0;i<atts.length;i++) {
      AttributeInfo6 att = atts[i];
      if (att.m_value==null || att.m_value.length()==0) continue;
      nodeAttrs.addAttribute(att.m_attribute, att.m_value);
    }
    return m_validValuesProvider.findValidValuesFor(m_project, m_layout, datatype, inputName, nodeAttrs);
  }


  private String createPreviewXML(boolean isFakeInterToolbox, boolean isFakeInterNatPage, boolean isPreviewControlDisabled) {
    // The flag is saved and restored, because changing clones of the root must not count as a user
    // edit.
    boolean dirtyAfterPreview = m_changeHappened;

    // generate actual nodes
    List nodes = m_nodes.findListOfTreeNodes();
    NodeInfo6[] previewNodes = new NodeInfo6[nodes.size()];
    for(int i=0;i<nodes.size();i++) {
      previewNodes[i] = ((NodeInfo6)nodes.get(i));

      // The flags arrive from onPreviewHTML's simple, createBrowserURL and reloadClasses. Dummy
      // mode or a browser preview of a natpage clones the page root before changing it.
      if (isFakeInterToolbox || (isFakeInterNatPage && previewNodes[i].m_tagName.equals("natpage"))
          ) {
        String modelAttName = "model";
        if (previewNodes[i].m_tagName.equals("page") || previewNodes[i].m_tagName.equals("pgcontaineryyy") ||
            previewNodes[i].m_tagName.equals("natpage")
            ) {

          if (previewNodes[i].m_tagName.equals("natpage")) {
            modelAttName = "xmlns:njx";
          }
          previewNodes[i] = previewNodes[i].cloneNodeInfo();
          previewNodes[i].setAttribute("visiblevalueifundefined", "true");
          if (isPreviewControlDisabled) {
            // The third flag sets "previewcontrolstate" to "0", otherwise to "1".
            previewNodes[i].setAttribute("previewcontrolstate", "0");
            }
          else {
            previewNodes[i].setAttribute("previewcontrolstate", "1");
            }
          // In dummy mode the model attribute, or "xmlns:njx" on a natpage, becomes
          // "DummyAdapter".
          if (isFakeInterToolbox) {
            for(int j=0;j<previewNodes[i].m_attributes.length;j++) {
              AttributeInfo6 attribute = previewNodes[i].m_attributes[j];
              if (attribute.m_attribute.equals(modelAttName)) {
                attribute.m_value = "DummyAdapter";
                break;
              }
            }
          }
        }
      }
    }
    m_changeHappened = dirtyAfterPreview;
    // do generation
    Logic6 printer = new Logic6();
    return printer.createXML(previewNodes);
  }

  public boolean getDummyPreviewVisible() {
    // The dummy preview is offered for every generator except PDF.
    return m_generatorType!=2;
  }


  public boolean checkIfControlImageExists(String controlNodename) {
    return m_controlImages.get(controlNodename)!=null;
  }

	// Sets default attributes and adds child nodes to a newly proposed editor node, based on its tag name.
	public void setProposalAttributeValues(NodeInfo6 ni6) {
		// Returns at once unless the node was freshly dropped, and clears the gate, so nested
		// calls for generated children normally do nothing.
		if (!m_isNewNode)
			return;
		m_isNewNode = false;
		// setAttributeIfNull keeps values the user or a copy already set.
		if (ni6.getTagName().equalsIgnoreCase("button")) {
			ni6.setAttributeIfNull("name", "Button");
		}
		if (ni6.getTagName().equalsIgnoreCase("bmobile:button")) {
			ni6.setAttributeIfNull("name", "Button");
			ni6.setAttributeIfNull("styleclasses", "btn-default");
		}
		if (ni6.getTagName().equalsIgnoreCase("bmobile:col")) {
			ni6.setAttributeIfNull("styleclasses", "col");
		}
		if (ni6.getTagName().equalsIgnoreCase("clienttree")) {
			ni6.setAttributeIfNull("treecollectionprop", "treeCollection");
			ni6.setAttributeIfNull("height", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("colarea")) {
			ni6.setAttributeIfNull("name", "Colarea");
		}
		if (ni6.getTagName().equalsIgnoreCase("coltable0")) {
			ni6.setAttributeIfNull("width", "100");
			ni6.setAttributeIfNull("takefullheight", "true");
		}
		if (ni6.getTagName().equalsIgnoreCase("coldynavis")) {
			ni6.setAttributeIfNull("width", "100");
			ni6.setAttributeIfNull("takefullheight", "true");
		}
		if (ni6.getTagName().equalsIgnoreCase("gridcolheader")) {
			ni6.setAttributeIfNull("width", "100");
			ni6.setAttributeIfNull("name", "colheader");
		}

		if (ni6.getTagName().equalsIgnoreCase("hline")) {
			ni6.setAttributeIfNull("height", "5");
		}
		// A horizontal split is opened and gets two split cells.
		if (ni6.getTagName().equalsIgnoreCase("hsplit")) {
			ni6.setOpened(1);
			addSubnodeForProposal(ni6, "splitcell");
			addSubnodeForProposal(ni6, "splitcell");
		}
		if (ni6.getTagName().equalsIgnoreCase("label")) {
			ni6.setAttributeIfNull("name", "Label");
		}
		if (ni6.getTagName().equalsIgnoreCase("menu")) {
			ni6.setAttributeIfNull("width", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("methodlink")) {
			ni6.setAttributeIfNull("width", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowabsarea")) {
			ni6.setAttributeIfNull("height", "50");
			ni6.setAttributeIfNull("width", "100%");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowarea")) {
			ni6.setAttributeIfNull("name", "Rowarea");
		}

		// Builds a header with edit and remove icons and a body row with a label and a field.
		if (ni6.getTagName().equalsIgnoreCase("rowareawithheader")) {
			ni6.setOpened(1);
			NodeInfo6 header = addSubnodeForProposal(ni6, "rowareaheader");
			header.setAttributeIfNull("name", "Rowarea");
			NodeInfo6 hicon = addSubnodeForProposal(header, "icon");
			hicon.setAttributeIfNull("image", "../HTMLBasedGUI/images/edit.gif");
			hicon.setAttributeIfNull("valign", "middle");
			NodeInfo6 hideli = addSubnodeForProposal(header, "hdist");
			hideli.setAttributeIfNull("width", "6");
			hicon = addSubnodeForProposal(header, "icon");
			hicon.setAttributeIfNull("image", "../HTMLBasedGUI/images/remove.gif");
			hicon.setAttributeIfNull("valign", "middle");
			NodeInfo6 body = addSubnodeForProposal(ni6, "rowareabody");
			NodeInfo6 itr = addSubnodeForProposal(body, "itr");
			NodeInfo6 label = addSubnodeForProposal(itr, "label");
			label.setAttributeIfNull("name", "Label");
			label.setAttributeIfNull("width", "100");
			NodeInfo6 flddummy = addSubnodeForProposal(itr, "field");
			flddummy.setAttributeIfNull("valueprop", "dummy");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowdiv")) {
			ni6.setAttributeIfNull("height", "100");
			ni6.setAttributeIfNull("style", "background-color: #E0E0E0");
			ni6.setOpened(1);
			NodeInfo6 inner = addSubnodeForProposal(ni6, "innerdiv");
			inner.setAttributeIfNull("width", "50");
			inner.setAttributeIfNull("height", "50");
			inner.setAttributeIfNull("left", "10");
			inner.setAttributeIfNull("top", "10");
			inner.setAttributeIfNull("zindex", "1");
			inner.setAttributeIfNull("style", "background-color: #C0C0C0");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowdynavis")) {
			ni6.setAttributeIfNull("height", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowscrollarea")) {
			ni6.setAttributeIfNull("height", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowtable0")) {
			ni6.setAttributeIfNull("height", "100");
		}

		// Builds a header row with a selector column and a repeated row with a selector.
		if (ni6.getTagName().equalsIgnoreCase("rowtablearea2")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("rowcount", "5");
			ni6.setAttributeIfNull("firstrowcolwidths", "true");
			ni6.setOpened(1);
			NodeInfo6 table = ni6;
			NodeInfo6 tr = addSubnodeForProposal(table, "tr"); // row for column headers
			NodeInfo6 gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("propref", "selected");
			gridcolheader.setAttributeIfNull("width", "30");
			gridcolheader.setAttributeIfNull("name", "");
			NodeInfo6 repeat = addSubnodeForProposal(table, "repeat");
			NodeInfo6 tr2 = addSubnodeForProposal(repeat, "str");
			tr2.setAttributeIfNull("valueprop", "selected");
			NodeInfo6 selector= addSubnodeForProposal(tr2, "selector");
			selector.setAttributeIfNull("valueprop", "selected");
		}

		if (ni6.getTagName().equalsIgnoreCase("rowtablearea2withbars")) {
			NodeInfo6 iconbarline, iconbar, icon;
			iconbarline = addSubnodeForProposal(ni6, "iconbarline");
			iconbar = addSubnodeForProposal(iconbarline, "iconbar");
			addSubnodeForProposal(iconbar, "toclipboardicon");
			icon= addSubnodeForProposal(iconbar, "toclipboardicon");
			icon.setAttributeIfNull("selectedonly", "true");
			addSubnodeForProposal(iconbar, "tofileicon");
			icon= addSubnodeForProposal(iconbar, "tofileicon");
			icon.setAttributeIfNull("selectedonly", "true");
			addSubnodeForProposal(iconbar, "iconseparator");
			icon= addSubnodeForProposal(iconbar, "exportheaderstoggle");
			icon.setAttributeIfNull("valueprop", "exportcolheaders");
			// the nested table gets its own proposal defaults
			m_isNewNode = true;
			addSubnodeForProposal(ni6, "rowtablearea2");
		}

		if (ni6.getTagName().equalsIgnoreCase("rowtablearea3")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("rowcount", "5");
			ni6.setAttributeIfNull("firstrowcolwidths", "true");
			ni6.setOpened(1);
			NodeInfo6 table = ni6;
			NodeInfo6 tr = addSubnodeForProposal(table, "tr3"); // row for column headers
			NodeInfo6 gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("propref", "selected");
			gridcolheader.setAttributeIfNull("width", "30");
			gridcolheader.setAttributeIfNull("name", "");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader3");
			gridcolheader.setAttributeIfNull("widthprop", "colwidth");
			gridcolheader.setAttributeIfNull("nameprop", "colname");
			addSubnodeForProposal(tr, "hdist");
			NodeInfo6 repeat = addSubnodeForProposal(table, "repeat3");
			NodeInfo6 tr2 = addSubnodeForProposal(repeat, "str3");
			tr2.setAttributeIfNull("valueprop", "selected");
			NodeInfo6 selector= addSubnodeForProposal(tr2, "selector");
			selector.setAttributeIfNull("valueprop", "selected");
			addSubnodeForProposal(tr2, "field3");
			addSubnodeForProposal(tr2, "hdist").setAttributeIfNull("width", "100%");
		}
		// Builds a grid with an insert function, five column headers, and a repeated row with
		// selector, two fields, copy and delete controls and a spacer.
		if (ni6.getTagName().equalsIgnoreCase("mgdgrid")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("rowcount", "5");
			ni6.setAttributeIfNull("firstrowcolwidths", "true");
			ni6.setOpened(1);
			NodeInfo6 table = ni6;
			NodeInfo6 functions = addSubnodeForProposal(table, "mgdfunctions");
			addSubnodeForProposal(functions, "rowinsert");
			NodeInfo6 tr = addSubnodeForProposal(table, "tr"); // row for column headers
			NodeInfo6 gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "25");
			gridcolheader.setAttributeIfNull("name", " ");
			gridcolheader.setAttributeIfNull("propref", "selected");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "50%");
			gridcolheader.setAttributeIfNull("name", "First Name");
			gridcolheader.setAttributeIfNull("propref", "firstName");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "50%");
			gridcolheader.setAttributeIfNull("name", "Last Name");
			gridcolheader.setAttributeIfNull("propref", "lastName");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "25");
			gridcolheader.setAttributeIfNull("name", " ");
			gridcolheader.setAttributeIfNull("propref", "copyable");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "25");
			gridcolheader.setAttributeIfNull("name", " ");
			gridcolheader.setAttributeIfNull("propref", "deletable");
			addSubnodeForProposal(tr, "hdist");
			NodeInfo6 repeat = addSubnodeForProposal(table, "repeat");
			NodeInfo6 tr2 = addSubnodeForProposal(repeat, "str");
			tr2.setAttributeIfNull("valueprop", "selected");
			NodeInfo6 selector= addSubnodeForProposal(tr2, "selector");
			selector.setAttributeIfNull("valueprop", "selected");
			NodeInfo6 f1 = addSubnodeForProposal(tr2, "field");
			f1.setAttributeIfNull("valueprop", "firstName");
			f1.setAttributeIfNull("width", "100%");
			f1.setAttributeIfNull("noborder", "true");
			f1.setAttributeIfNull("transparentbackground", "true");
			NodeInfo6 f2 = addSubnodeForProposal(tr2, "field");
			f2.setAttributeIfNull("valueprop", "lastName");
			f2.setAttributeIfNull("width", "100%");
			f2.setAttributeIfNull("noborder", "true");
			f2.setAttributeIfNull("transparentbackground", "true");
			addSubnodeForProposal(tr2, "rowcopy");
			addSubnodeForProposal(tr2, "rowdelete");
			addSubnodeForProposal(tr2, "hdist");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowtabsubpages")) {
			ni6.setAttributeIfNull("height", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("subcispage")) {
			ni6.setAttributeIfNull("height", "50");
			ni6.setAttributeIfNull("width", "100%");
		}
		if (ni6.getTagName().equalsIgnoreCase("subpage")) {
			ni6.setAttributeIfNull("height", "50");
			ni6.setAttributeIfNull("width", "100%");
		}
		// A tab area gets one tab page whose id matches "page1".
		if (ni6.getTagName().equalsIgnoreCase("rowtabarea") || ni6.getTagName().equalsIgnoreCase("coltabarea") ) {
			ni6.setAttributeIfNull("name1", "Page1");
			ni6.setAttributeIfNull("page1", "idPage1");
			ni6.setOpened(1);
			NodeInfo6 tabpage = addSubnodeForProposal(ni6, "tabpage");
			tabpage.setAttributeIfNull("takefullheight", "true");
			tabpage.setAttributeIfNull("id", "idPage1");
		}
		if (ni6.getTagName().equalsIgnoreCase("textgrid2")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("width", "100%");
			ni6.setAttributeIfNull("selectprop", "selected");
			ni6.setAttributeIfNull("height", "150");
			NodeInfo6 column = addSubnodeForProposal(ni6, "column");
			column.setAttributeIfNull("name", "Column Text");
			column.setAttributeIfNull("width", "100");
			column.setAttributeIfNull("property", "column");
		}
		if (ni6.getTagName().equalsIgnoreCase("textgridsss2")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("width", "100%");
			ni6.setAttributeIfNull("selectprop", "selected");
			ni6.setAttributeIfNull("rowcount", "10");
			NodeInfo6 column = addSubnodeForProposal(ni6, "column");
			column.setAttributeIfNull("name", "Column Text");
			column.setAttributeIfNull("width", "100");
			column.setAttributeIfNull("property", "column");
		}
		if (ni6.getTagName().equalsIgnoreCase("treenode3")) {
			ni6.setAttributeIfNull("width", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("vsplit")) {
			ni6.setOpened(1);
		}
		// Tags ending in "intmodal" get a header, a body with a container and a footer with a
		// close button.
		if (ni6.getTagName().endsWith("intmodal")) {
			ni6.setAttributeIfNull("modalsize", "modal-sm");
			ni6.setAttributeIfNull("valueprop", "intmodal");
			NodeInfo6 modalheader = addSubnodeForProposal(ni6, "bmobile:intmodalheader");
			modalheader.setAttributeIfNull("htmlheading", "h4");
			modalheader.setAttributeIfNull("name", "Modal Header");
			NodeInfo6 modalbody = addSubnodeForProposal(ni6, "bmobile:intmodalbody");
			NodeInfo6 modalcontainer = addSubnodeForProposal(modalbody, "bmobile:container");
			modalcontainer.setAttributeIfNull("takefullwidth", "true");
			NodeInfo6 modalfooter = addSubnodeForProposal(ni6, "bmobile:intmodalfooter");
			NodeInfo6 modalfooterbutton = addSubnodeForProposal(modalfooter, "bmobile:button");
			modalfooterbutton.setAttributeIfNull("name", "Close");
			modalfooterbutton.setAttributeIfNull("styleclasses", "btn-default");
			modalfooterbutton.setAttributeIfNull("method", "modal:close");
		}
		if (ni6.getTagName().endsWith("bmobile:simplegrid")) {
			ni6.setAttributeIfNull("gridprop", "gridlines");
			ni6.setAttributeIfNull("width", "100%");
			NodeInfo6 simpleheaderrow = addSubnodeForProposal(ni6, "bmobile:simpleheaderrow");
			NodeInfo6 simpleheadercol = addSubnodeForProposal(simpleheaderrow, "bmobile:simpleheadercol");
			simpleheadercol.setAttributeIfNull("name", "Column 1");
			NodeInfo6 simplerow = addSubnodeForProposal(ni6, "bmobile:simplerow");
			NodeInfo6 simplecol = addSubnodeForProposal(simplerow, "bmobile:simplecol");
			simplecol.setAttributeIfNull("colprop", "column");
		}
		if (ni6.getTagName().endsWith("bmobile:grid")) {
			ni6.setAttributeIfNull("gridprop", "gridlines");
			ni6.setAttributeIfNull("styleclasses", "table-sm");
			ni6.setAttributeIfNull("rowcount", "10");
			NodeInfo6 gridheaderrow = addSubnodeForProposal(ni6, "bmobile:gridheaderrow");
			NodeInfo6 selectoricons = addSubnodeForProposal(gridheaderrow, "bmobile:selectoricons");
			selectoricons.setAttributeIfNull("resizable", "false");
			selectoricons.setAttributeIfNull("style", "width:30px;");
			NodeInfo6 gridheader = addSubnodeForProposal(gridheaderrow, "bmobile:gridheader");
			gridheader.setAttributeIfNull("name", "Column 1");
			NodeInfo6 repeat = addSubnodeForProposal(ni6, "repeat");
			NodeInfo6 gridrow = addSubnodeForProposal(repeat, "bmobile:gridrow");
			addSubnodeForProposal(gridrow, "bmobile:selector");
			NodeInfo6 ffield = addSubnodeForProposal(gridrow, "bmobile:ffield");
			ffield.setAttributeIfNull("valueprop", "column1");
			ffield.setAttributeIfNull("styleclasses", "border-0 bg-transparent");
		}
		// Tags ending in "tabpane" get one tab with a container; vertical ones also get column
		// classes.
		if (ni6.getTagName().endsWith("tabpane")) {
			ni6.setAttributeIfNull("height", "90vh");
			ni6.setAttributeIfNull("navmode", "nav-pills");
			if (ni6.getTagName().endsWith("verticaltabpane")) {
				ni6.setAttributeIfNull("navcolstyleclasses", "col-4 col-md-2");
				ni6.setAttributeIfNull("panecolstyleclasses", "col-8 col-md-10");
			}
			NodeInfo6 tab = addSubnodeForProposal(ni6, "bmobile:tab");
			tab.setAttributeIfNull("name", "Tab Name");
			tab.setAttributeIfNull("styleclasses", "h-100");
			NodeInfo6 tabcontainer = addSubnodeForProposal(tab, "bmobile:container");
			tabcontainer.setAttributeIfNull("takefullheight", "true");
			tabcontainer.setAttributeIfNull("takefullwidth", "true");
		}
		if (ni6.getTagName().endsWith("card")) {
			ni6.setAttributeIfNull("styleclasses", "text-center");
			NodeInfo6 cardheader = addSubnodeForProposal(ni6, "bmobile:cardheader");
			cardheader.setAttributeIfNull("name", "Card Header");
			NodeInfo6 cardbody = addSubnodeForProposal(ni6, "bmobile:cardbody");
			cardbody.setAttributeIfNull("name", "Card Name");
			cardbody.setAttributeIfNull("namehtmlheading", "h4");
			cardbody.setAttributeIfNull("subname", "Card Subname");
			cardbody.setAttributeIfNull("subnamehtmlheading", "h6");
			cardbody.setAttributeIfNull("text", "Some card text");
			NodeInfo6 cardfooter = addSubnodeForProposal(ni6, "bmobile:cardfooter");
			cardfooter.setAttributeIfNull("name", "Card Footer");
		}
		if (ni6.getTagName().endsWith("panel")) {
			ni6.setAttributeIfNull("styleclasses", "panel-primary");
			NodeInfo6 panelheader = addSubnodeForProposal(ni6, "bmobile:panelheader");
			panelheader.setAttributeIfNull("name", "Panel with style panel-primary");
			NodeInfo6 panelbody = addSubnodeForProposal(ni6, "bmobile:panelbody");
			addSubnodeForProposal(panelbody, "bmobile:row");
		}
		if (ni6.getTagName().endsWith("mediaupload")) {
			ni6.setAttributeIfNull("valueprop", "mediaupload");
			NodeInfo6 bmobilerow = addSubnodeForProposal(ni6, "bmobile:row");
			NodeInfo6 bmobilecol_btn = addSubnodeForProposal(bmobilerow, "bmobile:col");
			bmobilecol_btn.setAttributeIfNull("styleclasses", "col-6 col-sm-4 col-md-2 btn-group-vertical");
			NodeInfo6 bmobilebtn_preview = addSubnodeForProposal(bmobilecol_btn, "bmobile:mediapreviewbutton");
			bmobilebtn_preview.setAttributeIfNull("styleclasses", "btn-primary");
			bmobilebtn_preview.setAttributeIfNull("name", "Preview");
			NodeInfo6 bmobilebtn_upload = addSubnodeForProposal(bmobilecol_btn, "bmobile:mediauploadbutton");
			bmobilebtn_upload.setAttributeIfNull("type", "submit");
			bmobilebtn_upload.setAttributeIfNull("styleclasses", "btn-primary");
			bmobilebtn_upload.setAttributeIfNull("name", "Upload");
			NodeInfo6 bmobilevdist = addSubnodeForProposal(bmobilecol_btn, "bmobile:vdist");
			bmobilevdist.setAttributeIfNull("styleclasses", "mt-2");
			NodeInfo6 bmobilecol_preview = addSubnodeForProposal(bmobilerow, "bmobile:col");
			bmobilecol_preview.setAttributeIfNull("styleclasses", "col-12 col-md-10");
			NodeInfo6 bmobilerow_preview = addSubnodeForProposal(bmobilecol_preview, "bmobile:row");
			NodeInfo6 bmobile_preview = addSubnodeForProposal(bmobilerow_preview, "bmobile:mediapreview");
			bmobile_preview.setAttributeIfNull("aspectratio", "16by9");
			bmobilerow = addSubnodeForProposal(ni6, "bmobile:row");
			NodeInfo6 bmobilevideo = addSubnodeForProposal(bmobilerow, "bmobile:video");
			bmobilevideo.setAttributeIfNull("aspectratio", "16by9");
			bmobilevideo.setAttributeIfNull("videocontrols", "true");
		}
		if (ni6.getTagName().endsWith("imagefileupload")) {
			ni6.setAttributeIfNull("valueprop", "imagefileupload");
			NodeInfo6 bmobilerow = addSubnodeForProposal(ni6, "bmobile:row");
			NodeInfo6 bmobilecol_btn = addSubnodeForProposal(bmobilerow, "bmobile:col");
			bmobilecol_btn.setAttributeIfNull("styleclasses", "col-6 col-sm-4 col-md-2 btn-group-vertical");
			NodeInfo6 bmobilebtn_preview = addSubnodeForProposal(bmobilecol_btn, "bmobile:imagepreviewbutton");
			bmobilebtn_preview.setAttributeIfNull("styleclasses", "btn-primary");
			bmobilebtn_preview.setAttributeIfNull("name", "Preview");
			NodeInfo6 bmobilebtn_upload = addSubnodeForProposal(bmobilecol_btn, "bmobile:imageuploadbutton");
			bmobilebtn_upload.setAttributeIfNull("type", "submit");
			bmobilebtn_upload.setAttributeIfNull("styleclasses", "btn-primary");
			bmobilebtn_upload.setAttributeIfNull("name", "Upload");
			NodeInfo6 bmobilevdist = addSubnodeForProposal(bmobilecol_btn, "bmobile:vdist");
			bmobilevdist.setAttributeIfNull("styleclasses", "mt-2");
			NodeInfo6 bmobilecol_preview = addSubnodeForProposal(bmobilerow, "bmobile:col");
			bmobilecol_preview.setAttributeIfNull("styleclasses", "col-12 col-md-10");
			NodeInfo6 bmobilerow_preview = addSubnodeForProposal(bmobilecol_preview, "bmobile:row");
			NodeInfo6 bmobile_preview = addSubnodeForProposal(bmobilerow_preview, "bmobile:imagepreview");
			bmobile_preview.setAttributeIfNull("previewstyleclasses", "col");
		}
		if (ni6.getTagName().endsWith("accordion")) {
			NodeInfo6 item = addSubnodeForProposal(ni6, "bmobile:accordionitem");
			NodeInfo6 header = addSubnodeForProposal(item, "bmobile:accordionheader");
			header.setAttributeIfNull("name", "Accordion Header");
			header.setAttributeIfNull("badgestyleclasses", "text-bg-primary ms-2");
			header.setAttributeIfNull("iconfontstyleclasses", "me-2");
			header.setAttributeIfNull("iconstyleclasses", "me-2");
			addSubnodeForProposal(item, "bmobile:accordionbody");
		}
		// The accordion item case builds the header and body directly, because a nested call would
		// find the gate closed.
		if (ni6.getTagName().endsWith("accordionitem")) {
			NodeInfo6 header = addSubnodeForProposal(ni6, "bmobile:accordionheader");
			header.setAttributeIfNull("name", "Accordion Header");
			header.setAttributeIfNull("badgestyleclasses", "text-bg-primary ms-2");
			header.setAttributeIfNull("iconfontstyleclasses", "me-2");
			header.setAttributeIfNull("iconstyleclasses", "me-2");
			addSubnodeForProposal(ni6, "bmobile:accordionbody");
		}
		if (ni6.getTagName().endsWith("accordionheader")) {
			ni6.setAttributeIfNull("name", "Accordion Header");
			ni6.setAttributeIfNull("badgestyleclasses", "text-bg-primary ms-2");
			ni6.setAttributeIfNull("iconfontstyleclasses", "me-2");
			ni6.setAttributeIfNull("iconstyleclasses", "me-2");
		}
		if (ni6.getTagName().endsWith("offcanvas")) {
			// The offcanvas position is always set to "left", even when one exists.
			ni6.setAttribute("position", "left");
			NodeInfo6 header = addSubnodeForProposal(ni6, "bmobile:offcanvasheader");
			header.setAttributeIfNull("name", "Sliding Panel");
			NodeInfo6 body = addSubnodeForProposal(ni6, "bmobile:offcanvasbody");
			addSubnodeForProposal(body, "bmobile:container");
		}
		if (ni6.getTagName().endsWith("offcanvasheader")) {
			ni6.setAttributeIfNull("name", "Sliding Panel");
		}
		if (ni6.getTagName().endsWith("offcanvasbody")) {
			addSubnodeForProposal(ni6, "bmobile:container");
		}
		if (ni6.getTagName().endsWith("navmenu2")) {
			ni6.setAttributeIfNull("valueprop", "mymenu");
		}
	}

	
	// Add a sub node to the given node, and assign the proposed attributes
	private NodeInfo6 addSubnodeForProposal (NodeInfo6 node_info, String subTagName){
		// New children sit one level below the node and are appended last.
		NodeInfo6 sub_node   = new NodeInfo6(
				   subTagName,
				   m_topTagName,
				   node_info.getHierarchyLevel() + 1,
				   m_configuration,
				   this);
		m_nodes.addSubNode(sub_node,node_info,false,false);
		// set proposed values for the attributes of this node 
		setProposalAttributeValues(sub_node);
		return sub_node;
	}

	
	// Takeover font weight bold from the toolbar
	public void onBold ()  {
		// Toggles bold through the shared style attribute.
		toolbarTakeoverTextStyle("font-weight:bold");		
	}

			
	// Takeover italics from the toolbar
	public void onItalic()  {
		toolbarTakeoverTextStyle("font-style: italic");		
	}

			
	// Takeover underlining from the toolbar
	public void onUnderline ()  {
		toolbarTakeoverTextStyle("text-decoration: underline");
	}

	
			// Takeover text style from the toolbar
			public void toolbarTakeoverTextStyle (String style){
				// Find style attribute
				AttributeInfo6 styleAttr = findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode);
				// A selected node without a style attribute is reported; without a node nothing
				// happens.
				if ((NodeInfo6) m_lastSelectedNode != null && styleAttr == null){
					outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg11"));
					return;
				}
				if (styleAttr != null){
					String nodeValue = "";
					if (styleAttr.m_value != null){
						nodeValue = styleAttr.m_value;
						String[] values1 = nodeValue.split(";");
						String newValue;
						if (nodeValue.indexOf(style) >=0){
							// The selected style is already assigned, remove it.
							for (int i=0; i<values1.length; i++){
								if (values1[i].trim().startsWith(style)){
									// Remove it
									values1[i]=null;
								}
							}
							newValue = ArrayToString(values1,";");
						}else{
							newValue = nodeValue + ";" + style;
						}
						styleAttr.setValue(newValue,true);
					}else {
						styleAttr.setValue(style,true);
					}
					// Refresh preview
					onPreview();
				}
			}	

			
			private NodeInfo6 findPAGEBODY (){
				// Returns the first "pagebody" node, or null.
				List list = m_nodes.findListOfTreeNodes();
				for (int i = 0; i < list.size(); i++) {
					NodeInfo6 node = (NodeInfo6) list.get(i);
					if (node.m_tagName.equals("pagebody") ){
						return node;
					}
				}
				return null;
			}

			// Takeover background image from the popup
			public void toolbarTakeoverBackgroundImage (String fileUrl){
				// Without a suitable node, the pagebody is selected as target.
				if (m_lastSelectedNode == null || findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode)==null){
					// select the pagebody node
					NodeInfo6 node = findPAGEBODY();
					if (node != null){
						m_nodes.selectAndDisplayItem(node);
						selectNode(node);							
					}
				}
				// Find style attribute
				AttributeInfo6 styleAttr = findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode);
				if (styleAttr != null){
					if (styleAttr.m_value == null){
						styleAttr.setValue(";background-image:url("+fileUrl+")");
					}else{
						String nodeValue = styleAttr.m_value;
						if (nodeValue.indexOf("background-image:") < 0){
							// There is no background image, just append the imageurl
							styleAttr.setValue(nodeValue + ";background-image:url("+fileUrl+")",true);
						}else{
							// There is already a background image in the styleproperty, replace it
							String[] values1 = nodeValue.split(";");
							String newValue = null;
							for (int i=0; i<values1.length; i++){
								if (values1[i].trim().startsWith("background-image:")){
									values1[i]="background-image:url("+fileUrl+")";
								}
							}
							newValue = ArrayToString(values1,";");
							styleAttr.setValue(newValue,true);
						}
					}
					// Refresh preview
					onPreview();
				}
			}

		       		
				// Find style attribute for this node 
				public AttributeInfo6 findStyleAttributeForNode (NodeInfo6 node){
					// Each tag type keeps its style in its own attribute; other tags or null give
					// null.
					AttributeInfo6 styleAttr = null;
					String tagName;
					if (node != null){
						tagName = node.m_tagName;
						if (tagName.equalsIgnoreCase("pagebody")){
							styleAttr = findAttributeForName(node,"pagebodystyle");
						}else if (tagName.equalsIgnoreCase("coltable0")||
								tagName.equalsIgnoreCase("rowtable0")||
								tagName.equalsIgnoreCase("mgdgrid")||
								tagName.equalsIgnoreCase("rowtablearea2")){
							styleAttr = findAttributeForName(node,"tablestyle");
						}else	if (tagName.equalsIgnoreCase("titlebar")){
							styleAttr = findAttributeForName(node,"titlestyle");
						}else if (tagName.equalsIgnoreCase("itr")){
							styleAttr = findAttributeForName(node,"itrstyle");
						}else if (tagName.equalsIgnoreCase("rowarea")||
								tagName.equalsIgnoreCase("colarea")||
								tagName.equalsIgnoreCase("rowscrollarea")){
							styleAttr = findAttributeForName(node,"areastyle");
						}else if (tagName.equalsIgnoreCase("label")||
								tagName.equalsIgnoreCase("checkbox")||
								tagName.equalsIgnoreCase("radiobutton")){
							styleAttr = findAttributeForName(node,"labelstyle");
						}else if (tagName.equalsIgnoreCase("field")){
							styleAttr = findAttributeForName(node,"fieldstyle");
						}else if (tagName.equalsIgnoreCase("button")){
							styleAttr = findAttributeForName(node,"textstyle");
						}else if (tagName.equalsIgnoreCase("buttonlist")){
							styleAttr = findAttributeForName(node,"buttonstyle");
						}else if (tagName.equalsIgnoreCase("text")){
							styleAttr = findAttributeForName(node,"textareastyle");
						}else if (tagName.equalsIgnoreCase("textout")){
							styleAttr = findAttributeForName(node,"textoutstyle");
						}else if (tagName.equalsIgnoreCase("methodlink")){
							styleAttr = findAttributeForName(node,"linkstyle");
						}else if (tagName.equalsIgnoreCase("dateinput")){
							styleAttr = findAttributeForName(node,"inputstyle");
						}else if (tagName.equalsIgnoreCase("text")){
							styleAttr = findAttributeForName(node,"textareastyle");
						}else if (tagName.equalsIgnoreCase("breadcrumb")){
							styleAttr = findAttributeForName(node,"breadcrumbstyle");
						}else if (tagName.equalsIgnoreCase("vdist")||
								tagName.equalsIgnoreCase("stripsel")||
								tagName.equalsIgnoreCase("tabstrip2")||
								tagName.equalsIgnoreCase("textgrid2")||
								tagName.equalsIgnoreCase("textgridsss2")){
							styleAttr = findAttributeForName(node,"backgroundstyle");
						}

					}
					return styleAttr;
				}

				
				// Seek an attribute in the NodeInfo6 with the given attributeName.
				private AttributeInfo6 findAttributeForName (NodeInfo6 node,String attributeName){
					// Exact, case-sensitive name match; null when the node lacks it.
					AttributeInfo6 styleAttrib  = null;
					AttributeInfo6[] attributes = node.m_attributes;
					for (int idx = 0; idx < attributes.length; idx++) {
						if (attributes[idx].m_attribute.equals(attributeName)){
							styleAttrib = attributes[idx];
							break;
						}
					}
					return styleAttrib;
				}

				
				public AttributeInfo6 findAttributeForName (String attributeName){
					// Works on the last selected node; none gives null.
					if (m_lastSelectedNode == null) return null;
					NodeInfo6 node = (NodeInfo6) m_lastSelectedNode;
					return findAttributeForName(node,attributeName);
				}

				
				// Takeover color from the popup component
				public void toolbarTakeoverColor (String colorName){
					// Find style attribute
					AttributeInfo6 styleAttr = findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode);
					if (styleAttr == null) return;
					if (styleAttr.m_value != null){
						// There is already a style assigned, only set the color attribute
						String nodeValue = styleAttr.m_value;
						String newValue;
						String[] values1 = nodeValue.split(";");
						// Looks for ";color:" or " color:" so "background-color" does not count.
						// Example: "font-size:12px;color:red" with blue gives
						// "font-size:12px;color:blue".
						if (nodeValue.indexOf(";color:")>=0 || nodeValue.indexOf(" color:")>=0){
							// Existing color definition, replace it
							for (int i=0; i<values1.length; i++){
								if (values1[i].trim().startsWith("color")){
									values1[i]="color:"+colorName;
								}
							}
							newValue = ArrayToString(values1,";");
						}else{
							// Append the color specification
							newValue = nodeValue + ";color:"+colorName;
						}
						styleAttr.setValue(newValue, true);
					}else{
						// No style assigned yet, just assign the color to this node
						styleAttr.setValue("color:"+colorName, true);
					}
					// Refresh preview
					previewWithNewClasses();
				}	

	// Left align
	public void onLeftAlign()  {
		onAlign("left");
	}

	
	// Center align
	public void onCenterAlign()  {
		onAlign("center");
	}

	
	// Right align
	public void onRightAlign()  {
		onAlign("right");
	}

			// Takeover text align from the toolbar
			public void onAlign (String alignValue){
				// Picks the align attribute by tag: "textalign", "align" or "cellalign"; other
				// tags show a message.
				if (m_lastSelectedNode != null){
					AttributeInfo6[] attributes = ((NodeInfo6) m_lastSelectedNode).findAttributes();
					String alignAttr = "";
					String tagName = ((NodeInfo6) m_nodes.findSelectedItem()).m_tagName;
					if (tagName.equalsIgnoreCase("label")||tagName.equalsIgnoreCase("field")||tagName.equalsIgnoreCase("gridcolheader")){
						alignAttr = "textalign";
					}else if (tagName.equalsIgnoreCase("titlebar")||tagName.equalsIgnoreCase("header")||tagName.equalsIgnoreCase("button")||
							tagName.equalsIgnoreCase("icon")||tagName.equalsIgnoreCase("textout")||tagName.equalsIgnoreCase("checkbox")||
							tagName.equalsIgnoreCase("radiobutton")||tagName.equalsIgnoreCase("tabstrip2")||
							tagName.equalsIgnoreCase("combofix")||tagName.equalsIgnoreCase("combodyn2")||tagName.equalsIgnoreCase("fileupload")||
							tagName.equalsIgnoreCase("methodlink")||tagName.equalsIgnoreCase("multiselect")||tagName.equalsIgnoreCase("dateinput")||
							tagName.equalsIgnoreCase("dropicon")||tagName.equalsIgnoreCase("column")||tagName.equalsIgnoreCase("dlmenu")){
						alignAttr ="align"; 
					}else{
						if (tagName.equalsIgnoreCase("scheduleline")){
							alignAttr ="cellalign"; 
						}else{
							outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg10",tagName));
							return;
						}
					}
					// Every attribute with that name, ignoring case, gets the value.
					for (int idx = 0; idx < attributes.length; idx++) {
						if (attributes[idx].m_attribute.equalsIgnoreCase(alignAttr)){
							attributes[idx].setValue(alignValue, true);
						}
					}
					// Refresh preview
					previewWithNewClasses();
				}
		}

	
	public String getFont() {
		return m_font;
	}

	public void setFont(String font) {
		// Set the font selection.
		m_font = font;
		// Activate the toolbar takeover font size
		toolbarTakeoverFontSize(font);
	}

	public String getFontFamily() {
		return m_fontFamily;
	}

	public void setFontFamily(String fontfamily) {
		// Set the fontfamily selection.
		m_fontFamily = fontfamily;
		// Activate toolbar takeover font family
		toolbarTakeoverFontFamily(fontfamily);
	}

	public String getCol() {
		return m_col;
	}

	public void setCol(String col) {
		m_col = col;
		// Activate color takeover event
		if ((NodeInfo6) m_lastSelectedNode == null) {
			// No node selected, send warning message
			outputMessage(MT_ERROR,replaceLiteral(MLAPP,"ed6.msg.nonode"));
			return;
		}
		if ((NodeInfo6) m_lastSelectedNode != null && findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode)==null){
			outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg13"));
			return;
		}	
		toolbarTakeoverColor(col);
	}

			// Takeover a font size value
			public void toolbarTakeoverFontSize (String fontSize){
				// Find style attribute
				AttributeInfo6 styleAttr = findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode);
				// A node without a style attribute is reported; with no selection nothing happens.
				if ((NodeInfo6) m_lastSelectedNode != null && findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode)==null){
					outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg12"));
					return;
				}
				if (styleAttr == null){
					// No node selected
					return;
				}
				if (styleAttr.m_value != null){
					// There is already a style assigned, only set the font size
					String nodeValue = styleAttr.m_value; 
					String newValue;
					String[] values1 = nodeValue.split(";");
					// Example: "color:red;font-size:10px" with 14px gives
					// "color:red;font-size:14px".
					if (nodeValue.indexOf("font-size:")>=0){
						// Existing font-size definition, replace it
						for (int i=0; i<values1.length; i++){
							if (values1[i].trim().startsWith("font-size:")){
								values1[i]="font-size:"+fontSize;
							}
						}
						newValue = ArrayToString(values1,";");
					}else{
						// Append the font-size specification
						newValue = nodeValue + ";font-size:" + fontSize;
					}
					styleAttr.setValue(newValue,true);
				}else{
					// No style assigned yet, just set the font-size for this node
					styleAttr.setValue("font-size:"+fontSize);
				}
				// Refresh preview
				previewWithNewClasses();
			}

			
			// Takeover a font family value
			public void toolbarTakeoverFontFamily (String fontFamily){
				// Find style attribute
				AttributeInfo6 styleAttr = findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode);
				if ((NodeInfo6) m_lastSelectedNode != null && findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode)==null){
					outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg14"));
					return;
				}
				if (styleAttr == null){
					// No node selected
					return;
				}
				if (styleAttr.m_value != null){
					// There is already a style assigned, only set the font family
					String nodeValue = styleAttr.m_value; 
					String newValue;
					String[] values1 = nodeValue.split(";");
					if (nodeValue.indexOf("font-family:")>=0){
						// Existing font-family definition, replace it
						for (int i=0; i<values1.length; i++){
							if (values1[i].trim().startsWith("font-family:")){
								// Uses m_fontFamily, which setFontFamily sets before this call.
								values1[i]="font-family:" + m_fontFamily;
							}
						}
						newValue = ArrayToString(values1,";");
					}else{
						// Append the font-family specification
						newValue = nodeValue + ";font-family:" + m_fontFamily;
					}
					styleAttr.setValue(newValue,true);
				}else{
					// No style assigned yet, just set the font-family for this node
					styleAttr.setValue("font-family:"+m_fontFamily,true);
				}
				// Refresh preview
				previewWithNewClasses();
			}

	// Takeover border style from the toolbar
	public void toolbarTakeoverBorderStyle (String style){
		// Find style attribute
		AttributeInfo6 styleAttr = findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode);
		if (styleAttr != null){
				if (styleAttr.m_value != null){
					String nodeValue = styleAttr.m_value;
					String[] values1 = nodeValue.split(";");
					String newValue;
					// Removes every item starting with "border", then appends the new one.
					// Example: "color:red;border:1px solid" with "border:2px dashed" gives
					// "color:red;border:2px dashed".
					if (nodeValue.indexOf("border") >=0){
						for (int i=0; i<values1.length; i++){
							if (values1[i].trim().startsWith("border")){
								// Remove it
								values1[i]=null;
							}
						}
						String newStr = ArrayToString(values1,";");
						if (newStr != null){
							newValue = newStr + ";" + style;
						}else{
							newValue =  style;
						}
					}else{
						newValue = nodeValue + ";" + style;
					}
					styleAttr.setValue(newValue,true);
				}else {
					styleAttr.setValue(style,true);
				}
				// Refresh preview
				onPreview();
		}
	}

	// Takeover style sheet file from the popup
	public void toolbarTakeOverStyleSheet (String fileUrl) {
		NodeInfo6 node = (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
		// Only a page, pghead or natpage root takes a style sheet file.
		if (node.m_tagName.equalsIgnoreCase("page")||node.m_tagName.equalsIgnoreCase("pghead")||node.m_tagName.equalsIgnoreCase("natpage") ){
			AttributeInfo6[] attributes = node.m_attributes;
			for (int i = 0; i < attributes.length; i++) {
				if (attributes[i].getAttribute().equalsIgnoreCase("stylesheetfile") ){
					attributes[i].setValue(fileUrl,true);
				}
			}
			// Refresh preview
			onPreview();
			return;
		}
	}

	public String ArrayToString(String[] values1,String splitter1){
		// Joins non-null items. Example: "a", null, "b" gives "null;a;b", and the leading "null;"
		// is cut, which gives "a;b"; all nulls give null.
		String converted = null;
		for (int i=0, len=values1.length; i<len; i++){
			if (values1[i] != null){
				converted += splitter1 + values1[i];
			}
		}
		if (converted != null && converted.startsWith("null;")){
			converted = converted.substring(5,converted.length());
		}
		return converted;
	}

	// Find the values for font
	public ValidValueLine[] findValidValuesForFont ()  {
		// Charge the value lines
		int maxFontsize = 9;
        // Offers nine sizes from 8 to 24 in steps of 2.
        ValidValueLine[] validValues = new ValidValueLine[maxFontsize+1];
        int sizeVal = 8;
        for (int i=0; i<maxFontsize; i++){
        	ValidValueLine valueLine = new ValidValueLine(sizeVal + "");
        	validValues[i] = valueLine;
        	sizeVal = sizeVal + 2;
        }
        return validValues;
	}

	
	// Find the values for fontfamily
	public ValidValueLine[] findValidValuesForFontFamily ()  {
		// Charge the value lines
		String[] familyList = {
				"Arial"
				,"Arial Black"
				,"Arial Narrow"
				,"Book Antiqua"
				,"Bookman Old Style"
				,"Century Gothic"
				,"Comic Sans MS"
				,"Courier New"
				,"Franklin Gothic Medium"
				,"Garamond"
				,"Georgia"
				,"Haettenschweiler"
				,"Impact"
				,"Lucida Bright"
				,"Lucida Console"
				,"Lucida Sans"
				,"Lucida Sans Typewriter"
				,"Lucida sans Unicode"
				,"Microsoft Sans Serif"
				,"Monotype Corsiva"
				,"Palatino Linotype"
				,"Sylfaen"
				,"Tahoma"
				,"Times New Roman"
				,"Trebuchet MS"
				,"Verdana"
				,"Terminal"};
        // The font family list is fixed.
        ValidValueLine[] validValues = new ValidValueLine[familyList.length];
        for (int i=0; i<familyList.length; i++){
        	ValidValueLine valueLine = new ValidValueLine(familyList[i]);
        	validValues[i] = valueLine;
        }
        return validValues;
	}

	
	// Activate the popup component to define a colour
	public void onColor () {
		// The color popup opens only for a selected node with a style attribute.
		if ((NodeInfo6) m_lastSelectedNode == null) {
			// No node selected, send warning message
			outputMessage(MT_ERROR,replaceLiteral(MLAPP,"ed6.msg.nonode"));
			return;
		}
		if ((NodeInfo6) m_lastSelectedNode != null && findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode)==null){
			outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg13"));
			return;
		}	
		String compname = "com.zallador.cis.editor.colorPage.html";
		openPopup(compname);
		return;		
	}

	
	// Activate the popup component to define the background image 
		public void onBackGround () {
			// Without a selection the pagebody is used; the popup opens only if that node has a
			// style attribute.
			if ((NodeInfo6) m_lastSelectedNode == null) {
				// No node selected, select the PAGEBODY node
				NodeInfo6 node = findPAGEBODY();
				if (node == null) {
					// No node found, send warning message
					outputMessage(MT_ERROR,replaceLiteral(MLAPP,"ed6.msg.nonode"));
					return;
				}else{
					selectNode(node);
					m_nodes.selectAndDisplayItem(node);
				}
			}
			if ((NodeInfo6) m_lastSelectedNode != null && findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode)==null){
				outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg16"));
				return;
			}	
			EditorFileInputToolbarwithTreeAdapter fileInput = (EditorFileInputToolbarwithTreeAdapter)findAdapter(EditorFileInputToolbarwithTreeAdapter.class);
			fileInput.init(null, true, false);
			// Set a popup title
			setPopupTitle(replaceLiteral(MLAPP,"bgiPopupTitle"));
			openPopup("popupfilenameinputtree.html");
			return;		
		}	

		
		// Activate the popup component to define a style sheet file
		public void onStyleSheet () {
			// The style sheet goes on the root node, which is selected first.
			NodeInfo6 node = findRootTag();
			if (node == null) {
				// No root node found, send warning message
				outputMessage(MT_ERROR,replaceLiteral(MLAPP,"ed6.msg.nonode"));
				return;
			}else{
				selectNode(node);
				m_nodes.selectAndDisplayItem(node);
			}
			EditorFileInputToolbarwithTreeAdapter fileInput = (EditorFileInputToolbarwithTreeAdapter)findAdapter(EditorFileInputToolbarwithTreeAdapter.class);
			fileInput.init(null, false, false);
			// Set a popup title
			setPopupTitle(replaceLiteral(MLAPP,"ssfPopupTitle"));
			openPopup("popupfilenameinputtree.html");
			return;		
		}	

		
		// Activate the popup component to define a border style
		public void onBorder () {
			// The border popup opens only for a selected node with a style attribute.
			if ((NodeInfo6) m_lastSelectedNode == null) {
				// No node selected, send warning message
				outputMessage(MT_ERROR,replaceLiteral(MLAPP,"ed6.msg.nonode"));
				return;
			}
			if ((NodeInfo6) m_lastSelectedNode != null && findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode)==null){
				outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg15"));
				return;
			}	
			// Set a popup title
			setPopupTitle(replaceLiteral(MLAPP,"bsPopupTitle"));
			// Set the position of the popup
			setPopupFeatures("dilogLeft:750px;dilogTop:50px");
			BorderNewPageAdapter borderNewPage = (BorderNewPageAdapter)findAdapter(BorderNewPageAdapter.class);
			borderNewPage.startInit();
			openPopup("borderNewPage.html");
			return;		
		}

		// View the Editor DTD
		public void viewEditorDTD() {
			viewXSD();
		}	

  public void viewXSD()
  {
    try
    {
      // Writes the editor schema again, zips it with the datatype schema in the text encoding, and
      // opens the zip from the session buffer in the "CISHELP" window; errors are ignored.
      new CreateEditorXSD().writeXSD();
      byte[] buffer = new byte[1024];
      String xsd = FileManager.readTextFileIntoStringWithLinebreak(Params.getConfigDirectoryWS()+"/xsd/editor.xsd");
      ByteArrayInputStream bais = new ByteArrayInputStream(xsd.getBytes(CISConfig.getInstance().getTextEncoding()));
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ZipOutputStream zos = new ZipOutputStream(baos);
      zos.putNextEntry(new ZipEntry("editor.xsd"));
      int len;
      while ((len = bais.read(buffer)) > 0)
      {
        zos.write(buffer, 0, len);
      }
      zos.closeEntry();
      bais.close();

      String xsda = FileManager.readTextFileIntoStringWithLinebreak(Params.getConfigDirectoryWS()+"/xsd/datatype.xsd");
      bais = new ByteArrayInputStream(xsda.getBytes(CISConfig.getInstance().getTextEncoding()));
      zos.putNextEntry(new ZipEntry("datatype.xsd"));
      while ((len = bais.read(buffer)) > 0)
      {
        zos.write(buffer, 0, len);
      }
      zos.closeEntry();
      bais.close();

      zos.close();
      byte[] xsdZip = baos.toByteArray();
      openPageInTarget(m_sessionContext.getSessionBuffer().addDocument("editor.xsd.zip", xsdZip, "application/zip"), "CISHELP");
    }
    catch (Exception ex)
    {
    }
  }


  public Protocol buildProtocol()
  {
    // Runs an HTML generation first when no protocol exists; it can still be null if that fails.
    if (m_protocol == null)
    {
      onPreviewHTML(m_previewWithRealAdapter==false, false, false);
    }
    return m_protocol;
  }


  public void openInNewBrowserWindow()
  {
    // Opens the published page of this layout.
    openCISPageInNewWindow("/" + m_project + "/" + m_layout + ".html", m_project + "/" + m_layout);
  }


  protected NodeInfo6 findRootTag()
  {
    // Empty tree gives null.
    if (m_nodes.getSize() == 0)
    {
      return null;
    }
    return (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
  }


  public String getlayout()
  {
    return m_layout;
  }


  public String getfileName()
  {
    return m_fileName;
  }


  public String getsourceDirectory()
  {
    return m_sourceDirectory;
  }

  /**
   * One palette group button. Its icon list is built when it is created, from the tags the
   * configuration gives for the group.
   */
  public class MyBLItem extends BUTTONLISTItem
  {
    ICONLISTInfo m_controlIcons = new ICONLISTInfo();
    boolean      m_citPage;


    public ICONLISTInfo getControlIcons()
    {
      return m_controlIcons;
    }

    public MyBLItem(BUTTONLISTInfo a_parent, String a_id, boolean a_citPage)
    {
      super(a_parent, a_id);
      m_citPage = a_citPage;
      prepareIconList();
    }

    public void execute()
    {
      Vector topItems = new Vector();
      Vector bottomItems = new Vector();
      boolean checked = false;
      // Splits all groups after the clicked one. Example: top G1 and bottom G2, G3, G4 with G3
      // clicked give top G1, G2, G3 and bottom G4.
      Object items[] = m_topButtons.getItems();

      for (int i = 0; i < items.length; i++)
      {
        if (checked!=false)
        {
          bottomItems.add(items[i]);
        }
        else
        {
          topItems.add(items[i]);
        }
        if (items[i]==this)
        {
          checked = true;
        }
      }
      items = m_bottomButtons.getItems();
      for (int i = 0; i < items.length; i++)
      {
        if (checked!=false)
        {
          bottomItems.add(items[i]);
        }
        else
        {
          topItems.add(items[i]);
        }
        if (items[i]==this)
        {
          checked = true;
        }
      }

      // Both lists get new items, so each group's icons are built again.
      m_topButtons.clear();
      for (int i = 0; i < topItems.size(); i++)
      {
        MyBLItem value = (MyBLItem) topItems.get(i);
        new MyBLItem(m_topButtons, value.getText(), m_citPage);
      }

      m_bottomButtons.clear();
      for (int i = 0; i < bottomItems.size(); i++)
      {
        MyBLItem value = (MyBLItem) bottomItems.get(i);
        new MyBLItem(m_bottomButtons, value.getText(), m_citPage);
      }

      m_selectedButtonListIem = this;
    }

    protected void prepareIconList()
    {
      // "xmlmenu" tags are skipped, and page groups also skip the XCI controls.
      String tags[] = m_configuration.getSubNodesForTagGroup(getText(), m_topTagName);
      for (int i = 0; i < tags.length; i++)
      {
        String tag = tags[i];
        if ((!tag.startsWith("xmlmenu")))
        {
          if ((!m_citPage) || (!isXCIControl(tag)))
          {
            // Separator entries add a spacer, except at the start of the list.
            if (tag.startsWith("----------"))
            {
              if (i != 0)
              {
                new MyICONLISTItem(m_controlIcons, "DISTANCE", null, null);
              }
            }
            else
            {
              // Tags with a prefix use a colon-free image name, for example "bm:button" gives
              // "ctrlBM_BUTTON.gif", or the extension image when the file is missing; casafo and
              // cisfo tags use their own image and text.
              if (tag.indexOf(":")>=0)
              {
                String tagName = com.zallador.cis.util.StringMgmt.toUpperCase(tag);
                String imageFileName = tagName.replace(':', '_');
                if ((tag.indexOf("casafo")==-1)&&(tag.indexOf("cisfo")==-1))
                {
                  String text = m_configuration.getHelpTextForTag(tag);
                  MyICONLISTItem item = null;
                  if (FileManager.checkIfFileExists(Params.getConfigDirectoryWS()+"controlimages/ctrl" + imageFileName+ ".gif"))
                  {
                    item = new MyICONLISTItem(m_controlIcons, "../cis/config/controlimages/ctrl" + imageFileName + ".gif", tagName, tag);
                  }
                  else
                  {
                    item = new MyICONLISTItem(m_controlIcons, "../HTMLBasedGUI/images/ctrlEXTENSION.gif", tagName, tag);
                  }
                  item.setName(text);
                }
                else
                {
                  String text = m_configuration.getHelpTextForTag(tag);
                  String buttonText = text + " (" + tagName + ")";
                  MyICONLISTItem imageItem = new MyICONLISTItem(m_controlIcons, "../HTMLBasedGUI/images/ctrl" + imageFileName + ".gif", buttonText, tag);
                  imageItem.setName(text);
                }
              }
              else
              {
                String text = m_configuration.getHelpTextForTag(tag);
                String buttonText = text + " (" + com.zallador.cis.util.StringMgmt.toUpperCase(tag) + ")";
                MyICONLISTItem imageItem = new MyICONLISTItem(m_controlIcons, "../HTMLBasedGUI/images/ctrl" + com.zallador.cis.util.StringMgmt.toUpperCase(tag) + ".gif", buttonText, tag);
                imageItem.setName(text);
              }
            }
          }
        }
      }
    }
  }


  /**
   * Attribute tab strip: each category name maps to its own grid.
   */
  public class MyTrabStripInfo extends TABSTRIPInfo
  {
    Hashtable m_categoryAttributes = new Hashtable();

    public void addCategory(String a_name)
    {
      super.addItem(a_name);
      GRIDCollection talbe = new GRIDCollection();
      talbe.setRowCount(m_attributesRowCount);
      m_categoryAttributes.put(a_name, talbe);
    }

    /**
     * A category must be added before its attributes; an unknown category throws an Error naming
     * it.
     */
    public void addAttribute(AttributeInfo6 a_attr, String a_category)
    {
      GRIDCollection values = (GRIDCollection) m_categoryAttributes.get(a_category);
      if (values==null)
      {
        throw new Error(a_category+" "+a_attr.m_attribute);
      }
      values.add(a_attr);
    }

    public GRIDCollection findAttributesForCategory(String a_category)
    {
      return (GRIDCollection) m_categoryAttributes.get(a_category);
    }

    /**
     * Selecting a tab changes the category that getAttributes returns.
     */
    public void reactOnTabSelection(int a_selectedTab)
    {
      m_attributeCategory = findSelectedItem().getName();
    }


    /**
     * Every attribute in every category reads the editor settings again.
     */
    public void reactOnEditorConfigUpdate()
    {
      Enumeration e = m_categoryAttributes.elements();
      while (e.hasMoreElements())
      {
        GRIDCollection table = (GRIDCollection) e.nextElement();
        for (int i = 0; i < table.size(); i++)
        {
          AttributeInfo6 attr = (AttributeInfo6) table.get(i);
          attr.refreshEditorConfigSettings();
        }
      }
    }


    /**
     * Collects all attributes of all categories; the order follows the table, not the tabs.
     */
    public AttributeInfo6[] findAllAttributes()
    {
      Vector allAttrs = new Vector();
      Enumeration e = m_categoryAttributes.elements();
      while (e.hasMoreElements())
      {
        GRIDCollection table = (GRIDCollection) e.nextElement();
        for (int i = 0; i < table.size(); i++)
        {
          allAttrs.add(table.get(i));
        }
      }
      AttributeInfo6[] result = new AttributeInfo6[allAttrs.size()];
      allAttrs.copyInto(result);
      return result;
    }
  }


  /**
   * Palette icon; its drag info is the tag, which reaches the editor through
   * setDroppedControlDragInfo.
   */
  public class MyICONLISTItem extends ICONLISTItem
  {
    public MyICONLISTItem(ICONLISTInfo a_parent, String a_imageName, String a_buttonText, String a_tag)
    {
      super(a_parent, a_imageName, a_buttonText);
      setDragInfo(a_tag);
    }

    /**
     * nothing has to be done, CIS will take care of the drag & drop
     */
    public void execute()
    {
    }
  }


  /**
   * Extension icon in the palette; clicking starts or shows the extension.
   */
  public class ExtensionICONLISTItem extends ICONLISTItem
  {
    IEditorExtension m_extension;

    public ExtensionICONLISTItem(ICONLISTInfo a_parent, IEditorExtension a_extension, String a_imageName, String a_buttonText)
    {
      super(a_parent, a_imageName, a_buttonText);
      setName(a_buttonText);
      m_extension = a_extension;
    }

    /**
     * opens the extension page in the right area, starting the extension if it is not running yet
     */
    public void execute()
    {
      // A running extension is only shown again.
      for (int i = 0; i < m_extensionsRunning.length; i++)
      {
        if (m_extensionsRunning[i]==m_extension)
        {
          openRightArea();
          return;
        }
      }

      String pageName = m_extension.buildPageURL();
      // An extension without a page does nothing.
      if (pageName==null)
      {
        return;
      }

      // Appended at the end, so its strip tab index equals its array position.
      IEditorExtension[] newExts = new IEditorExtension[m_extensionsRunning.length + 1];
      for (int i = 0; i < newExts.length - 1; i++)
      {
        newExts[i] = m_extensionsRunning[i];
      }
      newExts[m_extensionsRunning.length] = m_extension;
      openRightArea();
      m_extensionsRunning = newExts;
      m_extensionPage.showPage(pageName);
      m_extensionStrip.addItem(getText());
    }

    private void openRightArea()
    {
      // Opening the area sets it to 250 pixels and shrinks the editor part to 80 percent.
      m_extensionPageWidth = 250;
      m_leftPartEditor6 = "80%";
    }
  }


  /**
   * Context menu entry that runs its command when selected.
   */
  public class CommandMenuItem extends MENUNODEInfo
  {
    ICommand  m_command;

    CommandMenuItem(String a_text, ICommand a_command)
    {
      super(a_text);
      m_command = a_command;
    }

    public void reactOnSelect()
    {
      m_command.execute();
    }
  }

  /**
   * Menu entry that shows text only; selecting it does nothing.
   */
  public class TextMenuItem extends MENUNODEInfo
  {
    public TextMenuItem(String a_name)
    {
      super(a_name);
    }

    public void reactOnSelect()
    {
      // do nothing
    }
  }
} // end of Model
