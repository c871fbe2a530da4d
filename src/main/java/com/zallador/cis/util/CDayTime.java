package com.zallador.cis.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A time of day in the internal text format of the client protocol, HHMMSS.
 */
public class CDayTime
{
	private String m_hhmmss;

	/**
	 * Takes a time text; all characters except digits are dropped ("12:30:05" gives "123005")
	 * and missing digits are filled with zeros ("1230" gives "123000").
	 */
	public CDayTime(String value)
	{
		String digits = CTimeStamp.digitsOf(value);
		while (digits.length() < 6)
			digits += "0";
		m_hhmmss = digits.substring(0, 6);
	}

	public CDayTime(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		m_hhmmss = CTimeStamp.pad(cal.get(Calendar.HOUR_OF_DAY), 2) + CTimeStamp.pad(cal.get(Calendar.MINUTE), 2)
			+ CTimeStamp.pad(cal.get(Calendar.SECOND), 2);
	}

	public String getHHMMSS()
	{
		return m_hhmmss;
	}

	public String toString()
	{
		return m_hhmmss;
	}
}
