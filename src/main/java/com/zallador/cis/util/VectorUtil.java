package com.zallador.cis.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import com.zallador.cis.server.IDynamicAccess;

/**
 * Helpers for vectors of items: sorting by a property of the items and cutting out a window.
 */
public class VectorUtil
{
	/**
	 * Sorts the vector in place by the value of the given property of its items.
	 */
	public static void sortVector(Vector vector, String property, boolean ascending)
	{
		sortVector(vector, property, ascending, null);
	}

	/**
	 * Sorts the vector in place by the value of the given property of its items. The property is
	 * read via IDynamicAccess, a getter (get/is) or a field (m_property or property); a dotted
	 * name is followed step by step. Texts are compared with the collator of the locale if one is
	 * given. Null values sort first. The sort is stable.
	 */
	public static void sortVector(Vector vector, final String property, boolean ascending, Locale locale)
	{
		if (vector == null || vector.size() < 2)
			return;
		final Collator collator = (locale != null) ? Collator.getInstance(locale) : null;
		Comparator comparator = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return compareValues(findValue(o1, property), findValue(o2, property), collator);
			}
		};
		if (!ascending)
			comparator = Collections.reverseOrder(comparator);
		Collections.sort(vector, comparator);
	}

	/**
	 * Returns an array of the given size holding the items from index from on. Positions behind
	 * the end of the vector stay null.
	 */
	public static Object[] getObjectArray(Vector vector, int from, int size)
	{
		if (size < 0)
			size = 0;
		Object[] result = new Object[size];
		for (int i = 0; i < size; i++)
		{
			int index = from + i;
			if (index >= 0 && index < vector.size())
				result[i] = vector.elementAt(index);
		}
		return result;
	}

	private static int compareValues(Object v1, Object v2, Collator collator)
	{
		if (v1 == null && v2 == null)
			return 0;
		if (v1 == null)
			return -1;
		if (v2 == null)
			return 1;
		if (v1 instanceof String && v2 instanceof String)
		{
			if (collator != null)
				return collator.compare(v1, v2);
			return ((String) v1).compareTo((String) v2);
		}
		if (v1 instanceof Number && v2 instanceof Number)
			return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2))
			return ((Comparable) v1).compareTo(v2);
		String s1 = v1.toString();
		String s2 = v2.toString();
		if (collator != null)
			return collator.compare(s1, s2);
		return s1.compareTo(s2);
	}

	private static Object findValue(Object item, String property)
	{
		if (item == null || property == null)
			return null;
		Object current = item;
		String[] parts = property.split("\\.");
		for (int i = 0; i < parts.length && current != null; i++)
			current = findSimpleValue(current, parts[i]);
		return current;
	}

	private static Object findSimpleValue(Object item, String name)
	{
		try
		{
			if (item instanceof IDynamicAccess)
				return ((IDynamicAccess) item).getPropertyValue(name);
			String cap = name.length() > 0 ? Character.toUpperCase(name.charAt(0)) + name.substring(1) : name;
			for (Class c = item.getClass(); c != null; c = c.getSuperclass())
			{
				Method m = findMethod(c, "get" + cap);
				if (m == null)
					m = findMethod(c, "is" + cap);
				if (m != null)
				{
					m.setAccessible(true);
					return m.invoke(item);
				}
			}
			for (Class c = item.getClass(); c != null; c = c.getSuperclass())
			{
				Field f = findField(c, "m_" + name);
				if (f == null)
					f = findField(c, name);
				if (f != null)
				{
					f.setAccessible(true);
					return f.get(item);
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return null;
	}

	private static Method findMethod(Class c, String name)
	{
		try
		{
			return c.getDeclaredMethod(name);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	private static Field findField(Class c, String name)
	{
		try
		{
			return c.getDeclaredField(name);
		}
		catch (NoSuchFieldException e)
		{
			return null;
		}
	}
}
