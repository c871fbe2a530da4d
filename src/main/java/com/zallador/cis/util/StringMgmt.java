package com.zallador.cis.util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * String helpers used all over the framework: replacing, splitting, case conversion, escaping
 * for XML/HTML and the length fields of the client protocol.
 */
public class StringMgmt
{
	/**
	 * Replaces every occurrence of search in text by replacement. Null text gives null.
	 */
	public static String replaceInString(String search, String replacement, String text)
	{
		if (text == null || search == null || search.length() == 0)
			return text;
		if (replacement == null)
			replacement = "";
		return text.replace(search, replacement);
	}

	/**
	 * Returns the length of s as decimal number with at least digits digits, padded with leading
	 * zeros: getLength("abc", 5) is "00003". Null counts as length 0.
	 */
	public static String getLength(String s, int digits)
	{
		String len = Integer.toString(s == null ? 0 : s.length());
		StringBuilder sb = new StringBuilder();
		for (int i = len.length(); i < digits; i++)
			sb.append('0');
		sb.append(len);
		return sb.toString();
	}

	public static String toUpperCase(String s)
	{
		if (s == null)
			return null;
		return s.toUpperCase(Locale.ROOT);
	}

	public static String toLowerCase(String s)
	{
		if (s == null)
			return null;
		return s.toLowerCase(Locale.ROOT);
	}

	/**
	 * Upper-cases the first character: "name" gives "Name".
	 */
	public static String firstCharToUpperCase(String s)
	{
		if (s == null || s.length() == 0)
			return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Splits s at every occurrence of separator; empty parts are kept: ("a..b", '.') gives
	 * {"a", "", "b"}. Null gives an empty array.
	 */
	public static String[] findSubStrings(String s, char separator)
	{
		if (s == null)
			return new String[0];
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(separator, start)) >= 0)
		{
			parts.add(s.substring(start, pos));
			start = pos + 1;
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Returns the path and all its parent paths, shortest first: ("a.b.c", '.') gives
	 * {"a", "a.b", "a.b.c"}.
	 */
	public static String[] findHierarchyStrings(String s, char separator)
	{
		if (s == null)
			return new String[0];
		ArrayList<String> result = new ArrayList<String>();
		int pos = s.indexOf(separator);
		while (pos >= 0)
		{
			result.add(s.substring(0, pos));
			pos = s.indexOf(separator, pos + 1);
		}
		result.add(s);
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Returns the part of s left of the last occurrence of c, or "" if c does not occur:
	 * ("com.x.MyAdapter", '.') gives "com.x".
	 */
	public static String findStringLeftOfLastOccurenceOf(String s, char c)
	{
		if (s == null)
			return null;
		int pos = s.lastIndexOf(c);
		if (pos < 0)
			return "";
		return s.substring(0, pos);
	}

	/**
	 * Converts a property value into the text that is sent to the client. Null gives "".
	 */
	public static String convertForSend(Object value)
	{
		if (value == null)
			return "";
		return value.toString();
	}

	/**
	 * Returns the value as text: null gives "", a whole Double or Float is written without
	 * fraction (12.0 gives "12"), anything else with toString().
	 */
	public static String convertObjectIntoString(Object value)
	{
		if (value == null)
			return "";
		if (value instanceof Double || value instanceof Float)
		{
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
		}
		return value.toString();
	}

	/**
	 * Escapes the characters &amp; &lt; &gt; " and ' with entities so the text can be placed in
	 * XML/HTML text or attribute values.
	 */
	public static String convertStringToProperXML(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Same as convertStringToProperXML but with numeric character references only
	 * (e.g. &amp;#60; for &lt;), which every XML and HTML reader understands.
	 */
	public static String convertStringToProperXMLNumeric(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'')
				sb.append("&#").append((int) c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Encodes a value for an XML attribute written in double quotes: the characters escaped by
	 * convertStringToProperXML plus line feed, carriage return and tab as character references,
	 * so that they survive the attribute normalisation of the parser.
	 */
	public static String encodeXMLAttributeValue(String s)
	{
		if (s == null)
			return null;
		String result = convertStringToProperXML(s);
		result = replaceInString("\r", "&#13;", result);
		result = replaceInString("\n", "&#10;", result);
		result = replaceInString("\t", "&#9;", result);
		return result;
	}

	/**
	 * Decodes the entity and character references of a value (reverse of
	 * encodeXMLAttributeValue): &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and &amp;#n; / &amp;#xh;.
	 * Unknown references stay as they are.
	 */
	public static String decodeXMLAttributeValue(String s)
	{
		if (s == null || s.indexOf('&') < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			int end = (c == '&') ? s.indexOf(';', i) : -1;
			if (end > i + 1)
			{
				String ref = s.substring(i + 1, end);
				String decoded = null;
				if (ref.equals("amp")) decoded = "&";
				else if (ref.equals("lt")) decoded = "<";
				else if (ref.equals("gt")) decoded = ">";
				else if (ref.equals("quot")) decoded = "\"";
				else if (ref.equals("apos")) decoded = "'";
				else if (ref.startsWith("#"))
				{
					try
					{
						int code = (ref.startsWith("#x") || ref.startsWith("#X"))
							? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
						decoded = new String(Character.toChars(code));
					}
					catch (RuntimeException e)
					{
						decoded = null;
					}
				}
				if (decoded != null)
				{
					sb.append(decoded);
					i = end + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Converts text marked with double tildes into underlined HTML: "~~S~~ave" gives
	 * "&lt;u&gt;S&lt;/u&gt;ave". An unpaired "~~" stays as it is.
	 */
	public static String convertDoubleTildeToUTag(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int start = 0;
		while (true)
		{
			int open = s.indexOf("~~", start);
			int close = (open >= 0) ? s.indexOf("~~", open + 2) : -1;
			if (close < 0)
			{
				sb.append(s.substring(start));
				break;
			}
			sb.append(s, start, open).append("<u>").append(s, open + 2, close).append("</u>");
			start = close + 2;
		}
		return sb.toString();
	}

	/**
	 * Makes the line breaks of a text visible in HTML: each line break becomes "&lt;br&gt;".
	 */
	public static String convertStringToBreakingString(String s)
	{
		if (s == null)
			return null;
		return s.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
	}

	/**
	 * Keeps the layout of a (multi line) text in HTML: blanks become non-breaking spaces and
	 * line breaks become "&lt;br&gt;".
	 */
	public static String convertToNonBreakingString(String s)
	{
		if (s == null)
			return null;
		return convertStringToBreakingString(s.replace(" ", "&nbsp;"));
	}

	/**
	 * Removes all carriage return and line feed characters.
	 */
	public static String removeLineFeed(String s)
	{
		if (s == null)
			return null;
		return s.replace("\r", "").replace("\n", "");
	}

	/**
	 * Replaces every tab by the given number of blanks.
	 */
	public static String replaceTabs(String s, int tabSpaces)
	{
		if (s == null)
			return null;
		StringBuilder blanks = new StringBuilder();
		for (int i = 0; i < tabSpaces; i++)
			blanks.append(' ');
		return s.replace("\t", blanks.toString());
	}

	/**
	 * Splits a text into its lines (separated by CRLF, LF or CR). A line break at the very end
	 * does not produce an additional empty line. Null gives an empty array.
	 */
	public static String[] separateIntoLines(String s)
	{
		if (s == null)
			return new String[0];
		String[] lines = s.split("\\r\\n|\\n|\\r", -1);
		if (lines.length > 1 && lines[lines.length - 1].length() == 0)
		{
			String[] result = new String[lines.length - 1];
			System.arraycopy(lines, 0, result, 0, result.length);
			return result;
		}
		return lines;
	}

	/**
	 * Checks that s is a usable id: not empty and only letters, digits and '_'.
	 */
	public static boolean checkIfStringIsProperId(String s)
	{
		if (s == null || s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_'))
				return false;
		}
		return true;
	}
}
