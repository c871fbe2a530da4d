/*
 * Keeps a paged, sortable grid in step with an NDO list and reports user actions on it back to the
 * list's adapter. loadFromDataSource rebuilds the grid's items from the list's children and from a
 * grid-info data object holding size, topindex and sortprops; when that object is SSS, the
 * children are placed starting at the top index inside a full-size array of null items. Paging and
 * selection handlers first update the superclass state, then write topindex/rowcount into the grid
 * info and register an NDOMethod under a numbered slot. Sorting, row insert/copy/delete and
 * invokeMethod copy changes into the list's children and call the graph's adapter. setNDO must run
 * before any other method, because it creates m_gridInfo.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.util.GRIDCOLHEADERInfo;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.ISSSARRAYInfoListener;
import com.zallador.cis.server.util.MGDGRIDCollection;
import com.zallador.cis.server.util.SORTItem;
import com.zallador.cis.server.util.SSSARRAYInfo;

import commonj.sdo.DataObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NDOMGDGRIDCollection extends MGDGRIDCollection
        implements INDOBinding, ISSSARRAYInfoListener {

    /**
     * Set by setNDO; supplies the rows on load and receives row inserts, copies and deletes.
     */
    private NDOList m_ndolist;

    /**
     * Created in setNDO from a name derived from the list; holds the topindex, rowcount and
     * sortprops that this class reads and writes.
     */
    private NDOGridInfo m_gridInfo;

    /**
     * One flag per list child, captured in loadFromDataSource; setSelectIndex(-1) compares the
     * current flags with it to find which row changed.
     */
    private boolean[] m_selPre; // keep selection state before adapter update

    /**
     * Keys are the column names taken from "_ndoColvisFor..." properties; values are GRIDCol
     * records read back in handleGridColHeaders.
     */
    private Map m_colvis; // for a map between property name and column name.

    // It maps from the abbrevated column name to visibility property NDO attribute.

    private SORTItem[] m_multiSortItems; // Special support


    /**
     * invisibleprop is a path whose value is read from the graph; nonnullwidth is the last width
     * longer than one character, restored whenever the column is visible again.
     */
    private static class GRIDCol {       // records 
        String invisibleprop;
        String nonnullwidth = "0";
    }

    /**
     * The superclass creates NDOItem instances as row items.
     */
    public NDOMGDGRIDCollection () {
        // Create specific NDO item.

        super (NDOItem.class);

        // Starting with empty arrays and map lets the length and size checks work before the first
        // load.
        m_selPre = new boolean[0];
        m_colvis = new HashMap ();
        m_multiSortItems = new SORTItem[0];


        // sort property names are not given in java notation
        setJavaNotationForSortprop(false);
    }


    /**
     * Besides the superclass update, the new index is written into the grid info, and this object
     * is registered so prepareItems is called for SSS paging.
     */
    public void setTopIndex (int i) {

        super.setTopIndex(i);

        m_gridInfo.setSSSPropertyValue(m_ndolist, "topindex", ""+i);
        m_gridInfo.registerListenerForSSSMethod(this, m_ndolist);
    }

    public void setRowCount (int i) {

        super.setRowCount(i);

        m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", ""+i);
        m_gridInfo.registerListenerForSSSMethod(this, m_ndolist);
    }

    /**
     * The rowcount and topindex values must be numeric strings; any other type or text fails in
     * the cast or the Integer parse.
     */
    public void setPropertyValue(String propName, Object value) {

        if (propName.equalsIgnoreCase("rowcount")) {
            setRowCount(new Integer((String)value).intValue());
        } else if (propName.equalsIgnoreCase("topindex")) {
            setTopIndex(new Integer((String)value).intValue());
        } else if (propName.startsWith("_ndoColvisFor")) { // command from injection
            // "_ndoColvisFor" is 13 characters, so "_ndoColvisForgridcolumn3" yields
            // "gridcolumn3".
            String name = propName.substring(13); // the full name, gridcolumnXYZ
            GRIDCol col = new GRIDCol();
            col.invisibleprop = (String)value;
            // The column's width at registration time becomes the initial width to restore; it can
            // be null if no width was set.
            col.nonnullwidth = (String)super.getPropertyValue("columnWidthFor"+name);
            m_colvis.put(name, col); // for recording
        } else {
            super.setPropertyValue(propName, value);
        }
    }


    public void beforeDataSourceChange () {
    }

    /**
     * Rebuilds the items on every data source change. With SSS grid info of size 100, topindex 40
     * and 20 local children, the items become 100 nulls with the children at positions 40..59.
     * Without SSS, the children fill positions from 0.
     */
    public void loadFromDataSource () {

        int low_index = 0;
        int old_length = 0;
        int total_length = 0; // length of the sss array
        int new_length;

        int last_top_index = getTopIndex();

        if (m_items != null) {
            old_length = m_items.size();
        }

        super.clear();

        // The children are only the locally held rows; in the SSS case this can be a single page
        // of the full array.
        new_length = m_ndolist.getChildren().size(); // local array


        // Now read the information

        DataObject gridInfo = m_gridInfo.getGridInfo(m_ndolist);

        // In the SSS case the stored top index is accepted only if it lies inside the full size;
        // it also becomes the placement offset for the local children.
        if (m_gridInfo.isSSS(gridInfo)) { // SSS case
            total_length = gridInfo.getInt("size");

            int new_top_index = gridInfo.getInt("topindex");

            if (new_top_index >= 0 && new_top_index < total_length) {
                last_top_index = new_top_index;
            }
            low_index = last_top_index; // move the like index


        } else if (gridInfo != null) { // non SSS with count info

            // Without SSS the offset stays 0, and the stored top index is accepted only if it lies
            // within the local child count.
            int new_top_index = gridInfo.getInt("topindex");

            if (new_top_index >= 0 && new_top_index < new_length) {
                last_top_index = new_top_index;
            }


        } // non SSS with no top index support

        // The item count is never smaller than the child count; without SSS, total_length is
        // simply the child count.
        if (total_length < new_length) { // a small SSS array
            total_length = new_length;
        }

        // The sort indicator is reset only when the row count changed and there is no grid info at
        // all.
        if (old_length != total_length) {  // have to remove existing sort button

            if (gridInfo == null) { 
                // non SSS array, but no top index. Reset the sort states.
                prepareColumnSort("null",false);
            }
        }

        super.initWithNullItems(total_length, this);

        // Must run after the items are reinitialised; it also refills m_multiSortItems, which
        // triggerSort reads later in this method.
        boolean doSort = updateSortInfo();

        m_selPre = new boolean[new_length];
        INDOObject oneChild;


        int i;
        int itemLength = m_items.size();


        for (i = 0; i < new_length; i++) {
            oneChild = m_ndolist.getChild(i);

            // Children past the end of the items are skipped: with size 100, top index 90 and 20
            // children, only 10 are placed. m_selPre is still filled for all of them.
            if (low_index + i < itemLength) { // be safe
                super.set(low_index + i, oneChild);
            }

            String selectedProp = super.getMultiSelectProp();                                                
            if (selectedProp != null) {
                DataObject childObject = oneChild.getDataObject();
                // A row counts as selected only if the property is set and true; an unset property
                // is treated as false.
                m_selPre[i] = childObject.isSet(selectedProp) &&
                    childObject.getBoolean(selectedProp);
            }
        }

        // verify the topIndex setting

        if (last_top_index < 0 || last_top_index >= total_length) {
            // Out-of-range indexes, including any index when there are no rows, fall back to 0.
            last_top_index = 0;
        }

        // The superclass setter is used so no listener is registered here; the grid info is then
        // updated explicitly below.
        super.setTopIndex(last_top_index);


        // update topIndex indicator in the graph

        m_gridInfo.setSSSPropertyValue(m_ndolist,"topindex", ""+super.getTopIndex());

        m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", ""+super.getRowCount());

        // updateSortInfo returns true only for non-SSS grid info that has sort entries.
        if (doSort) {
            triggerSort();
        }

        handleGridColHeaders();
    }



    /**
     * Each of the four paging handlers moves the window in the superclass, writes the new top
     * index and row count to the grid info, registers its own method name in slot 3 and turns off
     * focus management; triggerSort turns it back on after a later load.
     */
    public void onPageDown () {

        super.onPageDown();
        m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());

        NDOMethod ndoMethod = NDOGridUtil.createNDOMethod("onPageDown", m_ndolist, null);

        // Slot 3 is shared by every paging action, while selection uses slots 0, 1 and 2.
        m_gridInfo.registerNDOMethodForSSS(3, ndoMethod, m_ndolist);
        m_gridInfo.suppressFocusManagement(m_ndolist, true);
    }

    public void onPageUp () {

        super.onPageUp();
        m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());

        NDOMethod ndoMethod = NDOGridUtil.createNDOMethod("onPageUp", m_ndolist, null);

        m_gridInfo.registerNDOMethodForSSS(3, ndoMethod, m_ndolist);
        m_gridInfo.suppressFocusManagement(m_ndolist, true);
    }

    public void onFirstPage () {

        super.onFirstPage();
        m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());

        NDOMethod ndoMethod = NDOGridUtil.createNDOMethod("onFirstPage", m_ndolist, null);

        m_gridInfo.registerNDOMethodForSSS(3, ndoMethod, m_ndolist);
        m_gridInfo.suppressFocusManagement(m_ndolist, true);
    }

    public void onLastPage () {

        // set the values first
        super.onLastPage();
        m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());

        NDOMethod ndoMethod = NDOGridUtil.createNDOMethod("onLastPage", m_ndolist, null);

        m_gridInfo.registerNDOMethodForSSS(3, ndoMethod, m_ndolist);
        m_gridInfo.suppressFocusManagement(m_ndolist, true);
    }



    /**
     * Setting last selected index. In a way, this is like toggle in the selection state.
     */
    public void setLastSelectedIndex(int i) {

        super.setLastSelectedIndex(i);

        // prepare the command

        NDOMethod ndoMethod;

        // With no single-select property, the grid is treated as multi-select and onCtrlSelect
        // goes to slot 1; otherwise onSelect goes to slot 0. In both cases the index is made
        // relative to the current page.
        if (super.getSingleSelectProp() == null) {
            // multi select

            ndoMethod = NDOGridUtil.createNDOMethod("onCtrlSelect", m_ndolist, null);
            ndoMethod.setIndex(getNormalizedIndex(i));
            m_gridInfo.registerNDOMethodForSSS(1, ndoMethod, m_ndolist);
        } else {
            // single select
            ndoMethod = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, null);
            ndoMethod.setIndex(getNormalizedIndex(i));
            m_gridInfo.registerNDOMethodForSSS(0, ndoMethod, m_ndolist);
        }
    }

    public void setSelectIndex (int i) {
        super.setSelectIndex(i);


        // Slot 1, used for ctrl-selection, is given a null method before any onSelect is
        // registered in slot 0.
        m_gridInfo.registerNDOMethodForSSS(1, null, m_ndolist);

        // -1 means the changed row is not known, so it is found as the first child whose flag
        // differs from m_selPre, or a new child beyond the old length that is selected. Old
        // [false,true] and now [false,false,true] gives i = 1.
        if (i == -1) {
            // compare with the selection state before the update
            int new_length = m_ndolist.getChildren().size();
            int old_length = m_selPre.length;


            INDOObject child;

            for (int j = 0; j < new_length; j++) {
                child = m_ndolist.getChild(j);

                String selectedProp = super.getMultiSelectProp();
                if (selectedProp != null) {
                    DataObject childObject = child.getDataObject();
                    boolean selected = childObject.isSet(selectedProp) && childObject.getBoolean(selectedProp);

                    if ((j >= old_length && selected) ||
                            (j < old_length && selected != m_selPre[j])) {
                        i = j;
                        break;
                    }
                }
            }


        }

        // If no changed row is found, i stays -1 and no onSelect is registered.
        if (i >= 0) {
            NDOMethod ndoMethod = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, null);
            ndoMethod.setIndex(getNormalizedIndex(i));
            m_gridInfo.registerNDOMethodForSSS(0, ndoMethod, m_ndolist);
        }
    }

    public void setShiftSelectIndex (int i) {
        super.setShiftSelectIndex(i);

        // Shift-selection has its own slot, 2.
        NDOMethod ndoMethod = NDOGridUtil.createNDOMethod("onShiftSelect", m_ndolist, null);
        ndoMethod.setIndex(getNormalizedIndex(i));
        m_gridInfo.registerNDOMethodForSSS(2, ndoMethod, m_ndolist);
    }

    public void setCtrlSelectIndex (int i) {
        super.setCtrlSelectIndex(i);
        NDOMethod ndoMethod;

        // Same slot choice as in setLastSelectedIndex.
        if (super.getSingleSelectProp() == null) {
            // multi select

            ndoMethod = NDOGridUtil.createNDOMethod("onCtrlSelect", m_ndolist, null);
            ndoMethod.setIndex(getNormalizedIndex(i));
            m_gridInfo.registerNDOMethodForSSS(1, ndoMethod, m_ndolist);
        } else {
            // single select
            ndoMethod = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, null);
            ndoMethod.setIndex(getNormalizedIndex(i));
            m_gridInfo.registerNDOMethodForSSS(0, ndoMethod, m_ndolist);
        }


    }

    public void setNDO (INDOObject ndo) {
        // Any object that is not an NDOList fails here with a ClassCastException.
        m_ndolist = (NDOList)ndo;
        m_gridInfo = new NDOGridInfo(NDOGridUtil.buildGridInfoName(m_ndolist));
    }


    public void discard () {

    }


    //
    // handling sort: update the sort info in the grid info,
    // sort the list and let the server post-process
    //

    // single column case
    public void onSortPost (String propName, boolean isAscending) {

        // The stored sortprops are replaced by this single entry; if there is no grid info, isSSS
        // is computed from null and the sort still runs.
        DataObject gridInfo = m_gridInfo.getGridInfo (m_ndolist);
        boolean isSSS = m_gridInfo.isSSS(gridInfo);
        if (gridInfo != null) {
            // clear existing sort info

            List sortItems = gridInfo.getList("sortprops");
            sortItems.clear();

            DataObject newSort = gridInfo.createDataObject("sortprops");
            newSort.set("propname", propName);
            newSort.setBoolean("ascending", isAscending);
        }

        // Sorts the grid items together with the list children; the SSS flag is passed on to the
        // sort.
        NDOGridUtil.sort(m_items, m_ndolist, isSSS);

        super.onSortPost(propName, isAscending);
    }

    // multi column click case
    public void onSortPost (String[] columnNames, boolean[] areAscending) {
        // columnNames and areAscending are paired by index, so areAscending must be at least as
        // long. Entry order is the sort priority; updateSortInfo uses entry 0 for the column
        // indicator.
        int i;

        // We'll sort locally and update this info to the adapter.

        // update sort items
        DataObject gridInfo = m_gridInfo.getGridInfo(m_ndolist);
        boolean isSSS = m_gridInfo.isSSS(gridInfo);

        if (gridInfo != null) { 
            List sortItems = gridInfo.getList("sortprops");
            sortItems.clear();

            // add them again
            for (i = 0; i < columnNames.length; i++) {
                DataObject newSort = gridInfo.createDataObject("sortprops");
                newSort.set("propname", columnNames[i]);
                newSort.setBoolean("ascending", areAscending[i]);
            }
        }

        NDOGridUtil.sort(m_items, m_ndolist, isSSS);
        super.onSortPost(columnNames, areAscending);
    }


    public void invokeMethod (String methodName) {

        // This name goes to the adapter unchanged and without a query, skipping the item and child
        // synchronization below.
        if ("__ZZZinternal".equalsIgnoreCase(methodName)) {
            // delegate directly
            invokeNDOMethodInAdapter(methodName);
            return;
        }

        // For this name the superclass method is not invoked and the adapter is not called.
        if (methodName.equalsIgnoreCase("xciProcessAsDefault")) {
            super.getItems();

        } else {
            super.invokeMethod(methodName);

            // We have to manage the item from super class
            // here we'll change the child of the ndolist

            HashSet set = new HashSet();
            Object one;

            // After the superclass method may have changed the items, the children are made to
            // match them: children that are not items are removed, and then the items are written
            // back into the list.
            for (int i = 0; i < m_items.size(); i++) {
                one = m_items.get(i);
                set.add(one);
            }

            List children = m_ndolist.getChildren();

            // Scanning downward means a deletion never shifts the position of a child that has not
            // been visited yet.
            for (int i = children.size() - 1; i >= 0; i--) {
                one = children.get(i);

                if (!set.contains(one)) {
                    // scan backward to prevent problem with index
                    m_ndolist.deleteChild(i);
                }

            }

            INDOObject oneNDO;


            for (int i = 0; i < m_items.size(); i++) {
                one = m_items.get(i);

                // A plain NDOItem gets a new child at the same position, with its properties
                // copied over; an INDOObject item is appended at that position.
                if (one instanceof NDOItem) {
                    oneNDO = m_ndolist.createChild(i);
                    initFromItem ((NDOItem)one, oneNDO);

                } else if (one instanceof INDOObject) {
                    oneNDO = (INDOObject)one;
                    m_ndolist.appendChild(oneNDO, i);

                }

            }

            // execute the same method in the adapter
            String invokeName = NDOUtil.generateMethodName(m_ndolist, 
                    NDOUtil.removeArrayIndexesFromMethodName(methodName));
            ((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).invokeMethod(invokeName,
                    m_ndolist.getQuery());

        }
    }

    ////////////////////////////////
    // ISSSARRAYInfoListener
    ///////////////////////////////
    public void prepareAllItems (SSSARRAYInfo sssArrayInfo) {
    }

    /**
     * The two values are written as the top index and row count. A non-null result means the page
     * changed, so the adapter's onTopindexChanged is called with the list query and no row index.
     */
    public void prepareItems (SSSARRAYInfo sssArrayInfo, int i, int i1) {

        Object result = m_gridInfo.setSSSPropertyValues(m_ndolist, i, i1);
        if (result != null) {
            // have to tell adapter to update page
            String methodName = NDOUtil.generateMethodName(m_ndolist, "onTopindexChanged");
            invokeMethodInAdapter(methodName, false);
        }
    }




    //////////////////////
    // private support
    //////////////////////

    private void triggerSort() {

        // With fewer than two stored sort entries, the superclass sorts by its single column.
        // Otherwise every stored property name and direction is passed on, but only if the sort
        // info is a MySORTInfo.
        if (m_multiSortItems.length == 0) {
            super.sort();
        } else {
            Object mysort = super.getSortInfo();

            if (mysort instanceof GRIDCollection.MySORTInfo) {
                String[] propnames = new String[m_multiSortItems.length];
                boolean[] isAscendings = new boolean[m_multiSortItems.length];

                for (int i = 0; i < m_multiSortItems.length; i++) {
                    propnames[i] = m_multiSortItems[i].getPropertyName();
                    isAscendings[i] = m_multiSortItems[i].getIsAscending();
                }

                // trigger the sort work
                ((GRIDCollection.MySORTInfo)mysort).sort(propnames, isAscendings);
            }

        }

        // Turns focus management back on after a load, since the paging handlers turned it off.
        m_gridInfo.suppressFocusManagement(m_ndolist, false);
    }

    /**
     * Widths are remembered per column, so hiding a column does not lose its width. Stored "120",
     * current "0" (one character) keeps "120"; a graph value of "false" sends width "0"; any other
     * value later sends "120" again.
     */
    private void handleGridColHeaders () {

        int total = m_colvis.size();
        if (total <= 0) {
            // no dynamic property inquiry 
            return;
        }


        // Entries follow the map's iteration order, and each is given -1 as its first argument.
        GRIDCOLHEADERInfo[] infos = new GRIDCOLHEADERInfo[total];

        int index = 0;
        GRIDCol gcol;

        String abbrevName;
        String abbrevWidth;
        String reqPropName;

        for (Iterator it = m_colvis.keySet().iterator(); it.hasNext(); ) {

            abbrevName = (String) it.next();

            gcol = (GRIDCol)m_colvis.get(abbrevName);

            reqPropName = NDOUtil.getPropertyValueFromGraph(m_ndolist, gcol.invisibleprop);
            // A width is stored only if it is longer than one character and differs from the
            // stored one, so "0" never replaces a real width.
            abbrevWidth = (String)super.getPropertyValue("columnWidthFor"+abbrevName);

            // ok. update the buffer.
            if (abbrevWidth != null &&
                    abbrevWidth.length() > 1 &&
                    !abbrevWidth.equalsIgnoreCase(gcol.nonnullwidth)) {
                gcol.nonnullwidth = abbrevWidth;
            }


            // Only the text "FALSE", in any case, hides the column; a null or any other value
            // shows it with the stored width.
            if (reqPropName != null && reqPropName.equalsIgnoreCase("FALSE")) { // any case
                abbrevWidth = "0";
            }else {
                abbrevWidth = gcol.nonnullwidth; // update from previous setting
            }

            infos[index] = new GRIDCOLHEADERInfo(
                    -1,
                    abbrevName,
                    abbrevWidth
            );

            index += 1;
        }   

        restoreGridColHeaderWidths (infos);
    }

    /**
     * Rebuilds m_multiSortItems from the grid info's sortprops and sets the column sort indicator
     * from the first entry.
     */
    private boolean updateSortInfo() {
        DataObject gridInfo = m_gridInfo.getGridInfo(m_ndolist);


        // Entries from the previous load are dropped, so a single entry or a missing grid info
        // leaves the array empty.
        if (m_multiSortItems.length > 0) {
            m_multiSortItems = new SORTItem[0];
        }

        if (gridInfo != null) {

            List sortProps = gridInfo.getList("sortprops");

            // An empty sortprops list clears the column sort indicator.
            if (sortProps.isEmpty()) {
                // invalid sort info -> reset

                prepareColumnSort("null", false);

            } else {
                // got sort info or inconsistent info
                int sortlen = sortProps.size();
                DataObject sortItem = (DataObject) sortProps.get(0);

                SORTItem item = new SORTItem();
                // The direction is descending unless "ascending" is explicitly set.
                item.setIsAscending(false);
                if (sortItem.isSet("ascending")) {
                    item.setIsAscending(sortItem.getBoolean("ascending"));
                }

                item.setPropertyName(sortItem.getString("propname"));

                // already determine the sort symbol
                prepareColumnSort(item.getPropertyName(), item.getIsAscending());

                // Now consider multi-column sort: more than one item
                if (sortlen > 1) {
                    // Multi-column items are kept only when there are two or more entries; with
                    // one entry the array stays empty and triggerSort falls back to the superclass
                    // sort.
                    m_multiSortItems = new SORTItem[sortlen]; // create and populate items
                    m_multiSortItems[0] = item; // already finished

                    for (int i = 1; i < sortlen; i++) {
                        sortItem = (DataObject) sortProps.get(i); // next one
                        m_multiSortItems[i] = new SORTItem();
                        m_multiSortItems[i].setIsAscending(false);
                        if (sortItem.isSet("ascending")) {
                            m_multiSortItems[i].setIsAscending(sortItem.getBoolean("ascending"));
                        }
                        m_multiSortItems[i].setPropertyName(sortItem.getString("propname"));
                    }
                }

                // For SSS grid info this returns false, so no local sort is triggered.
                return !m_gridInfo.isSSS(gridInfo);
            }
        }

        return false;

    }

    ///////////////////////////////////
    // row manipulation for user added records to the array:
    // new records are added to the list and posted to the adapter
    /////////////////////////////////
    public Object onRowInsert () {

        // The new row is mirrored into the list and the adapter's onRowInsert is called for it;
        // onRowCopy follows the same path.
        Object result = super.onRowInsert();

        // place it into the list
        onNewItem(result, "onRowInsert");

        return result;
    }

    public Object onRowCopy () {
        Object result = super.onRowCopy();
        onNewItem(result, "onRowCopy");

        return result;
    }

    public Object[] onRowDelete () {

        Object[] result = super.onRowDelete();

        // Each deleted item is cast to INDOObject and removed from the list. The adapter's
        // onRowDelete is then called with the list query, even if nothing was deleted.
        for (int i = 0; i < result.length; i++) {
            m_ndolist.deleteChild((INDOObject)result[i]);
        }

        // post the event to the adapter
        String invokeName = NDOUtil.generateMethodName(m_ndolist, "onRowDelete");

        ((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).invokeMethod(invokeName,
                m_ndolist.getQuery());

        return result;
    }

    private void onNewItem (Object newItem, String eventName) {

        // The new item must already be in the items; if it is not found, nothing is changed and
        // the adapter is not called.
        int index = m_items.indexOf(newItem);

        if (index < 0) {
            // ignore: invalid input
            return;
        }

        INDOObject newChild = null;

        // An NDOItem is replaced by a new list child that receives its properties, so the items
        // and the list then hold the same object.
        if (newItem instanceof NDOItem) {
            newChild = m_ndolist.createChild(index);
            initFromItem ((NDOItem)newItem, newChild);

        } else if (newItem instanceof INDOObject) {
            newChild = (INDOObject)newItem;
            m_ndolist.appendChild(newChild, index);

        } else {
            // ignore
            return;
        }

        // override the item as children
        m_items.setElementAt (newChild, index);

        // now delegate to the adapter -> to provide default value to this.

        if (m_ndolist.getGraph().getAdapter() != null) {

            // The adapter is called with the new row's own query, not the list's, so it can fill
            // in that row's defaults; if the graph has no adapter, this call is skipped.
            String invokeName = NDOUtil.generateMethodName(m_ndolist, eventName);

            // pass the newly added item as the query
            ((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).invokeMethod(invokeName,
                    ((INDOObject)m_items.get(index)).getQuery());
        }
    }

    /**
     * Copies every entry of the item's property map onto the list child through setPropertyValue.
     */
    private void initFromItem (NDOItem item, INDOObject nounp) {
        // copy the information set in the item
        Map properties = item.getPoperties();
        for (Iterator iter = properties.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry propertyEntry = (Map.Entry) iter.next();
            nounp.setPropertyValue((String) propertyEntry.getKey(), propertyEntry.getValue());
        }
    }

    /**
     * Only the method name is passed, with no query.
     */
    private void invokeNDOMethodInAdapter(String methodName) {
        ((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).invokeMethod(methodName);
    }

    /**
     * With isAddIndex, the page-relative index of the last selected row is appended: query "q",
     * last selected 42 and top 40 give "q[3]".
     */
    private void invokeMethodInAdapter(String methodName, boolean isAddIndex) {

        String query = m_ndolist.getQuery();
        if (isAddIndex) {
            int index = super.getLastSelectedIndex();

            if (index >= 0) {
                query = query + "["+getNormalizedIndex(index)+"]";
            }
        }

        if (methodName != null) {
            ((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).invokeMethod(methodName, query);
        }
    }

    /**
     * Converts an absolute row index to a 1-based position on the current page: index 42 with top
     * index 40 gives 3, and the top row gives 1.
     */
    private int getNormalizedIndex (int index) {
        // +1 makes array start with 1
        return index - super.getTopIndex() + 1;
    }
}
