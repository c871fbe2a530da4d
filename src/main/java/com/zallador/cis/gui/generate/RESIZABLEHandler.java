/*
 * Generates a table cell that holds the controls nested inside the tag, an optional drag handle on
 * its right edge, and the script that hooks the cell into C's resize logic. The start tag writes
 * the td with id R<id>, a fixed-layout inner table and an open row, so whatever is generated
 * between start and end tag lands in that row. The end tag adds a 3px handle cell unless resizable
 * is "false", then closes row, table and cell. The init script passes the romu<id> function
 * registered at the start tag, the control id, the enclosing ROWTABLEAREA2 id and the width and
 * toggle properties to C.iccRESIZABLE.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.CCUtil;

import org.xml.sax.AttributeList;

/**
 * Generate HTML-Code for resizable html controls
 *
 */
public class RESIZABLEHandler implements ITagHandler
{
	protected String	m_width;
	protected String    m_backgroundclass;
	protected int		m_id;
	protected int		m_rowtablearea2id;
	protected String	m_widthprop;
	protected String	m_toggleprop;
	String				m_colspan;
	String				m_rowspan;
    /**
     * Set to true only by resizable="false" in any case, e.g. "FALSE" removes the handle while
     * "no" keeps it.
     */
    boolean             m_resizableDisabled = false;

	public void generateHTMLForStartTag(int in_intControlIdentifier,String in_strTagName,AttributeList in_intXMLATTS, ITagHandler[]in_arrContainedWithinTagHandler,StringBuffer out_htmlCode, ProtocolItem out_ioProtocolItem)
	{
		// Stored first because the script function, the handle cell and the init call all build
		// ids from it.
		m_id = in_intControlIdentifier;
		readAttributes(in_intXMLATTS);
		fillProtocol(out_ioProtocolItem);
		
		// get id of enclosing rowtablearea2
		for(int i=in_arrContainedWithinTagHandler.length-1 ; i>=0 ; i--)
		{
			if (in_arrContainedWithinTagHandler[i] instanceof ROWTABLEAREA2Handler) 
			{
				m_rowtablearea2id = ((ROWTABLEAREA2Handler)in_arrContainedWithinTagHandler[i]).getRowTableAreaId();
				break;
			}
		}
		
		String colspan="";
		// colspan and rowspan are written only when set and different from "1", e.g. colspan 3
		// gives "colspan=3", while 1 or an absent value writes nothing.
		if((m_colspan!=null)&&(!m_colspan.equals("1"))) 
		{
			colspan="colspan=" + m_colspan;
		}
		String rowspan="";
		if((m_rowspan!=null)&&(!m_rowspan.equals("1"))) 
		{
			rowspan="rowspan=" + m_rowspan;
		}
		
		out_htmlCode.append("\n<!-- RESIZABLE -->\n");
		String backgroundClass ="";
		if(null!=m_backgroundclass)
			backgroundClass ="class='"+ m_backgroundclass +"'";
		out_htmlCode.append("<td id=\"R" + m_id + "\" " + backgroundClass + " name=\"CC\" width=\"" + m_width + "\" " + colspan + " " + rowspan + ">\n");  // CC markiert das Container Control
		out_htmlCode.append("<a name=\"PC\"></a>");   // PC markiert das Root Control
		out_htmlCode.append("<table" + AccessibilityUtil.getTableRole() + "height=\"100%\" width=\"100%\" cellpadding=0 cellspacing=0 border=0 style='table-layout:fixed'>\n");
    	out_htmlCode.append("<tr>\n");

		generateJavaScriptFunctions(in_intControlIdentifier,out_ioProtocolItem);	
	}
	
	public void generateHTMLForEndTag(String in_strTagName, StringBuffer out_htmlCode)
	{
        // Mousedown on the handle passes CR<id> and the event to C.reactRESIZABLEInternal.
        if (!m_resizableDisabled)
        {
            out_htmlCode.append("<td width='3px' height='100%' onmousedown='C.reactRESIZABLEInternal(CR" + m_id + ",event);'>");
            out_htmlCode.append("<div id='RDIV" + m_id + "' class='VSPLITLine' style='height: 100%;'></div>");
            out_htmlCode.append("</td>\n");
        }
		out_htmlCode.append("</tr>\n");
		out_htmlCode.append("</table>\n");
		out_htmlCode.append("</td>\n"); // enclosing td exists for every resizable control
		out_htmlCode.append("\n<!-- RESIZABLE end -->\n");
	}

	public void generateJavaScriptForInit( int in_intControlIdentifier, String in_strTagName,StringBuffer out_javaScriptCode)
	{
		generateJavaScriptForInit(in_intControlIdentifier,in_strTagName,out_javaScriptCode, true);
	}

	/**
	 * The single-argument-set overload passes true; callers passing false skip the addMozDiv call
	 * on the R<id> cell.
	 */
	public void generateJavaScriptForInit( int in_intControlIdentifier, String in_strTagName,StringBuffer out_javaScriptCode, boolean addMozDiv)
	{
		// The numeric ids are turned into text with +"" before CCUtil.jsv, so both reach the
		// script through the same conversion as the property names.
		out_javaScriptCode.append("C.iccRESIZABLE(CR" + in_intControlIdentifier + ",romu" + in_intControlIdentifier + ",C.reactRESIZABLE," + CCUtil.jsv( m_id+"")+","+CCUtil.jsv( m_rowtablearea2id+"")+","+CCUtil.jsv(m_widthprop) + ","+CCUtil.jsv(m_toggleprop) + ");\n");
		if(addMozDiv) {
			out_javaScriptCode.append( "C.addMozDiv(document.getElementById(\'R" + in_intControlIdentifier + "\'));\n");	
		}
	}
	
	private void generateJavaScriptFunctions( int in_intControlIdentifier,ProtocolItem out_ioProtocolItem)
	{
		out_ioProtocolItem.addJsFunctions("function romu" + m_id + "(evt) { C.romuRESIZABLE(CR" + in_intControlIdentifier + "); }\n");
	}
	
	/**
	 * Assigns only recognised attribute names; for a repeated name the last value wins.
	 */
	private void readAttributes(AttributeList in_intXMLATTS)
	{ 
		for(int i=0 ; i<in_intXMLATTS.getLength() ; i++) {
			if ((in_intXMLATTS.getName(i)).equals("width")) {
				m_width = ControlStyleAttribute.normalizePx(in_intXMLATTS.getValue(i),null);
		    }
			if ((in_intXMLATTS.getName(i)).equals("widthprop")) {
				m_widthprop = in_intXMLATTS.getValue(i);
	        }
			if ((in_intXMLATTS.getName(i)).equals("toggleprop")) {
				m_toggleprop = in_intXMLATTS.getValue(i);
	        }
			if ((in_intXMLATTS.getName(i)).equals("backgroundclass")) {
				m_backgroundclass = in_intXMLATTS.getValue(i);
	        }
			if ((in_intXMLATTS.getName(i)).equals("colspan")) {
				m_colspan = in_intXMLATTS.getValue(i);
	        }
			if ((in_intXMLATTS.getName(i)).equals("rowspan")) {
				m_rowspan = in_intXMLATTS.getValue(i);
	        }
            if ((in_intXMLATTS.getName(i)).equals("resizable")) {
                m_resizableDisabled = "false".equalsIgnoreCase(in_intXMLATTS.getValue(i));
            }
		}
	}
	
	private void fillProtocol(ProtocolItem out_ioProtocolItem)
	{
		out_ioProtocolItem.addJsLib("../HTMLBasedGUI/general/RESIZABLEControls.js");
		// A missing or empty width is reported as a problem or an error, chosen by
		// isAdminLayoutWarnings, while generation continues and writes the width attribute with
		// whatever m_width holds.
		if((m_width==null)||(m_width.equals(""))) {
			if (out_ioProtocolItem.isAdminLayoutWarnings())
				out_ioProtocolItem.addMessage4Problem(Protocol.CIS_REQUIRED_HEIGHT_WIDTH, "Property WIDTH is not set");
			else
				out_ioProtocolItem.addMessage(new Message(Message.TYPE_ERROR, "Attribute WIDTH must be set"));
		}
		out_ioProtocolItem.addProperty(m_widthprop, "String", true);
	}
}
