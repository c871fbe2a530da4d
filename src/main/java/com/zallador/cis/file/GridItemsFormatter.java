package com.zallador.cis.file;

import java.util.ArrayList;

/**
 * Formats the tab-separated rows of a grid copied to the clipboard as an aligned text table:
 * every cell is padded with blanks to the width of its column, and columns are separated by
 * two blanks, so the text reads well when pasted into plain text.
 */
public class GridItemsFormatter {
	public static String formatGridItems(String items) {
		if (items == null || items.length() == 0)
			return items;
		String[] lines = items.split("\\r?\\n", -1);
		ArrayList<String[]> rows = new ArrayList<String[]>();
		ArrayList<Integer> widths = new ArrayList<Integer>();
		for (int i = 0; i < lines.length; i++) {
			String[] cells = lines[i].split("\t", -1);
			rows.add(cells);
			for (int c = 0; c < cells.length; c++) {
				if (widths.size() <= c)
					widths.add(Integer.valueOf(0));
				if (cells[c].length() > widths.get(c).intValue())
					widths.set(c, Integer.valueOf(cells[c].length()));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < rows.size(); r++) {
			String[] cells = rows.get(r);
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < cells.length; c++) {
				line.append(cells[c]);
				if (c < cells.length - 1) {
					for (int p = cells[c].length(); p < widths.get(c).intValue(); p++)
						line.append(' ');
					line.append("  ");
				}
			}
			sb.append(line.toString());
			if (r < rows.size() - 1)
				sb.append('\n');
		}
		return sb.toString();
	}
}
