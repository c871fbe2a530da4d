package com.zallador.cis.server.util;

import com.zallador.cis.server.IDynamicAccess;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Managed grid collection: a GRIDCollection whose rows the user may insert, copy and delete.
 * New rows are instances of the item class given to the constructor.
 */
public class MGDGRIDCollection extends GRIDCollection {

    private Class m_itemClass;

    public MGDGRIDCollection(Class itemClass) {
        m_itemClass = itemClass;
    }

    /**
     * Inserts a new, empty item behind the last selected row (at the end if none is selected)
     * and returns it.
     */
    public Object onRowInsert() {
        Object item = createItem();
        int index = insertPosition();
        add(index, item);
        m_lastSelectedIndex = index;
        return item;
    }

    /**
     * Inserts a copy of the last selected row behind it and returns the copy; null if no row is selected.
     */
    public Object onRowCopy() {
        if (m_lastSelectedIndex < 0 || m_lastSelectedIndex >= m_items.size())
            return null;
        Object source = m_items.get(m_lastSelectedIndex);
        if (source == null)
            return null;
        Object copy = createItem();
        copyProperties(source, copy);
        int index = m_lastSelectedIndex + 1;
        add(index, copy);
        m_lastSelectedIndex = index;
        return copy;
    }

    /**
     * Removes the selected rows (the rows whose select property is true, else the last selected
     * row) and returns them.
     */
    public Object[] onRowDelete() {
        Vector removed = new Vector();
        if (m_selectProp != null) {
            loadAllItems();
            for (int i = 0; i < m_items.size(); i++)
                if (readSelected(m_items.get(i)))
                    removed.add(m_items.get(i));
        }
        if (removed.isEmpty() && m_lastSelectedIndex >= 0 && m_lastSelectedIndex < m_items.size())
            removed.add(m_items.get(m_lastSelectedIndex));
        for (int i = 0; i < removed.size(); i++)
            remove(removed.get(i));
        m_lastSelectedIndex = -1;
        return removed.toArray();
    }

    private int insertPosition() {
        if (m_lastSelectedIndex >= 0 && m_lastSelectedIndex < m_items.size())
            return m_lastSelectedIndex + 1;
        return m_items.size();
    }

    private Object createItem() {
        try {
            return m_itemClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new DelegateError(e);
        }
    }

    /**
     * Copies the properties of source into target: the dynamic properties if source offers
     * IDynamicAccess, else the values of its public getters that target has a setter for.
     */
    private void copyProperties(Object source, Object target) {
        if (source instanceof IDynamicAccess) {
            String[] props = ((IDynamicAccess) source).findDynamicAccessProperties();
            for (int i = 0; i < props.length; i++)
                setValue(target, props[i], ((IDynamicAccess) source).getPropertyValue(props[i]));
            return;
        }
        Method[] methods = source.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            String name = m.getName();
            if (!name.startsWith("get") || name.length() < 4 || name.equals("getClass") || m.getParameterTypes().length != 0)
                continue;
            try {
                setValue(target, Character.toLowerCase(name.charAt(3)) + name.substring(4), m.invoke(source, new Object[0]));
            } catch (Exception e) {
                throw new DelegateError(e);
            }
        }
    }

    private void setValue(Object target, String prop, Object value) {
        if (target instanceof IDynamicAccess) {
            ((IDynamicAccess) target).setPropertyValue(prop, value);
            return;
        }
        String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1
                    && (value == null ? !m.getParameterTypes()[0].isPrimitive() : wrap(m.getParameterTypes()[0]).isInstance(value))) {
                try {
                    m.invoke(target, new Object[] {value});
                } catch (Exception e) {
                    throw new DelegateError(e);
                }
                return;
            }
        }
    }

    private static Class wrap(Class c) {
        if (!c.isPrimitive())
            return c;
        if (c == boolean.class) return Boolean.class;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
