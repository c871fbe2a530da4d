/*
 * Generates the HTML, the per-control JavaScript and the protocol and XSD entries for one radio
 * button tag. generateHTMLForStartTag reads the tag's attributes into the fields and maps the
 * datatype. It then registers libraries, properties and text ids on the protocol item. Finally it
 * writes an input element, optionally wrapped in a td, and, when a label source exists, a table
 * holding distance and label cells. generateJavaScriptForInit has to run after the start tag on
 * the same instance, because it reads the fields that call filled and looks up elements by the ids
 * written there (RADIO, RTD_, RTABLE_, RLABEL_, RDIST_).
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.GRIDUtil;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.gui.util.XSDDatatypeMapper;

import java.util.Map;

import org.xml.sax.AttributeList;

/**
 * Besides the tag handler callbacks, receives a number through setCTI that the init script emits
 * as CASA_cti.
 */
public class RADIOBUTTONHandler implements ITagHandler, ISetCTI
{
	String	m_valueprop;
	String	m_value="";
	String	m_withtd;
	String	m_displayonly;
	String	m_helptext;
	String	m_statusprop;
	String	m_flush;
	String  m_flushmethod;
	String  m_colspan="1";
	String  m_rowspan="1";
	String	m_align="center";
	String	m_valign="middle";
	String	m_title;
	String	m_titletextid;
	String	m_helpid;	
	String      m_cti;
	String	m_tabindex;
	String	m_name;
	String	m_textid;
	/**
	 * Placed inside the label cell's style attribute; labelstyle replaces it with its normalized
	 * form.
	 */
	String	m_labelstyle = " ";
	private String	m_hdistpixelwidth;
	String      m_invisiblemode;
    String      m_datatype;
    String      m_nameprop;
    String      m_displayprop;
    XSDDatatypeMapper.DataTypeMapping   m_dataTypeMapping;
    String      m_casaindex;
	
	StringBuffer m_javaScript = new StringBuffer();
	private String m_width;
	
	public void setCTI(int in_intCTI)
	{
		// Converts the number to its decimal text, e.g. 7 becomes "7"; until this is called m_cti
		// stays null and the init script leaves out the CASA_cti line.
		m_cti = "" + in_intCTI;
	}
	
	public void generateHTMLForStartTag(int in_intControlIdentifier,String in_strTagName,
			AttributeList in_intXMLATTS,ITagHandler[]in_arrContainedWithinTagHandler,
			StringBuffer out_htmlCode, ProtocolItem out_ioProtocolItem)
	{
		readAttributes(in_intXMLATTS);
        // The mapped CIS type replaces the raw attribute before fillProtocol and initExportInfo
        // run, so the property type, the export parameters and CASA_datatype all use the mapped
        // name, while the XSD entry uses mappedXsdDataType from the same mapping.
        m_dataTypeMapping = XSDDatatypeMapper.mapDataType(m_datatype, -1);
        m_datatype = m_dataTypeMapping.mappedCisDataType;
		fillProtocol(out_ioProtocolItem);
        generateXSDForStartTag(out_ioProtocolItem, in_intXMLATTS);		
		
		// Both branches build the same attribute, so any non-null width, e.g. 50%, gives
		// width='50%'; a null width leaves the string empty and no width is written.
		String width="";
		if ((m_width != null) && (m_width.endsWith("%"))) {
			width = "width='" + m_width + "'";
		} else if ((m_width != null) && (!m_width.endsWith("%"))) {
			width = "width='" + m_width + "'";
		}
		
		out_htmlCode.append("\n<!-- RADIOBUTTON -->\n");
		// readAttributes defaults withtd to "true", and only that exact text wraps the control in
		// a td; the selection event from ControlSelection then sits on the td instead of on the
		// input.
		if(m_withtd.equals("true")) 
		{
			out_htmlCode.append("<td "+ width + ControlSelection.buildEvent(out_ioProtocolItem)+ " id='RTD_" + in_intControlIdentifier + "' rowspan=" +m_rowspan+" colspan="+ m_colspan + " class='TDAroundControl' align='" + m_align + "' valign='" + m_valign + "'>");
		}

		// The table opens when a label source (name, textid or nameprop) exists or invisiblemode
		// is "cleared" in any case; the closing branches below and the CASA_table lookup in the
		// init script test the same conditions, so all three must change together.
		if(m_name != null || m_textid != null || m_nameprop != null || (m_invisiblemode != null && m_invisiblemode.equalsIgnoreCase("cleared"))) {
			out_htmlCode.append( "<table" + AccessibilityUtil.getTableRole() + "id='RTABLE_" + in_intControlIdentifier + "' cellspacing=0 cellpadding=0 " + width + " title=\"" + m_title + "\"><tr>");
			out_htmlCode.append("<td>");
		}
		String ariaDesc = "";
		// Mirrors the title as an aria-label; with titletextid set this is the "$" placeholder
		// built in readAttributes.
		if (m_title!=null)
			ariaDesc = " " + "aria-label=\"" + m_title +"\"";
		String additionalInput = "";
		
		out_htmlCode.append("<input ");
		if (!m_withtd.equals("true"))
			out_htmlCode.append(ControlSelection.buildEvent(out_ioProtocolItem));
		
		// The name attribute is the value property, so radio buttons bound to the same property
		// form one browser group; both handlers call rrb<id>, which is registered at the end of
		// this method.
		out_htmlCode.append(" type=\"radio\" " + additionalInput + " " + TESTTOOLIDUtil.buildTestToolIdAttribute(this,in_intXMLATTS) + " id=\"RADIO" + in_intControlIdentifier + "\" name=\"" + m_valueprop + "\" onclick=\"rrb" + in_intControlIdentifier + "(event);\" onkeydown=\"rrb" + in_intControlIdentifier + "(event); return C.reactRADIOBUTTON(C_" + in_intControlIdentifier + ",event);\" class=\"RADIOBUTTONEdit\" title=\"" + m_title + "\"" + ariaDesc + ">"); 
		// Without a label source the table is closed only if the cleared mode opened it; otherwise
		// the input cell is closed and a distance cell and a label cell follow before the table
		// closes.
		if (m_name == null && m_textid == null && m_nameprop == null)
		{ 
			if (m_invisiblemode != null && m_invisiblemode.equalsIgnoreCase("cleared")) {
				out_htmlCode.append("</td>");
				out_htmlCode.append("</tr></table>");
			}
		}
		else 
		{
			out_htmlCode.append("</td>");
		
			String additionalSpanStyles = "";
			// A value V for hdistpixelwidth adds ";width:V" to the spacer span's style; without it
			// the span has no width rule.
			if (m_hdistpixelwidth != null)
				additionalSpanStyles += ";" + "width:" +m_hdistpixelwidth;
	
			out_htmlCode.append("<td id=\"RDIST_" + in_intControlIdentifier + "\" onclick='rrb" + in_intControlIdentifier + "(event);'>");
			out_htmlCode.append("<span style=' " + additionalSpanStyles + "'></span>");
			out_htmlCode.append("</td>");

			out_htmlCode.append("<td id=\"RLABEL_" + in_intControlIdentifier + "\" width='100%' nowrap=true onclick='rrb" + in_intControlIdentifier + "(event)' class=\"RADIOBUTTONEdit\" style=\" " + m_labelstyle +"\">");
			// textid takes precedence over name: it is written as "$" plus the text id inside a
			// span with id "$<id>", which the init script registers through addMLTab; with only
			// nameprop the cell stays empty here and nameprop goes to the init call instead.
			if (m_textid == null) {
				if (m_name != null)
					out_htmlCode.append(m_name);
			} else {
				out_htmlCode.append("<span id='$" +in_intControlIdentifier + "'>" + "$" + m_textid + "</span>\n");
			}
			out_htmlCode.append("</td>");
			out_htmlCode.append("</tr></table>");
		}
		
		if(m_withtd.equals("true"))
			out_htmlCode.append("</td>");

		// Defines two global functions per control through the protocol item:
		// reactOnModelUpdate<id> is registered as a model listener in the init script, and rrb<id>
		// is used by the click and key handlers and is passed to initCasaControlRADIOBUTTON.
		out_ioProtocolItem.addJsFunctions("function reactOnModelUpdate" + in_intControlIdentifier + "(model) { C.reactOnModelUpdateRADIOBUTTON(C_" + in_intControlIdentifier + "); }\n");
		out_ioProtocolItem.addJsFunctions("function rrb" + in_intControlIdentifier + "(evt) { return C.reactRADIOBUTTON(C_" + in_intControlIdentifier + ",evt);}\n");
	}
	
	public void generateHTMLForEndTag(String in_strTagName, StringBuffer out_htmlCode)
	{
		out_htmlCode.append("\n<!-- RADIOBUTTON -->\n");
	}

	public void generateJavaScriptForInit( int in_intControlIdentifier, String in_strTagName,StringBuffer out_javaScriptCode)
	{
		// Lines guarded by firstusage (element lookups, registrations) run only on the first pass,
		// while the unguarded CASA_ assignments are repeated every time the script runs.
		out_javaScriptCode.append("if (firstusage) C_" + in_intControlIdentifier + " = gebid('RADIO" + in_intControlIdentifier + "');\n");
		out_javaScriptCode.append("if (firstusage) C_" + in_intControlIdentifier + ".CASA_td = gebid('RTD_" + in_intControlIdentifier + "');\n");
		if(m_cti!=null)
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_cti = '" + m_cti + "';\n");	
		if(m_tabindex!=null)
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_tabindex = '" + m_tabindex + "';\n");	

		out_javaScriptCode.append("if (firstusage) C.initCasaControlRADIOBUTTON(C_" + in_intControlIdentifier + ",rrb" + in_intControlIdentifier + "," + CCUtil.jsv(m_nameprop) + ");\n");
		out_javaScriptCode.append("if (firstusage) C.addFocusable(C_" + in_intControlIdentifier + ",true);\n");
		out_javaScriptCode.append("if (firstusage) C.registerListener(reactOnModelUpdate" + in_intControlIdentifier + ");\n");

		out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_valueprop = '" + m_valueprop + "';\n");	
		// The value sits inside a single-quoted JavaScript string, so apostrophes become &apos; to
		// keep the literal closed, e.g. it's becomes 'it&apos;s'.
		out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_value = '" + m_value.replaceAll("'", "&apos;") + "';\n");	
		// readAttributes defaults displayonly to "false", so this line is always written.
		out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_displayonly = '" + m_displayonly + "';\n");	
		if ( m_statusprop!=null )
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_statusprop = '" + m_statusprop + "';\n");	
		if ( m_displayprop!=null )
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_displayprop = '" + m_displayprop + "';\n");	
		if ( m_flush!=null )
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_flush = '" + m_flush + "';\n");	
		if ( m_flushmethod!=null )
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_flushmethod = '" + m_flushmethod + "';\n");	
		if ( m_helptext!=null )
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_helptext = '" + m_helptext + "';\n");	

		if(m_helpid!=null) 
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_helpid = '" + m_helpid + "';\n");	

		// The title attribute was already rewritten to "$" plus the text id, and this registers
		// the input for that text.
		if (m_titletextid!=null)
			out_javaScriptCode.append( "if (firstusage) C.addMLImage(C_" + in_intControlIdentifier + ");\n" );
	
		if(m_invisiblemode!=null)
			out_javaScriptCode.append( "C_" + in_intControlIdentifier + ".CASA_invisiblemode = '" + m_invisiblemode + "';\n");

		if (m_datatype!=null)
			out_javaScriptCode.append("C_" + in_intControlIdentifier + ".CASA_datatype = '" + m_datatype + "';\n");
		
		// Looks up only the elements the HTML branches wrote: the table alone in cleared mode
		// without a label source, or label, distance cell and table when a label source exists.
		if (m_name == null && m_textid == null && m_nameprop == null)
		{
			if (m_invisiblemode != null && m_invisiblemode.equalsIgnoreCase("cleared"))
				out_javaScriptCode.append("if (firstusage) C_" + in_intControlIdentifier + ".CASA_table = gebid('RTABLE_" + in_intControlIdentifier + "');\n");
		} else {
			out_javaScriptCode.append("if (firstusage) C_" + in_intControlIdentifier + ".CASA_label = gebid('RLABEL_" + in_intControlIdentifier + "');\n");
			out_javaScriptCode.append("if (firstusage) C_" + in_intControlIdentifier + ".CASA_hdist = gebid('RDIST_" + in_intControlIdentifier + "');\n"); 
			out_javaScriptCode.append("if (firstusage) C_" + in_intControlIdentifier + ".CASA_table = gebid('RTABLE_" + in_intControlIdentifier + "');\n");
		}
		if (m_textid!=null)
			out_javaScriptCode.append("if (firstusage) C.addMLTab(gebid('$" + in_intControlIdentifier + "'),null);\n");
		
		out_javaScriptCode.append(m_javaScript);
	}
	
	/**
	 * Resets part of the fields to their defaults, then assigns each recognised attribute by name;
	 * unknown names are ignored and, for a repeated name, the last value wins.
	 */
	private void readAttributes(AttributeList in_intXMLATTS) {
		m_valueprop = null;
		m_value = "";
		m_withtd = "true";
		m_displayonly = "false";
		m_helptext = null;
		m_statusprop = null;
		m_flush = null;
		m_helpid = null;
		m_title = "";
        m_datatype = null;
        m_nameprop = null;
		
		for(int i=0  ; i<in_intXMLATTS.getLength() ; i++) 
		{
			if ((in_intXMLATTS.getName(i)).equals("valueprop"))
				m_valueprop = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("value"))
				m_value     = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("withtd"))
				m_withtd    = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("displayonly"))
				m_displayonly  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("helptext"))
				m_helptext  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("statusprop"))
				m_statusprop  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("flush"))
				m_flush  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("flushmethod"))
				m_flushmethod  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("colspan"))
				m_colspan = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("rowspan"))
				m_rowspan = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("width"))
				m_width = ControlStyleAttribute.normalizePx(in_intXMLATTS.getValue(i),null);
			if ((in_intXMLATTS.getName(i)).equals("helpid"))
				m_helpid  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("align"))
				m_align  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("valign"))
				m_valign  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("title"))
				m_title  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("titletextid"))
				m_titletextid = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("tabindex"))
				m_tabindex  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("nameprop"))
				m_nameprop  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("name"))
				m_name  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("textid"))
				m_textid  = in_intXMLATTS.getValue(i);
			if ((in_intXMLATTS.getName(i)).equals("labelstyle"))
				m_labelstyle = ControlStyleAttribute.normalizePxInStyleString(in_intXMLATTS.getValue(i));
			if((in_intXMLATTS.getName(i)).equals("hdistpixelwidth")) 
				m_hdistpixelwidth = ControlStyleAttribute.normalizePx(in_intXMLATTS.getValue(i), null);
			if((in_intXMLATTS.getName(i)).equals("invisiblemode")) 
				m_invisiblemode = in_intXMLATTS.getValue(i);
			if (in_intXMLATTS.getName(i).equals("displayprop"))
				m_displayprop = in_intXMLATTS.getValue(i);
            if (in_intXMLATTS.getName(i).equals("datatype"))
                m_datatype = in_intXMLATTS.getValue(i);
            if (in_intXMLATTS.getName(i).equals("casaindex"))
                m_casaindex = in_intXMLATTS.getValue(i);
		}
		// A text id replaces any plain title, e.g. titletextid T12 makes the title "$T12".
		if (m_titletextid != null)
			m_title = "$" + m_titletextid;
	}
	
	private void fillProtocol(ProtocolItem out_ioProtocolItem)
	{
		// Missing mandatory attributes are reported either as a protocol problem or as an error
		// message, chosen by isAdminLayoutWarnings.
		out_ioProtocolItem.addJsLib("../HTMLBasedGUI/general/RADIOBUTTONControls.js");
		if(m_valueprop==null) {
			if (out_ioProtocolItem.isAdminLayoutWarnings())
				out_ioProtocolItem.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property VALUEPROP is not set");
			else
				out_ioProtocolItem.addMessage(new Message(Message.TYPE_ERROR, "Attribute VALUEPROP not set"));
		}
		if(m_value==null) {
			if (out_ioProtocolItem.isAdminLayoutWarnings())
				out_ioProtocolItem.addMessage4Problem(Protocol.CIS_MANDATORY_PROPERTIES, "Property VALUE is not set");
			else
				out_ioProtocolItem.addMessage(new Message(Message.TYPE_ERROR, "Attribute VALUE not set"));
		}
		if (m_valueprop!=null)
		{
			// The property is typed only when the mapped datatype is non-empty; otherwise it is
			// added untyped.
			if (m_datatype!=null && !m_datatype.equals(""))
				out_ioProtocolItem.addProperty(m_valueprop,m_datatype);
			else
				out_ioProtocolItem.addProperty(m_valueprop);
		}
		out_ioProtocolItem.addProperty(m_nameprop, "String");
		out_ioProtocolItem.addProperty(m_statusprop, "String");
		out_ioProtocolItem.addProperty(m_displayprop, "String");
		if (m_titletextid!=null && !m_titletextid.equals(""))
			out_ioProtocolItem.addTextId(m_titletextid);
	
		if (m_textid != null)
			out_ioProtocolItem.addTextId(m_textid);
		out_ioProtocolItem.addMethod(m_flushmethod);		
		// Runs last so that m_datatype already holds the mapped type used in the export
		// parameters.
		this.initExportInfo(out_ioProtocolItem);
	}

    /**
     * Does nothing unless an XSD generation handler is found and switched on; the handler is cast
     * to XSDGenerationAddon. The value property gets a typed entry with the XSD type and the tag's
     * annotations, and status and display properties are registered both in their own roles and as
     * simple data.
     */
    protected void generateXSDForStartTag(ProtocolItem protocolItem, AttributeList in_intXMLATTS) {
        IXSDGenerationHandler iXSDGenerationHandler = protocolItem.findXSDGenerationHandler();
        if (null != iXSDGenerationHandler) {
            XSDGenerationAddon xsdGenerationAddon = (XSDGenerationAddon) iXSDGenerationHandler;
            if (!xsdGenerationAddon.isSwitchedOn())
                return;

            Map annotations = xsdGenerationAddon.retrieveAnnotations(in_intXMLATTS);

            xsdGenerationAddon.addTypedData(protocolItem, m_valueprop, m_dataTypeMapping.mappedXsdDataType, annotations);
            xsdGenerationAddon.addSimpleData(protocolItem, m_nameprop);
            xsdGenerationAddon.addStatusProp(m_statusprop);
            xsdGenerationAddon.addDisplayProp(m_displayprop);
            xsdGenerationAddon.addSimpleData(protocolItem, m_statusprop);
            xsdGenerationAddon.addSimpleData(protocolItem, m_displayprop);

            xsdGenerationAddon.addMethod(protocolItem, m_flushmethod);
        }
    }

    /**
     * Adds an export entry only for a non-empty value property inside a current grid. For an item
     * name N and datatype D the value is "N;datatype;D;exportduplicatemode;first;", and without a
     * datatype it is "N;exportduplicatemode;first;". The key is "_export" plus the five-digit
     * index built from casaindex.
     */
    private void initExportInfo(ProtocolItem protocolItem) {
        if ((null == m_valueprop) || (0 == m_valueprop.length()))
            return;

        IXSDGenerationHandler iXSDGenerationHandler = protocolItem.findXSDGenerationHandler();
        if (null != iXSDGenerationHandler) {
            XSDGenerationAddon xsdGenerationAddon = (XSDGenerationAddon) iXSDGenerationHandler;

            if (null == xsdGenerationAddon.getCurrentGrid())
                return;

            String value = GRIDUtil.getItemName(m_valueprop);

            StringBuilder strParamVal = new StringBuilder();
            if (null != m_datatype) {
                strParamVal.append("datatype;");
                strParamVal.append(m_datatype);
                strParamVal.append(";");
            }
            strParamVal.append("exportduplicatemode;");
            strParamVal.append("first;");

            xsdGenerationAddon.addInitialDataValue(protocolItem, xsdGenerationAddon.getCurrentGrid(),
                    "_export" + GRIDUtil.get5digitIndex(m_casaindex), value+ ";" + strParamVal.toString());
        }

    }
}
