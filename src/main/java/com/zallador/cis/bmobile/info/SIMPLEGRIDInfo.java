/*
 * Keeps a grid control's view state (visible row count, top row index, list size, sort column and
 * order, paging flag) and mirrors it into a grid-info data object built for the bound NDOList.
 * reactOnDataBinding reads size, topindex and the first sort property back from that grid info.
 * onPrepareItems then either re-sorts the list's children in place or, when a size is set, calls
 * the provider's onTopindexChanged method. getItems returns a window of the items only when size
 * is zero. serializeState and deserializeState copy every scalar field, while the grid-info helper
 * is dropped and rebuilt on next use.
 */
package com.zallador.cis.bmobile.info;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.ndo.INDOObject;
import com.zallador.cis.adapter.ndo.NDOCustomControlInfoBase;
import com.zallador.cis.adapter.ndo.NDOGridInfo;
import com.zallador.cis.adapter.ndo.NDOGridUtil;
import com.zallador.cis.adapter.ndo.NDOList;
import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.util.VectorUtil;

import commonj.sdo.DataObject;

import java.util.List;
import java.util.Vector;

public class SIMPLEGRIDInfo extends NDOCustomControlInfoBase
{
    // Current rowcount (number of rows on the screen)
    private int m_rowcount;
    // Current top index (the first row index that is shown on the screen grid)
    private int m_topindex = -1; // this is index in total number of items that grid manages
    // Explicit the size of the list
    private int m_size;
    // Sort column and order
    private String m_sortcol;
    private String m_sortorder;
    /**
     * The sort last applied, so onPrepareItems acts only when the requested column or order
     * differs from it, ignoring case.
     */
    private String m_current_sortcol;
    private String m_current_sortorder;
    
    /**
     * Created on first use by findGridInfoData and set back to null by deserializeState.
     */
    private NDOGridInfo m_gridInfo;
    
    private boolean m_isPaging = false;
    /**
     * Used only when m_isPaging is set, to round topindex down to a page start during data
     * binding.
     */
    private int m_pagesize = 10;

    public SIMPLEGRIDInfo()
    {
        super();
    }

    public Object[] getItems()
    {
        Object[] items = null;
        // A window is taken only with a positive rowcount, a set topindex and no explicit size.
        // For example, topindex 10 and rowcount 5 are passed to toArray; any other case returns
        // the whole array.
        if(m_rowcount > 0 && m_size == 0 && m_topindex >= 0)
        {
            // Return only the rows visible on the screen
            items = super.toArray(m_topindex, m_rowcount);
        }
        else
        {
            items = super.toArray();  
        }

        return items;
    }
    
    public Object[] getAllItems()
    {
        // Ignores rowcount, topindex and size, unlike getItems.
        return super.toArray(); 
    }

    public void setRowcount(int rowcount)
    {
        m_rowcount = rowcount;
        // Writes through to the grid info; this is skipped when the bound NDO is not an NDOList.
        DataObject gridInfoData = findGridInfoData();
        if(gridInfoData != null) {
            gridInfoData.setInt("rowcount", m_rowcount);
        }
    }
    
    public int getRowcount() 
    {
        return m_rowcount;
    }

    public void setTopindex(int topindex)
    {
        m_topindex = topindex;
        // Same write-through as setRowcount.
        DataObject gridInfoData = findGridInfoData();
        if(gridInfoData != null) {
            gridInfoData.setInt("topindex", m_topindex);
        }
    }
    
    public int getTopindex()
    {
        return m_topindex;
    }
    
    public void setPagesize(int pagesize) {
    	m_pagesize = pagesize;
    }
    
    public void setSize(int size)
    {
        m_size = size;
    }
    
    public int getSize()
    {
        // For example, rowcount 10 and size 250 give 250, while rowcount 0 falls back to the local
        // array length whatever m_size holds.
        return m_rowcount > 0 && m_size > 0 ? m_size : super.getArraySize();
    }
    
    public String getSortcol()
    {
        return m_sortcol;
    }
    
    public String getSortorder()
    {
        return m_sortorder;
    }

    public void setSortcol(String sortcol)
    {
        m_sortcol = sortcol;
    }

    public void setSortorder(String sortorder)
    {
        m_sortorder = sortorder;
    }
    
    public void onPrepareItems() {
        
        // With a rowcount of zero or less, nothing is sorted and no provider call is made.
        if (m_rowcount > 0) {
            // Sorting needs a non-empty column and order, at least one of which differs from the
            // current sort, so repeated bindings with the same sort do nothing.
            if (m_sortcol != null && m_sortorder != null && !m_sortcol.isEmpty() && !m_sortorder.isEmpty() && 
                    (!m_sortcol.equalsIgnoreCase(m_current_sortcol) || !m_sortorder.equalsIgnoreCase(m_current_sortorder)))
            {
                if(m_size == 0) {
                    // Only sort items when server side paging is off
                    sortNDOList();
                }
                
                // Recorded even when sortNDOList is skipped, so with a size set the provider's
                // order is not re-requested.
                m_current_sortcol = m_sortcol;
                m_current_sortorder = m_sortorder;
    
                DataObject gridInfoData = findGridInfoData();
                if(gridInfoData != null) {
                    // Replaces the grid info's sort list with one entry, and any order other than
                    // "asc" is stored as descending.
                    m_gridInfo.clearSortInfo(gridInfoData);
                    m_gridInfo.addSortInfo(gridInfoData, m_current_sortcol, "asc".equalsIgnoreCase(m_sortorder));
                }
            }
            
            // With server side paging, the provider handles the topindex changed event
            if(m_size > 0) {
                // The handler name comes from the list and "onTopindexChanged", and it is invoked
                // on the graph's adapter with the list's query as argument.
                String evtMethodName = NDOUtil.generateMethodName((NDOList)super.findNDO(), "onTopindexChanged");
                AbstractNDOAdapter m = (AbstractNDOAdapter)(Object)super.findNDO().getGraph().getAdapter();
                m.invokeMethod(evtMethodName, super.findNDO().getQuery());
            }
            else {
                // Without a size, NDOUtil.suppressProcessAsDefault is applied to the list instead
                // of calling the provider.
                NDOUtil.suppressProcessAsDefault((NDOList)super.findNDO());
            }
        }
    }
    
    @Override
    public boolean reactOnDataBinding() {
        
        DataObject gridInfoData = findGridInfoData();
        if(gridInfoData != null) {

            {   // Set rowcount to GridInfo and read the size from it
                // Rowcount is pushed before size is read, and m_size is overwritten from the grid
                // info on every binding.
                gridInfoData.setInt("rowcount", m_rowcount);
                m_size = gridInfoData.getInt("size");
            }
            
            {   // Copy topindex from GridInfo to SIMPLEGRIDInfo
                int topindex = gridInfoData.getInt("topindex");                
                // For example, pagesize 10 and topindex 37 round down to 30.
                if(m_isPaging && topindex >= 0 && m_pagesize > 0) {
                    // round down to the first index of the page
                    topindex = (topindex/m_pagesize) * m_pagesize;
                }
                
                // A negative topindex from the grid info leaves the previous m_topindex in place.
                if(topindex >= 0) {
                    m_topindex = topindex;
                    gridInfoData.setInt("topindex", m_topindex);
                }                
            }

            {   // Copy sortinfo from GridInfo to SIMPLEGRIDInfo
                List list = gridInfoData.getList("sortprops");            
                // An empty sort list clears the requested sort but keeps the current one.
                if(list.isEmpty()) {                
                    // No sort property: no sorting applied
                    m_sortcol = null;
                    m_sortorder = null;
                }
                else {
                    // Only the first sort property is used; others are ignored.
                    DataObject jcoData = (DataObject)list.get(0);
                    
                    // Use the first sort property
                    m_sortcol = jcoData.getString("propname");
                    m_sortorder = "";
                    // Any "ascending" value other than "true", ignoring case, gives "desc".
                    if("true".equalsIgnoreCase(jcoData.getString("ascending"))) {
                        m_sortorder ="asc";
                    }
                    else
                        m_sortorder ="desc";
                                        
                    // onPrepareItems still needs a positive rowcount to sort anything.
                    if(m_size == 0) {
                        // List is not fetched, so sort the local items
                        onPrepareItems();
                    }
                }
            }            
        }                    
        // The base class is called whether or not grid info was found.
        return super.reactOnDataBinding();
    }
    
    // Find the GridInfo data of the NDOList, creating the NDOGridInfo if not exist
    private DataObject findGridInfoData()
    {
        INDOObject ndo = super.findNDO();
        // Callers treat null as "no grid info" and skip their writes.
        if(!(ndo instanceof NDOList)) {
            return null;
        }
        
        if(m_gridInfo == null) {
            // Create a new NDOGridInfo
            m_gridInfo = new NDOGridInfo(NDOGridUtil.buildGridInfoName((NDOList)ndo));            
        }

        // The NDOGridInfo is named from the first list seen and reused on later calls.
        return m_gridInfo.getGridInfo((NDOList)ndo);
    }
    
    @Override
    public void setPropertyValue(String propertyName, Object propertyValue)
    {
        if("isPaging".equalsIgnoreCase(propertyName)) {
            // Any value whose string form is "true", ignoring case, enables paging, so null yields
            // "null" and disables it.
            m_isPaging = "TRUE".equalsIgnoreCase("" + propertyValue);
        }
        else {
            super.setPropertyValue(propertyName, propertyValue);
        }
    }
    
    public ISerAdapterItem serializeState() {
        // The snapshot holds no grid-info reference.
        SIMPLEGRIDInfoState serSIMPLEGRIDInfo = new SIMPLEGRIDInfoState();
        
        serSIMPLEGRIDInfo.rowcount = m_rowcount;
        serSIMPLEGRIDInfo.topindex = m_topindex;
        serSIMPLEGRIDInfo.size = m_size;
        serSIMPLEGRIDInfo.sortcol = m_sortcol;
        serSIMPLEGRIDInfo.sortorder = m_sortorder;
        serSIMPLEGRIDInfo.currentSortcol = m_current_sortcol;
        serSIMPLEGRIDInfo.currentSortorder = m_current_sortorder;
        serSIMPLEGRIDInfo.isPaging = m_isPaging;
        serSIMPLEGRIDInfo.pagesize = m_pagesize;
        
        return serSIMPLEGRIDInfo;
    }
    
    public void deserializeState(ISerAdapterItem serAdapterItem) {
        // Items of another type are ignored and leave the state unchanged.
        if (!(serAdapterItem instanceof SIMPLEGRIDInfoState)) return;
        SIMPLEGRIDInfoState serSIMPLEGRIDInfo = (SIMPLEGRIDInfoState)serAdapterItem;

        m_rowcount = serSIMPLEGRIDInfo.rowcount;
        m_topindex = serSIMPLEGRIDInfo.topindex;
        m_size = serSIMPLEGRIDInfo.size;
        m_sortcol = serSIMPLEGRIDInfo.sortcol;
        m_sortorder = serSIMPLEGRIDInfo.sortorder;
        m_current_sortcol = serSIMPLEGRIDInfo.currentSortcol;
        m_current_sortorder = serSIMPLEGRIDInfo.currentSortorder;
        m_isPaging = serSIMPLEGRIDInfo.isPaging;
        m_pagesize = serSIMPLEGRIDInfo.pagesize;
        
        m_gridInfo = null; // Recreated on next use
    }
    
    private void sortNDOList() {
        
        // Copies the children out, sorts the copy, clears the NDO, its children list and the data
        // object's property list, then re-adds in sorted order.
        NDOList ndo = (NDOList) super.findNDO();
        
        // 1. Move all children from NDO to Vector
        Vector list = new Vector();
        
        List children = ndo.getChildren();
        for(int i=0; i<children.size(); i++) {
            list.add(children.get(i));
        }
        
        // 2. Sort the Vector
        VectorUtil.sortVector(list, m_sortcol, "asc".equalsIgnoreCase(m_sortorder));
        
        // 3. Move them back
        ndo.removeAllChildren();
        
        List listInDataObj = ndo.getDataObject().getList(ndo.getName());
        // Both lists are cleared so the children and the data object's list end up in the same
        // sorted order.
        children.clear();
        listInDataObj.clear();
        
        int count = list.size();
        for(int i=0; i<count; i++) {
            Object obj = list.get(i);
            if(!(obj instanceof INDOObject)) {
                // Copying stops at the first element that is not an INDOObject, and later elements
                // are not re-added.
                break;
            }
            
            INDOObject nObj = (INDOObject)obj;
            
            // reset query
            String newQuery = ndo.getQuery() + "[" + (i+1) + "]";
            // Each child's query becomes the list query plus a 1-based position, so the third
            // sorted item gets the suffix "[3]".
            nObj.resetQuery(nObj.getQuery(), newQuery);
            
            // Move from Vector to NDO
            children.add(nObj);
            
            // Move from Vector to property list in Data Object
            listInDataObj.add(nObj.getDataObject());                        
        }
        list.clear();
    }
}
