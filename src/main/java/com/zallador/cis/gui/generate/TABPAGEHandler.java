package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.AccessibilityUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.util.StringMgmt;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;TABPAGE&gt; tag used to group together other controls.
 */
public class TABPAGEHandler implements ITagHandler {
	/**
	 * Optional parameter id.
	 */
	String m_id;

	/**
	 * Optional parameter height
	 */
	String m_height;

	/**
	 * Optional parameter display.
	 */
	String m_display;

	/**
	 * Optional parameter takefullheight.
	 */
	String m_takefullheight;

	/**
	 * Optional parameter fixlayout.
	 */
	String m_fixlayout;

	public TABPAGEHandler() {
	}

	/**
	 * Start tag of a &lt;TABPAGE...&gt; element.
	 * <p/>
	 * @param index the ID in the HTML form table of the &lt;TABPAGE ...&gt; element
	 * @param tagname name of the tag
	 * @param attributes list of attributes
	 * @param handlersback the stack of ITagHandler this element is contained in.
	 * @param buf Buffer to collect the HTML code
	 * @param pitem The ProtocolItem is used for storing new messages
	 */
	@Override
	public void generateHTMLForStartTag(int index, String tagname, AttributeList attributes, ITagHandler[] handlersback, StringBuffer buf,
			ProtocolItem pitem) {
		// Read the tag attributes.
		readAttributes(attributes);

		// Check for unfunctional control usage.
		fillProtocol(pitem);

		// Start the XSD tab definition.
		generateXSDForStartTag(pitem);

		String t_style = "";
		String t_clstyle = "";
		if (m_fixlayout != null && m_fixlayout.equalsIgnoreCase("true"))
			t_clstyle = "table-layout: fixed;";

		buf.append("\n<!-- TABPAGE -->\n");

		int t_coli = -1;
		int t_tabareaid = -1;
		String t_role = null;
		for (int i = handlersback.length - 1; i >= 0; i--) {
			if (handlersback[i] instanceof TABAREAHandler) {
				TABAREAHandler t_tabarea = (TABAREAHandler)handlersback[i];
				t_tabareaid = t_tabarea.getId();
				break;
			}
		}

		// A role is built only for a positive TABAREA id; otherwise t_role stays null. The role is
		// "TPTD", then the offset of this page from the tab area, then the tab area id. For
		// example, index 12 in tab area 10 gives "TPTD210".
		if (t_tabareaid > 0) {
			t_role = "TPTD" + (index - t_tabareaid) + t_tabareaid;
		}

		buf.append("  <table"
				+ AccessibilityUtil.getTabpanelRole(t_role)
				+ "id=\""
				+ m_id
				+ "\" width=\"100%\" height=\""
				+ m_height
				+ "\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\""
				+ t_clstyle
				+ "\" "
				+ ControlSelection.buildEvent(pitem)
				+ " class='TABPAGETable'>\n");
	}

	/**
	 * End tag of a &lt;TABPAGE...&gt; element.
	 * <p/>
	 * @param name name of the tag
	 * @param buf Buffer to collect the HTML code
	 */
	@Override
	public void generateHTMLForEndTag(String name, StringBuffer buf) {
		buf.append("\n<!-- TABPAGE -->\n");
		buf.append("  </table>\n");
	}

	/* (non-Javadoc)
	 * @see com.zallador.cis.gui.generate.ITagHandler#generateJavaScriptForInit(int, java.lang.String, java.lang.StringBuffer)
	 */
	@Override
	public void generateJavaScriptForInit(int index, String tagName, StringBuffer script) {

	}

	/**
	 * Read the TABPAGE tag attributes <b>id</b>, <b>height</b>, <b>display</b>, <b>takefullheight</b> and <b>fixlayout</b>.
	 * <p/>
	 * @param attributes Attributelist of the TABPAGE tag.
	 */
	private void readAttributes(AttributeList attributes) {
		// These fields are reset for every tag, so a missing id or height never keeps the value
		// from an earlier tag. Height defaults to "0".
		m_id = null;
		m_height = "0";
		m_display = "";
		m_takefullheight = null;
		m_fixlayout = null;

		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getName(i).equals("id"))
				m_id = attributes.getValue(i);
			if (attributes.getName(i).equals("height"))
				m_height = ControlStyleAttribute.normalizePx(attributes.getValue(i), "0");
			if (attributes.getName(i).equals("display"))
				m_display = attributes.getValue(i);
			if (attributes.getName(i).equals("takefullheight"))
				m_takefullheight = attributes.getValue(i);
			if (attributes.getName(i).equals("fixlayout"))
				m_fixlayout = attributes.getValue(i);
		}

		// Using the takefullheight attribute, in case we get true, the height should set to 100%.
		if (m_takefullheight != null) {
			if (m_takefullheight.equalsIgnoreCase("true"))
				m_height = "100%";
			else
				m_height = "0";
		}
	}

	/**
	 * Fill the ProtocolItem with unfunctional results of reading the tag.
	 */
	private void fillProtocol(ProtocolItem pitem) {
		if (m_id == null) {
			if (pitem.isAdminLayoutWarnings())
				pitem.addMessage4Problem(Protocol.CIS_MANDATORY_PROPERTIES, "Property ID is not set");
			else
				pitem.addMessage(new Message(Message.TYPE_ERROR, "Attribute ID is not set"));
		}

		// This check runs even when m_id is null, after the missing-id message above.
		if (!StringMgmt.checkIfStringIsProperId(m_id)) {
			pitem.addMessage(new Message(Message.TYPE_ERROR,
					"Attribute ID is not a proper id, please only use straight characters and numbers, avoid blank spaces"));
		}
	}

	private void generateXSDForStartTag(ProtocolItem pitem) {
		// Nothing is recorded unless an XSD generation handler is present and switched on. The
		// cast requires that handler to be an XSDGenerationAddon.
		IXSDGenerationHandler handler = pitem.findXSDGenerationHandler();
		if (handler != null) {
			XSDGenerationAddon addon = (XSDGenerationAddon)handler;
			if (!addon.isSwitchedOn())
				return;
			addon.startTab();
		}
	}

}
