package com.zallador.cis.adapter.ndo;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the values a CIS property path names in an SDO graph and updates them. A path is
 * '.'-separated and relative to the page data ("data" is entered first when the path starts
 * below it); a many-valued step without an index runs over all items, an index [n] takes one
 * item, and the grid step "items" is skipped. The last step is the property to update.
 */
public class SDOUpdateCmd {
    /** Owners of the property in the updated graph and, for updateDestFromSrc, in the source. */
    private List<DataObject> m_dest = new ArrayList<DataObject>();
    private List<DataObject> m_src = new ArrayList<DataObject>();
    private String m_property;

    public SDOUpdateCmd() {
    }

    public void findUpdateObjects(DataObject root, String cisPath) {
        finishUpdate();
        String[] steps = splitPath(cisPath);
        if (steps == null || root == null) return;
        m_property = steps[steps.length - 1];
        collect(startObject(root, steps[0]), steps, 0, m_dest);
    }

    public void findUpdateObjects(DataObject src, DataObject dest, String cisPath) {
        finishUpdate();
        String[] steps = splitPath(cisPath);
        if (steps == null || src == null || dest == null) return;
        m_property = steps[steps.length - 1];
        collect(startObject(src, steps[0]), steps, 0, m_src);
        collect(startObject(dest, steps[0]), steps, 0, m_dest);
    }

    /** Copies each value from the source owner to the destination owner at the same position. */
    public void updateDestFromSrc() {
        int count = Math.min(m_src.size(), m_dest.size());
        for (int i = 0; i < count; i++) {
            DataObject src = m_src.get(i);
            DataObject dest = m_dest.get(i);
            if (!hasProperty(dest)) continue;
            if (hasProperty(src) && src.isSet(m_property)) dest.set(m_property, src.get(m_property));
            else dest.unset(m_property);
        }
    }

    /** Sets newValue wherever the current value equals oldValue. */
    public void updateDependingOnValue(String oldValue, String newValue) {
        for (DataObject owner : m_dest) {
            if (!hasProperty(owner) || !owner.isSet(m_property)) continue;
            String current = owner.getString(m_property);
            if (current != null && current.equals(oldValue)) owner.setString(m_property, newValue);
        }
    }

    /**
    * Replaces each value by the listener's conversion (null keeps the value). Unset properties
    * are passed only when includeUnset is true.
    */
    public void updateWithListener(ISDOUpdateCmdListener listener, boolean includeUnset) {
        for (DataObject owner : m_dest) {
            if (!hasProperty(owner)) continue;
            if (!includeUnset && !owner.isSet(m_property)) continue;
            Object converted = listener.convertValue(owner.get(m_property));
            if (converted != null) owner.set(m_property, converted);
        }
    }

    public void finishUpdate() {
        m_src.clear();
        m_dest.clear();
        m_property = null;
    }

    private boolean hasProperty(DataObject owner) {
        Property prop = owner.getInstanceProperty(m_property);
        return prop != null && !prop.isMany() && prop.getType().isDataType();
    }

    private static String[] splitPath(String cisPath) {
        if (cisPath == null || cisPath.length() == 0) return null;
        String[] steps = cisPath.replace('/', '.').split("\\.");
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].length() > 0) result.add(steps[i]);
        }
        return result.isEmpty() ? null : result.toArray(new String[0]);
    }

    /** Enters "data" when the first step is not a property of the root but of its data part. */
    private static DataObject startObject(DataObject root, String firstStep) {
        String name = stepName(firstStep);
        if (root.getInstanceProperty(name) == null && root.getInstanceProperty("data") != null && root.isSet("data")) {
            return root.getDataObject("data");
        }
        return root;
    }

    private static String stepName(String step) {
        int idx = step.indexOf('[');
        return idx < 0 ? step : step.substring(0, idx);
    }

    private static int stepIndex(String step) {
        int idx = step.indexOf('[');
        int end = step.indexOf(']', idx);
        if (idx < 0 || end < 0) return -1;
        try {
            return Integer.parseInt(step.substring(idx + 1, end).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void collect(DataObject current, String[] steps, int pos, List<DataObject> owners) {
        if (current == null) return;
        if (pos == steps.length - 1) {
            owners.add(current);
            return;
        }
        String name = stepName(steps[pos]);
        int index = stepIndex(steps[pos]);
        Property prop = current.getInstanceProperty(name);
        if (prop == null || prop.getType().isDataType()) return;
        // the grid notation "<list>.items[n]" addresses the items of <list>
        if (index < 0 && pos + 1 < steps.length - 1 && "items".equals(stepName(steps[pos + 1]))) {
            index = stepIndex(steps[pos + 1]);
            pos++;
        }
        if (prop.isMany()) {
            List items = current.getList(prop);
            if (index >= 0) {
                if (index < items.size()) collect((DataObject) items.get(index), steps, pos + 1, owners);
            } else {
                for (int i = 0; i < items.size(); i++) collect((DataObject) items.get(i), steps, pos + 1, owners);
            }
        } else if (current.isSet(prop)) {
            collect(current.getDataObject(prop), steps, pos + 1, owners);
        }
    }
}
