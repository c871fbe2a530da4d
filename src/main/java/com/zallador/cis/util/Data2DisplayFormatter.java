package com.zallador.cis.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts values in the internal formats of the client protocol (date YYYYMMDD, time HHMMSS,
 * time stamp YYYYMMDDHHMMSSMMM, numbers with '.') into the display formats of a session
 * (SessionContext date display such as "DD.MM.YYYY" or "M/D/YY", time display such as
 * "HH:MM:SS AMPM", decimal separator, thousand separator on/off). A value that does not have
 * the internal format is returned unchanged.
 */
public class Data2DisplayFormatter
{
	private String m_dateDisplay;
	private String m_timeDisplay;
	private String m_decimalSeparator;
	private boolean m_thousandSeparator;

	public Data2DisplayFormatter(String dateDisplay, String timeDisplay, String decimalSeparator, boolean thousandSeparator)
	{
		m_dateDisplay = (dateDisplay == null) ? "DD.MM.YYYY" : dateDisplay;
		m_timeDisplay = (timeDisplay == null) ? "HH:MM:SS" : timeDisplay;
		m_decimalSeparator = (decimalSeparator == null || decimalSeparator.length() == 0) ? "." : decimalSeparator;
		m_thousandSeparator = thousandSeparator;
	}

	public String convertYYYYMMDDIntoDisplayString(String value)
	{
		if (value == null || !isDigits(value, 8))
			return value;
		String year = value.substring(0, 4);
		String month = value.substring(4, 6);
		String day = value.substring(6, 8);
		StringBuilder sb = new StringBuilder();
		String f = m_dateDisplay;
		int i = 0;
		while (i < f.length())
		{
			if (f.startsWith("YYYY", i)) { sb.append(year); i += 4; }
			else if (f.startsWith("YY", i)) { sb.append(year.substring(2)); i += 2; }
			else if (f.startsWith("MM", i)) { sb.append(month); i += 2; }
			else if (f.startsWith("M", i)) { sb.append(Integer.parseInt(month)); i += 1; }
			else if (f.startsWith("DD", i)) { sb.append(day); i += 2; }
			else if (f.startsWith("D", i)) { sb.append(Integer.parseInt(day)); i += 1; }
			else { sb.append(f.charAt(i)); i++; }
		}
		return sb.toString();
	}

	public String convertHHMMSSIntoDisplayString(String value)
	{
		if (value == null || !isDigits(value, 6))
			return value;
		return formatTime(value.substring(0, 2), value.substring(2, 4), value.substring(4, 6), null);
	}

	/**
	 * Returns date and time of the time stamp, separated by a blank. The parts argument names the
	 * time parts to show: "HHMM", "HHMMSS" or "HHMMSSMMM" (seconds with milliseconds).
	 */
	public String convertYYYYMMDDHHMMSSMMMIntoDisplayString(String value, String parts)
	{
		if (value == null || !isDigits(value, 17))
			return value;
		String date = convertYYYYMMDDIntoDisplayString(value.substring(0, 8));
		String p = (parts == null) ? "HHMMSS" : parts.toUpperCase();
		String seconds = p.startsWith("HHMMSS") ? value.substring(12, 14) : null;
		String millis = p.startsWith("HHMMSSMMM") ? value.substring(14, 17) : null;
		String time = formatTime(value.substring(8, 10), value.substring(10, 12), seconds, millis);
		return date + " " + time;
	}

	/**
	 * Returns the number with the given number of decimal digits (the digits of the value if
	 * negative), the session's decimal separator and, if switched on, thousand separators.
	 */
	public String convertFLOATIntoDisplayString(String value, int decimalDigits)
	{
		BigDecimal number = parse(value);
		if (number == null)
			return value;
		if (decimalDigits >= 0)
			number = number.setScale(decimalDigits, RoundingMode.HALF_UP);
		return formatNumber(number.toPlainString());
	}

	public String convertINTIntoDisplayString(String value)
	{
		BigDecimal number = parse(value);
		if (number == null)
			return value;
		return formatNumber(number.setScale(0, RoundingMode.HALF_UP).toPlainString());
	}

	private String formatTime(String hour, String minute, String second, String millis)
	{
		String f = m_timeDisplay;
		boolean ampm = f.toUpperCase().indexOf("AMPM") >= 0;
		String h = hour;
		String suffix = "";
		if (ampm)
		{
			int hh = Integer.parseInt(hour);
			suffix = (hh < 12) ? " AM" : " PM";
			hh = hh % 12;
			if (hh == 0)
				hh = 12;
			h = (hh < 10 ? "0" : "") + hh;
		}
		StringBuilder sb = new StringBuilder(h).append(':').append(minute);
		boolean withSeconds = f.indexOf("SS") >= 0 || second != null && millis != null;
		if (second != null && withSeconds)
		{
			sb.append(':').append(second);
			if (millis != null)
				sb.append(m_decimalSeparator).append(millis);
		}
		return sb.append(suffix).toString();
	}

	private String formatNumber(String plain)
	{
		boolean negative = plain.startsWith("-");
		if (negative)
			plain = plain.substring(1);
		int point = plain.indexOf('.');
		String intPart = (point >= 0) ? plain.substring(0, point) : plain;
		String fracPart = (point >= 0) ? plain.substring(point + 1) : null;
		if (m_thousandSeparator)
		{
			String sep = DataFormatter.getThousandSeparator(m_decimalSeparator);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < intPart.length(); i++)
			{
				if (i > 0 && (intPart.length() - i) % 3 == 0)
					sb.append(sep);
				sb.append(intPart.charAt(i));
			}
			intPart = sb.toString();
		}
		String result = (fracPart != null) ? intPart + m_decimalSeparator + fracPart : intPart;
		return negative ? "-" + result : result;
	}

	private static BigDecimal parse(String value)
	{
		if (value == null || value.trim().length() == 0)
			return null;
		try
		{
			return new BigDecimal(value.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static boolean isDigits(String value, int length)
	{
		if (value.length() != length)
			return false;
		for (int i = 0; i < length; i++)
			if (!Character.isDigit(value.charAt(i)))
				return false;
		return true;
	}
}
