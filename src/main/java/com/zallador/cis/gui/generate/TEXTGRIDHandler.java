/*
 * Builds a grid of text lines in several steps. The start tag reads the attributes, registers the
 * script library, properties and methods, and opens a cell, a scrolling div and a table. Each
 * COLUMN sub tag adds a ColumnInfo and registers that column's line properties. Each XCIDATADEF
 * sub tag stores a data definition by id. The end tag writes the header from the collected columns
 * plus an empty body. Init writes a script passing the columns' properties and widths,
 * CSV-encoded. The start tag's protocol item is kept for the sub tags and addLineProperty, so the
 * start tag must run first.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.NumericEditMask;
import com.zallador.cis.gui.util.XSDDatatypeMapper;
import com.zallador.cis.file.CSVManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.AttributeList;

/**
 * Writes HTML code for the &lt;TEXTGRID&gt; tag: a grid of texts whose lines are the items of the
 * array property arrayprop. The columns are defined by &lt;COLUMN&gt; sub tags, data definitions
 * by &lt;XCIDATADEF&gt; sub tags; the lines are rendered by the client.
 */
public class TEXTGRIDHandler implements ITagWithSubtagsHandler {

	/**
	 * One column of the grid, taken from a &lt;COLUMN&gt; sub tag.
	 */
	public static class ColumnInfo {
		public String m_name;
		public String m_width;
		public String m_property;
		public String m_sortorder;
		public String m_sortascending;
		public String m_groupby;
		public String m_xsdDataType;
		public Map m_annotations = new HashMap();
		public String m_textstyleprop;
		public String m_textclassprop;
		public String m_imageprop;
		public String m_backgroundsprop;
		public String m_cellImageprop;
		public String m_cellTooltipTitleProp;
		public String m_celltitleprop;
		public String m_celllinkmethodprop;
		public String m_linkmethod;
		public String m_valuesprop;
		public String m_celllinkmethodsprop;
		public String m_proprefsprop;
		public String m_headerimageprop;
		public String m_titlesprop;
		public String m_alignsprop;
		public String m_tooltiptitlesprop;
		public String m_sorttitlesprop;
		public String m_widthsprop;
		public String m_linkmethodsprop;
		public String m_withgridcolheaders;
		/** numeric edit mask of the column (getEm() null if none) */
		public NumericEditMask m_editMask;

		/**
		 * Every value comes straight from the sub tag's attributes. The only exceptions: textid
		 * overrides name, an explicit xsdtype or editmask overrides the value mapped from
		 * datatype, and attributes whose names start with "nat" are collected as annotations.
		 */
		ColumnInfo(AttributeList atts) {
			m_name = atts.getValue("name");
			m_width = ControlStyleAttribute.normalizePx(atts.getValue("width"), null);
			m_property = atts.getValue("property");
			m_sortorder = atts.getValue("sortorder");
			m_sortascending = atts.getValue("sortascending");
			m_groupby = atts.getValue("groupby");
			m_textstyleprop = atts.getValue("textstyleprop");
			m_textclassprop = atts.getValue("textclassprop");
			m_imageprop = atts.getValue("imageprop");
			m_backgroundsprop = atts.getValue("backgroundsprop");
			m_cellImageprop = atts.getValue("cellimageprop");
			m_cellTooltipTitleProp = atts.getValue("celltooltiptitleprop");
			m_celltitleprop = atts.getValue("celltitleprop");
			m_celllinkmethodprop = atts.getValue("celllinkmethodprop");
			m_linkmethod = atts.getValue("linkmethod");
			m_valuesprop = atts.getValue("valuesprop");
			m_celllinkmethodsprop = atts.getValue("celllinkmethodsprop");
			m_proprefsprop = atts.getValue("proprefsprop");
			m_headerimageprop = atts.getValue("headerimageprop");
			m_titlesprop = atts.getValue("titlesprop");
			m_alignsprop = atts.getValue("alignsprop");
			m_tooltiptitlesprop = atts.getValue("tooltiptitlesprop");
			m_sorttitlesprop = atts.getValue("sorttitlesprop");
			m_widthsprop = atts.getValue("widthsprop");
			m_linkmethodsprop = atts.getValue("linkmethodsprop");
			m_withgridcolheaders = atts.getValue("withgridcolheaders");
			if (textid(atts) != null)
				m_name = "$" + textid(atts);
			// The mapping is computed even when xsdtype and editmask are both given; it is then
			// used only as the fallback for whichever is missing.
			XSDDatatypeMapper.DataTypeMapping mapping = XSDDatatypeMapper.mapDataType(atts.getValue("datatype"), -1);
			m_xsdDataType = atts.getValue("xsdtype") != null ? atts.getValue("xsdtype") : mapping.mappedXsdDataType;
			String editmask = atts.getValue("editmask");
			m_editMask = editmask != null ? new NumericEditMask(editmask, 3) : mapping.mappedEditMask;
			// Any attribute whose name starts with "nat" and whose value is non-null is stored
			// under its own name, e.g. natlength="10" is stored as "natlength" to "10".
			for (int i = 0; i < atts.getLength(); i++)
				if (atts.getName(i) != null && atts.getName(i).startsWith("nat") && atts.getValue(i) != null)
					m_annotations.put(atts.getName(i), atts.getValue(i));
		}

		/**
		 * An empty textid counts as absent, so name is not replaced by "$".
		 */
		static String textid(AttributeList atts) {
			String textid = atts.getValue("textid");
			return textid != null && textid.length() > 0 ? textid : null;
		}
	}

	int m_id;
	ProtocolItem m_gridProtocolItem;
	/**
	 * The order here is the column order: index i is passed to the header click handler and is the
	 * position in the properties and widths lists sent by init.
	 */
	Vector<ColumnInfo> m_columnInfos = new Vector<ColumnInfo>();
	/** data definitions (XCIDATADEF sub tags) by their id */
	Map m_datadefs = new LinkedHashMap();

	String m_width;
	String m_height;
	/**
	 * Unlike ROWTABLEAREA2, colspan and rowspan are always written, with "1" as the default.
	 */
	String m_colspan = "1";
	String m_rowspan = "1";
	String m_arrayprop;
	String m_sortprop;
	String m_lastselectprop;
	String m_changeindexprop;
	String m_selectalllinesprop;
	String m_columnsequenceprop;
	String m_sortsequenceprop;
	String m_groupcolumnsequenceprop;
	String m_displayitemsprop;
	String m_selectprop;
	String m_selectableprop;
	String m_focusedprop;
	String m_singleselect;
	String m_singleselectprop;
	String m_cursormgtprop;
	String m_gridfocusedprop;
	String m_directselectmethod;
	String m_onclickmethod;
	String m_ondblclickmethod;
	String m_oncontextmenumethod;

	public void generateHTMLForStartTag(int id, String tag, AttributeList atts, ITagHandler[] handlersAbove,
			StringBuffer html, ProtocolItem pi) {
		m_id = id;
		// Kept because sub tag calls get no protocol item, and because addLineProperty, reached
		// from fillProtocol, reads this field.
		m_gridProtocolItem = pi;
		// readAttributes must come first, since fillProtocol reads the fields it sets. Subclasses
		// override both and call super.
		readAttributes(atts);
		fillProtocol(pi);
		html.append("\n<!-- TEXTGRID -->\n");
		html.append("<td class='TDAroundControl' colspan=" + m_colspan + " rowspan=" + m_rowspan
				+ (m_width != null ? " width='" + m_width + "'" : "") + (m_height != null ? " height='" + m_height + "'" : "")
				+ " " + ControlSelection.buildEvent(pi) + ">\n");
		html.append("<div id='TGDIV_" + id + "' class='TEXTGRIDDiv' style='overflow:auto;width:100%;height:"
				+ (m_height != null ? m_height : "100%") + "'>\n");
		html.append("<table id='TG_" + id + "' class='TEXTGRIDTable' width='100%' cellspacing='0' cellpadding='0'>\n");
		// Adds a per-grid function named after the id, e.g. id 5 gives "romu5"; init passes this
		// function to iccTEXTGRID.
		pi.addJsFunctions("function romu" + id + "(model) { C.romuTEXTGRID(C_" + id + "); }\n");
	}

	public void generateHTMLForStartSubTag(int id, String tag, AttributeList atts, StringBuffer html) {
		if ("column".equalsIgnoreCase(tag)) {
			ColumnInfo column = new ColumnInfo(atts);
			m_columnInfos.add(column);
			// Without a stored protocol item, the column is still collected but nothing is
			// registered.
			if (m_gridProtocolItem != null) {
				if (ColumnInfo.textid(atts) != null)
					m_gridProtocolItem.addTextId(ColumnInfo.textid(atts));
				m_gridProtocolItem.addMethod(column.m_linkmethod);
				// Only these eleven attributes are registered as line properties; the title,
				// align, width and other list properties of the column are not.
				for (String prop : new String[] { column.m_property, column.m_textstyleprop, column.m_textclassprop,
						column.m_imageprop, column.m_backgroundsprop, column.m_cellImageprop, column.m_cellTooltipTitleProp,
						column.m_celltitleprop, column.m_celllinkmethodprop, column.m_valuesprop, column.m_celllinkmethodsprop })
					addLineProperty(prop);
			}
		} else if ("xcidatadef".equalsIgnoreCase(tag)) {
			XCIDATADEFHandler.XCIDATADEFItem item = new XCIDATADEFHandler.XCIDATADEFItem(atts);
			// Definitions without an id are dropped. A repeated id replaces the earlier item but
			// keeps its original position in the LinkedHashMap.
			if (item.m_id != null)
				m_datadefs.put(item.m_id, item);
		}
	}

	/**
	 * The column and definition tags write no closing HTML.
	 */
	public void generateHTMLForEndSubTag(String tag, StringBuffer html) {
	}

	/**
	 * Writes the header line with the column names and the body the client fills with the lines.
	 */
	public void generateHTMLForEndTag(String tag, StringBuffer html) {
		html.append("<thead><tr>\n");
		for (int i = 0; i < m_columnInfos.size(); i++) {
			ColumnInfo column = m_columnInfos.elementAt(i);
			// A column without a name or textid gets a non-breaking space as its header.
			html.append("<th class='TEXTGRIDHeader'" + (column.m_width != null ? " width='" + column.m_width + "'" : "")
					+ " onclick='C.reactOnHeaderClickTEXTGRID(C_" + m_id + "," + i + ",event);'>"
					+ (column.m_name != null ? column.m_name : "&nbsp;") + "</th>\n");
		}
		html.append("</tr></thead>\n");
		// The body id "TGBODY_" plus the grid id lets the client find the body it fills.
		html.append("<tbody id='TGBODY_" + m_id + "'></tbody>\n");
		html.append("</table>\n</div>\n</td>\n");
		html.append("\n<!-- TEXTGRID end -->\n");
	}

	public void generateJavaScriptForInit(int id, String tag, StringBuffer js) {
		// The two arrays run parallel to m_columnInfos. A column without a property or width
		// leaves a null entry at its index.
		String[] properties = new String[m_columnInfos.size()];
		String[] widths = new String[m_columnInfos.size()];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = m_columnInfos.elementAt(i).m_property;
			widths[i] = m_columnInfos.elementAt(i).m_width;
		}
		// C_<id> is bound to the table written by the start tag before iccTEXTGRID receives it.
		js.append("C_" + id + " = document.getElementById('TG_" + id + "');\n");
		js.append("C.iccTEXTGRID(C_" + id + ",romu" + id + "," + CCUtil.jsv(m_arrayprop) + "," + CCUtil.jsv(m_selectprop)
				+ "," + CCUtil.jsv(m_selectableprop) + "," + CCUtil.jsv(m_focusedprop) + "," + CCUtil.jsv(m_singleselect)
				+ "," + CCUtil.jsv(m_sortprop) + "," + CCUtil.jsv(m_lastselectprop) + "," + CCUtil.jsv(m_changeindexprop)
				+ "," + CCUtil.jsv(m_displayitemsprop) + "," + CCUtil.jsv(m_directselectmethod) + ","
				+ CCUtil.jsv(m_onclickmethod) + "," + CCUtil.jsv(m_ondblclickmethod) + ","
				+ CCUtil.jsv(m_oncontextmenumethod) + "," + CCUtil.jsv(CSVManager.encodeString(properties)) + ","
				+ CCUtil.jsv(CSVManager.encodeString(widths)) + ");\n");
		// These settings are set as fields on the control after the iccTEXTGRID call, not passed
		// as arguments to it.
		js.append("C_" + id + ".CASA_selectalllinesprop = " + CCUtil.jsv(m_selectalllinesprop) + ";\n");
		js.append("C_" + id + ".CASA_columnsequenceprop = " + CCUtil.jsv(m_columnsequenceprop) + ";\n");
		js.append("C_" + id + ".CASA_sortsequenceprop = " + CCUtil.jsv(m_sortsequenceprop) + ";\n");
		js.append("C_" + id + ".CASA_groupcolumnsequenceprop = " + CCUtil.jsv(m_groupcolumnsequenceprop) + ";\n");
	}

	void readAttributes(AttributeList atts) {
		m_width = ControlStyleAttribute.normalizePx(atts.getValue("width"), null);
		m_height = ControlStyleAttribute.normalizePx(atts.getValue("height"), null);
		// colspan and rowspan keep "1" unless the attribute is present.
		if (atts.getValue("colspan") != null)
			m_colspan = atts.getValue("colspan");
		if (atts.getValue("rowspan") != null)
			m_rowspan = atts.getValue("rowspan");
		m_arrayprop = atts.getValue("arrayprop");
		m_sortprop = atts.getValue("sortprop");
		m_lastselectprop = atts.getValue("lastselectprop");
		m_changeindexprop = atts.getValue("changeindexprop");
		m_selectalllinesprop = atts.getValue("selectalllinesprop");
		m_columnsequenceprop = atts.getValue("columnsequenceprop");
		m_sortsequenceprop = atts.getValue("sortsequenceprop");
		m_groupcolumnsequenceprop = atts.getValue("groupcolumnsequenceprop");
		m_displayitemsprop = atts.getValue("displayitemsprop");
		m_selectprop = atts.getValue("selectprop");
		m_selectableprop = atts.getValue("selectableprop");
		m_focusedprop = atts.getValue("focusedprop");
		m_singleselect = atts.getValue("singleselect");
		m_singleselectprop = atts.getValue("singleselectprop");
		m_cursormgtprop = atts.getValue("cursormgtprop");
		m_gridfocusedprop = atts.getValue("gridfocusedprop");
		m_directselectmethod = atts.getValue("directselectmethod");
		m_onclickmethod = atts.getValue("onclickmethod");
		m_ondblclickmethod = atts.getValue("ondblclickmethod");
		m_oncontextmenumethod = atts.getValue("oncontextmenumethod");
	}

	void fillProtocol(ProtocolItem pi) {
		pi.addJsLib("../HTMLBasedGUI/general/TEXTGRIDControls.js");
		// the lines, their display order and the sort info are objects and arrays: a page reads
		// them only when its access file names them
		pi.addProperty(m_arrayprop);
		pi.addProperty(m_displayitemsprop);
		pi.addProperty(m_sortprop);
		// These three properties are registered with explicit types. The select, selectable and
		// focused properties below are registered per line instead.
		pi.addProperty(m_singleselectprop, "boolean");
		pi.addProperty(m_cursormgtprop, "int");
		pi.addProperty(m_gridfocusedprop, "boolean");
		pi.addMethod(m_directselectmethod);
		pi.addMethod(m_onclickmethod);
		pi.addMethod(m_ondblclickmethod);
		pi.addMethod(m_oncontextmenumethod);
		// These calls need m_arrayprop from readAttributes and m_gridProtocolItem from the start
		// tag, so both must already be set.
		addLineProperty(m_selectprop);
		addLineProperty(m_selectableprop);
		addLineProperty(m_focusedprop);
	}

	/**
	 * Registers a property of the lines, read by the page through the items (arrayprop) and the
	 * displayed items (displayitemsprop), e.g. "lines.items[*].name" and "lines.dspIts[*].name".
	 */
	void addLineProperty(String prop) {
		// For arrayprop "lines.items" and prop "name", this registers "lines.items[*].name". If
		// displayitemsprop is "lines.dspIts", a second registration with the extra true flag adds
		// "lines.dspIts[*].name". A null prop, or a missing array or display-items property, skips
		// the matching registration.
		if (prop != null && m_arrayprop != null)
			m_gridProtocolItem.addProperty(m_arrayprop + "[*]." + prop);
		if (prop != null && m_displayitemsprop != null)
			m_gridProtocolItem.addProperty(m_displayitemsprop + "[*]." + prop, true);
	}
}
