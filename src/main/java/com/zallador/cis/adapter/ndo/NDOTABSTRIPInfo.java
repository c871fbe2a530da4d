/*
 * Mirrors an NDO node into a tab strip. loadFromDataSource reads selIndex, adds one tab per
 * tsitems child by name, and then applies the selection. reactOnTabSelection stores the new index
 * and calls the adapter's onSelect method with the chosen tab's query.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.TABSTRIPInfo;

import java.util.List;

public class NDOTABSTRIPInfo extends TABSTRIPInfo implements INDOBinding {

	INDOObject m_ndo;

    public void beforeDataSourceChange() {
    }

    public void loadFromDataSource() {
        ServerLog.append("I","");

        // Get the selected tab from the ndo
        String selTab = m_ndo.getDataObject().getString("selIndex");

        clear();

        NDOList items = (NDOList)m_ndo.getChild("tsitems");
        for (INDOObject item : (List<INDOObject>)items.getChildren()) {

            // Add an item to the tabstrip
            String name = (String)item.getAttributeValue("name");
            addItem(name);
        }

        // select tab
        if (selTab != null && selTab.length() > 0) {
            // A null or empty selIndex skips this step and leaves the selection as clear() set it.
            // A non-numeric value makes parseInt throw NumberFormatException, which this method
            // does not catch.
            setSelIndex(Integer.parseInt(selTab));
        }
    }

    public void setNDO(INDOObject ndo) {
        m_ndo = ndo;
    }

	public void discard() {
		m_ndo = null;
	}

    public void reactOnTabSelection(int newSelection) {
        // set requested selection
        m_ndo.setAttributeValue("selIndex", new Integer(newSelection));

        // server side: invoke onSelect method
        String methodName = NDOUtil.generateMethodName(m_ndo, "onSelect");
        NDOList items = (NDOList)m_ndo.getChild("tsitems");
        // The same number is stored as selIndex and used as the child position in tsitems, so it
        // must be a position within that list.
        INDOObject item = items.getChild(newSelection);

        AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndo.getGraph().getAdapter();
        // This passes the selected tab's query, not the strip node's query.
        adapter.invokeMethod(methodName, item.getQuery());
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
