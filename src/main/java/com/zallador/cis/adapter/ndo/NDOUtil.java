package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.adapter.IPageContext;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers of the NDO layer: method names from queries, CIS paths to SDO paths, values by
 * CIS path, and the checks for host (cisnatural) pages.
 */
public class NDOUtil {
    /** Query prefix of the page data part of every graph. */
    private static final String DATA_PREFIX = "/xo:xdo/xo:data/xo:";
    private static final String INTERNAL = "__ZZZinternal";

    private static final Pattern NATPAGE = Pattern.compile("(?i).*cisnatural[/+].*", Pattern.DOTALL);
    private static final Pattern SECURE_NATLOGIN = Pattern.compile("(?i).*cisnatural[/+]securelogin.*", Pattern.DOTALL);

    private NDOUtil() {
    }

    // ---------------------------------------------------------------- method names

    /**
    * "/xo:xdo/xo:data/xo:order/xo:items[2].save" gives "order.items.save".
    */
    public static String generateMethodName(String queryDotMethod) {
        String result = queryDotMethod;
        if (result.startsWith(DATA_PREFIX)) result = result.substring(DATA_PREFIX.length());
        result = result.replace("/xo:", ".");
        return removeArrayIndexesFromMethodName(result);
    }

    public static String generateMethodName(INDOObject ndo, String method) {
        return generateMethodName(ndo.getQuery() + "." + method);
    }

    /** "lines[3].onSelect" gives "lines.onSelect". */
    public static String removeArrayIndexesFromMethodName(String methodName) {
        if (methodName == null) return null;
        return methodName.replaceAll("\\[[^\\]]*\\]", "");
    }

    /** Removes the internal marker "__ZZZinternal" from a name. */
    public static String cutoffNDOInternal(String name) {
        if (name == null) return null;
        return name.replace(INTERNAL, "");
    }

    /** Removes characters that XML 1.0 does not allow. */
    public static String xmlPurifier(String input) {
        if (input == null) return null;
        StringBuilder sb = null;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            boolean valid = c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD);
            if (Character.isHighSurrogate(c) && i + 1 < input.length() && Character.isLowSurrogate(input.charAt(i + 1))) {
                if (sb != null) sb.append(c).append(input.charAt(i + 1));
                i++;
                continue;
            }
            if (!valid && sb == null) sb = new StringBuilder(input.substring(0, i));
            else if (valid && sb != null) sb.append(c);
        }
        return sb == null ? input : sb.toString();
    }

    public static boolean isNatImage(String value) {
        return value != null && value.startsWith("nat:");
    }

    // ---------------------------------------------------------------- host pages

    /** True for pages of the host project: "cisnatural/<page>" in URLs, "cisnatural+<page>" in model names. */
    public static boolean isNatpageUrl(String url) {
        return url != null && NATPAGE.matcher(url).matches();
    }

    public static boolean isNatpagePasswordField(String name) {
        return "password".equalsIgnoreCase(name);
    }

    public static boolean isSecureNatloginUrl(String url) {
        return url != null && SECURE_NATLOGIN.matcher(url).matches();
    }

    public static boolean isSecureNatloginPasswordField(String name) {
        return "passwordProp".equalsIgnoreCase(name);
    }

    // ---------------------------------------------------------------- page and adapter

    public static IPageContext getPagecontext(INDOObject ndo) {
        return ((INDOAdapter) ndo.getGraph().getAdapter()).getPageContext();
    }

    public static BlobManager getBlobManager(INDOObject ndo) {
        return getPagecontext(ndo).getBlobManager();
    }

    /** Marks the request as handled, so no default processing runs at the end of the invoke phase. */
    public static void suppressProcessAsDefault(INDOObject ndo) {
        ((AbstractNDOAdapter) ndo.getGraph().getAdapter()).setMethodWasCalledDuringRequest(true);
    }

    // ---------------------------------------------------------------- CIS paths

    /**
    * "order.items[2].name" gives "/xo:xdo/xo:data/xo:order[3]/xo:name": the grid step "items[n]"
    * addresses item n (0-based) of the list before it, an SDO index is 1-based.
    */
    public static String cispath2XPath(String cisPath) {
        if (cisPath == null) return null;
        String[] steps = cisPath.split("\\.");
        StringBuilder sb = new StringBuilder("/xo:xdo/xo:data");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            if (step.length() == 0) continue;
            int idx = step.indexOf('[');
            if (step.startsWith("items[") && sb.length() > 0 && (i == 0 || !steps[i - 1].startsWith("items["))) {
                sb.append("[").append(parseIndex(step) + 1).append("]");
                continue;
            }
            if (idx > 0) {
                sb.append("/xo:").append(step.substring(0, idx)).append("[").append(parseIndex(step) + 1).append("]");
            } else {
                sb.append("/xo:").append(step);
            }
        }
        return sb.toString();
    }

    /**
    * Two-dimensional grids: "grid.items[2].items[4]" gives the xpath of cell 4 of row 2, whose
    * value is the cell property.
    */
    public static String dim2path2XPath(String cisPath, String cellProp) {
        String xpath = cispath2XPath(cisPath);
        if (cisPath != null && cisPath.endsWith("]") && cellProp != null && cellProp.length() > 0) {
            xpath = xpath + "/xo:" + cellProp;
        }
        return xpath;
    }

    private static int parseIndex(String step) {
        int start = step.indexOf('[');
        int end = step.indexOf(']', start);
        try {
            return Integer.parseInt(step.substring(start + 1, end).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Converts a CIS path ("a.b[2].c", 0-based) into an SDO path ("a/b.2/c"). */
    private static String toSDOPath(String path, boolean isCisPath) {
        if (!isCisPath) return path;
        StringBuilder sb = new StringBuilder();
        String[] steps = path.split("\\.");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            if (step.length() == 0) continue;
            int idx = step.indexOf('[');
            if (step.startsWith("items[")) {
                sb.append(".").append(parseIndex(step));
                continue;
            }
            if (sb.length() > 0) sb.append("/");
            if (idx > 0) sb.append(step.substring(0, idx)).append(".").append(parseIndex(step));
            else sb.append(step);
        }
        return sb.toString();
    }

    /** The value at the path, or null when the path does not lead to a value. */
    public static Object getPropertyValuesFromData(DataObject data, String path, boolean isCisPath) {
        if (data == null || path == null || path.length() == 0) return null;
        try {
            return data.get(toSDOPath(path, isCisPath));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getStringValueFromData(DataObject data, String path, boolean isCisPath) {
        Object value = getPropertyValuesFromData(data, path, isCisPath);
        return value == null ? null : value.toString();
    }

    /**
    * Sets the value at the CIS path, creating missing single-valued objects on the way; null or
    * "" unsets it.
    */
    public static void setPropertyValueInData(DataObject data, String path, String value) {
        if (data == null || path == null || path.length() == 0) return;
        String sdoPath = toSDOPath(path, true);
        int slash = sdoPath.lastIndexOf('/');
        DataObject owner = data;
        String prop = sdoPath;
        if (slash > 0) {
            owner = findOrCreate(data, sdoPath.substring(0, slash));
            prop = sdoPath.substring(slash + 1);
        }
        if (owner == null) return;
        if (value == null || value.length() == 0) {
            if (owner.getInstanceProperty(prop) != null) owner.unset(prop);
            return;
        }
        owner.setString(prop, value);
    }

    private static DataObject findOrCreate(DataObject data, String sdoPath) {
        DataObject current = data;
        String[] steps = sdoPath.split("/");
        for (int i = 0; i < steps.length && current != null; i++) {
            String step = steps[i];
            if (step.indexOf('.') > 0) {
                current = current.getDataObject(step);
                continue;
            }
            Property prop = current.getInstanceProperty(step);
            if (prop == null) return null;
            if (!current.isSet(prop) && !prop.isMany()) current.createDataObject(prop);
            if (prop.isMany()) {
                List items = current.getList(prop);
                current = items.isEmpty() ? null : (DataObject) items.get(0);
            } else current = current.getDataObject(prop);
        }
        return current;
    }

    /** A status value asks for the focus when it is FOCUS, FOCUS_NO_SELECT or ERROR. */
    public static boolean hasFocusrequestingValue(DataObject data, String path, boolean isCisPath) {
        String value = getStringValueFromData(data, path, isCisPath);
        return "FOCUS".equalsIgnoreCase(value) || "FOCUS_NO_SELECT".equalsIgnoreCase(value) || "ERROR".equalsIgnoreCase(value);
    }

    /** The value of a page property (CIS path relative to the page data) as String. */
    public static String getPropertyValueFromGraph(INDOObject ndo, String cisPath) {
        if (cisPath == null) return null;
        return getStringValueFromData(ndo.getGraph().getData().getDataObject(), cisPath, true);
    }

    public static void setPropertyValueInGraph(INDOObject ndo, String cisPath, String value) {
        if (cisPath == null) return;
        setPropertyValueInData(ndo.getGraph().getData().getDataObject(), cisPath, value);
    }
}
