/*
 * Declares the operations of a node in the NDO tree: moving through and changing its children by
 * name or index, reading and setting attributes of the wrapped SDO data object, rebinding to new
 * data, and keeping queries current. NDOList treats a numeric name as an index. It passes dynamic
 * access to its binding, so a binding must be set before that access is used.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.IDynamicAccess;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * A node of the NDO tree over a page's SDO data: a single object (NDOObject) or a many-valued
 * property (NDOList). Dynamic access goes to the node's binding.
 */
public interface INDOObject extends IDynamicAccess {
    public void appendChild(INDOObject newChild);

    public void appendChild(INDOObject newChild, int idx);

    public void bind();

    public INDOObject copyAsItem();

    public INDOObject createChild(String propertyName);

    public INDOObject createChild(int idx);

    public void deleteAllChildren();

    public void deleteChild(String propertyName);

    public void deleteChild(int idx);

    public void discard();

    public Object getAttributeValue(String propertyName);

    public INDOBinding getBinding();

    public INDOObject getChild(String propertyName);

    public INDOObject getChild(int idx);

    public DataObject getDataObject();

    public List getDynamicProperties();

    public String getFullName();

    public NDOGraph getGraph();

    public String getQuery();

    public boolean hasChild(String name);

    public boolean isMultiple();

    public boolean isSet(String propertyName);

    /**
     * NDOList first tells its binding that the data source will change. It then rebuilds its items
     * from the list property of the new parent object.
     */
    public void reload(Object dataObject);

    /**
     * Replaces oldText with newText in the node's query. NDOList then renumbers its items as
     * query[1], query[2], and so on.
     */
    public void resetQuery(String oldText, String newText);

    public void setAttributeValue(String propertyName, Object value);

    public void setBinding(INDOBinding binding);

    public String toString(String indent);

    public void unset(String propertyName);
}
