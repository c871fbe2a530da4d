/*
 * Generates a scrollable, sortable grid control that is bound to one grid-collection property. The
 * start tag expands the griddataprop attribute into the many sub-property attributes that the
 * parent grid handler reads, and then hands HTML generation to that parent. When block scrolling
 * is on, it also adds a scroll-status text output and four paging icons, and collects their init
 * script in a buffer. generateJavaScriptForInit presets adapter properties from the column infos:
 * column order, the sort orders and group columns the developer set, and the selection properties.
 * The end tag closes the extra markup and registers the grid's data, methods and control infos for
 * XSD generation, so the three calls must come in the order start tag, init script, end tag.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.adapter.ndo.NDOTEXTGRIDCollection;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.AttributeList;

/**
 * This class is called by CIS to generate a TEXTGRIDSSS2 HTML control with
 * scrolling and sorting functionality.
 */
public class TEXTGRIDSSS2Handler extends TEXTGRIDSSSHandler {

	public static final String METHOD_ON_TOPINDEX_CHANGED = "onTopindexChanged";

	public static final String METHOD_ON_SORT = "onSort";

	public static final String METHOD_ON_SELECT = "onSelect";

	public static final String METHOD_ON_CTRLSELECT = "onCtrlSelect";

	public static final String METHOD_ON_SHIFTSELECT = "onShiftSelect";

	public static final String METHOD_ON_SELECTALL = "onSelectAll";
	
	public static final String METHOD_ON_DESELECTALL = "onDeselectAll";
	
	public static final String ASCENDING_PROPERTY = "ascending";

	public static final String PROPNAME_PROPERTY = "propname";

	public static final String SIZE_PROPERTY = "size";

	public static final String ROWCOUNT_PROPERTY = "rowcount";

	public static final String TOPINDEX_PROPERTY = "topindex";

	public static final String SORTPROPS_PROPERTY = "sortprops";

	/**
	 * Value of the griddataprop attribute and the prefix of every derived sub-property name; it
	 * stays null when the tag lacks that attribute, and most presets in generateJavaScriptForInit
	 * are then skipped.
	 */
	String m_gridDataProp;

	/**
	 * Set at the start of generateHTMLForStartTag and reused by the init and end-tag methods, so
	 * the start tag must run first.
	 */
	ProtocolItem m_protocolItem;

	/**
	 * Control index of the page-down icon, and -1 until the block-scrolling header creates it;
	 * generateJavaScriptForInit sends both icon ids to the client only once this is no longer -1.
	 */
	int m_pageDownIconId = -1;

	int m_lastPageIconId = -1;

	/**
	 * Collects the init script of the textout and icon controls built inside the start tag;
	 * generateJavaScriptForInit appends it last, so these embedded controls need no init call of
	 * their own.
	 */
	StringBuffer m_javaScript = new StringBuffer();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.cis.gui.generate.TEXTGRIDSSSHandler#generateHTMLForStartTag
	 * (int, java.lang.String, org.xml.sax.AttributeList,
	 * com.zallador.cis.gui.generate.ITagHandler[], java.lang.StringBuffer,
	 * com.zallador.cis.gui.protocol.ProtocolItem)
	 */
	public void generateHTMLForStartTag(int controlIndex, String tag,
			AttributeList atts, ITagHandler[] rgHandlers, StringBuffer html,
			ProtocolItem cmprotocolItem) {
		m_protocolItem = cmprotocolItem;
		// The parent gets this list in place of atts: griddataprop is replaced by derived
		// attributes, and every other attribute passes through unchanged.
		SimpleAttributeList simple_atts = new SimpleAttributeList();
		// simple_atts stands for the atts-list but in non-streamed simplified
		// XML way
		for (int i = 0; i < atts.getLength(); i++) {
			// Example: griddataprop="orders" yields arrayprop "orders.items", topindexprop
			// "orders.topIndex" and sortsequenceprop
			// "orders.sortInfo.propertyIndexSortItemsAsCSVString"; griddataprop itself is never
			// copied into simple_atts.
			if (atts.getName(i).equals("griddataprop")) {
				m_gridDataProp = atts.getValue(i);
				// Map the grid data prop to the property names of the grid collection
				simple_atts.addAttribute("arrayprop",
						m_gridDataProp + ".items");
				simple_atts.addAttribute("topindexprop", m_gridDataProp
						+ ".topIndex");
				simple_atts.addAttribute("maxindexprop", m_gridDataProp
						+ ".dspSize");
				simple_atts.addAttribute("rowcountprop", m_gridDataProp
						+ ".rowCount");
				simple_atts.addAttribute("param1prop", m_gridDataProp
						+ ".param1");
				simple_atts.addAttribute("sortprop", m_gridDataProp
						+ ".sortInfo");
				simple_atts.addAttribute("lastselectprop", m_gridDataProp
						+ ".lastSelectedIndex");
				simple_atts.addAttribute("selectalllinesprop", m_gridDataProp
						+ ".selectAllLines");
				simple_atts.addAttribute("columnsequenceprop", m_gridDataProp
						+ ".columnSequenceAsCSVString");
				simple_atts.addAttribute("sortsequenceprop", m_gridDataProp
						+ ".sortInfo.propertyIndexSortItemsAsCSVString");
				simple_atts.addAttribute("groupcolumnsequenceprop",
						m_gridDataProp + ".groupColumnSequenceAsCSVString");
				simple_atts.addAttribute("plusoneitemprop", m_gridDataProp
						+ ".plusOneItem");
				simple_atts.addAttribute("changeindexprop", m_gridDataProp
						+ ".changeIndex");
				simple_atts.addAttribute("collectionselectprop",
						m_gridDataProp + ".selectIndex");
				simple_atts.addAttribute("collectionshiftselectprop",
						m_gridDataProp + ".shiftSelectIndex");
				simple_atts.addAttribute("collectionctrlselectprop",
						m_gridDataProp + ".ctrlSelectIndex");

				// Registers the grid property in the protocol under the type name
				// TEXTGRIDCollection.
				m_protocolItem.addProperty(m_gridDataProp, "TEXTGRIDCollection");

				m_singleselectptop = m_gridDataProp + ".singleSelectProp";

				simple_atts.addAttribute("displayitemsprop", m_gridDataProp
						+ ".dspIts");
			} else {
				String szAttribName = atts.getName(i);
				String szAttribValue = atts.getValue(i);
				// An attribute whose name or value is null is dropped instead of being passed to
				// the parent.
				if (szAttribName != null && szAttribValue != null) {
					simple_atts.addAttribute(szAttribName, szAttribValue);
				}
			}
			// This check sits outside the if/else, so withblockscrolling is both copied into
			// simple_atts and kept in the field.
			if (atts.getName(i).equals("withblockscrolling")) {
				m_withblockscrolling = atts.getValue(i);
			}
		}

		// Runs before the block-scrolling markup, so the header row below is appended after
		// whatever grid HTML the parent wrote.
		super.generateHTMLForStartTag(controlIndex, tag, simple_atts,
				rgHandlers, html, cmprotocolItem);
		
		// Only the word "true", in any case, adds the scroll header; any other value, or a missing
		// attribute, leaves the grid as the parent rendered it.
		if(m_withblockscrolling != null && m_withblockscrolling.equalsIgnoreCase("true")) {
			// When width or height is unset, that attribute is left out of the td entirely, not
			// written as an empty value.
			String szWidth = "";
			if(m_width != null) { 
				szWidth = "width='"+m_width+"'";			
			}
			String szHeight = "";
			if(m_height != null) { 
				szHeight = "height='"+m_height+"'";			
			}
			html.append("<td " + szWidth + " " + szHeight + " colspan=" + m_colspan + " rowspan=" + m_rowspan + " class='TDAroundControl'>\n");
			html.append("<table width=\"100%\" height=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" class=\"TEXTGRIDScrollHeaderTable\">\n");
			html.append("<tr>\n");
			html.append("<td width=\"100%\">\n");
			html.append("<table cellpadding=0 cellspacing=0 width=\"100%\">\n");
			html.append("<tr>\n");
				
				// A textout bound to m_gridDataProp + "SrollStatus" shows the scroll status in the
				// header row, and it takes its own control index from the protocol item.
				SimpleAttributeList textoutAtts = new SimpleAttributeList();
				textoutAtts.addAttribute("valueprop", m_gridDataProp + "SrollStatus");
				textoutAtts.addAttribute("width", "100%");
				textoutAtts.addAttribute("textoutstyle", "border: 0");
				TEXTOUTHandler textoutHandler = new TEXTOUTHandler();
				int iTextoutId =
						m_protocolItem
								.generatePageControlIndex();
				textoutHandler
						.generateHTMLForStartTag(iTextoutId, "textout", textoutAtts,
								rgHandlers, html, m_protocolItem);
				// Its init script goes into m_javaScript rather than into the page script and is
				// emitted later by generateJavaScriptForInit.
				textoutHandler.generateJavaScriptForInit(
						iTextoutId, "textout", m_javaScript);
				textoutHandler.generateHTMLForEndTag("textout", html);			
			
			/*
			 * Generate build in scrolling buttons
			 * 
			 */
			// first page
			m_protocolItem.suppressFurtherCodegenEntries();
			// The four icon handlers run between suspending and resuming codegen entries and XSD
			// property additions; the pair must stay balanced, because resume is only reached
			// after the last icon.
			suspendXSDAddProps(m_protocolItem);

			// The first-page icon calls onFirstPage and shares the onPageUpVis visibility property
			// with the page-up icon, so the two always show and hide together.
			SimpleAttributeList oConvertAtts = new SimpleAttributeList();
			oConvertAtts.addAttribute("image",
					"../HTMLBasedGUI/images/scrollfirstpage.gif");
			oConvertAtts
					.addAttribute("imageinactive",
							"../HTMLBasedGUI/images/scrollfirstpageinactive.gif");
			oConvertAtts.addAttribute("method", m_gridDataProp
					+ ".onFirstPage");
			oConvertAtts.addAttribute("visibleprop", m_gridDataProp
					+ ".onPageUpVis");
			oConvertAtts.addAttribute("valign", "bottom");
			int iConvertPageControlIndex = m_protocolItem
					.generatePageControlIndex();
			ICONHandler convertHandler = new ICONHandler();
			convertHandler.generateHTMLForStartTag(iConvertPageControlIndex,
					"icon", oConvertAtts, rgHandlers, html, m_protocolItem);
			convertHandler.generateJavaScriptForInit(iConvertPageControlIndex,
					"icon", m_javaScript);
			convertHandler.generateHTMLForEndTag("icon", html);
			// A cell holding a non-breaking space in a 3px font puts a small gap between
			// neighbouring icons.
			html.append("<td><span style=\"font-size: 3px\">&nbsp;</span></td>");

			// page up
			oConvertAtts = new SimpleAttributeList();
			oConvertAtts.addAttribute("image",
					"../HTMLBasedGUI/images/scrollpageup.gif");
			oConvertAtts
					.addAttribute("imageinactive",
							"../HTMLBasedGUI/images/scrollpageupinactive.gif");
			oConvertAtts.addAttribute("method", m_gridDataProp
					+ ".onPageUp");
			oConvertAtts.addAttribute("visibleprop", m_gridDataProp
					+ ".onPageUpVis");
			oConvertAtts.addAttribute("valign", "bottom");
			iConvertPageControlIndex = m_protocolItem
					.generatePageControlIndex();
			convertHandler = new ICONHandler();
			convertHandler.generateHTMLForStartTag(iConvertPageControlIndex,
					"icon", oConvertAtts, rgHandlers, html, m_protocolItem);
			convertHandler.generateJavaScriptForInit(iConvertPageControlIndex,
					"icon", m_javaScript);
			convertHandler.generateHTMLForEndTag("icon", html);
			html.append("<td><span style=\"font-size: 3px\">&nbsp;</span></td>");

			// page down
			oConvertAtts = new SimpleAttributeList();
			oConvertAtts.addAttribute("image",
					"../HTMLBasedGUI/images/scrollpagedown.gif");
			oConvertAtts.addAttribute("imageinactive",
					"../HTMLBasedGUI/images/scrollpagedowninactive.gif");
			oConvertAtts.addAttribute("method", m_gridDataProp
					+ ".onPageDown");
			oConvertAtts.addAttribute("visibleprop", m_gridDataProp
					+ ".onPageDownVis");
			oConvertAtts.addAttribute("valign", "bottom");
			iConvertPageControlIndex = m_protocolItem
					.generatePageControlIndex();
			// Kept so that generateJavaScriptForInit can pass it to the client as
			// CASA_pageDownIconId.
			m_pageDownIconId = iConvertPageControlIndex;
			convertHandler = new ICONHandler();
			convertHandler.generateHTMLForStartTag(iConvertPageControlIndex,
					"icon", oConvertAtts, rgHandlers, html, m_protocolItem);
			convertHandler.generateJavaScriptForInit(iConvertPageControlIndex,
					"icon", m_javaScript);
			convertHandler.generateHTMLForEndTag("icon", html);
			html.append("<td><span style=\"font-size: 3px\">&nbsp;</span></td>");

			// last page
			oConvertAtts = new SimpleAttributeList();
			oConvertAtts.addAttribute("image",
					"../HTMLBasedGUI/images/scrolllastpage.gif");
			oConvertAtts
					.addAttribute("imageinactive",
							"../HTMLBasedGUI/images/scrolllastpageinactive.gif");
			oConvertAtts
					.addAttribute("method", m_gridDataProp + ".onLastPage");
			// Last page shares onPageDownVis with page down, just as first page shares onPageUpVis
			// with page up.
			oConvertAtts.addAttribute("visibleprop", m_gridDataProp
					+ ".onPageDownVis");
			oConvertAtts.addAttribute("valign", "bottom");
			iConvertPageControlIndex = m_protocolItem
					.generatePageControlIndex();
			// Kept for CASA_lastPageIconId; it is always set together with m_pageDownIconId.
			m_lastPageIconId = iConvertPageControlIndex;
			convertHandler = new ICONHandler();
			convertHandler.generateHTMLForStartTag(iConvertPageControlIndex,
					"icon", oConvertAtts, rgHandlers, html, m_protocolItem);
			convertHandler.generateJavaScriptForInit(iConvertPageControlIndex,
					"icon", m_javaScript);
			convertHandler.generateHTMLForEndTag("icon", html);
			m_protocolItem.acceptFurtherCodegenEntries();
			resumeXSDAddProps(m_protocolItem);
			// Closes the inner table and the rows of the scroll header; the outer td and header
			// table opened above stay open until generateHTMLForEndTag closes them.
			html.append("</tr>\n");
			html.append("</table>\n");
			html.append("</td>\n");
			html.append("</tr>\n");
			
		}
		
		// Register for XML protocol
		generateXSDForStartTag(m_protocolItem, atts);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.cis.gui.generate.TEXTGRIDSSSHandler#generateJavaScriptForInit
	 * (int, java.lang.String, java.lang.StringBuffer)
	 */
	public void generateJavaScriptForInit(int controlIndex,
			String szParentTagName, StringBuffer javaScript) {
		// The parent writes its init script first, and the lines below add grid-collection
		// settings to the same C_<controlIndex> client object.
		super.generateJavaScriptForInit(controlIndex, szParentTagName,
				javaScript);

		// Example: control index 5 with griddataprop "orders" writes C_5.CASA_griddataprop =
		// 'orders';
		if (m_gridDataProp != null) {
			javaScript
					.append("C_" + controlIndex + ".CASA_griddataprop = '" + m_gridDataProp + "';\n");
		}

		// The one m_selectprop name is preset as both multiSelectProp and selectProp of the
		// collection.
		if (m_gridDataProp != null && m_selectprop != null) {
			m_protocolItem.presetAdapterProperty(m_gridDataProp
					+ ".multiSelectProp", m_selectprop);
		}

		if (m_gridDataProp != null && m_selectprop != null) {
			m_protocolItem.presetAdapterProperty(
					m_gridDataProp + ".selectProp", m_selectprop);
		}

		if (m_gridDataProp != null && m_selectableprop != null) {
			m_protocolItem.presetAdapterProperty(m_gridDataProp
					+ ".selectableProp", m_selectableprop);
		}

		// The load behaviour goes both to the client object and to the collection's
		// onloadBehaviour adapter property.
		if(m_onloadbehaviour!=null) {
			javaScript.append("C_" + controlIndex + ".CASA_onloadbehaviour = '"
					+ m_onloadbehaviour + "';\n");
			m_protocolItem.presetAdapterProperty(m_gridDataProp
					+ ".onloadBehaviour", m_onloadbehaviour);
		}	

		if (m_gridDataProp != null) {
			// Presetting one time info generated from static XML definition
			// for this CIS-GUI tag (what are the names of all columns?)
			// Columns without a property get a "dummy<index>" name
			String[] sColumnInfos = new String[m_columnInfos.size()];
			// Example: columns with properties "name", "" and "price" give
			// {"name","dummy1","price"}; the suffix is the column position, so dummy names never
			// clash.
			for (int i = 0; i < sColumnInfos.length; i++) {
				sColumnInfos[i] = m_columnInfos.elementAt(i).m_property;
				if (sColumnInfos[i] == null || sColumnInfos[i].equals("")) {
					sColumnInfos[i] = "dummy" + i;
				}
			}

			// The same encoded column list is preset twice, once on the collection and once on its
			// sortInfo.
			m_protocolItem
					.presetAdapterProperty(m_gridDataProp
							+ ".originalColumnSequenceAsCSVString",
							CSVManager.encodeString(sColumnInfos));
			m_protocolItem
					.presetAdapterProperty(
							m_gridDataProp + ".sortInfo.originalColumnSequenceAsCSVString",
							CSVManager.encodeString(sColumnInfos));

			// Pass the ids of the page down and last page icons to the client
			if (m_pageDownIconId != -1) {
				// The last-page id is written under the same check as page down, because the start
				// tag always creates both icons together.
				javaScript.append("C_" + controlIndex
						+ ".CASA_pageDownIconId = " + m_pageDownIconId + ";\n");
				javaScript
				.append("C_" + controlIndex + ".CASA_lastPageIconId = "
						+ m_lastPageIconId + ";\n");
			}
		}

		if (m_gridDataProp != null) {
			// Let's set alls sortorders that the GUI developer SPECIFIED
			Vector<String> vItems = new Vector<String>();			
			int iColCount = m_columnInfos.size();
			for (int i = 0; i < iColCount; i++) {
				// A null or "-1" sortorder means the column is not presorted; any other value adds
				// a property/ascending pair. Example: column "price" with sortorder "1" and
				// sortascending "false" adds "price","false". The pairs follow column position,
				// and the sortorder value only filters them, it does not order them.
				String szOneSort = m_columnInfos.get(i).m_sortorder;
				if (szOneSort != null && !szOneSort.equals("-1")) {
					vItems.add(m_columnInfos.elementAt(i).m_property);
					vItems.add(m_columnInfos.elementAt(i).m_sortascending);
				}
			}
			String[] sItems = new String[vItems.size()];
			// The array is sized exactly to vItems, so if no column is presorted an empty array is
			// encoded.
			vItems.copyInto(sItems);
			m_protocolItem.presetAdapterProperty(m_gridDataProp + ".sortInfo.originalSortItemsAsCSVString", CSVManager.encodeString(sItems));
		}

		if (m_gridDataProp != null) {
			// Let's set all group by setting that the GUI developer SPECIFIED
			Vector<String> vItems = new Vector<String>();
			
			int iColCount = m_columnInfos.size();
			for (int i = 0; i < iColCount; i++) {
				String szOneGroupBy = m_columnInfos.get(i).m_groupby;
				// Only an exact lowercase "true" marks a group column, because equals is used here
				// rather than equalsIgnoreCase.
				if (szOneGroupBy != null && szOneGroupBy.equals("true")) {
					vItems.add(m_columnInfos.elementAt(i).m_property);
				}
			}
			String[] sItems = new String[vItems.size()];
			vItems.copyInto(sItems);
			m_protocolItem.presetAdapterProperty(m_gridDataProp + ".originalGroupColumnSequenceAsCSVString", CSVManager.encodeString(sItems));
		}
		// The script of the embedded textout and icon controls comes last, after all of the grid's
		// own settings.
		javaScript.append(m_javaScript);
	}

	public void generateHTMLForEndTag(String tagName, StringBuffer html) {
		// The parent closes the grid markup before the block-scroll wrapper is closed below.
		super.generateHTMLForEndTag(tagName, html);
		generateXSDForEndTag(m_protocolItem); // register for protocol
		// Uses the same test as the start tag, so the closing tags appear only when the wrapper
		// was opened.
		if(m_withblockscrolling != null && m_withblockscrolling.equalsIgnoreCase("true")){
			html.append("</tr>\n");
			html.append("</td>\n");
			html.append("</table>\n");
		}
	}

	private void generateXSDForStartTag(ProtocolItem protocolItem,
			AttributeList atts) {
		// XSD generation is optional: nothing is registered when no handler is found or when it is
		// switched off.
		IXSDGenerationHandler xsdgenHandler =  protocolItem
		.findXSDGenerationHandler();
		if (xsdgenHandler != null) {
			// The handler that is found must be an XSDGenerationAddon, or this cast throws
			// ClassCastException.
			XSDGenerationAddon xsdAddon = (XSDGenerationAddon) xsdgenHandler;
			if (!xsdAddon.isSwitchedOn()) return;
			Map annotations = xsdAddon
					.retrieveAnnotations(atts);
			// Registers the grid property as an array of complex items, with annotations taken
			// from the tag attributes; the focused property is registered as a boolean.
			xsdAddon.addComplexDataArray(protocolItem,
					m_gridDataProp, annotations);
			
			xsdAddon.addTypedData(
					protocolItem, m_gridfocusedprop, "xs:boolean");
		}
	}

	private void generateXSDForEndTag(ProtocolItem protocolItem) {
		IXSDGenerationHandler xsdgenHandler =  protocolItem
		.findXSDGenerationHandler();
		if (xsdgenHandler != null) {
			XSDGenerationAddon xsdAddon = (XSDGenerationAddon) xsdgenHandler;
			if (!xsdAddon.isSwitchedOn()) return;
			xsdAddon.addBoolOrStringSubData(protocolItem,
					m_gridDataProp, m_selectprop);
			xsdAddon.addBoolOrStringSubData(protocolItem,
					m_gridDataProp, m_selectableprop);
			
			// Custom for TextGridFocused
			xsdAddon.addBoolOrStringSubData(protocolItem,
					m_gridDataProp, m_focusedprop);

			xsdAddon.addTypedData(protocolItem,
					m_singleselectprop, "xs:boolean");
			xsdAddon.addTypedData(protocolItem,
					m_cursormgtprop, "xs:int");
			
			// Each column adds its per-item sub-properties under m_gridDataProp, and adds its
			// grid-wide titles, aligns, tooltips, proprefs, sort titles, widths and link methods
			// as simple data.
			for (Enumeration e = m_columnInfos.elements(); e
					.hasMoreElements();) {
				TEXTGRIDHandler.ColumnInfo colInfo = (TEXTGRIDHandler.ColumnInfo) e.nextElement();
				xsdAddon.addSubData(protocolItem,
						m_gridDataProp, colInfo.m_property,
						colInfo.m_xsdDataType, null,
						colInfo.m_annotations);

				xsdAddon.addSubData(
						protocolItem, m_gridDataProp,
						colInfo.m_textstyleprop);
				xsdAddon.addSubData(
						protocolItem, m_gridDataProp,
						colInfo.m_textclassprop);
				xsdAddon.addSubData(
						protocolItem, m_gridDataProp,
						colInfo.m_imageprop);
				xsdAddon.addSubData(protocolItem,
						m_gridDataProp,
						colInfo.m_backgroundsprop);
				xsdAddon.addSubData(protocolItem,
						m_gridDataProp, colInfo.m_cellImageprop);
				xsdAddon.addSubData(protocolItem,
						m_gridDataProp,
						colInfo.m_cellTooltipTitleProp);
				xsdAddon.addSubData(protocolItem,
						m_gridDataProp,
						colInfo.m_celltitleprop);

				xsdAddon.addSubData(protocolItem,
						m_gridDataProp,
						colInfo.m_celllinkmethodprop);
				// A column link method becomes a method of the collection, for example
				// "orders.onLink" for link method "onLink".
				if (colInfo.m_linkmethod != null) {
					xsdAddon.addMethod(protocolItem,
							m_gridDataProp + "."
									+ colInfo.m_linkmethod);
				}
				xsdAddon.addSubData(protocolItem,
						m_gridDataProp, colInfo.m_valuesprop,
						null, null, colInfo.m_annotations);
				xsdAddon.addSubData(
						protocolItem,
						m_gridDataProp,
						colInfo.m_celllinkmethodsprop);

				xsdAddon.addSimpleData(
						protocolItem, colInfo.m_titlesprop);
				xsdAddon.addSimpleData(
						protocolItem, colInfo.m_alignsprop);
				xsdAddon.addSimpleData(protocolItem,
						colInfo.m_tooltiptitlesprop);
				xsdAddon.addSimpleData(protocolItem,
						colInfo.m_proprefsprop);

				// Preset proprefs, values and widths as initial data values
				if (colInfo.m_valuesprop != null
						&& colInfo.m_proprefsprop != null) {
					String szProprefsProp = colInfo.m_proprefsprop.trim();
					String szValuesProp = colInfo.m_valuesprop.trim();
					if (szProprefsProp.length() > 0
							&& szValuesProp.length() > 0) {
						xsdAddon.addInitialDataValue(
								protocolItem,
								m_gridDataProp,
								"proprefsprop",
								szProprefsProp);
						xsdAddon.addInitialDataValue(
								protocolItem,
								m_gridDataProp,
								"valuesprop",
								szValuesProp);
						if (colInfo.m_widthsprop != null
								&& colInfo.m_withgridcolheaders != null
								&& "TRUE"
										.equalsIgnoreCase(colInfo.m_withgridcolheaders)) {
							String szWidthsProp = colInfo.m_widthsprop
									.trim();
							if (szWidthsProp.length() > 0) {
								xsdAddon
										.addInitialDataValue(
												protocolItem,
												m_gridDataProp,
												"widthsprop",
												szWidthsProp);
							}
						}
					}
				}

				xsdAddon.addSimpleData(protocolItem,
						colInfo.m_sorttitlesprop);
				xsdAddon.addSimpleData(protocolItem,
						colInfo.m_widthsprop);
				xsdAddon.addSimpleData(protocolItem,
						colInfo.m_linkmethodsprop);
				
				// A valid mask with a non-empty em string is stored as the initial value "EM" of
				// the column sub-property, for example "orders.price". An invalid mask is reported
				// as an editmask layout problem when admin layout warnings are on, and as an error
				// message otherwise.
				if (colInfo.m_editMask != null) {
					if (colInfo.m_editMask.isValid()) {
						if (colInfo.m_editMask.getEm() != null) {
							if (colInfo.m_editMask.getEm().length() > 0) {
								xsdAddon.addInitialDataValue(
										protocolItem,
										m_gridDataProp + "."
												+ colInfo.m_property,
										"EM",
										"" + colInfo.m_editMask.getEm());
							}
						}
					} else {
						if (protocolItem.isAdminLayoutWarnings())
							protocolItem.addMessage4Problem(
									Protocol.CIS_EDITMASK,
									"Invalid numeric edit mask");
						else
							protocolItem.addMessage(new Message(
									Message.TYPE_ERROR,
									"Invalid numeric edit mask."));
					}
				}
			}
			// Selection, click, double-click and context-menu methods are registered; the
			// collection's reactOnContextMenuRequest is always added under the grid prefix.
			xsdAddon.addMethod(protocolItem,
					m_directselectmethod);
			xsdAddon.addMethod(protocolItem,
					m_onclickmethod);
			xsdAddon.addMethod(protocolItem,
					m_ondblclickmethod);
			xsdAddon
					.addMethod(protocolItem,
							m_gridDataProp
									+ ".reactOnContextMenuRequest");
			xsdAddon.addMethod(protocolItem,
					m_oncontextmenumethod);

			// Add the control info to a "sss"-controlinfo
			xsdAddon.addSSSInfo(protocolItem,
					m_gridDataProp);

			// Add the control info to a "sssset"-controlinfo
			xsdAddon.addSSSSelectAll(protocolItem,
					m_gridDataProp);

			// Add the control info to a "sortinfo"-controlinfo
			xsdAddon.addSortInfo(protocolItem,
					m_gridDataProp);

			// Register the control info class of the grid data
			xsdAddon.addControlInfoClass(
					protocolItem, m_gridDataProp,
					NDOTEXTGRIDCollection.class);

			// Only a "true" setting, in any case, is stored as the removeemptylines initial value.
			if ("true".equalsIgnoreCase(m_removeemptylines)) {
				xsdAddon.addInitialDataValue(protocolItem,
						m_gridDataProp, "removeemptylines",
						m_removeemptylines);
			}

			// Generate XSD for the XCIDATADEF definitions of the grid
			Set keys = m_datadefs.keySet();
			// The data prop of each XCIDATADEF item is overwritten with the grid prefix before its
			// XSD is generated, so key "detail" becomes "orders.detail"; this changes the item
			// held in m_datadefs itself.
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String szKey = (String) it.next();
				XCIDATADEFHandler.XCIDATADEFItem datadefitem = (XCIDATADEFHandler.XCIDATADEFItem) m_datadefs
						.get(szKey);
				// Hard compute data prop including CSI_GridData prop + "."
				datadefitem.m_dataprop = m_gridDataProp + "." + szKey;
				XCIDATADEFHandler.generateXSD(
						protocolItem, datadefitem);
			}
		}
	}

	/**
	 * Unlike the generate methods, this does not check isSwitchedOn; it only needs a handler to be
	 * present, and it is paired with resumeXSDAddProps around the icon generation.
	 */
	private void suspendXSDAddProps(ProtocolItem protocolItem) {
		IXSDGenerationHandler xsdgenHandler =  protocolItem
		.findXSDGenerationHandler();
		if (xsdgenHandler != null) {
			XSDGenerationAddon xsdAddon = (XSDGenerationAddon) xsdgenHandler;
			xsdAddon.suspendAddProps();
		}
	}

	/**
	 * Counterpart of suspendXSDAddProps, calling resumeAdd on the same handler; it does nothing
	 * when no XSD handler is found.
	 */
	private void resumeXSDAddProps(ProtocolItem protocolItem) {
		IXSDGenerationHandler xsdgenHandler =  protocolItem
		.findXSDGenerationHandler();
		if (xsdgenHandler != null) {
			XSDGenerationAddon xsdAddon = (XSDGenerationAddon) xsdgenHandler;
			xsdAddon.resumeAdd();
		}
	}
}
