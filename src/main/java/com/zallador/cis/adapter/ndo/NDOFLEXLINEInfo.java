/*
 * Rebuilds a FLEXLINE from the items of a bound NDO list each time the list loads. Each item is
 * added as a field, or as a column header when its control is GRIDCOLHEADER. The item's attributes
 * are its decoded CSV name/value pairs, followed by its width and its value reference. setNDO must
 * be called before loadFromDataSource, which returns at once while no list is set. discard empties
 * the line.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.FLEXLINEInfo;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * Binding of a FLEXLINE control to an NDO list: each item (width, control, valueprop,
 * attributes as CSV name/value pairs) becomes a field or, for control "GRIDCOLHEADER", a column
 * header of the line.
 */
public class NDOFLEXLINEInfo extends FLEXLINEInfo implements INDOBinding {
    protected NDOList m_ndolist;

    public NDOFLEXLINEInfo() {
        super();
    }

    public void setNDO(INDOObject ndo) {
        m_ndolist = (NDOList) ndo;
    }

    public void beforeDataSourceChange() {
    }

    public void discard() {
        clear();
    }

    /** Rebuilds the line from the list items; the change index stays when nothing changed. */
    public void loadFromDataSource() {
        if (m_ndolist == null) return;
        // The change index is saved before clearing so that it can be restored when the rebuilt
        // line equals the old one. This way an unchanged rebuild does not count as a change.
        long changeIndex = getChangeIndex();
        String before = summary();
        clear();
        Adapter adapter = m_ndolist.getGraph().getAdapter();
        List children = m_ndolist.getChildren();
        for (int i = 0; i < children.size(); i++) {
            DataObject item = ((INDOObject) children.get(i)).getDataObject();
            String control = item.isSet("control") ? item.getString("control") : "FIELD";
            String[] attributes = item.isSet("attributes") ? CSVManager.decodeString(item.getString("attributes")) : new String[0];
            // An odd trailing attribute name is dropped and four slots are added. For example, 5
            // decoded tokens give pos 4 and an array of 8, with width in slots 4 and 5 and the
            // reference in slots 6 and 7.
            String[] all = new String[attributes.length - attributes.length % 2 + 4];
            System.arraycopy(attributes, 0, all, 0, attributes.length - attributes.length % 2);
            int pos = attributes.length - attributes.length % 2;
            boolean header = "GRIDCOLHEADER".equalsIgnoreCase(control);
            all[pos] = "width";
            all[pos + 1] = item.isSet("width") ? item.getString("width") : "";
            // Headers carry the item's valueprop under the name propref, while fields carry it
            // under valueprop.
            all[pos + 2] = header ? "propref" : "valueprop";
            all[pos + 3] = item.isSet("valueprop") ? item.getString("valueprop") : "";
            if (header) addGridColHeader(adapter, null, CSVManager.encodeString(all), false);
            else addField(adapter, CSVManager.encodeString(all));
        }
        // summary() joins each entry's type and attributes in order, so equal strings mean the
        // same entries in the same order.
        if (before.equals(summary())) setChangeIndex(changeIndex);
    }

    private String summary() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            Entry entry = (Entry) get(i);
            sb.append(entry.getType()).append(entry.getAttributes()).append(';');
        }
        return sb.toString();
    }

    public Object getPropertyValue(String name) {
        return super.getPropertyValue(name);
    }

    public void setPropertyValue(String name, Object value) {
        super.setPropertyValue(name, value);
    }
}
