/*
 * Maps host field names onto the SDO DataObject returned by NatControl.getSdoGraphData. The
 * writers split a name at '/', navigate walks to (or creates) the containment objects named by all
 * segments except the last, and set converts the text to the last property's type before it stores
 * the value. Failures come back as false and become addPageError(2, name, value). The graph is
 * fetched on every call rather than cached, so each call works on whatever object NatControl holds
 * at that moment.
 */
package com.zallador.natural.njx;

import com.zallador.natural.unicode.logging.NatLogger;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the values of a host screen into the page's "data" object. Names are paths of property
 * names separated by '/'; a segment may carry an index, "name[n]" (from 1) or "name.n" (from 0),
 * e.g. "subPageVal.0" or "customer/orders[2]/amount". A value that cannot be set is recorded as
 * page error 2.
 */
public class NatSDOGraph {

    private static final NatLogger LOGGER = NatLogger.getLogger(NatSDOGraph.class.getName());
    /**
     * Group 1 is the name, group 2 a bracket index counted from 1, group 3 a dot index counted
     * from 0. For example, "orders[2]" gives orders and 2, "subPageVal.0" gives subPageVal and 0,
     * and "a.b" gives the whole name "a.b" with no index, because b is not a digit.
     */
    private static final Pattern SEGMENT = Pattern.compile("(.+?)(?:\\[(\\d+)\\]|\\.(\\d+))?");

    private final NatControl m_natCtrl;

    public NatSDOGraph(NatControl natCtrl) {
        m_natCtrl = natCtrl;
    }

    /** A path segment: property name and index from 0 (-1 when none). */
    private static final class Segment {
        final String name;
        final int index;

        Segment(String s) {
            Matcher m = SEGMENT.matcher(s.trim());
            if (m.matches()) {
                name = m.group(1);
                // The bracket index is shifted down by one: "orders[2]" gives 1, and "orders[0]"
                // gives -1, which reads as no index. A number too large for an int throws
                // NumberFormatException; set catches it, but deleteDataByName lets it propagate.
                index = m.group(2) != null ? Integer.parseInt(m.group(2)) - 1
                        : m.group(3) != null ? Integer.parseInt(m.group(3)) : -1;
            } else {
                // Reached for a segment that is empty after trimming, such as the middle of
                // "a//b"; the untrimmed text is then looked up as the property name.
                name = s;
                index = -1;
            }
        }
    }

    /** Sets a value; a list element is replaced, or appended when the index is at the end. */
    public void setDataByName(String name, String value) {
        if (!set(name, value, false)) {
            m_natCtrl.addPageError(2, name, value);
        }
    }

    /** Removes a value (unsets the property, or removes the list element). */
    public void deleteDataByName(String name) {
        DataObject data = m_natCtrl.getSdoGraphData();
        // Uses the same path rules as set, but navigate does not create anything here, so deleting
        // below an object that does not exist does nothing.
        String[] segs = name.split("/");
        DataObject cur = navigate(data, segs, false);
        if (cur == null) {
            return;
        }
        Segment last = new Segment(segs[segs.length - 1]);
        Property p = cur.getType().getProperty(last.name);
        if (p == null) {
            return;
        }
        // Only a many-valued property with an index loses a single element, and an index past the
        // end is ignored. Without an index, the whole property is unset: "orders" clears the list,
        // while "orders[2]" removes only its second element.
        if (p.isMany() && last.index >= 0) {
            List<?> l = cur.getList(p);
            if (last.index < l.size()) {
                l.remove(last.index);
            }
        } else {
            cur.unset(p);
        }
    }

    /** Clears the data object, except the xci control properties. */
    public void deleteAllGraphData() {
        DataObject data = m_natCtrl.getSdoGraphData();
        if (data == null) {
            return;
        }
        // Properties named xci... and read-only properties are kept; every other top-level
        // property is unset, and the nested objects under it go with it.
        for (Object o : data.getType().getProperties()) {
            Property p = (Property) o;
            if (!p.getName().startsWith("xci") && !p.isReadOnly()) {
                data.unset(p);
            }
        }
    }

    /** nat:page.add: each parameter name is a path; list values are appended. */
    public void setGraphValues(Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            // With append, every list value goes to the end even when the name carries an index:
            // "items[1]" on a list of two items gives a third item.
            if (!set(e.getKey(), e.getValue(), true)) {
                m_natCtrl.addPageError(2, e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Valid values of a list. Keys id[i]/text[i] (from nat:page.valueList) fill the first
     * "...ValidValues" list of the page with entries id and text (or name); other keys are paths.
     */
    public void setValidValues(Map<String, String> values) {
        DataObject data = m_natCtrl.getSdoGraphData();
        if (data == null) {
            return;
        }
        // The id[0] key selects list mode. The loop below stops at the first missing id, so keys
        // id[0], id[1] and id[3] create only two items. A missing text[i] stores null.
        if (values.containsKey("id[0]")) {
            Property list = null;
            for (Object o : data.getType().getProperties()) {
                Property p = (Property) o;
                // Takes the first matching property in the type's order; the suffix test ignores
                // case, so both cityValidValues and VALIDVALUES qualify.
                if (p.isMany() && p.isContainment() && p.getName().toLowerCase().endsWith("validvalues")) {
                    list = p;
                    break;
                }
            }
            if (list == null) {
                m_natCtrl.addPageError(2, "validvalues", values.toString());
                return;
            }
            data.getList(list).clear();
            for (int i = 0; values.containsKey("id[" + i + "]"); i++) {
                DataObject item = data.createDataObject(list);
                item.set("id", values.get("id[" + i + "]"));
                String textProp = item.getType().getProperty("text") != null ? "text" : "name";
                item.set(textProp, values.get("text[" + i + "]"));
            }
            return;
        }
        setGraphValues(values);
    }

    private boolean set(String name, String value, boolean append) {
        DataObject data = m_natCtrl.getSdoGraphData();
        // A null graph or an empty name counts as failure, which the public callers record as page
        // error 2.
        if (data == null || name == null || name.isEmpty()) {
            return false;
        }
        try {
            String[] segs = name.split("/");
            DataObject cur = navigate(data, segs, true);
            if (cur == null) {
                return false;
            }
            Segment last = new Segment(segs[segs.length - 1]);
            Property p = cur.getType().getProperty(last.name);
            // The last segment must name a data property, because a nested object or a list of
            // objects cannot take a text value.
            if (p == null || p.isContainment()) {
                return false;
            }
            // The value is converted before the target is touched, so a bad number leaves the
            // property unchanged, although any objects navigate already created stay in place.
            Object v = convert(p.getType(), value);
            if (p.isMany()) {
                @SuppressWarnings("unchecked")
                List<Object> l = cur.getList(p);
                // Worked cases with the list [a, b]: index 1 without append replaces b. Index 5
                // without append pads the list up to size 5 and then adds the value, giving 6
                // entries. No index, or append, adds the value at the end.
                int idx = (last.index < 0 || append) ? l.size() : last.index;
                if (last.index >= 0 && !append && idx < l.size()) {
                    l.set(idx, v);
                } else {
                    while (l.size() < idx) {
                        // The padding is the type's empty value: "" for text, 0 for primitives,
                        // false for booleans and null for number wrappers.
                        l.add(convert(p.getType(), ""));
                    }
                    l.add(v);
                }
            } else {
                cur.set(p, v);
            }
            return true;
        } catch (RuntimeException e) {
            // SDO errors and number-parsing errors are logged only at FINE; the caller turns the
            // false result into page error 2.
            LOGGER.log(java.util.logging.Level.FINE, "Cannot set " + name, e);
            return false;
        }
    }

    /** Walks to the object that holds the last segment, creating missing objects if asked. */
    private static DataObject navigate(DataObject cur, String[] segs, boolean create) {
        // Stops one segment short, because the last segment names the property to set or delete,
        // not an object to walk into.
        for (int i = 0; cur != null && i < segs.length - 1; i++) {
            Segment s = new Segment(segs[i]);
            Property p = cur.getType().getProperty(s.name);
            if (p == null || !p.isContainment()) {
                return null;
            }
            if (p.isMany()) {
                List<?> l = cur.getList(p);
                // A list segment without an index means the list's first element.
                int idx = s.index < 0 ? 0 : s.index;
                // Each createDataObject on a many-valued containment property adds one element to
                // the list, so the loop ends once index idx exists; for example, idx 2 on an empty
                // list creates three objects.
                while (create && l.size() <= idx) {
                    cur.createDataObject(p);
                }
                cur = idx < l.size() ? (DataObject) l.get(idx) : null;
            } else {
                DataObject next = cur.getDataObject(p);
                if (next == null && create) {
                    next = cur.createDataObject(p);
                }
                cur = next;
            }
        }
        return cur;
    }

    /** Converts the host text to the property's type. */
    private Object convert(Type type, String value) {
        String v = value == null ? "" : value;
        Class<?> c = type.getInstanceClass();
        // Text, untyped and missing instance classes get the untrimmed value; the typed branches
        // below work on the trimmed text.
        if (c == null || c == String.class || c == Object.class) {
            return v;
        }
        String t = v.trim();
        if (c == Boolean.class || c == boolean.class) {
            // Only "true" (in any case) and "1" give true; anything else, the empty text included,
            // gives false.
            return Boolean.valueOf("true".equalsIgnoreCase(t) || "1".equals(t));
        }
        if (c == byte[].class) {
            return v.getBytes(StandardCharsets.UTF_8);
        }
        if (t.isEmpty()) {
            // Empty input gives 0 for primitives, through a recursive call, and null for wrappers
            // and big numbers, so a blank host field stores null instead of failing to parse.
            return c.isPrimitive() ? convert(type, "0") : null;
        }
        if (c == Integer.class || c == int.class) {
            // The integer types get no separator handling, so "1,5" or "1.5" throws
            // NumberFormatException and set reports failure.
            return Integer.valueOf(t);
        }
        if (c == Long.class || c == long.class) {
            return Long.valueOf(t);
        }
        if (c == Short.class || c == short.class) {
            return Short.valueOf(t);
        }
        if (c == Double.class || c == double.class) {
            // Only the floating-point types and BigDecimal get the separator swap; with the
            // separator ',', "3,14" becomes 3.14.
            return Double.valueOf(decimal(t));
        }
        if (c == Float.class || c == float.class) {
            return Float.valueOf(decimal(t));
        }
        if (c == BigDecimal.class) {
            return new BigDecimal(decimal(t));
        }
        if (c == BigInteger.class) {
            return new BigInteger(t);
        }
        return v;
    }

    /** Turns the session decimal separator into a point. */
    private String decimal(String t) {
        String sep = m_natCtrl.getDecsep();
        // Only the first character of the separator is used, and a point needs no swap. Grouping
        // characters are not removed, so with ',' the text "1.234,5" becomes "1.234.5" and fails
        // to parse.
        if (sep != null && !sep.isEmpty() && sep.charAt(0) != '.') {
            t = t.replace(sep.charAt(0), '.');
        }
        return t;
    }
}
