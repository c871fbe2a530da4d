package com.zallador.cis.gui.util;

import com.zallador.cis.gui.generate.XSDGenerator;

/**
 * Maps the data type of a control (CIS types such as "string", "int", "float", "date", XSD types
 * "xs:...", or Natural formats such as "A20", "N7.2", "P5", "I4", "L", "D", "T", optionally with an
 * edit mask "(EM=ZZZ,ZZ9.99)") to the type the client works with, the type for the page XSD and
 * the digits, maximum length and numeric edit mask that follow from it.
 */
public class XSDDatatypeMapper {

	/**
	 * The result of a mapping; fields are null when the type does not determine them.
	 */
	public static class DataTypeMapping {
		/** type for the client ("string", "int", "long", "float", "date", "time", "timestamp") */
		public String mappedCisDataType;
		/** type for the page XSD (as understood by XSDGenerator, e.g. "xs:string", "N7.2") */
		public String mappedXsdDataType;
		public String mappedDecimalDigits;
		public String mappedDigits;
		public String mappedMaxLength;
		/** the numeric edit mask of the type, never null (without mask getEm() is null) */
		public NumericEditMask mappedEditMask;
	}

	/**
	 * @param cisType   the data type, may be null
	 * @param maxLength the maximum length given with the control, -1 if none
	 */
	public static DataTypeMapping mapDataType(String cisType, int maxLength) {
		DataTypeMapping m = new DataTypeMapping();
		String type = cisType != null ? cisType.trim() : "";
		String editMask = null;
		int em = type.toUpperCase().indexOf("(EM=");
		if (em >= 0) {
			int end = type.lastIndexOf(')');
			editMask = end > em ? type.substring(em + 4, end) : type.substring(em + 4);
			type = type.substring(0, em).trim();
		}
		String lower = type.toLowerCase();

		if (type.length() == 0 || lower.equals("string") || lower.equals("xs:string")) {
			m.mappedCisDataType = "string";
			m.mappedXsdDataType = "xs:string";
		} else if (lower.equals("int") || lower.equals("xs:int") || lower.equals("xs:integer") || lower.equals("xs:short")) {
			m.mappedCisDataType = "int";
			m.mappedXsdDataType = "int";
		} else if (lower.equals("long") || lower.equals("xs:long")) {
			m.mappedCisDataType = "long";
			m.mappedXsdDataType = "long";
		} else if (lower.equals("float") || lower.equals("double") || lower.equals("xs:float") || lower.equals("xs:double")
				|| lower.equals("xs:decimal")) {
			m.mappedCisDataType = "float";
			m.mappedXsdDataType = lower.startsWith("xs:") ? lower : "float";
		} else if (lower.equals("date") || lower.equals("xs:date") || lower.equals("d")) {
			m.mappedCisDataType = "date";
			m.mappedXsdDataType = "date";
		} else if (lower.equals("time") || lower.equals("xs:time")) {
			m.mappedCisDataType = "time";
			m.mappedXsdDataType = "time";
		} else if (lower.equals("timestamp") || lower.equals("xs:datetime") || lower.equals("t")) {
			m.mappedCisDataType = "timestamp";
			m.mappedXsdDataType = "timestamp";
		} else if (lower.equals("l") || lower.equals("xs:boolean") || lower.equals("boolean")) {
			m.mappedCisDataType = "string";
			m.mappedXsdDataType = "xs:boolean";
		} else if (lower.equals("c")) {
			m.mappedCisDataType = "string";
			m.mappedXsdDataType = "C";
		} else if (type.matches("[AaUuBb][0-9]+")) {
			int length = Integer.parseInt(type.substring(1));
			m.mappedCisDataType = "string";
			m.mappedXsdDataType = XSDGenerator.buildFixedStringType(length);
			m.mappedMaxLength = "" + length;
		} else if (type.matches("[IiFf][0-9]+")) {
			boolean integer = Character.toUpperCase(type.charAt(0)) == 'I';
			int bytes = Integer.parseInt(type.substring(1));
			m.mappedCisDataType = integer ? (bytes > 4 ? "long" : "int") : "float";
			m.mappedXsdDataType = integer ? (bytes > 4 ? "long" : "int") : "float";
		} else if (type.matches("[NnPp][0-9]+([.,][0-9]+)?")) {
			String digits = type.substring(1).replace(',', '.');
			int dot = digits.indexOf('.');
			int intDigits = Integer.parseInt(dot >= 0 ? digits.substring(0, dot) : digits);
			int fracDigits = dot >= 0 ? Integer.parseInt(digits.substring(dot + 1)) : 0;
			m.mappedCisDataType = fracDigits > 0 ? "float" : (intDigits > 9 ? "long" : "int");
			m.mappedXsdDataType = Character.toUpperCase(type.charAt(0)) + digits;
			m.mappedDigits = "" + intDigits;
			m.mappedDecimalDigits = "" + fracDigits;
			m.mappedMaxLength = "" + (intDigits + (fracDigits > 0 ? fracDigits + 1 : 0) + 1);
			if (editMask == null)
				editMask = defaultNumericEditMask(intDigits, fracDigits);
		} else {
			// unknown types are passed on unchanged
			m.mappedCisDataType = type;
			m.mappedXsdDataType = type;
		}
		if (m.mappedMaxLength == null && maxLength > 0)
			m.mappedMaxLength = "" + maxLength;
		m.mappedEditMask = new NumericEditMask(editMask, 3);
		return m;
	}

	/**
	 * @return the maximum length attribute as number, -1 if not set or no number
	 */
	public static int convertMaxLength(String maxLength) {
		if (maxLength == null)
			return -1;
		try {
			return Integer.parseInt(maxLength.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return the number of characters displayed by the (numeric or character) edit mask of a
	 *         control, -1 if it cannot be determined
	 */
	public static int findMaxlengthForEditmask(DataTypeMapping mapping, String editMask) {
		if (editMask == null || editMask.length() == 0)
			return -1;
		NumericEditMask numeric = new NumericEditMask(editMask, 3);
		if (numeric.getEm() != null)
			return numeric.getDisplayLength();
		String expanded = NumericEditMask.expand(editMask);
		return expanded != null ? expanded.length() : -1;
	}

	/**
	 * @see XSDGenerator#CISType2XSDType(String)
	 */
	public static String CISType2XSDType(String cisType) {
		return XSDGenerator.CISType2XSDType(cisType);
	}

	/**
	 * The Natural default mask of a numeric format: sign, zero suppressed integer digits with one
	 * digit always shown, and the decimals, e.g. "-Z(6)9.99" for N7.2.
	 */
	static String defaultNumericEditMask(int intDigits, int fracDigits) {
		StringBuffer sb = new StringBuffer("-");
		if (intDigits > 1)
			sb.append("Z(" + (intDigits - 1) + ")");
		sb.append("9");
		if (fracDigits > 0)
			sb.append(".9(" + fracDigits + ")");
		return sb.toString();
	}
}
