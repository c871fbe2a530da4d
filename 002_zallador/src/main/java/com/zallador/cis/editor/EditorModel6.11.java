package com.zallador.cis.editor;

import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.server.Adapter;

public class EditorModel6 extends Adapter implements IEditor,IEditorConfigListener,IControlWizardOpener,IEditorHistory,IExtensionPoint {

	/**
	 * Gate for setProposalAttributeValues. Only that method reads or resets it in this class, and
	 * it resets the flag at its start.
	 */
	boolean m_isNewNode = false;

	// Sets default attributes and adds child nodes to a newly proposed editor node, based on its tag name.
	public void setProposalAttributeValues(NodeInfo6 ni6) {
		// Does nothing unless m_isNewNode was set, and clears the flag before any child is added.
		// So each time the flag is set, the defaults below are applied to one node only, and later
		// calls return at once until the flag is set again.
		if (!m_isNewNode)
			return;
		m_isNewNode = false;
		// The blocks are independent ifs, not else-if, so a tag matching several tests gets every
		// matching block. The blocks down to vsplit match whole names ignoring case.
		if (ni6.getTagName().equalsIgnoreCase("button")) {
			// setAttributeIfNull keeps values already on the node, so these are defaults only.
			ni6.setAttributeIfNull("name", "Button");
		}
		// This block and the button-icon blocks set "name", which only matches the exact tag
		// "button" case-insensitively. "bmobile:button" gets its own block here.
		if (ni6.getTagName().equalsIgnoreCase("bmobile:button")) {
			ni6.setAttributeIfNull("name", "Button");
			ni6.setAttributeIfNull("styleclasses", "btn-default");
		}
		if (ni6.getTagName().equalsIgnoreCase("bmobile:col")) {
			ni6.setAttributeIfNull("styleclasses", "col");
		}
		if (ni6.getTagName().equalsIgnoreCase("clienttree")) {
			ni6.setAttributeIfNull("treecollectionprop", "treeCollection");
			ni6.setAttributeIfNull("height", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("colarea")) {
			ni6.setAttributeIfNull("name", "Colarea");
		}
		if (ni6.getTagName().equalsIgnoreCase("coltable0")) {
			ni6.setAttributeIfNull("width", "100");
			ni6.setAttributeIfNull("takefullheight", "true");
		}
		if (ni6.getTagName().equalsIgnoreCase("coldynavis")) {
			ni6.setAttributeIfNull("width", "100");
			ni6.setAttributeIfNull("takefullheight", "true");
		}
		if (ni6.getTagName().equalsIgnoreCase("gridcolheader")) {
			ni6.setAttributeIfNull("width", "100");
			ni6.setAttributeIfNull("name", "colheader");
		}

		if (ni6.getTagName().equalsIgnoreCase("hline")) {
			ni6.setAttributeIfNull("height", "5");
		}
		if (ni6.getTagName().equalsIgnoreCase("hsplit")) {
			ni6.setOpened(1);
			addSubnodeForProposal(ni6, "splitcell");
			addSubnodeForProposal(ni6, "splitcell");
		}
		if (ni6.getTagName().equalsIgnoreCase("label")) {
			ni6.setAttributeIfNull("name", "Label");
		}
		if (ni6.getTagName().equalsIgnoreCase("menu")) {
			ni6.setAttributeIfNull("width", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("methodlink")) {
			ni6.setAttributeIfNull("width", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowabsarea")) {
			ni6.setAttributeIfNull("height", "50");
			ni6.setAttributeIfNull("width", "100%");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowarea")) {
			ni6.setAttributeIfNull("name", "Rowarea");
		}

		if (ni6.getTagName().equalsIgnoreCase("rowareawithheader")) {
			ni6.setOpened(1);
			// Builds a header with an edit icon, a 6-wide spacer and a remove icon, then a body
			// with one label and field row. hicon is reused for the second icon.
			NodeInfo6 header = addSubnodeForProposal(ni6, "rowareaheader");
			header.setAttributeIfNull("name", "Rowarea");
			NodeInfo6 hicon = addSubnodeForProposal(header, "icon");
			hicon.setAttributeIfNull("image", "../HTMLBasedGUI/images/edit.gif");
			hicon.setAttributeIfNull("valign", "middle");
			NodeInfo6 hideli = addSubnodeForProposal(header, "hdist");
			hideli.setAttributeIfNull("width", "6");
			hicon = addSubnodeForProposal(header, "icon");
			hicon.setAttributeIfNull("image", "../HTMLBasedGUI/images/remove.gif");
			hicon.setAttributeIfNull("valign", "middle");
			NodeInfo6 body = addSubnodeForProposal(ni6, "rowareabody");
			NodeInfo6 itr = addSubnodeForProposal(body, "itr");
			NodeInfo6 label = addSubnodeForProposal(itr, "label");
			label.setAttributeIfNull("name", "Label");
			label.setAttributeIfNull("width", "100");
			NodeInfo6 flddummy = addSubnodeForProposal(itr, "field");
			flddummy.setAttributeIfNull("valueprop", "dummy");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowdiv")) {
			ni6.setAttributeIfNull("height", "100");
			ni6.setAttributeIfNull("style", "background-color: #E0E0E0");
			ni6.setOpened(1);
			// Inner div sits 10,10 inside the 100-high outer div, with size 50x50 and zindex 1, in
			// a darker grey than the outer div.
			NodeInfo6 inner = addSubnodeForProposal(ni6, "innerdiv");
			inner.setAttributeIfNull("width", "50");
			inner.setAttributeIfNull("height", "50");
			inner.setAttributeIfNull("left", "10");
			inner.setAttributeIfNull("top", "10");
			inner.setAttributeIfNull("zindex", "1");
			inner.setAttributeIfNull("style", "background-color: #C0C0C0");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowdynavis")) {
			ni6.setAttributeIfNull("height", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowscrollarea")) {
			ni6.setAttributeIfNull("height", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowtable0")) {
			ni6.setAttributeIfNull("height", "100");
		}

		if (ni6.getTagName().equalsIgnoreCase("rowtablearea2")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("rowcount", "5");
			ni6.setAttributeIfNull("firstrowcolwidths", "true");
			ni6.setOpened(1);
			NodeInfo6 table = ni6;
			// The header cell's propref and the selector's valueprop both name "selected", as does
			// the str row. Renaming one means renaming all, or the header column no longer lines
			// up with the selector.
			NodeInfo6 tr = addSubnodeForProposal(table, "tr"); // row for column headers
			NodeInfo6 gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("propref", "selected");
			gridcolheader.setAttributeIfNull("width", "30");
			// An empty name leaves the 30-wide selector column header blank.
			gridcolheader.setAttributeIfNull("name", "");
			NodeInfo6 repeat = addSubnodeForProposal(table, "repeat");
			NodeInfo6 tr2 = addSubnodeForProposal(repeat, "str");
			tr2.setAttributeIfNull("valueprop", "selected");
			NodeInfo6 selector= addSubnodeForProposal(tr2, "selector");
			selector.setAttributeIfNull("valueprop", "selected");
		}

		if (ni6.getTagName().equalsIgnoreCase("rowtablearea2withbars")) {
			NodeInfo6 iconbarline, iconbar, icon;
			iconbarline = addSubnodeForProposal(ni6, "iconbarline");
			iconbar = addSubnodeForProposal(iconbarline, "iconbar");
			addSubnodeForProposal(iconbar, "toclipboardicon");
			icon= addSubnodeForProposal(iconbar, "toclipboardicon");
			icon.setAttributeIfNull("selectedonly", "true");
			addSubnodeForProposal(iconbar, "tofileicon");
			icon= addSubnodeForProposal(iconbar, "tofileicon");
			icon.setAttributeIfNull("selectedonly", "true");
			addSubnodeForProposal(iconbar, "iconseparator");
			icon= addSubnodeForProposal(iconbar, "exportheaderstoggle");
			icon.setAttributeIfNull("valueprop", "exportcolheaders");
			// the nested table gets its own proposal defaults
			m_isNewNode = true;
			addSubnodeForProposal(ni6, "rowtablearea2");
		}

		if (ni6.getTagName().equalsIgnoreCase("rowtablearea3")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("rowcount", "5");
			ni6.setAttributeIfNull("firstrowcolwidths", "true");
			ni6.setOpened(1);
			NodeInfo6 table = ni6;
			// The header row (selector header, gridcolheader3, hdist) mirrors the data row
			// (selector, field3, hdist), so both rows have three cells.
			NodeInfo6 tr = addSubnodeForProposal(table, "tr3"); // row for column headers
			NodeInfo6 gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("propref", "selected");
			gridcolheader.setAttributeIfNull("width", "30");
			gridcolheader.setAttributeIfNull("name", "");
			// Width and name come from the properties colwidth and colname rather than fixed
			// values.
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader3");
			gridcolheader.setAttributeIfNull("widthprop", "colwidth");
			gridcolheader.setAttributeIfNull("nameprop", "colname");
			addSubnodeForProposal(tr, "hdist");
			NodeInfo6 repeat = addSubnodeForProposal(table, "repeat3");
			NodeInfo6 tr2 = addSubnodeForProposal(repeat, "str3");
			tr2.setAttributeIfNull("valueprop", "selected");
			NodeInfo6 selector= addSubnodeForProposal(tr2, "selector");
			selector.setAttributeIfNull("valueprop", "selected");
			addSubnodeForProposal(tr2, "field3");
			addSubnodeForProposal(tr2, "hdist").setAttributeIfNull("width", "100%");
		}
		if (ni6.getTagName().equalsIgnoreCase("mgdgrid")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("rowcount", "5");
			ni6.setAttributeIfNull("firstrowcolwidths", "true");
			ni6.setOpened(1);
			NodeInfo6 table = ni6;
			// The function bar goes before the header row, so its rowinsert is outside the
			// repeated rows.
			NodeInfo6 functions = addSubnodeForProposal(table, "mgdfunctions");
			addSubnodeForProposal(functions, "rowinsert");
			NodeInfo6 tr = addSubnodeForProposal(table, "tr"); // row for column headers
			// Five headers plus hdist match the five cells plus hdist in the str row below. The
			// order is selector, firstName, lastName, rowcopy, rowdelete, and the header proprefs
			// name the same properties as the field valueprops. The two 50% columns share the
			// width left after the three 25-wide columns.
			NodeInfo6 gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "25");
			// A single space, not an empty string, is the name of the icon column headers.
			gridcolheader.setAttributeIfNull("name", " ");
			gridcolheader.setAttributeIfNull("propref", "selected");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "50%");
			gridcolheader.setAttributeIfNull("name", "First Name");
			gridcolheader.setAttributeIfNull("propref", "firstName");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "50%");
			gridcolheader.setAttributeIfNull("name", "Last Name");
			gridcolheader.setAttributeIfNull("propref", "lastName");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "25");
			gridcolheader.setAttributeIfNull("name", " ");
			gridcolheader.setAttributeIfNull("propref", "copyable");
			gridcolheader= addSubnodeForProposal(tr, "gridcolheader");
			gridcolheader.setAttributeIfNull("width", "25");
			gridcolheader.setAttributeIfNull("name", " ");
			gridcolheader.setAttributeIfNull("propref", "deletable");
			addSubnodeForProposal(tr, "hdist");
			NodeInfo6 repeat = addSubnodeForProposal(table, "repeat");
			NodeInfo6 tr2 = addSubnodeForProposal(repeat, "str");
			tr2.setAttributeIfNull("valueprop", "selected");
			NodeInfo6 selector= addSubnodeForProposal(tr2, "selector");
			selector.setAttributeIfNull("valueprop", "selected");
			NodeInfo6 f1 = addSubnodeForProposal(tr2, "field");
			f1.setAttributeIfNull("valueprop", "firstName");
			f1.setAttributeIfNull("width", "100%");
			f1.setAttributeIfNull("noborder", "true");
			f1.setAttributeIfNull("transparentbackground", "true");
			NodeInfo6 f2 = addSubnodeForProposal(tr2, "field");
			f2.setAttributeIfNull("valueprop", "lastName");
			f2.setAttributeIfNull("width", "100%");
			f2.setAttributeIfNull("noborder", "true");
			f2.setAttributeIfNull("transparentbackground", "true");
			addSubnodeForProposal(tr2, "rowcopy");
			addSubnodeForProposal(tr2, "rowdelete");
			addSubnodeForProposal(tr2, "hdist");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowtabsubpages")) {
			ni6.setAttributeIfNull("height", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("subcispage")) {
			ni6.setAttributeIfNull("height", "50");
			ni6.setAttributeIfNull("width", "100%");
		}
		if (ni6.getTagName().equalsIgnoreCase("subpage")) {
			ni6.setAttributeIfNull("height", "50");
			ni6.setAttributeIfNull("width", "100%");
		}
		if (ni6.getTagName().equalsIgnoreCase("rowtabarea") || ni6.getTagName().equalsIgnoreCase("coltabarea") ) {
			// page1 and the tab page id must be the same value, "idPage1", so the first tab shows
			// this page.
			ni6.setAttributeIfNull("name1", "Page1");
			ni6.setAttributeIfNull("page1", "idPage1");
			ni6.setOpened(1);
			NodeInfo6 tabpage = addSubnodeForProposal(ni6, "tabpage");
			tabpage.setAttributeIfNull("takefullheight", "true");
			tabpage.setAttributeIfNull("id", "idPage1");
		}
		if (ni6.getTagName().equalsIgnoreCase("textgrid2")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("width", "100%");
			ni6.setAttributeIfNull("selectprop", "selected");
			ni6.setAttributeIfNull("height", "150");
			// The column's property "column" is the per-line field read from the "lines"
			// collection.
			NodeInfo6 column = addSubnodeForProposal(ni6, "column");
			column.setAttributeIfNull("name", "Column Text");
			column.setAttributeIfNull("width", "100");
			column.setAttributeIfNull("property", "column");
		}
		if (ni6.getTagName().equalsIgnoreCase("textgridsss2")) {
			ni6.setAttributeIfNull("griddataprop", "lines");
			ni6.setAttributeIfNull("width", "100%");
			ni6.setAttributeIfNull("selectprop", "selected");
			ni6.setAttributeIfNull("rowcount", "10");
			NodeInfo6 column = addSubnodeForProposal(ni6, "column");
			column.setAttributeIfNull("name", "Column Text");
			column.setAttributeIfNull("width", "100");
			column.setAttributeIfNull("property", "column");
		}
		if (ni6.getTagName().equalsIgnoreCase("treenode3")) {
			ni6.setAttributeIfNull("width", "100");
		}
		if (ni6.getTagName().equalsIgnoreCase("vsplit")) {
			ni6.setOpened(1);
		}
		// From here on, tags match by a case-sensitive suffix, so prefixed names such as
		// "bmobile:intmodal" match. Any other tag ending the same way gets these defaults too.
		if (ni6.getTagName().endsWith("intmodal")) {
			ni6.setAttributeIfNull("modalsize", "modal-sm");
			ni6.setAttributeIfNull("valueprop", "intmodal");
			// Header, body and footer are added in that order. The footer button's method
			// "modal:close" closes the modal.
			NodeInfo6 modalheader = addSubnodeForProposal(ni6, "bmobile:intmodalheader");
			modalheader.setAttributeIfNull("htmlheading", "h4");
			modalheader.setAttributeIfNull("name", "Modal Header");
			NodeInfo6 modalbody = addSubnodeForProposal(ni6, "bmobile:intmodalbody");
			NodeInfo6 modalcontainer = addSubnodeForProposal(modalbody, "bmobile:container");
			modalcontainer.setAttributeIfNull("takefullwidth", "true");
			NodeInfo6 modalfooter = addSubnodeForProposal(ni6, "bmobile:intmodalfooter");
			NodeInfo6 modalfooterbutton = addSubnodeForProposal(modalfooter, "bmobile:button");
			modalfooterbutton.setAttributeIfNull("name", "Close");
			modalfooterbutton.setAttributeIfNull("styleclasses", "btn-default");
			modalfooterbutton.setAttributeIfNull("method", "modal:close");
		}
		// "bmobile:simplegrid" does not end with "bmobile:grid", so it does not also get the block
		// below.
		if (ni6.getTagName().endsWith("bmobile:simplegrid")) {
			ni6.setAttributeIfNull("gridprop", "gridlines");
			ni6.setAttributeIfNull("width", "100%");
			NodeInfo6 simpleheaderrow = addSubnodeForProposal(ni6, "bmobile:simpleheaderrow");
			NodeInfo6 simpleheadercol = addSubnodeForProposal(simpleheaderrow, "bmobile:simpleheadercol");
			simpleheadercol.setAttributeIfNull("name", "Column 1");
			NodeInfo6 simplerow = addSubnodeForProposal(ni6, "bmobile:simplerow");
			NodeInfo6 simplecol = addSubnodeForProposal(simplerow, "bmobile:simplecol");
			// One header column and one data column, both for "column", so a changed column count
			// has to change both rows.
			simplecol.setAttributeIfNull("colprop", "column");
		}
		if (ni6.getTagName().endsWith("bmobile:grid")) {
			ni6.setAttributeIfNull("gridprop", "gridlines");
			ni6.setAttributeIfNull("styleclasses", "table-sm");
			ni6.setAttributeIfNull("rowcount", "10");
			NodeInfo6 gridheaderrow = addSubnodeForProposal(ni6, "bmobile:gridheaderrow");
			// The 30px selector header matches the bmobile:selector cell that opens each repeated
			// gridrow.
			NodeInfo6 selectoricons = addSubnodeForProposal(gridheaderrow, "bmobile:selectoricons");
			selectoricons.setAttributeIfNull("resizable", "false");
			selectoricons.setAttributeIfNull("style", "width:30px;");
			NodeInfo6 gridheader = addSubnodeForProposal(gridheaderrow, "bmobile:gridheader");
			gridheader.setAttributeIfNull("name", "Column 1");
			NodeInfo6 repeat = addSubnodeForProposal(ni6, "repeat");
			NodeInfo6 gridrow = addSubnodeForProposal(repeat, "bmobile:gridrow");
			addSubnodeForProposal(gridrow, "bmobile:selector");
			NodeInfo6 ffield = addSubnodeForProposal(gridrow, "bmobile:ffield");
			ffield.setAttributeIfNull("valueprop", "column1");
			ffield.setAttributeIfNull("styleclasses", "border-0 bg-transparent");
		}
		if (ni6.getTagName().endsWith("tabpane")) {
			ni6.setAttributeIfNull("height", "90vh");
			ni6.setAttributeIfNull("navmode", "nav-pills");
			// "bmobile:verticaltabpane" also passes the outer tabpane test, so it gets height and
			// navmode plus these column classes. At md width, 2 + 10 columns fill the 12-column
			// grid, and below md, 4 + 8 do.
			if (ni6.getTagName().endsWith("verticaltabpane")) {
				ni6.setAttributeIfNull("navcolstyleclasses", "col-4 col-md-2");
				ni6.setAttributeIfNull("panecolstyleclasses", "col-8 col-md-10");
			}
			NodeInfo6 tab = addSubnodeForProposal(ni6, "bmobile:tab");
			tab.setAttributeIfNull("name", "Tab Name");
			tab.setAttributeIfNull("styleclasses", "h-100");
			NodeInfo6 tabcontainer = addSubnodeForProposal(tab, "bmobile:container");
			tabcontainer.setAttributeIfNull("takefullheight", "true");
			tabcontainer.setAttributeIfNull("takefullwidth", "true");
		}
		// Matches any tag ending in "card". The card defaults include a header, a body with h4
		// name and h6 subname, and a footer.
		if (ni6.getTagName().endsWith("card")) {
			ni6.setAttributeIfNull("styleclasses", "text-center");
			NodeInfo6 cardheader = addSubnodeForProposal(ni6, "bmobile:cardheader");
			cardheader.setAttributeIfNull("name", "Card Header");
			NodeInfo6 cardbody = addSubnodeForProposal(ni6, "bmobile:cardbody");
			cardbody.setAttributeIfNull("name", "Card Name");
			cardbody.setAttributeIfNull("namehtmlheading", "h4");
			cardbody.setAttributeIfNull("subname", "Card Subname");
			cardbody.setAttributeIfNull("subnamehtmlheading", "h6");
			cardbody.setAttributeIfNull("text", "Some card text");
			NodeInfo6 cardfooter = addSubnodeForProposal(ni6, "bmobile:cardfooter");
			cardfooter.setAttributeIfNull("name", "Card Footer");
		}
		// Matches any tag ending in "panel". The header text names the style class set on the line
		// above, so change both together.
		if (ni6.getTagName().endsWith("panel")) {
			ni6.setAttributeIfNull("styleclasses", "panel-primary");
			NodeInfo6 panelheader = addSubnodeForProposal(ni6, "bmobile:panelheader");
			panelheader.setAttributeIfNull("name", "Panel with style panel-primary");
			NodeInfo6 panelbody = addSubnodeForProposal(ni6, "bmobile:panelbody");
			addSubnodeForProposal(panelbody, "bmobile:row");
		}
		if (ni6.getTagName().endsWith("mediaupload")) {
			ni6.setAttributeIfNull("valueprop", "mediaupload");
			NodeInfo6 bmobilerow = addSubnodeForProposal(ni6, "bmobile:row");
			NodeInfo6 bmobilecol_btn = addSubnodeForProposal(bmobilerow, "bmobile:col");
			// At md width, the button column (md-2) and the preview column (md-10) fill the
			// 12-column grid. Below sm, the buttons take 6 of 12 and the preview wraps to a full
			// row.
			bmobilecol_btn.setAttributeIfNull("styleclasses", "col-6 col-sm-4 col-md-2 btn-group-vertical");
			NodeInfo6 bmobilebtn_preview = addSubnodeForProposal(bmobilecol_btn, "bmobile:mediapreviewbutton");
			bmobilebtn_preview.setAttributeIfNull("styleclasses", "btn-primary");
			bmobilebtn_preview.setAttributeIfNull("name", "Preview");
			NodeInfo6 bmobilebtn_upload = addSubnodeForProposal(bmobilecol_btn, "bmobile:mediauploadbutton");
			bmobilebtn_upload.setAttributeIfNull("type", "submit");
			bmobilebtn_upload.setAttributeIfNull("styleclasses", "btn-primary");
			bmobilebtn_upload.setAttributeIfNull("name", "Upload");
			NodeInfo6 bmobilevdist = addSubnodeForProposal(bmobilecol_btn, "bmobile:vdist");
			bmobilevdist.setAttributeIfNull("styleclasses", "mt-2");
			NodeInfo6 bmobilecol_preview = addSubnodeForProposal(bmobilerow, "bmobile:col");
			bmobilecol_preview.setAttributeIfNull("styleclasses", "col-12 col-md-10");
			NodeInfo6 bmobilerow_preview = addSubnodeForProposal(bmobilecol_preview, "bmobile:row");
			NodeInfo6 bmobile_preview = addSubnodeForProposal(bmobilerow_preview, "bmobile:mediapreview");
			bmobile_preview.setAttributeIfNull("aspectratio", "16by9");
			// A second row below the upload row holds the video, using the same 16by9 ratio as the
			// preview.
			bmobilerow = addSubnodeForProposal(ni6, "bmobile:row");
			NodeInfo6 bmobilevideo = addSubnodeForProposal(bmobilerow, "bmobile:video");
			bmobilevideo.setAttributeIfNull("aspectratio", "16by9");
			bmobilevideo.setAttributeIfNull("videocontrols", "true");
		}
		// Same layout as mediaupload, with image buttons and preview and no video row.
		if (ni6.getTagName().endsWith("imagefileupload")) {
			ni6.setAttributeIfNull("valueprop", "imagefileupload");
			NodeInfo6 bmobilerow = addSubnodeForProposal(ni6, "bmobile:row");
			NodeInfo6 bmobilecol_btn = addSubnodeForProposal(bmobilerow, "bmobile:col");
			bmobilecol_btn.setAttributeIfNull("styleclasses", "col-6 col-sm-4 col-md-2 btn-group-vertical");
			NodeInfo6 bmobilebtn_preview = addSubnodeForProposal(bmobilecol_btn, "bmobile:imagepreviewbutton");
			bmobilebtn_preview.setAttributeIfNull("styleclasses", "btn-primary");
			bmobilebtn_preview.setAttributeIfNull("name", "Preview");
			NodeInfo6 bmobilebtn_upload = addSubnodeForProposal(bmobilecol_btn, "bmobile:imageuploadbutton");
			bmobilebtn_upload.setAttributeIfNull("type", "submit");
			bmobilebtn_upload.setAttributeIfNull("styleclasses", "btn-primary");
			bmobilebtn_upload.setAttributeIfNull("name", "Upload");
			NodeInfo6 bmobilevdist = addSubnodeForProposal(bmobilecol_btn, "bmobile:vdist");
			bmobilevdist.setAttributeIfNull("styleclasses", "mt-2");
			NodeInfo6 bmobilecol_preview = addSubnodeForProposal(bmobilerow, "bmobile:col");
			bmobilecol_preview.setAttributeIfNull("styleclasses", "col-12 col-md-10");
			NodeInfo6 bmobilerow_preview = addSubnodeForProposal(bmobilecol_preview, "bmobile:row");
			NodeInfo6 bmobile_preview = addSubnodeForProposal(bmobilerow_preview, "bmobile:imagepreview");
			bmobile_preview.setAttributeIfNull("previewstyleclasses", "col");
		}
		// "bmobile:accordionitem" and "bmobile:accordionheader" do not end with "accordion", so
		// each matches only its own block. The header defaults are repeated in three blocks and
		// must be changed together.
		if (ni6.getTagName().endsWith("accordion")) {
			NodeInfo6 item = addSubnodeForProposal(ni6, "bmobile:accordionitem");
			NodeInfo6 header = addSubnodeForProposal(item, "bmobile:accordionheader");
			header.setAttributeIfNull("name", "Accordion Header");
			header.setAttributeIfNull("badgestyleclasses", "text-bg-primary ms-2");
			header.setAttributeIfNull("iconfontstyleclasses", "me-2");
			header.setAttributeIfNull("iconstyleclasses", "me-2");
			addSubnodeForProposal(item, "bmobile:accordionbody");
		}
		if (ni6.getTagName().endsWith("accordionitem")) {
			NodeInfo6 header = addSubnodeForProposal(ni6, "bmobile:accordionheader");
			header.setAttributeIfNull("name", "Accordion Header");
			header.setAttributeIfNull("badgestyleclasses", "text-bg-primary ms-2");
			header.setAttributeIfNull("iconfontstyleclasses", "me-2");
			header.setAttributeIfNull("iconstyleclasses", "me-2");
			addSubnodeForProposal(ni6, "bmobile:accordionbody");
		}
		if (ni6.getTagName().endsWith("accordionheader")) {
			ni6.setAttributeIfNull("name", "Accordion Header");
			ni6.setAttributeIfNull("badgestyleclasses", "text-bg-primary ms-2");
			ni6.setAttributeIfNull("iconfontstyleclasses", "me-2");
			ni6.setAttributeIfNull("iconstyleclasses", "me-2");
		}
		if (ni6.getTagName().endsWith("offcanvas")) {
			// Unlike the other defaults, this always writes "left", replacing any position the
			// node already has.
			ni6.setAttribute("position", "left");
			NodeInfo6 header = addSubnodeForProposal(ni6, "bmobile:offcanvasheader");
			header.setAttributeIfNull("name", "Sliding Panel");
			NodeInfo6 body = addSubnodeForProposal(ni6, "bmobile:offcanvasbody");
			addSubnodeForProposal(body, "bmobile:container");
		}
		// Same header name as the one the offcanvas block gives its header, so keep the two in
		// step.
		if (ni6.getTagName().endsWith("offcanvasheader")) {
			ni6.setAttributeIfNull("name", "Sliding Panel");
		}
		if (ni6.getTagName().endsWith("offcanvasbody")) {
			addSubnodeForProposal(ni6, "bmobile:container");
		}
		if (ni6.getTagName().endsWith("navmenu2")) {
			ni6.setAttributeIfNull("valueprop", "mymenu");
		}
	}

}
