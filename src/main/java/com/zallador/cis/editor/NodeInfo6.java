/*
 * Represents one node of an editor tree. Each node holds its tag, the attributes and valid child
 * tags read from a Configuration, and a link to the EditorModel6 that owns the tree. The class
 * builds popup menus (TREECollection) for context clicks, drag targets and drops. Its inner menu
 * item classes, CommandMenuItem, OnDropCommand, MenuItem and TextMenuItem, call back into the
 * editor when the user picks an entry. A drop arrives as drop info from the parent class. It is
 * either a bare tag name, which is checked and inserted as a child, a sibling or inside a wrapper,
 * or an XML string parsed with SAX by DropInfoParserListener. Attribute and sub-node arrays are
 * filled by the public constructors through generateAttributes; cloneNodeInfo copies them by hand.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.util.MENUNODEInfo;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.util.StringMgmt;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class NodeInfo6 extends NODEInfo {

  /**
   * Selection flag kept only on this object; setSelected writes it and getSelected reads it.
   */
  boolean m_selected = false;
  /**
   * Used for the icon path, the display text, configuration lookups and drop checks. setTagName
   * replaces it without rebuilding m_attributes or m_validSubNodes.
   */
  String m_tagName;
  String m_topTagName; // tag name of the control (first element in the control)
  /**
   * Depth stored with the node. Nodes created during a drop get this value plus one for each
   * wrapper level between them and this node.
   */
  int m_hierarchyLevel;
  /**
   * One entry per configured attribute name, in configuration order. A name listed twice shares
   * one AttributeInfo6 object. setAttributeAttributeInternally grows the array by one for each
   * unknown name.
   */
  AttributeInfo6[] m_attributes;
  AttributeInfo6[] m_codeAttributes;
  AttributeInfo6[] m_textAttributes;
  /**
   * Cached child tags, built from the configuration with m_topTagName in generateAttributes. An
   * empty array marks an end node (opened state 2). cloneNodeInfo gives the clone the same array
   * object, so selection flags set by MenuItem are seen by both nodes.
   */
  SubNodeInfo[] m_validSubNodes;
  Configuration m_configuration;
  EditorModel6 m_editor;
  /**
   * Plain number set through setGenerationId and read through findGenerationId; nothing in this
   * class derives it.
   */
  int m_generationId;
  /**
   * Icon path chosen in the public constructor. cloneNodeInfo copies it, so a clone keeps the icon
   * even if its tag is later renamed.
   */
  String m_imageURL;
  boolean m_isNewNode = true;
  /**
   * Only read in findValidSubNodesFor, and only when the node's tag is NATPAGE, to choose the
   * three-argument sub-node lookup.
   */
  boolean m_isResponsivePage = false;
  int m_bootstrapversion = 4;

  Vector m_dropRules = new Vector();
  /**
   * Copied by cloneNodeInfo and exposed through setCopyRoot and isCopyRoot.
   */
  private boolean m_copyRoot = false;

  /**
   * Stays null until addXMLComment runs. cloneNodeInfo copies the list into a new Vector, and the
   * XMLComment entries themselves are shared because their fields are final.
   */
  Vector<XMLComment> m_xmlComments;

  /**
   * Set to null on every dragged item after CommandMenuItem runs a DD_COPY or DD_MOVE command.
   */
  public TREECollection m_contextMenu;
  /**
   * Separate from the inherited drop info (getDropInfo/setDropInfo), which is what the drop
   * handlers read. This field is only reachable through setDragInfo and getDragInfo.
   */
  String m_dragInfo;

  /**
   * Find a node by a location of tag names separated by /
   */
  private NodeInfo6 findDropLocation(String complexLocation) {
    // Each path segment is matched against every node in the flat tree list, not against the
    // children of the previous match. The result is therefore the last node in list order whose
    // tag equals the final segment, provided every earlier segment matched some node anywhere.
    // Example: "page/field" returns the last "field" node as long as some "page" node exists.
    NodeInfo6 returnValue = null;
    // Slashes become semicolons so the path can be decoded as one semicolon-separated list. If
    // decoding yields no segments, the loop does not run and null is returned.
    String[] location = CSVManager.decodeString(StringMgmt.replaceInString("/", ";", complexLocation));
    for (int i = 0; i < location.length; i++) {
      // Try to find the control via the tagname in the list
      List list = m_editor.m_nodes.findListOfTreeNodes();
      boolean found = false;
      for (int j = 0; j < list.size(); j++) {
        NodeInfo6 node = (NodeInfo6) list.get(j);
        // The comparison is exact and case-sensitive, unlike the attribute lookups, which ignore
        // case.
        if (node.m_tagName.equals(location[i])) {
          found = true;
          returnValue = node;
        }
      }
      // No node carries this tag name
      if (!found)
        return null;
    }
    return returnValue;
  }

  /**
   * Records a comment with the given level as its position, creating the list on first use.
   */
  void addXMLComment(int level, String text) {
    if (m_xmlComments == null)
      m_xmlComments = new Vector<XMLComment>();

    m_xmlComments.add(new XMLComment(level, text));
  }

  /**
   * Same as the full constructor with a null top tag. Configuration lookups in generateAttributes
   * then receive null for the control's first element.
   */
  public NodeInfo6(String tagName, int hierarchyLevel, Configuration configuration, EditorModel6 editor) {
    this(tagName, null, hierarchyLevel, configuration, editor);
  }

  public NodeInfo6(String tagName, String topTagName, int hierarchyLevel, Configuration configuration,
      EditorModel6 editor) {
    // m_tagName, m_configuration and m_editor must be assigned before generateAttributes runs,
    // because it reads all three and hands the editor to every AttributeInfo6 it creates.
    super(tagName);
    m_tagName = tagName;
    m_topTagName = topTagName;
    m_configuration = configuration;
    m_editor = editor;
    m_hierarchyLevel = hierarchyLevel;

    generateAttributes(m_topTagName);
    // Default icon name is "ctrl" plus the uppercased tag. A tag the configuration does not treat
    // as a CIS control falls back to the generic HTML icon on the next line.
    m_imageURL = "../HTMLBasedGUI/images/ctrl" + StringMgmt.toUpperCase(m_tagName) + ".gif";
    if (!m_configuration.isCISControl(tagName))
      m_imageURL = "../HTMLBasedGUI/images/ctrlHTML.gif";

    // Extensions controls
    int pos = m_tagName.indexOf(":");
    // pos > 0 requires a prefix of at least one character, so a tag starting with ":" keeps the
    // earlier icon. Example: "bmobile:row" gives ns "bmobile" and name "row". The icon file then
    // becomes "ctrlBMOBILE_ROW.gif" in the control image folder if the editor reports it exists,
    // and the extension icon otherwise. This branch overrides the HTML fallback above.
    if (pos > 0) {
      String ns = m_tagName.substring(0, pos);
      String name = m_tagName.substring(pos + 1, m_tagName.length());

      // Both prefixes map to the same CISFO icon set. Example: "casafo:date" yields
      // ".../ctrlCISFO_DATE.gif".
      if (ns.equalsIgnoreCase("cisfo") || ns.equalsIgnoreCase("casafo"))
        m_imageURL = "../HTMLBasedGUI/images/ctrl" + StringMgmt.toUpperCase("cisfo") + "_"
            + StringMgmt.toUpperCase(name) + ".gif";
      else {
        String fileName = "ctrl" + StringMgmt.toUpperCase(ns) + "_" + StringMgmt.toUpperCase(name) + ".gif";
        m_imageURL = "../cis/config/controlimages/" + fileName;
        if (!(m_editor.checkIfControlImageExists(fileName)))
          m_imageURL = "../HTMLBasedGUI/images/ctrlEXTENSION.gif";
      }
    }
    m_isNewNode = true;
  }

  /**
   * The constructor for internal use, invoked by cloneNodeInfo
   */
  private NodeInfo6(String tagName) {
    // Leaves every field other than the tag at its default and does not call generateAttributes.
    // cloneNodeInfo must assign attributes, sub-nodes, editor and configuration before the node is
    // used.
    super(tagName);
  }

  /**
   * Popup menu for nodes.
   */
  public void showNodePopupMenu() {
    // Context menu without refresh flag and without a title entry.
    showNodePopupMenu(false, false);
  }

  /**
   * Popup menu for nodes.
   */
  public void showNodePopupMenu(boolean withRefresh, boolean alsoTitle) {

    try {
      // If the editor rejects the current multi-selection, the exception is reported and no menu
      // is shown at all.
      m_editor.checkMultiSelection();
    } catch (CIAppException e) {
      m_editor.outputApplicationException(e);
      return;
    }
    TREECollection menu = new TREECollection();
    NODEInfo[] selectedItems = m_editor.findSelectedItems();
    if (selectedItems.length > 1) // Multi edit
    {
      // Level 0 is the root. If any selected item is at level 0, Cut and Remove are left out.
      // Example: selected levels {2, 0} give minLevel 0, so only Copy and a separator remain.
      int minLevel = Integer.MAX_VALUE;
      for (int i = 0; i < selectedItems.length; i++) {
        if (selectedItems[i].getLevel() < minLevel)
          minLevel = selectedItems[i].getLevel();
      }
      if (minLevel != 0)
        menu.addTopNode(
            new CommandMenuItem("Cut", "../HTMLBasedGUI/images/cut.gif", "CUT", this, null, withRefresh), true);
      menu.addTopNode(new CommandMenuItem("Copy", "../HTMLBasedGUI/images/copy.gif", "COPY", this), true);
      if (minLevel != 0) {
        menu.addTopNode(new TextMenuItem("&SEPARATOR", null), true);
        menu.addTopNode(new CommandMenuItem("Remove", "../HTMLBasedGUI/images/remove.gif", "REMOVE", this), true);
      }
      menu.addTopNode(new TextMenuItem("&SEPARATOR", null), true);
    } else // Non multi edit
    {
      // 2: end node
      if (this.getOpened() != 2 && !alsoTitle) {
        // The first-subnode and last-subnode submenus use a fresh configuration lookup through
        // findValidSubNodesFor, not the cached m_validSubNodes.
        TextMenuItem topItem = new TextMenuItem("Add as first Subnode",
            "../HTMLBasedGUI/images/newTopSubNode.gif");
        menu.addTopNode(topItem, false);
        addSubNodes(menu, this, topItem, true, findValidSubNodesFor(this), false);
        TextMenuItem bottomItem = new TextMenuItem("Add as last Subnode",
            "../HTMLBasedGUI/images/newBottomSubNode.gif");
        menu.addTopNode(bottomItem, false);
        addSubNodes(menu, this, bottomItem, false, findValidSubNodesFor(this), false);
        menu.addTopNode(new TextMenuItem("&SEPARATOR", null), true);
      }
      // add side node
      if (this.getLevel() != 0 && !alsoTitle) {
        // The parent must exist since it is not a root node
        TextMenuItem topItem = new TextMenuItem("Add as preceding Sidenode",
            "../HTMLBasedGUI/images/newTopSideNode.gif");
        menu.addTopNode(topItem, false);
        // Side nodes must be valid children of this node's parent, so the parent's list is
        // computed once and used for both the preceding and the subsequent submenu.
        SubNodeInfo[] validSubNodes = findValidSubNodesFor(m_editor.findParentNode(this));
        addSubNodes(menu, this, topItem, true, validSubNodes, true);
        TextMenuItem bottomItem = new TextMenuItem("Add as subsequent Sidenode",
            "../HTMLBasedGUI/images/newBottomSideNode.gif");
        menu.addTopNode(bottomItem, false);
        addSubNodes(menu, this, bottomItem, false, validSubNodes, true);
        menu.addTopNode(new TextMenuItem("&SEPARATOR", null), true);
      }
      if (alsoTitle) {
        // The title entry uses the same "&"-prefixed text convention as the separator entries,
        // followed by the uppercased tag.
        menu.addTopNode(new TextMenuItem("&TITLE" + StringMgmt.toUpperCase(m_tagName), null), true);
      }
      menu.addTopNode(
          new CommandMenuItem("Cut", "../HTMLBasedGUI/images/cut.gif", "CUT", this, null, withRefresh), true);
      menu.addTopNode(new CommandMenuItem("Copy", "../HTMLBasedGUI/images/copy.gif", "COPY", this), true);
      // Paste entries are only offered for a single selection. The buffer is checked once with the
      // selected node as the new parent, and once with this node's parent for sibling pastes.
      // initBufferForPaste is called again for each check.
      if (selectedItems.length == 1) {
        if (m_editor.canPasteBuffer((NodeInfo6) selectedItems[0], m_editor.initBufferForPaste(), false)) {
          menu.addTopNode(new CommandMenuItem("Paste as first Subnode", "../HTMLBasedGUI/images/pasteTop.gif",
              "PASTEFIRST", this, null, withRefresh), true);
          menu.addTopNode(new CommandMenuItem("Paste as last Subnode", "../HTMLBasedGUI/images/pasteBottom.gif",
              "PASTELAST", this, null, withRefresh), true);
        }
        if (m_editor.canPasteBuffer(m_editor.findParentNode(this), m_editor.initBufferForPaste(), false)) {
          menu.addTopNode(new CommandMenuItem("Paste as preceding Sidenode", "../HTMLBasedGUI/images/pasteTop.gif",
              "PASTEBEFORE", this, null, withRefresh), true);
          menu.addTopNode(new CommandMenuItem("Paste as subsequence Sidenode",
              "../HTMLBasedGUI/images/pasteBottom.gif", "PASTEAFTER", this, null, withRefresh), true);
        }
      }
      // The root cannot be removed, so Remove and its separator are only added below level 0.
      if (getLevel() != 0) {
        menu.addTopNode(new TextMenuItem("&SEPARATOR", null), true);
        menu.addTopNode(new CommandMenuItem("Remove", "../HTMLBasedGUI/images/remove.gif", "REMOVE", this, null,
            withRefresh), true);
      }
      // Only "field" nodes (matched ignoring case) get the validation rule and formula entries;
      // CommandMenuItem handles both through the VALIDATIONRULES and FORMULAS commands.
      if (m_tagName.equalsIgnoreCase("field")) {
        menu.addTopNode(new TextMenuItem("&SEPARATOR", null), true);
        menu.addTopNode(
            new CommandMenuItem(m_editor.replaceLiteral(EditorModel6.MLAPP, "vreContextmenuText"), "",
                "VALIDATIONRULES", this), true);
        menu.addTopNode(new CommandMenuItem("Formula Editor", "", "FORMULAS", this), true);
      }

      // The Properties wizard entry is left out when the editor is an EclipseEditorModel6.
      if (!(m_editor instanceof EclipseEditorModel6)) {
        menu.addTopNode(new TextMenuItem("&SEPARATOR", null), true);
        menu.addTopNode(
            new CommandMenuItem("Properties", "../HTMLBasedGUI/images/helpiconsmall.gif", "WIZZARD", this),
            true);
      }
      // Open-all and close-all only make sense for nodes that can have children, and are also left
      // out in title mode.
      if (this.getOpened() != 2 && !alsoTitle) {
        menu.addTopNode(new TextMenuItem("&SEPARATOR", null), true);
        menu.addTopNode(
            new CommandMenuItem("Open all Subnodes", "../HTMLBasedGUI/images/xmlopened.gif", "OPENSUBTREE", this),
            true);
        menu.addTopNode(
            new CommandMenuItem("Close all Subnodes", "../HTMLBasedGUI/images/xmlclosed.gif", "CLOSESUBTREE", this),
            true);
      }
    }
    m_editor.showPopupMenu(menu);
  }

  /**
   * Popup menu for the drag target.
   */
  public boolean showNodePopupMenuDragTarget() {
    // The selected nodes are the items being dragged onto this node.
    NODEInfo[] dragItems = m_editor.findSelectedItems();
    //
    // check the level of items
    //
    int minLevel = Integer.MAX_VALUE;
    // Keeps only the items at the shallowest level. A smaller level resets the vector, and deeper
    // items are skipped. Example: levels [3, 2, 2, 4] leave the two level-2 items.
    Vector v = new Vector(); // Keep only the items on the lowest level
    for (int i = 0; i < dragItems.length; i++) {
      if (dragItems[i].getLevel() < minLevel) {
        minLevel = dragItems[i].getLevel();
        v = new Vector();
      }
      if (dragItems[i].getLevel() == minLevel)
        v.add(dragItems[i]);
    }
    NODEInfo[] newDragItems = new NODEInfo[v.size()];
    v.copyInto(newDragItems);
    dragItems = newDragItems;
    try {
      // The multi-selection check runs against the editor's selection, not against the filtered
      // array built above.
      m_editor.checkMultiSelection();
    } catch (CIAppException e) {
      m_editor.outputApplicationException(e);
      return false;
    }
    //
    // Check if target and dragItems are the same
    //
    for (int i = 0; i < dragItems.length; i++) {
      // Compared by reference, so only the very same node object counts as dropping onto itself.
      if (dragItems[i] == (NODEInfo) this) {
        m_editor.outputApplicationException(
            new CIAppException("CIS_EDIT", "errorDragTargetEqualsDragItem", dragItems[i].getText()));
        return false;
      }
    }
    //
    // Check the ability of the target node to accept the items
    //
    boolean isSideNode = this.getOpened() == 2;
    for (int i = 0; i < dragItems.length; i++) {
      NODEInfo node = dragItems[i];
      if (isSideNode) {
        if (!checkIfValidSideNode(node)) {
          m_editor.outputApplicationException(
              new CIAppException("CIS_EDIT", "errorSideNodeNotAccept", dragItems[i].getText()));
          return false;
        }
      } else {
        if (!checkIfValidSubNode(node)) {
          m_editor.outputApplicationException(
              new CIAppException("CIS_EDIT", "errorUpperNodeNotAccept", dragItems[i].getText()));
          return false;
        }
      }
    }
    //
    // All fine. Display the menu.
    //
    TREECollection menu = new TREECollection();
    if (isSideNode) {
      menu.addTopNode(
          new CommandMenuItem("Add a Copy in front of Node", "../HTMLBasedGUI/images/copyTop.gif",
              "DD_COPYFIRST", this, m_editor.getSelectedNodes()),
          true);
      menu.addTopNode(
          new CommandMenuItem("Add a Copy behind Node", "../HTMLBasedGUI/images/copyBottom.gif",
              "DD_COPYLAST", this, m_editor.getSelectedNodes()),
          true);
      menu.addTopNode(
          new CommandMenuItem("Move Item in front of Node", "../HTMLBasedGUI/images/moveTop.gif",
              "DD_MOVEFIRST", this, m_editor.getSelectedNodes()),
          true);
      menu.addTopNode(
          new CommandMenuItem("Move Item behind Node", "../HTMLBasedGUI/images/moveBottom.gif",
              "DD_MOVELAST", this, m_editor.getSelectedNodes()),
          true);
    } else {
      menu.addTopNode(
          new CommandMenuItem("Add a Copy as first Subnode", "../HTMLBasedGUI/images/copyTop.gif",
              "DD_COPYFIRST", this, m_editor.getSelectedNodes()),
          true);
      menu.addTopNode(
          new CommandMenuItem("Add a Copy as last Subnode", "../HTMLBasedGUI/images/copyBottom.gif",
              "DD_COPYLAST", this, m_editor.getSelectedNodes()),
          true);
      menu.addTopNode(
          new CommandMenuItem("Move Item to be first Subnode", "../HTMLBasedGUI/images/moveTop.gif",
              "DD_MOVEFIRST", this, m_editor.getSelectedNodes()),
          true);
      menu.addTopNode(
          new CommandMenuItem("Move Item to be last Subnode", "../HTMLBasedGUI/images/moveBottom.gif",
              "DD_MOVELAST", this, m_editor.getSelectedNodes()),
          true);
    }
    m_editor.showPopupMenu(menu);
    return true;
  }

  /**
   * Builds the drop menu without showing it. For copies, BEFORE/AFTER commands go to
   * dragAndDropSideNode and FIRST/LAST to dragAndDrop, in CommandMenuItem. The move variants
   * follow the same split.
   */
  public TREECollection buildDragNDropContextMenu(NodeInfo6[] dragItems, boolean isCopy) {
    TREECollection menu = new TREECollection();
    if (isCopy) {
      menu.addTopNode(
          new CommandMenuItem("Add a Copy in front of Node", "../HTMLBasedGUI/images/copyTop.gif",
              "DD_COPYBEFORE", this, dragItems),
          true);
      menu.addTopNode(
          new CommandMenuItem("Add a Copy behind Node", "../HTMLBasedGUI/images/copyBottom.gif",
              "DD_COPYAFTER", this, dragItems),
          true);
      menu.addTopNode(
          new CommandMenuItem("Add a Copy as first Subnode", "../HTMLBasedGUI/images/copyTop.gif",
              "DD_COPYFIRST", this, dragItems),
          true);
      menu.addTopNode(
          new CommandMenuItem("Add a Copy as last Subnode", "../HTMLBasedGUI/images/copyBottom.gif",
              "DD_COPYLAST", this, dragItems),
          true);
    } else {
      menu.addTopNode(
          new CommandMenuItem("Move Item in front of Node", "../HTMLBasedGUI/images/moveTop.gif",
              "DD_MOVEBEFORE", this, dragItems),
          true);
      menu.addTopNode(
          new CommandMenuItem("Move Item behind Node", "../HTMLBasedGUI/images/moveBottom.gif",
              "DD_MOVEAFTER", this, dragItems),
          true);
      menu.addTopNode(
          new CommandMenuItem("Move Item to be first Subnode", "../HTMLBasedGUI/images/moveTop.gif",
              "DD_MOVEFIRST", this, dragItems),
          true);
      menu.addTopNode(
          new CommandMenuItem("Move Item to be last Subnode", "../HTMLBasedGUI/images/moveBottom.gif",
              "DD_MOVELAST", this, dragItems),
          true);
    }
    return menu;
  }

  public boolean checkIfValidSideNode(NODEInfo inNodeInfo) {
    // A node fits beside this one when the parent's cached child tags contain one with the same
    // control root as the node's tag. The root has no parent, so nothing fits beside it. The cast
    // throws ClassCastException for any NODEInfo that is not a NodeInfo6.
    NodeInfo6 nodeInfo = (NodeInfo6) inNodeInfo;
    boolean found = false;
    String collectionTagName = nodeInfo.getTagName();
    NodeInfo6 collectionParentNode = m_editor.findParentNode(this);
    if (collectionParentNode == null)
      return false;

    // Uses the parent's cached m_validSubNodes, not a fresh configuration lookup.
    SubNodeInfo[] subNodeInfo = collectionParentNode.findValidSubNodes();
    for (int q = 0; q < subNodeInfo.length; q++) {
      if (m_editor.checkIfSameControlRoot(subNodeInfo[q].getTagName(), collectionTagName)) {
        found = true;
        break;
      }
    }
    return found;
  }

  public boolean checkIfValidSubNode(NODEInfo inNodeInfo) {
    NodeInfo6 nodeInfo = (NodeInfo6) inNodeInfo;
    String collectionTagName = nodeInfo.getTagName();
    // Only the tag of the given node matters; its attributes and children are not looked at.
    return checkIfValidSubNode(collectionTagName);
  }

  boolean checkIfValidSubNode(String collectionTagName) {
    // Scans this node's cached child tags for one with the same control root. An end node's empty
    // list always gives false.
    boolean found = false;
    SubNodeInfo[] subNodeInfo = findValidSubNodes();
    for (int q = 0; q < subNodeInfo.length; q++) {
      if (m_editor.checkIfSameControlRoot(subNodeInfo[q].getTagName(), collectionTagName)) {
        found = true;
        break;
      }
    }
    return found;
  }

  // Check if nested control, like ITR, fits into this control
  public boolean checkIfValidSubNodeWithBetweenLevel(String collectionTagName, String nestedTagName) {
    if (!checkIfValidSubNode(nestedTagName))
      return false;

    // Throwaway probe node built only to learn which children the nested tag accepts. Its
    // constructor still runs generateAttributes and the icon lookup. Example: with "field" and
    // "itr", the result is true when this node accepts itr and an itr accepts field.
    NodeInfo6 middle = new NodeInfo6(nestedTagName, m_topTagName, 0, m_configuration, m_editor);
    return middle.checkIfValidSubNode(collectionTagName);
  }

  // For instance :
  // "onv:layoutdefchoicelist -> "onv:layoutdefchoice" -> "onv:layoutdefselectiontext"

  // collectionTagName -> List(ParentN, ParentN-1, ..., ParentFirst)
  public boolean checkIfValidSubNodeWithBetweenLevels(String collectionTagName, List<String> parents) {
    // Recurses one wrapper level at a time. Example with parents ["bmobile:row", "bmobile:col"]
    // and tag X: first this must accept row and row must accept col. Then a row probe is called
    // with ["bmobile:col"], which checks that row accepts col and col accepts X. An empty list
    // gives false.
    if (parents.size() > 1) {
      boolean found = checkIfValidSubNodeWithBetweenLevel(parents.get(1), parents.get(0));
      if (found) {
        // Each deeper probe inherits this node's m_topTagName, so every level is resolved in the
        // same control context.
        NodeInfo6 top = new NodeInfo6(parents.get(0), m_topTagName, 0, m_configuration, m_editor);
        return top.checkIfValidSubNodeWithBetweenLevels(collectionTagName,
            parents.subList(1, parents.size()));
      }
      return false;
    } else if (parents.size() == 1)
      return (checkIfValidSubNodeWithBetweenLevel(collectionTagName, parents.get(0)));
    return false;
  }

  private void addSubNodes(TREECollection menu, NodeInfo6 nodeInfo, MENUNODEInfo parentMenuItem, boolean isFirst,
      SubNodeInfo[] validSubNodes, boolean isSideNode) {
    // Entries before the first header go straight under parentMenuItem. A header and its
    // continuation items are all added under parentMenuItem too, so they appear as siblings.
    MENUNODEInfo currentMenuItem = parentMenuItem;
    int nodeCtr = 0;
    for (int i = 0; i < validSubNodes.length; i++) {
      String tagName = validSubNodes[i].getTagName();
      // indexOf(...) > 0 ignores a match at position 0. The first tag containing "Deprecated"
      // after its first character ends the whole list, so every later tag is skipped too.
      if (tagName.indexOf("Deprecated") > 0)
        break;
      // Exclude some widgets on CIT pages
      if (m_editor.m_citPage)
        if ((tagName.indexOf("Composer") >= 0) || tagName.startsWith("xci"))
          continue;

      // Tags starting with ten dashes are group headers, labelled with the text after the first
      // blank. Example: "---------- Layout" becomes "Layout". A header without a blank keeps the
      // whole string, and the counter restarts for the new group.
      if (tagName.startsWith("----------")) {
        String tag = tagName;
        int blankPos = tag.indexOf(' ');
        if (blankPos > 0)
          tag = tag.substring(blankPos + 1, tag.length());
        currentMenuItem = new TextMenuItem(tag, "../HTMLBasedGUI/images/fileclosed.gif");
        menu.addSubNode(currentMenuItem, parentMenuItem, false, false);
        nodeCtr = 0;
      } else {
        nodeCtr++;
        // The counter is reset after the entry that opened a continuation, and that entry is not
        // counted. A group therefore holds ten entries, and each continuation ("Layout...", then
        // "Layout......") holds eleven. Example: entry 11 opens the first continuation and entry
        // 22 the next.
        if (nodeCtr > 10) {
          currentMenuItem = new TextMenuItem(currentMenuItem.getText() + "...", null);
          menu.addSubNode(currentMenuItem, parentMenuItem, false, false);
          nodeCtr = 0;
        }
        // Each leaf carries the target node, its SubNodeInfo and the first/side flags that
        // MenuItem.reactOnSelect uses to choose the editor insert call.
        menu.addSubNode(new MenuItem(tagName, nodeInfo, validSubNodes[i], isFirst, isSideNode), currentMenuItem, true,
            false);
      }
    }
  }

  public NodeInfo6 cloneNodeInfo() {
    // Fields not assigned below, such as m_topTagName, m_selected, m_generationId,
    // m_isResponsivePage and m_dragInfo, keep their defaults in the clone.
    NodeInfo6 n = new NodeInfo6(m_tagName); // Constructor for internal use
    n.m_tagName = m_tagName;
    n.m_editor = m_editor;
    n.m_configuration = m_configuration;
    n.m_hierarchyLevel = m_hierarchyLevel;
    n.setOpened(getOpened());
    n.m_imageURL = m_imageURL;
    n.m_attributes = new AttributeInfo6[m_attributes.length];
    // Same sharing rule as generateAttributes: a name that repeats in the source array maps to one
    // new AttributeInfo6, so for repeated names the value of the later entry ends up in the shared
    // object.
    Hashtable h = new Hashtable();
    for (int i = 0; i < m_attributes.length; i++) {
      AttributeInfo6 attribute = (AttributeInfo6) h.get(m_attributes[i].getAttribute());
      if (attribute == null) {
        attribute = new AttributeInfo6(m_attributes[i].getAttribute(), m_tagName, m_configuration, m_editor);
        h.put(attribute.getAttribute(), attribute);
      }
      n.m_attributes[i] = attribute;
      // Values are copied through setValue with both extra flags false, not the two-argument form
      // used by setAttribute.
      n.m_attributes[i].setValue(m_attributes[i].getValue(), false, false);
    }
    // The sub-node array is shared, not copied, so flags set through MenuItem on one node show on
    // the clone as well.
    n.m_validSubNodes = m_validSubNodes;
    n.m_copyRoot = m_copyRoot;
    if (m_xmlComments != null)
      n.m_xmlComments = new Vector<XMLComment>(m_xmlComments);

    return n;
  }

  public void setSelected(boolean selected) {
    m_selected = selected;
  }

  public boolean getSelected() {
    return m_selected;
  }

  public void setCopyRoot(boolean isCopyRoot) {
    m_copyRoot = isCopyRoot;
  }

  public boolean isCopyRoot() {
    return m_copyRoot;
  }

  public void setTagName(String name) {
    m_tagName = name;
  }

  public String getTagName() {
    return m_tagName;
  }

  public void setHierarchyLevel(int level) {
    m_hierarchyLevel = level;
  }

  public int getHierarchyLevel() {
    return m_hierarchyLevel;
  }

  public void setGenerationId(int generationId) {
    m_generationId = generationId;
  }

  public int findGenerationId() {
    return m_generationId;
  }

  public String getImageURL() {
    return m_imageURL;
  }

  public String findWidth() {
    // Returns the first attribute in array order named "width" or "columnwidths". Its value can be
    // null even when the attribute exists.
    for (int i = 0; i < m_attributes.length; i++) {
      if (m_attributes[i].getAttribute().equals("width"))
        return m_attributes[i].getValue();
      if (m_attributes[i].getAttribute().equals("columnwidths"))
        return m_attributes[i].getValue();
    }
    return null;
  }

  public String findHeight() {
    // Returns the value of the first attribute named "height", or null when there is none.
    for (int i = 0; i < m_attributes.length; i++) {
      if (m_attributes[i].getAttribute().equals("height"))
        return m_attributes[i].getValue();
    }
    return null;
  }

  protected String getDisplayName() {
    // Builds "tag (name, width, height)", leaving out the missing parts. Example: tag "field",
    // name "city", width "100", no height gives "field (city, 100)". Only height "20" gives "field
    // (20)".
    StringBuffer buffer = new StringBuffer(m_tagName);
    String name = null;
    for (int i = 0; i < m_attributes.length; i++) {
      // The first attribute in array order that matches one of the listed names, or ends with
      // "prop", and has a non-empty value supplies the name part. Width and height are shown
      // whenever they are non-null, even when empty.
      if ((m_attributes[i].getAttribute().equals("name") || m_attributes[i].getAttribute().equals("text")
          || m_attributes[i].getAttribute().equals("textid") || m_attributes[i].getAttribute().equals("id")
          || m_attributes[i].getAttribute().equals("valueprop")
          || m_attributes[i].getAttribute().equals("comment") || m_attributes[i].getAttribute().endsWith("prop"))
          && (m_attributes[i].getValue() != null) && (m_attributes[i].getValue().length() != 0)) {
        name = m_attributes[i].getValue();
        break;
      }
    }
    String width = findWidth();
    String height = findHeight();
    if ((name == null) && (width == null) && (height == null)) {
      return buffer.toString();
    }
    buffer.append(" (");
    if (name != null)
      buffer.append(name);
    if (width != null) {
      if (name != null)
        buffer.append(", ");
      buffer.append(width);
    }
    if (height != null) {
      if ((name != null) || (width != null))
        buffer.append(", ");
      buffer.append(height);
    }
    buffer.append(")");
    return buffer.toString();
  }

  public String getText() {
    // The tree shows the same text getDisplayName builds, so it changes whenever a name, width or
    // height value changes.
    return getDisplayName();
  }

  public AttributeInfo6[] findAttributes() {
    return m_attributes;
  }

  /**
   * Returns m_attributes, the same array findAttributes returns.
   */
  public AttributeInfo6[] findCodeAttributes() {
    return m_attributes;
  }

  /**
   * Returns m_attributes as well.
   */
  public AttributeInfo6[] findTextAttributes() {
    return m_attributes;
  }

  public SubNodeInfo[] findValidSubNodesFresh() {
    // Fresh lookup keyed by the editor's root tag, unlike findValidSubNodes, which returns the
    // array cached at construction using m_topTagName.
    return findValidSubNodesFor(this);
  }

  public SubNodeInfo[] findValidSubNodes() {
    return m_validSubNodes;
  }

  public void setAttributeIfNull(String attributeName, String newValue) {
    // Leaves an existing non-null value unchanged; an unknown name is still appended.
    setAttributeAttributeInternally(attributeName, newValue, true);
  }

  public void setAttribute(String attributeName, String newValue) {
    // Overwrites the value of an existing attribute or appends a new one.
    setAttributeAttributeInternally(attributeName, newValue, false);
  }

  public void setAttributeAttributeInternally(String attributeName, String newValue, boolean onlyIfNull) {
    // Only the first attribute matching the name, ignoring case, is changed. The method returns
    // right after it, even when onlyIfNull keeps the old value.
    for (int i = 0; i < m_attributes.length; i++) {
      if (m_attributes[i].getAttribute().equalsIgnoreCase(attributeName)) {
        if (!onlyIfNull || (m_attributes[i].getValue() == null))
          m_attributes[i].setValue(newValue, false);
        return;
      }
    }
    // The attribute name is an unknown one.
    AttributeInfo6[] oldAttributes = m_attributes;
    // Unknown names grow the array by exactly one, keeping the old order. Example:
    // setAttributeIfNull("styleclasses", "col") on a node without that attribute adds it as the
    // last entry.
    m_attributes = new AttributeInfo6[m_attributes.length + 1];
    for (int i = 0; i < oldAttributes.length; i++)
      m_attributes[i] = oldAttributes[i];
    m_attributes[oldAttributes.length] = new AttributeInfo6(attributeName, m_tagName, m_configuration, m_editor);
    m_attributes[oldAttributes.length].setValue(newValue, false);
  }

  public String getAttribute(String attributeName) {
    // Returns null both when the attribute is missing and when its value is null, so callers
    // cannot tell the two apart.
    for (int i = 0; i < m_attributes.length; i++) {
      if (m_attributes[i].getAttribute().equalsIgnoreCase(attributeName)) {
        return m_attributes[i].getValue();
      }
    }
    return null;
  }

  public void setAttributeIfExists(String attributeName, String newValue) {
    // Like setAttribute but never appends: an unknown name is silently ignored.
    for (int i = 0; i < m_attributes.length; i++) {
      if (m_attributes[i].getAttribute().equalsIgnoreCase(attributeName)) {
        m_attributes[i].setValue(newValue, false);
        return;
      }
    }
  }

  private void generateAttributes(String topTagName) {
    // Attributes and child tags both come from the configuration for this tag within the control
    // named by topTagName.
    String[] attributeNames = m_configuration.getAttributesForTag(m_tagName, topTagName);
    m_attributes = new AttributeInfo6[attributeNames.length];
    Hashtable h = new Hashtable();
    for (int i = 0; i < attributeNames.length; i++) {
      AttributeInfo6 attribute = (AttributeInfo6) h.get(attributeNames[i]);
      if (attribute == null) {
        attribute = new AttributeInfo6(attributeNames[i], m_tagName, m_configuration, m_editor);
        h.put(attributeNames[i], attribute);
      }
      m_attributes[i] = attribute;
    }
    // The cached child list is built once here. Later tag renames through setTagName do not
    // refresh it.
    String[] subNodeNames = m_configuration.getSubNodesForTag(m_tagName, topTagName);
    m_validSubNodes = new SubNodeInfo[subNodeNames.length];
    for (int i = 0; i < subNodeNames.length; i++) {
      m_validSubNodes[i] = new SubNodeInfo(subNodeNames[i]);
    }
    // Opened state 2 is what the menus and drop checks read as an end node.
    if (m_validSubNodes.length == 0) {
      // No sub nodes: end node
      setOpened(2);
    }

  }

  private SubNodeInfo[] findValidSubNodesFor(NodeInfo6 nodeInfo) {

    String[] subNodeNames;
    // Responsive NATPAGE nodes get their own list of sub nodes
    if (nodeInfo.m_isResponsivePage && "NATPAGE".equalsIgnoreCase(nodeInfo.getTagName())) {
      // Keyed by the editor's root tag rather than m_topTagName. Each call returns new SubNodeInfo
      // objects, so their selection flags are independent of m_validSubNodes.
      subNodeNames = m_configuration.getSubNodesForTag(nodeInfo.getTagName(), m_editor.findRootTagName(),
          nodeInfo.m_isResponsivePage);
    } else {
      subNodeNames = m_configuration.getSubNodesForTag(nodeInfo.getTagName(), m_editor.findRootTagName());
    }

    SubNodeInfo[] validSubNodes = new SubNodeInfo[subNodeNames.length];
    for (int i = 0; i < subNodeNames.length; i++) {
      validSubNodes[i] = new SubNodeInfo(subNodeNames[i]);
    }
    return validSubNodes;
  }

  public void reactOnSelect() {
    // Selecting or toggling in the tree only forwards the node to the editor.
    m_editor.selectNode(this);
  }

  public void reactOnToggle() {
    m_editor.selectNode(this);
  }

  public void reactOnContextMenuRequest() {
    // Selection must come first so the editor's selected items include this node when the menu
    // checks multi-selection and paste.
    m_editor.selectNode(this);
    showNodePopupMenu();
  }

  public void reactOnContextMenuRequestWEBCLIENT() {
    m_editor.selectNode(this);
    // Web client variant: the menu entries refresh after their command, and a title entry replaces
    // the insert submenus.
    showNodePopupMenu(true, true);
  }

  public void reactOnContextMenuRequestDragTarget() {
    // Does not change the selection; the current selection is treated as the dragged items.
    showNodePopupMenuDragTarget();
  }

  /**
   * Drag and drop within the tree.
   */
  public void reactOnContextMenuRequestDragTargetGeneric() {
    // Marks the editor's next node as new, then runs the drop in interactive mode.
    m_editor.m_isNewNode = true;
    reactOnContextMenuRequestDragTargetGeneric(false, false);
  }

  /**
   * Drag and drop within the tree.
   */
  public boolean reactOnContextMenuRequestDragTargetGeneric(boolean withRefresh, boolean forceAutomaticInsertSubnode) {
    // See if the drag info is determined
    if (getDropInfo() == null)
      return false;

    // The drop info is simply a node identifier when the drop is done in the tree
    // or a drop info when the drag is done for the code window.
    String tagName = getDropInfo();
    // Drop info starting with "<" is XML from the code window and goes to processDropEvent;
    // anything else is taken as a tag name.
    if (tagName.startsWith("<")) {
      processDropEvent(getDropInfo());
      return true;
    }
    // Probe node for the dropped tag, one level below this node. It is inserted directly in the
    // simple case, or carried by the menu entries.
    NodeInfo6 miniRoot = new NodeInfo6(tagName, m_topTagName, m_hierarchyLevel + 1, m_configuration, m_editor);
    // See if the control may be placed as subnode, sidenode, ...
    boolean isValidSubNode = checkIfValidSubNode(miniRoot);
    boolean isValidSideNode = checkIfValidSideNode(miniRoot);
    // The itr wrapper is always tried; the bmobile row/column wrappers only for tags starting with
    // "bmobile".
    boolean isValidSubNodeWithItr = checkIfValidSubNodeWithBetweenLevel(tagName, "itr");
    boolean isValidSubNodeWithMobileRow = false;
    boolean isValidSubNodeWithMobileColumn = false;
    boolean isValidSubNodeWithMobileRowAndColumn = false;
    if (tagName.startsWith("bmobile")) {
      isValidSubNodeWithMobileRow = checkIfValidSubNodeWithBetweenLevel(tagName, "bmobile:row");
      isValidSubNodeWithMobileColumn = checkIfValidSubNodeWithBetweenLevel(tagName, "bmobile:col");
      isValidSubNodeWithMobileRowAndColumn = checkIfValidSubNodeWithBetweenLevels(tagName, List.of("bmobile:row", "bmobile:col"));
    }
    // When no placement fits, the same drop info is retried on the parent, climbing until some
    // ancestor accepts it or the root is passed. A false result from that chain is reported here
    // as errorNodeNotDropable. forceAutomaticInsertSubnode is passed along unchanged.
    if (isValidSideNode || isValidSubNode || isValidSubNodeWithItr || isValidSubNodeWithMobileColumn ||
        isValidSubNodeWithMobileRowAndColumn || isValidSubNodeWithMobileRow) {
    } else {
      NodeInfo6 parent = m_editor.findParentNode(this);
      if (parent == null)
        return false;
      parent.setDropInfo(getDropInfo());
      boolean isValid = parent.reactOnContextMenuRequestDragTargetGeneric(withRefresh, forceAutomaticInsertSubnode);
      if (!isValid) {
        m_editor.outputApplicationException(
            new CIAppException("CIS_EDIT", "errorNodeNotDropable", miniRoot.getText()));
        return false;
      }
      return true;
    }
    // 0: not opened, 1: opened
    if ((isValidSubNode || isValidSubNodeWithItr ||  isValidSubNodeWithMobileRow || isValidSubNodeWithMobileColumn || isValidSubNodeWithMobileRowAndColumn) &&
        (getOpened() == 0) && !forceAutomaticInsertSubnode)
      setOpened(1);

    if (!forceAutomaticInsertSubnode)
      m_editor.getNodes().selectAndDisplayItem(this);
    // In forced mode every branch below returns true without inserting anything, so
    // processDropEvent can use this method as a pure check.
    boolean isNonEmptyNode = m_editor.checkIfHasChildNodes(this);
    // Direct insert without asking: only when the tag fits as a child but not as a sibling, this
    // is not an end node, and it has no children yet.
    if (isValidSubNode && !isValidSideNode && (getOpened() != 2) && !isNonEmptyNode) {
      if (!forceAutomaticInsertSubnode) {
        m_editor.addSubNode(miniRoot, this, true);
        m_editor.setProposalAttributeValues(miniRoot);
        m_editor.checkPreview(true);
      }
      return true;
    } else if ((!isValidSubNode && !isValidSideNode)
        && (isValidSubNodeWithItr || isValidSubNodeWithMobileRow || isValidSubNodeWithMobileColumn || isValidSubNodeWithMobileRowAndColumn)) {
      if (!forceAutomaticInsertSubnode) {
        NodeInfo6 lastParentNode;
        // The wrapper and the new node are added between buildListForAction and addActionList, so
        // they are recorded in one history list.
        m_editor.m_editorHistory.buildListForAction();
        // offset++ gives each inserted level the next depth. Example: at level 3 with row and
        // column, the row gets 4, the column 5 and the new node 6. With itr, itr gets 4 and the
        // node 5.
        int offset = 1;
        // Priority when several wrappers fit: itr, then row plus column, then row alone, then
        // column alone.
        if (isValidSubNodeWithItr) {
          lastParentNode = new NodeInfo6("itr", m_topTagName, m_hierarchyLevel + offset++, m_configuration,
              m_editor);
          m_editor.addSubNode(lastParentNode, this, false);
        } else if (isValidSubNodeWithMobileRowAndColumn) { // also automatically add
                                                           // the column after the row
          NodeInfo6 rowNode = new NodeInfo6("bmobile:row", m_topTagName, m_hierarchyLevel + offset++,
              m_configuration, m_editor);
          m_editor.addSubNode(rowNode, this, false);
          lastParentNode = new NodeInfo6("bmobile:col", m_topTagName, m_hierarchyLevel + offset++,
              m_configuration, m_editor);
          // New column wrappers get the "col" style class unless one is already set.
          lastParentNode.setAttributeIfNull("styleclasses", "col");
          m_editor.addSubNode(lastParentNode, rowNode, false);
        } else if (isValidSubNodeWithMobileRow)  {
          lastParentNode = new NodeInfo6("bmobile:row", m_topTagName, m_hierarchyLevel + offset++,
              m_configuration, m_editor);
          m_editor.addSubNode(lastParentNode, this, false);
        } else  { // isValidSubNodeWithMobileColumn
          lastParentNode = new NodeInfo6("bmobile:col", m_topTagName, m_hierarchyLevel + offset++,
              m_configuration, m_editor);
          lastParentNode.setAttributeIfNull("styleclasses", "col");
          m_editor.addSubNode(lastParentNode, this, false);
        }
        NodeInfo6 newNode = new NodeInfo6(tagName, m_topTagName, m_hierarchyLevel + offset++, m_configuration,
            m_editor);
        m_editor.addSubNode(newNode, lastParentNode, false);
        m_editor.setProposalAttributeValues(newNode);
        m_editor.m_editorHistory.addActionList();
        m_editor.checkPreviewSWT(true);
      }
      return true;
    } else {
      //
      // Show a popup menu and ask later what operation to do
      //
      if (!forceAutomaticInsertSubnode) {
        // In every other case the user picks the placement from a menu. Each entry carries the
        // probe node.
        TREECollection menu = new TREECollection();
        if (isValidSubNode && isNonEmptyNode) {
          menu.addTopNode(
              new CommandMenuItem("Add as first Subnode", "../HTMLBasedGUI/images/copyTop.gif",
                  "DD_COPYFIRST", this, new NODEInfo[] {miniRoot}, withRefresh),
              true);
          menu.addTopNode(
              new CommandMenuItem("Add as last Subnode", "../HTMLBasedGUI/images/copyBottom.gif",
                  "DD_COPYLAST", this, new NODEInfo[] {miniRoot}, withRefresh),
              true);
        }
        // An empty node offers a single insert entry and is opened so the new child becomes
        // visible.
        if (isValidSubNode && !isNonEmptyNode) {
          setOpened(1);
          menu.addTopNode(
              new CommandMenuItem("Add as Subnode", "../HTMLBasedGUI/images/copyTop.gif", "DD_COPYFIRST",
                  this, new NODEInfo[] {miniRoot}, withRefresh),
              true);
        }
        if (isValidSubNode && isValidSideNode) {
          // The separator is only added when both child and sibling placement are offered.
          menu.addTopNode(new CommandMenuItem("&SEPARATOR", null, null, this, new NODEInfo[] {miniRoot},
              withRefresh), true);
        }
        if (isValidSideNode) {
          menu.addTopNode(new CommandMenuItem("Add as preceding Node", "../HTMLBasedGUI/images/arrowup.gif",
              "DD_PLACEBEFORE", this, new NODEInfo[] {miniRoot}, withRefresh), true);
          menu.addTopNode(new CommandMenuItem("Add as subsequent Node", "../HTMLBasedGUI/images/arrowdown.gif",
              "DD_PLACEAFTER", this, new NODEInfo[] {miniRoot}, withRefresh), true);
        }
        m_editor.showPopupMenu(menu);
      }
    }
    return true;
  }

  /**
   * Drag and drop between Code window and tree.
   */
  protected void processDropEvent(String dropInfo) {
    // The listener collects the controls, locations and drop rules described by the XML string.
    DropInfoParserListener listener = new DropInfoParserListener(m_configuration, m_editor);
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // The drop info must not pull in external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser;
      saxParser = factory.newSAXParser();
      StringReader stringReader = new StringReader(dropInfo);
      // Any failure while parsing, including configuration errors, is reported as an "E" message
      // and ends the drop.
      saxParser.parse(new InputSource(stringReader), listener);
    } catch (Throwable t) {
      m_editor.outputMessage("E", t.getMessage());
      return;
    }
    //
    // The new node is a local node
    //
    DropInfoParserListener.DropInfoAddControl[] diaci = listener.findLocalDropInfoInfos();
    // Each local control's tag is checked in forced mode, so nothing is inserted yet. The first
    // one that does not fit ends the whole drop; the check may have already reported an error
    // while walking up the parents.
    for (int i = 0; i < diaci.length; i++) {
      setDropInfo(diaci[i].findTopNode().m_tagName);
      boolean isValid = reactOnContextMenuRequestDragTargetGeneric(false, true);
      m_editor.showPopupMenu(null);
      if (!isValid)
        return;
    }
    //
    // The new node is not a local node
    //
    diaci = listener.findAllDropInfoInfos();
    for (int i = 0; i < diaci.length; i++) {
      NodeInfo6 dropInfoTopNode = diaci[i].findTopNode();

      // Controls with an explicit location are checked against the node the path resolves to, not
      // against this node. An unresolved path reports a message and ends the drop.
      if (diaci[i].m_location != null) {
        // Find the location by the location string
        NodeInfo6 dropNode = findDropLocation(diaci[i].m_location);
        if (dropNode == null) {
          m_editor.outputMessage("E", m_editor.replaceLiteral(EditorModel6.MLMSG, "NodeInfo6.msg1",
              diaci[i].m_location));
          return;
        }
        dropNode.setDropInfo(dropInfoTopNode.m_tagName);
        boolean isValid = dropNode.reactOnContextMenuRequestDragTargetGeneric(false, true);
        m_editor.showPopupMenu(null);
        if (!isValid)
          return;
      }
    }

    //
    // Show a popup menu and ask later which location
    //
    NodeInfo6 newMiniNode = listener.findLocalDropInfoInfos()[0].findTopNode();
    boolean isValidSubNode = checkIfValidSubNode(newMiniNode);
    boolean isValidSideNode = checkIfValidSideNode(newMiniNode);
    boolean isValidSubNodeWithItr = checkIfValidSubNodeWithBetweenLevel(newMiniNode.m_tagName, "itr");
    // When only an itr wrapper fits, each drop entry gets its own itr and its own history list,
    // and no menu is shown.
    if (!(isValidSubNode || isValidSideNode) && isValidSubNodeWithItr) {
      diaci = listener.findAllDropInfoInfos();
      for (int i = 0; i < diaci.length; i++) {
        m_editor.m_editorHistory.buildListForAction();
        NodeInfo6 lastParentNode = new NodeInfo6("itr", m_topTagName, m_hierarchyLevel + 1, m_configuration,
            m_editor);
        m_editor.addSubNode(lastParentNode, this, false);
        m_editor.m_nodes.addSubTree(diaci[i].getSubTree(), lastParentNode, false);
        m_editor.m_editorHistory.addActionList();
      }
      m_editor.checkPreview(true);
      return;

    }
    // The menu commands are built with setProposalValues false, so the dropped attribute values
    // are passed on as they are.
    boolean isNonEmptyNode = m_editor.checkIfHasChildNodes(this);
    DropInfoParserListener.DropInfoAddControl[] dropInfos = listener.findAllDropInfoInfos();
    TREECollection menu = new TREECollection();
    if (isValidSubNode && isNonEmptyNode) {
      menu.addTopNode(new OnDropCommand("Add as first Subnode", "../HTMLBasedGUI/images/copyTop.gif",
          "DD_COPYFIRST", this, dropInfos, false), true);
      menu.addTopNode(new OnDropCommand("Add as last Subnode", "../HTMLBasedGUI/images/copyBottom.gif",
          "DD_COPYLAST", this, dropInfos, false), true);
    }
    if (isValidSubNode && !isNonEmptyNode) {
      if (isValidSideNode)
        menu.addTopNode(new OnDropCommand("Add as Subnode", "../HTMLBasedGUI/images/copyTop.gif",
            "DD_COPYFIRST", this, dropInfos, false), true);
      else {
        // Automatically add if the node is valid and may not be moved to a side node
        DropInfoParserListener.DropInfoAddControl[] allDropInfos = listener.findAllDropInfoInfos();
        // Automatic insert adds every dropped subtree as a last child of this node, in drop order.
        for (int i = 0; i < allDropInfos.length; i++) {
          m_editor.m_nodes.addSubTree(dropInfos[i].getSubTree(), this, false);
        }
        m_editor.checkPreview(false);
      }
    }
    if (isValidSubNode && isValidSideNode) {
      // The five-argument constructor keeps m_setProposalValues at true; the separator itself runs
      // no command.
      menu.addTopNode(new OnDropCommand("&SEPARATOR", null, null, this, dropInfos), true);
    }
    if (isValidSideNode) {
      menu.addTopNode(new OnDropCommand("Add as preceding Node", "../HTMLBasedGUI/images/arrowup.gif",
          "DD_PLACEBEFORE", this, dropInfos, false), true);
      menu.addTopNode(new OnDropCommand("Add as subsequent Node", "../HTMLBasedGUI/images/arrowdown.gif",
          "DD_PLACEAFTER", this, dropInfos, false), true);
    }
    m_editor.showPopupMenu(menu);
  }

  public void setDragInfo(String dragInfo) {
    m_dragInfo = dragInfo;
  }

  public String getDragInfo() {
    return m_dragInfo;
  }

  public String getListOfAcceptableNodes() {
    // Child tags followed by sibling tags. Each tag is lowercased and ends with ";", and a tag can
    // appear in both parts.
    return getValidSubNodes() + getValidSideNodes();
  }

  public String getValidSubNodes() {
    String result = "";
    SubNodeInfo[] nodes = findValidSubNodes();
    for (int i = 0; i < nodes.length; i++)
      result += StringMgmt.toLowerCase(nodes[i].m_tagName) + ";";
    // If "itr" appears anywhere in the list, even inside a longer tag, the tags an itr accepts are
    // appended. Example: "itr;" becomes "itr;field;label;" when itr accepts field and label.
    if (result.indexOf("itr") >= 0)
      result += getValidSubNodesBetweenLevel("itr");
    return result;
  }

  public String getValidSubNodesBetweenLevel(String nestedTagName) {
    String result = "";
    // Level-0 probe of the nested tag. Unlike checkIfValidSubNodeWithBetweenLevel, its children
    // come from findValidSubNodesFor, which uses the editor's root tag.
    NodeInfo6 middle = new NodeInfo6(nestedTagName, m_topTagName, 0, m_configuration, m_editor);
    SubNodeInfo[] nodes = findValidSubNodesFor(middle);
    for (int i = 0; i < nodes.length; i++)
      result += StringMgmt.toLowerCase(nodes[i].m_tagName) + ";";
    return result;
  }

  public String getValidSideNodes() {
    String result = "";
    // The root has no parent and so no siblings, which gives the empty string.
    NodeInfo6 parentNode = m_editor.findParentNode(this);
    if (parentNode == null)
      return result;

    SubNodeInfo[] nodes = findValidSubNodesFor(parentNode);
    for (int i = 0; i < nodes.length; i++)
      result += StringMgmt.toLowerCase(nodes[i].m_tagName) + ";";
    return result;
  }

  /**
   * Menu entry that does nothing when picked: group headers, separators, titles and submenu
   * parents.
   */
  public class TextMenuItem extends MENUNODEInfo {

    public TextMenuItem(String text, String imageURL) {
      super(text, imageURL);
    }

    public void reactOnSelect() {
      // Do Nothing
    }

  }

  /**
   * Menu entry for drops from the code window. It carries every parsed control and applies the
   * chosen placement to each.
   */
  public class OnDropCommand extends MENUNODEInfo {
    String m_command;
    NodeInfo6 m_nodeInfo;
    DropInfoParserListener.DropInfoAddControl[] m_items;
    /**
     * Passed to dragAndDrop for the MOVE placements. processDropEvent sets it to false for all its
     * placement entries.
     */
    boolean m_setProposalValues = true;

    public OnDropCommand(String text, String imageURL, String command, NodeInfo6 nodeInfo,
        DropInfoParserListener.DropInfoAddControl[] items) {
      super(text, imageURL);
      m_command = command;
      m_nodeInfo = nodeInfo;
      m_items = items;
    }

    public OnDropCommand(String text, String imageURL, String command, NodeInfo6 nodeInfo,
        DropInfoParserListener.DropInfoAddControl[] items, boolean setProposalValues) {
      super(text, imageURL);
      m_command = command;
      m_nodeInfo = nodeInfo;
      m_items = items;
      m_setProposalValues = setProposalValues;
    }

    public void setProposalValues(boolean setProposalValues) {
      m_setProposalValues = setProposalValues;
    }

    public void reactOnSelect() {
      for (int i = 0; i < m_items.length; i++) {
        String command = null;
        NodeInfo6 location = null;
        // A non-empty explicit location overrides the chosen entry: the control is moved as last
        // child of the node the path names. Otherwise the menu's command and target are used.
        if (m_items[i].getLocation() != null && m_items[i].getLocation().length() != 0) {
          // Explicit location
          command = "DD_MOVELAST";
          location = findDropLocation(m_items[i].getLocation());
        } else {
          // Implicit location
          command = m_command;
          location = m_nodeInfo;
        }
        // All nodes are moved open
        TREECollection subTree = m_items[i].getSubTree();
        subTree.openAllNodes();
        //
        // Node restriction check
        //
        NodeInfo6 topNode = m_items[i].findTopNode();
        DropInfoParserListener.DropRule[] dropRules = m_items[i].findDropRules();
        boolean invalid = false;
        for (int q = 0; q < dropRules.length; q++) {
          // Each drop rule checks the top node against the target's current children. A result of
          // -100 from any rule skips this control only; the rest are still placed.
          int rc = dropRules[q]
              .check(topNode, NodeInfo6.this.m_editor.m_nodes.findChildNodes(location));
          if (rc == -100) {
            invalid = true;
            break;
          }
        }
        if (invalid)
          continue;
        NodeInfo6[] movedItems = new NodeInfo6[] {m_items[i].findTopNode()};
        // MOVE commands first add the subtree at the top of the tree and then drag its top node to
        // the target. PLACE commands insert the subtree beside the target directly.
        if (command.equals("DD_MOVEFIRST")) {
          m_editor.m_nodes.addTopTree(subTree, false);
          m_editor.dragAndDrop(location, movedItems, false, true, m_setProposalValues);
        } else if (command.equals("DD_MOVELAST")) {
          m_editor.m_nodes.addTopTree(subTree, false);
          m_editor.dragAndDrop(location, movedItems, false, false, m_setProposalValues);
        } else if (command.equals("DD_PLACEBEFORE")) {
          m_editor.m_nodes.addSideTree(subTree, location, true);
        } else if (command.equals("DD_PLACEAFTER")) {
          m_editor.m_nodes.addSideTree(subTree, location, false);
        } else if (m_command.equals("DD_COPYFIRST")) {
          m_editor.m_nodes.addSubTree(m_items[i].m_subTree, m_nodeInfo, true);
        } else if (m_command.equals("DD_COPYLAST")) {
          m_editor.m_nodes.addSubTree(m_items[i].m_subTree, m_nodeInfo, false);
        }
      }
      // Selects the first control's top node even when a drop rule skipped it. m_items must not be
      // empty.
      NodeInfo6 firstItemInsetad = m_items[0].findTopNode();
      m_editor.m_nodes.selectAndDisplayItem(firstItemInsetad);
      m_editor.checkPreviewSWT(true);
    }
  }

  /**
   * Menu entry carrying a command code, the node it acts on and, for drag commands, the dragged
   * items.
   */
  public class CommandMenuItem extends MENUNODEInfo {
    String m_command;
    NodeInfo6 m_nodeInfo;
    NODEInfo[] m_dragItems;
    boolean m_withRefresh = false;
    boolean m_setProposalValues = true;

    public CommandMenuItem(String text, String imageURL, String command, NodeInfo6 nodeInfo) {
      super(text, imageURL);
      m_command = command;
      m_nodeInfo = nodeInfo;
      // This form leaves m_dragItems null, so it is only used here for commands that do not read
      // it.
      m_dragItems = null;
    }

    public CommandMenuItem(String text, String imageURL, String command, NodeInfo6 nodeInfo, NODEInfo[] dragItems) {
      super(text, imageURL);
      m_command = command;
      m_nodeInfo = nodeInfo;
      m_dragItems = dragItems;
    }

    public CommandMenuItem(String text, String imageURL, String command, NodeInfo6 nodeInfo, NODEInfo[] dragItems,
        boolean withRefresh) {
      this(text, imageURL, command, nodeInfo, dragItems);
      m_withRefresh = withRefresh;
    }

    public void setProposalValues(boolean setProposalValues) {
      m_setProposalValues = setProposalValues;
    }

    /**
     * Commands that do not change the tree clear checkPreview so the preview is not rebuilt at the
     * end.
     */
    public void reactOnSelect() {
      boolean checkPreview = true;
      // WIZZARD is tested apart from the else-if chain below, which then matches none of its
      // branches.
      if (m_command.equals("WIZZARD")) {
        m_editor.onWizard("property");
        checkPreview = false;
      }
      if (m_command.equals("CUT")) {
        m_editor.cut();
      } else if (m_command.equals("COPY")) {
        m_editor.copy();
        checkPreview = false;
      } else if (m_command.equals("REMOVE")) {
        m_editor.removeNode();
      } else if (m_command.equals("PASTEFIRST")) {
        m_editor.paste();
      } else if (m_command.equals("PASTELAST")) {
        m_editor.pasteBottom();
      } else if (m_command.equals("PASTEBEFORE")) {
        m_editor.pasteBefore();
      } else if (m_command.equals("PASTEAFTER")) {
        m_editor.pasteAfter();
      } else if (m_command.equals("OPENSUBTREE")) {
        // Opening and closing act on the outer node; m_nodeInfo is the same object for the entries
        // this class builds.
        m_editor.openSubTree(NodeInfo6.this);
        checkPreview = false;
      } else if (m_command.equals("CLOSESUBTREE")) {
        m_editor.closeSubTree(NodeInfo6.this);
        checkPreview = false;
      } else if (m_command.equals("DD_COPYFIRST")) {
        // The third argument is true for the COPY commands and false for MOVE. The fourth is true
        // for FIRST and false for LAST.
        m_editor.dragAndDrop(m_nodeInfo, m_dragItems, true, true, m_setProposalValues);

        for (int i = 0; i < m_dragItems.length; i++) {
          ((NodeInfo6) m_dragItems[i]).m_contextMenu = null;
        }
      } else if (m_command.equals("DD_COPYLAST")) {
        m_editor.dragAndDrop(m_nodeInfo, m_dragItems, true, false, m_setProposalValues);
        for (int i = 0; i < m_dragItems.length; i++) {
          ((NodeInfo6) m_dragItems[i]).m_contextMenu = null;
        }
      } else if (m_command.equals("DD_MOVEFIRST")) {
        m_editor.dragAndDrop(m_nodeInfo, m_dragItems, false, true, m_setProposalValues);
        for (int i = 0; i < m_dragItems.length; i++) {
          ((NodeInfo6) m_dragItems[i]).m_contextMenu = null;
        }
      } else if (m_command.equals("DD_MOVELAST")) {
        m_editor.dragAndDrop(m_nodeInfo, m_dragItems, false, false, m_setProposalValues);
        for (int i = 0; i < m_dragItems.length; i++) {
          ((NodeInfo6) m_dragItems[i]).m_contextMenu = null;
        }
      } else if (m_command.equals("DD_PLACEBEFORE")) {
        // PLACE commands come from tag drops and add the probe nodes beside the target through
        // addSideNodeDD.
        m_editor.addSideNodeDD(m_dragItems, m_nodeInfo, true);
      } else if (m_command.equals("DD_PLACEAFTER")) {
        m_editor.addSideNodeDD(m_dragItems, m_nodeInfo, false);
      } else if (m_command.equals("DD_COPYBEFORE")) {
        // BEFORE/AFTER commands from buildDragNDropContextMenu go to dragAndDropSideNode with the
        // same copy and first flags as above.
        m_editor.dragAndDropSideNode(m_nodeInfo, m_dragItems, true, true);
      } else if (m_command.equals("DD_COPYAFTER")) {
        m_editor.dragAndDropSideNode(m_nodeInfo, m_dragItems, true, false);
      } else if (m_command.equals("DD_MOVEBEFORE")) {
        m_editor.dragAndDropSideNode(m_nodeInfo, m_dragItems, false, true);
      } else if (m_command.equals("DD_MOVEAFTER")) {
        m_editor.dragAndDropSideNode(m_nodeInfo, m_dragItems, false, false);
      } else if (m_command.equals("VALIDATIONRULES")) {
        {
          AttributeInfo6[] attributes = NodeInfo6.this.findAttributes();
          AttributeInfo6 attribute = null;
          // The first attribute supplies the popup title, so the attribute array must not be
          // empty.
          AttributeInfo6 firstAttr = attributes[0];
          for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] == null)
              continue;
            if (attributes[i].m_dataType == null)
              continue;
            // The last attribute whose data type is "validationrules" (ignoring case) wins. If
            // there is none, null is passed to the adapter.
            if (attributes[i].m_dataType.equalsIgnoreCase("validationrules"))
              attribute = attributes[i];
          }

          ValidationRulesEditorAdapter vrAdapter = (ValidationRulesEditorAdapter) m_editor
              .findAdapter(ValidationRulesEditorAdapter.class);
          vrAdapter.init(attribute, m_editor.m_protocol);
          m_editor.setPopupTitle(
              m_editor.replaceLiteral(EditorModel6.MLAPP, "vrePopupTitle") + " " + StringMgmt.toUpperCase(firstAttr.m_value));
          m_editor.setPopupFeatures(-1, -1, 600, 240, "resizable:yes");
          // The editor popup opens at 600 by 240 and can be resized.
          m_editor.openPopup("/HTMLBasedGUI/com.zallador.cis.editor.validationruleseditor.html");
          checkPreview = false;
        }
      } else if (m_command.equals("FORMULAS")) {
        AttributeInfo6[] attributes = NodeInfo6.this.findAttributes();
        AttributeInfo6 attribute = null;
        for (int i = 0; i < attributes.length; i++) {
          if (attributes[i] == null)
            continue;
          if (attributes[i].m_dataType == null)
            continue;
          // The last attribute whose data type is "formula" wins, as in the validation-rules case.
          if (attributes[i].m_dataType.equalsIgnoreCase("formula"))
            attribute = attributes[i];
        }

        FormulaPageAdapter fAdapter = (FormulaPageAdapter) m_editor.findAdapter(FormulaPageAdapter.class);
        String formula = null;
        fAdapter.init(attribute);
        // This scan is by attribute name, not data type, and the last attribute named "formula"
        // with a "(" decides the function name.
        for (int q = 0; q < attributes.length; q++) {
          if (attributes[q].m_attribute.equalsIgnoreCase("formula")) {
            // A formula value without "(" is not used. For example, "sum(a;b)" gives "sum",
            // which is then compared with the first attribute's value, ignoring case.
            if (attributes[q].m_value != null && attributes[q].m_value.indexOf("(") >= 0)
              formula = attributes[q].m_value.substring(0, attributes[q].m_value.indexOf("("));
          }
        }

        // A function name that differs from the first attribute's value reports msg9. A null first
        // value reports msg8. Example: first value "SUM" with formula "sum(a;b)" opens the popup
        // titled with "SUM". With "avg" it stops with msg9.
        if ((attributes[0].m_value != null && formula != null)
            && !attributes[0].m_value.equalsIgnoreCase(formula)) {
          m_editor.outputMessage("E", m_editor.replaceLiteral(EditorModel6.MLMSG, "EditorModel6.msg9"));
          return;
        } else if (attributes[0].m_value != null) {
          m_editor.setPopupTitle(
              m_editor.replaceLiteral(EditorModel6.MLAPP, "fePopupTitle") + " " + StringMgmt.toUpperCase(attributes[0].m_value));
          m_editor.setPopupFeatures(-1, -1, 652, 239, "resizable:yes");
          m_editor.openPopup("/HTMLBasedGUI/com.zallador.cis.editor.formulaPage.html");

        } else {
          m_editor.outputMessage("E", m_editor.replaceLiteral(EditorModel6.MLMSG, "EditorModel6.msg8"));
          return;
        }
        checkPreview = false;
      }

      // Rebuilds the preview after CUT, REMOVE, paste and all drag commands.
      if (checkPreview)
        m_editor.checkPreviewSWT(true);
    }
  }

  /**
   * Leaf of an insert submenu. Picking it adds the chosen child tag first or last, inside or
   * beside the target node.
   */
  public class MenuItem extends MENUNODEInfo {
    NodeInfo6 m_nodeInfo;
    SubNodeInfo m_subNodeInfo;
    boolean m_asFirst;
    boolean m_asSideNode;

    public MenuItem(String text, NodeInfo6 nodeInfo, SubNodeInfo subNodeInfo, boolean asFirst, boolean asSideNode) {
      super(text, "../HTMLBasedGUI/images/xmlendnode.gif");
      m_nodeInfo = nodeInfo;
      m_subNodeInfo = subNodeInfo;
      m_asFirst = asFirst;
      m_asSideNode = asSideNode;
    }

    public void reactOnSelect() {
      // Marks the chosen tag in the outer node's cached list and clears all others, matching tags
      // exactly. addSubNodeFirst and addSubNodeLast receive only the node, so these flags are the
      // only record of the choice in this code.
      for (int i = 0; i < m_validSubNodes.length; i++) {
        if (!m_validSubNodes[i].m_tagName.equals(m_subNodeInfo.m_tagName))
          m_validSubNodes[i].setSelected(false);
        else
          m_validSubNodes[i].setSelected(true);
      }
      // Side entries pass the chosen SubNodeInfo along; sub-node entries pass only the target.
      if (m_asSideNode) {
        if (m_asFirst)
          m_editor.addSideNodeFirst(m_nodeInfo, m_subNodeInfo);
        else
          m_editor.addSideNodeLast(m_nodeInfo, m_subNodeInfo);
      } else {
        if (m_asFirst)
          m_editor.addSubNodeFirst(m_nodeInfo);
        else
          m_editor.addSubNodeLast(m_nodeInfo);
      }
      m_editor.checkPreviewSWT(true);
    }
  }

  /**
   * Comment text kept with the node, together with the level given to addXMLComment as its
   * position.
   */
  static class XMLComment {
    final int position;
    final String text;

    XMLComment(int position, String text) {
      this.position = position;
      this.text = text;
    }
  }
}
