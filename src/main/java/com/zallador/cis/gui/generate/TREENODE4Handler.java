/*
 * Emits the markup and client script for a tree node control that is bound to an array property
 * taken from an enclosing array property provider. generateHTMLForStartTag stores the id and
 * enclosing handlers, reads the attributes, fills the protocol and describes the data for XSD
 * generation. It then opens a cell with nested tables and registers three per-id JavaScript
 * wrappers. generateHTMLForEndTag closes that structure using the stored id.
 * generateJavaScriptForInit passes the collected settings to C.iccTREENODE4, so the start tag has
 * to be handled before both.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.adapter.ndo.NDOTREECollection;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.server.util.URLManager;

import org.xml.sax.AttributeList;

public class TREENODE4Handler implements ITagHandler, ISetRepeatIndex, IRepeatBehaviour {

	public static final String TOGGLED_ELEMENT = "toggled";
	/**
	 * Method names appended to the array property when XSD generation declares the node's methods.
	 */
	public static final String REACT_ON_SELECT_METHOD = "reactOnSelect";
	public static final String REACT_ON_TOGGLE_METHOD = "reactOnToggle";
	public static final String REACT_ON_CONTEXT_MENU_REQUEST = "reactOnContextMenuRequest";
	String m_repeatindex;

	String m_arrayprop;

	ITagHandler[] m_handlersAbove;

	ProtocolItem m_protocolItem;

	StringBuffer m_subTagJavaScript = new StringBuffer();
	/**
	 * Set by setRepeatIndex or by an "index" attribute, whichever runs later; it is appended to
	 * the test tool id and passed to the init call.
	 */
	String m_index;
	int m_id;
	String m_withplusminus;

	String m_withlines;

	/**
	 * Emitted quoted into the init call, so the default gives 'true'.
	 */
	String m_singleselect = "true";

	/**
	 * Fallback width, used both as the default and when normalizing the "width" attribute.
	 */
	String m_width = "200px";

	String m_imageclosed;

	String m_imageopened;

	String m_imageendnode;

	String m_imageprop;

	String m_textstylevariant;

	/**
	 * The value "textonly" removes the click handler from the node cell.
	 */
	String m_directselectelement;

	String m_selectionstylevariant;
	String m_backgroundcolorprop;
	String m_tooltipprop;

	String m_colspan;

	/**
	 * testtool ID of a tree
	 */
	String m_testtoolid;

	public TREENODE4Handler() {
		super();
	}

	public void setRepeatIndex(int index) {
		m_index = Integer.toString(index);
	}

	/**
	 * Generates the HTML for the start tag of the tree node.
	 * 
	 * @param id
	 *            an internal id that is used for generating unique ids in
	 *            the document
	 * @param formName
	 *            not used
	 * @param atts
	 *            the attributes of the tag
	 * @param handlersAbove
	 *            an array of handlers that have handled tags above this tag
	 * @param buf
	 *            the StringBuffer to which the output shall be written
	 * @param protocolItem
	 *            the element into which the protocol information is filled
	 */
	public void generateHTMLForStartTag(int id, String formName,
			AttributeList atts, ITagHandler[] handlersAbove, StringBuffer buf,
			ProtocolItem protocolItem) {

		// The id and handlers are stored first because readAttributes walks m_handlersAbove and
		// the end tag reuses m_id; fillProtocol and the XSD step then rely on m_arrayprop from
		// readAttributes.
		m_id = id;
		m_handlersAbove = handlersAbove;
		m_protocolItem = protocolItem;
		readAttributes(atts);
		fillProtocol(protocolItem);
		generateXSDForStartTag(protocolItem, handlersAbove);
		String onClickMethod = "";
		// With id 7, ctrl-click calls reactType7("select","ctrl") and shift-click calls
		// reactType7("select","shift"); both return false. A plain click calls
		// reactType7("select"). Nothing is called while CT_7.CASA_isNull is true.
		if (m_directselectelement == null
				|| !m_directselectelement.equals("textonly"))
			onClickMethod = "onclick='if (CT_" + id
					+ ".CASA_isNull == true) return; if (event.ctrlKey == true) { " +
							"reactType"+id+"(\"select\",\"ctrl\"); return false;} " +
							"else if (event.shiftKey == true) { reactType"+id+"(\"select\",\"shift\"); return false;}" +
							" else reactType"+id+"(\"select\");'";
		// The colspan attribute is written only when it was given.
		String colspanstr = "";
		if (m_colspan != null)
			colspanstr = "colspan='"+m_colspan+"'";
		buf.append("\n<!-- TREENODE4 -->\n");
		buf
				.append("<td "+colspanstr+" id='TTD_"
						+ id
						+ "' width='"
						+ m_width
						+ "' nowrap='true' "
						+ onClickMethod
						+ " class='TREENODEColumn' "
						+ "oncontextmenu='CASA_event = event; C.onContextMenuTREENODE4(event,CT_" + id + "); return false;'>\n");
		buf.append("<div  nowrap=\"true\"  style=\"overflow:hidden;width: 100%;\">\n");
		buf
				.append("<table width='99%' id='TNTABLE"
						+ id
						+ "' tabindex='0' cellspacing=0 cellpadding=0>\n");

		buf.append("<tr><td><span id='T_" + id
				+ "'><a name='PC'></a></span></td>");
		buf.append("<td>\n");
		buf.append("<table id='TREESUBCONTROLS" + id
				+ "' cellspacing=0 cellpadding=0>\n");

		buf.append("<tr>");

		// Each node gets global functions named with its id that delegate to C with its CT_<id>
		// object, so ids must be unique within the document.
		protocolItem.addJsFunctions("function romu" + id
				+ "(model) { C.romuTREENODE4(CT_" + id + " ); }\n");
		protocolItem.addJsFunctions("function react" + id
				+ "(evt) { C.reactTREENODE4(CT_" + id + ",evt); }\n");
		protocolItem.addJsFunctions("function reactType" + id
				+ "(type,param) { C.reactTypeTREENODE4(CT_" + id + ",type,param); }\n");
	}

	public void generateHTMLForEndTag(String formName, StringBuffer buf) {
		// Closes the inner row, the TREESUBCONTROLS table and its cell, then adds a second cell
		// that fills the remaining width.
		buf.append("</tr>\n");
		buf.append("</table>\n");
		buf.append("</td>\n");
		buf
				.append("<td width='100%' height='100%' class='TDAroundControl'>\n");
		buf.append("<script>\n");
		// Both branches write a TP2_<id> container; only the non-Safari one adds
		// overflow-x:hidden.
		buf.append("if (isSafari()){\n");
		buf.append("document.writeln('<div id=\"TP2_" + m_id
				+ "\" style=\"width: 100%; height: 100%; padding: 0\"><a name=\"PC\"></a></div>');\n");
		buf.append("}else{\n");
		buf.append("document.writeln('<div id=\"TP2_" + m_id
				+ "\" style=\"overflow-x:hidden;width: 100%; height: 100%; padding: 0\"><a name=\"PC\"></a></div>');\n");
		buf.append("}\n");
		buf.append("</script>\n");
		buf.append("</td>\n");
		// Closes the outer row, the TNTABLE table, the wrapper div and the TTD_ cell opened in the
		// start tag.
		buf.append("</tr>\n");
		buf.append("</table>\n");
		buf.append("</div>\n");
		buf.append("</td>\n");
		buf.append("\n<!-- TREENODE4 -->\n");
	}

	/**
	 * Generates the JavaScript code that initializes the tree node control.
	 * 
	 * @param id
	 *            an internal id that is used for generating unique ids in
	 *            the document
	 * @param formName
	 *            not used
	 * @param buf
	 *            the StringBuffer to which the output shall be written
	 */
	public void generateJavaScriptForInit(int id, String formName,
			StringBuffer buf) {
		boolean l_withlines = false;
		// Only a case-insensitive "true" enables lines; any other value or a missing attribute
		// gives false.
		if (m_withlines != null && m_withlines.equalsIgnoreCase("true"))
			l_withlines = true;
		// The argument order must match C.iccTREENODE4. Optional strings go through jsv and become
		// quoted or N; withplusminus goes through jsvto and is inserted unquoted, so "true"
		// arrives as the literal true. The call runs only when firstusage is set.
		buf.append("if (firstusage) C.iccTREENODE4(CT_" + id + ",gebid('TNTABLE"
				+ id + "'),gebid('TREESUBCONTROLS" + id + "')," + "CTP2_" + id
				+ "," + id + "," + m_index + ",romu" + id + ",react" + id
				+ ",'" + m_arrayprop + "'," + jsv(m_imageprop) + ","
				+ jsv(m_backgroundcolorprop) + "," + jsv(m_imageopened) + "," +
						jsv(m_imageclosed) + "," + jsv(m_imageendnode) + ",'" + m_singleselect + "',"
				+ jsvto(m_withplusminus) + "," + l_withlines + "," + 
				jsv(m_textstylevariant) + 
				"," + jsv(m_directselectelement) + "," +
				jsv(m_selectionstylevariant) + "," + jsv(m_tooltipprop) +
				", " + jsv(m_testtoolid) + ");\n");
		buf.append(m_subTagJavaScript);
	}

	/**
	 * Is called for all attributes that define a script method call.
	 * 
	 * @return true for the attributes "method" and "selectmethod", false
	 *         otherwise
	 */
	public boolean checkIfAttributeRefersToRoot(String attname) {
		// Matching ignores case, so "Method" also returns true.
		if (attname.equalsIgnoreCase("method"))
			return true;
		if (attname.equalsIgnoreCase("selectmethod"))
			return true;
		return false;
	}

	/**
	 * A null value becomes the token N; otherwise it is single-quoted, e.g. "x.png" becomes
	 * 'x.png'.
	 */
	private String jsv(String c) {
		if (c == null)
			return "N";
		return "'" + c + "'";
	}

	/**
	 * Like jsv but unquoted, so the value is inserted as a JavaScript expression.
	 */
	private String jsvto(String c) {
		if (c == null)
			return "N";
		return c;
	}

	protected void readAttributes(AttributeList atts) {
		// When an attribute repeats, the later value overwrites the earlier one; unknown names are
		// ignored.
		for (int i = 0; i < atts.getLength(); i++) {
			if (atts.getName(i).equals("width")) {
				m_width = ControlStyleAttribute.normalizePx(atts.getValue(i),
						"200px");
			} else if (atts.getName(i).equals("imageopened")) {
				m_imageopened = atts.getValue(i);
			} else if (atts.getName(i).equals("imageclosed")) {
				m_imageclosed = atts.getValue(i);
			} else if (atts.getName(i).equals("imageendnode")) {
				m_imageendnode = atts.getValue(i);
			} else if (atts.getName(i).equals("imageprop")) {
				m_imageprop = atts.getValue(i);
			} else if (atts.getName(i).equals("withplusminus")) {
				m_withplusminus = atts.getValue(i);
			} else if (atts.getName(i).equals("withlines")) {
				m_withlines = atts.getValue(i);
			} else if (atts.getName(i).equals("singleselect")) {
				m_singleselect = atts.getValue(i);
			} else if (atts.getName(i).equals("repeatindex")) {
				m_repeatindex = atts.getValue(i);
			} else if (atts.getName(i).equals("index")) {
				m_index = atts.getValue(i);
			} else if (atts.getName(i).equals("textstylevariant")) {
				m_textstylevariant = atts.getValue(i);
			} else if (atts.getName(i).equals("directselectelement")) {
				m_directselectelement = atts.getValue(i);
			} else if (atts.getName(i).equals("selectionstylevariant")) {
				m_selectionstylevariant = atts.getValue(i);
			} else if (atts.getName(i).equals("tooltipprop")) {
				m_tooltipprop = atts.getValue(i);
			} else if (atts.getName(i).equals("colspan")) {
				m_colspan = atts.getValue(i);
			}
		}

		// Image addresses are converted only after all attributes are read, so they are converted
		// whatever order the attributes came in.
		m_imageopened = URLManager.determineRelativeAddress(m_imageopened);
		m_imageclosed = URLManager.determineRelativeAddress(m_imageclosed);
		m_imageendnode = URLManager.determineRelativeAddress(m_imageendnode);

		String arrayProperty = null;
		// Scans from the last handler backward and stops at the first array property provider
		// found.
		for (int i = m_handlersAbove.length - 1; i >= 0; --i) {
			if (m_handlersAbove[i] instanceof IArrayPropertyProvider) {
				arrayProperty = ((IArrayPropertyProvider) m_handlersAbove[i])
						.getArrayProperty();
				break;
			}
		}
		if (arrayProperty != null) {
			// Removes a trailing ".items" (6 characters), e.g. "tree.items" becomes "tree";
			// fillProtocol adds ".items[*].text" back onto it.
			if (arrayProperty.endsWith(".items")) {
				m_arrayprop = arrayProperty.substring(0,
						arrayProperty.length() - 6);
			} else {
				m_arrayprop = arrayProperty;
			}
		}
		m_testtoolid = TESTTOOLIDUtil.determineTestToolId(this, atts);
		// Example: no explicit id, m_arrayprop "tree" and m_index "3" give the test tool id
		// "tree3".
		if (m_testtoolid == null)
			m_testtoolid = m_arrayprop;
		if (m_testtoolid != null)
			m_testtoolid += m_index;
	}

	protected void fillProtocol(ProtocolItem item) {
		item
				.addJsLib("../HTMLBasedGUI/general/TREENODE4Controls.js");
		item.addProperty(m_tooltipprop,"String");
        // Declares each item's text, e.g. "tree.items[*].text" for m_arrayprop "tree".
        item.addProperty(m_arrayprop+".items[*].text", "String", true);
		item.updatePropertyType(m_arrayprop, "TREECollection");
        item.updateItemSuperClass(m_arrayprop, "NODEInfo");

	}

	protected void generateXSDForEndTag(ProtocolItem item) {

	}

	protected void generateXSDForStartTag(ProtocolItem item,
			ITagHandler[] handlersAbove) {
		// The handler found is cast to XSDGenerationAddon, so it must be of that type.
		IXSDGenerationHandler handler = item.findXSDGenerationHandler();
		if (handler != null) {
			generateXSDForStartTag(item, (XSDGenerationAddon) handler,
					handlersAbove);
		}
	}

	private void generateXSDForStartTag(ProtocolItem item, XSDGenerationAddon handler,
			ITagHandler[] handlersAbove) {
		if (!handler.isSwitchedOn())
			return;
		
		handler.addComplexDataArray(item, m_arrayprop);
		// image and tooltip are added as properties of the top-level node,
		// the nodes themselves only have levels or references to sub nodes
		handler.addSimpleData(item, m_imageprop);
		handler.addSimpleData(item, m_tooltipprop);
		// With reference support, nodes nest recursively as unbounded "subnode" elements;
		// otherwise they are flat and carry an integer "level", plus tree info when isSSS is true.
		if (handler.isSupport4References()) {
			handler.addRecursiveSubData(item,
					m_arrayprop, "subnode", "unbounded");
		} else {
			handler.addSubData(item, m_arrayprop, "level", "xs:int");
			if (handler.isSSS())
				handler.addSSSTreeInfo(item, m_arrayprop);
		}
		handler.addMethod(item, m_arrayprop + "."
				+ REACT_ON_SELECT_METHOD);
		handler.addMethod(item, m_arrayprop + "."
				+ REACT_ON_TOGGLE_METHOD);
		handler.addMethod(item, m_arrayprop + "."
				+ REACT_ON_TOGGLE_METHOD);
		handler.addMethod(item, m_arrayprop + "."
				+ REACT_ON_CONTEXT_MENU_REQUEST);
		handler.addControlInfoClass(item, m_arrayprop,
				NDOTREECollection.class);
		STRHandler tagHandler = null;
		// Takes the last STRHandler in the handler array.
		for (int i = handlersAbove.length - 1; i >= 0; --i) {
			if (handlersAbove[i] instanceof STRHandler) {
				tagHandler = (STRHandler) handlersAbove[i];
				break;
			}
		}
		if (tagHandler != null) {
			String valueProp = tagHandler.getValueProp();
			if (valueProp != null && valueProp.length() > 0) {
				// Only the text after the last dot is kept, e.g. "row.name" gives "name"; a dot at
				// position 0 is left in place.
				int dotPos = valueProp.lastIndexOf(".");
				if (dotPos > 0) {
					valueProp = valueProp.substring(dotPos + 1);
				}
				handler.addInitialDataValue(item, m_arrayprop,
						"strPropname", valueProp);
			}
		}
	}

}
