package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.IDynamicAccess;

import commonj.sdo.DataObject;

/**
 * Access to the grid info of an NDO list: a sibling data object of the list (name from
 * NDOGridUtil.buildGridInfoName) with size, topindex, rowcount, dspindexfirst and
 * sortprops*{propname, ascending}. A list with grid info scrolls on the server (SSS): the host
 * delivers only the rows from dspindexfirst on.
 */
public class NDOGridInfo {
    private String m_gridInfoName;

    public NDOGridInfo(String gridInfoName) {
        m_gridInfoName = gridInfoName;
    }

    public String getGridInfoName() {
        return m_gridInfoName;
    }

    /** The grid info of the list (created when the schema has it), or null. */
    public DataObject getGridInfo(NDOList list) {
        DataObject parent = list.getDataObject();
        if (parent == null || m_gridInfoName == null || parent.getInstanceProperty(m_gridInfoName) == null) return null;
        if (!parent.isSet(m_gridInfoName)) return parent.createDataObject(m_gridInfoName);
        return parent.getDataObject(m_gridInfoName);
    }

    public boolean isSSS(DataObject gridInfo) {
        return gridInfo != null;
    }

    public boolean isSSS(NDOList list) {
        return isSSS(getGridInfo(list));
    }

    public void setSSSPropertyValue(NDOList list, String property, String value) {
        DataObject gridInfo = getGridInfo(list);
        if (gridInfo == null || gridInfo.getInstanceProperty(property) == null) return;
        gridInfo.setString(property, value);
    }

    /**
    * Stores the requested window. Returns non-null (Boolean.TRUE) when topindex or rowcount
    * changed, so the host must deliver other rows; null otherwise or without grid info.
    */
    public Object setSSSPropertyValues(NDOList list, int topIndex, int rowCount) {
        DataObject gridInfo = getGridInfo(list);
        if (gridInfo == null) return null;
        boolean changed = false;
        if (!gridInfo.isSet("topindex") || gridInfo.getInt("topindex") != topIndex) {
            gridInfo.setInt("topindex", topIndex);
            changed = true;
        }
        if (!gridInfo.isSet("rowcount") || gridInfo.getInt("rowcount") != rowCount) {
            gridInfo.setInt("rowcount", rowCount);
            changed = true;
        }
        return changed ? Boolean.TRUE : null;
    }

    private static AbstractNDOAdapter adapter(NDOList list) {
        return (AbstractNDOAdapter) list.getGraph().getAdapter();
    }

    /** With SSS, the listener gets xciProcessAsDefault at the end of the invoke phase. */
    public void registerListenerForSSSMethod(IDynamicAccess listener, NDOList list) {
        if (isSSS(list)) adapter(list).registerProcessAsDefaultListener(listener);
    }

    /** Queues (or with null removes) the method in the adapter's default processing slot. */
    public void registerNDOMethodForSSS(int slot, NDOMethod method, NDOList list) {
        adapter(list).putProcessAsDefaultMethod(slot, method);
    }

    public void suppressFocusManagement(NDOList list, boolean suppress) {
        adapter(list).getCISAddons().setSuppressFocusManagement(suppress);
    }

    public void clearSortInfo(DataObject gridInfo) {
        if (gridInfo != null && gridInfo.getInstanceProperty("sortprops") != null) gridInfo.getList("sortprops").clear();
    }

    public void addSortInfo(DataObject gridInfo, String propName, boolean ascending) {
        if (gridInfo == null || gridInfo.getInstanceProperty("sortprops") == null) return;
        DataObject sort = gridInfo.createDataObject("sortprops");
        sort.setString("propname", propName);
        sort.setBoolean("ascending", ascending);
    }

    /**
    * Lets the method carry the requested window: while it runs, topindex and rowcount of the
    * grid info hold these values.
    */
    public void setMethodData(NDOMethod method, int rowCount, int topIndex, NDOList list) {
        if (method == null || getGridInfo(list) == null) return;
        String xpath = gridInfoXPath(list);
        method.addMethodData(new NDOMethodData(xpath, "topindex", String.valueOf(topIndex)));
        method.addMethodData(new NDOMethodData(xpath, "rowcount", String.valueOf(rowCount)));
    }

    /** SDO path of the grid info from the graph root, e.g. "data/lines_gridinfo". */
    private String gridInfoXPath(NDOList list) {
        String query = list.getQuery();
        if (query.startsWith("/xo:")) query = query.substring(4);
        query = query.replace("/xo:", "/");
        int slash = query.indexOf('/');
        query = slash < 0 ? query : query.substring(slash + 1);
        int last = query.lastIndexOf('/');
        return (last < 0 ? "" : query.substring(0, last + 1)) + m_gridInfoName;
    }
}
