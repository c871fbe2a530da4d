package com.zallador.cis.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Conversion between the texts of the client protocol and the simple Java data types of
 * adapter properties, and the mapping of the layout data types to Java types used by the code
 * generator.
 */
public class DataFormatter
{
	/** Returned by convertStringToObject when the class is not a simple data type. */
	public static final Object NO_OBJECT = new Object();

	/**
	 * Returns true if values of the class are objects with own properties, false for the simple
	 * data types (primitives, their wrappers, String, BigDecimal, BigInteger, java.util.Date,
	 * enums).
	 */
	public static boolean checkIfValueClassIsObject(Class valueClass)
	{
		if (valueClass == null)
			return false;
		if (valueClass.isPrimitive() || valueClass.isEnum())
			return false;
		return !(valueClass == String.class || valueClass == Integer.class || valueClass == Long.class
			|| valueClass == Short.class || valueClass == Byte.class || valueClass == Float.class
			|| valueClass == Double.class || valueClass == Boolean.class || valueClass == Character.class
			|| valueClass == BigDecimal.class || valueClass == BigInteger.class
			|| java.util.Date.class.isAssignableFrom(valueClass));
	}

	/**
	 * Converts the text into an instance of the given simple class. An empty text gives 0 (false)
	 * for primitives and null for the object types except String. For any other class NO_OBJECT
	 * is returned. Unparsable numbers throw NumberFormatException.
	 */
	public static Object convertStringToObject(String value, Class c)
	{
		if (c == String.class || c == Object.class)
			return value;
		if (!c.isPrimitive() && checkIfValueClassIsObject(c))
			return NO_OBJECT;
		if (c == java.util.Date.class || (!c.isPrimitive() && java.util.Date.class.isAssignableFrom(c)))
			return NO_OBJECT;
		String v = (value == null) ? "" : value.trim();
		if (v.length() == 0)
		{
			if (!c.isPrimitive())
				return null;
			if (c == boolean.class)
				return Boolean.FALSE;
			if (c == char.class)
				return Character.valueOf(' ');
			v = "0";
		}
		if (c == int.class || c == Integer.class)
			return Integer.valueOf(v);
		if (c == long.class || c == Long.class)
			return Long.valueOf(v);
		if (c == short.class || c == Short.class)
			return Short.valueOf(v);
		if (c == byte.class || c == Byte.class)
			return Byte.valueOf(v);
		if (c == float.class || c == Float.class)
			return Float.valueOf(v);
		if (c == double.class || c == Double.class)
			return Double.valueOf(v);
		if (c == boolean.class || c == Boolean.class)
			return Boolean.valueOf(v);
		if (c == char.class || c == Character.class)
			return Character.valueOf(value.charAt(0));
		if (c == BigDecimal.class)
			return new BigDecimal(v);
		if (c == BigInteger.class)
			return new BigInteger(v);
		return NO_OBJECT;
	}

	/**
	 * Returns the thousand separator that fits the decimal separator: "." for "," and "," else.
	 */
	public static String getThousandSeparator(String decimalSeparator)
	{
		if (",".equals(decimalSeparator))
			return ".";
		return ",";
	}

	/**
	 * Maps the data type of a property as the layout declares it (e.g. "int", "xs:boolean",
	 * "date", "TREECollection") to the Java type used in generated adapter code. Layout types
	 * that are sent as text (string, date, time, color, edit masks, ...) and a missing type give
	 * "String"; class names (starting upper case) are kept.
	 */
	public static String convertDesignTimeToRuntimeDataType(String designType)
	{
		if (designType == null)
			return "String";
		String t = designType.trim();
		if (t.startsWith("xs:"))
			t = t.substring(3);
		if (t.length() == 0)
			return "String";
		String lower = t.toLowerCase();
		if (lower.equals("int") || lower.equals("integer"))
			return "int";
		if (lower.equals("long"))
			return "long";
		if (lower.equals("short"))
			return "short";
		if (lower.equals("byte"))
			return "byte";
		if (lower.equals("float"))
			return "float";
		if (lower.equals("double"))
			return "double";
		if (lower.equals("boolean"))
			return "boolean";
		if (lower.equals("decimal"))
			return "java.math.BigDecimal";
		if (Character.isUpperCase(t.charAt(0)) && t.indexOf(' ') < 0 && t.indexOf('=') < 0)
			return t;
		return "String";
	}

	/**
	 * Returns true for a class type written by the user (e.g. "Address"), whose property is
	 * created with new in generated code; false for primitives, String and java.* types.
	 */
	public static boolean isCustomDataType(String dataType)
	{
		if (dataType == null || dataType.length() == 0)
			return false;
		if (dataType.equals("String") || dataType.startsWith("java."))
			return false;
		return Character.isUpperCase(dataType.charAt(0));
	}
}
