/*
 * Generates the HTML, init JavaScript, adapter-property presets and XSD schema entries for one
 * grid column header. Callers drive it in phases on one instance: generateHTMLForStartTag_1 stores
 * the protocol item, reads the tag attributes and records XSD data; generateHTMLForStartTag_2
 * writes a resizable wrapper around an optional icon, a label and optional sort and frozen-column
 * toggles; generateJavaScriptForInit then emits the script those child handlers collected. The
 * phases share state only through instance fields, chiefly the attribute values, the derived grid
 * collection property, the resizable control's index and the m_javaSrcipt buffer.
 * generateFlexinfos serializes the same attribute fields into one semicolon-separated property
 * value.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.GRIDNdoUtil;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * Holds the state of one header across its generation phases, so the phase methods must run on the
 * same object and in order.
 */
class CommonGRIDCOLHEADERHandler {

  /**
   * Page control index of the resizable wrapper, assigned in generateHTMLForStartTag_2 and reused
   * as the CR reference in the init script.
   */
  int                                     m_id ;
  
  String                                  m_name ;
  
  String                                  m_nameprop ;
  
  String                                  m_textid ;
  
  String                                  m_textidprop ;
  
  /**
   * Normalized pixel width; readAttributes falls back to "100px", so it is non-null once the
   * attributes are read.
   */
  private String                          m_width ;
  
  String                                  m_widthprop ;
  
  /**
   * Array property of the nearest enclosing IArrayPropertyProvider with its last dotted segment
   * removed; it stays null without such an ancestor, and that turns off the sort toggle, the width
   * and sort presets and the per-column XSD values.
   */
  String                                  m_gridcollectionprop ;
  
  String                                  m_propref ;
  
  /**
   * Collects init JavaScript from the label, toggle and resizable handlers during
   * generateHTMLForStartTag_2; generateJavaScriptForInit copies it out, so calling that earlier
   * yields only the header call.
   */
  StringBuffer                            m_javaSrcipt                = new StringBuffer();
  
  /**
   * Forwarded to each toggle handler, but only when nonzero.
   */
  int                                     m_cti ;
  
  String                                  m_tabindex ;
  
  String                                  m_title ;
  
  String                                  m_titleprop ;
  
  String                                  m_titletextid ;
  
  String                                  m_titletextidprop ;
  
  String                                  m_withsorticon ;
  
  String                                  m_withfrozencolumnsicon ;
  
  String                                  m_frozentrueicon ;
  
  String                                  m_frozenfalseicon ;
  
  String                                  m_withsorticonprop ;
  
  String                                  m_resizable ;
  
  String                                  m_sorttitle ;
  
  String                                  m_sorttitleprop ;
  
  String                                  m_sorttitletextid ;
  
  String                                  m_sorttitletextidprop ;
  
  String                                  m_textalign ;
  
  String                                  m_textalignprop ;
  
  String                                  m_image ;
  
  String                                  m_imageprop ;
  
  String                                  m_stylevariant ;
  
  String                                  m_visibleprop ;
  
  /**
   * Kept from phase one because initJavaNotationForSortprop and the end tag both need it.
   */
  ProtocolItem m_protocolItem;
  
  /**
   * Project name from the XSD addon, used to build project-specific sort icon paths.
   */
  String                                   m_project ;
  
  String                                   m_colspan ;
  
  String                                   m_rowspan ;
  
  String                                   m_togglestylevariant ;
  
  String                                   m_nowrap ;
  
  private ITagHandler             m_taghandler;
  
  /**
   * Chooses between a capitalized and an unchanged propref in buildSortpropAccesspath.
   */
  boolean                                  m_javaNotationForSortProp   = true;
  /**
   * Id of the nearest enclosing ROWTABLEAREA2Handler, passed to the frozen-column toggle and to
   * the init script.
   */
  String                                   m_rtaid ;
  
  /**
   * Static, so every instance shares one value; it is forwarded to the resizable handler's init
   * script.
   */
  static boolean                           doMozDivSizing              = false;

CommonGRIDCOLHEADERHandler(ITagHandler taghandler){
  m_taghandler = taghandler;
}
  
// ______________________________________________________________________
// generate HTML
// ______________________________________________________________________
void generateHTMLForStartTag_1(int id, String tagIdentifier, AttributeList attrs, ITagHandler[] tagStack, StringBuffer htmlBuffer, ProtocolItem protocolItem){
  // The order matters: initJavaNotationForSortprop reads m_protocolItem, and generateXSD reads the
  // fields that readAttributes fills.
  m_protocolItem = protocolItem;
  initJavaNotationForSortprop();
  readAttributes(attrs, tagStack);
  generateXSD(protocolItem);
  IXSDGenerationHandler hdl = protocolItem.findXSDGenerationHandler();
  // Reset first so a name from an earlier call on this instance does not survive when the handler
  // is not an XSDGenerationAddon.
  m_project = null;
  if(hdl instanceof XSDGenerationAddon) m_project = ((XSDGenerationAddon)hdl).getProjectName();
  // Scans from the end of the tag stack, so the innermost matching ancestor wins; without one,
  // m_rtaid keeps its previous value, null on a fresh instance.
  for(int ii = tagStack.length-1; ii >= 0; ii--) if(tagStack[ii] instanceof ROWTABLEAREA2Handler) {m_rtaid = ""+((ROWTABLEAREA2Handler)tagStack[ii]).getRowTableAreaId(); break;}
}    
    
/**
 * Must be called before generateHTMLForStartTag_2 to reach the toggles; zero means nothing is
 * forwarded.
 */
void setCTI(int cti){
	m_cti = cti;
}    

void generateHTMLForStartTag_2(int id, String tagIdentifier, AttributeList attrs, ITagHandler[] tagStack, StringBuffer htmlBuffer, ProtocolItem protocolItem){
  // The presets are made before any child handler runs, and suppressFurtherCodegenEntries is
  // called before the child handlers below are invoked.
  fillProtocol(protocolItem);
  protocolItem.suppressFurtherCodegenEntries();
  
  //---------- RESIZABLE ------------------- 
    SimpleAttributeList resizableattrs     = new SimpleAttributeList();
    resizableattrs.addAttribute("width", m_width);
    if (m_colspan != null) resizableattrs.addAttribute("colspan", m_colspan);
    if (m_rowspan != null) resizableattrs.addAttribute("rowspan", m_rowspan);
    String backgroundClass = "LABELCellHeadline";
    // For example stylevariant "Blue" gives "LABELCellBlue"; without it the headline class is
    // used.
    if(m_stylevariant != null) backgroundClass = "LABELCell" + m_stylevariant;
    resizableattrs.addAttribute("backgroundclass", backgroundClass);
    if (m_gridcollectionprop!=null && m_propref!=null)
      resizableattrs.addAttribute("widthprop",  m_gridcollectionprop+".columnWidthFor"+m_propref);
    if (m_gridcollectionprop!=null && m_propref!=null)
      resizableattrs.addAttribute("toggleprop",  buildSortpropAccesspath());
    // Only an explicit "false", in any letter case, is forwarded; any other value leaves the
    // attribute out.
    if ("false".equalsIgnoreCase(m_resizable))
      resizableattrs.addAttribute("resizable",  m_resizable);
    RESIZABLEHandler resizablehandler      = new RESIZABLEHandler();
    // The resizable start tag is written here and its end tag only at the end of the method, so
    // the icon, label and toggles render inside it.
    m_id = protocolItem.generatePageControlIndex();
    resizablehandler.generateHTMLForStartTag(m_id,  "resizable", resizableattrs, tagStack, htmlBuffer, protocolItem);
    
    //---------- icon ------------------- 
    if (m_image!=null){
        htmlBuffer.append("<td width='20px'><img src='"+m_image+"'>&nbsp;</td>");
    }

    //---------- LABEL ------------------- 
    int labelId = protocolItem.generatePageControlIndex();
    {      
        SimpleAttributeList labelattrs         = new SimpleAttributeList();

        labelattrs.addAttribute("name", m_name);
        labelattrs.addAttribute("nameprop", m_nameprop);
        labelattrs.addAttribute("propref", m_propref);
        labelattrs.addAttribute("textid", m_textid);
        labelattrs.addAttribute("width", "100%");
        // An absent attribute also gives nowrap; only "false", in any case, leaves it off.
        if(! "false".equalsIgnoreCase(m_nowrap)) labelattrs.addAttribute("nowrap", "true");
        labelattrs.addAttribute("withtd", "true");

        // -----------------------------  
        if (m_stylevariant!=null) {
            labelattrs.addAttribute("stylevariant",  m_stylevariant);
        }else{
            labelattrs.addAttribute("asheadline",  "true");
        }
        if (m_textalign!=null)
            labelattrs.addAttribute("textalign",  m_textalign);
        // The tooltip falls back to the visible name, and the tooltip text id below falls back to
        // the label text id.
        if (m_title!=null)
            labelattrs.addAttribute("title",  m_title);
        else
            labelattrs.addAttribute("title",  m_name);
        if (m_titletextid!=null)
            labelattrs.addAttribute("titletextid",  m_titletextid);
        else
            labelattrs.addAttribute("titletextid",  m_textid);
        // ------------------------------ 

        LABELHandler labelhandler              = new LABELHandler();
        labelhandler.generateHTMLForStartTag(labelId,  "label", labelattrs, tagStack, htmlBuffer, protocolItem);
        // Each child's init script is appended right after its HTML, so the script order follows
        // the markup order.
        labelhandler.generateJavaScriptForInit(labelId,  "label", m_javaSrcipt);
        labelhandler.generateHTMLForEndTag("label", htmlBuffer);
        
        //---------- TOGGLE ------------------- 
        
        // generate TOGGLE.sort
        if (m_gridcollectionprop!=null && m_propref!=null) {
            String sortpropAccessPath = buildSortpropAccesspath();
            // The index is taken even when withsorticon turns the toggle off, so it is consumed
            // either way.
            int toggleId = protocolItem.generatePageControlIndex();
            SimpleAttributeList toggleAttrs = new SimpleAttributeList();
            
            toggleAttrs.addAttribute("valueprop",  sortpropAccessPath);
            toggleAttrs.addAttribute("flush",  "server");
            if(m_tabindex!=null) toggleAttrs.addAttribute("tabindex", m_tabindex);
            toggleAttrs.addAttribute("trueimage",  "../HTMLBasedGUI/images/sort2.gif");
            toggleAttrs.addAttribute("falseimage",  "../HTMLBasedGUI/images/sort1.gif");
            toggleAttrs.addAttribute("partialimage",  "../HTMLBasedGUI/images/sort0.gif");
            if(m_togglestylevariant!=null) {
              // Three cases: "gcWM" keeps the default images and sets a style variant; with a
              // project name, project "shop" and variant "Dark" give
              // "../shop/images/sort2Dark.gif" and so on; without a project, the variant is set as
              // a style variant. replace is used because the three image attributes already exist.
              if ("gcWM".equalsIgnoreCase(m_togglestylevariant))
                toggleAttrs.addAttribute("stylevariant",  m_togglestylevariant);
              else if (m_project!=null) {
                toggleAttrs.replace("trueimage", "../"+m_project+"/images/sort2"+m_togglestylevariant+".gif");
                toggleAttrs.replace("falseimage", "../"+m_project+"/images/sort1"+m_togglestylevariant+".gif");
                toggleAttrs.replace("partialimage", "../"+m_project+"/images/sort0"+m_togglestylevariant+".gif");
                }
              else // If project name is not found, take stylevariant
                toggleAttrs.addAttribute("stylevariant",  m_togglestylevariant);
            }
            toggleAttrs.addAttribute("tdwidth",  "18");
            if (m_sorttitle!=null)
                toggleAttrs.addAttribute("title",  m_sorttitle);
            if (m_sorttitletextid!=null)
                toggleAttrs.addAttribute("titletextid",  m_sorttitletextid);
            
            boolean addSortToggle = true;
            // Only "false", in any case, turns the sort icon off; null or any other value keeps
            // it.
            if("false".equalsIgnoreCase(m_withsorticon)) addSortToggle = false; 
		     
            if (addSortToggle) {
                TOGGLEHandler togglehandler             = new TOGGLEHandler();
                if (m_cti != 0) togglehandler.setCTI(m_cti);
                togglehandler.generateHTMLForStartTag(toggleId,  "toggle", toggleAttrs, tagStack, htmlBuffer, protocolItem);
                togglehandler.generateJavaScriptForInit(toggleId,  "toggle", m_javaSrcipt);
                togglehandler.generateHTMLForEndTag("toggle", htmlBuffer);
                // Hooks the label's click to the toggle's DOM click method, so clicking the header
                // text also toggles sorting.
                labelhandler.registerOnClickLABEL(labelId, m_javaSrcipt, togglehandler.findDOMClickMethodTOGGLE(toggleId));
            }
        }

        // Independent of the sort toggle and shown only for "true" in any case; it flushes to
        // "screen" where the sort toggle flushes to "server".
        if("true".equalsIgnoreCase(m_withfrozencolumnsicon)) {
            int toggleId = protocolItem.generatePageControlIndex();
            SimpleAttributeList toggleAttrs = new SimpleAttributeList();
            
            toggleAttrs.addAttribute("valueprop",  m_gridcollectionprop+".frozencolumn");
            toggleAttrs.addAttribute("flush",  "screen");
            if(m_tabindex!=null) toggleAttrs.addAttribute("tabindex", m_tabindex);
            String trueimage="../HTMLBasedGUI/bootstrapicons/icons/pin.svg";
            String falseimage  ="../HTMLBasedGUI/bootstrapicons/icons/pin-angle.svg";
            // Custom icons replace the defaults, and the partial state reuses the false image.
            if(m_frozentrueicon != null) trueimage = m_frozentrueicon;
            if(m_frozenfalseicon != null) falseimage = m_frozenfalseicon;
            toggleAttrs.addAttribute("trueimage",  trueimage);
            toggleAttrs.addAttribute("falseimage",  falseimage);
            toggleAttrs.addAttribute("partialimage",  falseimage);
            toggleAttrs.addAttribute("backgroundclass",  "TOGGLEFrozencolumns");
            toggleAttrs.addAttribute("tdwidth",  "18");
            toggleAttrs.addAttribute("rtaid",  m_rtaid);
            
            TOGGLEHandler togglehandler             = new TOGGLEHandler();
            if (m_cti != 0) togglehandler.setCTI(m_cti);
            togglehandler.generateHTMLForStartTag(toggleId,  "toggle", toggleAttrs, tagStack, htmlBuffer, protocolItem);
            togglehandler.generateJavaScriptForInit(toggleId,  "toggle", m_javaSrcipt);
            togglehandler.generateHTMLForEndTag("toggle", htmlBuffer);
        }

    }

    // The resizable script is appended last, after the label and toggle scripts, and the wrapper
    // is then closed.
    resizablehandler.generateJavaScriptForInit(m_id,  "resizable", m_javaSrcipt, doMozDivSizing);
    resizablehandler.generateHTMLForEndTag("resizable", htmlBuffer);
}    

// ______________________________________________________________________
// generate JavaScript for Init Method
// ______________________________________________________________________
void generateJavaScriptForInit(int id, String tagIdentifier, StringBuffer initjs){
  // Needs generateHTMLForStartTag_2 to have run, which fills the buffer and sets m_id; with m_id
  // 12 the call starts "C.iccGRIDCOLHEADER(CR12, ". A null propref or rtaid becomes the text
  // "null" through the string concatenation.
  initjs.append(m_javaSrcipt);
  initjs.append("C.iccGRIDCOLHEADER(CR"+m_id + ", " + CCUtil.jsv(""+m_propref) + ", "+ CCUtil.jsv(""+m_rtaid) +");\n");
}    

// ______________________________________________________________________
// generate HTML for EndTag
// ______________________________________________________________________
void generateHTMLForEndTag(String tagIdentifier, StringBuffer htmlBuffer){
  // Guarded because m_protocolItem is only set in phase one; this undoes a block made with
  // blockGenerationAddon.
  if (m_protocolItem != null) {
    m_protocolItem.unblockGenerationAddon(XSDGenerationAddon.class);
  }
}

void readAttributes(AttributeList attrs, ITagHandler[] tagStack){
    // Absent attributes leave their fields null, which the later phases treat as not set.
    m_name                  = attrs.getValue("name");
    m_nameprop              = attrs.getValue("nameprop");
    m_textid                = attrs.getValue("textid");
    m_textidprop            = attrs.getValue("textidprop");   
    // normalizePx gets no default here, so a null result is replaced by "100px" below.
    m_width                 = ControlStyleAttribute.normalizePx(attrs.getValue("width"), null);
    m_widthprop             = attrs.getValue("widthprop");
    m_propref               = attrs.getValue("propref");
    m_tabindex              = attrs.getValue("tabindex");
    m_title                 = attrs.getValue("title");
    m_titleprop             = attrs.getValue("titleprop");
    m_titletextid           = attrs.getValue("titletextid");
    m_titletextidprop       = attrs.getValue("titletextidprop");
    m_withsorticon          = attrs.getValue("withsorticon");
    m_withfrozencolumnsicon = attrs.getValue("withfrozencolumnsicon");
    m_frozentrueicon        = attrs.getValue("frozentrueicon");
    m_frozenfalseicon       = attrs.getValue("frozenfalseicon");
    m_resizable             = attrs.getValue("resizable");
    m_withsorticonprop      = attrs.getValue("withsorticonprop");
    m_sorttitle             = attrs.getValue("sorttitle");
    m_sorttitleprop         = attrs.getValue("sorttitleprop");
    m_sorttitletextid       = attrs.getValue("sorttitletextid");
    m_sorttitletextidprop   = attrs.getValue("sorttitletextidprop");
    m_textalign             = attrs.getValue("textalign");
    m_textalignprop         = attrs.getValue("textalignprop");
    m_image                 = attrs.getValue("image");
    m_imageprop             = attrs.getValue("imageprop");
    m_visibleprop           = attrs.getValue("visibleprop");
    m_stylevariant          = attrs.getValue("stylevariant");
    m_colspan               = attrs.getValue("colspan");
    m_rowspan               = attrs.getValue("rowspan");
    m_togglestylevariant    = attrs.getValue("togglestylevariant");
    m_nowrap              = attrs.getValue("nowrap");
    if(m_width==null){
      m_width = "100px";
    }
      
      // The innermost IArrayPropertyProvider wins; "orders.items" becomes "orders". The array
      // property must contain a dot, since lastIndexOf then returns -1 and substring(0, -1) throws
      // StringIndexOutOfBoundsException.
      for(int ii = tagStack.length-1; ii >= 0; ii--){
          if(tagStack[ii] instanceof IArrayPropertyProvider){
              m_gridcollectionprop = ((IArrayPropertyProvider) tagStack[ii]).getArrayProperty();
              int colonPos = m_gridcollectionprop.lastIndexOf(".");
              m_gridcollectionprop = m_gridcollectionprop.substring(0,colonPos);
              break;
          }
      }
    
  }

void fillProtocol(ProtocolItem protocolItem){
  // The script library is registered for every header, even without a grid collection.
  protocolItem.addJsLib("../HTMLBasedGUI/general/GRIDCOLHEADERControls.js");
  if ((m_gridcollectionprop!=null) && (m_propref!=null)) {
    // Presets the column width under the key that the resizable wrapper gets as widthprop.
    protocolItem.presetAdapterProperty(m_gridcollectionprop+".columnWidthFor"+m_propref, m_width);
    // Only the exact lowercase string "false" skips this; otherwise the sort status starts as an
    // empty string.
    if(m_withsorticon==null || !m_withsorticon.equals("false"))
      protocolItem.presetAdapterProperty(buildSortpropAccesspath(), "");
    }
} 

// ------------------------------------------------------------------------------
// methods for generation of XSD-files
// ------------------------------------------------------------------------------

void generateXSD(ProtocolItem protocolItem){
  // Returns early unless an addon is found and switched on; the cast assumes any handler found is
  // an XSDGenerationAddon, and the width check at the end is reached only past these returns.
  IXSDGenerationHandler generationHandler = protocolItem.findXSDGenerationHandler();
  if(generationHandler==null) return;
  XSDGenerationAddon addon = (XSDGenerationAddon)generationHandler;
  if(! addon.isSwitchedOn()) return;
  
  // With current grid props each header field is declared under their headers array; grid props
  // "grid1" and nameprop "title" give "grid1.headers.title" as xs:string, and only
  // withsorticonprop is boolean.
  if(addon.getCurrentGridProps()!= null){
    String headersPropRef = addon.getCurrentGridProps() + ".headers";
    addon.addComplexDataArray(protocolItem, headersPropRef);
    if(m_nameprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_nameprop, "xs:string");
    }
    if(m_textidprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_textidprop, "xs:string");
    }
    if(m_widthprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_widthprop, "xs:string");
    }
    if(m_titleprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_titleprop, "xs:string");
    }
    if(m_titletextidprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_titletextidprop, "xs:string");
    }
    if(m_withsorticonprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_withsorticonprop, "xs:boolean");
    }
    if(m_sorttitleprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_sorttitleprop, "xs:string");
    }
    if(m_sorttitletextidprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_sorttitletextidprop, "xs:string");
    }
    if(m_textalignprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_textalignprop, "xs:string");
    }
    if(m_imageprop != null){
      addon.addTypedData(protocolItem, headersPropRef + "." + m_imageprop, "xs:string");
    }
  }
  else if((m_nameprop!=null) && (m_gridcollectionprop!=null)){
    // Used only when the addon has no current grid props but the header sits inside a grid
    // collection.
    addon.addSimpleData(protocolItem, m_nameprop);
  }
  // Per-column initial values keyed by names derived from propref; propref "amount" gives the
  // visibility key "_ndoColvisForamount".
  if ((m_gridcollectionprop!=null) && (m_propref!=null)){
    if(m_visibleprop != null){
      addon.addTypedData(protocolItem, m_visibleprop, "xs:boolean");
      addon.addInitialDataValue(protocolItem, m_gridcollectionprop, "_ndoColvisFor"+m_propref, m_visibleprop);
    }
    if(m_nameprop != null)
      addon.addInitialDataValue(protocolItem, m_gridcollectionprop, GRIDNdoUtil.buildProprefForHeaderpropName(m_propref), m_nameprop);
    if(m_name != null)
      addon.addInitialDataValue(protocolItem, m_gridcollectionprop, GRIDNdoUtil.buildProprefForHeadernameName(m_propref), m_name);
    if(m_textid != null)
      addon.addInitialDataValue(protocolItem, m_gridcollectionprop, GRIDNdoUtil.buildProprefForHeadertextidName(m_propref), m_textid);
  }


  // Check the header width against the grid
  addon.checkWidthInGrid(m_width);
}

/* Blocks the XSD generation addon, unless it exists and is switched off.
 */
void blockGenerationAddon(ProtocolItem protocolItem){
  IXSDGenerationHandler generationHandler = protocolItem.findXSDGenerationHandler();
  if(generationHandler!=null){
     XSDGenerationAddon addon = (XSDGenerationAddon)generationHandler;
     if(! addon.isSwitchedOn()) return;
  }
  // Reached when no handler is found or the addon is switched on; generateHTMLForEndTag unblocks
  // the same addon class.
  protocolItem.blockGenerationAddon(XSDGenerationAddon.class);
}

/**
 * Reset to true first so an earlier page's choice does not carry over; with no handler the Java
 * notation stays. m_protocolItem must already be set.
 */
void initJavaNotationForSortprop() { 
  m_javaNotationForSortProp = true;
  IXSDGenerationHandler generationHandler = m_protocolItem.findXSDGenerationHandler();
  if(generationHandler!=null){
     XSDGenerationAddon addon = (XSDGenerationAddon)generationHandler;
     // For page tag "natpage" use underline notation, else java notation
     if(addon!=null) m_javaNotationForSortProp = !addon.isPageTagName("natpage"); 
  }
}

/**
 * Collection "orders" and propref "amount" give "orders.sortStatusForAmount" in Java notation and
 * "orders.sortStatusForamount" otherwise. propref must be non-null and non-empty; the callers
 * check it for null.
 */
String buildSortpropAccesspath() {
  String retVal;
  String org = m_gridcollectionprop+".sortStatusFor";
  if(m_javaNotationForSortProp) {
    retVal = org+StringMgmt.toUpperCase(m_propref.substring(0, 1))+m_propref.substring(1,m_propref.length());
  }
  else retVal = org+m_propref;
  return retVal;
}

void generateFlexinfos(ProtocolItem item, AttributeList attrs)
{
	// Does nothing unless an XSD addon is found and switched on.
	IXSDGenerationHandler hdl = item.findXSDGenerationHandler();
	if(hdl==null) return;
	XSDGenerationAddon addon = (XSDGenerationAddon)hdl;
	if(!addon.isSwitchedOn()) return;
 
	String flexprop = attrs.getValue("flexprop");
	String grid   = null;
	// The current grid is consulted only without flexprop; with neither there is nothing to
	// record.
	if(flexprop==null) grid = addon.getCurrentGrid();
	
	if((flexprop==null) && (grid==null)) return;
	
	flexprop   = XSDGenerationAddon.removeArrayItemNames(flexprop);
	StringBuilder asb = new StringBuilder();

	if(flexprop!=null)
	{
		// The flexprop form needs a propref and starts with "control;gridcolheader;propref;"
		// followed by that propref.
		if(m_propref==null) return;
		asb.append("control"); asb.append(";"); asb.append("gridcolheader");
		asb.append(";"); asb.append("propref");   asb.append(";"); asb.append(XSDGenerationAddon.removeArrayItemNames(m_propref));
	}
	// Each set attribute adds ";key;value", so in the grid form the text starts with a separator,
	// e.g. ";name;Amount;width;100px".
	if(m_name!=null) {asb.append(";"); asb.append("name");  asb.append(";"); asb.append(m_name);}
	if(m_nameprop!=null) {asb.append(";"); asb.append("nameprop");  asb.append(";"); asb.append(m_nameprop);}
	// widthprop wins over width; since readAttributes always sets a width, one of the two is
	// always written.
	if(m_widthprop!=null) {asb.append(";"); asb.append("widthprop");  asb.append(";"); asb.append(m_widthprop);}
	else if(m_width!=null) {asb.append(";"); asb.append("width");  asb.append(";"); asb.append(m_width);}
	if(m_textalign!=null) {asb.append(";"); asb.append("textalign");  asb.append(";"); asb.append(m_textalign);}
	if(m_textalignprop!=null) {asb.append(";"); asb.append("textalignprop");  asb.append(";"); asb.append(m_textalignprop);}
	if(m_textid!=null) {asb.append(";"); asb.append("textid");  asb.append(";"); asb.append(m_textid);}
	if(m_textidprop!=null) {asb.append(";"); asb.append("textidprop");  asb.append(";"); asb.append(m_textidprop);}
	if(m_tabindex!=null) {asb.append(";"); asb.append("tabindex");  asb.append(";"); asb.append(m_tabindex);}
	if(m_title!=null) {asb.append(";"); asb.append("title");  asb.append(";"); asb.append(m_title);}
	if(m_titleprop!=null) {asb.append(";"); asb.append("titleprop");  asb.append(";"); asb.append(m_titleprop);}
	if(m_titletextid!=null) {asb.append(";"); asb.append("titletextid");  asb.append(";"); asb.append(m_titletextid);}
	if(m_titletextidprop!=null) {asb.append(";"); asb.append("titletextidprop");  asb.append(";"); asb.append(m_titletextidprop);}
	if(m_resizable!=null) {asb.append(";"); asb.append("resizable");  asb.append(";"); asb.append(m_resizable);}
	if(m_withsorticon!=null) {asb.append(";"); asb.append("withsorticon");  asb.append(";"); asb.append(m_withsorticon);}
	if(m_withfrozencolumnsicon!=null) {asb.append(";"); asb.append("withfrozencolumnsicon");  asb.append(";"); asb.append(m_withfrozencolumnsicon);}
	if(m_frozentrueicon!=null) {asb.append(";"); asb.append("frozentrueicon");  asb.append(";"); asb.append(m_frozentrueicon);}
	if(m_frozenfalseicon!=null) {asb.append(";"); asb.append("frozenfalseicon");  asb.append(";"); asb.append(m_frozenfalseicon);}
	if(m_withsorticonprop!=null) {asb.append(";"); asb.append("withsorticonprop");  asb.append(";"); asb.append(m_withsorticonprop);}
	if(m_sorttitle!=null) {asb.append(";"); asb.append("sorttitle");  asb.append(";"); asb.append(m_sorttitle);}
	if(m_sorttitleprop!=null) {asb.append(";"); asb.append("sorttitleprop");  asb.append(";"); asb.append(m_sorttitleprop);}
	if(m_sorttitletextid!=null) {asb.append(";"); asb.append("sorttitletextid");  asb.append(";"); asb.append(m_sorttitletextid);}
	if(m_sorttitletextidprop!=null) {asb.append(";"); asb.append("sorttitletextidprop");  asb.append(";"); asb.append(m_sorttitletextidprop);}
	if(m_image!=null) {asb.append(";"); asb.append("image");  asb.append(";"); asb.append(m_image);}
	if(m_imageprop!=null) {asb.append(";"); asb.append("imageprop");  asb.append(";"); asb.append(m_imageprop);}
	if(m_visibleprop!=null) {asb.append(";"); asb.append("visibleprop");  asb.append(";"); asb.append(m_visibleprop);}
	if(m_stylevariant!=null) {asb.append(";"); asb.append("stylevariant");  asb.append(";"); asb.append(m_stylevariant);}
	if(m_colspan!=null) {asb.append(";"); asb.append("colspan");  asb.append(";"); asb.append(m_colspan);}
	if(m_rowspan!=null) {asb.append(";"); asb.append("rowspan");  asb.append(";"); asb.append(m_rowspan);}
	if(m_togglestylevariant!=null) {asb.append(";"); asb.append("togglestylevariant");  asb.append(";"); asb.append(m_togglestylevariant);}
	if(m_nowrap!=null) {asb.append(";"); asb.append("nowrap");  asb.append(";"); asb.append(m_nowrap);}
	
	if(flexprop!=null)
	{
	  // Only the last dotted segment is kept, so "row.amount" becomes "amount".
	  String pr = m_propref;
	  {
		  int i = m_propref.lastIndexOf(".");
		  if(i>=0) pr = m_propref.substring(i+1);
	  }
	  
	  pr = XSDGenerationAddon.removeArrayItemNames(pr);

	  // Pads the index to three digits: null gives "000", "7" gives "007", "42" gives "042", and
	  // longer values stay unchanged.
	  String casaindex = attrs.getValue("casaindex");
	  if(casaindex==null) casaindex = "000";
	  if(casaindex.length()==1) casaindex = "00"+casaindex;
	  if(casaindex.length()==2) casaindex = "0"+casaindex;
	  // With flexprop "flex" this gives "flex.007_amount", preset under
	  // "+xciMovableCols+flex.007_amount".
	  String casaPropref = flexprop+"."+casaindex+"_"+pr;
	  item.presetAdapterProperty("+xciMovableCols+" + casaPropref, asb.toString());
	}
	else if(grid!=null)
	{
	  // Without flexprop the text is preset under the grid's content header key, e.g.
	  // "+grid1.contentheader".
	  item.presetAdapterProperty("+"+grid+".contentheader", asb.toString());
	}
}

}
