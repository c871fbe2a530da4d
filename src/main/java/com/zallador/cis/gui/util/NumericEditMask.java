package com.zallador.cis.gui.util;

import java.math.BigDecimal;

/**
 * A numeric edit mask such as "ZZZ,ZZ9.99", "-Z(5)9.99" or "999": '9' is a digit that is always
 * shown, 'Z' a digit whose leading zeros are suppressed, ',' the thousands separator, '.' the
 * decimal point, '-'/'+' the sign position; "X(n)" repeats X n times. Converts between the
 * internal value (plain decimal number with '.') and the display text with the session's
 * separators.
 */
public class NumericEditMask {

	/** the mask as given, null if it is no numeric edit mask */
	String m_em;
	/** true if a mask was given (valid or not) */
	boolean m_given;
	/** the mask with repetitions expanded */
	String m_expanded;
	int m_groupSize;
	int m_integerDigits;
	int m_fractionDigits;
	/** number of leading integer digits that are zero suppressed */
	int m_suppressedDigits;
	boolean m_withThsep;
	boolean m_withSign;

	/**
	 * @param em        the edit mask, may be null; a trailing ";dynamic" is dropped
	 * @param groupSize digits per thousands group
	 */
	public NumericEditMask(String em, int groupSize) {
		m_groupSize = groupSize > 0 ? groupSize : 3;
		if (em == null || em.trim().length() == 0)
			return;
		m_given = true;
		// the generator presets a mask that depends on the separators as "<mask>;dynamic"
		String mask = em.trim().replaceFirst(";dynamic$", "");
		String expanded = expand(mask);
		if (expanded == null || !parse(expanded))
			return;
		m_em = mask;
		m_expanded = expanded;
	}

	/**
	 * @return the edit mask, null if it is no valid numeric edit mask
	 */
	public String getEm() {
		return m_em;
	}

	/**
	 * @return false if a mask was given that is no valid numeric edit mask
	 */
	public boolean isValid() {
		return !m_given || m_em != null;
	}

	/**
	 * @return true if the check of the input depends on the session's separators (the mask has a
	 *         decimal point or thousands separators)
	 */
	public boolean isDynamic() {
		return m_em != null && (m_fractionDigits > 0 || m_withThsep);
	}

	/**
	 * @return the check of the input for masks that do not depend on the session, null else
	 */
	public String getValidation() {
		if (m_em == null || isDynamic())
			return null;
		return getCurrentValidation(".", ",", false);
	}

	/**
	 * @return the check of the input with the default separators ("." and ","), for information
	 */
	public String getDynamicValidation() {
		if (m_em == null)
			return null;
		return getCurrentValidation(".", ",", false);
	}

	/**
	 * @return the number of characters the mask displays at most, -1 if there is no mask
	 */
	public int getDisplayLength() {
		if (m_em == null)
			return -1;
		return m_integerDigits + (m_withThsep ? (m_integerDigits - 1) / m_groupSize : 0)
				+ (m_fractionDigits > 0 ? m_fractionDigits + 1 : 0) + 1;
	}

	/**
	 * Converts a display text into the internal value, e.g. "1.234,50" with decimal separator ","
	 * and thousands separator "." into "1234.50". An empty text gives "0".
	 */
	public String display2value(String display, String decsep, String thsep) {
		if (display == null)
			return null;
		String s = display.trim();
		if (thsep != null && thsep.length() > 0)
			s = s.replace(thsep, "");
		boolean negative = s.indexOf('-') >= 0;
		s = s.replace("-", "").replace("+", "").replace(" ", "");
		if (decsep != null && decsep.length() > 0 && !decsep.equals("."))
			s = s.replace(decsep, ".");
		if (s.length() == 0)
			return "0";
		try {
			BigDecimal value = new BigDecimal(s);
			if (negative)
				value = value.negate();
			return value.toPlainString();
		} catch (NumberFormatException e) {
			// not a number: kept as entered, the data layer reports it
			return display;
		}
	}

	/**
	 * Formats an internal value (Number or text) for display according to the mask.
	 *
	 * @param showThsep true: thousands separators are shown where the mask has them
	 */
	public String convertFloat2Display(Object value, String decsep, String thsep, boolean showThsep) {
		if (value == null)
			return "";
		BigDecimal number;
		try {
			number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return value.toString();
		}
		boolean negative = number.setScale(m_fractionDigits, BigDecimal.ROUND_HALF_UP).signum() < 0;
		number = number.abs().setScale(m_fractionDigits, BigDecimal.ROUND_HALF_UP);
		String plain = number.toPlainString();
		int dot = plain.indexOf('.');
		String intPart = dot >= 0 ? plain.substring(0, dot) : plain;
		String fracPart = dot >= 0 ? plain.substring(dot + 1) : "";

		// leading zeros: as many digits as the mask shows without suppression
		int minDigits = Math.max(m_integerDigits - m_suppressedDigits, 0);
		while (intPart.length() < minDigits)
			intPart = "0" + intPart;
		if (intPart.equals("0") && minDigits == 0)
			intPart = m_fractionDigits > 0 ? "0" : "";
		if (intPart.length() == 0 && m_fractionDigits == 0)
			intPart = "0";

		StringBuffer sb = new StringBuffer();
		if (showThsep && m_withThsep && thsep != null) {
			int first = intPart.length() % m_groupSize;
			for (int i = 0; i < intPart.length(); i++) {
				if (i > 0 && (i - first) % m_groupSize == 0)
					sb.append(thsep);
				sb.append(intPart.charAt(i));
			}
		} else {
			sb.append(intPart);
		}
		if (m_fractionDigits > 0)
			sb.append(decsep != null ? decsep : ".").append(fracPart);
		if (negative)
			sb.insert(0, '-');
		return sb.toString();
	}

	/**
	 * The check of display input for the client: a regular expression that accepts the number of
	 * integer and fraction digits of the mask, with the session's separators.
	 *
	 * @param emfm true (edit mask free mode): thousands separators may be anywhere or missing
	 */
	public String getCurrentValidation(String decsep, String thsep, boolean emfm) {
		String d = quote(decsep != null ? decsep : ".");
		String t = quote(thsep != null ? thsep : ",");
		String sign = m_withSign ? "[+-]?" : "-?";
		String integer;
		if (emfm || !m_withThsep)
			integer = "[0-9" + (m_withThsep ? t : "") + "]*";
		else
			integer = "[0-9]{0," + m_groupSize + "}(" + t + "?[0-9]{" + m_groupSize + "})*";
		String fraction = m_fractionDigits > 0 ? "(" + d + "[0-9]{0," + m_fractionDigits + "})?" : "";
		return "^" + sign + integer + fraction + "$";
	}

	// ------------------------------------------------------------------------------------

	/**
	 * Expands "X(n)" repetitions; null if the mask is malformed.
	 */
	static String expand(String em) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < em.length(); i++) {
			char c = em.charAt(i);
			if (c == '(') {
				int close = em.indexOf(')', i);
				if (close < 0 || sb.length() == 0)
					return null;
				int count;
				try {
					count = Integer.parseInt(em.substring(i + 1, close).trim());
				} catch (NumberFormatException e) {
					return null;
				}
				char last = sb.charAt(sb.length() - 1);
				for (int j = 1; j < count; j++)
					sb.append(last);
				i = close;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	boolean parse(String mask) {
		boolean afterPoint = false;
		boolean digitSeen = false;
		boolean suppressing = true;
		for (int i = 0; i < mask.length(); i++) {
			char c = Character.toUpperCase(mask.charAt(i));
			switch (c) {
			case '9':
				digitSeen = true;
				if (afterPoint)
					m_fractionDigits++;
				else {
					m_integerDigits++;
					suppressing = false;
				}
				break;
			case 'Z':
				digitSeen = true;
				if (afterPoint)
					m_fractionDigits++;
				else {
					m_integerDigits++;
					if (suppressing)
						m_suppressedDigits++;
				}
				break;
			case ',':
				if (afterPoint)
					return false;
				m_withThsep = true;
				break;
			case '.':
				if (afterPoint)
					return false;
				afterPoint = true;
				break;
			case '-':
			case '+':
			case 'S':
				m_withSign = true;
				break;
			case ' ':
				break;
			default:
				return false;
			}
		}
		return digitSeen;
	}

	static String quote(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("\\^$.|?*+()[]{}-".indexOf(c) >= 0)
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}
