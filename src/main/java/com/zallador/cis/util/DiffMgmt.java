/*
 * Builds a line-by-line diff of two string arrays as DiffMgmtResultLine rows. A greedy forward
 * match first labels each row equal, left-only or right-only. A second pass finds the runs lying
 * between consecutive equal rows and turns their left-only and right-only rows into changed rows,
 * pairing them in order so one row carries both texts. Rows absorbed by pairing are marked -1 and
 * removed before the list is copied into the returned array.
 */
package com.zallador.cis.util;

import java.util.ArrayList;

public class DiffMgmt
{

	/**
	 * Codes stored in DiffMgmtResultLine.m_result; -1 is also used below to mark merged rows for
	 * removal.
	 */
	public static int RES_EQUAL = 0;
	public static int RES_ONLYLEFT = 1;
	public static int RES_ONLYRIGHT = 2;
	public static int RES_CHANGED = 3;

	/**
	 * Half-open range [m_startIndex, m_endIndex) of dataRows lying strictly between two EQUAL
	 * rows.
	 */
	public static class NonEqualBlock
	{
		int m_startIndex;
		int m_endIndex;
	}
	

	public static DiffMgmtResultLine[] compareStringArrays(String[] p_left, String[] p_right)
	{
		// Trimming writes back into the caller's arrays, so comparison ignores leading and
		// trailing whitespace.
		for (int t=0; t<p_left.length; t++) if (p_left[t] != null) p_left[t] = p_left[t].trim();
		for (int t=0; t<p_right.length; t++) if (p_right[t] != null) p_right[t] = p_right[t].trim();

		ArrayList<DiffMgmtResultLine> dataRows = new ArrayList<DiffMgmtResultLine>();

		// First try: Detect equal, left-only and right-only
		
		int lastMatchRightIndex = 0;
		
		for (int leftIndex = 0; leftIndex<p_left.length; leftIndex++)
		{
			String compareRow = p_left[leftIndex];
			int matchRightIndex = -1;
			
			// The search starts after the previous match, so matches keep right-side order; a left
			// row matching far ahead turns every skipped right row into ONLYRIGHT. A null left row
			// matches only a null right row.
			for (int rightIndex = lastMatchRightIndex; rightIndex<p_right.length; rightIndex++)
				if (compareRow == null ? p_right[rightIndex] == null : compareRow.equals(p_right[rightIndex]))
				{
					matchRightIndex = rightIndex;
					break;
				}

			if (matchRightIndex == -1)
			{
				DiffMgmtResultLine newLine = new DiffMgmtResultLine();
				newLine.m_left = compareRow;
				newLine.m_right = null;
				newLine.m_result = RES_ONLYLEFT;
				dataRows.add(newLine);
			}
			else
			{
				// Skipped right rows are emitted just before the EQUAL row, so between two EQUAL
				// rows all ONLYLEFT rows come first, then all ONLYRIGHT rows; the pairing below
				// relies on this order.
				for (int rightIndex = lastMatchRightIndex; rightIndex < matchRightIndex; rightIndex++)
				{
					DiffMgmtResultLine newLine = new DiffMgmtResultLine();
					newLine.m_left = null;
					newLine.m_right = p_right[rightIndex];
					newLine.m_result = RES_ONLYRIGHT;
					dataRows.add(newLine);
				}

				DiffMgmtResultLine newLine = new DiffMgmtResultLine();
				newLine.m_left = compareRow;
				newLine.m_right = p_right[matchRightIndex];
				newLine.m_result = RES_EQUAL;
				dataRows.add(newLine);

				lastMatchRightIndex = matchRightIndex + 1;
			}
		}

		for (int rightIndex = lastMatchRightIndex; rightIndex<p_right.length; rightIndex++)
		{
			DiffMgmtResultLine newLine = new DiffMgmtResultLine();
			newLine.m_left = null;
			newLine.m_right = p_right[rightIndex];
			newLine.m_result = RES_ONLYRIGHT;
			dataRows.add(newLine);
		}

		// Second try: detect changed lines

		// Find non-equal blocks
		
		lastMatchRightIndex = -1;
		ArrayList<NonEqualBlock> nonEqualBlocks = new ArrayList<DiffMgmt.NonEqualBlock>();
		
		for (int posFirst=0; posFirst<dataRows.size(); posFirst++)
		{
			DiffMgmtResultLine firstRow = dataRows.get(posFirst);

			if (firstRow.getResult() == RES_EQUAL)
			{
				// A block is recorded only when an earlier EQUAL row exists and at least one row
				// lies in between, so rows before the first or after the last EQUAL row keep their
				// ONLYLEFT or ONLYRIGHT result.
				if ((posFirst != (lastMatchRightIndex + 1)) && (lastMatchRightIndex != -1))
				{
					NonEqualBlock block = new NonEqualBlock();
					block.m_startIndex = lastMatchRightIndex + 1;
					block.m_endIndex = posFirst;
					nonEqualBlocks.add(block);
					lastMatchRightIndex = posFirst;
				}
				else
					lastMatchRightIndex = posFirst;
			}
		}

		// Within the non-equal blocks: turn ONLY_LEFTs and ONLY_RIGHTs into CHANGED rows
		// Merge each ONLY_RIGHT into its ONLY_LEFT counterpart and disable the right row

		for (NonEqualBlock block : nonEqualBlocks)
		{
			int leftOnlyCount = 0;
			int rightOnlyCount = 0;
			
			for (int t=block.m_startIndex; t<block.m_endIndex; t++)
			{
				DiffMgmtResultLine oneRow = dataRows.get(t);
				if (oneRow.getResult() == RES_ONLYLEFT)
				{
					leftOnlyCount ++;
				}

				if (oneRow.getResult() == RES_ONLYRIGHT)
				{
					rightOnlyCount ++;
				}
			}

			if ((leftOnlyCount != 0) && (rightOnlyCount != 0))
			{
				int minRowsToFilter = leftOnlyCount;
				if (rightOnlyCount < leftOnlyCount)
					minRowsToFilter = rightOnlyCount;

				// Every row in the block becomes CHANGED, including unpaired surplus rows, which
				// keep one side null.
				for (int t=block.m_startIndex; t<block.m_endIndex; t++)
				{
					DiffMgmtResultLine oneRow = dataRows.get(t);
					oneRow.m_result = RES_CHANGED;
				}
				
				// Example: left a,x,y,b and right a,z,b give rows a, x(L), y(L), z(R), b; block
				// 1..4 has 2 left and 1 right, so row 1 becomes x/z CHANGED, row 3 is marked -1,
				// and y stays CHANGED with a null right side.
				for (int t=0; t<minRowsToFilter; t++)
				{
					DiffMgmtResultLine leftRow = dataRows.get(block.m_startIndex + t);
					DiffMgmtResultLine rightRow = dataRows.get(block.m_startIndex + leftOnlyCount + t);
					
					leftRow.m_result = RES_CHANGED;
					leftRow.m_right = rightRow.m_right;
					rightRow.m_result = -1;
				}
			}
		}

		// Walking backwards keeps the indices of rows not yet checked from shifting as rows are
		// removed.
		for (int t=dataRows.size()-1; t>=0; t--)
			if (dataRows.get(t).getResult() == -1)
				dataRows.remove(t);
		
		
		// Transform list of rows to array

		DiffMgmtResultLine[] resultLines = new DiffMgmtResultLine[dataRows.size()];
		dataRows.toArray(resultLines);
		
		return resultLines;
	}

}
