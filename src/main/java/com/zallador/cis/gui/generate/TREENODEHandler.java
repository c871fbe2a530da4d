/*
 * Generates one tree node cell per grid row. The start tag stores the id, the enclosing handlers
 * and the protocol item, then calls the overridable readAttributes and fillProtocol. It writes a
 * td with click and context menu handlers around an empty span, and adds a romu<id> function. The
 * init script passes romu<id> and all stored property, method and image names to C.iccTREENODE.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;TREENODE&gt; tag: one node of a tree that is shown as rows of a
 * grid (one node per repeated row). The node's level, open state and text come from properties;
 * clicking the node selects it, clicking its image opens or closes it (method). Subclasses derive
 * the properties from the enclosing array instead of taking them from attributes.
 */
public class TREENODEHandler implements ITagHandler {

	int m_id;
	/**
	 * Starts as an empty array rather than null until the first start tag replaces it.
	 */
	ITagHandler[] m_handlersAbove = new ITagHandler[0];
	ProtocolItem m_protocolItem;

	String m_repeatindex;
	String m_singleselect;
	String m_width;
	String m_imageopened;
	String m_imageclosed;
	String m_imageendnode;

	String m_openedprop;
	String m_levelprop;
	String m_textprop;
	String m_lineinfoprop;
	String m_childinfoprop;
	String m_indexprop;
	String m_arrayprop;
	String m_method;
	String m_selectmethod;
	String m_contextselectmethod;
	String m_reactondropmethod;

	public TREENODEHandler() {
	}

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		// readAttributes of subclasses scans the enclosing handlers
		m_handlersAbove = handlersAbove;
		m_protocolItem = pi;
		readAttributes(atts);
		fillProtocol(pi);

		html.append("\n<!-- TREENODE -->\n");
		// Returning false from oncontextmenu keeps the browser's own menu from opening; the node
		// handles the event itself.
		html.append("<td id='TTD_" + id + "' class='TREENODEColumn' nowrap='true'"
				+ (m_width != null ? " width='" + m_width + "'" : "") + " " + ControlSelection.buildEvent(pi)
				+ "onclick='C.selectItemTREENODE(CT_" + id + ",event);'"
				+ " oncontextmenu='C.onContextMenuTREENODE(event,CT_" + id + "); return false;'>\n");
		// The span has no content here and gets tabindex 0 so it can take keyboard focus.
		html.append("<span id='T_" + id + "' name='CC' tabindex='0'></span>\n");
		// The init script hands romu<id> to C.iccTREENODE as its second argument, so both must be
		// built from the same id.
		pi.addJsFunctions("function romu" + id + "(model) { C.romuTREENODE(CT_" + id + "); }\n");
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("</td>\n");
		html.append("\n<!-- TREENODE end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		// Makes C_<id> name the same control object as CT_<id>.
		js.append("C_" + id + " = CT_" + id + ";\n");
		js.append("C.iccTREENODE(CT_" + id + ",romu" + id + "," + CCUtil.jsv(m_levelprop) + "," + CCUtil.jsv(m_openedprop)
				+ "," + CCUtil.jsv(m_textprop) + "," + CCUtil.jsv(m_indexprop) + "," + CCUtil.jsv(m_lineinfoprop) + ","
				+ CCUtil.jsv(m_childinfoprop) + "," + CCUtil.jsv(m_method) + "," + CCUtil.jsv(m_selectmethod) + ","
				+ CCUtil.jsv(m_contextselectmethod) + "," + CCUtil.jsv(m_reactondropmethod) + ","
				+ CCUtil.jsv(m_repeatindex) + "," + CCUtil.jsv(m_singleselect) + "," + CCUtil.jsv(m_imageopened) + ","
				+ CCUtil.jsv(m_imageclosed) + "," + CCUtil.jsv(m_imageendnode) + ");\n");
	}

	protected void readAttributes(AttributeList atts) {
		m_repeatindex = atts.getValue("repeatindex");
		m_singleselect = atts.getValue("singleselect");
		m_width = ControlStyleAttribute.normalizePx(atts.getValue("width"), null);
		m_imageopened = atts.getValue("imageopened");
		m_imageclosed = atts.getValue("imageclosed");
		m_imageendnode = atts.getValue("imageendnode");
		// Image defaults apply only to missing attributes; an empty attribute value is kept as it
		// is.
		if (m_imageopened == null)
			m_imageopened = "../HTMLBasedGUI/general/treeopened.gif";
		if (m_imageclosed == null)
			m_imageclosed = "../HTMLBasedGUI/general/treeclosed.gif";
		if (m_imageendnode == null)
			m_imageendnode = "../HTMLBasedGUI/general/smallsquare.gif";
		m_openedprop = atts.getValue("openedprop");
		m_levelprop = atts.getValue("levelprop");
		m_textprop = atts.getValue("textprop");
		m_lineinfoprop = atts.getValue("lineinfoprop");
		m_childinfoprop = atts.getValue("childinfoprop");
		m_indexprop = atts.getValue("indexprop");
		m_arrayprop = atts.getValue("arrayprop");
		m_method = atts.getValue("method");
		m_selectmethod = atts.getValue("selectmethod");
		m_contextselectmethod = atts.getValue("contextselectmethod");
		m_reactondropmethod = atts.getValue("reactondropmethod");
	}

	protected void fillProtocol(ProtocolItem pi) {
		pi.addJsLib("../HTMLBasedGUI/general/TREEControls.js");
		// Level, opened state and index are typed int, the text and info properties String.
		pi.addProperty(m_levelprop, "int");
		pi.addProperty(m_openedprop, "int");
		pi.addProperty(m_textprop, "String");
		pi.addProperty(m_lineinfoprop, "String");
		pi.addProperty(m_childinfoprop, "String");
		pi.addProperty(m_indexprop, "int");
		// The four method attributes are passed on even when they were not given (null).
		pi.addMethod(m_method);
		pi.addMethod(m_selectmethod);
		pi.addMethod(m_contextselectmethod);
		pi.addMethod(m_reactondropmethod);
		IXSDGenerationHandler hdl = pi.findXSDGenerationHandler();
		// Schema entries need arrayprop and a switched-on addon, and they use fixed sub names, not
		// the textprop/levelprop values. Example: arrayprop "tree" gives the array "tree.items"
		// with text (string), level and opened (int), and the methods
		// tree.items.toggleWithAutoScroll and tree.items.select.
		if (m_arrayprop != null && hdl instanceof XSDGenerationAddon && ((XSDGenerationAddon) hdl).isSwitchedOn()) {
			XSDGenerationAddon addon = (XSDGenerationAddon) hdl;
			String items = m_arrayprop + ".items";
			addon.addComplexDataArray(pi, items);
			addon.addSubData(pi, items, "text");
			addon.addSubData(pi, items, "level", "xs:int");
			addon.addSubData(pi, items, "opened", "xs:int");
			addon.addMethod(pi, items + ".toggleWithAutoScroll");
			addon.addMethod(pi, items + ".select");
		}
	}
}
