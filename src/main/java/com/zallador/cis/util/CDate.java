package com.zallador.cis.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A calendar date in the internal text format of the client protocol, YYYYMMDD.
 */
public class CDate
{
	private String m_yyyymmdd;

	/**
	 * Takes a date text; all characters except digits are dropped, so "2024-01-31" and
	 * "20240131" give the same date.
	 */
	public CDate(String value)
	{
		m_yyyymmdd = CTimeStamp.digitsOf(value);
	}

	public CDate(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		m_yyyymmdd = CTimeStamp.pad(cal.get(Calendar.YEAR), 4) + CTimeStamp.pad(cal.get(Calendar.MONTH) + 1, 2)
			+ CTimeStamp.pad(cal.get(Calendar.DAY_OF_MONTH), 2);
	}

	/**
	 * Returns the date as YYYYMMDD (the digits given to the constructor).
	 */
	public String getYYYYMMDD()
	{
		return m_yyyymmdd;
	}

	public String toString()
	{
		return m_yyyymmdd;
	}
}
