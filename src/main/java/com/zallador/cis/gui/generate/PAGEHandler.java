package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * Writes the HTML document for the root tag &lt;PAGE&gt;: html/head (title, stylesheets and
 * libraries through PGHEADHandler) and body with the page table that holds the page's rows
 * (header, page body, status bar), or a fluid container for a page of bootstrap controls. At the
 * end it writes the hidden frame "csciframe" that loads the page's JavaScript libraries (csc.html,
 * replaced by &lt;page&gt;_JLIBS.html), the JavaScript functions of all controls and the init
 * function with the init calls of all controls; the init function runs when the library frame is
 * loaded.
 */
public class PAGEHandler implements ITagHandler {

	/** the core client libraries every page needs */
	static final String[] CORE_LIBS = { "../HTMLBasedGUI/general/csc.js", "../HTMLBasedGUI/general/cscback.js",
			"../HTMLBasedGUI/general/cscutils.js", "../HTMLBasedGUI/general/cscsync.js",
			"../HTMLBasedGUI/general/cscx.js", "../HTMLBasedGUI/general/cscmoz.js",
			"../HTMLBasedGUI/general/PAGEControls.js" };

	int m_id;
	String m_model;
	String m_title;
	String m_stylevariant;
	ProtocolItem m_protocolItem;
	StringBuffer m_initScript = new StringBuffer();
	boolean m_bootstrap;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		m_protocolItem = pi;
		readAttributes(atts);
		fillProtocol(pi);

		String title = m_title != null ? m_title : pi.getDocumentTitle();
		html.append("<!DOCTYPE html>\n");
		html.append("<html>\n");
		html.append("<head>\n");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
		html.append("<title>" + StringMgmt.convertStringToProperXML(title != null ? title : "") + "</title>\n");
		// stylesheets and libraries of the page
		new PGHEADHandler().generateHTMLForStartTag(id, "pghead", atts, handlersAbove, html, pi);
		html.append("<script>\n");
		html.append("var firstusage = true;\n");
		html.append("var C = null;\n");
		html.append("var CL = null;\n");
		html.append("function gebid(id) { return document.getElementById(id); }\n");
		html.append("</script>\n");
		html.append("</head>\n");
		html.append("<body class='PAGEBody" + (m_stylevariant != null ? m_stylevariant : "") + "' "
				+ ControlSelection.buildEvent(pi) + ">\n");
		// responsive (bootstrap) controls are blocks, the classic ones rows of the page table
		m_bootstrap = pi.isUseBootstrap();
		if (m_bootstrap)
			html.append("<div id='PAGECONTAINER' class='container-fluid'>\n");
		else
			html.append("<table" + AccessibilityUtil.getTableRole()
					+ "id='PAGETABLE' class='PAGETable' width='100%' height='100%' cellspacing='0' cellpadding='0'>\n");
	}

	/**
	 * Called last for the page, with the init calls of all controls.
	 */
	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		if (js != null)
			m_initScript.append(js);
	}

	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append(m_bootstrap ? "</div>\n" : "</table>\n");
		html.append("<iframe name='csciframe' src='../HTMLBasedGUI/general/csc.html' style='display:none' title='libraries'"
				+ " onload='casaInitPage();'></iframe>\n");
		html.append("<script>\n");
		if (m_protocolItem != null)
			html.append(m_protocolItem.getJsFunctions());
		html.append("function casaInitPage()\n{\n");
		html.append("C = csciframe;\n");
		html.append("if (CL == null) CL = C;\n");
		// every container control (name CC) is reached by the variable "C" + its id
		html.append("var ccs = document.getElementsByName('CC');\n");
		html.append("for (var i = 0; i < ccs.length; i++) if (ccs[i].id) window['C' + ccs[i].id] = ccs[i];\n");
		html.append(m_initScript);
		html.append("firstusage = false;\n");
		html.append("}\n");
		html.append("</script>\n");
		html.append("</body>\n");
		html.append("</html>\n");
	}

	void readAttributes(AttributeList atts) {
		m_model = atts.getValue("model");
		m_title = atts.getValue("title");
		m_stylevariant = atts.getValue("stylevariant");
	}

	void fillProtocol(ProtocolItem pi) {
		for (int i = 0; i < CORE_LIBS.length; i++)
			pi.addJsLib(CORE_LIBS[i]);
		if (m_model != null && m_model.length() > 0)
			pi.setJavaClassName(m_model);
	}
}
