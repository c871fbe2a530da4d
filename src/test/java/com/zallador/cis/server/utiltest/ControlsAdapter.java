/*
 * Page adapter behind the controls tests: init fills each control model, the getters expose the
 * models as page properties, and the on methods serve as invoked actions. Two controls load lazily
 * through listeners that fill items by position and add each load to a static counter, which the
 * tests reset and read. The move, column, status bar and value list methods use fixed data that
 * the tests check exactly.
 */
package com.zallador.cis.server.utiltest;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.GRIDCOLHEADERInfo;
import com.zallador.cis.server.util.ISSSARRAYInfoListener;
import com.zallador.cis.server.util.ISSSTREECollectionListener;
import com.zallador.cis.server.util.ISSSTREENodeInfo;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.SSSARRAYInfo;
import com.zallador.cis.server.util.TABSUBPAGESInfo;
import com.zallador.cis.server.util.TEXTGRIDCollection;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.TREECollectionMoveException;
import com.zallador.cis.server.util.ValidValueLine;

/** Test page adapter holding a tree, a tree with server-side scrolling, a text grid, tab sub-pages and an array. */
public class ControlsAdapter extends Adapter
{
	TREECollection m_tree = new TREECollection();
	TREECollection m_sssTree = new TREECollection();
	TEXTGRIDCollection m_lines = new TEXTGRIDCollection();
	TABSUBPAGESInfo m_tabs = new TABSUBPAGESInfo();
	SSSARRAYInfo m_rows = new SSSARRAYInfo();
	String m_country = "";
	String m_countryName = "";
	/**
	 * These counters are static and so are shared by every session. They count the items the lazy
	 * listeners have loaded since the last reset.
	 */
	public static int s_loadedRows;
	public static int s_loadedNodes;

	public void init()
	{
		NODEInfo a = new NODEInfo("A");
		// A is added before its subnodes because addSubNode takes it as their parent node.
		m_tree.addTopNode(a, false);
		m_tree.addSubNode(new NODEInfo("A1"), a, true, false);
		m_tree.addSubNode(new NODEInfo("A2"), a, true, false);
		m_tree.addTopNode(new NODEInfo("B"), false);

		m_sssTree.setSSSTREECollectionListener(new ISSSTREECollectionListener()
		{
			// Loading all items means the range from 0 over the whole total size.
			public void prepareAllItems(TREECollection tree) { prepareItems(tree, 0, tree.getTotalSize()); }
			public void prepareItems(TREECollection tree, int from, int count)
			{
				// Nodes are looked up by position in the list of tree nodes, so node i gets the
				// text N plus i. With 3 rows and top 3, this sets N3 to N5.
				Object[] all = tree.findListOfTreeNodes().toArray();
				for (int i = from; i < from + count; i++)
				{
					((LazyNode) all[i]).setText("N" + i);
					s_loadedNodes++;
				}
			}
		});
		// Eight nodes start with no text, and LazyNode reports each one as a null item until the
		// listener names it.
		for (int i = 0; i < 8; i++)
			m_sssTree.addTopNode(new LazyNode(), true);
		// Three rows are shown at a time.
		m_sssTree.setRowCount(3);

		// The two Oslo rows let the tests check the order of equal names in a sort and the
		// grouping of repeated values.
		m_lines.add(new Line("Oslo", 3));
		m_lines.add(new Line("Bern", 1));
		m_lines.add(new Line("Rome", 2));
		m_lines.add(new Line("Oslo", 4));
		// Links the grid selection to the selected property of Line.
		m_lines.setSelectProp("selected");

		m_tabs.addItem("One", "/cisdemos/one.html");
		m_tabs.addItem("Two", "/cisdemos/two.html");

		// Creates ten empty slots. The listener replaces slot i with a Line named R plus i with
		// rank i, and counts each one.
		m_rows.initWithNullItems(10, new ISSSARRAYInfoListener()
		{
			public void prepareAllItems(SSSARRAYInfo a) { prepareItems(a, 0, a.size()); }
			public void prepareItems(SSSARRAYInfo a, int top, int count)
			{
				for (int i = top; i < top + count; i++)
				{
					a.getItemsVector().set(i, new Line("R" + i, i));
					s_loadedRows++;
				}
			}
		});
		// Four rows make one page, so topIndex 8 leaves a page of only R8 and R9.
		m_rows.setRowCount(4);
	}

	public TREECollection getTree() { return m_tree; }
	public TREECollection getSssTree() { return m_sssTree; }
	public TEXTGRIDCollection getLines() { return m_lines; }
	public TABSUBPAGESInfo getTabs() { return m_tabs; }
	public SSSARRAYInfo getRows() { return m_rows; }
	public String getCountry() { return m_country; }
	public void setCountry(String value) { m_country = value; }
	public String getCountryName() { return m_countryName; }
	public void setCountryName(String value) { m_countryName = value; }

	/**
	 * Gives the two valid values that the country popups list: NO with Norway and IT with Italy.
	 */
	public ValidValueLine[] findValidValuesForCountry()
	{
		return new ValidValueLine[] { new ValidValueLine("NO", "Norway"), new ValidValueLine("IT", "Italy") };
	}

	/**
	 * These are set from the request before onMove runs, and moveError is read back as a page
	 * property.
	 */
	String m_moveSource = "";
	String m_moveTarget = "";
	String m_moveError = "";
	public void setMoveSource(String value) { m_moveSource = value; }
	public void setMoveTarget(String value) { m_moveTarget = value; }
	public String getMoveError() { return m_moveError; }

	/** Moves node moveSource below node moveTarget (nodes found by text); a refused move shows its reason code. */
	public void onMove()
	{
		// Cleared first so that a successful move does not show the code of an earlier refused
		// move.
		m_moveError = "";
		try
		{
			// Both nodes are found by their text. The tests expect code 0 for an unknown source, 1
			// for an unknown target and 2 for a target inside the moved node.
			m_tree.moveNodeBelowTarget(m_tree.findTreeNodeByText(m_moveSource), m_tree.findTreeNodeByText(m_moveTarget), true);
		}
		catch (TREECollectionMoveException e)
		{
			m_moveError = "" + e.getCode();
		}
	}

	/** Restores a column layout saved earlier: rank shown first (40 wide), then name (80 wide). */
	public void onRestoreColumns()
	{
		m_lines.restoreGridColHeaderWidths(new GRIDCOLHEADERInfo[] { new GRIDCOLHEADERInfo(1, "name", "80"), new GRIDCOLHEADERInfo(0, "rank", "40") });
	}

	/** Outputs a warning and an error to the status bar. */
	public void onCheck()
	{
		// Warning first, error second: the status bar answer shows the error, and the output popup
		// lists both messages in this order.
		outputMessage(MT_WARNING, "Rank missing");
		outputMessage(MT_ERROR, "Name <empty>", "The name must not be empty");
	}

	/** Shows a system message popup. */
	public void onSystemMessage()
	{
		popupMessage(MT_ERROR, "Disk full");
	}

	/** A grid row. */
	public static class Line
	{
		String m_name;
		int m_rank;
		boolean m_selected;

		public Line(String name, int rank) { m_name = name; m_rank = rank; }
		public String getName() { return m_name; }
		public int getRank() { return m_rank; }
		public boolean getSelected() { return m_selected; }
		public void setSelected(boolean value) { m_selected = value; }
	}

	/** A node whose text is loaded when it is shown. */
	public static class LazyNode extends NODEInfo implements ISSSTREENodeInfo
	{
		/**
		 * A node is a null item while its text is unset, that is, until prepareItems sets it.
		 */
		public boolean isNullItem() { return getText() == null; }
	}
}
