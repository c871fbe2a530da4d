/*
 * Drives the control models of ControlsAdapter through request round trips on the demo controls
 * page and checks the property values each answer carries. Every test opens its own session id
 * with an init request. The later requests in a test act on the server-side state that the earlier
 * ones left, so their order matters. Item lists are read back as comma-joined property values, for
 * example the tree texts A,A1,A2,B. The two static load counters of ControlsAdapter are shared by
 * all sessions, so they are reset before the scrolling tests count the items they load.
 */
package com.zallador.cis.server.utiltest;

import static com.zallador.cis.server.TestServer.get;
import static org.junit.Assert.*;

import org.junit.Test;

/** Control models of server.util driven by page round trips. */
public class ControlModelsTest
{
	static final String ADAPTER = "com.zallador.cis.server.utiltest.ControlsAdapter";
	static final String PAGE = "/cisdemos/controls.html";

	/**
	 * Sends a request of the given type to ControlsAdapter on the controls page in session sid.
	 * The props are read as alternating property names and values, as in moveSource, A1,
	 * moveTarget, B.
	 */
	static Answer send(String sid, String type, String param, String... props) throws Exception
	{
		return Answer.send(sid, ADAPTER, PAGE, type, param, props);
	}

	@Test
	public void treeIsBuiltOpenedSelectedMovedAndClosed() throws Exception
	{
		// init builds A with the children A1 and A2, then B, so the levels are 0,1,1,0 and A
		// starts closed.
		Answer a = send("CASA_tree", "init", null);
		assertEquals(a.toString(), "A,A1,A2,B", a.list("tree", "text"));
		assertEquals("0,1,1,0", a.list("tree", "level"));
		assertEquals("0", a.get("tree.items[0].opened"));

		// Toggling the closed first item opens it. Selecting item 1 sets selectedIndex and marks
		// only that item as selected.
		a = send("CASA_tree", "invoke", "tree.items[0].toggle");
		assertEquals("1", a.get("tree.items[0].opened"));
		a = send("CASA_tree", "invoke", "tree.items[1].select");
		assertEquals("1", a.get("tree.selectedIndex"));
		assertEquals("false,true,false,false", a.list("tree", "selected"));

		// Moving A1 below B takes it out of A's children and puts it under B, giving A,A2,B,A1
		// with levels 0,1,0,1. The selection follows A1 from index 1 to index 3.
		a = send("CASA_tree", "invoke", "onMove", "moveSource", "A1", "moveTarget", "B");
		assertEquals("A,A2,B,A1", a.list("tree", "text"));
		assertEquals("0,1,0,1", a.list("tree", "level"));
		assertEquals("3", a.get("tree.selectedIndex"));
		// A second toggle closes A again.
		a = send("CASA_tree", "invoke", "tree.items[0].toggle");
		assertEquals("0", a.get("tree.items[0].opened"));
	}

	@Test
	public void treeRefusesMovesOutsideTheTreeOrIntoTheMovedSubtree() throws Exception
	{
		send("CASA_treemove", "init", null);
		// Moving A below its own child A2 is refused with code 2 and leaves the order unchanged.
		Answer a = send("CASA_treemove", "invoke", "onMove", "moveSource", "A", "moveTarget", "A2");
		assertEquals("2", a.get("moveError"));
		assertEquals("A,A1,A2,B", a.list("tree", "text"));
		// An unknown source text Z gives code 0, and an unknown target text Z gives code 1.
		assertEquals("0", send("CASA_treemove", "invoke", "onMove", "moveSource", "Z", "moveTarget", "B").get("moveError"));
		assertEquals("1", send("CASA_treemove", "invoke", "onMove", "moveSource", "B", "moveTarget", "Z").get("moveError"));
	}

	@Test
	public void treeWithServerSideScrollingLoadsTheShownPage() throws Exception
	{
		// The counter is static, so it is reset before init to count only the loads of this
		// session.
		ControlsAdapter.s_loadedNodes = 0;
		Answer a = send("CASA_treescroll", "init", null);
		// With 8 nodes and a row count of 3, init loads and shows only N0 to N2.
		assertEquals("N0,N1,N2", a.list("sssTree", "text"));
		// Page down moves topIndex to 3 and loads N3 to N5, so the counter reaches 3 + 3 = 6 and
		// no further node has been loaded.
		a = send("CASA_treescroll", "invoke", "sssTree.onPageDown");
		assertEquals("3", a.get("sssTree.topIndex"));
		assertEquals("N3,N4,N5", a.list("sssTree", "text"));
		assertEquals(6, ControlsAdapter.s_loadedNodes);
		a = send("CASA_treescroll", "invoke", "sssTree.items[1].select");
		assertEquals("1", a.get("sssTree.selectedIndex"));
	}

	@Test
	public void textGridIsFilledSortedAndSelected() throws Exception
	{
		// init adds Oslo 3, Bern 1, Rome 2 and Oslo 4 in that order.
		Answer a = send("CASA_grid", "init", null);
		assertEquals("Oslo,Bern,Rome,Oslo", a.list("lines", "name"));
		// Sorting by name ascending gives Bern, Oslo, Oslo, Rome. The ranks 1,3,4,2 show that the
		// two Oslo rows keep the order in which they were added.
		a = send("CASA_grid", "model", null, "lines.sortStatusForName", "true");
		assertEquals("Bern,Oslo,Oslo,Rome", a.list("lines", "name"));
		assertEquals("1,3,4,2", a.list("lines", "rank"));
		// Sorting by rank descending then orders the rows by 4,3,2,1, which is Oslo, Oslo, Rome,
		// Bern.
		a = send("CASA_grid", "model", null, "lines.sortStatusForRank", "false");
		assertEquals("Oslo,Oslo,Rome,Bern", a.list("lines", "name"));
		// selectIndex selects only row 1 and records it as lastSelectedIndex.
		a = send("CASA_grid", "model", null, "lines.selectIndex", "1");
		assertEquals("false,true,false,false", a.list("lines", "selected"));
		assertEquals("1", a.get("lines.lastSelectedIndex"));
		// shiftSelectIndex 2 extends the selection from the last selected row 1 to row 2.
		a = send("CASA_grid", "model", null, "lines.shiftSelectIndex", "2");
		assertEquals("false,true,true,false", a.list("lines", "selected"));
		// ctrlSelectIndex 1 toggles row 1 off and keeps row 2 selected.
		a = send("CASA_grid", "model", null, "lines.ctrlSelectIndex", "1");
		assertEquals("false,false,true,false", a.list("lines", "selected"));
	}

	@Test
	public void groupedTextGridShowsARepeatedGroupValueOnce() throws Exception
	{
		send("CASA_gridgroup", "init", null);
		send("CASA_gridgroup", "model", null, "lines.sortStatusForName", "true");
		// Grouping by column 0 after the name sort leaves the second of the two adjacent Oslo rows
		// with an empty name in the displayed items. Its rank 4 is still shown.
		Answer a = send("CASA_gridgroup", "model", null, "lines.groupColumnSequenceAsCSVString", "0");
		assertEquals("Bern,Oslo,,Rome", a.listOf("lines.dspIts", "name"));
		assertEquals("1,3,4,2", a.listOf("lines.dspIts", "rank"));
	}

	@Test
	public void textGridRestoresASavedColumnLayoutInItsOwnOrder() throws Exception
	{
		// init shows the columns in their own order, 0;1.
		assertEquals("0;1", send("CASA_gridcolumns", "init", null).get("lines.columnSequenceAsCSVString"));
		// onRestoreColumns passes the saved headers in a different order. The answer shows the
		// sequence 1;0 and the widths 40;80, which is rank first at 40 and then name at 80.
		Answer a = send("CASA_gridcolumns", "invoke", "onRestoreColumns");
		assertEquals("1;0", a.get("lines.columnSequenceAsCSVString"));
		assertEquals("40;80", a.get("lines.columnWidthsAsCSVString"));
	}

	@Test
	public void valuePopupFillsAndWritesBackTheChosenValue() throws Exception
	{
		Answer a = send("CASA_valuecombo", "init", null);
		// param1 names the property that receives the chosen id, and param3 names the property for
		// its text. The popup is filled from findValidValuesForCountry with NO and IT.
		a = send("CASA_valuecombo", "invoke", "openIdValueCombo", "param1", "country", "param3", "countryName");
		assertEquals("true", a.get("cISAddons.pvinfos.available"));
		assertEquals("NO,IT", a.list("cISAddons.pvinfos", "id"));
		// Choosing index 1 writes IT and Italy back and closes the popup.
		a = send("CASA_valuecombo", "invoke", "cISAddons.pvinfos.triggerSel", "cISAddons.pvinfos.selIndex", "1");
		assertEquals("IT", a.get("country"));
		assertEquals("Italy", a.get("countryName"));
		assertEquals("false", a.get("cISAddons.pvinfos.available"));

		// After the popup is reopened, a selIndex of 2 lies past the two entries. Country keeps
		// IT, and the popup still closes.
		send("CASA_valuecombo", "invoke", "openIdValueCombo", "param1", "country", "param3", "countryName");
		a = send("CASA_valuecombo", "invoke", "cISAddons.pvinfos.triggerSel", "cISAddons.pvinfos.selIndex", "2");
		assertEquals("a selection beyond the list is dropped", "IT", a.get("country"));
		assertEquals("false", a.get("cISAddons.pvinfos.available"));
	}

	@Test
	public void valueHelpPopupWritesTheChosenLineBackToTheOpener() throws Exception
	{
		String vvr = "com.zallador.cis.server.util.ValidValuesRequestModel";
		String popup = "/HTMLBasedGUI/validvaluesrequest.html";
		send("CASA_valuehelp", "init", null);
		// Opening the value help only names the popup page. The popup's own model,
		// ValidValuesRequestModel, is then driven on that page in the same session.
		Answer a = send("CASA_valuehelp", "invoke", "openIdValueHelp", "param1", "country");
		assertEquals(popup, a.get("nextPopup"));
		a = Answer.send("CASA_valuehelp", vvr, popup, "init", null);
		assertEquals(a.toString(), "id;name", a.get("props"));
		assertEquals(a.toString(), "NO,IT", a.list("idValueLines", "id"));
		assertEquals("Norway,Italy", a.list("idValueLines", "name"));
		a = Answer.send("CASA_valuehelp", vvr, popup, "invoke", "select", "idValueLines.items[1].selected", "true");
		assertEquals(a.toString(), "IT", a.m_included.get(ADAPTER).get("country"));
	}

	@Test
	public void statusBarSystemMessageAndOnlineHelpPopups() throws Exception
	{
		send("CASA_statusbar", "init", null);
		// onCheck outputs a warning and then an error. The status bar carries the later error,
		// with its short text HTML-escaped and wrapped in bold coloured font markup.
		Answer a = send("CASA_statusbar", "invoke", "onCheck");
		assertEquals("E", a.get("messageType"));
		assertEquals("<font color='#B42C2C'><b>Name &lt;empty&gt;</b></font>", a.get("messageShortText"));
		assertEquals("The name must not be empty", a.get("messageLongText"));
		// The status bar help opens a popup whose included output adapter lists both messages in
		// output order, W then E.
		a = send("CASA_statusbar", "invoke", "reactonStatusBarHelpRequest");
		assertEquals("/HTMLBasedGUI/statusbaroutput.html", a.get("nextPopup"));
		Answer lines = a.m_included.get("com.zallador.cis.zzz.StatusbarOutputAdapter");
		assertEquals(a.toString(), "Rank missing,The name must not be empty", lines.listOf("lines", "text"));
		assertEquals("W,E", lines.listOf("lines", "type"));

		// The system message popup shows the message and an error type image, and the server must
		// serve that image with status 200.
		assertEquals("/HTMLBasedGUI/systemmessage.html", send("CASA_statusbar", "invoke", "onSystemMessage").get("nextPopup"));
		a = Answer.send("CASA_statusbar", "com.zallador.cis.zzz.SystemMessage", "/HTMLBasedGUI/systemmessage.html", "init", null);
		assertEquals("Disk full", a.get("message"));
		assertEquals("general/e.gif", a.get("typeImage"));
		assertEquals(200, get("/HTMLBasedGUI/" + a.get("typeImage")).statusCode());

		// The help id names, given in param2, becomes a help page under the demo help folder for
		// language en.
		assertEquals("/HTMLBasedGUI/popuponlinehelp.html", send("CASA_statusbar", "invoke", "reactOnHelpRequestForHelpId", "param2", "names").get("nextPopup"));
		a = Answer.send("CASA_statusbar", "com.zallador.cis.popups.PopupOnlineHelpModel", "/HTMLBasedGUI/popuponlinehelp.html", "init", null);
		assertEquals("../cisdemos/help/en/names.html", a.get("onlineHelpURL"));
	}

	@Test
	public void tabSubPagesSwitch() throws Exception
	{
		Answer a = send("CASA_tabs", "init", null);
		assertEquals("/cisdemos/one.html,/cisdemos/two.html", a.list("tabs", "pageURL"));
		// changeIndex is kept so the test can check that selecting tab 1 changes it.
		String change = a.get("tabs.changeIndex");
		a = send("CASA_tabs", "model", null, "tabs.selectedIndex", "1");
		assertEquals("1", a.get("tabs.selectedIndex"));
		assertNotEquals(change, a.get("tabs.changeIndex"));
	}

	@Test
	public void serverSideScrollingArrayLoadsOnePageAtATime() throws Exception
	{
		// The static counter is reset before the init of this session.
		ControlsAdapter.s_loadedRows = 0;
		Answer a = send("CASA_scrollarray", "init", null);
		// init gives 10 null rows with a row count of 4, so it loads only R0 to R3.
		assertEquals("R0,R1,R2,R3", a.list("rows", "name"));
		assertEquals(4, ControlsAdapter.s_loadedRows);
		// Page down loads the next 4 rows, R4 to R7.
		a = send("CASA_scrollarray", "invoke", "rows.onPageDown");
		assertEquals("R4,R5,R6,R7", a.list("rows", "name"));
		// Setting topIndex to 8 shows only R8 and R9 because there are just 10 rows, which brings
		// the loads to 4 + 4 + 2 = 10.
		a = send("CASA_scrollarray", "model", null, "rows.topIndex", "8");
		assertEquals("R8,R9", a.list("rows", "name"));
		assertEquals(10, ControlsAdapter.s_loadedRows);
	}
}
