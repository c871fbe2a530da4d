/*
 * Sorts the given vector in place by one bean property: the comparator reads each element's value
 * reflectively through read and orders nulls first, then strings without case, then Comparable
 * values, then string forms.
 */
package com.zallador.cis.editor;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts a vector of beans ascending by a property read through its getter (null values first,
 * strings compared ignoring case).
 */
public class EditorWorkplaceSort {
	public static void doSort(Vector items, final String property) {
		// The getter name capitalizes the first letter, so "name" gives "getName"; an empty
		// property throws at charAt(0).
		final String getter = "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		Collections.sort(items, new Comparator() {
			public int compare(Object a, Object b) {
				Object va = read(a, getter);
				Object vb = read(b, getter);
				if (va == null)
					return vb == null ? 0 : -1;
				if (vb == null)
					return 1;
				if (va instanceof String && vb instanceof String)
					return ((String) va).compareToIgnoreCase((String) vb);
				if (va instanceof Comparable)
					return ((Comparable) va).compareTo(vb);
				return va.toString().compareTo(vb.toString());
			}
		});
	}

	static Object read(Object bean, String getter) {
		try {
			Method m = bean.getClass().getMethod(getter);
			m.setAccessible(true);
			return m.invoke(bean);
		} catch (Exception e) {
			// Any reflection failure becomes an unchecked exception that aborts the sort.
			throw new RuntimeException("Cannot read " + getter + " of " + bean.getClass().getName(), e);
		}
	}
}
