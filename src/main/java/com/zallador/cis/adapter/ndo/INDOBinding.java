package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.IDynamicAccess;

/**
 * Binding of a node of the NDO tree: the object the page accesses for that node. It gets its
 * node, loads from it after a host call, and is told before the node's data object changes.
 */
public interface INDOBinding extends IDynamicAccess {
    public void setNDO(INDOObject ndo);

    public void loadFromDataSource();

    public void beforeDataSourceChange();

    public void discard();
}
