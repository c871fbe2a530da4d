package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.BUTTONLISTInfo;
import com.zallador.cis.server.util.BUTTONLISTItem;

import java.util.Iterator;
import java.util.List;

/**
 * Button list fed from an NDO list: each child's text, imageURL, style and method become one item.
 */
public class NDOBUTTONLISTInfo extends BUTTONLISTInfo implements INDOBinding {
	INDOObject                                        m_ndo;
	@Override
	public void beforeDataSourceChange() {
	}

	/**
	 * Rebuilds all items on every load, but keeps the previous change index when the concatenated
	 * text, image URL, style and method are unchanged. A change of query alone therefore does not
	 * produce a new change index.
	 */
	@Override
	public void loadFromDataSource() {
	    ServerLog.append("I", "");

	    // collect the content of the old items
	    NDOList ndoList = (NDOList)m_ndo;
        StringBuilder sb1 = new StringBuilder();
        for (Object curItem : getItems())
        {
            MyItem item = (MyItem)curItem;
            sb1.append(item.getText());
            sb1.append(item.getImageurl());
            sb1.append(item.getStyle());
            sb1.append(item.m_method);
        }
        // Read before the list is rebuilt so it can be put back below.
        long oldHash = getChangeIndex();

        // put new items in item list
        clear();
        List children = ndoList.getChildren();

        // collect the content of the new items
        StringBuilder sb2 = new StringBuilder();
        for (Iterator it = children.iterator(); it.hasNext();) {
            INDOObject curChild = (INDOObject)it.next();
            String text     = (String)curChild.getAttributeValue("text");
            String imageurl = (String)curChild.getAttributeValue("imageURL");
            String style    = (String)curChild.getAttributeValue("style");
            String method   = (String)curChild.getAttributeValue("method");
            String query    = curChild.getQuery();

            // Image URLs given as blob links are turned into session buffer URLs. Other values
            // come back as null and are used unchanged.
            String url = NDOUtil.getBlobManager(m_ndo).convertBlobLink2Url(imageurl);
            if (url == null)
                url = imageurl;

            sb2.append(text);
            sb2.append(url);
            sb2.append(style);
            sb2.append(method);

            // The item is not stored here; it receives this list on construction.
            new MyItem(this, text, url, style, method, query);
        }

        // keep the old change index if the content did not change
        if (sb2.toString().equals(sb1.toString()))
            m_changeIndex = oldHash;
	}

	// @see com.zallador.cis.adapter.ndo.INDOBinding#setNDO(com.zallador.cis.adapter.ndo.INDOObject)
	@Override
	public void setNDO(INDOObject ndo) {
		m_ndo = ndo;
	}

	// @see com.zallador.cis.adapter.ndo.INDOBinding#discard()
	@Override
	public void discard() {
		m_ndo = null;
	}

	// @see com.zallador.cis.adapter.ndo.INDOBinding#findDynamicAccessProperties()
	@Override
	public String[] findDynamicAccessProperties() {
		return null;
	}

	// @see com.zallador.cis.adapter.ndo.INDOBinding#getClassForProperty(java.lang.String)
	@Override
	public Class getClassForProperty(String name) {
		return null;
	}

	// @see com.zallador.cis.adapter.ndo.INDOBinding#getPropertyValue(java.lang.String)
	@Override
	public Object getPropertyValue(String name) {
		return null;
	}

	// @see com.zallador.cis.adapter.ndo.INDOBinding#setPropertyValue(java.lang.String, java.lang.Object)
	@Override
	public void setPropertyValue(String name, Object value) {
		// do nothing
	}

	// @see com.zallador.cis.adapter.ndo.INDOBinding#invokeMethod(java.lang.String)
	@Override
	public void invokeMethod(String name) {
		// do nothing
	}

    /**
     * Item that calls the method given in its "method" attribute, or the generated onSelect method if none is given.
     */
    public class MyItem extends BUTTONLISTItem {
        String m_method;
        String m_query;

        public MyItem(BUTTONLISTInfo listInfo, String text, String imageurl, String style, String method, String query) {
            super(listInfo, text, imageurl, style);
            m_method = method;
            m_query = query;
        }

        // @see com.zallador.cis.server.util.LabelListItem#execute()
        @Override
        public void execute() {
            ServerLog.append("I", "calling method " + m_method);
            if (m_method != null)  // call method given in the items column "method"
                ((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).invokeMethod(m_method, m_query);
            else {
                // call wildcard method for onSelect
                String method = NDOUtil.generateMethodName(m_ndo.getQuery() + ".onSelect");
                ((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).invokeMethod(method, m_query);
            }
        }
    }
}
