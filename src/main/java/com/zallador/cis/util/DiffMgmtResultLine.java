package com.zallador.cis.util;

/**
 * One row of the result of {@link DiffMgmt#compareStringArrays(String[], String[])}: the left
 * line, the right line (either may be null) and the comparison result (DiffMgmt.RES_*).
 */
public class DiffMgmtResultLine
{
	String m_left;
	String m_right;
	int m_result;

	public String getLeft()
	{
		return m_left;
	}

	public String getRight()
	{
		return m_right;
	}

	public int getResult()
	{
		return m_result;
	}
}
