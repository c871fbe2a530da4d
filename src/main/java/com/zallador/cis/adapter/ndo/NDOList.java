package com.zallador.cis.adapter.ndo;

import com.zallador.cis.util.StringMgmt;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.DataFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Node of a many-valued property of the NDO tree. It wraps the parent's DataObject; the property
 * is the local part of its full name. Its children are the item nodes, whose queries are the
 * list's query with a 1-based index ("[n]"). getChildren() is the live child list.
 */
public class NDOList implements INDOObject {
    private NDOGraph m_graph;
    private String m_fullName;
    private String m_query;
    private DataObject m_dataObject;
    private List m_children = new ArrayList();
    private INDOBinding m_binding;

    NDOList(NDOGraph graph, String fullName, String query, DataObject parentDataObject) {
        m_graph = graph;
        m_fullName = fullName;
        m_query = query;
        m_dataObject = parentDataObject;
    }

    /** The name of the many-valued property. */
    public String getName() {
        return NDOObjectFactory.fullName2localName(m_fullName);
    }

    public List getChildren() {
        return m_children;
    }

    private List getDataList() {
        return m_dataObject.getList(getName());
    }

    public String getFullName() { return m_fullName; }

    public String getQuery() { return m_query; }

    public NDOGraph getGraph() { return m_graph; }

    public DataObject getDataObject() { return m_dataObject; }

    public INDOBinding getBinding() { return m_binding; }

    public void setBinding(INDOBinding binding) { m_binding = binding; }

    public boolean isMultiple() { return true; }

    public INDOObject getChild(int idx) {
        if (idx < 0 || idx >= m_children.size()) return null;
        return (INDOObject) m_children.get(idx);
    }

    /** Items have no names; a numeric name is taken as index. */
    public INDOObject getChild(String propertyName) {
        try {
            return getChild(Integer.parseInt(propertyName));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean hasChild(String name) {
        return getChild(name) != null;
    }

    /** Appends a new item; the name is the list's own name. */
    public INDOObject createChild(String propertyName) {
        DataObject item = m_dataObject.createDataObject(getName());
        INDOObject child = NDOObjectFactory.getInstance().createMultipleItem(this, m_children.size(), item);
        m_children.add(child);
        return child;
    }

    /** Inserts a new item at idx (appends when idx is at or beyond the end). */
    public INDOObject createChild(int idx) {
        if (idx < 0 || idx >= m_children.size()) return createChild(getName());
        Property prop = m_dataObject.getInstanceProperty(getName());
        DataObject item = DataFactory.INSTANCE.create(prop.getType());
        getDataList().add(idx, item);
        INDOObject child = NDOObjectFactory.getInstance().createMultipleItem(this, idx, item);
        m_children.add(idx, child);
        resetItemQueries();
        return child;
    }

    /** Appends the item (moved to the end when it is already in the list). */
    public void appendChild(INDOObject newChild) {
        if (m_children.contains(newChild)) {
            appendChild(newChild, m_children.size() - 1);
            return;
        }
        m_children.add(newChild);
        DataObject item = newChild.getDataObject();
        List data = getDataList();
        if (item != null && item != m_dataObject && !data.contains(item)) data.add(item);
        newChild.resetQuery(newChild.getQuery(), m_query + "[" + m_children.size() + "]");
    }

    /** Puts the item (new or already in the list) at position idx, data object included. */
    public void appendChild(INDOObject newChild, int idx) {
        m_children.remove(newChild);
        if (idx < 0 || idx > m_children.size()) idx = m_children.size();
        m_children.add(idx, newChild);
        DataObject item = newChild.getDataObject();
        List data = getDataList();
        if (item != null && item != m_dataObject) {
            int current = data.indexOf(item);
            if (current != idx) {
                if (current >= 0) data.remove(current);
                data.add(Math.min(idx, data.size()), item);
            }
        }
        resetItemQueries();
    }

    public void deleteChild(int idx) {
        if (idx < 0 || idx >= m_children.size()) return;
        INDOObject child = (INDOObject) m_children.remove(idx);
        DataObject item = child.getDataObject();
        child.discard();
        getDataList().remove(item);
        resetItemQueries();
    }

    public void deleteChild(INDOObject child) {
        deleteChild(m_children.indexOf(child));
    }

    public void deleteChild(String propertyName) {
        try {
            deleteChild(Integer.parseInt(propertyName));
        } catch (NumberFormatException e) {
            // items have no names
        }
    }

    public void deleteAllChildren() {
        for (int i = 0; i < m_children.size(); i++) {
            ((INDOObject) m_children.get(i)).discard();
        }
        m_children.clear();
        getDataList().clear();
    }

    /** Empties the child list only; items and data objects stay untouched. */
    public void removeAllChildren() {
        m_children.clear();
    }

    private void resetItemQueries() {
        for (int i = 0; i < m_children.size(); i++) {
            INDOObject child = (INDOObject) m_children.get(i);
            child.resetQuery(child.getQuery(), m_query + "[" + (i + 1) + "]");
        }
    }

    public void resetQuery(String oldText, String newText) {
        m_query = StringMgmt.replaceInString(oldText, newText, m_query);
        resetItemQueries();
    }

    /** Rebuilds the items from the list property of the (new) parent data object. */
    public void reload(Object dataObject) {
        if (m_binding != null) m_binding.beforeDataSourceChange();
        m_dataObject = (DataObject) dataObject;
        m_children.clear();
        List data = getDataList();
        for (int i = 0; i < data.size(); i++) {
            m_children.add(NDOObjectFactory.getInstance().createMultipleItem(this, i, (DataObject) data.get(i)));
        }
    }

    public void bind() {
        for (int i = 0; i < m_children.size(); i++) {
            ((INDOObject) m_children.get(i)).bind();
        }
        if (m_binding != null) m_binding.loadFromDataSource();
    }

    public void discard() {
        for (int i = 0; i < m_children.size(); i++) {
            ((INDOObject) m_children.get(i)).discard();
        }
        m_children.clear();
        if (m_binding != null) m_binding.discard();
    }

    /** A list has no attributes of its own; values are read from the parent object. */
    public Object getAttributeValue(String propertyName) {
        return m_dataObject.isSet(propertyName) ? m_dataObject.get(propertyName) : null;
    }

    public void setAttributeValue(String propertyName, Object value) {
    }

    public boolean isSet(String propertyName) {
        return m_dataObject.isSet(propertyName);
    }

    public void unset(String propertyName) {
    }

    public INDOObject copyAsItem() {
        throw new UnsupportedOperationException("copyAsItem() not supported on lists.");
    }

    public List getDynamicProperties() {
        return Collections.EMPTY_LIST;
    }

    public String toString(String indent) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("\n").append(indent).append("(m_fullName=").append(m_fullName).append(", list of ").append(m_children.size()).append(")");
        for (int i = 0; i < m_children.size(); i++) {
            buffer.append(((INDOObject) m_children.get(i)).toString(indent + "  "));
        }
        return buffer.toString();
    }

    public String[] findDynamicAccessProperties() {
        return m_binding.findDynamicAccessProperties();
    }

    public Class getClassForProperty(String propName) {
        return m_binding.getClassForProperty(propName);
    }

    public void setPropertyValue(String propName, Object value) {
        m_binding.setPropertyValue(propName, value);
    }

    public Object getPropertyValue(String propName) {
        return m_binding.getPropertyValue(propName);
    }

    public void invokeMethod(String methodName) {
        m_binding.invokeMethod(methodName);
    }
}
