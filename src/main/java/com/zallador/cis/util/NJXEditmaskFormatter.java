package com.zallador.cis.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats numeric values for display with a host edit mask (e.g. "ZZZ,ZZ9.99", "-Z(5)9",
 * optionally written as "EM=..."): '9' is a digit, 'Z' a digit whose leading zeros are blank,
 * ',' the thousand separator, '.' the decimal separator, '-' and '+' the sign; a number in
 * brackets repeats the character before. Other characters are copied. Without edit mask the
 * value is written with the given number of decimal digits.
 */
public class NJXEditmaskFormatter
{
	private NJXFormatterParams m_params;

	public NJXEditmaskFormatter(NJXFormatterParams params)
	{
		m_params = params;
	}

	private String format(String text, int decimalDigits, String editmask)
	{
		BigDecimal value;
		try
		{
			value = new BigDecimal(text.trim().replace(',', '.'));
		}
		catch (RuntimeException e)
		{
			return text;
		}
		if (!m_params.isZp() && value.signum() == 0)
			return "";
		String mask = expandMask(editmask);
		if (mask.length() == 0)
		{
			String plain = value.setScale(Math.max(decimalDigits, 0), RoundingMode.HALF_UP).toPlainString();
			return plain.replace(".", m_params.getDecimalSeparator());
		}
		return applyMask(value, mask);
	}

	/**
	 * Returns the display text of the numeric value text; a text that is no number is returned
	 * unchanged. The number of digits is given by the mask or the field and is not checked here.
	 */
	public String convertValueToDisplayString(String text, int digits, int decimalDigits, String editmask)
	{
		if (text == null)
			return "";
		return format(text, decimalDigits, editmask);
	}

	private String applyMask(BigDecimal value, String mask)
	{
		int point = mask.indexOf('.');
		String intMask = (point >= 0) ? mask.substring(0, point) : mask;
		String fracMask = (point >= 0) ? mask.substring(point + 1) : "";
		int fracDigits = countDigits(fracMask);
		String digits = value.abs().setScale(fracDigits, RoundingMode.HALF_UP).toPlainString();
		int p = digits.indexOf('.');
		String intDigits = (p >= 0) ? digits.substring(0, p) : digits;
		String fracDigitsText = (p >= 0) ? digits.substring(p + 1) : "";
		boolean negative = value.setScale(fracDigits, RoundingMode.HALF_UP).signum() < 0;

		// integer part: fill the digit positions from the right
		StringBuilder intResult = new StringBuilder();
		int di = intDigits.length() - 1;
		boolean signWritten = false;
		char[] ic = intMask.toCharArray();
		char[] out = new char[ic.length];
		for (int i = ic.length - 1; i >= 0; i--)
		{
			char c = ic[i];
			if (c == '9' || c == 'Z' || c == 'z')
			{
				char d = (di >= 0) ? intDigits.charAt(di) : '0';
				di--;
				out[i] = d;
			}
			else
				out[i] = c;
		}
		// leading zero suppression of Z positions and separators before the first shown digit
		boolean started = false;
		for (int i = 0; i < ic.length; i++)
		{
			char c = ic[i];
			if (c == '9')
				started = true;
			else if ((c == 'Z' || c == 'z'))
			{
				if (!started && out[i] == '0')
					out[i] = ' ';
				else
					started = true;
			}
			else if (c == ',')
				out[i] = started ? m_params.getThousandSeparator().charAt(0) : ' ';
			else if (c == '-')
			{
				out[i] = negative ? '-' : ' ';
				signWritten = true;
			}
			else if (c == '+')
			{
				out[i] = negative ? '-' : '+';
				signWritten = true;
			}
		}
		intResult.append(out);
		// digits that did not fit the mask are shown in front
		if (di >= 0)
			intResult.insert(0, intDigits.substring(0, di + 1));

		StringBuilder result = new StringBuilder(intResult.toString().trim());
		if (point >= 0)
		{
			result.append(m_params.getDecimalSeparator());
			int fi = 0;
			for (int i = 0; i < fracMask.length(); i++)
			{
				char c = fracMask.charAt(i);
				if (c == '9' || c == 'Z' || c == 'z')
					result.append(fi < fracDigitsText.length() ? fracDigitsText.charAt(fi++) : '0');
				else if (c == '-')
				{
					result.append(negative ? '-' : ' ');
					signWritten = true;
				}
				else if (c == '+')
				{
					result.append(negative ? '-' : '+');
					signWritten = true;
				}
				else
					result.append(c);
			}
		}
		if (negative && !signWritten)
			result.insert(0, '-');
		return result.toString().trim();
	}

	private static int countDigits(String mask)
	{
		int n = 0;
		for (int i = 0; i < mask.length(); i++)
		{
			char c = mask.charAt(i);
			if (c == '9' || c == 'Z' || c == 'z')
				n++;
		}
		return n;
	}

	/**
	 * Removes "EM=" and brackets: "Z(3)9" gives "ZZZ9".
	 */
	private static String expandMask(String editmask)
	{
		if (editmask == null)
			return "";
		String mask = editmask.trim();
		if (mask.toUpperCase().startsWith("EM="))
			mask = mask.substring(3);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mask.length(); i++)
		{
			char c = mask.charAt(i);
			if (c == '(' && sb.length() > 0)
			{
				int close = mask.indexOf(')', i);
				if (close > i)
				{
					try
					{
						int n = Integer.parseInt(mask.substring(i + 1, close).trim());
						char last = sb.charAt(sb.length() - 1);
						for (int k = 1; k < n; k++)
							sb.append(last);
						i = close;
						continue;
					}
					catch (NumberFormatException e)
					{
						// not a repetition: copy as it is
					}
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
