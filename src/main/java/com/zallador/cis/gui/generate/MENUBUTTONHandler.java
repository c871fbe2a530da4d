/*
 * Turns a menu-button tag and its item sub tags into HTML and inline JavaScript: a button that
 * shows a hidden, absolutely positioned table of item buttons. The caller must run the start tag
 * first, then each sub tag, then the end tag, then the init script. The start tag stores the
 * protocol item and index that later steps reuse; each sub tag appends a MenuItem and bumps a
 * counter. The init script binds the globals CM_ and CB_, which the end tag's toggle function
 * reads. Item methods and the visibility property are reported to the protocol and, when an XSD
 * handler is on, to that handler.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.AttributeList;

public class MENUBUTTONHandler implements ITagWithSubtagsHandler{

    String m_name;
    String m_textid;
    String m_menuposition;
    String m_visibleprop;
    /**
     * One entry per item sub tag, kept so the init script can register the items that use a text
     * id.
     */
    public class MenuItem{
        String name;
        String textid;
        String pixelwidth;
        String pixelheight;
        String itemstyle;
        String method;
        /**
         * Written unquoted into the click handler, so an item without this attribute sets
         * repeatindex to the number -1.
         */
        String repeatindex = "-1";
        String buttonJSVar;
    }
    String m_repeatindex;
    String m_buttonstyle;
    String m_pixelheight;
    String m_pixelwidth;
    String m_withtd;
    /**
     * colspan, rowspan, align, valign, width, visibleprop and repeatindex are not reset by
     * readAttributes. These initial values therefore apply only until an attribute overrides them
     * on this instance.
     */
    String m_colspan = "1";
    String m_rowspan = "1";
    private String m_width;
    String m_align = "center";
    String m_valign = "middle";
    int m_id;
    /**
     * Never reset, so item ids keep counting across every sub tag this instance handles.
     */
    int m_itemCounter = 0;
    ProtocolItem m_protocolItem;
    ArrayList m_menuItems = new ArrayList();
    
  public void generateHTMLForStartTag(int idx, String tag, AttributeList att,
				      ITagHandler[] childs, StringBuffer strbuf,
                                      ProtocolItem protocolItem) {
    // Must be set before any sub tag runs, since item ids and JS variable names are built from it.
    m_id = idx;
    //-> generate code
    readAttributes(att);
    //-> fill protocol
    fillProtocol(protocolItem);
    
    // Sub tags dereference this when emitting XSD data, so a sub tag that runs before the start
    // tag fails with a NullPointerException.
    m_protocolItem = protocolItem;
    
     //-> generate HTML 
    strbuf.append("\n<!-- MENUBUTTON begin -->\n");
    String width = "";
    String widthStyle = "";
    // A percent width goes on the cell and the button fills it: 50% gives width='50%' on the td
    // and width:100% on the button. Any other stored value, such as 120px, is copied into the
    // button style as width:120px;.
    if (m_width!=null) {
      width = "width='"+m_width+"'";
      if (m_width!=null && !m_width.endsWith("%")) {
        widthStyle = "width:"+m_width+";";
      }
      else {
        widthStyle = "width:100%";
      }
    }
    // Any value other than true (case-insensitive) leaves out the cell. The end tag uses the same
    // test, so the opening and closing tags stay balanced.
    if (m_withtd.equalsIgnoreCase("true"))
        strbuf.append("<td id='TD"+idx+"' "+width+" rowspan=" + m_rowspan + " colspan=" + m_colspan + " class='TDAroundControl' align='" + m_align + "' valign='" + m_valign + "'>");
    // The z-index falls as idx rises (idx 3 gives 9997, idx 4 gives 9996). An earlier menu
    // button's container therefore stacks above later ones, and its open menu can overlay them.
    strbuf.append("<div "+ControlSelection.buildEvent(protocolItem)+" style='position: relative;" + "width: 100%; z-index: " + (10000 - idx) + ";' onmouseleave='C.clickAway();'>" + "\n");
    // readAttributes sets m_buttonstyle to an empty string, so the branch below normally applies;
    // with no button style this yields style=';width:…'.
    String addStyle = "style='"+widthStyle+";'";
    if (m_buttonstyle!=null) {
      addStyle = "style='"+m_buttonstyle+";"+widthStyle+"'";
    }
    String name = m_name;
    // A text id wins over the name and is emitted with a leading $; for example, textid save gives
    // value '$save'. The init script then registers this button with C.addMLValue.
    if (m_textid!=null) name="$"+m_textid;
    // The enter/leave pair and the over/out pair both call the same rollover functions.
    String hoverString = "onmouseenter='C.CL().C_rollinButtonROLLOVER(gebid(\"MB"+idx+"\"));' onmouseover='C.CL().C_rollinButtonROLLOVER(gebid(\"MB"+idx+"\"));' onmouseleave='C.CL().C_rolloutButtonROLLOVER(gebid(\"MB"+idx+"\"));' onmouseout='C.CL().C_rolloutButtonROLLOVER(gebid(\"MB"+idx+"\"));'";
    strbuf.append("<input type='button' id='MB"+idx+"' value='"+ name + "' class='BUTTONInput' "+addStyle+" "+hoverString+">" + "\n");
    // Starts hidden; toggleMENU shows it and sets its left and top. Its z-index only orders it
    // within the outer div.
    strbuf.append("<div id='MENU"+idx+"' style='position: absolute; top: 0; left: 0; z-index: 1001; display: none' onmouseleave='C.clickAway();'>" + "\n");
    strbuf.append("<table border=0 cellpadding=0 cellspacing=0>" + "\n");
    }
    
  public void generateHTMLForStartSubTag(int idx, String tag, AttributeList att, StringBuffer strbuf) {
    // Attribute names not listed below are ignored, and a repeated attribute keeps its last value.
    MenuItem menuItem = new MenuItem();
    for (int i=0;i<att.getLength();i++)
    {
      if (att.getName(i).equals("name")) menuItem.name = att.getValue(i);
      if (att.getName(i).equals("textid")) menuItem.textid = att.getValue(i);
      if (att.getName(i).equals("pixelwidth")) menuItem.pixelwidth= att.getValue(i);
      if (att.getName(i).equals("pixelheight")) menuItem.pixelheight= att.getValue(i);
      if (att.getName(i).equals("itemstyle")) menuItem.itemstyle= ControlStyleAttribute.normalizePxInStyleString(att.getValue(i));
      if (att.getName(i).equals("method")) menuItem.method= att.getValue(i);
      if (att.getName(i).equals("repeatindex")) menuItem.repeatindex= att.getValue(i);
    }
      String name = menuItem.name;
      if (menuItem.textid!=null) name="$"+menuItem.textid;
    // A given itemstyle replaces this default entirely, dropping the relative positioning and the
    // z-index of 1002.
    String style = "style='position: relative; top: 0; left: 0; text-align: left; padding-left: 8px; z-index: 1002'";
    if (menuItem.itemstyle!=null) {
      style = "style='text-align: left; padding-left: 8px; "+menuItem.itemstyle+"'";
    }
    strbuf.append("\n<!-- MENUITEM begin -->\n");
    strbuf.append("<tr>" + "\n");
    strbuf.append("<td align='left' class='TDAroundControl'>" + "\n");
    // Incremented before use, so the first item of menu 7 gets id BUT7_1 and the variable
    // CasaBUT7_1.
    m_itemCounter++;
    String id = "BUT"+m_id+"_"+m_itemCounter;
    String hoverString = " onmouseenter='C.CL().C_rollinButtonROLLOVER(gebid("+'"'+id+'"'+"));' onmouseover='C.CL().C_rollinButtonROLLOVER(gebid("+'"'+id+'"'+"));' onmouseleave='C.CL().C_rolloutButtonROLLOVER(gebid("+'"'+id+'"'+"));' onmouseout='C.CL().C_rolloutButtonROLLOVER(gebid("+'"'+id+'"'+"));'";
    // On click, the item sets repeatindex, closes open menus through C.clickAway, then invokes its
    // method in the model.
    strbuf.append("<input onclick='C.setPropertyValue(\"repeatindex\","+ menuItem.repeatindex+");C.clickAway();C.invokeMethodInModel(\""+menuItem.method+"\");'" + " type='button' id='"+id+"'" + hoverString + " class='BUTTONInput' "+ style + " value='" + name + "'>" + "\n");
    strbuf.append("</td>" + "\n");
    strbuf.append("</tr>" + "\n");
    // The global CasaBUT variable is assigned first, so the size scripts below and the init script
    // can reach the button through it.
    strbuf.append("<script>CasaBUT"+m_id+"_"+m_itemCounter+" = document.getElementById('BUT"+m_id+"_"+m_itemCounter+"');</script>\n");
    if (menuItem.pixelwidth!=null) strbuf.append("<script>CasaBUT"+m_id+"_"+m_itemCounter+".style.width='"+ControlStyleAttribute.normalizePx(menuItem.pixelwidth,menuItem.pixelwidth) + "';</script>");
    if (menuItem.pixelheight!=null) strbuf.append("<script>CasaBUT"+m_id+"_"+m_itemCounter+".style.height='"+ControlStyleAttribute.normalizePx(menuItem.pixelheight, menuItem.pixelheight) + "';</script>");
    strbuf.append("\n<!-- MENUITEM end -->\n");
    

    //-> generate XSDs
    if (m_protocolItem!=null && menuItem.method!=null && !menuItem.method.equals("")) m_protocolItem.addMethod(menuItem.method);
    generateXSDForMenuItem(m_protocolItem,menuItem);
    // Must equal the variable name emitted above, since the init script writes it verbatim.
    menuItem.buttonJSVar = "CasaBUT"+m_id+"_"+m_itemCounter;
    m_menuItems.add(menuItem);
    
  }

  public void generateHTMLForEndSubTag(String str, StringBuffer strbuf) {}

  /**
   * Closes the table, the menu div, the outer div and, if it was opened, the cell, in reverse
   * order of the start tag.
   */
  public void generateHTMLForEndTag(String str, StringBuffer strbuf) {
    strbuf.append("</table>" + "\n");
    strbuf.append("</div>" + "\n");
    strbuf.append("</div>" + "\n");
    if (m_withtd.equalsIgnoreCase("true"))
    strbuf.append("</td>");
    strbuf.append("<script>" + "\n");
    strbuf.append("function toggleMENU"+m_id+"(event)"+"\n");
    strbuf.append("{"+"\n");
	// Stops the click from bubbling to ancestor elements before C.clickAway closes other menus.
	// C.avoidClickAway is called last, after this menu is shown.
	strbuf.append("\t event.stopPropagation();"+"\n");
    strbuf.append("  C.clickAway();"+"\n");
    strbuf.append("  CM_"+m_id+".style.display='';"+"\n");
    // The default is below; any other value opens the menu above the button. With a 24px-high
    // button, below gives top 24px and above gives -24px; left is the button's offsetLeft plus 10
    // in both cases.
    if (m_menuposition.equalsIgnoreCase("below")) {
      strbuf.append("  CM_"+m_id+".style.left = (CB_" + m_id + ".offsetLeft + 10) + 'px';" + "\n");
      strbuf.append("  CM_"+m_id+".style.top = (CB_" + m_id + ".offsetHeight) + 'px';" + "\n");
    }
    else {
      strbuf.append("  CM_"+m_id+".style.left = (CB_" + m_id + ".offsetLeft + 10) + 'px';" + "\n");
      strbuf.append("  CM_"+m_id+".style.top = (0 - CB_" + m_id + ".offsetHeight) + 'px';" + "\n");
    }
    strbuf.append("  C.avoidClickAway();"+"\n");
    strbuf.append("}"+"\n");
    // Always emitted, but registered with C.registerListener only when visibleprop is set.
    strbuf.append("function reactOnModelUpdate"+m_id+"() { C.reactOnModelUpdateMENUBUTTON(CB_" + m_id+"); }\n");

    strbuf.append("</script>" + "\n");
    strbuf.append("<!-- MENUBUTTON end -->\n");
    }

    /**
     * CM_ and CB_ are page globals assigned only on firstusage, while the click handler is
     * reattached on every run.
     */
    public void generateJavaScriptForInit(int idx, String str, StringBuffer strbuf) {
            strbuf.append("if (firstusage) CM_"+m_id+" = document.getElementById('MENU"+m_id+"');\n");
            strbuf.append("if (firstusage) CB_"+m_id+" = document.getElementById('MB"+m_id+"');\n");
            strbuf.append("gebid('MB" + m_id + "').onclick = toggleMENU" + m_id + ";\n");

            // Uses idx where the lines above use m_id. Both refer to the same globals only when
            // the caller passes the start tag's index here.
            strbuf.append("C.initCasaControl(CM_" + idx + ");\n");
            strbuf.append("C.initCasaControl(CB_" + idx + ");\n");
            strbuf.append("if (firstusage) C.addClickAwayObject(CM_" + m_id + ");" + "\n");
            if (m_textid!=null) strbuf.append("if (firstusage) C.addMLValue(CB_" + idx + ");" + "\n");
            // Each item with a text id is registered through the JS variable that its sub tag
            // stored.
            for (Iterator it = m_menuItems.iterator(); it.hasNext(); ) {
              MenuItem item = (MenuItem)it.next();
              if (item.textid!=null) strbuf.append("if (firstusage) C.addMLValue("+item.buttonJSVar+");" + "\n");
            }
            // getElementById returns null when withtd is not true, because no TD element was
            // emitted.
            strbuf.append("CB_" + m_id + ".CASA_td = document.getElementById('TD" + m_id + "');\n");
            if (m_visibleprop!=null) strbuf.append("C.registerListener(reactOnModelUpdate"+idx+");" + "\n");
            if (m_visibleprop!=null) strbuf.append("CB_" + idx + ".CASA_visibleprop = '" + m_visibleprop + "';\n");
  }
  /**
   * Only name, textid, withtd, buttonstyle, pixelwidth, pixelheight and menuposition are reset
   * here; the other fields keep values from an earlier call.
   */
  private void readAttributes(AttributeList list) {
          m_name = "";
          m_textid = null;
          m_withtd = "true";
          m_buttonstyle = "";
          m_pixelwidth = null;
          m_pixelheight = null;
          m_menuposition = "below";
          for (int i=0;i<list.getLength();i++)
	  {   
            if (list.getName(i).equals("name")) m_name = list.getValue(i);
            if (list.getName(i).equals("textid")) m_textid = list.getValue(i);
            if (list.getName(i).equals("withtd")) m_withtd = list.getValue(i);
		    if (list.getName(i).equals("menuposition")) m_menuposition = list.getValue(i);
		    if (list.getName(i).equals("buttonstyle")) m_buttonstyle = ControlStyleAttribute.normalizePxInStyleString(list.getValue(i));
            if (list.getName(i).equals("pixelwidth")) m_pixelwidth = list.getValue(i);
            if (list.getName(i).equals("pixelheight")) m_pixelheight = list.getValue(i);
            if (list.getName(i).equals("colspan")) m_colspan = list.getValue(i);                        
            if (list.getName(i).equals("rowspan")) m_rowspan = list.getValue(i);                        
            if (list.getName(i).equals("width")) m_width = ControlStyleAttribute.normalizePx(list.getValue(i), null);         
            if (list.getName(i).equals("visibleprop")) m_visibleprop = list.getValue(i);
            if (list.getName(i).equals("repeatindex")) m_repeatindex = list.getValue(i);
            if (list.getName(i).equals("align")) m_align = list.getValue(i);                        
            if (list.getName(i).equals("valign")) m_valign = list.getValue(i);                        
          }
        
    }

    private void fillProtocol(ProtocolItem protocolItem) {
      protocolItem.addJsLib("../HTMLBasedGUI/general/BUTTONControls.js");
      // An empty name with no text id is reported either way and generation continues. It becomes
      // a layout problem when admin layout warnings are on, and a warning message otherwise.
      if ((m_name==null || m_name.equals("")) && m_textid==null) {
        if (protocolItem.isAdminLayoutWarnings()) {
          protocolItem.addMessage4Problem(Protocol.CIS_RECOMMENDED_PROPERTIES,"One of the properties NAME or TEXTID should be set");
        }
        else {
          Message message = new Message(Message.TYPE_WARNING,"One of the attributes NAME or TEXTID should be set");
          protocolItem.addMessage(message);
        }
      }
      protocolItem.addProperty(m_visibleprop, "boolean");
    }

    /**
     * The handler is cast to XSDGenerationAddon, so any other IXSDGenerationHandler implementation
     * throws a ClassCastException.
     */
    protected void generateXSDForStartTag(ProtocolItem protocolItem) {
        IXSDGenerationHandler xsdHandler = protocolItem.findXSDGenerationHandler();
        if (xsdHandler != null) {
            generateXSD(protocolItem, (XSDGenerationAddon)xsdHandler);
        }
    }

    protected void generateXSDForMenuItem(ProtocolItem protocolItem, MenuItem menuItem) {
        IXSDGenerationHandler xsdHandler = protocolItem.findXSDGenerationHandler();
        if (xsdHandler != null) {
            generateXSDForMenuItem(protocolItem, (XSDGenerationAddon)xsdHandler,menuItem);
        }
    }

    /**
     * Does nothing unless the handler is switched on. Each item adds the visibility property again
     * along with its method.
     */
    private void generateXSDForMenuItem(ProtocolItem protocolItem, XSDGenerationAddon xsdHandler,MenuItem menuItem) {
        if (!xsdHandler.isSwitchedOn()) return;        
        xsdHandler.addMethod(protocolItem, menuItem.method);   
        xsdHandler.addVisibleProp(protocolItem,m_visibleprop);    
    }

    private void generateXSD(ProtocolItem protocolItem, XSDGenerationAddon xsdHandler) {
        if (!xsdHandler.isSwitchedOn()) return;        
        xsdHandler.addVisibleProp(protocolItem,m_visibleprop);    
    }

}
