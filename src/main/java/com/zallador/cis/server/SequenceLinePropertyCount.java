package com.zallador.cis.server;

/**
 * Counts how often a property name occurs in one response; names that occur more than once are
 * sent by their abbreviation.
 */
public class SequenceLinePropertyCount
{
	private String m_abbreviation;
	private int    m_counter = 0;

	public SequenceLinePropertyCount(String abbreviation)
	{
		m_abbreviation = abbreviation;
	}

	public void increase()
	{
		m_counter++;
	}

	public int getCounter()
	{
		return m_counter;
	}

	public String getAbbreviation()
	{
		return m_abbreviation;
	}
}
