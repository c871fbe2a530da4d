package com.zallador.cis.file;

import java.util.ArrayList;

/**
 * Encoding and decoding of value lists as one text line, by default separated by ';'
 * (e.g. "id;text" lines of the multi-language files, popup features, column lists).
 * A value that contains the separator, a quote or a line break is written in double quotes,
 * with quotes inside doubled, as in CSV files.
 */
public class CSVManager {
	public static final String DEFAULT_SEPARATOR = ";";

	/**
	 * Decodes a ';'-separated line.
	 */
	public static String[] decodeString(String line) {
		return decodeString(line, DEFAULT_SEPARATOR);
	}

	/**
	 * Decodes a line whose values are separated by the given separator. A field starting with a
	 * double quote is read up to the closing quote ("" inside stands for one quote). A separator
	 * at the very end does not add an empty value: "a;b;" gives {"a", "b"}. Null or "" gives an
	 * empty array.
	 */
	public static String[] decodeString(String line, String separator) {
		if (line == null || line.length() == 0)
			return new String[0];
		if (separator == null || separator.length() == 0)
			return new String[] { line };
		ArrayList<String> values = new ArrayList<String>();
		int pos = 0;
		int length = line.length();
		while (pos <= length) {
			if (pos == length) {
				// line ended with a separator
				break;
			}
			StringBuilder value = new StringBuilder();
			if (line.charAt(pos) == '"') {
				int i = pos + 1;
				while (i < length) {
					char c = line.charAt(i);
					if (c == '"') {
						if (i + 1 < length && line.charAt(i + 1) == '"') {
							value.append('"');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					value.append(c);
					i++;
				}
				// text between closing quote and next separator is kept as it is
				int next = line.indexOf(separator, i);
				if (next < 0) {
					value.append(line.substring(i));
					values.add(value.toString());
					break;
				}
				value.append(line, i, next);
				values.add(value.toString());
				pos = next + separator.length();
			} else {
				int next = line.indexOf(separator, pos);
				if (next < 0) {
					values.add(line.substring(pos));
					break;
				}
				values.add(line.substring(pos, next));
				pos = next + separator.length();
			}
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Encodes the values as one ';'-separated line (reverse of decodeString). Null values are
	 * written as empty values.
	 */
	public static String encodeString(String[] values) {
		if (values == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(DEFAULT_SEPARATOR);
			String v = values[i];
			if (v == null)
				continue;
			if (v.indexOf(DEFAULT_SEPARATOR) >= 0 || v.startsWith("\"") || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0)
				sb.append('"').append(v.replace("\"", "\"\"")).append('"');
			else
				sb.append(v);
		}
		return sb.toString();
	}
}
