/*
 * Keeps a tag cloud control in step with an NDO node. loadFromDataSource rebuilds the tags from
 * the node's "tclitem" children. trigger reports a selection back by calling the node's generated
 * "onSelect" method with a binding to the chosen item. setNDO must be called before either of
 * them, and discard clears the node again.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.TAGCLOUDInfo;

import java.util.List;

/**
 * The Class NDOTAGCLOUDInfo binds a tag cloud control to its NDO.
 */
public class NDOTAGCLOUDInfo extends TAGCLOUDInfo implements INDOBinding {

    INDOObject m_ndo;
    /**
     * Builds the text snapshot that loadFromDataSource compares before and after a reload, using
     * the string form of the current tag cloud items.
     */
    void appendToSummary(StringBuilder sb) {
        // for this TagCloud component we want to make sure that
        // if there was a change in the xci, we do trigger
        // a refresh.
        sb.append(super.getTagCloudItems());
    }
    @Override
    public void beforeDataSourceChange() {
    }

    @Override
    public void loadFromDataSource() {
        try {
            StringBuilder sb = new StringBuilder();
            appendToSummary(sb);
            // Saved before clear and addTag, so it can be put back when the rebuilt items match
            // the old ones and no refresh is needed.
            long old_change_index = getChangeIndex();
            super.clear();
            NDOList ndoList = (NDOList)m_ndo.getChild("tclitem");
            for (INDOObject itemNDO : (List<INDOObject>) ndoList.getChildren()) {
                // Children lacking text or id are skipped, so tag indices can lag behind child
                // positions. A missing popularity counts as 0.
                if (itemNDO.isSet("text") && itemNDO.isSet("id")) {
                    String text = (String) itemNDO.getAttributeValue("text");
                    String id = (String) itemNDO.getAttributeValue("id");
                    Integer popularity = (Integer) itemNDO.getAttributeValue("popularity");
                    int populairty_val = 0;
                    if (popularity != null) {
                      populairty_val = popularity.intValue();
                    }
                    super.addTag(text, populairty_val);
                }
            }
            StringBuilder sb1 = new StringBuilder();
            appendToSummary(sb1);
            if (sb1.toString().equals(sb.toString())) {
                setChangeIndex(old_change_index);
            }
        }
        catch (Throwable e) {
          // Any failure is logged and rethrown as DelegateError. This includes a missing "tclitem"
          // child, whose null list throws on getChildren.
          ServerLog.append("E", "Error occurred!");
          ServerLog.appendException(e);
          throw new DelegateError(e);
        }
    }

    @Override
    public void setNDO(INDOObject ndo) {
        m_ndo = ndo;
    }

    @Override
    public void discard() {
        m_ndo = null;
    }

    @Override
    public void trigger() {
        String methodName = NDOUtil.generateMethodName(m_ndo, "onSelect");
        String binding = m_ndo.getQuery();
        // Positions in the binding are 1-based and also count the items skipped when loading.
        int selected = getSelectedIndex();
        int position = selected + 1;
        int listPos = 0;
        int tagIndex = 0;
        NDOList ndoList = (NDOList)m_ndo.getChild("tclitem");
        // Example: children A (valid), B (no id), C (valid) and selected=1 give A listPos 1, B
        // listPos 2 skipped, C listPos 3, so position=3.
        for (INDOObject itemNDO : (List<INDOObject>) ndoList.getChildren()) {
            listPos++;
            if (itemNDO.isSet("text") && itemNDO.isSet("id")) {
                if (tagIndex == selected) {
                    position = listPos;
                    break;
                }
                tagIndex++;
            }
        }
        // If no valid item matches, position keeps the default selected+1.
        binding += "/xo:tclitem[" + position + "]";
        ((AbstractNDOAdapter) m_ndo.getGraph().getAdapter()).invokeMethod(methodName, binding);
    }

    @Override
    public String[] findDynamicAccessProperties() {
        return null;
    }

    @Override
    public Class getClassForProperty(String propertyName) {
        return null;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        return null;
    }

    @Override
    public void invokeMethod(String methodName) {
    }

    @Override
    public void setPropertyValue(String propertyName, Object value) {
    }
}
