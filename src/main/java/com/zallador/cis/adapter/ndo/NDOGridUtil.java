package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the NDO grids: grid info names, default-processing methods and moving the
 * NDO items into the order of the sorted grid items.
 */
public class NDOGridUtil {
    /** Suffix of the grid info beside a list: list "lines" has grid info "lines_gridinfo". */
    public static final String GRIDINFO_SUFFIX = "_gridinfo";

    private NDOGridUtil() {
    }

    public static String buildGridInfoName(NDOList list) {
        return buildGridInfoName(list.getName());
    }

    public static String buildGridInfoName(String listName) {
        if (listName == null) return null;
        int dot = listName.lastIndexOf('.');
        if (dot >= 0) listName = listName.substring(dot + 1);
        return listName + GRIDINFO_SUFFIX;
    }

    /**
    * A method of the list: "<query>.<event>" as method name, or "<natgridname>.<event>" when the
    * grid has a host name of its own.
    */
    public static NDOMethod createNDOMethod(String event, NDOList list, String natgridname) {
        String name;
        if (natgridname != null && natgridname.length() > 0) name = natgridname + "." + event;
        else name = NDOUtil.generateMethodName(list, event);
        return new NDOMethod(name, list.getQuery());
    }

    public static boolean isNDOMethodRegistered(int slot, String namePart, NDOList list) {
        NDOMethod method = ((AbstractNDOAdapter) list.getGraph().getAdapter()).getProcessAsDefaultMethod(slot);
        return method != null && method.getName() != null && method.getName().indexOf(namePart) >= 0;
    }

    public static void registerNDOMethod(int slot, NDOMethod method, NDOList list) {
        ((AbstractNDOAdapter) list.getGraph().getAdapter()).putProcessAsDefaultMethod(slot, method);
    }

    /**
    * Puts the list's items (and their data objects) into the order of the given grid items.
    * Entries that are no NDO items are skipped; items missing from the grid items keep their
    * relative order at the end. With server-side scrolling the host sorts, so nothing moves.
    */
    public static void sort(List items, NDOList list, boolean isSSS) {
        if (isSSS) return;
        List<INDOObject> ordered = new ArrayList<INDOObject>();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof INDOObject && list.getChildren().contains(item) && !ordered.contains(item)) ordered.add((INDOObject) item);
        }
        reorder(list, ordered);
    }

    static void reorder(NDOList list, List<INDOObject> ordered) {
        List children = list.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (!ordered.contains(children.get(i))) ordered.add((INDOObject) children.get(i));
        }
        List data = list.getDataObject().getList(list.getName());
        list.removeAllChildren();
        data.clear();
        for (int i = 0; i < ordered.size(); i++) {
            INDOObject child = ordered.get(i);
            child.resetQuery(child.getQuery(), list.getQuery() + "[" + (i + 1) + "]");
            children.add(child);
            DataObject dataObject = child.getDataObject();
            if (dataObject != null) data.add(dataObject);
        }
    }
}
