/*
 * Turns a list node of the data graph into an icon list. Each load rebuilds the items from the
 * list's children, reading the name, text, image, method, drag, drop and invisible attributes. It
 * builds a string of the item fields before and after the rebuild. When the two strings match, it
 * puts back the earlier change index, so an unchanged reload does not count as a change. Items
 * send select and drop events to the adapter of the bound node's graph. setNDO must run before any
 * load or event.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.ICONLISTInfo;
import com.zallador.cis.server.util.ICONLISTItem;

import java.util.List;

public class NDOICONLISTInfo extends ICONLISTInfo implements INDOBinding
{
    INDOObject      m_ndo;

    @Override
    public void beforeDataSourceChange ()
    {
        // do Nothing
    }

    @Override
    public void loadFromDataSource ()
    {
        ServerLog.append ("I", "");
        // The bound node is cast to NDOList, so this binding only works on a list node.
        NDOList         list = (NDOList) m_ndo;
        StringBuilder currentState = new StringBuilder ();

        // The snapshot of the old items is taken before clear(). Its fields are appended in the
        // same order as newState below, so the two strings line up field by field.
        Object [] items = getItems ();
        for (int i = 0; i < items.length; ++i)
        {
            currentState.append (((MyItem) items [i]).getName ());
            currentState.append (((MyItem) items [i]).getText ());
            currentState.append (((MyItem) items [i]).getImageURL ());
            currentState.append (((MyItem) items [i]).m_method);
            currentState.append (((MyItem) items [i]).getDragInfo ());
            currentState.append (((MyItem) items [i]).getDropInfo ());
            currentState.append (((MyItem) items [i]).getInvisible ());
        }

        // The current change index is saved before clearing and rebuilding, so it can be put back
        // below if the rebuilt content equals the old one.
        long changeIndex = getChangeIndex ();
        clear ();
        StringBuilder newState = new StringBuilder ();
        for (INDOObject item :  (List<INDOObject>) list.getChildren ())
        {
            String  name        = (String) item.getAttributeValue ("name");
            String  text        = (String) item.getAttributeValue ("text");
            String  imageUrl    = (String) item.getAttributeValue ("imageURL");
            String  method      = (String) item.getAttributeValue ("method");
            String  dragInfo    = (String) item.getAttributeValue ("dragInfo");
            String  dropInfo    = (String) item.getAttributeValue ("dropInfo");
            boolean bInvisible  = false;
            Object  invisible   = item.getAttributeValue ("invisible");
            // A null attribute leaves the item visible. Otherwise only a string form equal to
            // "true", ignoring case, hides it: "TRUE" gives true and "yes" gives false.
            if (null != invisible)
                bInvisible = "true".equalsIgnoreCase (invisible.toString ());

            String  query       = item.getQuery ();
            ServerLog.append ("I", "add item " + imageUrl);

            // convert a BLOB: link to an URL
            String imageURL = NDOUtil.getBlobManager (m_ndo).convertBlobLink2Url (imageUrl);
            // When the blob manager returns null, the raw attribute value is used as the image
            // URL.
            if (imageURL == null)
            {
                imageURL = imageUrl;
            }

            // StringBuilder appends a null String as the text "null", so missing attributes still
            // take part in the comparison.
            newState.append (name);
            newState.append (text);
            newState.append (imageURL);
            newState.append (method);
            newState.append (dragInfo);
            newState.append (dropInfo);
            newState.append (bInvisible);

            // No add call follows; the new item gets this list as its parent through the
            // constructor.
            MyItem      iconListItem = new MyItem (item, this, imageURL, text, method, query);
            iconListItem.setName (name);
            iconListItem.setDragInfo (dragInfo);
            iconListItem.setDropInfo (dropInfo);
            iconListItem.setInvisible (bInvisible);
        }

        // Equal snapshots mean the same items in the same order. The change index then goes back
        // to its value from before the load.
        if (newState.toString ().equals (currentState.toString ()))
        {
            // no explicit change in data
            // restore changeIndex
            m_changeIndex = changeIndex;
        }
    }

    @Override
    public void setNDO (INDOObject ndo)
    {
        m_ndo = ndo;
    }

    @Override
    public void discard ()
    {
        m_ndo = null;
    }

    // -----------------------------------------------------------------------
    // IDynamicAccess
    //

    public String[] findDynamicAccessProperties ()
    {
        return null;
    }

    public Class getClassForProperty (String propName)
    {
        return null;
    }

    public void setPropertyValue (String name, Object value)
    {
        // nop
    }

    public Object getPropertyValue (String name)
    {
        return null;
    }

    public void invokeMethod (String name)
    {
        // nop
    }

    public class MyItem extends ICONLISTItem
    {
        String          m_method;
        String          m_query;
        INDOObject       m_iconNDO;

        public MyItem (INDOObject iconNDO, ICONLISTInfo parent, String imageURL, String text,
                       String method, String query)
        {
            super (parent, imageURL, text);
            m_iconNDO = iconNDO;
            m_method    = method;
            m_query     = query;
        }

        @Override
        public void execute ()
        {
            ServerLog.append ("I", "calling method " + m_method);
            // If a method name is set, it is invoked with this item's query. Otherwise an event
            // name is made from the list node's query plus ".onSelect". The adapter must be an
            // AbstractNDOAdapter.
            if (m_method != null)
                ((AbstractNDOAdapter) NDOICONLISTInfo.this.m_ndo.getGraph ().getAdapter ()).invokeMethod (m_method, m_query);
            else
            {
                String eventPath = NDOUtil.generateMethodName (NDOICONLISTInfo.this.m_ndo.getQuery () + ".onSelect");
                ((AbstractNDOAdapter) NDOICONLISTInfo.this.m_ndo.getGraph ().getAdapter ()).invokeMethod (eventPath, m_query);
            }
        }

        /*
         * react on drop event
         */
        @Override
        public void reactOnDropGeneric ()
        {
            // The item's dropInfo is written into its own node before onDrop is invoked, so the
            // handler can read it from the data.
            m_iconNDO.setAttributeValue ("dropInfo", this.getDropInfo ());
            String eventPath = NDOUtil.generateMethodName (NDOICONLISTInfo.this.m_ndo.getQuery () + ".onDrop");
            ((AbstractNDOAdapter) NDOICONLISTInfo.this.m_ndo.getGraph ().getAdapter ()).invokeMethod (eventPath, m_query);
        }
    }
}
