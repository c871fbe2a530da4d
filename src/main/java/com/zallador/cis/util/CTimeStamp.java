package com.zallador.cis.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A point in time in the internal text format of the client protocol, YYYYMMDDHHMMSSMMM
 * (17 digits, the last three are milliseconds).
 */
public class CTimeStamp
{
	private int m_year;
	private int m_month;
	private int m_day;
	private int m_hour;
	private int m_minute;
	private int m_second;
	private int m_milli;

	/**
	 * Takes a time stamp text; all characters except digits are dropped and missing digits at
	 * the end are filled with zeros. Throws NumberFormatException if no date is contained.
	 */
	public CTimeStamp(String value)
	{
		String d = digitsOf(value);
		if (d.length() < 8)
			throw new NumberFormatException("Not a time stamp: " + value);
		while (d.length() < 17)
			d += "0";
		m_year = Integer.parseInt(d.substring(0, 4));
		m_month = Integer.parseInt(d.substring(4, 6));
		m_day = Integer.parseInt(d.substring(6, 8));
		m_hour = Integer.parseInt(d.substring(8, 10));
		m_minute = Integer.parseInt(d.substring(10, 12));
		m_second = Integer.parseInt(d.substring(12, 14));
		m_milli = Integer.parseInt(d.substring(14, 17));
	}

	public CTimeStamp(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		m_year = cal.get(Calendar.YEAR);
		m_month = cal.get(Calendar.MONTH) + 1;
		m_day = cal.get(Calendar.DAY_OF_MONTH);
		m_hour = cal.get(Calendar.HOUR_OF_DAY);
		m_minute = cal.get(Calendar.MINUTE);
		m_second = cal.get(Calendar.SECOND);
		m_milli = cal.get(Calendar.MILLISECOND);
	}

	/**
	 * Month is 1..12.
	 */
	public CTimeStamp(int year, int month, int day, int hour, int minute, int second, int milli)
	{
		m_year = year;
		m_month = month;
		m_day = day;
		m_hour = hour;
		m_minute = minute;
		m_second = second;
		m_milli = milli;
	}

	public int getYear() { return m_year; }
	public int getMonth() { return m_month; }
	public int getDay() { return m_day; }
	public int getHour() { return m_hour; }
	public int getMinute() { return m_minute; }
	public int getSecond() { return m_second; }
	public int getMilli() { return m_milli; }

	public String getYYYYMMDDHHMMSSMMM()
	{
		return pad(m_year, 4) + pad(m_month, 2) + pad(m_day, 2) + pad(m_hour, 2) + pad(m_minute, 2)
			+ pad(m_second, 2) + pad(m_milli, 3);
	}

	public String toString()
	{
		return getYYYYMMDDHHMMSSMMM();
	}

	static String pad(int value, int digits)
	{
		String s = Integer.toString(value);
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	static String digitsOf(String value)
	{
		StringBuilder sb = new StringBuilder();
		if (value != null)
			for (int i = 0; i < value.length(); i++)
				if (Character.isDigit(value.charAt(i)))
					sb.append(value.charAt(i));
		return sb.toString();
	}
}
