/*
 * Binds a tab-select control to an NDO node. loadFromDataSource rebuilds the tabs from the node's
 * tsitems children and reads the selected index, setSelectedItem writes a selection back, and
 * reactOnSelect calls the adapter's onSelect method. setNDO must run before these methods, and
 * discard releases the node.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.TABSELInfo;

import java.util.List;

public class NDOTABSELInfo extends TABSELInfo implements INDOBinding {

    INDOObject m_ndo;

    public NDOTABSELInfo() {
        super();
    }

    public void beforeDataSourceChange() {
        // nothing to do ...
    }

    /**
     * Builds a comparison key from the selected index and the item and title CSVs, so
     * loadFromDataSource can tell whether a rebuild changed anything.
     */
    private void appendToSummary(StringBuilder b) {
        b.append(m_selectedItem);
        b.append(m_itemsCSV);
        b.append(m_titlesCSV);
    }

    public void loadFromDataSource() {
        try {
            NDOList items = (NDOList)m_ndo.getChild("tsitems");

            // This snapshot is taken before clear() so it can be compared with the rebuilt state
            // below.
            StringBuilder b1 = new StringBuilder();
            appendToSummary(b1);

            // save old changeIndex
            long changeIndex = getChangeIndex();

            // Clear all the previous Tabs from the Tabselect
            clear();

             for (INDOObject item : (List<INDOObject>)items.getChildren()) {

                String name = (String)item.getAttributeValue("name");
                String title = (String)item.getAttributeValue("title");

                addItem(name, title);
             }

            // Get the selected tab from the ndo
            try {
                // Any exception while reading or casting this value is swallowed, which leaves
                // m_selectedItem as it was after clear().
                m_selectedItem = (Integer)m_ndo.getAttributeValue("selectedItem"); // 0-based
            } catch (Exception ex) {
            }

            StringBuilder b2 = new StringBuilder();
            appendToSummary(b2);

            // keep the old changeIndex if nothing has changed
            if (b2.toString().equals(b1.toString())) {
                // If the summaries are equal, the index saved before clear() is restored, so a
                // reload that changes nothing keeps its earlier change index.
                m_changeIndex = changeIndex;
            }
        } catch (Throwable ex) {
            ServerLog.append("E", "Error occurred!");
            ServerLog.appendException(ex);
            // The failure is logged and then rethrown, so it reaches the caller and is not lost.
            throw new DelegateError(ex);
        }
    }

    public void setSelectedItem(int item) {
        m_ndo.setAttributeValue("selectedItem", Integer.toString(item));
    }

    public void reactOnSelect() {
        // server side: invoke onSelect method
        String methodName = NDOUtil.generateMethodName(m_ndo, "onSelect");
        AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndo.getGraph().getAdapter();
        // The node's own query is passed with the method name that NDOUtil derives from this node
        // and "onSelect".
        adapter.invokeMethod(methodName, m_ndo.getQuery());
    }

    public void setNDO(INDOObject ndo) {
        m_ndo = ndo;
    }

	public void discard() {
		m_ndo = null;
	}

    public String[] findDynamicAccessProperties() {
		return null;
	}
	public Class getClassForProperty(String propName) {
		return null;
	}
	public Object getPropertyValue(String propName) {
		return null;
	}
	public void invokeMethod(String propName) {
		;
	}
	public void setPropertyValue(String propName, Object propValue) {
		;
	}
}
