package com.zallador.cis.adapter.ndo;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of NDO trees. A tree list is recursive when its items have a "subnode" list;
 * otherwise it is flat and each item has a "level".
 */
public class NDOTreeUtil {
    private static final String SUBNODES = "subnode";

    private NDOTreeUtil() {
    }

    public static boolean isRecursiveList(NDOList list) {
        Property prop = list.getDataObject().getInstanceProperty(list.getName());
        return prop != null && prop.getType().getProperty(SUBNODES) != null;
    }

    /** True when the first item of the list (INDOObject or DataObject) has a "subnode" list. */
    public static boolean isRecursiveList(List items) {
        if (items == null || items.isEmpty()) return false;
        Object first = items.get(0);
        DataObject data = first instanceof INDOObject ? ((INDOObject) first).getDataObject() : (first instanceof DataObject ? (DataObject) first : null);
        return data != null && data.getType().getProperty(SUBNODES) != null;
    }

    /** The item's data object when its level is the given level, else null. */
    public static DataObject getNonRecursiveChild(INDOObject ndo, int level) {
        return ndo == null ? null : getNonRecursiveChild(ndo.getDataObject(), level);
    }

    public static DataObject getNonRecursiveChild(DataObject data, int level) {
        if (data == null || data.getInstanceProperty("level") == null || !data.isSet("level")) return null;
        return data.getInt("level") == level ? data : null;
    }

    /**
    * Puts the items of a flat tree list into the order of the tree nodes (placeholder nodes are
    * skipped). Recursive lists and server-side scrolling keep their order.
    */
    public static void sort(List nodes, NDOList list, boolean isSSS) {
        if (isSSS || isRecursiveList(list)) return;
        List<INDOObject> ordered = new ArrayList<INDOObject>();
        for (int i = 0; i < nodes.size(); i++) {
            Object node = nodes.get(i);
            if (!(node instanceof NDONODEInfo)) continue;
            INDOObject ndo = ((NDONODEInfo) node).getNDO();
            if (ndo != null && list.getChildren().contains(ndo) && !ordered.contains(ndo)) ordered.add(ndo);
        }
        NDOGridUtil.reorder(list, ordered);
    }
}
