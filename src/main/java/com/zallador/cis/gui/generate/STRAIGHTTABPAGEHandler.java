package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * Writes the HTML table of a STRAIGHTTABPAGE inside a ROWTABSUBPAGES element. The table is hidden initially and gets optional padding
 * rows at the top and bottom.
 */
public class STRAIGHTTABPAGEHandler implements ITagHandler {

	/**
	 * Optional parameter id
	 */
	String m_id;

	/**
	 * tabpage element containing all subpages.
	 */
	String m_tabpageid;

	/**
	 * rowtabsubpages handler containing the information.
	 */
	ROWTABSUBPAGESHandler m_handler;


	/**
	 * Start tag of a &lt;STRAIGHTTABPAGE...&gt; element.
	 * <p/>
	 * @param id the ID in the HTML form table of the &lt;STRAIGHTTABPAGE ...&gt; element
	 * @param tagname name of the tag
	 * @param attributes list of attributes
	 * @param handlersback the stack of ITagHandler this element is contained in.
	 * @param buf Buffer to collect the HTML code
	 * @param pitem The ProtocolItem is used for storing new messages
	 */
	@Override
	public void generateHTMLForStartTag(int id, String tagname, AttributeList attributes, ITagHandler[] handlersback, StringBuffer buf,
			ProtocolItem pitem) {
		// Read the tag attributes and set variables for later usage.
		readAttributes(attributes, handlersback);

		// Padding left and right taken from the ROWTABSUBPAGES handler.
		String t_Style = "";
		// A padding of "0" is skipped, just like a missing one, so no empty padding rule ends up
		// in the style.
		if (m_handler.m_paddingleft != null && !m_handler.m_paddingleft.equals("0"))
			t_Style += "padding-left:" + m_handler.m_paddingleft + ";";
		if (m_handler.m_paddingright != null && !m_handler.m_paddingright.equals("0"))
			t_Style += "padding-right:" + m_handler.m_paddingright + ";";

		// Write the HTML table.
		// We hide the table from the beginning.
		buf.append("    <table id='" + m_tabpageid + "' cellspacing='0' cellpadding='0' width='100%' height='100%' style='display:none;"
				+ t_Style + "'>");

		// Options for the padding (if we have at least one).
		if (m_handler.m_paddingtop != null && !m_handler.m_paddingtop.equals("0")) {
			// The top padding row is written right after the table is opened, so it always comes
			// before the rows of the page content.
			buf.append("      <tr>\n");
			buf.append("        <td height='" + m_handler.m_paddingtop + "' class='TDAroundControl'>\n");
			buf.append("        </td>\n");
			buf.append("      </tr>\n");
		}
	}

	@Override
	public void generateJavaScriptForInit(int id, String tagname, StringBuffer buf) {
		// Currently, we do not write any JavaScript for the STRAIGHTTABPAGE.
	}

	@Override
	public void generateHTMLForEndTag(String tagname, StringBuffer buf) {
		// Options for the padding (if we have at least one).
		if (m_handler.m_paddingbottom != null && !m_handler.m_paddingbottom.equals("0")) {
			// The bottom padding row is written just before the table is closed, so it always
			// follows the page content. It spans up to 50 columns.
			buf.append("      <tr>\n");
			buf.append("        <td colspan='50' height='" + m_handler.m_paddingbottom + "' class='TDAroundControl'>\n");
			buf.append("        </td>\n");
			buf.append("      </tr>\n");
		}

		buf.append("    </table>");
	}

	/**
	 * Read the STRAIGHTTABPAGE tag attributes. We only read the attribute <b>id</b> and register the page at the surrounding
	 * ROWTABSUBPAGES handler.
	 * <p/>
	 * @param attributes Attributelist of the STRAIGHTTABPAGE tag.
	 * @param handlersback the stack of current handlers
	 */
	private void readAttributes(AttributeList attributes, ITagHandler[] handlersback) {
		// Read information from the STRAIGHTTABPAGE tag.
		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getName(i).equals("id"))
				m_id = attributes.getValue(i);
		}

		// Read our ROWTABSUBPAGES handler and create the ID.
		for (int i = handlersback.length - 1; i >= 0; i--) {
			if (handlersback[i] instanceof ROWTABSUBPAGESHandler) {
				m_handler = (ROWTABSUBPAGESHandler)handlersback[i];
				// The page is registered only once the id attribute has been read, so m_id here is
				// the tag's value or null.
				m_tabpageid = m_handler.addSTRAIGHTTABPAGE(m_id);
				break;
			}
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
				pitem.addMessage(new Message(Message.TYPE_ERROR, "Property ID is not set"));
		}
	}
}
