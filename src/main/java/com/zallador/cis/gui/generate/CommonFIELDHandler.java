/*
 * Turns one FIELD tag of a page layout into an HTML input plus the JavaScript, XML, XSD and flex
 * metadata that go with it. The attribute-list overload of generateHTMLForStartTag reads the tag
 * into the many m_ fields, checks them against the ProtocolItem and records XSD data. The index
 * overload then renders the surrounding cell, the input and any icons from the same fields, and
 * generateJavaScriptForInit emits the control's init call. generateXMLForStartTag and
 * generateFlexinfos are further readers of the same field state. Because the fields persist
 * between calls, the order is what fixes what each later step sees.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.GRIDUtil;
import com.zallador.cis.gui.util.HOTKEYGenerationUtil;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.gui.util.XSDDatatypeMapper;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.util.StringMgmt;

import java.util.Map;

import org.xml.sax.AttributeList;

/**
 * Holds the parsed state of one field tag; each field is filled by readAttributes or a setter and
 * read by the generation methods, so one instance carries data from the read step to every later
 * output step.
 */
class CommonFIELDHandler implements IInlineControl
{	
	String			m_valueprop;
	String			m_valuetextprop;
	String			m_statusprop;
	String			m_displayprop;
	/**
	 * Value of the length attribute, written as the input's size attribute and used to decide
	 * whether a LENGTH/WIDTH warning is needed.
	 */
	String			m_length;
	String			m_lengthprop;
	/**
	 * Width from the width attribute after ControlStyleAttribute.normalizePx; a trailing percent
	 * sign switches the HTML rendering to percentage layout.
	 */
	private String	m_width;
	String			m_flush;
	String			m_flushmethod;
	String			m_flushindexprop;
	String			m_contextmenu;	
	String			m_contextmenumethod;	
	String			m_onclickmethod;
	String			m_ondblclickmethod;
	String			m_popupmethod;
	String			m_popupprop;
	String			m_popupicon;
	String			m_datatype;
	String			m_withtd;
	String			m_displayonly;
	String			m_password;
	String			m_formautocomplete;
	String			m_helptext;
	/**
	 * Starts empty so the style composition in the rendering step can append to it; after
	 * rendering it holds the composed style, not the raw attribute.
	 */
	String			m_fieldstyle = "";
	String			m_stylevariant;
	String			m_maxlength;
	String			m_uppercase;
	String			m_helpid;
	String			m_validation;
	String			m_validationuserhint;
	String			m_validationprop;
	String			m_textidmode;
	String			m_decimaldigitsprop;
	/**
	 * Defaults of "1" mean no colspan or rowspan attribute is written; any other value is emitted
	 * as is.
	 */
	String			m_colspan = "1";
	String			m_rowspan = "1";
	String			m_align;
	/**
	 * Used both as the td valign attribute and as CSS vertical-align for inline rendering.
	 */
	String			m_valign = "middle";
	String			m_popupinputonly;
	String			m_touchpadinput;
	String			m_optarrayprop;
	/**
	 * When set, the non-password input is rendered with type file instead of text.
	 */
	boolean			m_filenameinput; 
	String			m_title;
	String			m_titletextid;
	String			m_placeholder;
	String			m_keybwithdindisplaystatus;
	String			m_noborder;
	String			m_transparentbackground;
	String			m_textalign;
	String			m_titleprop;
	String			m_popuponalt40;
	String			m_validationuserhintprop;
	String			m_bgcolorprop;
	String			m_fgcolorprop;
	/**
	 * Position of this field in a repeated structure; problem messages are only added when it is
	 * zero or below, so a repeated field reports once.
	 */
	int				m_repeatIndex;	
	String			m_cti;
	String			m_tabindex;
	String			m_invisiblemode;
	String			m_decimaldigits;
    String          m_popupcombowidth;
    String          m_maxlengthprop;
    String			m_hotkeys;
    String			m_autocallpopupmethod;
    String			m_autocallpopupmethodoffset;
    String			m_validationrules;
    String			m_formula;
    boolean			m_isEditorPreview;
    String			m_digits;
    String			m_digitsprop;
    /**
     * True when the enclosing page body renders a form tag; selects the FName_<index> input name
     * and a gebid lookup in the init script.
     */
    boolean			m_useUniqueName;
    String			m_xsdType;
    
    String			m_natEditMask;
    String			m_editmask ;
    String			m_casaindex;
    /**
     * Set when a popup method exists and the server configuration asks for the popup icon to sit
     * in its own cell next to the input.
     */
    boolean			m_takeoutfieldpopupicon;
    String			m_spinrangemin;
    String			m_spinrangemax;
    
    String			m_direction;    
    String			m_alwaysflush;    
    String			m_autotab;
    String			m_autocompleteref;
    String			m_autocompletedisplayname;
    String			m_autocompletedisplayref;
    String			m_autocompleteresultsref;
    String			m_autocompletedropdownicon;
    private String  m_autocompletewithdropdown;

	/**
	 * True when the XSD addon reports the page tag natpage; passed to the init call as a quoted
	 * string.
	 */
	boolean			m_isnatpage = false;
	/**
	 * Kept from the attribute-list overload so the test tool id and the init call can be built
	 * later from the original attributes.
	 */
	AttributeList	m_attrList;
    /**
     * True when the parent handler is a TRHandler or STRHandler; only then is the width checked
     * against the grid in the XSD step.
     */
    boolean         m_directChildOfRow = false;
    /**
     * Taken from an IInlineContainer parent; switches rendering from a td to a span or div and
     * drops the extra cells around icons.
     */
    boolean         m_inline = false;
    private ITagHandler m_taghandler;

	/**
	 * Stored as a string so jsv can quote it like the other init arguments.
	 */
	void setCTI(int cti){
		m_cti= ""+cti;
	}

    /**
     * The owning tag handler is kept for the test tool id attribute and to skip export info for
     * FLEXFIELDHandler owners.
     */
    CommonFIELDHandler(ITagHandler taghandler)
    {
        m_taghandler = taghandler;
    }

	void setFilenameInput(boolean filenameinput)
	{
		m_filenameinput = filenameinput;
	}
    
	/**
	 * Fills the fields directly from arguments instead of from an attribute list, then supplies
	 * the same defaults readAttributes uses for displayonly, withtd and fieldstyle, so the
	 * rendering overload can run afterwards; nothing is written to output here.
	 */
	void generateHTMLForStartTag(
		int				index,
		String			valueprop,
		String			statusprop,
		String			length,
		String			flush,
		String			flushmethod,       
		String			popupmethod,
		String			popupprop,
		String			datatype,
		String			displayonly,
		String	password,
		String			helptext,
		String			withtd,
		String			fieldstyle,
		String			stylevariant,
		StringBuffer	output,
		ProtocolItem	pi,
		String          displayprop)
	{
		m_valueprop			= valueprop;
		m_statusprop		= statusprop;
		m_length			= length;
		m_flush				= flush;
		m_flushmethod		= flushmethod;
		m_popupmethod		= popupmethod;
		m_popupprop			= popupprop;
		m_datatype			= datatype;
		m_displayonly		= displayonly;
		m_password			= password;
		m_helptext			= helptext;
		m_withtd			= withtd;
		m_fieldstyle		= fieldstyle;
		m_stylevariant      = stylevariant;
		m_displayprop		= displayprop;
		
		// These defaults matter because the rendering step calls equals on m_withtd and
		// concatenates m_fieldstyle.
		if(m_displayonly == null)
			m_displayonly = "false";
	
		if(m_withtd == null)
			m_withtd = "true";
	
		if(m_fieldstyle == null)
			m_fieldstyle = "";
	}
	
	void generateHTMLForStartTag(
			int	index,
			String	tagname,
			AttributeList attrList,			
			ITagHandler[] taghandlers,
			StringBuffer	output,
			ProtocolItem	pi)
		{
			// save information given in HTML for reference in generateJavaScriptForInit
			m_attrList = attrList;
			
			// Must run before the parent checks and checkAttributes, since both read the fields it
			// sets.
			readAttributes(attrList);
			
			m_useUniqueName = useUniqueName(taghandlers);
			// The element before the last of the handler stack is taken as the parent, so the
			// array needs at least two entries.
			ITagHandler parent=taghandlers[taghandlers.length - 2];
            m_directChildOfRow =  (parent instanceof TRHandler) || (parent instanceof STRHandler);
		    if (parent instanceof IInlineContainer) {
                m_inline = ((IInlineContainer) parent).renderInline();
		    }
		    
			// checkAttributes registers scripts, properties and methods and may set the autotab
			// default; the XSD step then uses the same field values.
			checkAttributes(pi);
	        generateXSDForStartTag(pi, attrList); 
	}
	
	/**
	 * Renders the field: computes width and style strings, opens a td or inline wrapper, writes an
	 * optional layout table, the input and any popup, spin or dropdown icon, then closes
	 * everything and registers the romu function.
	 */
	void generateHTMLForStartTag(
			int	index,
			StringBuffer	output,
			ProtocolItem	pi)
	{
	    String styleprefix = "";
	    String stylepostfix = "";
	    String inlineprefix = "";
	    String wrapperTag = "span";
		// Cached for the init call, which passes it unquoted as true or false.
		m_isEditorPreview = pi.checkIfIsEditorPreview();
	    
		String alignstring = "";
		if(m_align != null)
			alignstring = "align='"+m_align+"'";

        String directionstring = "";
        if(m_direction != null)
            directionstring = "dir='"+m_direction+"'";

        // Default td width attribute when no width is given; an icon or spin table without width
        // clears it further down.
        String widthstring = "width=0";
        String fieldstylewidthstring="";

        // Percentage width: the td or the inline wrapper carries the percentage and the input
        // fills it at 100 percent. Any value other than 100% also wraps the input in a
        // fixed-layout table inside a div; for "50%" outside inline mode the td gets width='50%'
        // and the input style width:100%;.
        if (m_width != null && m_width.endsWith("%")) {
            if (!m_inline) {
	            widthstring = "width='"+m_width+"'";
                fieldstylewidthstring="width:100%;";
            } else {
                inlineprefix = "width:"+m_width+";";
                fieldstylewidthstring="width:100%;";
            }
            if (!m_width.equals("100%")) {
                wrapperTag = "div";
                styleprefix = "<table cellpadding=0 style='width:100%;border-spacing:0;table-layout:fixed'><tr><td>";
                stylepostfix = "</td></tr></table>";
            }
        } else if (m_width != null && !m_width.endsWith("%")) {
	        widthstring = "width='"+m_width+"'";
            inlineprefix = "width:"+m_width+";";
            if (!m_takeoutfieldpopupicon && m_spinrangemin == null) {
                fieldstylewidthstring = "width:"+m_width+";";
            } else {
                // put width of field to table, not to field
                fieldstylewidthstring = "width:100%;"; 
            }
        }
          
        
        // With a separate popup icon or spin buttons the input and icon sit in cells of one table,
        // so the wrapper becomes a div and the table carries the width: "width:100%" for a
        // percentage, the absolute value otherwise.
        if (m_takeoutfieldpopupicon || m_spinrangemin != null) {
            String tableattr = "";
            String tableattrwidth = "";
            
            if (m_width != null) {
                if (m_width.endsWith("%")) {
                    tableattr = "width:100%;table-layout: fixed";
                } else {
                    tableattr = "width:"+m_width+";table-layout: fixed";
                }
                tableattrwidth = "width:100%";
            }
            else
            {
                widthstring="";
            }
            
            wrapperTag = "div";
            styleprefix = "<table cellpadding=0 style='border-spacing:0;"+tableattr+"' ><tr><td style='"+tableattrwidth+"' >";
            stylepostfix = "</td></tr></table>";
        }
        
        
		// noborder removes the border and adds some padding on top
		String widthstring2 = "";
		
		// Each extra rule ends with a semicolon so the next part can be appended directly.
		if (m_noborder != null && m_noborder.equalsIgnoreCase("true"))
		    widthstring2 += "border: 0; padding-top: 3px;";
		
		if (m_transparentbackground != null && m_transparentbackground.equalsIgnoreCase("true"))
		    widthstring2 += "background-color: transparent;";

		// In the editor preview, fields with a formula or validation rules get a light yellow
		// background.
		if ((m_formula != null || m_validationrules != null) && pi.checkIfIsEditorPreview())
			widthstring2 += "background-color:  #FFFFE0;";

		if(m_fieldstyle == null)
			m_fieldstyle = "";
        // Width rules come first, then border and background rules, then the author's fieldstyle,
        // so later author rules win in CSS. Example: width 120px, noborder true and fieldstyle
        // "color:red" give "width:120px;border: 0; padding-top: 3px;color:red;" after the
        // semicolon is added below.
        m_fieldstyle = fieldstylewidthstring+widthstring2 + m_fieldstyle;

        // Ensures a separator before text-align and uppercase rules are appended.
        if (!m_fieldstyle.isEmpty() && !m_fieldstyle.endsWith(";")) {
            m_fieldstyle+=";";
        }
        	
        if (m_textalign != null)
        	m_fieldstyle += "text-align:"+m_textalign+";";

        if (m_uppercase != null && m_uppercase.equalsIgnoreCase("true"))
        	m_fieldstyle += "text-transform:uppercase;";
        	
		String maxlengthstring = "";
		if(m_maxlength != null)
			maxlengthstring = "maxlength=\""+m_maxlength+"\"";

		String titlestring = "";
		String ariastring = "";
		// The same title text fills the td title and the input's aria-label.
		if (m_title != null)
		{
		    titlestring = "title=\""+m_title+"\"";
		    ariastring = " aria-label=\""+m_title+"\"";
		}
		
		// Without a form tag around the page body every input shares the name CC.
		String formname = "CC";
		if(m_useUniqueName) {
			formname = "FName_"+index;
		}		
		
		output.append("\n<!-- FIELD -->\n");
		
		String colspan = "";
		if(!m_colspan.equals("1")) {
			colspan = "colspan='" +m_colspan+"'";
		}
		
		String rowspan = ""; 
		if(!m_rowspan.equals("1")) {
			rowspan = "rowspan='" +m_rowspan+"'";
		}

		String sizestring = "";
		if(m_length != null)
			sizestring = "size='"+m_length+"'";
					
		// Only the exact lowercase string "true" renders a wrapper; other values leave the input
		// without td or span.
		if(m_withtd.equals("true")) 
		{
		    // not inline => render a TD
			if (!m_inline) {
	    		// Block mode writes a td carrying title, width, spans, alignment and the selection
	    		// event from ControlSelection.
	    		output.append(
	    			    "<td "+titlestring+" "+widthstring+" "+colspan +" "+rowspan+" style=\"overflow: hidden\" class=\"TDAroundControl\" "+alignstring+" valign='"+m_valign+"'"+
	    			    ControlSelection.buildEvent(pi) +
	    			    ">");
			} else {
                // inline => render a span or div with width and valign		    	
			    output.append("<"+wrapperTag+" "+titlestring+"  style=\"overflow: hidden;vertical-align:"+m_valign+";"+inlineprefix+"\" class=\"TDAroundControl FIELDInline\"  valign='"+m_valign+"'"+
                        ControlSelection.buildEvent(pi) + ">");
			}			
		}

		// Opens the layout table when one was chosen above; stylepostfix closes it after the
		// icons.
		output.append(styleprefix);

		String inputtype = "text";
		if(m_filenameinput)
			inputtype = "file";
			
		String autocompletestring = "";
		if(m_formautocomplete != null)
			autocompletestring = " autocomplete=\""+m_formautocomplete+"\" ";

		// The CSS class is built from the style variant, e.g. stylevariant "Big" gives
		// FIELDInputBigEdit; without a variant it is FIELDInputEdit.
		String input_stylevariantclass = "FIELDInput";
		if(m_stylevariant != null)
			input_stylevariantclass += m_stylevariant;
		String input_editclass = input_stylevariantclass + "Edit";

		// Any password value except "false" (ignoring case) renders a password input; this branch
		// writes no dir attribute and no popup, spin or dropdown icons.
		if(m_password != null && !m_password.equalsIgnoreCase("false"))
		{
			output.append(
				"<input id=\"F_"+index+"\" name=\""+formname+"\" class='"+input_editclass+"' "+
				TESTTOOLIDUtil.buildTestToolIdAttribute(m_taghandler, m_attrList)+
				" type=\"password\" "+sizestring+" "+maxlengthstring+autocompletestring+" style=\" "+m_fieldstyle+"\""+ariastring);
			if (m_placeholder != null) output.append(" placeholder=\""+m_placeholder+"\"");
			output.append(">");
		}
		else
		{
			output.append(
				"<input id=\"F_"+index+"\" name=\""+formname+"\" class='"+input_editclass+"' "+
				TESTTOOLIDUtil.buildTestToolIdAttribute(m_taghandler, m_attrList)+
				" type=\""+inputtype+"\" "+sizestring+" "+directionstring+" "+maxlengthstring+autocompletestring+" style=\" "+m_fieldstyle+"\""+ariastring);
			if (m_placeholder != null) output.append(" placeholder=\""+m_placeholder+"\"");
			output.append(">");

			// Closes the input's cell and opens a 16px cell for the popup icon; the div id
			// FIC_<index> is what the init script binds as CASA_fic.
			if (m_takeoutfieldpopupicon) {
			    output.append("</td>");
			    output.append("<td valign=\"middle\" width=\"16px\">");
			    output.append("<div id=\"FIC_"+index+"\"  onmouseup=\"C.reactOnValueHelpFIELD(CF_"+index+",event);\" style=\"background-repeat:no-repeat; width:16px;");
			    if (m_inline)
			    	output.append("display:inline-block;vertical-align:middle");
			    output.append("\"><img width='16px' src='../HTMLBasedGUI/general/nothing.gif' alt=''></div>");
			}
	        // Spin buttons are rendered only when spinrangemin survived integer parsing in
	        // readAttributes; they call the spin handler with true for up and false for down.
	        if (m_spinrangemin != null) {
	            output.append("</td>");
	            output.append("<td valign=\"middle\" width=\"16px\">");
	            output.append("<div id=\"FIC_"+index+"\" onmouseup=\"C.CL().C_reactOnSpinFIELD(C, CF_"+index+",event,true);\" style=\"margin-left: 1px;width:16px;\"><img width='16px' src='../HTMLBasedGUI/images/fieldspinup.gif'></div>"+
	            		"<div id=\"FIC_"+index+"\" onmouseup=\"C.CL().C_reactOnSpinFIELD(C, CF_"+index+",event,false);\" style=\"margin-left: 1px;margin-top: 1px;width:16px;\"><img width='16px' src='../HTMLBasedGUI/images/fieldspindown.gif'></div>");
	        } 
	        
	        // autocomplete dropdown icon
	        if ("true".equalsIgnoreCase(m_autocompletewithdropdown) || ((m_autocompletedropdownicon != null) && m_autocompletedropdownicon.length() > 0))
	        {
	            // A non-empty custom icon replaces the default combo image.
	            String dropdownicon = "../HTMLBasedGUI/images/fieldcombo.gif";
	            if ((m_autocompletedropdownicon != null) && m_autocompletedropdownicon.length() > 0)
	            	dropdownicon = m_autocompletedropdownicon;

	            // inline rendering has no surrounding td
	            if (!m_inline) {
	            	output.append("</td>");
	            	output.append("<td valign=\"middle\" width=\"16px\">");
	            }
	        	output.append("<div id=\"FIC_"+index+"\"  onmouseup=\"C.reactOnShowAll(CF_"+index+",event);\" style=\"background-repeat:no-repeat; width:16px;\"><img width='16px' src='"+dropdownicon+"'></div>");
	        }
		}
     
		// Closes the layout table before the wrapper, mirroring the opening order.
		output.append(stylepostfix);
		
		if(m_withtd.equals("true")) {
			if (!m_inline) {
	            output.append("</td>\n"); 
			} else {
			    output.append("</"+wrapperTag+">\n");
		    }
		}

		// Registers the romu<index> function that the init call passes as its second argument.
		generateJavaScriptFunctions(index, pi);
	}

	/**
	 * Only writes the marker comment; the cell and wrapper were already closed in the start-tag
	 * rendering.
	 */
	void generateHTMLForEndTag(  
		String			tagname,
		StringBuffer	output)
	{
		output.append("\n<!-- FIELD -->\n");
	}

	/**
	 * Emits the client init code for this field: optional lookups of the input and icon elements,
	 * the iccFIELD call built by CCUtil with all field settings, spin range values and a
	 * multi-language image hook.
	 */
	void generateJavaScriptForInit(
		int		index,
		String	tagname,
		StringBuffer	output)
	{
        // "5" is passed when the rendering step used an extra layout table (non-100 percent width,
        // separate popup icon or spin buttons), "1" otherwise; this keeps the script in line with
        // the HTML structure.
        String sColumns = "1";
        if ((m_width != null && m_width.endsWith("%") && !m_width.equals("100%")) || m_takeoutfieldpopupicon || m_spinrangemin != null) {
            sColumns = "5";
        }
        
		// With unique names the CF_<index> variable is resolved by element id here.
		if(m_useUniqueName)
			output.append("CF_"+index+" = "+"gebid(\"F_"+index+"\");\n");
		
        if (m_takeoutfieldpopupicon) {
            output.append("if (firstusage) CF_"+index+".CASA_fic = "+"gebid(\"FIC_"+index+"\");\n");
        }
        StringBuffer icc = new StringBuffer();
		// The arguments are positional: inserting, removing or moving one shifts every later slot.
		// jsv turns null into the bare token N and quotes everything else; the two booleans are
		// written unquoted.
		icc.append("CF_"+index+",romu"+index+",C.reactFIELD,"
				   +jsv(m_valueprop		)+","
				   +jsv(m_valuetextprop	)+","				   
				   +jsv(m_statusprop	)+","
				   +jsv(m_flush			)+","
				   +jsv(m_flushmethod	)+","
				   +jsv(m_flushindexprop	)+","
				   +jsv(m_popupmethod	)+","
				   +jsv(m_popupprop 	)+","				   
				   +jsv(m_datatype		)+","
				   +jsv(m_displayonly	)+","
				   +jsv(m_helptext		)+","
				   +jsv(m_uppercase		)+","
				   +jsv(m_validation    )+","
				   +jsv(m_validationprop)+","
				   +jsv(m_keybwithdindisplaystatus)+","
				   +jsv(m_helpid		)+","				   
				   +jsv(m_decimaldigitsprop)+","
				   +jsv(m_optarrayprop)+","
				   +jsv(m_validationuserhint)+","
				   +jsv(m_textidmode)+","
				   +jsv(m_popupinputonly)+","
				   +jsv(m_touchpadinput)+","
				   +jsv(m_titleprop)+","
				   +jsv(m_popuponalt40)+","
				   +jsv(m_validationuserhintprop)+","
				   +jsv(m_bgcolorprop)+","
				   +jsv(m_cti)+","
				   +jsv(m_tabindex)+","
				   +jsv(m_invisiblemode)+","   
				   +jsv(m_popupicon)+","
				   +jsv(m_decimaldigits)+","
				   +jsv(m_popupcombowidth)+","
				   +jsv(sColumns) +","
				   +jsv(m_fgcolorprop)+","
				   +jsv(m_maxlengthprop)+","
				   +jsv(m_hotkeys)+","
				   +jsv(m_autocallpopupmethod)+","
				   +jsv(m_validationrules)+","
				   +jsv(m_formula)+","
				   +(m_isEditorPreview)+","
				   +jsv(m_digits)+","
				   +jsv(m_digitsprop)+","
				   +(m_takeoutfieldpopupicon)+","
				   +jsv(m_autocallpopupmethodoffset)+","				   
				   +jsv(m_displayprop)+","				   
				   +jsvq(m_editmask)+","				   
				   +jsv(m_alwaysflush)+","				   
				   +jsv(m_autotab)+","				   
				   +jsv(m_lengthprop)+","				   
				   +jsv(m_contextmenumethod)+","
				   +jsv(""+m_isnatpage)+","
				   +jsv(m_autocompleteref)+","
				   +jsv(m_autocompletedisplayname)+","
				   +jsv(m_autocompletedisplayref)+","
				   +jsv(m_autocompleteresultsref)+","
				   +jsv(m_stylevariant)+","
				   +jsv(m_onclickmethod)+","
                   +jsv(m_ondblclickmethod) 
				   );
		// m_attrList and m_repeatIndex must already be set, so this runs after the attribute-list
		// start-tag overload and setRepeatIndex.
		output.append(CCUtil.buildIcc("iccFIELD",m_attrList,m_repeatIndex,icc));
	    
        // The spin limits are written as bare numbers, which holds because readAttributes has
        // parsed them as integers or cleared them.
        if (m_spinrangemin != null) {
            output.append("CF_"+index+".CASA_spinrangemin = "+m_spinrangemin+";\n");
            output.append("CF_"+index+".CASA_spinrangemax = "+m_spinrangemax+";\n");
        }
        
		if (m_titletextid != null)
		{
			output.append("if (firstusage) C.addMLImage(CF_"+index+".CASA_td);\n");
		}
	}
    
    /**
     * Only the popupmethod attribute counts as referring to the root, compared ignoring case.
     */
    boolean checkIfAttributeRefersToRoot(String attrName) {
        return attrName.equalsIgnoreCase("popupmethod");
    }

    /**
     * Same rule as the one-argument version, except that a page with tag name natpage makes every
     * attribute non-root.
     */
    boolean checkIfAttributeRefersToRoot(String attrName, ProtocolItem pi)
    {
        if (pi != null) {
            IXSDGenerationHandler xsdgenerationaddon = pi.findXSDGenerationHandler();
            if (xsdgenerationaddon != null) {
               if (xsdgenerationaddon.isPageTagName("natpage")) {
                   return false;
               }
            }
        }

        return attrName.equalsIgnoreCase("popupmethod");
    }    
	
	/**
	 * The function name carries the index, so each field gets its own callback.
	 */
	private void generateJavaScriptFunctions(int index, ProtocolItem pi)
	{
		pi.addJsFunctions("function romu"+index+"(model) { C.romuFIELD(CF_"+index+"); }\n");
	}

	/**
	 * Walks the handler stack from the innermost entry outward and stops at the nearest
	 * PAGEBODYHandler; true only when its m_withformtag is "true" ignoring case. Without a page
	 * body the result is false.
	 */
	private boolean useUniqueName(ITagHandler[] taghandlers)
	{
		int i = taghandlers.length-1;		
		while(i >= 0)
		{		
			if(taghandlers[i] instanceof PAGEBODYHandler)
			{
				PAGEBODYHandler pbh = (PAGEBODYHandler) taghandlers[i];
				return (pbh.m_withformtag != null && pbh.m_withformtag.equalsIgnoreCase("true")); 
			}
			i--;
		}
		return false;			
	}
		
	/**
	 * Apostrophes become &apos; before quoting so the edit mask fits inside the single quotes jsv
	 * adds; only the edit mask takes this path.
	 */
	private String jsvq( String string )
	{
		// Null is passed through so jsv still turns it into N.
		if ( string != null )
			string = StringMgmt.replaceInString("'", "&apos;", string);
		return jsv( string );
	}
	
	/**
	 * The value is wrapped in single quotes without escaping; null becomes the token N.
	 */
	private String jsv(String var)
	{
		if(var == null)
			return "N";
		else
			return "'" + var + "'";
	}

	/**
	 * Fills the fields from the tag's attributes and then normalises them. Only the listed fields
	 * are reset first; every other field is assigned only when its attribute is present, so on a
	 * reused instance it keeps the value from an earlier call.
	 */
	private void readAttributes(AttributeList newattr)
	{
		m_valueprop			= null;
		m_statusprop		= null;
		m_flush				= null;
		m_popupmethod		= null;
		m_popupprop			= null;
		m_datatype			= null;
		m_withtd			= "true";
		m_displayonly		= "false";
		m_password			= null;
		m_formautocomplete	= null;
		m_helptext			= null;
		m_fieldstyle		= "";
		m_stylevariant      = null;
		m_helpid			= null;
		m_decimaldigitsprop	= null;
		m_formula			= null;		
		
		for(int i=0;i<newattr.getLength();i++)
		{
		    // xsdType and natEditMask are matched ignoring case; every other name below must match
		    // exactly.
		    if(newattr.getName(i).equalsIgnoreCase("xsdType"))
		      m_xsdType = newattr.getValue(i);
		    if(newattr.getName(i).equalsIgnoreCase("natEditMask"))
               m_natEditMask = newattr.getValue(i);
		    
			if(newattr.getName(i).equals("length"))
				m_length = newattr.getValue(i);
			if(newattr.getName(i).equals("lengthprop"))
				m_lengthprop = newattr.getValue(i);
			if(newattr.getName(i).equals("maxlength"))
				m_maxlength = newattr.getValue(i);
			if(newattr.getName(i).equals("width"))
				m_width = ControlStyleAttribute.normalizePx(newattr.getValue(i),null);
			if(newattr.getName(i).equals("valueprop"))
				m_valueprop = newattr.getValue(i);
			if(newattr.getName(i).equals("valuetextprop"))
				m_valuetextprop = newattr.getValue(i);
			if(newattr.getName(i).equals("textidmode"))
				m_textidmode = newattr.getValue(i);
			if(newattr.getName(i).equals("statusprop"))
				m_statusprop = newattr.getValue(i);
			if(newattr.getName(i).equals("flush"))
				m_flush = newattr.getValue(i);
			if(newattr.getName(i).equals("flushmethod"))
				m_flushmethod = newattr.getValue(i);
			if(newattr.getName(i).equals("flushindexprop"))
				m_flushindexprop = newattr.getValue(i);
			if(newattr.getName(i).equals("contextmenu")) 
				m_contextmenu = newattr.getValue(i);
			if(newattr.getName(i).equals("contextmenumethod")) 
				m_contextmenumethod = newattr.getValue(i);
			if(newattr.getName(i).equals("onclickmethod"))
				m_onclickmethod = newattr.getValue(i);
            if(newattr.getName(i).equals("ondblclickmethod"))
                m_ondblclickmethod = newattr.getValue(i);
			if(newattr.getName(i).equals("popupmethod"))
				m_popupmethod = newattr.getValue(i);
			if(newattr.getName(i).equals("popupicon"))
				m_popupicon = newattr.getValue(i);
			if(newattr.getName(i).equals("popupprop"))
				m_popupprop = newattr.getValue(i);
			if(newattr.getName(i).equals("datatype"))
				m_datatype = newattr.getValue(i);
			if(newattr.getName(i).equals("withtd"))
				m_withtd = newattr.getValue(i);
			if(newattr.getName(i).equals("displayonly"))
				m_displayonly = newattr.getValue(i);
			if(newattr.getName(i).equals("password"))
				m_password = newattr.getValue(i);
			if(newattr.getName(i).equals("formautocomplete"))
				m_formautocomplete = newattr.getValue(i);
			if(newattr.getName(i).equals("helptext"))
				m_helptext = newattr.getValue(i);
			if(newattr.getName(i).equals("fieldstyle"))
				m_fieldstyle = ControlStyleAttribute.normalizePxInStyleString(newattr.getValue(i));
			if(newattr.getName(i).equals("stylevariant"))
				m_stylevariant = newattr.getValue(i);
			if(newattr.getName(i).equals("colspan"))
				m_colspan = newattr.getValue(i);
			if(newattr.getName(i).equals("rowspan"))
				m_rowspan = newattr.getValue(i);								
			if(newattr.getName(i).equals("uppercase"))
				m_uppercase = newattr.getValue(i);
			if(newattr.getName(i).equals("validation"))
				m_validation = newattr.getValue(i);
			if(newattr.getName(i).equals("validationprop"))
				m_validationprop = newattr.getValue(i);
			if(newattr.getName(i).equals("helpid"))
				m_helpid = newattr.getValue(i);
			if(newattr.getName(i).equals("align"))
				m_align = newattr.getValue(i);
			if(newattr.getName(i).equals("textalign"))
				m_textalign = newattr.getValue(i);
			if(newattr.getName(i).equals("valign"))
				m_valign = newattr.getValue(i);
			if(newattr.getName(i).equals("decimaldigitsprop"))
				m_decimaldigitsprop = newattr.getValue(i);
			if(newattr.getName(i).equals("popupinputonly"))
				m_popupinputonly = newattr.getValue(i);			
			if(newattr.getName(i).equals("touchpadinput"))
				m_touchpadinput = newattr.getValue(i);			
			if(newattr.getName(i).equals("optarrayprop"))
				m_optarrayprop = newattr.getValue(i);			
			if(newattr.getName(i).equals("title"))
				m_title = newattr.getValue(i);			
			if(newattr.getName(i).equals("titletextid"))
				m_titletextid = newattr.getValue(i);
			if(newattr.getName(i).equals("placeholder"))
				m_placeholder = newattr.getValue(i);
			if(newattr.getName(i).equals("validationuserhint"))
				m_validationuserhint = newattr.getValue(i);			
			if(newattr.getName(i).equals("keybwithdindisplaystatus"))
				m_keybwithdindisplaystatus = newattr.getValue(i);			
			if(newattr.getName(i).equals("noborder"))
				m_noborder = newattr.getValue(i);
			if(newattr.getName(i).equals("transparentbackground"))
				m_transparentbackground = newattr.getValue(i);
			if(newattr.getName(i).equals("titleprop"))
				m_titleprop = newattr.getValue(i);			
			if(newattr.getName(i).equals("popuponalt40"))
				m_popuponalt40 = newattr.getValue(i);			
			if(newattr.getName(i).equals("validationuserhintprop"))
				m_validationuserhintprop = newattr.getValue(i);			
			if(newattr.getName(i).equals("bgcolorprop"))
				m_bgcolorprop = newattr.getValue(i);
			if(newattr.getName(i).equals("tabindex"))
				m_tabindex = newattr.getValue(i);
			if(newattr.getName(i).equals("invisiblemode"))
				m_invisiblemode = newattr.getValue(i);
			if(newattr.getName(i).equals("decimaldigits"))
				m_decimaldigits= newattr.getValue(i);
            if(newattr.getName(i).equals("popupcombowidth"))
                m_popupcombowidth= newattr.getValue(i);
			if(newattr.getName(i).equals("fgcolorprop"))
				m_fgcolorprop = newattr.getValue(i);						
			if(newattr.getName(i).equals("maxlengthprop"))
				m_maxlengthprop = newattr.getValue(i);						
            if(newattr.getName(i).equals("hotkeys"))
                m_hotkeys = newattr.getValue(i);                        
			if(newattr.getName(i).equals("digits"))
				m_digits= newattr.getValue(i);
			if(newattr.getName(i).equals("digitsprop"))
				m_digitsprop = newattr.getValue(i);						
			
			if(newattr.getName(i).equals("autocallpopupmethod"))
				m_autocallpopupmethod = newattr.getValue(i);						
			if(newattr.getName(i).equals("autocallpopupmethodoffset"))
				m_autocallpopupmethodoffset = newattr.getValue(i);						
			
			if(newattr.getName(i).equals("validationrules"))
				m_validationrules = newattr.getValue(i);						
			
			if(newattr.getName(i).equals("formula"))
				m_formula = newattr.getValue(i);						
			
			if(newattr.getName(i).equals("spinrangemin"))
				m_spinrangemin = newattr.getValue(i);						
			if(newattr.getName(i).equals("spinrangemax"))
				m_spinrangemax = newattr.getValue(i);						

            if(newattr.getName(i).equals("displayprop"))
                m_displayprop = newattr.getValue(i);                        
            
            if(newattr.getName(i).equals("direction"))
                m_direction = newattr.getValue(i);                        
            
            if(newattr.getName(i).equals("alwaysflush"))
                m_alwaysflush = newattr.getValue(i);                        
            
            if(newattr.getName(i).equals("autocompleteref"))
                m_autocompleteref = newattr.getValue(i);
            if(newattr.getName(i).equals("autocompletedisplayname"))
                m_autocompletedisplayname = newattr.getValue(i);
            if(newattr.getName(i).equals("autocompletewithdropdown"))
                m_autocompletewithdropdown = newattr.getValue(i);
            if(newattr.getName(i).equals("autocompletedisplayref"))
                m_autocompletedisplayref = newattr.getValue(i);
            if(newattr.getName(i).equals("autocompleteresultsref"))
                m_autocompleteresultsref = newattr.getValue(i);
            if(newattr.getName(i).equals("autocompletedropdownicon"))
                m_autocompletedropdownicon = newattr.getValue(i);
            
            if(newattr.getName(i).equals("autotab"))
                m_autotab = newattr.getValue(i);                        
            
            if(newattr.getName(i).equals("editmask"))
                m_editmask = newattr.getValue(i);                        
            if(newattr.getName(i).equals("casaindex"))
                m_casaindex = newattr.getValue(i);                        		
		}
		
		// Example: flush="TRUE" becomes "server".
		if (m_flush != null && m_flush.equalsIgnoreCase("true"))
		    m_flush = "server"; // flush="true" means flushing to the server
		
		// true and false are mapped to the HTML values on and off; any other value is passed
		// through to the autocomplete attribute.
		if(m_formautocomplete!=null) {
		    if ("true".equalsIgnoreCase(m_formautocomplete))
		        m_formautocomplete = "on";
		    
		    if ("false".equalsIgnoreCase(m_formautocomplete))
                m_formautocomplete = "off";
		}
		
		// An explicit context menu method wins: contextmenu is forced to false so no default
		// method is built.
		if((m_contextmenumethod != null) && (m_contextmenumethod.length() > 0))
			m_contextmenu = "false";
		
		// With contextmenu true and a valueprop, the method name is derived; valueprop "A.B.city"
		// gives "A.B.reactOnContextMenuCity".
		if(m_valueprop != null && "true".equalsIgnoreCase(m_contextmenu))
		{
			m_contextmenumethod = buildMethodName("reactOnContextMenu");
		}

		// The $ prefix marks the title as a text id reference; it becomes the td title and
		// aria-label.
		if (m_titletextid != null)
			m_title = "$" + m_titletextid;
		
		// Single quotes are replaced with double quotes because jsv places the hint inside single
		// quotes.
		if (m_validationuserhint != null)
			m_validationuserhint = StringMgmt.replaceInString("'", "\"", m_validationuserhint);

		// The flag is only ever set here, never cleared, so it depends on both the popup method
		// and the global configuration.
		if (m_popupmethod != null && CISConfig.getInstance().getTakeoutFieldPopupIcon())
			m_takeoutfieldpopupicon = true;
		
		// Spin ranges must be integers. Example: min "1", max "10", valueprop "amount" give "1",
		// "10" and validationrules "amount;gt;10;Or-amount;lt;1-ERROR_onchange". Any parse
		// failure, including a missing max, clears both limits and leaves the validation rules
		// unchanged.
		if (m_spinrangemin != null)
		{
		    try {
                m_spinrangemin = ""+Integer.parseInt(m_spinrangemin);
                m_spinrangemax = ""+Integer.parseInt(m_spinrangemax);
                m_validationrules = m_valueprop+";gt;"+m_spinrangemax+";Or-"+
                    m_valueprop+";lt;"+m_spinrangemin+
                    "-ERROR_onchange";
                
            }
            catch (Throwable e)
            {
                m_spinrangemin = null;
                m_spinrangemax = null;
            }		    
		}
	}
	
	/**
	 * Prepares the ProtocolItem for this field: sets the autotab default, adds the script
	 * libraries the settings need, reports attribute problems, registers properties, methods and
	 * text ids, and then runs hotkey and export setup.
	 */
	public void checkAttributes(ProtocolItem pi)
	{
		// Runs first so later generation steps see a concrete autotab value.
		initAutotabDefault(pi);		

        // These two libraries are added for every field; the later ones depend on the field's
        // settings.
        pi.addJsLib("../HTMLBasedGUI/general/FIELDControls.js");
        pi.addJsLib("../HTMLBasedGUI/general/POPUPVALUESControls.js");
        
        {
          if (m_editmask!=null)
              pi.addJsLib("../HTMLBasedGUI/general/EDITMASKConverter.js");
     
        }
        
    	// Colour properties or the datatype "color" need the colour selection script.
    	if (m_bgcolorprop != null || m_fgcolorprop != null ||
    	   (m_datatype != null && m_datatype.equals("color")))
    		pi.addJsLib("../HTMLBasedGUI/general/COLORSELECTIONControls.js");

    	if (m_datatype != null ||
    	    m_validation != null ||
    	    m_validationprop != null ||
    	    m_validationuserhint != null ||
            m_validationuserhintprop != null ||
            m_validationrules != null) {
    		pi.addJsLib("../HTMLBasedGUI/general/VALIDATIONRules.js");
        }

        if (m_formula != null) {
            pi.addJsLib("../HTMLBasedGUI/general/FORMULAControls.js");
        }

        // check attribute combinations
        boolean adminLayoutWarnings = pi.isAdminLayoutWarnings();
        // With admin layout warnings the problem is recorded as a protocol problem, only for a
        // repeat index of zero or below; otherwise a plain message is added. The checks below
        // follow the same pattern.
        if (m_valueprop == null && isValuepropMandatory(pi)) {
            if (adminLayoutWarnings) {
                if (m_repeatIndex <=0) {
                    pi.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property VALUEPROP is not set");
                }
            } else {
                pi.addMessage(new Message(Message.TYPE_ERROR, "Attribute VALUEPROP is not set"));
            }
        }
        // Here the admin warning is limited to a repeat index below zero.
        if (m_length == null && m_width == null && m_lengthprop == null) {
            if (adminLayoutWarnings) {
                if (m_repeatIndex < 0) {
                    pi.addMessage4Problem(Protocol.CIS_RECOMMENDED_HEIGHT_WIDTH, "One of the properties LENGTH or WIDTH should be set");
                }
            } else {
               pi.addMessage(new Message(Message.TYPE_WARNING, "One of the attributes LENGTH or WIDTH should be set"));
            }
        }
        
        if (m_popupprop != null && m_popupmethod == null) {
            if (adminLayoutWarnings) {
                if (m_repeatIndex <=0) {
                    pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_COMBINATION, "Property POPUPMETHOD must be set if POPUPPROP is set");
                }
            } else {
               pi.addMessage(new Message(Message.TYPE_ERROR, "Attribute POPUPMETHOD must be set if POPUPPROP is set"));
            }
        }

        // decimaldigitsprop only applies with datatype float.
        if (m_decimaldigitsprop != null && (m_datatype == null || !m_datatype.equals("float"))) {
            if (adminLayoutWarnings) {
                if (m_repeatIndex<=0) {
                    pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_COMBINATION,"If property DECIMALDIGITS is set, DATATYPE must be set to \"float\". Otherwise the property is ignored!");
                }
            } else {
               pi.addMessage(new Message(Message.TYPE_WARNING, "if attribute DECIMALDIGITS the datatype should be set to \"float\". Otherwise the property is ignored!"));
            }
        }

        // Spin limits only apply with datatype float or int.
        if (m_spinrangemin != null && (m_datatype == null || (!m_datatype.equals("float") && !m_datatype.equals("int")))){
            if (adminLayoutWarnings) {
                if (m_repeatIndex <= 0) {
                    pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_COMBINATION,"If property WITHSPINICONS is set, DATATYPE must be set to \"long\" or \"int\". Otherwise the property is ignored!");
                }
            } else {
               pi.addMessage(new Message(Message.TYPE_ERROR, "if attribute WITHSPINICONS the datatype should be set to \"long\" or \"int\". Otherwise the property is ignored!"));
            }
        }
        
        // The valueprop is registered with its datatype when one is given, untyped otherwise; the
        // other properties below have fixed types.
        if (m_valueprop != null) {
        	if(m_datatype != null && !m_datatype.equals("")) {
        		pi.addProperty(m_valueprop,m_datatype);
        	} else {
        		pi.addProperty(m_valueprop);
        	}
        }
		pi.addProperty(m_statusprop,"String");
		pi.addProperty(m_displayprop,"String");
		pi.addProperty(m_popupprop,"String");		
		pi.addProperty(m_valuetextprop,"String");
		pi.addProperty(m_validationprop,"String");
		pi.addProperty(m_validationuserhintprop,"String");
		pi.addProperty(m_lengthprop,"int");
		pi.addProperty(m_decimaldigitsprop,"String");
		pi.addProperty(m_bgcolorprop,"String");
		pi.addProperty(m_fgcolorprop,"String");
		pi.addProperty(m_optarrayprop,"String");
		pi.addProperty(m_titleprop,"String");
		pi.addProperty(m_flushindexprop,"int");
		
		// Any non-empty popup method loads the hotkey script.
		if(m_popupmethod != null && m_popupmethod.length() > 0)
			pi.addJsLib("../HTMLBasedGUI/general/HOTKEYControls.js");

	    // The three openId popup methods are served by a derived method, e.g. valueprop "city"
	    // registers findValidValuesForCity instead of the popup method name.
	    if (m_popupmethod != null && !m_popupmethod.equals("") && m_valueprop != null && !m_valueprop.equals("")) {
	        if(m_popupmethod.equals("openIdValueHelp") || m_popupmethod.equals("openIdValueComboOrPopup") || m_popupmethod.equals("openIdValueCombo")) {
	            pi.addMethod("findValidValuesFor"+StringMgmt.firstCharToUpperCase(m_valueprop));
	        } else {
	            pi.addMethod(m_popupmethod);
	        }
		} else {
		    pi.addMethod(m_popupmethod);		    
		}

		// Handler methods are registered as they stand.
		pi.addMethod(m_flushmethod);
		pi.addMethod(m_contextmenumethod);        
		pi.addMethod(m_onclickmethod);
		pi.addMethod(m_ondblclickmethod);
		
		if (m_titletextid != null)
			pi.addTextId(m_titletextid);
		
		// validation rules: register the text ids that are referenced by $
		if (m_validationrules != null && m_validationrules != "") {
			// Rules are separated by "_" and each rule's parts by "-"; when the last part contains
			// "$", the piece after it is the text id. The loop checks every entry except the last
			// one of the split.
			String[] validationrules = CSVManager.decodeString(m_validationrules,"_");
			for (int i = 0; i <= validationrules.length-2; i++) {
				String [] singlerule = CSVManager.decodeString(validationrules[i].toString(),"-");
				if (singlerule[singlerule.length-1].indexOf("$") >= 0) {
					String errormessagetextid = CSVManager.decodeString(singlerule[singlerule.length-1],"$")[1];
					pi.addTextId(errormessagetextid);
				}
			}
		}
		
	    // Runs last, after valueprop and the other fields have their final values, since export
	    // info reads them.
	    HOTKEYGenerationUtil.generateHotkeys(m_hotkeys, pi);
	    initExportInfo(pi);
	}
	
	/**
	 * Puts a backslash before each apostrophe; e.g. it's becomes it\'s. Null yields null.
	 */
	private String encodeString(String rawstring) {
		if (rawstring == null) return null;
		StringBuffer stringbuffer = new StringBuffer();
		for(int i = 0; i < rawstring.length(); i++) {
			if (rawstring.charAt(i) == '\'') stringbuffer.append("\\");
			stringbuffer.append(rawstring.charAt(i));
		}
		return stringbuffer.toString();
	}

	/**
	 * Must be called before the checks and init code, since both read the repeat index.
	 */
	public void setRepeatIndex(int i)
    {
        m_repeatIndex = i;
    }

    /**
     * Records the field in the XSD addon when one is present and switched on: grid width check,
     * datatype mapping, typed and simple data, popup and handler methods, and the edit-mask
     * initial value. The handler is cast to XSDGenerationAddon, so no other implementation is
     * accepted here.
     */
    void generateXSDForStartTag(ProtocolItem pi, AttributeList attrs)
    {
            IXSDGenerationHandler xsdgenerationaddon = pi.findXSDGenerationHandler();
            if (xsdgenerationaddon != null) {
                XSDGenerationAddon xsdgenerationaddonimpl = (XSDGenerationAddon) xsdgenerationaddon;
                if (!xsdgenerationaddonimpl.isSwitchedOn()) {
                    return;
                }
                // Stored for the init call, which passes it on to the client.
                m_isnatpage = xsdgenerationaddonimpl.isPageTagName("natpage");

                if (m_directChildOfRow) {
                   xsdgenerationaddonimpl.checkWidthInGrid(m_width); 
                }
                
                Map annotations = xsdgenerationaddonimpl.retrieveAnnotations(attrs);
                // Without an explicit xsdType the CIS datatype is mapped; -1 stands for no maximum
                // length. Both m_xsdType and m_datatype are replaced by the mapping.
                if (m_xsdType == null && m_datatype != null) {
                   XSDDatatypeMapper.DataTypeMapping mapping = XSDDatatypeMapper.mapDataType(m_datatype, -1);
                   m_xsdType = mapping.mappedXsdDataType;
                   m_datatype = mapping.mappedCisDataType;
                }
                xsdgenerationaddonimpl.addTypedData(pi, m_valueprop, m_xsdType, annotations);
                 
                // Editable timestamp fields are reported; displayonly fields may use timestamp.
                if ("timestamp".equalsIgnoreCase(m_xsdType) && !"true".equalsIgnoreCase(m_displayonly)) {
                    if (pi.isAdminLayoutWarnings()) {
                       if (m_repeatIndex <= 0) {
                           pi.addMessage4Problem(Protocol.CIS_TIMESTAMP_USAGE,"DATATYPE timestamp is only supported for DISPLAYONLY fields.\nUse xs:dateTime instead.");
                       }
                    } else {
                       pi.addMessage(new Message(Message.TYPE_ERROR, "timestamp is only supported for DISPLAYONLY fields.\nUse xs:dateTime instead."));
                    }
                }

                // With a valueprop the popup method goes through buildMethodName, which may
                // shorten m_popupmethod itself; without one, inside a grid the name is prefixed
                // with the grid.
                if (m_popupmethod != null) {
                    if (m_valueprop != null) {
                        xsdgenerationaddonimpl.addMethod(pi, buildMethodName());
                    } else if (xsdgenerationaddonimpl.getCurrentGridProps() != null) {
                       xsdgenerationaddonimpl.addMethod(pi, buildDim2MethodName(xsdgenerationaddonimpl));
                    }
                }
                
                xsdgenerationaddonimpl.addStatusProp(m_statusprop);
                xsdgenerationaddonimpl.addDisplayProp(m_displayprop);
                
                // Inside a grid the props are added as per-row column data and the grid type is
                // set from this field's xsdType; outside a grid they are added as simple data.
                if (xsdgenerationaddonimpl.getCurrentGridProps() != null) {
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_statusprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_displayprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_valuetextprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_titleprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_bgcolorprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_fgcolorprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_validationprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_validationuserhintprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_decimaldigitsprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_digitsprop);
                       xsdgenerationaddonimpl.addRowColsSimpleData(pi, m_popupprop);
                       xsdgenerationaddonimpl.setCurrentGridType(m_xsdType);
                } else {
                   xsdgenerationaddonimpl.addSimpleData(pi, m_statusprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_displayprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_valuetextprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_titleprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_bgcolorprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_fgcolorprop);
                   
                   xsdgenerationaddonimpl.addSimpleData(pi, m_validationprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_validationuserhintprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_decimaldigitsprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_digitsprop);
                   xsdgenerationaddonimpl.addSimpleData(pi, m_popupprop);
                }    
                
                xsdgenerationaddonimpl.addTypedData(pi, m_maxlengthprop, "xs:int");        
                xsdgenerationaddonimpl.addTypedData(pi, m_lengthprop, "xs:int");
                xsdgenerationaddonimpl.addTypedData(pi, m_flushindexprop, "xs:int");
                xsdgenerationaddonimpl.addMethod(pi, m_flushmethod);
                xsdgenerationaddonimpl.addMethod(pi, m_contextmenumethod);
                xsdgenerationaddonimpl.addMethod(pi, m_onclickmethod);
                xsdgenerationaddonimpl.addMethod(pi, m_ondblclickmethod);
      
                // A non-empty natEditMask is stored as the initial value under key EM for the
                // valueprop.
                if (m_natEditMask!=null && m_natEditMask.length() != 0) {
                    xsdgenerationaddonimpl.addInitialDataValue(pi, m_valueprop, "EM", ""+m_natEditMask);
                }
                
            }
    }

    protected void generateXSDForEndTag(ProtocolItem pi)
    {
        
    }

    /**
     * Sets m_autotab only when it is not already true or false ignoring case; e.g. "yes" is
     * overwritten. A switched-on XSD addon supplies its own default, any other case gives "true".
     */
    private void initAutotabDefault(ProtocolItem pi) {
		// set autotab default once, or overwrite it by XSD addon value
		if (!"true".equalsIgnoreCase(m_autotab) && !"false".equalsIgnoreCase(m_autotab))
	    {
	        // only if autotab is not set explicitly 
	        IXSDGenerationHandler xsdgenerationaddon = pi.findXSDGenerationHandler();
	        if (xsdgenerationaddon != null) {
	            XSDGenerationAddon xsdgenerationaddonimpl = (XSDGenerationAddon) xsdgenerationaddon;
	            if (xsdgenerationaddonimpl.isSwitchedOn()) {
	                m_autotab = ""+xsdgenerationaddonimpl.isAutotab();
	            } else {
		            m_autotab = "true";
	            }
	        } else {
	            m_autotab = "true";
	        }
	    }	    
	}
    

	/**
	 * Adds, for a field inside a grid, an export entry keyed "_export" plus the five-digit
	 * casaindex. Example: decimaldigits "2" and datatype "float" give the value "<item
	 * name>;decimaldigits;2;datatype;float;".
	 */
	private void initExportInfo(ProtocolItem pi) {
		// no export info for generated flex cells, only for plain GUI elements
		if (m_taghandler instanceof FLEXFIELDHandler) return;

		// Fields without a valueprop produce no export entry.
		if ((m_valueprop != null) && (m_valueprop.length() != 0)) {
		    IXSDGenerationHandler xsdgenerationaddon = pi.findXSDGenerationHandler();
	        if (xsdgenerationaddon != null) {
	            XSDGenerationAddon xsdgenerationaddonimpl = (XSDGenerationAddon) xsdgenerationaddon;
	            if (xsdgenerationaddonimpl.getCurrentGrid() != null) {
					String packeddataprop = GRIDUtil.getItemName(m_valueprop);
					
					StringBuilder colattrstring = new StringBuilder();
					if (m_decimaldigits!=null) {
						// Each attribute is appended as name;value; so the entries can be read
						// back in pairs.
						colattrstring.append("decimaldigits"+';'+m_decimaldigits+';');
					}
					if (m_decimaldigitsprop != null) {
						colattrstring.append("decimaldigitsprop"+';'+GRIDUtil.getItemName(m_decimaldigitsprop)+';');
					}
                    if (m_editmask!=null) {
                        // The edit mask is CSV-encoded because it may contain the separators.
                        colattrstring.append("editmask"+';'+CSVManager.encodeString(new String[]{m_editmask})+';');
                    }
                    if (m_datatype!=null) {
                        colattrstring.append("datatype"+';'+m_datatype+';');
                    }
					if (m_digits!=null) {
						colattrstring.append("digits"+';'+m_digits+';');
					}
					if (m_digitsprop != null) {
						colattrstring.append("digitsprop"+';'+GRIDUtil.getItemName(m_digitsprop)+';');
					}
					
					xsdgenerationaddonimpl.addInitialDataValue(pi, xsdgenerationaddonimpl.getCurrentGrid(), "_export"+GRIDUtil.get5digitIndex(m_casaindex), packeddataprop+";"+colattrstring.toString());
	            }
	        }
		}
	}
	
	/**
	 * Inserts the prefix before the last dotted segment of the valueprop: "findValidValuesFor"
	 * with "city" gives "findValidValuesForCity", and with "A.B.city" gives
	 * "A.B.findValidValuesForCity".
	 */
	private String buildMethodName(String postFix) {
	    String ret = postFix+StringMgmt.firstCharToUpperCase(m_valueprop);        
	    if( m_valueprop.indexOf(".") >= 0) {
	        // A.B.c -> A.B.<postFix>C
	        ret = m_valueprop.substring(0,m_valueprop.lastIndexOf(".")+1)+postFix+StringMgmt.firstCharToUpperCase(m_valueprop.substring(m_valueprop.lastIndexOf(".")+1,m_valueprop.length()));
	    }
	    return ret;
	}
	
    /**
     * Chooses the method name registered in the XSD addon. The three plain openId names map to
     * findValidValuesFor<Valueprop>. Qualified openId names are cut to their last segment and
     * mapped the same way; other qualified names get the valueprop's group and array item names
     * removed. Both qualified branches overwrite m_popupmethod, so later readers such as
     * generateFlexinfos see the changed name.
     */
    private String buildMethodName()
    {
        String ret = m_popupmethod;
	    
	    if(m_popupmethod.equals("openIdValueHelp") 
	        || m_popupmethod.equals("openIdValueComboOrPopup") 
	        || m_popupmethod.equals("openIdValueCombo")) {
	        ret = buildMethodName("findValidValuesFor");
	    } else {
            if (m_popupmethod != null && m_popupmethod.length() > 0) {
                // fully qualified name
                if (m_popupmethod.indexOf(".")>=0) {
                    if (   m_popupmethod.endsWith(".openIdValueHelp")
                           || m_popupmethod.endsWith(".openIdValueComboOrPopup")
                           || m_popupmethod.endsWith(".openIdValueCombo") ) {
                        
                        int index = m_popupmethod.lastIndexOf(".");
                        m_popupmethod = m_popupmethod.substring(index+1);
                        ret = buildMethodName("findValidValuesFor");
                    } else {
                        m_popupmethod = normalizeMethodGroupName(m_popupmethod, m_valueprop);
                       ret = XSDGenerationAddon.removeArrayItemNames(m_popupmethod);  
                    }
                }
             }    
        }
        
        return ret;	   
    }
    
    /**
     * Grid cells use the generic findValidValuesForCell for the openId methods; any name is
     * prefixed with the current grid, e.g. grid "G" gives "G.findValidValuesForCell".
     */
    private String buildDim2MethodName(XSDGenerationAddon xsdgenerationaddonimpl) {

        String methodname = m_popupmethod;               
        
        if (m_popupmethod.equals("openIdValueHelp") 
            || m_popupmethod.equals("openIdValueComboOrPopup") 
            || m_popupmethod.equals("openIdValueCombo")) {
            methodname = "findValidValuesForCell";            
        } 
        
        return xsdgenerationaddonimpl.getCurrentGrid()+"."+methodname;
        
    }
    
    // replaces the group part of the method name by the group part of the valueprop
    String normalizeMethodGroupName(String methodName, String valueProp) {

        // Example: methodName "X.Y.open" and valueProp "A.B.val" give "A.B.open". A valueProp
        // without a dot leaves the name unchanged.
        String ret = methodName;
        
        int valueEndGroupName = valueProp.lastIndexOf(".");

        if (valueEndGroupName>=0) {
            
            String valueGroupName = valueProp.substring(0, valueEndGroupName);

            int endGroupName = ret.lastIndexOf(".");
            if (endGroupName!=0) {
                ret = valueGroupName+ret.substring(endGroupName);              
            }
        }
        
        return ret;
    }


    /**
     * Writes the tag as XML with computed values: attributes are read, the XSD type and derived
     * settings are resolved, then the eleven computed attributes are written before the remaining
     * original ones.
     */
    public void generateXMLForStartTag(String qName, AttributeList attrs, StringBuffer s, ProtocolItem pi)
    {
        readAttributes(attrs);
        
        initXSDType(pi);
        
        // A field with an edit mask becomes datatype emtype; when it had a datatype, the mask is
        // prefixed with the converted XSD type and a semicolon.
        if (m_editmask != null && !"emtype".equalsIgnoreCase(m_datatype)) {
            if (m_datatype != null) {
                m_editmask = XSDDatatypeMapper.CISType2XSDType(m_xsdType)+";"+m_editmask;
            }
            m_datatype = "emtype";
        }
        s.append("<");
        s.append(qName);
        
        String [] attrnames = {
          "editmask",
          "natEditMask",
          "xsdType",
          "datatype",
          "maxlength",
          "flush",
          "flushmethod",
          "decimaldigits",
          "digits",
          "validation",
          "validationprop"
        };
        String [] attrvalues = {
          m_editmask,
          m_natEditMask,
          m_xsdType,
          m_datatype,
          m_maxlength,
          m_flush,
          m_flushmethod,
          m_decimaldigits,
          m_digits,
          m_validation,
          m_validationprop
       };
        // Empty or null computed values are left out by appendProperty.
        for (int j=0; j<attrnames.length; j++) {
             appendProperty(attrnames[j],attrvalues[j],s);
        }
        
        // Original attributes whose names match a computed one exactly are skipped so none appears
        // twice; the match here is case-sensitive.
        for (int i=0; i<attrs.getLength(); i++) {
            String name = attrs.getName(i);
            
            boolean done = false;
            for (int j=0; j<attrnames.length; j++) {
                if (attrnames[j].equals(name)) {
                    done = true;
                    break;
                }
            }
            if (!done) {
                appendProperty(name,attrs.getValue(i),s);
            }
        }
        s.append(">\n");
    }
    
    public void generateXMlForEndTag(String qName, StringBuffer s)
    {
        s.append("</"+qName+">\n");    
    }
    
    /**
     * Values are passed through convertStringToProperXML before quoting; null or empty values
     * write nothing.
     */
    private void appendProperty(String name, String value, StringBuffer s) {
        if (value != null && value.length() != 0) {
            s.append(" ");            
            s.append(name);
            s.append("=");            
            s.append("\""+StringMgmt.convertStringToProperXML(value)+"\"");
        }
    }

    /**
     * Derives the XSD type and related settings from datatype and maxlength when no xsdType is
     * set: digits, decimals, maxlength, validation, native edit mask and flush settings can all be
     * filled in.
     */
    private void initXSDType(ProtocolItem pi) {
        
        // an explicitly set xsdType is kept
        if (m_xsdType != null && m_xsdType.length() != 0)
            return;

        
        // This converted original maxlength is what later decides whether the edit mask may set
        // one; a maxlength from the mapping does not count.
        int maxlength = XSDDatatypeMapper.convertMaxLength(m_maxlength);

        XSDDatatypeMapper.DataTypeMapping mapping = XSDDatatypeMapper.mapDataType(m_datatype, maxlength);

        // Decimal digits, digits and maxlength are only replaced when the mapping provides a
        // value.
        m_datatype = mapping.mappedCisDataType;
        if (mapping.mappedDecimalDigits != null)
            m_decimaldigits = mapping.mappedDecimalDigits;        
        if (mapping.mappedDigits != null)
            m_digits = mapping.mappedDigits;
        if (mapping.mappedMaxLength != null) 
            m_maxlength = mapping.mappedMaxLength;
        
        // A dynamic edit mask needs a validation property; e.g. valueprop "amount" gets
        // "__ZZZVal_amount". Otherwise a missing static validation is taken from the mapping. Info
        // messages appear only without admin layout warnings.
        if (mapping.mappedEditMask.isDynamic() && (m_validationprop==null || m_validationprop.length() <= 0)) {
            m_validationprop = "__ZZZVal_"+m_valueprop;
            if (!pi.isAdminLayoutWarnings())
               pi.addMessage(new Message(Message.TYPE_INFO, "Dynamic validation added "+mapping.mappedEditMask.getDynamicValidation()));                                                 
        }
        else if (m_validation==null || m_validation.length() <= 0) {
            m_validation = mapping.mappedEditMask.getValidation();
            if (m_validation != null && m_validation.length()>0)
                if (!pi.isAdminLayoutWarnings())
                    pi.addMessage(new Message(Message.TYPE_INFO, "Validation added "+m_validation));                                                 
        }
        
        m_xsdType = mapping.mappedXsdDataType;

        if (!mapping.mappedEditMask.isValid()) {
            // mapping error
            
            if (pi.isAdminLayoutWarnings()) {
                if (m_repeatIndex <=0) {
                    pi.addMessage4Problem(Protocol.CIS_EDITMASK,"Invalid numeric edit mask.");
                }
            } else {
               pi.addMessage(new Message(Message.TYPE_ERROR, "Invalid numeric edit mask."));
            }

        } else {
            // A valid mask becomes the native edit mask, marked ";dynamic" when dynamic. If no
            // flush is set, the field flushes to the server, with "__ZZZinternal" as the method
            // when none was given.
            if (mapping.mappedEditMask.getEm()!= null && mapping.mappedEditMask.getEm().length() > 0) {
                m_natEditMask = mapping.mappedEditMask.getEm();                
                if (mapping.mappedEditMask.isDynamic())
                    m_natEditMask += ";dynamic";
                
                if (m_flush ==null || m_flush.length()==0) {
                    if (m_flushmethod == null || m_flushmethod.length() == 0) {
                        m_flushmethod = "__ZZZinternal";
                    }
                    m_flush = "server";
                }
            }            
        }

        
        // A native edit mask replaces the plain one.
        if((m_natEditMask != null) && (m_natEditMask.length()>0)) {
            m_editmask = null;
        }
        
        if ((m_editmask != null) && (m_editmask.length()>0) && maxlength <= 0) {
            // derive maxlength from the edit mask if no maxlength was given
            int maxlengthFromEditMask = XSDDatatypeMapper.findMaxlengthForEditmask(mapping, m_editmask);
            
            // A negative result means no length could be derived, and maxlength stays unset.
            if (maxlengthFromEditMask >= 0) {
                m_maxlength = ""+maxlengthFromEditMask;
            }
            
        }
    }
    
    
    /**
     * Records the field's settings as a ";name;value" string in an adapter property, either for a
     * flex layout child (flexprop attribute) or for the current grid. Without an XSD addon, or
     * outside both, nothing is written.
     */
    void generateFlexinfos(ProtocolItem pi, AttributeList attrs)
    {
        IXSDGenerationHandler xsdgenerationaddon = pi.findXSDGenerationHandler();
        if(xsdgenerationaddon == null)
            return;
        
        XSDGenerationAddon xsdgenerationaddonimpl =     (XSDGenerationAddon) xsdgenerationaddon;  

        // only flex layout children and grid cells are recorded
        String flexprop = attrs.getValue("flexprop");
        // The grid is only consulted when there is no flexprop, so flex placement takes
        // precedence.
        String gridRef = null;
        if (flexprop == null) {
             gridRef = xsdgenerationaddonimpl.getCurrentGrid();
        }
        
        if (flexprop == null && gridRef == null) {
            return;
        }
        
        StringBuilder sb = new StringBuilder();
        
        String packeddataprop = null;
        if (flexprop != null) {
            // A flex child needs a valueprop, because its key and leading entries are built from
            // it.
            if (m_valueprop == null)
                return;
            
            // Example: flexprop "Page.layout" becomes "layout" before array item names are
            // removed.
            int index = flexprop.lastIndexOf(".");
            if (index >=0)
                flexprop = flexprop.substring(index+1);
         
            flexprop = XSDGenerationAddon.removeArrayItemNames(flexprop);

            packeddataprop = GRIDUtil.getItemName(m_valueprop);
            // Only flex entries start with the control type and valueprop; grid entries begin
            // directly with the first ";name;value" pair.
            sb.append("control;field");
            sb.append(";valueprop;");
            sb.append(packeddataprop);
        }
        
        // Every non-null field adds a pair, so defaults count: for a fresh field with align="left"
        // in a grid the text starts ";align;left;" and contains ";colspan;1", ";rowspan;1" and
        // ";valign;middle". Property names are reduced with GRIDUtil.getItemName.
        if (m_align != null) {
            sb.append(";align;");
            sb.append(m_align);
        }
        if (m_alwaysflush != null) {
            sb.append(";alwaysflush;");
            sb.append(m_alwaysflush);
        }
        if (m_autocallpopupmethod != null) {
            sb.append(";autocallpopupmethod;");
            sb.append(XSDGenerationAddon.removeArrayItemNames(m_autocallpopupmethod));
        }
        if (m_autocallpopupmethodoffset != null) {
            sb.append(";autocallpopupmethodoffset;");
            sb.append(m_autocallpopupmethodoffset);
        }
        if (m_autotab != null) {
            sb.append(";autotab;");
            sb.append(m_autotab);
        }
        if (m_bgcolorprop != null) {
            sb.append(";bgcolorprop;");
            sb.append(GRIDUtil.getItemName(m_bgcolorprop));
        }
        if (m_colspan != null) {
            sb.append(";colspan;");
            sb.append(m_colspan);
        }
        if (m_datatype != null) {
            sb.append(";datatype;");
            sb.append(m_datatype);
        }
        if (m_decimaldigits != null) {
            sb.append(";decimaldigits;");
            sb.append(m_decimaldigits);
        }
        if (m_decimaldigitsprop != null) {
            sb.append(";decimaldigitsprop;");
            sb.append(GRIDUtil.getItemName(m_decimaldigitsprop));
        }
        if (m_digits != null) {
            sb.append(";digits;");
            sb.append(m_digits);
        }
        if (m_digitsprop != null) {
            sb.append(";digitsprop;");
            sb.append(GRIDUtil.getItemName(m_digitsprop));
        }
        if (m_direction != null) {
            sb.append(";direction;");
            sb.append(m_direction);
        }
        if (m_displayonly != null) {
            sb.append(";displayonly;");
            sb.append(m_displayonly);
        }
        if (m_displayprop != null) {
            sb.append(";displayprop;");
            sb.append(GRIDUtil.getItemName(m_displayprop));
        }
        // The edit mask and style are CSV-encoded since they may contain semicolons.
        if (m_editmask != null) {
            sb.append(";editmask;");
            sb.append(CSVManager.encodeString(new String[]{m_editmask}));
        }
        if (m_fgcolorprop != null) {
            sb.append(";fgcolorprop;");
            sb.append(GRIDUtil.getItemName(m_fgcolorprop));
        }
        if (m_fieldstyle != null && m_fieldstyle.length() > 0) {
            sb.append(";fieldstyle;");
            sb.append(CSVManager.encodeString(new String[]{m_fieldstyle}));
        }
        if (m_stylevariant != null && m_stylevariant.length() > 0) {
            sb.append(";stylevariant;");
            sb.append(m_stylevariant);
        }
        if (m_flush != null) {
            sb.append(";flush;");
            sb.append(m_flush);
        }
        if (m_flushmethod != null) {
            sb.append(";flushmethod;");
            sb.append(GRIDUtil.getItemName(m_flushmethod));
        }
        if (m_formula != null) {
            sb.append(";formula;");
            sb.append(m_formula);
        }
        if (m_helpid != null) {
            sb.append(";helpid;");
            sb.append(m_helpid);
        }
        if (m_helptext != null) {
            sb.append(";helptext;");
            sb.append(m_helptext);
        }
        if (m_hotkeys != null) {
            sb.append(";hotkeys;");
            sb.append(m_hotkeys);
        }
        if (m_invisiblemode != null) {
            sb.append(";invisiblemode;");
            sb.append(m_invisiblemode);
        }
        if (m_length != null) {
            sb.append(";length;");
            sb.append(m_length);
        }
        if (m_lengthprop != null) {
            sb.append(";lengthprop;");
            sb.append(GRIDUtil.getItemName(m_lengthprop));
        }
        if (m_maxlength != null) {
            sb.append(";maxlength;");
            sb.append(m_maxlength);
        }
        if (m_maxlengthprop != null) {
            sb.append(";maxlengthprop;");
            sb.append(GRIDUtil.getItemName(m_maxlengthprop));
        }
        if (m_noborder != null) {
            sb.append(";noborder;");
            sb.append(m_noborder);
        }
        if (m_password != null) {
            sb.append(";password;");
            sb.append(m_password);
        }
        if (m_formautocomplete != null) {
            sb.append(";formautocomplete;");
            sb.append(m_formautocomplete);
        }
        if (m_popupcombowidth != null) {
            sb.append(";popupcombowidth;");
            sb.append(m_popupcombowidth);
        }
        if (m_popupicon != null) {
            sb.append(";popupicon;");
            sb.append(m_popupicon);
        }
        if (m_popupinputonly != null) {
            sb.append(";popupinputonly;");
            sb.append(m_popupinputonly);
        }
        if (m_popupmethod != null) {
            sb.append(";popupmethod;");
            sb.append(XSDGenerationAddon.removeArrayItemNames(m_popupmethod));
        }
        if (m_contextmenumethod != null) {
            sb.append(";contextmenumethod;");
            sb.append(GRIDUtil.getItemName(m_contextmenumethod));
        }
        if (m_onclickmethod != null) {
            sb.append(";onclickmethod;");
            sb.append(GRIDUtil.getItemName(m_onclickmethod));
        }
        if (m_ondblclickmethod != null) {
            sb.append(";ondblclickmethod;");
            sb.append(GRIDUtil.getItemName(m_ondblclickmethod));
        }
        if (m_popuponalt40 != null) {
            sb.append(";popuponalt40;");
            sb.append(m_popuponalt40);
        }
        if (m_popupprop != null) {
            sb.append(";popupprop;");
            sb.append(GRIDUtil.getItemName(m_popupprop));
        }
        if (m_rowspan != null) {
            sb.append(";rowspan;");
            sb.append(m_rowspan);
        }
        if (m_spinrangemax != null) {
            sb.append(";spinrangemax;");
            sb.append(m_spinrangemax);
        }
        if (m_spinrangemin != null) {
            sb.append(";spinrangemin;");
            sb.append(m_spinrangemin);
        }
        if (m_statusprop != null) {
            sb.append(";statusprop;");
            sb.append(GRIDUtil.getItemName(m_statusprop));
        }
        if (m_tabindex != null) {
            sb.append(";tabindex;");
            sb.append(m_tabindex);
        }
        if (m_textalign != null) {
            sb.append(";textalign;");
            sb.append(m_textalign);
        }
        if (m_takeoutfieldpopupicon) {
            sb.append(";takeoutfieldpopupicon;");
            sb.append(m_takeoutfieldpopupicon);
        }
        if (m_textidmode != null) {
            sb.append(";textidmode;");
            sb.append(m_textidmode);
        }
        if (m_title != null) {
            sb.append(";title;");
            sb.append(m_title);
        }
        if (m_titleprop != null) {
            sb.append(";titleprop;");
            sb.append(GRIDUtil.getItemName(m_titleprop));
        }
        if (m_titletextid != null) {
            sb.append(";titletextid;");
            sb.append(m_titletextid);
        }
        if (m_touchpadinput != null) {
            sb.append(";touchpadinput;");
            sb.append(m_touchpadinput);
        }
        if (m_transparentbackground != null) {
            sb.append(";transparentbackground;");
            sb.append(m_transparentbackground);
        }
        if (m_uppercase != null) {
            sb.append(";uppercase;");
            sb.append(m_uppercase);
        }
        if (m_validation != null) {
            sb.append(";validation;");
            sb.append(m_validation);
        }
        if (m_validationprop != null) {
            sb.append(";validationprop;");
            sb.append(GRIDUtil.getItemName(m_validationprop));
        }
        if (m_validationrules != null) {
            sb.append(";validationrules;");
            sb.append(m_validationrules);
        }
        if (m_validationuserhint != null) {
            sb.append(";validationuserhint;");
            sb.append(m_validationuserhint);
        }
        if (m_validationuserhintprop != null) {
            sb.append(";validationuserhintprop;");
            sb.append(GRIDUtil.getItemName(m_validationuserhintprop));
        }
        if (m_valign != null) {
            sb.append(";valign;");
            sb.append(m_valign);
        }
        if (m_valuetextprop != null) {
            sb.append(";valuetextprop;");
            sb.append(GRIDUtil.getItemName(m_valuetextprop));
        }
        if (m_width != null) {
            sb.append(";width;");
            sb.append(m_width);
        }
           
        // Flex entries are keyed by flexprop, the five-digit casaindex and the item name; grid
        // entries use the grid name with contentfield3.
        if (flexprop != null)
        {
            String presetKey = flexprop+"."+
                GRIDUtil.get5digitIndex(attrs.getValue("casaindex"))+"_"+packeddataprop;
            String info = sb.toString();
            pi.presetAdapterProperty("+xciMovableCols+" + presetKey, info);        
        }
        else
        if (gridRef != null) {
           String info = sb.toString();
           pi.presetAdapterProperty("+" + gridRef +".contentfield3", info);        
        }

    }

    
    /**
     * Decides whether a missing valueprop is an error: always without an XSD addon, when the addon
     * is off only unless it is preview-only, and when it is on only outside a grid.
     */
    private boolean isValuepropMandatory(ProtocolItem pi)
    {
        IXSDGenerationHandler xsdgenerationaddon = pi.findXSDGenerationHandler();
        if (xsdgenerationaddon == null) {
            return true;
            
        }
        XSDGenerationAddon xsdgenerationaddonimpl = (XSDGenerationAddon) xsdgenerationaddon;
      
       if (!xsdgenerationaddonimpl.isSwitchedOn()) {
           return !xsdgenerationaddonimpl.isPreviewOnly();
       }
       String group = xsdgenerationaddonimpl.getCurrentGridProps();
        
       // inside a grid the valueprop is not mandatory
       return group == null;
    }
}
