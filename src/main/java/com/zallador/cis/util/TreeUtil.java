package com.zallador.cis.util;

import java.util.Vector;

import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;

/**
 * Helpers for the node list of a tree (TREECollection): which nodes are displayed (all their
 * ancestors are opened) and where a node is within the displayed page. Null entries (items
 * not yet prepared by a listener) count as displayed.
 */
public class TreeUtil
{
	/**
	 * Returns the displayed nodes in tree order.
	 */
	public static Vector findDisplayedNodes(Vector items)
	{
		Vector result = new Vector();
		int closedLevel = Integer.MAX_VALUE;
		for (int i = 0; i < items.size(); i++)
		{
			NODEInfo node = (NODEInfo) items.elementAt(i);
			if (node == null)
			{
				if (closedLevel == Integer.MAX_VALUE)
					result.addElement(null);
				continue;
			}
			int level = node.getLevel();
			if (level > closedLevel)
				continue;
			result.addElement(node);
			if (node.getOpened() == TREECollection.ST_OPENED)
				closedLevel = Integer.MAX_VALUE;
			else
				closedLevel = level;
		}
		return result;
	}

	/**
	 * Returns at most rowCount displayed nodes, starting with the displayed node at topIndex.
	 */
	public static Vector findDisplayedNodes(Vector items, int topIndex, int rowCount)
	{
		Vector displayed = findDisplayedNodes(items);
		Vector result = new Vector();
		if (topIndex < 0)
			topIndex = 0;
		for (int i = topIndex; i < displayed.size() && (rowCount <= 0 || i < topIndex + rowCount); i++)
			result.addElement(displayed.elementAt(i));
		return result;
	}

	/**
	 * Returns the displayed node at position index of the page starting at topIndex, or at
	 * position index of all displayed nodes if topIndex is negative; null if there is none.
	 */
	public static Object findSelectedNode(Vector items, int topIndex, int index)
	{
		Vector displayed = findDisplayedNodes(items);
		int position = (topIndex < 0) ? index : topIndex + index;
		if (position < 0 || position >= displayed.size())
			return null;
		return displayed.elementAt(position);
	}

	/**
	 * Returns the position of the node within the displayed page starting at topIndex with
	 * rowCount rows (no limit if rowCount is not positive), or -1 if the node is not on it.
	 */
	public static int findDisplayedIndex(Vector items, NODEInfo node, int topIndex, int rowCount)
	{
		if (node == null)
			return -1;
		Vector displayed = findDisplayedNodes(items);
		int position = displayed.indexOf(node);
		if (position < 0)
			return -1;
		int index = position - topIndex;
		if (index < 0 || (rowCount > 0 && index >= rowCount))
			return -1;
		return index;
	}
}
