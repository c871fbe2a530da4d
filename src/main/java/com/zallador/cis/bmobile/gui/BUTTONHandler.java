/*
 * Generates the HTML and client-script hooks for one button tag. generateHTMLForStartTag reads the
 * SAX attributes into fields and registers the script library, properties, text id and method with
 * the ProtocolItem. It then writes a button element, or an anchor when rendered as a badge, and
 * finally registers the romu/rohk functions and the XSD adapter data. generateHTMLForEndTag closes
 * the wrappers the start tag opened, and generateJavaScriptForInit builds its init call from
 * fields the start tag filled in, such as m_fileid and m_buttonctrlenter. Both therefore need the
 * start tag to run first on the same instance.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.IRepeatBehaviour2;
import com.zallador.cis.gui.generate.ISetRepeatIndex;
import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

public class BUTTONHandler implements ITagHandler, ISetRepeatIndex, IRepeatBehaviour2
  {
  private String m_method;
  private String m_styleclasses;
  private String m_style;
  private String m_name;
  private String m_nameprop;
  /**
   * Kept lowercased; "true" writes the name text unchanged, any other value decodes XML entities
   * and converts double tildes first.
   */
  private String m_straighttext = "false";
  private String m_textid;
  private String m_title;
  private String m_titleprop;
  private String m_titlestraighttext = "false";
  private String m_type;
  private String m_invisiblemode;
  private String m_visibleprop;
  private String m_renderaslink;
  private String m_renderasicon;
  private String m_renderasbadge;
  private String m_renderastoggler;
  /**
   * These three flags are derived in readAttributes from the method prefixes "modal:",
   * "offcanvas:" and "collapse:", and each one changes the data attributes, the registered method
   * and the generated script.
   */
  private boolean m_ismodal             = false;
  private boolean m_isoffcanvas         = false;
  private boolean m_issidebar           = false;
  private String m_fileid;
  private String m_helpid;
  /**
   * Copied from the XSDGenerationAddon in addDataBinding and passed as the last argument of the
   * init call.
   */
  private boolean m_buttonctrlenter     = false;
  /**
   * Set only under Bootstrap 5 inside a FORMINLINEHandler, so that the end tag closes the extra
   * col-auto div.
   */
  private boolean m_migrateforminline   = false;
  /**
   * -1 means the button is not inside a repeat; a value of 0 or more makes both the start and end
   * tag wrap the button in a grid table cell.
   */
  private int m_repeatindex             = -1;

  public void setRepeatIndex(int val){m_repeatindex=val;}

  /**
   * Both overloads return false for every attribute, so no attribute of this tag is treated as
   * referring to the root.
   */
  public boolean checkIfAttributeRefersToRoot(String attribute, ProtocolItem pi)
  {
    return checkIfAttributeRefersToRoot(attribute);
  }
  
  public boolean checkIfAttributeRefersToRoot(String attribute)
  {
    return false;
  }          

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b, ProtocolItem pi)
    {
    readAttributes(list);
    fillProtocol(pi);
    b.append("\n<!-- BMOBILE:BUTTON begin -->\n");
    if(pi.getBootstrapVersion()==5){
      // Looks at the entry second from the end of the hierarchy, which needs at least three
      // entries; with length 4 it checks index 2.
      if(hierarchy!=null && hierarchy.length>2 && hierarchy[hierarchy.length-2] instanceof FORMINLINEHandler){
        b.append("<div class='col-auto'>");
        m_migrateforminline=true;
      }
    }
    if(m_repeatindex>=0){
      b.append("<td class='griditem text-center'>\n");
    }
    String styleclass; 
    if("true".equalsIgnoreCase(m_renderasbadge)){
      styleclass = "badge";
    }
    else if("true".equalsIgnoreCase(m_renderastoggler)){
      styleclass = "navbar-toggler";
    }
    else{
      styleclass = "btn";
    }  
    if(m_styleclasses != null){
      // Any class containing "close" drops the base class: "btn-close" yields " btn-close" with no
      // "btn" in front.
      if(m_styleclasses.indexOf("close") >= 0){
        styleclass = "";
      }
      styleclass += " " + m_styleclasses;
    }

    if("true".equalsIgnoreCase(m_renderasicon)){
      styleclass += " btn-icon";
    }
    if("true".equalsIgnoreCase(m_renderaslink)){
      styleclass += " btn-link";
      // Unlike the form-inline check, this has no length guard, so link rendering assumes the
      // hierarchy has at least two entries.
      if(hierarchy[hierarchy.length-2] instanceof CARDBODYHandler){
        styleclass += " card-link";
      }
      // Makes sure the style ends with ";" before outline:none is added: "color:red" becomes
      // "color:red;outline:none;", and null becomes "outline:none;".
      if(m_style!=null && !m_style.endsWith(";")){
        m_style += ";";        
      }
      if(m_style==null){
        m_style = "";
      }
      m_style +="outline:none;";      
    }
    
    
    // A file button gets a hidden file input with id FB_idx (FB_7 for idx 7) before the button,
    // and its type becomes a plain button; the id reaches the script through m_fileid.
    if("file".equalsIgnoreCase(m_type)){    
      m_fileid="FB_"+idx;
      b.append("<input style='display:none' id='"+m_fileid+"' type='file' size='4' name='files' />");
      m_type="button";
    }

    if("true".equalsIgnoreCase(m_renderasbadge)){
      // Badges reuse the button colour classes: "badge btn-primary" becomes "badge badge-primary".
      // The anchor gets type='submit' only when no type attribute was given.
      styleclass =  styleclass.replaceAll(" btn-", " badge-");
      b.append("<a href='javascript:void(0)'");      
      if(m_type==null){
        b.append(" type='submit' ");
      }
    }
    else{
      b.append("<button ");
    }
    b.append(TESTTOOLIDUtil.buildTestToolIdAttribute(this, list)+" ");
    // A toggler always gets type='button', overriding any type attribute.
    if("true".equalsIgnoreCase(m_renderastoggler)){
      m_type="button";
    }
    if(m_type != null){
      b.append("type='"+ m_type + "' ");
    }  
    if(pi.isUseLatestBootstrap()){
      styleclass =  styleclass.replaceFirst("btn-default", "btn-secondary");
    }
    if(pi.isUseLatestBootstrap()){
      styleclass =  styleclass.replaceFirst("btn-outline-default", "btn-outline-secondary");
    }
    // The classes pass through the Bootstrap 4-to-5 migration and then get the preview class
    // added.
    b.append("class='" + ControlSelection.addPreviewClass(BSUtil.migrate4To5styleclasses(styleclass)) + "' ");
    if(m_style != null) {
      b.append("style='" + m_style + "' ");
    }

    b.append(ControlSelection.buildEventMobile(pi));
    // The element id is B_idx, while the generated functions refer to the control as CB_idx.
    b.append(" id=\"B_"+idx+"\" name=\"CC\" ");
    
    if(m_ismodal){
      // substring(6) strips "modal:". "modal:close" produces a dismiss attribute, and "modal:dlg1"
      // toggles the modal with target "#dlg1".
      String name = m_method.substring(6);
      if("close".equalsIgnoreCase(name)){
        b.append(BSUtil.getDataName("dismiss")+"='modal'");
      }
      else{
        b.append(BSUtil.getDataName("toggle")+"='modal' "+ BSUtil.getDataName("target") + "='#"+name +"' ");  
      }  
    }
    else if(m_isoffcanvas){
      // substring(10) strips "offcanvas:"; the remaining name is used as both the target and
      // aria-controls.
      String name = m_method.substring(10);
      b.append(BSUtil.getDataName("toggle")+"='offcanvas' "+ BSUtil.getDataName("target") + "='#"+name +"' aria-controls='" + name + "'");
    }
    else if(m_issidebar){
      // substring(9) strips "collapse:" and wires the button to a collapse element of that id.
      String name = m_method.substring(9);
      b.append(BSUtil.getDataName("toggle")+"='collapse' "+ BSUtil.getDataName("target") + "='#"+name +"' aria-controls='" + name + "'");
    }
    else if ("javascript:parent.onMEDIAPreview".equalsIgnoreCase(m_method) ||
             "javascript:parent.onMEDIAUpload".equalsIgnoreCase(m_method)){
      // Walks from the innermost entry down to index 1 (index 0 is never checked) for the nearest
      // MEDIAUPLOADHandler; -1 stays if none is found. With id 3,
      // "javascript:parent.onMEDIAUpload" becomes "javascript:parent.onMEDIAUpload3();".
      // fillProtocol has already registered the unsuffixed method, while addDataBinding and the
      // init call see the suffixed one.
      int camid=-1;
      for(int i=hierarchy.length-1; i>0; i--){
        if(hierarchy[i] instanceof MEDIAUPLOADHandler){
          camid=((MEDIAUPLOADHandler)hierarchy[i]).getId();
          break;
        }
      }
      m_method += camid + "();";      
    }
    else if ("javascript:parent.onIMAGEPreview".equalsIgnoreCase(m_method) ||
             "javascript:parent.onIMAGEUpload".equalsIgnoreCase(m_method)){
      int imgid=-1;
      for(int i=hierarchy.length-1; i>0; i--){
        if(hierarchy[i] instanceof IMAGEFILEUPLOADHandler){
          imgid=((IMAGEFILEUPLOADHandler)hierarchy[i]).getId();
          break;
        }
      }
      // The image preview gets only the id appended ("javascript:parent.onIMAGEPreview2" for id
      // 2), while upload also gets "();".
      if ("javascript:parent.onIMAGEPreview".equalsIgnoreCase(m_method)) {
        m_method += imgid;
      } else {
        m_method += imgid + "();";
      }
    }
  
    if(m_title != null){
      b.append("title='" + m_title +"' ");
      // The title doubles as aria-label when the button has no static or bound name, or when the
      // name starts with the escaped "<".
      if ( (m_name==null && m_nameprop==null) ||
           (m_name!=null && m_name.startsWith("&lt;")) ) {
        b.append("aria-label='" + m_title +"' ");
      }
    }
    // A tooltip attribute is added for a static or a bound title; HTML tooltips are allowed unless
    // titlestraighttext is "true".
    if(m_title != null || m_titleprop!=null){
      b.append(BSUtil.getDataName("tooltip")+"='tooltip' ");
      if(!"true".equalsIgnoreCase(m_titlestraighttext)){
        b.append(BSUtil.getDataName("html")+"='true' "); 
      }
    }
    addLabel(pi, b);    
    b.append(" >");
    // A toggler shows only its icon, and any name is ignored.
    if("true".equalsIgnoreCase(m_renderastoggler)){
      b.append("<span class='navbar-toggler-icon'></span>");
    }
    else if(m_name!=null){
      if("true".equalsIgnoreCase(m_straighttext)) {
        b.append(m_name);
      }
      else {
        b.append(StringMgmt.convertDoubleTildeToUTag(StringMgmt.decodeXMLAttributeValue(m_name)));
      }
    }
    
    if("true".equalsIgnoreCase(m_renderasbadge)){
      b.append("</a>\n");
    }
    else{
      b.append("</button>\n");
    }
    //data binding   
    pi.addJsFunctions("function romu"+idx+"(model) { C.romuBM_BUTTON(CB_"+idx+"); }\n");
    if(!m_ismodal && !m_isoffcanvas){
      pi.addJsFunctions("function rohk"+idx+"(param) { C.transferModelBM_BUTTON(CB_"+idx+"); }\n");    
    }
    // Must stay after the markup because it sets m_buttonctrlenter, which
    // generateJavaScriptForInit reads later.
    addDataBinding(list, pi);
  }
  
    public void generateHTMLForEndTag(String qName, StringBuffer b) {
      // Closes the wrappers in the reverse order of the start tag: first the grid cell, then the
      // form-inline column.
      if(m_repeatindex>=0){
        b.append("<div class='resizer'></div>\n");
        b.append("</td>\n");
      }
      if(m_migrateforminline){
        b.append("</div>");
      }
      b.append("\n<!-- BMOBILE:BUTTON end -->\n");
    }

    public void generateJavaScriptForInit(int idx, String qName, StringBuffer b) {
      String romuname="romu"+idx;
      String rohkname="rohk"+idx;
      String reactname="C.reactBM_BUTTON";
      // Java string concatenation turns these nulls into the literal null in the emitted script,
      // which matches the rohk function that was not registered.
      if(m_ismodal || m_isoffcanvas){
        reactname=null;
        rohkname=null;
      }
      b.append("if (firstusage) C.iccBM_BUTTON(CB_"+idx+","+romuname+","+rohkname+","+reactname+","+CCUtil.jsv(m_method)+","+CCUtil.jsv(m_nameprop)+","+CCUtil.jsv(m_titleprop)+","+CCUtil.jsv(m_visibleprop)+","+CCUtil.jsv(m_invisiblemode)+","+CCUtil.jsv(m_fileid)+","+CCUtil.jsv(m_helpid)+","+CCUtil.jsv(m_straighttext)+","+m_buttonctrlenter+");\n");
    }

  /**
   * Sidebar buttons still register their method here, but modal and offcanvas buttons do not,
   * because their method is only a target reference.
   */
  private void fillProtocol(ProtocolItem pi){
    pi.addJsLib("../HTMLBasedGUI/general/BM_BUTTONControls.js");
    pi.setUseBootstrap(true);
    pi.addProperty(m_nameprop,       "String");  
    pi.addProperty(m_titleprop,      "String");  
    pi.addProperty(m_visibleprop,    "boolean");  
    if (m_textid != null && !m_textid.equals(""))
    {
      pi.addTextId(m_textid);
    }
    if(!m_ismodal && !m_isoffcanvas){
      pi.addMethod(m_method);
    }
  }

  /**
   * Attribute names match exactly and case-sensitively, and fields are only overwritten for
   * attributes that are present.
   */
  private void readAttributes(AttributeList list){
    for(int i=0; i<list.getLength(); i++) {
      if(list.getName(i).equals("styleclasses"))
      {
        m_styleclasses = list.getValue(i);
      }
      if(list.getName(i).equals("style"))
      {
        m_style = list.getValue(i);
      }
      if(list.getName(i).equals("method"))
      {
        m_method = list.getValue(i);
      }
      if(list.getName(i).equals("name"))
      {
        m_name = list.getValue(i);
      }
      if(list.getName(i).equals("straighttext"))
      {
        m_straighttext = list.getValue(i).toLowerCase();
      }
      if(list.getName(i).equals("type"))
      {
        m_type = list.getValue(i);
      }
      if(list.getName(i).equals("invisiblemode"))
      {
        m_invisiblemode = list.getValue(i);
      }
      if(list.getName(i).equals("visibleprop"))
      {
        m_visibleprop = list.getValue(i);
      }
      if(list.getName(i).equals("title"))
      {
        m_title = list.getValue(i);
      }
      if(list.getName(i).equals("titleprop"))
      {
        m_titleprop = list.getValue(i);
      }
      if(list.getName(i).equals("titlestraighttext"))
      {
        m_titlestraighttext = list.getValue(i).toLowerCase();
      }
      if(list.getName(i).equals("textid"))
      {
        m_textid = list.getValue(i);
      }
      if(list.getName(i).equals("nameprop"))
      {
        m_nameprop = list.getValue(i);
      }
      if(list.getName(i).equals("renderaslink"))
      {
        m_renderaslink = list.getValue(i);
      }
      if(list.getName(i).equals("renderasicon"))
      {
        m_renderasicon = list.getValue(i);
      }
      if(list.getName(i).equals("renderasbadge"))
      {
        m_renderasbadge = list.getValue(i);
      }
      if(list.getName(i).equals("renderastoggler"))
      {
        m_renderastoggler = list.getValue(i);
      }
      if(list.getName(i).equals("helpid"))
      {
        m_helpid = list.getValue(i);
      }
    }
    // A non-empty textid replaces any name attribute: textid "OK" gives the name "$1$OK$2$".
    if(m_textid != null && !m_textid.equals(""))
    {
      m_name = "$1$" + m_textid + "$2$";
    }
    m_ismodal = (m_method!=null && m_method.startsWith("modal:"));
    m_isoffcanvas = (m_method!=null && m_method.startsWith("offcanvas:"));
    m_issidebar = (m_method!=null && m_method.startsWith("collapse:"));
    // Classes are migrated before the name because the name migration takes the migrated classes
    // as input.
    m_styleclasses=BSUtil.migrate4To5styleclasses(m_styleclasses);
    m_name=BSUtil.migrate4To5btnname(m_styleclasses, m_name);
  }
  
  /**
   * Reports an error message when no XSD handler exists; otherwise it registers an adapter event
   * only for plain methods, and adapter data for the bound properties. The cast assumes the
   * handler is an XSDGenerationAddon.
   */
  private void addDataBinding(AttributeList list, ProtocolItem pi)
  {
    // Get XSD Generation Plugin
    IXSDGenerationHandler xsd = pi.findXSDGenerationHandler();
    if (xsd == null)
      pi.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
    else
    {
      if(!m_ismodal && !m_isoffcanvas && !m_issidebar){
        xsd.addAdapterEvent(pi, m_method);
      }  
      xsd.addAdapterData(pi, m_visibleprop, "xs:boolean");
      xsd.addAdapterData(pi, m_titleprop, "xs:string");
      xsd.addAdapterData(pi, m_nameprop, "xs:string");
      m_buttonctrlenter = ((XSDGenerationAddon)xsd).isButtonctrlenter();
    }
  }
  /**
   * Points aria-labelledby at the surrounding form-group label when the XSD handler holds its id.
   */
  private void addLabel(ProtocolItem pi, StringBuffer b )
  {
    XSDGenerationAddon h = (XSDGenerationAddon)pi.findXSDGenerationHandler();
    if (h != null){
      if(h.getFormGroupLabelId() != null){
        b.append("aria-labelledby='"+ h.getFormGroupLabelId() + "' ");
      }      
    }    
  }
}
