/*
 * Extends the base tree node handler so that each node is bound to an array property supplied by
 * the nearest enclosing array property provider, and adds ctrl- and shift-key selection to it.
 * readAttributes derives every node property and method name from that array property and the
 * repeat index, overriding what the base class set. generateJavaScriptForInit then writes the
 * ctrl/shift names onto the client control. fillProtocol reports when no provider was found and
 * hides the per-node properties from code generation. fillProtocol reads m_arrayProperty, so it
 * must run after readAttributes.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

public class TREENODE2Handler extends TREENODEHandler {

	String m_shiftkeyselectmethod;

	String m_ctrlkeyselectmethod;

	/**
	 * Array property of the nearest provider above, or null when none was found; fillProtocol
	 * treats null as a missing binding.
	 */
	String m_arrayProperty;

	String m_ctrlindexprop;

	String m_shiftindexprop;

	public TREENODE2Handler () {
		super();
	}

	/**
	 * Generates the init JavaScript of the super class and adds the ctrl and
	 * shift selection properties and methods of the control.
	 * 
	 * @param id
	 *            an internal id that is used for generating unique ids in
	 *            the document
	 * @param formName
	 *            passed on to the super class
	 * @param buf
	 *            the StringBuffer to which the output shall be written
	 */
	public void generateJavaScriptForInit(int id, String formName,
			StringBuffer buf) {
		super.generateJavaScriptForInit(id, formName, buf);
	
		// Appended after the base init code so the C_<id> object already exists, e.g. id 5 gives
		// "C_5.CASA_ctrlindexprop = 'tree.ctrlSelectedIndex';".
		buf.append("C_" + id + ".CASA_ctrlindexprop = '" + m_ctrlindexprop + "';\n");
		buf.append("C_" + id + ".CASA_ctrlkeyselectmethod = '" + m_ctrlkeyselectmethod + "';\n");
		buf.append("C_" + id + ".CASA_shiftindexprop = '" + m_shiftindexprop + "';\n");
		buf.append("C_" + id + ".CASA_shiftkeyselectmethod = '" + m_shiftkeyselectmethod + "';\n");
	}
	
	protected void readAttributes (AttributeList atts) {
		super.readAttributes(atts);
        // Reads singleselect again after the base class; the first matching attribute wins because
        // of the break.
        for (int i = 0; i < atts.getLength(); i++) {
        	if (atts.getName(i).equals("singleselect")) {
        		m_singleselect = atts.getValue(i);
				break;
        	}
        }
        m_arrayProperty = null;
        // Scans from the last handler backward, so the last provider in the array is the one used.
        for (int i = m_handlersAbove.length - 1; i >= 0; --i) {
        	if (m_handlersAbove[i] instanceof IArrayPropertyProvider) {
        		m_arrayProperty = ((IArrayPropertyProvider)m_handlersAbove[i]).getArrayProperty();
        		break;
        	}
        }
        // Without a provider, none of the names below are assigned here and keep their earlier
        // values.
        if (m_arrayProperty != null) {
			// Per-node names index into the array, e.g. "tree.items" with repeat index "i" gives
			// "tree.items[i].opened".
			m_openedprop = m_arrayProperty + "["+m_repeatindex+"].opened";
			m_levelprop = m_arrayProperty + "["+m_repeatindex+"].level";
			m_textprop = m_arrayProperty + "["+m_repeatindex+"].text";
			m_lineinfoprop = m_arrayProperty + "["+m_repeatindex+"].lineInfo";
			m_childinfoprop = m_arrayProperty + "["+m_repeatindex+"].childInfo";
            // The selection indexes belong to the collection, so a trailing ".items" (6
            // characters) is removed: "tree.items" gives "tree.selectedIndex", while "tree" also
            // gives "tree.selectedIndex".
            if (m_arrayProperty.endsWith(".items")) {
                m_indexprop = m_arrayProperty.substring(0, m_arrayProperty.length()-6) + ".selectedIndex";
                m_ctrlindexprop = m_arrayProperty.substring(0, m_arrayProperty.length()-6) + ".ctrlSelectedIndex";
                m_shiftindexprop = m_arrayProperty.substring(0, m_arrayProperty.length()-6) + ".shiftSelectedIndex";
                m_arrayprop = m_arrayProperty.substring(0, m_arrayProperty.length()-6);
            } else {
				m_indexprop = m_arrayProperty + ".selectedIndex";
				m_ctrlindexprop = m_arrayProperty + ".ctrlSelectedIndex";
				m_shiftindexprop = m_arrayProperty + ".shiftSelectedIndex";
                m_arrayprop = m_arrayProperty;
            }
			m_method = m_arrayProperty + "["+m_repeatindex+"].toggleWithAutoScroll";
			m_selectmethod = m_arrayProperty + "["+m_repeatindex+"].select";
        	m_contextselectmethod = m_arrayProperty + "["+m_repeatindex+"].reactOnContextMenuRequest";
        	m_reactondropmethod = m_arrayProperty + "["+m_repeatindex+"].reactOnDrop";
			m_shiftkeyselectmethod = m_arrayProperty + "["+m_repeatindex+"].shiftKeySelect";
			m_ctrlkeyselectmethod = m_arrayProperty + "["+m_repeatindex+"].ctrlKeySelect";
        }
	}

	protected void fillProtocol(ProtocolItem item) {
		super.fillProtocol(item);

		// report a missing array property above the tree node
		if (m_arrayProperty == null) {
			// With admin layout warnings on, the problem is recorded under a protocol code;
			// otherwise it is added as a plain error message.
			if (item.isAdminLayoutWarnings())
				item.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "There is now array propperty defined above the tree node");
			else
				item.addMessage(new Message(Message.TYPE_ERROR,
					"There is now array propperty defined above the tree node"));
		}
		// suppress the code generation for the node properties
		item.updateSuppressCodeGenForProperty(m_levelprop, true);
		item.updateSuppressCodeGenForProperty(m_openedprop, true);
		item.updateSuppressCodeGenForProperty(m_textprop, true);
		item.updateSuppressCodeGenForProperty(m_indexprop, true);
		item.updateSuppressCodeGenForProperty(m_lineinfoprop, true);
		item.updateSuppressCodeGenForProperty(m_childinfoprop, true);
        item.updatePropertyType(m_arrayprop, "TREECollection");
        item.updateItemSuperClass(m_arrayprop, "NODEInfo");
	}

}
