/*
 * Expands the single griddataprop attribute into the property attributes that TEXTGRIDHandler
 * reads, and lets the parent write the HTML from that rewritten list. It then appends JavaScript
 * that tells the control its grid data property. It also presets adapter properties for the
 * original column, sort and group sequences, and feeds grid data, methods and initial values into
 * the XSD generation addon. The ProtocolItem captured at the start tag is reused by the later
 * calls, so generateHTMLForStartTag must run before generateJavaScriptForInit and
 * generateHTMLForEndTag.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.adapter.ndo.NDOTEXTGRIDCollection;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;

import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.AttributeList;

/**
 * TEXTGRID variant whose grid properties are all derived from the single attribute griddataprop.
 */
public class TEXTGRID2Handler extends TEXTGRIDHandler {

	/**
	 * Value of griddataprop; it stays null when the tag lacks that attribute, and then the
	 * JavaScript presets and the end-tag XSD output are skipped.
	 */
	String m_gridDataProp;

	/**
	 * Kept from the start tag because generateJavaScriptForInit and generateHTMLForEndTag receive
	 * no ProtocolItem of their own.
	 */
	ProtocolItem m_protocolItem;

	/*
	 * (non-Javadoc)
	 * @see com.zallador.cis.gui.generate.ITagHandler#generateHTMLForStartTag(int, java.lang.String, org.xml.sax.AttributeList,
	 * com.zallador.cis.gui.generate.ITagHandler[], java.lang.StringBuffer, com.zallador.cis.gui.protocol.ProtocolItem).
	 */
	@Override
	public void generateHTMLForStartTag(int index, String tagname, AttributeList attributes, ITagHandler[] handlersback, StringBuffer buf,
			ProtocolItem pitem) {
		m_protocolItem = pitem;
		// Collects the rewritten attributes; the parent sees only this list, never the original
		// one.
		SimpleAttributeList t_remain_atts = new SimpleAttributeList();

		// The performance notice is added on every use, as a problem entry when admin layout
		// warnings are on and as a plain message otherwise.
		if (pitem.isAdminLayoutWarnings())
			pitem.addMessage4Problem(Protocol.CIS_PERFORMANCE, "Use of TEXTGRID2 should be avoided in case of performance issue");
		else
			pitem.addMessage(new Message(Message.TYPE_PERFORMANCE, "Use of TEXTGRID2 should be avoided in case of performance issue"));

		// Map griddataprop to the standard TEXTGRID attributes and pass all others on.
		for (int i = 0; i < attributes.getLength(); i++) {

			// Property address of direct data
			if (attributes.getName(i).equals("griddataprop")) {
				// Each derived attribute is the grid property plus a fixed suffix, e.g.
				// griddataprop "orders" gives arrayprop "orders.items" and sortsequenceprop
				// "orders.sortInfo.propertyIndexSortItemsAsCSVString".
				m_gridDataProp = attributes.getValue(i);

				// inject calculated standard attributes
				t_remain_atts.addAttribute("arrayprop", m_gridDataProp + ".items");
				t_remain_atts.addAttribute("sortprop", m_gridDataProp + ".sortInfo");
				t_remain_atts.addAttribute("lastselectprop", m_gridDataProp + ".lastSelectedIndex");
				t_remain_atts.addAttribute("changeindexprop", m_gridDataProp + ".changeIndex");
				t_remain_atts.addAttribute("selectalllinesprop", m_gridDataProp + ".selectAllLines");
				t_remain_atts.addAttribute("columnsequenceprop", m_gridDataProp + ".columnSequenceAsCSVString");
				t_remain_atts.addAttribute("sortsequenceprop", m_gridDataProp + ".sortInfo.propertyIndexSortItemsAsCSVString");
				t_remain_atts.addAttribute("groupcolumnsequenceprop", m_gridDataProp
						+ ".groupColumnSequenceAsCSVString");
				t_remain_atts.addAttribute("displayitemsprop", m_gridDataProp + ".dspIts");
				t_remain_atts.addAttribute("changeindexprop", m_gridDataProp + ".changeIndex");

				// Field in data object to be declared in the CASA meta data.
				pitem.addProperty(m_gridDataProp, "TEXTGRIDCollection");
			} else {
				// transfer all other attributes as they are

				String t_att = attributes.getName(i);
				// Attributes whose name or value is null are dropped rather than passed on.
				String t_attval = attributes.getValue(i);

				// Add the new attribute to the set.
				if (t_att != null && t_attval != null) {
					t_remain_atts.addAttribute(t_att, t_attval);
				}
			}
		}

		// Because griddataprop itself was not copied, the parent only sees the derived property
		// attributes.
		super.generateHTMLForStartTag(index, tagname, t_remain_atts, handlersback, buf, pitem);

		// Uses the original attributes so that annotations are read from the tag as written.
		generateXSDForStartTag(m_protocolItem, attributes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.cis.gui.generate.TEXTGRIDHandler#generateJavaScriptForInit(int, java.lang.String, java.lang.StringBuffer).
	 */
	@Override
	public void generateJavaScriptForInit(int index, String tagname, StringBuffer buf) {
		// The parent's init script is written first and the grid-specific lines are appended after
		// it.
		super.generateJavaScriptForInit(index, tagname, buf);

		/*
		 * write a reference to the CASA-griddataprop for sync to server
		 */
		if (m_gridDataProp != null) {
			// With index 5 and griddataprop "orders" this writes "C_5.CASA_griddataprop =
			// 'orders';".
			buf.append("C_" + index + ".CASA_griddataprop = '" + m_gridDataProp + "';\n");
		}

		/*
		 * declare the special subdata columns selectprop and selectableprop in the adapter
		 */
		if (m_gridDataProp != null && m_selectprop != null) {
			// Presets the selection sub-column names under the grid property, only when both the
			// grid property and the column property are set.
			m_protocolItem.presetAdapterProperty(m_gridDataProp + ".selectProp", m_selectprop);
		}
		if (m_gridDataProp != null && m_selectableprop != null) {
			m_protocolItem.presetAdapterProperty(m_gridDataProp + ".selectableProp", m_selectableprop);
		}

		/*
		 * originalColumnSequenceAsCSVString
		 */
		if (m_gridDataProp != null) {
			// One entry per column in column order, taken from the inherited column infos.
			String[] t_originalColumnSequence = new String[m_columnInfos.size()];
			for (int i = 0; i < t_originalColumnSequence.length; i++) {
				t_originalColumnSequence[i] = m_columnInfos.elementAt(i).m_property;
				// A column without a property becomes "dummy" plus its position, e.g. the third
				// column gives "dummy2", so later entries keep their positions in the CSV string.
				if (t_originalColumnSequence[i] == null || t_originalColumnSequence[i].equals(""))
					t_originalColumnSequence[i] = "dummy" + i;
			}
			String t_sequence = CSVManager.encodeString(t_originalColumnSequence);
			m_protocolItem.presetAdapterProperty(m_gridDataProp + ".originalColumnSequenceAsCSVString", t_sequence);
			// The same sequence is stored both on the grid property and on its sortInfo.
			m_protocolItem.presetAdapterProperty(m_gridDataProp + ".sortInfo.originalColumnSequenceAsCSVString", t_sequence);
		}

		/*
		 * sortInfo.originalSortItemsAsCSVString
		 */
		if (m_gridDataProp != null) {
			// Filled with pairs of column property and ascending flag, one pair per sorted column.
			Vector t_sequence = new Vector();
			int t_count = m_columnInfos.size();
			for (int i = 0; i < t_count; i++) {
				String t_sortorder = ((ColumnInfo)m_columnInfos.get(i)).m_sortorder;
				// A null sortorder or "-1" leaves the column out; e.g. columns a (sortorder 1,
				// ascending true) and b (sortorder -1) give the pair a, true.
				if (t_sortorder != null && !t_sortorder.equals("-1")) {
					t_sequence.add(m_columnInfos.elementAt(i).m_property);
					t_sequence.add(m_columnInfos.elementAt(i).m_sortascending);
				}
			}
			String[] t_sarray = new String[t_sequence.size()];
			t_sequence.copyInto(t_sarray);
			String t_seqcsv = CSVManager.encodeString(t_sarray);
			m_protocolItem.presetAdapterProperty(m_gridDataProp + ".sortInfo.originalSortItemsAsCSVString", t_seqcsv);
		}

		/*
		 * originalGroupColumnSequenceAsCSVString
		 */
		if (m_gridDataProp != null) {
			Vector t_sequence = new Vector();
			int t_count = m_columnInfos.size();
			for (int i = 0; i < t_count; i++) {
				String t_groupby = ((ColumnInfo)m_columnInfos.get(i)).m_groupby;
				// Only the exact lowercase string "true" marks a column as grouped.
				if (t_groupby != null && t_groupby.equals("true")) {
					t_sequence.add(m_columnInfos.elementAt(i).m_property);
				}
			}
			String[] t_sarray = new String[t_sequence.size()];
			t_sequence.copyInto(t_sarray);
			String t_seqcsv = CSVManager.encodeString(t_sarray);
			m_protocolItem.presetAdapterProperty(m_gridDataProp + ".originalGroupColumnSequenceAsCSVString", t_seqcsv);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.cis.gui.generate.TEXTGRIDHandler#generateHTMLForEndTag(java.lang.String, java.lang.StringBuffer).
	 */
	@Override
	public void generateHTMLForEndTag(String name, StringBuffer buf) {
		super.generateHTMLForEndTag(name, buf);

		// output XSD
		generateXSDForEndTag(m_protocolItem);
	}

	/**
	 * Generates the end tag XSD definitions for this grid.
	 * <p/>
	 * @param pitem the ProtocolItem.
	 */
	protected void generateXSDForEndTag(ProtocolItem pitem) {
		IXSDGenerationHandler t_handler = pitem.findXSDGenerationHandler();
		// Nothing is generated without an XSD handler or without griddataprop.
		if (t_handler != null && m_gridDataProp != null) {
			generateXSD(pitem, (XSDGenerationAddon)t_handler);
		}
	}

	/**
	 * Adds the data, methods and initial values of the grid to the XSD generation.
	 */
	private void generateXSD(ProtocolItem pitem, XSDGenerationAddon addon) {

		// A switched-off addon means no XSD output for this grid.
		if (!addon.isSwitchedOn())
			return;

		String t_property = m_gridDataProp;
		// single scalar props

		addon.addBoolOrStringSubData(pitem, t_property, m_selectprop);
		addon.addBoolOrStringSubData(pitem, t_property, m_selectableprop);
		addon.addBoolOrStringSubData(pitem, t_property, m_focusedprop);
		addon.addTypedData(pitem, m_singleselectprop, "xs:boolean");
		addon.addTypedData(pitem, m_cursormgtprop, "xs:int");
		addon.addTypedData(pitem, m_gridfocusedprop, "xs:boolean");

		Enumeration t_enum = m_columnInfos.elements();
		while (t_enum.hasMoreElements()) {
			ColumnInfo t_ci = (ColumnInfo)t_enum.nextElement();

			// column props

			addon.addSubData(pitem, t_property, t_ci.m_property, t_ci.m_xsdDataType, null, t_ci.m_annotations);
			addon.addSubData(pitem, t_property, t_ci.m_textstyleprop);
			addon.addSubData(pitem, t_property, t_ci.m_textclassprop);
			addon.addSubData(pitem, t_property, t_ci.m_imageprop);
			addon.addArrayImageProp(t_property, t_ci.m_imageprop);
			addon.addSubData(pitem, t_property, t_ci.m_backgroundsprop);
			addon.addSubData(pitem, t_property, t_ci.m_cellImageprop);
			addon.addArrayImageProp(t_property, t_ci.m_cellImageprop);
			addon.addSubData(pitem, t_property, t_ci.m_cellTooltipTitleProp);
			addon.addSubData(pitem, t_property, t_ci.m_celltitleprop);
			addon.addSubData(pitem, t_property, t_ci.m_celllinkmethodprop);

			// column methods

			if (t_ci.m_linkmethod != null)
				addon.addMethod(pitem, t_property + "." + t_ci.m_linkmethod);

			// lookup values

			addon.addSubData(pitem, t_property, t_ci.m_valuesprop, null, null, t_ci.m_annotations);
			addon.addSubData(pitem, t_property, t_ci.m_celllinkmethodsprop);

			// Initial lookup values are added only when both proprefsprop and valuesprop are
			// non-blank after trimming.
			if (t_ci.m_valuesprop != null && t_ci.m_proprefsprop != null) {
				String t_pr = t_ci.m_proprefsprop.trim();
				String t_va = t_ci.m_valuesprop.trim();

				if (t_pr.length() > 0 && t_va.length() > 0) {
					// init values
					addon.addInitialDataValue(pitem, t_property, "proprefsprop", t_pr);
					addon.addInitialDataValue(pitem, t_property, "valuesprop", t_va);
				}
			}

			// the lookup values of headers

			addon.addSimpleData(pitem, t_ci.m_headerimageprop);
			addon.addImageProp(t_ci.m_headerimageprop);

			addon.addSimpleData(pitem, t_ci.m_titlesprop);
			addon.addSimpleData(pitem, t_ci.m_alignsprop);
			addon.addSimpleData(pitem, t_ci.m_tooltiptitlesprop);
			addon.addSimpleData(pitem, t_ci.m_proprefsprop);
			addon.addSimpleData(pitem, t_ci.m_sorttitlesprop);
			addon.addSimpleData(pitem, t_ci.m_widthsprop);
			addon.addSimpleData(pitem, t_ci.m_linkmethodsprop);

			// edit mask for numerics

			if (t_ci.m_editMask != null) {
				// An invalid mask only produces a message; a valid mask with a non-empty EM
				// becomes the initial value "EM" of gridprop.columnproperty.
				if (!t_ci.m_editMask.isValid()) {
					if (pitem.isAdminLayoutWarnings())
						pitem.addMessage4Problem(Protocol.CIS_EDITMASK, "Invalid numeric edit mask");
					else
						pitem.addMessage(new Message(Message.TYPE_ERROR, "Invalid numeric edit mask."));
				} else if (t_ci.m_editMask.getEm() != null && t_ci.m_editMask.getEm().length() > 0) {
					addon.addInitialDataValue(pitem, m_gridDataProp + "." + t_ci.m_property, "EM", ""
							+ t_ci.m_editMask.getEm());
				}
			}
		}

		// grid methods

		addon.addMethod(pitem, m_directselectmethod);
		addon.addMethod(pitem, m_onclickmethod);
		addon.addMethod(pitem, m_ondblclickmethod);
		// The context menu reaction method on the grid property is declared for every grid, next
		// to the optional configured methods.
		addon.addMethod(pitem, t_property + ".reactOnContextMenuRequest");
		addon.addMethod(pitem, m_oncontextmenumethod);

		addon.addControlInfoClass(pitem, t_property, NDOTEXTGRIDCollection.class);

		// INIT data

		for (String id : (Set<String>)m_datadefs.keySet()) {
			XCIDATADEFHandler.XCIDATADEFItem t_dataitem = (XCIDATADEFHandler.XCIDATADEFItem)m_datadefs.get(id);

			t_dataitem.m_dataprop = t_property + "." + id;

			XCIDATADEFHandler.generateXSD(pitem, t_dataitem);
		}
	}

	/**
	 * Generates the start tag XSD definitions for this TEXTGRID
	 * <p/>
	 * @param pitem the ProtocolItem.
	 */
	private void generateXSDForStartTag(ProtocolItem pitem, AttributeList attributes) {
		IXSDGenerationHandler t_handler = pitem.findXSDGenerationHandler();
		if (t_handler != null) {
			XSDGenerationAddon addon = (XSDGenerationAddon)t_handler;
			if (!addon.isSwitchedOn())
				return;
			Map annotations = addon.retrieveAnnotations(attributes);
			// Declares the grid property as a complex data array, carrying the annotations found
			// on the tag.
			addon.addComplexDataArray(pitem, m_gridDataProp, annotations);
		}
	}
}
