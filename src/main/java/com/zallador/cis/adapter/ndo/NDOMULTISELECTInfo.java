/*
 * Mirrors a multi-select option list onto an NDO list, so that each option is backed by a list
 * child whose "text", "id" and "selected" attributes follow the option. addItem creates that
 * child, and the option's setters write changes through to it. loadFromDataSource rebuilds the
 * options from the existing children and keeps the previous change index when the option content
 * is unchanged. setNDO must be called before either of these, and discard drops the list
 * reference.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.MULTISELECTInfo;
import com.zallador.cis.server.util.OPTIONInfo;

import commonj.sdo.DataObject;

import java.util.List;

public class NDOMULTISELECTInfo extends MULTISELECTInfo implements INDOBinding {

    INDOObject m_ndo;

    /**
     * Concatenates id, text and selected flag of each option in order, with no separator; it is
     * used only to compare the content before and after a reload.
     */
    void appendToSummary(StringBuilder sb) {
        OPTIONInfo[] options = getItems();
        for (int i = 0; i < options.length; i++) {
            sb.append(options[i].getId());
            sb.append(options[i].getText());
            sb.append(options[i].getSelected());
        }
    }

    public void addItem(String id, String text, boolean selected) {

        NDOList ndoList = (NDOList) m_ndo;

        // Each new child is named after the list; selected is stored as "true" or "false".
        INDOObject ndoObject = ndoList.createChild(ndoList.getName());
        ndoObject.setAttributeValue("text", text);
        ndoObject.setAttributeValue("id", id);
        ndoObject.setAttributeValue("selected", "" + selected);

        addItem(id, text, selected, ndoObject);
    }

    private void addItem(String id, String text, boolean selected, INDOObject ndoObject) {
        addItem(new MyOPTIONInfo(id, text, selected, ndoObject));
    }

    /**
     * Each setter updates the option, then writes the same value as text to the backing child's
     * attribute.
     */
    public static class MyOPTIONInfo extends OPTIONInfo {

        INDOObject m_reference;

        public MyOPTIONInfo(String id, String text, boolean selected, INDOObject reference) {
            super(id, text, selected);
            this.m_reference = reference;
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            m_reference.setAttributeValue("selected", "" + selected);
        }

        public void setText(String text) {
            super.setText(text);
            m_reference.setAttributeValue("text", "" + text);
        }

        public void setId(String id) {
            super.setId(id);
            m_reference.setAttributeValue("id", "" + id);
        }
    }

    /**
     * This binding exposes no properties; lookups return an empty array or null, and sets are
     * ignored.
     */
    public String[] findDynamicAccessProperties() {
        return new String[0];
    }


    public Class getClassForProperty(String propertyName) {
        return null;
    }

    public Object getPropertyValue(String propertyName) {
        return null;
    }

    public void setPropertyValue(String propertyName, Object propertyValue) {
    }

    public void beforeDataSourceChange() {
    }

    public void loadFromDataSource() {
        try {
            NDOList ndoList = (NDOList) m_ndo;

            StringBuilder sb1 = new StringBuilder();
            appendToSummary(sb1);
            // The index is saved before rebuilding, so it can be put back if the summary
            // comparison below finds no change.
            long oldChangeIndex = getChangeIndex();
            clearItems();
            List<INDOObject> children = ndoList.getChildren();
            for (INDOObject ndoObject : children) {
                         
                DataObject dataObjectData = ndoObject.getDataObject();

                String text = dataObjectData.getString("text");

                String sSelected = dataObjectData.getString("selected");

                String id = dataObjectData.getString("id");

                boolean selected = false;
                // Only "true", in any case, counts as selected; null or any other text is false.
                if (sSelected != null && sSelected.equalsIgnoreCase("true"))
                    selected = true;
                // The existing child is reused as the option's backing object instead of creating
                // a new one.
                addItem(id, text, selected, ndoObject);
            }

            // keep the change index if the content did not change
            StringBuilder sb2 = new StringBuilder();
            appendToSummary(sb2);
            if (sb2.toString().equals(sb1.toString()))
                m_changeIndex = oldChangeIndex;
        } catch (Throwable e) {
            // Any failure is logged and then rethrown wrapped in a DelegateError.
            ServerLog.append("E", "Error occurred!");
            ServerLog.appendException(e);
            throw new DelegateError(e);
        }
    }

    public void invokeMethod(String methodName) {
    }

    public void setNDO(INDOObject ndo) {
        m_ndo = ndo;
    }

    public void discard() {
        m_ndo = null;
    }
}
