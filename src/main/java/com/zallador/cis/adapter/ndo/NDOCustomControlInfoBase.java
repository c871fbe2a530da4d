package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.Adapter;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * Base of the info classes of custom (e.g. bmobile) controls bound to an NDO node: gives the
 * control's data object, its list items as array and the hooks of IDataBinding (no reload by
 * default).
 */
public class NDOCustomControlInfoBase extends NDOObjectBinding implements IDataBinding {
    public NDOCustomControlInfoBase() {
        super();
    }

    /** The data object of the bound node (for a list: the parent object holding the list). */
    public DataObject findControlData() {
        INDOObject ndo = findNDO();
        return ndo == null ? null : ndo.getDataObject();
    }

    /** The items of the bound list; empty for a single object. */
    public Object[] toArray() {
        INDOObject ndo = findNDO();
        if (!(ndo instanceof NDOList)) return new Object[0];
        return ((NDOList) ndo).getChildren().toArray();
    }

    /** The items from top on, at most count of them. */
    public Object[] toArray(int top, int count) {
        INDOObject ndo = findNDO();
        if (!(ndo instanceof NDOList)) return new Object[0];
        List children = ((NDOList) ndo).getChildren();
        int from = Math.max(0, Math.min(top, children.size()));
        int to = Math.max(from, Math.min(from + Math.max(count, 0), children.size()));
        return children.subList(from, to).toArray();
    }

    public int getArraySize() {
        INDOObject ndo = findNDO();
        if (!(ndo instanceof NDOList)) return 0;
        return ((NDOList) ndo).getChildren().size();
    }

    public String findSessionId() {
        INDOObject ndo = findNDO();
        if (ndo == null || ndo.getGraph().getAdapter() == null) return null;
        return ndo.getGraph().getAdapter().findSessionId();
    }

    public void reactOnInit() {
    }

    public boolean reactOnDataBinding() {
        return false;
    }

    public void reactOnDiscard() {
    }
}
