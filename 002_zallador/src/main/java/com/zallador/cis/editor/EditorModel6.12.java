package com.zallador.cis.editor;

import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.ValidValueLine;
import java.util.List;

/**
 * Editor model for a tree of NodeInfo6 nodes. Toolbar and popup actions edit one style attribute
 * of the selected node, which holds CSS declarations separated by ";".
 */
public class EditorModel6
	extends Adapter
	implements IEditor, IEditorConfigListener, IControlWizardOpener, IEditorHistory, IExtensionPoint
{

	/**
	 * Bundle used for "ed6.msg.nonode" and the popup titles; the EditorModel6.msgNN texts come
	 * from MLMSG instead.
	 */
	static String MLAPP = "CIS_EDIT"; // Resource bundle for editor messages

	
	// structural information about the nodes in the tree,
	TREECollection m_nodes = new TREECollection();
	NODEInfo m_lastSelectedNode;// last node selected
	Configuration m_configuration; // Editor configuration
	
	String m_topTagName; // Tag name of the top node
	
	String m_font = ""; // current font
	String m_fontFamily = ""; // current fontfamily 
	String m_col; // current color
	
	// Add a sub node to the given node, and assign the proposed attributes
	private NodeInfo6 addSubnodeForProposal (NodeInfo6 node_info, String subTagName){
		// The new node sits one hierarchy level below node_info.
		NodeInfo6 sub_node   = new NodeInfo6(
				   subTagName,
				   m_topTagName,
				   node_info.getHierarchyLevel() + 1,
				   m_configuration,
				   this);
		// The node is placed in the tree before proposed attribute values are set on it.
		m_nodes.addSubNode(sub_node,node_info,false,false);
		// set proposed values for the attributes of this node 
		setProposalAttributeValues(sub_node);
		return sub_node;
	}
	
	// Takeover font weight bold from the toolbar
	public void onBold ()  {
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
				// An error is shown only when a node is selected but its tag has no style
				// attribute. With no selection, styleAttr is null and the call does nothing.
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
						// Acts as a toggle: if the style text occurs anywhere, every entry
						// starting with it is removed; otherwise it is appended. Example:
						// "color:red;font-weight:bold" with bold gives "color:red".
						if (nodeValue.indexOf(style) >=0){
							// The selected style is already assigned, remove it.
							for (int i=0; i<values1.length; i++){
								if (values1[i].trim().startsWith(style)){
									// Remove it
									values1[i]=null;
								}
							}
							// Becomes null when the toggled style was the only entry, so the
							// attribute is then set to null.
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
				List list = m_nodes.findListOfTreeNodes();
				for (int i = 0; i < list.size(); i++) {
					NodeInfo6 node = (NodeInfo6) list.get(i);
					// Compares the tag name case-sensitively, unlike findStyleAttributeForNode,
					// and returns the first match in tree-list order.
					if (node.m_tagName.equals("pagebody") ){
						return node;
					}
				}
				return null;
			}
			// Takeover background image from the popup
			public void toolbarTakeoverBackgroundImage (String fileUrl){
				// Falls back to the first "pagebody" node when nothing is selected or the
				// selection has no style attribute. The style attribute is looked up again from
				// m_lastSelectedNode afterwards.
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
						// An empty style starts with a leading ";" here, unlike the other
						// takeovers.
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
								// Every "background-image:" entry is replaced in place, so its
								// position in the declaration list is kept.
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
					AttributeInfo6 styleAttr = null;
					String tagName;
					// Maps the tag name, ignoring case, to the attribute that holds its inline
					// style. Returns null for a null node, for an unmapped tag, or when the node
					// lacks that attribute.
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
					AttributeInfo6 styleAttrib  = null;
					AttributeInfo6[] attributes = node.m_attributes;
					// Returns the first attribute whose name matches exactly, with case counted.
					// node must not be null.
					for (int idx = 0; idx < attributes.length; idx++) {
						if (attributes[idx].m_attribute.equals(attributeName)){
							styleAttrib = attributes[idx];
							break;
						}
					}
					return styleAttrib;
				}
				
				public AttributeInfo6 findAttributeForName (String attributeName){
					// Looks only at m_lastSelectedNode and returns null when nothing is selected.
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
						// Needs ";" or a space before "color:", so that for example
						// "background-color:" alone does not count as a colour entry.
						if (nodeValue.indexOf(";color:")>=0 || nodeValue.indexOf(" color:")>=0){
							// Existing color definition, replace it
							for (int i=0; i<values1.length; i++){
								// Matches trimmed entries that start with "color".
								// "background-color" does not start with it and is left alone.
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
				if (m_lastSelectedNode != null){
					AttributeInfo6[] attributes = ((NodeInfo6) m_lastSelectedNode).findAttributes();
					String alignAttr = "";
					// The tag name is read from the tree's selected item, while the attributes
					// come from m_lastSelectedNode.
					String tagName = ((NodeInfo6) m_nodes.findSelectedItem()).m_tagName;
					// Tags map to "textalign", "align" or "cellalign". Any other tag gets msg10
					// and nothing is changed.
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
					// Every attribute whose name matches without regard to case is set, not only
					// the first one.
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

	/**
	 * m_fontFamily must be assigned before the takeover call, because toolbarTakeoverFontFamily
	 * writes m_fontFamily and not its argument.
	 */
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
		// m_col is stored before validation, so it keeps the new value even when the takeover is
		// refused.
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
				// No selection ends silently at the null check below. A selected node without a
				// style attribute gets msg12.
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
					// Example: "color:red;font-size:10" with "14" gives "color:red;font-size:14".
					// Without an existing entry it gives "color:red;font-size:14" by appending.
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
								// The value comes from the m_fontFamily field, not the fontFamily
								// parameter.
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
					// Any entry starting with "border" is dropped before the new style is
					// appended. This covers border-width, border-color and similar entries in one
					// pass.
					if (nodeValue.indexOf("border") >=0){
						for (int i=0; i<values1.length; i++){
							if (values1[i].trim().startsWith("border")){
								// Remove it
								values1[i]=null;
							}
						}
						// Null when every entry was a border entry. The new style then becomes the
						// whole value.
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
		// Only the first tree node is considered. If the tree list is empty, get(0) throws
		// IndexOutOfBoundsException. If that node is not page, pghead or natpage, nothing happens.
		NodeInfo6 node = (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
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
	/**
	 * Joins the non-null entries with splitter1 and skips null entries. Returns null when every
	 * entry is null or the array is empty.
	 */
	public String ArrayToString(String[] values1,String splitter1){
		String converted = null;
		for (int i=0, len=values1.length; i<len; i++){
			if (values1[i] != null){
				// The first append turns the null start value into the text "null" followed by the
				// splitter. Example: {"a", null, "b"} with ";" gives "null;a;b".
				converted += splitter1 + values1[i];
			}
		}
		// Removes that 5-character "null;" prefix, so "null;a;b" becomes "a;b". The prefix length
		// matches the ";" splitter every caller here passes. An empty first entry is kept, so ";a"
		// splits to {"", "a"} and joins back to ";a".
		if (converted != null && converted.startsWith("null;")){
			converted = converted.substring(5,converted.length());
		}
		return converted;
	}

	// Find the values for font
	public ValidValueLine[] findValidValuesForFont ()  {
		// Charge the value lines
		int maxFontsize = 9;
        // Builds 9 sizes in steps of 2: 8, 10, …, 24 at indices 0 to 8 of a 10-slot array.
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
        ValidValueLine[] validValues = new ValidValueLine[familyList.length];
        for (int i=0; i<familyList.length; i++){
        	ValidValueLine valueLine = new ValidValueLine(familyList[i]);
        	validValues[i] = valueLine;
        }
        return validValues;
	}
	
	// Activate the popup component to define a colour
	public void onColor () {
		if ((NodeInfo6) m_lastSelectedNode == null) {
			// No node selected, send warning message
			outputMessage(MT_ERROR,replaceLiteral(MLAPP,"ed6.msg.nonode"));
			return;
		}
		// The colour popup opens only when a selected node has a style attribute to receive the
		// colour.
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
			// Falls back to pagebody only when nothing is selected. A selected node without a
			// style attribute gets msg16 instead.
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
			// The file input adapter is set up only after both checks pass, so no popup opens for
			// an unusable node.
			if ((NodeInfo6) m_lastSelectedNode != null && findStyleAttributeForNode((NodeInfo6) m_lastSelectedNode)==null){
				outputMessage(MT_ERROR, replaceLiteral(MLMSG,"EditorModel6.msg16"));
				return;
			}	
			// The adapter is initialised before openPopup, so the popup starts from this state.
			EditorFileInputToolbarwithTreeAdapter fileInput = (EditorFileInputToolbarwithTreeAdapter)findAdapter(EditorFileInputToolbarwithTreeAdapter.class);
			fileInput.init(null, true, false);
			// Set a popup title
			setPopupTitle(replaceLiteral(MLAPP,"bgiPopupTitle"));
			openPopup("popupfilenameinputtree.html");
			return;		
		}	
		
		// Activate the popup component to define a style sheet file
		public void onStyleSheet () {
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
			// startInit runs before openPopup so the border page is initialised when it opens.
			BorderNewPageAdapter borderNewPage = (BorderNewPageAdapter)findAdapter(BorderNewPageAdapter.class);
			borderNewPage.startInit();
			openPopup("borderNewPage.html");
			return;		
		}

		// View the Editor DTD
		public void viewEditorDTD() {
			viewXSD();
		}	
}
