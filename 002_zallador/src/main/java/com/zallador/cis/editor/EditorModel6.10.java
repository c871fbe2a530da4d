package com.zallador.cis.editor;

import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.gui.generate.SimpleAttributeList;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.util.XCIPageUtil;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IErrorReactionAdapter;
import com.zallador.cis.server.InteractionModel;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.SUBCISPAGEInfo;
import com.zallador.cis.server.util.TEXTGRIDCollection;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.workplace.ErrorReactionAdapter;
import java.util.Hashtable;
import java.util.List;

public class EditorModel6 extends Adapter implements IEditor, IEditorConfigListener, IControlWizardOpener, IEditorHistory, IExtensionPoint {

  static String MLAPP = "CIS_EDIT";
  TREECollection m_headerMenu = new TREECollection();
  TREECollection m_nodes = new TREECollection();
  NODEInfo m_lastSelectedNode;
  boolean m_changeHappened = false;
  Protocol m_protocol;
  String m_xmlString;
  String m_logString;
  String m_project;
  String m_layout;
  String m_fileName;
  String m_sourceDirectory;
  String m_subPageURL;
  boolean m_refreshSubPage;
  String m_previewTempSessionId;
  EditorViewCoding6Adapter m_codeView;
  boolean m_showErrorReactionPage;
  MyTrabStripInfo m_attributeCategories = new MyTrabStripInfo();
  int m_generatorType = 0;
  IEditorValidValuesProvider m_validValuesProvider;
  Hashtable m_dynamicValueHelpIndicators = new Hashtable();
  Hashtable m_controlImages = new Hashtable();
  int m_extensionPageWidth = 0;
  SUBCISPAGEInfo m_extensionPage = new SUBCISPAGEInfo();
  int m_selectedTabIndex;
  boolean m_previewWithRealAdapter = true;
  String m_leftPartEditor6;
  String m_subHTMLPreviewURL;


  public void openIdValueCombo() {
    Object parentObj = this;
    // differenciate between properties (model prop, value prop, ...)
    if (m_fieldProperty.indexOf('[')>=0 || m_fieldProperty.indexOf('.')>=0) {
      // path expression
      parentObj = InteractionModel.findAccessPathInfo(m_fieldProperty, this).m_object;
    }

    AttributeInfo6 attri = null;
    if (parentObj instanceof AttributeInfo6) attri = (AttributeInfo6) parentObj;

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
      // Formula and validation rule popups need a selected node whose "valueprop" attribute has a
      // value. Otherwise they return without opening anything, reporting an error for a missing
      // value.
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
      setPopupFeatures(-1, -1, 650, 239, "reziable:yes");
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
      setPopupFeatures(-1, -1, 600, 240, "reziable:yes");
      openPopup("/HTMLBasedGUI/com.zallador.cis.editor.validationruleseditor.html");
    } else {
      // generic IdValueCombo
      super.openIdValueCombo();
    }
  }

  String findJavaClassFileName() {
    List nodes = m_nodes.findListOfTreeNodes();
    for(int i=0;i<nodes.size();i++) {
      NodeInfo6 node = (NodeInfo6) nodes.get(i);
      if (node.getTagName()!=null && (node.getTagName().equalsIgnoreCase("page") || node.getTagName().equalsIgnoreCase("pgcontaineryyy") || node.getTagName().equalsIgnoreCase("natpage") || node.getTagName().equals("cisfo:foppage2") || node.getTagName().equals("casafo:foppage2"))) {
        AttributeInfo6[] atts = node.findAttributes();
        for(int j=0;j<atts.length;j++) {
          // The first model, objectclass or xciname attribute in attribute order decides the class
          // name. A natpage without one falls back to the layout name.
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
    for(int i=0;i<nodes.size();i++) {
      NodeInfo6 node = (NodeInfo6) nodes.get(i);
      if (node.getTagName()!=null && (node.getTagName().equals("page") || node.getTagName().equals("pgcontaineryyy") || node.getTagName().equals("cisfo:foppage2") || node.getTagName().equals("casafo:foppage2"))) {
        AttributeInfo6[] atts = node.findAttributes();
        for(int j=0;j<atts.length;j++) {
          if (atts[j].m_attribute!=null && (atts[j].m_attribute.equals("translationreference") || atts[j].m_attribute.equals("pagename"))) {
            if (atts[j].m_value!=null) {
              String name = atts[j].m_value.trim();
              // ".html" is stripped before ".csv", so "orders.html" gives "orders" and
              // "orders.csv.html" also gives "orders". Only the first translationreference or
              // pagename attribute counts, and if its value is null the result is null without
              // looking further.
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
    // A source directory starting with "." is relative to the application directory. The two
    // strings are joined as they are, with no separator added.
    if (m_sourceDirectory!=null && m_sourceDirectory.startsWith(".")) {
      return Params.getApplicationDirectoryName(m_project) + m_sourceDirectory;
    } else {
      return m_sourceDirectory;
    }
  }

  /**
   * Selects the first page, natpage or pgcontaineryyy node in tree order.
   */
  public void selectPageTag() {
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
   * Selects the first node in tree order with a textid attribute equal to textid.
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
   * Depth first: descendants are searched before the node itself, and the first node with an
   * attribute value equal to value is returned.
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
   * Selects the first node in tree order that has an attribute with both the given data type and
   * the given value. Nothing happens if none matches.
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
    try {
      ClassLoader clazzLoader = this.getClass().getClassLoader();
      // prefer the class loader of the current interaction session
      if (InteractionSessionMgrFactory.isAlive()) {
        clazzLoader = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
      }
      Class clazz = Class.forName(packageName, false, clazzLoader);
      IEditorPlugin editorPlugin = (IEditorPlugin) clazz.newInstance();
      return editorPlugin;
    } catch (Exception e) {
      throw new DelegateError(e);
    }
  }

  private String findControlLibraryNameOfRootNode() {
    // An empty tree has no root node, so no library name.
    if (m_nodes.getSize()==0) return "";

    String tagName = ((NodeInfo6) m_nodes.getItems()[0]).m_tagName;
    // indexOf > 0 requires a prefix before the colon, so "cisfo:page" gives "cisfo", while ":page"
    // and "page" give "".
    if (tagName!=null && tagName.indexOf(":")>0) {
      return tagName.substring(0, tagName.indexOf(":"));
    } else {
      return "";
    }
  }

  private void showErrorReactionPage(Throwable exception) {
    ServerLog.appendException(exception);
    // The exception is logged before the error page is prepared. The flag then routes
    // getSubPageSessionId to this model's own session.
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
    // Requires at least one node in the tree. The parameters are written only when the root is a
    // wsdlpage.
    NodeInfo6 rootNode = ((NodeInfo6) m_nodes.findListOfTreeNodes().get(0));
    if (rootNode.m_tagName.equals("wsdlpage")) {
      rootNode.setAttribute("wsdlurl", wsdlurl);
      rootNode.setAttribute("service", service);
      rootNode.setAttribute("port", port);
      rootNode.setAttribute("operation", operation);
    }
  }

  public String getLeftPartEditor6() {
    // Without an extension page width, the left part takes the full width.
    if (m_extensionPageWidth!=0) {
      return m_leftPartEditor6;
    } else {
      return "100%";
    }
  }

  public void setLeftPartEditor6(String width) {
    // A width is stored only when an extension page is shown. Otherwise the left part is reset to
    // "100%".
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
    // The error page and tabs other than 0 run in this model's own session. Tab 0 shows the
    // preview in its temporary session.
    if (m_showErrorReactionPage) {
      return findSessionId();
    } else if (m_selectedTabIndex==0) {
      return m_previewTempSessionId;
    } else {
      return findSessionId();
    }
  }

  public String getTitlebar() {
    if (m_fileName!=null) {
      // lastIndexOf returns -1 when there is no '/', so the whole name is shown. "pages/a.xml"
      // shows "a.xml".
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
    // Returns null, not an empty array, when there is no provider or no dynamic help for this
    // input.
    if (m_validValuesProvider==null || checkIfDynamicHelpExists(datatype, inputName)==false) {
      return null;
    }
    SimpleAttributeList nodeAttrs = new SimpleAttributeList();
    AttributeInfo6[] atts = m_attributeCategories.findAllAttributes();
    for(int i=0;i<atts.length;i++) {
      AttributeInfo6 att = atts[i];
      // Only attributes with a non-empty value are passed to the provider.
      if (att.m_value==null || att.m_value.length()==0) continue;
      nodeAttrs.addAttribute(att.m_attribute, att.m_value);
    }
    return m_validValuesProvider.findValidValuesFor(m_project, m_layout, datatype, inputName, nodeAttrs);
  }


  private String createPreviewXML(boolean isFakeInterToolbox, boolean isFakeInterNatPage, boolean isPreviewControlDisabled) {
    // The dirty flag is saved here and written back before the XML is generated, so building a
    // preview leaves the layout's changed state exactly as it was before the preview.
    boolean dirtyAfterPreview = m_changeHappened;

    // generate actual nodes
    List nodes = m_nodes.findListOfTreeNodes();
    NodeInfo6[] previewNodes = new NodeInfo6[nodes.size()];
    for(int i=0;i<nodes.size();i++) {
      previewNodes[i] = ((NodeInfo6)nodes.get(i));

      // In a fake toolbox preview, page, pgcontaineryyy and natpage nodes are rewritten. In a fake
      // nat page preview, only natpage nodes are rewritten. All other nodes go into previewNodes
      // unchanged.
      if (isFakeInterToolbox || (isFakeInterNatPage && previewNodes[i].m_tagName.equals("natpage"))
          ) {
        String modelAttName = "model";
        if (previewNodes[i].m_tagName.equals("page") || previewNodes[i].m_tagName.equals("pgcontaineryyy") ||
            previewNodes[i].m_tagName.equals("natpage")
            ) {

          if (previewNodes[i].m_tagName.equals("natpage")) {
            // A natpage names its model through the "xmlns:njx" attribute rather than "model", so
            // that attribute is the one the fake toolbox preview replaces.
            modelAttName = "xmlns:njx";
          }
          // The preview attributes below are set on the node returned by cloneNodeInfo and stored
          // only in previewNodes. The entry in m_nodes is left in place, so the editor tree does
          // not keep the preview settings.
          previewNodes[i] = previewNodes[i].cloneNodeInfo();
          previewNodes[i].setAttribute("visiblevalueifundefined", "true");
          if (isPreviewControlDisabled) {
            previewNodes[i].setAttribute("previewcontrolstate", "0");
            }
          else {
            previewNodes[i].setAttribute("previewcontrolstate", "1");
            }
          // Only the fake toolbox preview swaps the model for DummyAdapter, and only the first
          // attribute with the matching name is replaced. A fake nat page preview keeps its real
          // model value.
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
    // The dummy preview is hidden only for generator type 2.
    return m_generatorType!=2;
  }


  /**
   * An image exists only when a non-null entry is registered under the control node name.
   */
  public boolean checkIfControlImageExists(String controlNodename) {
    return m_controlImages.get(controlNodename)!=null;
  }

}
