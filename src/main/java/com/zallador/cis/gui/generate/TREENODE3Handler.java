/*
 * Builds one tree-node cell inside a repeated table row: its HTML, a client-side init call,
 * protocol properties and optional XSD data. generateHTMLForStartTag must run first. It stores the
 * enclosing handler stack and reads attributes, deriving per-row property paths from the nearest
 * array property provider. It then feeds XSD generation and the protocol, writes the opening
 * markup and registers id-suffixed JavaScript helpers. generateHTMLForEndTag closes what the start
 * tag opened, and generateJavaScriptForInit passes the collected fields, some of which XSD
 * generation may have rewritten, to C.iccTREENODE3.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.adapter.ndo.NDOTREECollection;
import com.zallador.cis.adapter.ndo.NDOTREELinesCollection;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.server.util.URLManager;

import org.xml.sax.AttributeList;

public class TREENODE3Handler implements ITagHandler, ISetRepeatIndex, IRepeatBehaviour, ISetCTI
{

	/**
	 * readAttributes defaults this to "onclick"; only "ondblclick" (any case) switches the cell's
	 * selection handler to a double click.
	 */
	String m_directselectevent;
	String m_testtoolid;
	
	ProtocolItem m_protocolItem;
	/**
	 * Id of the nearest enclosing ROWTABLEAREA2Handler; it stays 0 when there is none and is
	 * passed to the init call as a quoted string.
	 */
	int m_rowTableAreaId;
	
	/**
	 * Appended verbatim after the init call; it starts empty.
	 */
	StringBuffer m_subTagJavaScript = new StringBuffer();
	
	public TREENODE3Handler()
	{
	}

	public static final String TOGGLED_ELEMENT = "toggled";
	public static final String REACT_ON_SELECT_METHOD = "reactOnSelect";
	public static final String REACT_ON_TOGGLE_METHOD = "reactOnToggle";
	public static final String REACT_ON_CONTEXT_MENU_REQUEST = "reactOnContextMenuRequest";
	public static final String REACT_ON_DROP = "reactOnDrop";

	/**
	 * Set only from the "repeatindex" attribute and placed inside the brackets of every derived
	 * row path.
	 */
	String m_repeatindex;
	/**
	 * The provider's array property with a trailing ".items" removed; also the fallback base for
	 * the test tool id.
	 */
	String m_arrayprop;
	String m_cti;
	
	public void setCTI(int pCTI) 
	{
		// Kept as text; the init call quotes it, or passes N when setCTI was never called.
		m_cti = pCTI+"";
	}

	public void setRepeatIndex(int index) 
	{
		// This writes m_index, not m_repeatindex; an "index" attribute read in readAttributes also
		// writes m_index, and whichever runs last wins.
		m_index = Integer.toString(index);
	}

	public void generateHTMLForStartTag(int pID, String pNodeName, AttributeList pAtts, ITagHandler[] pAbove, StringBuffer pBuff, ProtocolItem pProtocolItem)
	{
	   m_id = pID;
	   m_handlersAbove = pAbove;
	   m_protocolItem = pProtocolItem;
	   // readAttributes scans m_handlersAbove, so that field must be set before this call.
	   readAttributes(pAtts);
	   // XSD generation runs after attribute reading because it needs the derived paths, and it
	   // may null image fields or redirect m_imageprop.
	   generateXSDForStartTag(pProtocolItem);
	   fillProtocol(pProtocolItem);
	   
	   String onclick = "onclick";
	   if ( (m_directselectevent!=null) && (m_directselectevent.equalsIgnoreCase("ondblclick")) )
		   onclick = "ondblclick";
	   
	   String onclickText = "";
	   // Unless directselectelement is exactly "textonly", the whole cell selects on click; ctrl
	   // or shift passes a key string, e.g. id 12 gives selectItem12("ctrl"), and rows whose CT_
	   // object is flagged CASA_isNull ignore the click.
	   if ( (m_directselectelement==null) || (!m_directselectelement.equals("textonly")) )
		   onclickText = onclick 
		      + "='if (CT_"+m_id+".CASA_isNull == true) return; if (event.ctrlKey == true) { selectItem"+m_id+"(\"ctrl\"); return false;} else if (event.shiftKey == true) { selectItem"+m_id+"(\"shift\"); return false;} else selectItem"+m_id+"();'";
	   
	   pBuff.append("\n<!-- TREENODE3 -->\n");
   
	   // On key down, if the property named by CASA_textpropnextnode is null or empty,
	   // C.m_suppressNextKeyDown is set; a right click stores the event and opens the tree node
	   // context menu instead of the browser menu.
	   pBuff.append("<td id='TTD_"+pID+"' width='"+m_width+"' nowrap='true' "+ onclickText +" class='TREENODEColumn' onkeydown='t=C.getPropertyValue(CT_"+pID
		    +".CASA_textpropnextnode); if (t==null||t==\"\") C.m_suppressNextKeyDown=true;' oncontextmenu='CASA_event = event; C.onContextMenuTREENODE(event,CT_"+pID+"); return false;'>\n");

	   pBuff.append("<div "+ " nowrap=\"true\" " +
			        " style=\"overflow:hidden;width: 100%;\""+
			        ">\n");
	   // tabindex 0 makes the node table focusable; the init script replaces this inline key
	   // handler on first use.
	   pBuff.append("<table width='99%' id='TNTABLE"+pID+"' onkeydown='rokd"+pID+"("+m_index+");' tabindex='0' cellspacing=0 cellpadding=0>\n");
	   pBuff.append("<tr>");

	   // colspan and rowspan default to "1" unless the attributes override them.
	   pBuff.append("<td "+ControlSelection.buildEvent(pProtocolItem) +" class='TDAroundControl' colspan="+m_colspan+" rowspan="+m_rowspan+">\n");
	   pBuff.append("<span id='T_"+pID+"'><a name='PC'></a></span>\n");
	   pBuff.append("</td>");

	   pBuff.append("<td>\n");
	   // This table and its row stay open so sub-tag output lands inside them;
	   // generateHTMLForEndTag closes them.
	   pBuff.append("<table id='TREESUBCONTROLS"+pID+"' cellspacing=0 cellpadding=0>\n");
	   pBuff.append("<tr>");

	   // Every helper carries the control id in its name so several tree nodes on one page don't
	   // collide; each delegates to C with its own CT_ object.
	   m_protocolItem.addJsFunctions("function romu"+pID+"(model) { C.romuTREENODE3(CT_"+pID+" ); }\n");
	   m_protocolItem.addJsFunctions("function closeTextInput"+pID+"() { C.closeTextInputTREENODE3(CT_"+pID+"); }\n");
	   m_protocolItem.addJsFunctions("function selectItem"+pID+"(key) { C.selectItemTREENODE3(CT_"+pID+" , key); }\n");
	   m_protocolItem.addJsFunctions("function toggleItem"+pID+"(key) { C.toggleItemTREENODE3(CT_"+pID+"); }\n");
	   
	   m_protocolItem.addJsFunctions("function reactOnMouseDown"+pID+"(pEvent) { return C.reactOnMouseDownTREENODE(CT_"+pID+", pEvent, \"TREE\"); }\n");
	   m_protocolItem.addJsFunctions("function reactOnMouseUp"+pID+"(pEvent) { return C.reactOnMouseUpTREENODE3(CT_"+pID+", pEvent); }\n");
	   m_protocolItem.addJsFunctions("function rollin"+pID+"(linkId) { if (C.checkIO() == false) return; if (m_dragMode ==true) C.CL().C_rollinDragLinkROLLOVER(gebid(linkId)); else C.CL().C_rollinLinkROLLOVER(gebid(linkId)); }\n");
	   m_protocolItem.addJsFunctions("function rollout"+pID+"(linkId) { C.CL().C_rolloutLinkROLLOVER(gebid(linkId)); }\n");
	   m_protocolItem.addJsFunctions("function rokd"+pID+"(e,itemIndex) { C.rokdTREENODE3(CT_"+pID+", e, itemIndex); }\n");
	   m_protocolItem.addJsFunctions("function react"+pID+"(evt) { C.reactTREENODE3(CT_"+pID+",evt); }\n");
	   
	   int length = pAbove.length;
	   // Walks from the innermost handler outward; only the first ROWTABLEAREA2Handler found
	   // registers this control and supplies the area id.
	   for ( int i = length-1; i >= 0; --i )
	   {
		  if ( pAbove[i] instanceof ROWTABLEAREA2Handler )
		  {
			  ROWTABLEAREA2Handler handler = (ROWTABLEAREA2Handler) pAbove[i];
			  handler.registerEmbeddedTreeNodeControl(pID);
			  m_rowTableAreaId = handler.getRowTableAreaId();
			  break;
		  }
	   }
	}
	
	/**
	 * Closes, in reverse order, the sub-control row, its table and cell, adds the TP2_ cell, then
	 * closes the outer row, the TNTABLE table, the div and the TTD_ cell.
	 */
	public void generateHTMLForEndTag(String tag, StringBuffer pBuff) 
	{
		pBuff.append("</tr>\n");
		pBuff.append("</table>\n");
		pBuff.append("</td>\n");
		pBuff.append("<td width='100%' height='100%' class='TDAroundControl'>\n");
		pBuff.append("<div id='TP2_"+m_id+"' style='width: 100%; height: 100%; padding: 0'><a name='PC'></a></div>\n");
		pBuff.append("</td>\n");
		pBuff.append("</tr>\n");
		pBuff.append("</table>\n");
		pBuff.append("</div>\n");
		pBuff.append("</td>\n");
		pBuff.append("\n<!-- TREENODE3 -->\n");
		
	}

	
	public void generateJavaScriptForInit(int pID, String pJavaScriptName, StringBuffer pBuf) 
	{
	    // withlines and withtooltip count as true only for the text "true" in any case.
	    boolean withlines = isWithlines();
	    boolean withtooltip = false;
	    if ( (m_withtooltip != null) && (m_withtooltip.equalsIgnoreCase("true")) )
		   withtooltip = true;	   
	    
	    // On first use the inline onkeydown attribute is replaced by the rokd function itself.
	    pBuf.append(
	    "if (firstusage) gebid('TNTABLE"+pID+"').onkeydown = rokd"+pID+";\n");
	    
	    // The arguments are positional and must match the order iccTREENODE3 expects. jsv values
	    // arrive quoted or as N. Fields concatenated directly between quotes arrive as the text
	    // 'null' when unset. m_arrayprop is passed twice, the second time with ".changeIndex"
	    // appended.
	    pBuf.append(
	    "if (firstusage) C.iccTREENODE3(CT_"+pID+",document.getElementById('TNTABLE"+pID+"'),document.getElementById('TREESUBCONTROLS"+pID+"'),CTP2_"+pID+",romu"+pID+",closeTextInput"+pID+","
	    +pID+","+jsv(m_levelprop)+","+jsv(m_openedprop)+","+jsv(m_textprop)+","+jsv(m_indexprop)+",'"+
				m_draginfoprop+"','"+m_inactiveprop+"',"+jsv(m_method)+","+m_index+",'"+m_selectmethod+"','"+m_contextselectmethod+"','"+m_reactondropmethod+"','"+m_reactondropgenericmethod+"','"+m_width+"','"+
				m_imageopened+"','"+m_imageclosed+"','"+m_imageendnode+"','"+m_arrayprop+"','"+m_arrayprop+".changeIndex','"+m_singleselect+"','"+
				m_enabledrag+"','"+m_lineinfoprop+"','"+m_childinfoprop+"','"+m_disabletextinputprop+"','"+m_triggertextinputprop+"','"+
				m_ctrlindexprop+"','"+m_ctrlkeyselectmethod+"','"+m_shiftindexprop+"','"+m_shiftkeyselectmethod+"',"+
				jsv(m_cti)+","+jsv(m_tabindex)+","+jsv(m_directselectevent)+","+jsv(m_flush)+","+jsv(m_flushmethod)+","+jsv(m_repeatindex)+","+jsv(m_pixelheight)+","+
				jsv(m_imageprop)+","+jsvto(m_withplusminus)+","+jsvto(m_withtextinput)+","+jsv(m_pixelshift)+","+jsv(m_pixelshiftendnode)+","+
				withlines+","+withtooltip+",'"+m_rowTableAreaId+"',"+jsv(m_dropinfoprop)+","+
			jsv(m_focusedprop)+",react"+pID+","+jsv(m_tooltipprop)+","+jsv(m_validdraginfosprop)+", "+jsv(m_backgroundcolorprop)+", "+
			jsv(m_textstylevariant)+", "+jsv(m_directselectelement)+", "+jsv(m_selectionstylevariant)+", "+jsv(m_testtoolid)+");\n");
	    	    
	    pBuf.append(m_subTagJavaScript);
	    
	}
	private boolean isWithlines()
	{
		return (m_withlines!=null) && (m_withlines.equalsIgnoreCase("true")); 
	}
	public boolean checkIfAttributeRefersToRoot(String pAttr)
	{
	   // Only "method" and "selectmethod", in any case, report true.
	   if ( pAttr.equalsIgnoreCase("method") )
	      return true;
	   else if ( pAttr.equalsIgnoreCase("selectmethod") )
	      return true;
	   else
	      return false;
	}
	/**
	 * Wraps a value in single quotes, or returns the bare N for null so the script receives its
	 * own null marker.
	 */
	private String jsv(String s)
    {
		if (s==null) return "N";
		return "'"+s+"'";
	}
	// passes the value unquoted to JavaScript
	private String jsvto(String s)
    {
		if (s==null) return "N";
		return s;
	}


	protected void readAttributes(AttributeList atts)
	{
	   // Set before the loop so a directselectevent attribute can override it.
	   m_directselectevent = "onclick";
	   
	   for ( int i = 0 ; i < atts.getLength() ; i++ )
	   { 
	      // Normalized by ControlStyleAttribute.normalizePx with "200px" as the fallback.
	      if ( atts.getName(i).equals("width") )
	         m_width = ControlStyleAttribute.normalizePx(atts.getValue(i), "200px");

	      if ( atts.getName(i).equals("imageopened") )
	         m_imageopened = atts.getValue(i);		  

	      if ( atts.getName(i).equals("imageclosed") )
	         m_imageclosed = atts.getValue(i);

	      if ( atts.getName(i).equals("imageendnode") )
	         m_imageendnode = atts.getValue(i);

	      if ( atts.getName(i).equals("imageprop") )
	         m_imageprop = atts.getValue(i);

	      if ( atts.getName(i).equals("colspan") )
	         m_colspan = atts.getValue(i);

	      if ( atts.getName(i).equals("rowspan") )
	         m_rowspan = atts.getValue(i);

	      if ( atts.getName(i).equals("withplusminus") )
	         m_withplusminus = atts.getValue(i);

	      if ( atts.getName(i).equals("enabledrag") )
	         m_enabledrag = atts.getValue(i);

	      if ( atts.getName(i).equals("withlines") )
	         m_withlines = atts.getValue(i);

	      if ( atts.getName(i).equals("withtooltip") )
	         m_withtooltip = atts.getValue(i);

	      if ( atts.getName(i).equals("withtextinput") )
	         m_withtextinput = atts.getValue(i);

	      if ( atts.getName(i).equals("singleselect") )
	         m_singleselect = atts.getValue(i);

	      if ( atts.getName(i).equals("repeatindex") )
	         m_repeatindex = atts.getValue(i);

	      // Overrides any value that setRepeatIndex stored earlier.
	      if ( atts.getName(i).equals("index") )
	         m_index = atts.getValue(i);

	      if ( atts.getName(i).equals("pixelheight") )
	         m_pixelheight = atts.getValue(i);
		   
	      if ( atts.getName(i).equals("flush") )
		         m_flush = atts.getValue(i);

	      if ( atts.getName(i).equals("flushmethod") )
		         m_flushmethod = atts.getValue(i);
	      
	      if ( atts.getName(i).equals("directselectevent") )
	         m_directselectevent = atts.getValue(i);
	      
	      if ( atts.getName(i).equals("pixelshift") )
		         m_pixelshift = atts.getValue(i);
	      
	      if ( atts.getName(i).equals("pixelshiftendnode") )
		         m_pixelshiftendnode = atts.getValue(i);
	      
	      if ( atts.getName(i).equals("tabindex") )
		         m_tabindex = atts.getValue(i);

	      if ( atts.getName(i).equals("focusedprop") )
		         m_focusedprop = atts.getValue(i);

	      if ( atts.getName(i).equals("tooltipprop") )
		         m_tooltipprop = atts.getValue(i);

	      if ( atts.getName(i).equals("validdraginfosprop") )
		         m_validdraginfosprop = atts.getValue(i);

	      if ( atts.getName(i).equals("textstylevariant") )
		         m_textstylevariant = atts.getValue(i);

	      if ( atts.getName(i).equals("directselectelement") )
		         m_directselectelement = atts.getValue(i);

	      if ( atts.getName(i).equals("selectionstylevariant") )
		         m_selectionstylevariant = atts.getValue(i);
		 } 
		 // Runs after the loop so both attribute values and the built-in default images are made
		 // relative.
		 m_imageopened = URLManager.determineRelativeAddress(m_imageopened);
		 m_imageclosed = URLManager.determineRelativeAddress(m_imageclosed);
		 m_imageendnode = URLManager.determineRelativeAddress(m_imageendnode);

		 String arrayprop = null;
		 int length = m_handlersAbove.length;
		 // Only the nearest IArrayPropertyProvider counts; the search stops at the first hit,
		 // scanning from the end of the stack.
		 for ( int i = length-1; i >= 0; --i )
		 {
			 if ( m_handlersAbove[i] instanceof IArrayPropertyProvider )
			 {
				 IArrayPropertyProvider provider = (IArrayPropertyProvider) m_handlersAbove[i];
				 arrayprop = provider.getArrayProperty();
				 break;
			 }
		 }
				 
		 // Without a provider every derived path stays null, which fillProtocol then reports as a
		 // missing property.
		 if ( arrayprop != null )
		 {
			 // For example, arrayprop "tree.items" with repeatindex "r" gives
			 // "tree.items[r].opened".
			 m_openedprop = arrayprop + "[" + m_repeatindex + "].opened";
			 m_levelprop = arrayprop + "[" + m_repeatindex + "].level";
			 m_draginfoprop = arrayprop + "[" + m_repeatindex + "].dragInfo";
			 m_dropinfoprop = arrayprop + "[" + m_repeatindex + "].dropInfo";
			 m_inactiveprop = arrayprop + "[" + m_repeatindex + "].inactive";
			 m_textprop = arrayprop + "[" + m_repeatindex + "].text";
			 m_lineinfoprop = arrayprop + "[" + m_repeatindex + "].lineInfo";
			 m_childinfoprop = arrayprop + "[" + m_repeatindex + "].childInfo";
			 m_disabletextinputprop = arrayprop + "[" + m_repeatindex + "].disableTextInput";
			 // Six characters are cut for ".items": "tree.items" gives indexprop
			 // "tree.selectedIndex", m_arrayprop "tree" and trigger property "tree.param1". In the
			 // other branch the trigger property stays null.
			 if (arrayprop.endsWith(".items"))
			 {
				 m_indexprop = arrayprop.substring(0,arrayprop.length()-6)+".selectedIndex";
				 m_ctrlindexprop = arrayprop.substring(0,arrayprop.length()-6)+".ctrlSelectedIndex";
				 m_shiftindexprop = arrayprop.substring(0,arrayprop.length()-6)+".shiftSelectedIndex";
				 m_arrayprop = arrayprop.substring(0,arrayprop.length()-6);
				 m_triggertextinputprop = m_arrayprop+".param1";
			 }
			 else
			 {
				 m_indexprop = arrayprop+".selectedIndex";
				 m_ctrlindexprop = arrayprop+".ctrlSelectedIndex";
				 m_shiftindexprop = arrayprop+".shiftSelectedIndex";
				 m_arrayprop = arrayprop;
			 }
			 m_method = arrayprop + "[" + m_repeatindex + "].toggleWithAutoScroll";
			 m_selectmethod = arrayprop + "["+ m_repeatindex + "].select";
			 m_contextselectmethod = arrayprop + "["+ m_repeatindex + "].reactOnContextMenuRequest";
			 m_reactondropmethod = arrayprop + "["+ m_repeatindex + "].reactOnDrop";
			 m_reactondropgenericmethod = arrayprop + "["+ m_repeatindex + "].reactOnDropGeneric";
			 m_shiftkeyselectmethod = arrayprop + "["+ m_repeatindex + "].shiftKeySelect";
			 m_ctrlkeyselectmethod = arrayprop + "["+ m_repeatindex + "].ctrlKeySelect";
		 }
		// The id comes from TESTTOOLIDUtil, else m_arrayprop, and m_index is appended, e.g. "tree"
		// and "3" give "tree3". It stays null only when both sources are null.
		m_testtoolid = TESTTOOLIDUtil.determineTestToolId(this, atts);
		if ( m_testtoolid == null )
        	m_testtoolid = m_arrayprop;
		if ( m_testtoolid != null )
			m_testtoolid = m_testtoolid + m_index;
	}
	
	protected void fillProtocol(ProtocolItem pItem)
	{ 
		pItem.addJsLib("../HTMLBasedGUI/general/TREEControls.js");

	   // Each missing mandatory path is reported as a layout problem when admin layout warnings
	   // are on, otherwise as an error message.
	   if ( m_levelprop == null )
	      if (pItem.isAdminLayoutWarnings())
	         pItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT,"Property LEVELPROP is not set");
	      else 
	         pItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute LEVELPROP is not set"));
			
	   if ( m_openedprop == null )
	      if (pItem.isAdminLayoutWarnings())
	         pItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT,"Property OPENEDPROP is not set");
	      else 
	         pItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute OPENEDPROP is not set"));

	   if ( m_textprop == null )
	      if (pItem.isAdminLayoutWarnings())
	         pItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT,"Property TEXTPROP is not set");
	      else 
	         pItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute TEXTPROP is not set"));

	   if ( m_indexprop == null )
	      if (pItem.isAdminLayoutWarnings())
	         pItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT,"Property INDEXPROP is not set");
	      else 
	         pItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute INDEXPROP is not set"));

	   if ( m_width == null )
		      if (pItem.isAdminLayoutWarnings())
			         pItem.addMessage4Problem(Protocol.CIS_RECOMMENDED_HEIGHT_WIDTH,"Property WIDTH is not set");
			      else 
			         pItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute WIDTH is not set"));

	   pItem.addProperty(m_levelprop,"int",true);
	   pItem.addProperty(m_openedprop,"boolean",true);
	   pItem.addProperty(m_textprop,"String",true);
	   pItem.addProperty(m_indexprop,"int",true);
	   pItem.addProperty(m_imageprop,"String");
	   pItem.addProperty(m_lineinfoprop,"String",true);
	   pItem.addProperty(m_childinfoprop,"String",true);
	   pItem.addProperty(m_disabletextinputprop,"String",true);
	   pItem.addProperty(m_inactiveprop,"boolean",true);
			
	   pItem.addProperty(m_focusedprop,"boolean");
	   pItem.addProperty(m_tooltipprop,"String");
	   pItem.addProperty(m_validdraginfosprop,"String");
	   
	   // Declares the array property as a TREECollection whose items extend NODEInfo.
	   pItem.updatePropertyType(m_arrayprop,"TREECollection");
	   pItem.updateItemSuperClass(m_arrayprop, "NODEInfo");
	   pItem.addMethod(m_flushmethod);
	}
	
	protected void generateXSDForStartTag(ProtocolItem item)
	{
		IXSDGenerationHandler xsdGenerationHandler = item.findXSDGenerationHandler();
		// Nothing is generated unless an XSD handler exists and is switched on; the handler is
		// cast to XSDGenerationAddon without a type check.
		if ( xsdGenerationHandler != null )
		{
			XSDGenerationAddon xsdGenerationAddon = (XSDGenerationAddon) xsdGenerationHandler;
			if ( xsdGenerationAddon.isSwitchedOn() )
			{				
				xsdGenerationAddon.addComplexDataArray(item,m_arrayprop);
				xsdGenerationAddon.addSimpleData(item,m_imageprop);
				xsdGenerationAddon.addBoolOrStringData(item,m_focusedprop);
				xsdGenerationAddon.addSimpleData(item,m_textprop);
				xsdGenerationAddon.addSimpleData(item,m_draginfoprop);
				xsdGenerationAddon.addSimpleData(item,m_dropinfoprop);
				xsdGenerationAddon.addSimpleData(item,m_tooltipprop);
				xsdGenerationAddon.addTypedData(item,m_openedprop,"xs:int");				
				xsdGenerationAddon.addSimpleData(item,m_validdraginfosprop);
				
				// With reference support the tree is described recursively through "subnode"
				// entries; without it each item gets a flat int "level", plus tree info when isSSS
				// holds.
				if (xsdGenerationAddon.isSupport4References())
				{
					xsdGenerationAddon.addRecursiveSubData(item, m_arrayprop, "subnode", "unbounded");
				}
				else
				{
					xsdGenerationAddon.addSubData(item, m_arrayprop,"level", "xs:int");
					 if (xsdGenerationAddon.isSSS())
		
					 {
						 xsdGenerationAddon.addSSSTreeInfo(item, m_arrayprop);
					 }
				}
				xsdGenerationAddon.addMethod(item, m_arrayprop + "." + REACT_ON_SELECT_METHOD);
				xsdGenerationAddon.addMethod(item, m_arrayprop + "." + REACT_ON_TOGGLE_METHOD);
				 
				xsdGenerationAddon.addMethod(item, m_arrayprop + "." + REACT_ON_TOGGLE_METHOD);
				xsdGenerationAddon.addMethod(item, m_arrayprop + "." + REACT_ON_CONTEXT_MENU_REQUEST);
				xsdGenerationAddon.addMethod(item, m_arrayprop + "." + REACT_ON_DROP);

				if ( m_flushmethod != null )
					xsdGenerationAddon.addMethod(item, m_arrayprop + "." + m_flushmethod);

				// If nat-images are used, collect them into a blob that replaces the imageprop
				StringBuilder natImageProp = new StringBuilder();
				// The three images are added in a fixed order, closed, opened, endnode, each
				// followed by ";". An unset image leaves an empty slot, e.g. "a;;c;".
				int totalNumberOfNatImages = 0;
				boolean imageclosedIsNatImage = handleNatImage(natImageProp, m_imageclosed, xsdGenerationAddon);
				if (imageclosedIsNatImage)
				{
					// Once an image is a nat image its path is dropped, so the init call no longer
					// gets a path for it.
					m_imageclosed = null;
				}
				boolean imageopenedIsNatImage = handleNatImage(natImageProp, m_imageopened, xsdGenerationAddon);
				if (imageopenedIsNatImage)
				{
					m_imageopened = null;
				}
				boolean imageendnodeIsNatImage = handleNatImage(natImageProp, m_imageendnode, xsdGenerationAddon);
				if (imageendnodeIsNatImage)
				{
					m_imageendnode = null;
				}
				// A non-empty imageprop is always registered with the addon. When any nat image
				// exists, its name, without array item names, is also appended after the three
				// image slots.
				if (m_imageprop != null && m_imageprop.length() > 0)
				{
					xsdGenerationAddon.addImageProp(m_imageprop);
					if (imageclosedIsNatImage || imageopenedIsNatImage || imageendnodeIsNatImage)
					{
						natImageProp.append(XSDGenerationAddon.removeArrayItemNames(m_imageprop));
					}
				}
				
				// When any nat image exists, the image property is redirected to the row's
				// xciBlobsTree, and the collected string becomes that field's initial value.
				if (imageclosedIsNatImage || imageopenedIsNatImage || imageendnodeIsNatImage)
				{
					// create  a blob with the images
					m_imageprop = m_arrayprop + ".items[" + m_repeatindex + "].xciBlobsTree";
					xsdGenerationAddon.addInitialDataValue(item, m_arrayprop, "xciBlobsTree", natImageProp.toString());

				}
				
				// The control info class follows withlines: the lines variant only when withlines
				// is "true".
				xsdGenerationAddon.addControlInfoClass(item, m_arrayprop, isWithlines() ? NDOTREELinesCollection.class : NDOTREECollection.class);

				// look if in enclosing STRTable there is a STRHandler with a valueprop that is representing a list	
				STRHandler strHandler = null;
				// The nearest enclosing STRHandler wins, searching from the end of the stack.
				for ( int i = m_handlersAbove.length-1; i >= 0; --i )
				{
					if ( m_handlersAbove[i] instanceof STRHandler )
					{
						strHandler = (STRHandler) m_handlersAbove[i];
						break;
					}
				}
				if ( strHandler != null )
				{
					// get valueprop if there are some selection items for a value list 
					String strValueProp = strHandler.getValueProp();
					if ( strValueProp != null && strValueProp.length() > 0 )
					{
						// get the last part of the strValueProp after "."
						int pos = strValueProp.lastIndexOf(".");
						if ( pos > 0 )
							strValueProp = strValueProp.substring(pos+1);
						xsdGenerationAddon.addInitialDataValue(item, m_arrayprop, "strPropname", strValueProp);
					}
				}
			}			
		}
	}

	private boolean handleNatImage(StringBuilder builder, String natImage, XSDGenerationAddon xsdGenerationAddon)
	{
		// The nat-image check runs on the raw value before null is turned into an empty slot. An
		// entry and ";" are always appended, so slot positions stay fixed.
		boolean isNatImage = XSDGenerationAddon.isNatImage(natImage);
		if (natImage == null)
		{
			natImage = "";
		}
		builder.append(natImage);
		builder.append(";");
		return isNatImage;
	}
	
	protected void generateXSDForEndTag(ProtocolItem item)
	{
	}
		
	/**
	 * Stack of enclosing tag handlers; every lookup scans it from the end and treats later entries
	 * as nearer.
	 */
	ITagHandler[] m_handlersAbove;
	int m_id;
	String m_index;
	String m_flush;
	String m_flushmethod;
	
	String m_backgroundcolorprop;
	
	String m_withplusminus;
	String m_withlines;
	String m_withtooltip;
	String m_withtextinput;

	/**
	 * Defaults that matching attributes in readAttributes replace.
	 */
	String m_singleselect = "true";
	String m_enabledrag = "false";
	String m_colspan = "1";
	String m_rowspan = "1";
	String m_width = "200px";

	/**
	 * Default image paths; readAttributes makes them relative, and XSD generation may null them
	 * when they are nat images.
	 */
	String m_imageclosed = "../HTMLBasedGUI/general/treeclosed.gif";
	String m_imageopened = "../HTMLBasedGUI/general/treeopened.gif";
	String m_imageendnode = "../HTMLBasedGUI/general/smallsquare.gif";

	String m_imageprop;
	String m_pixelheight;
	String m_pixelshift;
	String m_pixelshiftendnode;
		
	String m_inactiveprop;
	String m_levelprop;
	String m_openedprop;
	String m_textprop;
	String m_lineinfoprop;
	String m_childinfoprop;
	String m_disabletextinputprop;
	String m_triggertextinputprop;
	String m_draginfoprop;
	String m_dropinfoprop;
	String m_contextselectmethod;
	String m_reactondropmethod;
	String m_reactondropgenericmethod;
	String m_selectmethod;
	String m_method;
	/**
	 * Derived from the array property, so it is null whenever no provider is found.
	 */
	String m_indexprop;
	String m_ctrlindexprop;
	String m_ctrlkeyselectmethod;
	String m_shiftindexprop;
	String m_shiftkeyselectmethod;
	String m_tabindex;

	String m_focusedprop;
	String m_tooltipprop;
	String m_validdraginfosprop;
	String m_textstylevariant;
	String m_directselectelement;
	String m_selectionstylevariant;
}
