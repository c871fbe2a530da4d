package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.util.GRIDCOLHEADERInfo;
import com.zallador.cis.server.util.IGRIDCOLHEADERChangeListener;
import com.zallador.cis.server.util.ISSSARRAYInfo;
import com.zallador.cis.server.util.ISSSARRAYInfoListener;
import com.zallador.cis.server.util.SORTInfo;
import com.zallador.cis.server.util.SORTItem;
import com.zallador.cis.server.util.SSSARRAYInfo;
import com.zallador.cis.server.util.TEXTGRIDCollection;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the TEXTGRIDCollection class to link an NDOList class in the NDO graph.
 *
 */
public class NDOTEXTGRIDCollection extends TEXTGRIDCollection implements INDOBinding, ISSSARRAYInfoListener, IGRIDCOLHEADERChangeListener {
	private NDOList m_ndolist;
	private NDOGridInfo m_gridInfo;
	
//	private auxiliary members for preselections in SSS event handling
	private boolean [] m_selPre = new boolean[] {};
	private int m_selRowcount = -1;
	private int m_selTopIndex = -1;
	
	private List m_proprefs = Collections.EMPTY_LIST;
	// holds the field name for the data object's property providing the property references for CSV mode
	private String m_proprefsprop = null;
	// holds the field name for the data object's property providing the values for CSV mode
	private String m_valuesprop = null;
	// holds the field name for the data object's property providing the widths for CSV mode
	private String m_widthsprop = null;
	
	// if set to true empty lines are removed from the model before loading;
	// empty lines are lines without data (other than "" or "0") in any field
	// other than 'selected'
	private boolean m_removeemptylines = false;
	
	public NDOTEXTGRIDCollection() {
		setJavaNotationForSortprop(false);
		
		// Registers for column header events so column resizes can update the widths property.
		registerGridColHeaderChangeListener(this);
	}
	
	public void setTopIndex(int i) {
		super.setTopIndex(i);
		// The top index is mirrored into the SSS info so the adapter sees the current block.
		m_gridInfo.setSSSPropertyValue(m_ndolist, "topindex", i+"");
		m_gridInfo.registerListenerForSSSMethod(this, m_ndolist);
	}
	
	public void setRowCount(int rowcount) {
		super.setRowCount(rowcount);
		m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", rowcount+"");
		m_gridInfo.registerListenerForSSSMethod(this, m_ndolist);
	}
	
	public void setPropertyValue(String name, Object value) {
		if (name.equalsIgnoreCase("rowcount")) {
			// The value must be a String holding an integer, otherwise a cast or number format
			// exception is thrown.
			setRowCount((new Integer((String)value)).intValue());
		} 
		else if (name.equalsIgnoreCase("topindex")) {
			setTopIndex((new Integer((String)value)).intValue());
		}
		// If AUI flag "removeemptylines" is set 'empty' lines will be removed
		// from the model
		else if ("removeemptylines".equalsIgnoreCase(name)) {
			// This only switches the flag on; "false" or any other value leaves it as it was.
			if ("true".equalsIgnoreCase(""+value)) {
				m_removeemptylines = true;
			}
		}
		else {
			if (name.equalsIgnoreCase("proprefsprop")) {
				m_proprefsprop = (String)value;
				// A fresh list is needed because the default is the immutable empty list and
				// loadFromDataSource adds to it.
				m_proprefs = new ArrayList();
			}
			else if (name.equalsIgnoreCase("valuesprop")) {
				m_valuesprop = (String)value;
			}
			else if (name.equalsIgnoreCase("widthsprop")) {
				m_widthsprop = (String)value;
			}
			
			// CSV settings are also passed on to the superclass.
			super.setPropertyValue(name, value);
		}
	}

	
	public void beforeDataSourceChange() {
	}

	
	public void loadFromDataSource() {
		// read values of special data object properties holding infos for CSV functionality
		int offset = 0;
		int complSize = 0;
		int topIndex = 0;
		// Empty lines are removed only outside CSV mode.
		if (m_proprefsprop != null) {
			String strProps = NDOUtil.getPropertyValueFromGraph(m_ndolist, m_proprefsprop);
			if (strProps == null) {
				strProps = "";
			}
			// An empty or null value yields one "" reference, since "".split(";") returns one
			// element.
			String [] as_props = strProps.split(";");
			
			// re-init list of property references
			m_proprefs.clear();
			// fill list of property references
			for (int i=0; i<as_props.length; i++) {
				m_proprefs.add(as_props[i]);
			}
		}
		else {
			// if flag "m_removeemptylines" is set to "true" any empty line added to 
			// the data object will be disposed
			if (m_removeemptylines) {
				removeEmptyLines();		
			}
		}
		
        topIndex = getTopIndex();
        // Read before the model is rebuilt and reapplied after loading.
        boolean selectAll = super.getSelectAllLines();
        
		// get list of children of the NDO list 
		int podSize = m_ndolist.getChildren().size();
		
		// get SSS infos 
		DataObject gridInfo = m_gridInfo.getGridInfo(m_ndolist);
		// if onloadbehaviour is set to 'collection' or 'collectionorblock' the SSS size is reset
		if (gridInfo != null && ("collection".equalsIgnoreCase(getOnloadBehaviour()) || "collectionorblock".equalsIgnoreCase(getOnloadBehaviour()) )) {
			// Size is reset to 0 here, so for these load behaviours complSize ends up equal to the
			// number of children.
			if (gridInfo.isSet("size")) {
				gridInfo.setInt("size", 0);
			}
		}
		if (m_gridInfo.isSSS(gridInfo)) {
			int size = gridInfo.getInt("size");
			complSize = size;
			int forGridTopIndex = gridInfo.getInt("topindex");
			// The SSS topindex is used only inside [0, size). Otherwise the grid's own top index
			// is kept.
			if (forGridTopIndex >= 0 && forGridTopIndex < size) {
            	topIndex = forGridTopIndex;
			}
			// In SSS mode the list holds only one block. It is placed at topIndex inside the
			// full-size array. For size 100, topindex 40 and 20 children, slots 40..59 are filled.
			offset = topIndex;
		}
		else {
			if (gridInfo != null) {
				int iTopidx = gridInfo.getInt("topindex");
				if (iTopidx >=0 && iTopidx < podSize) {
					topIndex = iTopidx;
				}
			}
		}

		// adjust size if complete size is smaller than pod size
		if (complSize < podSize) {
			complSize = podSize;
		}
		
		// init necessary size of grid (refers to actual model array)
		reinit(complSize);
        
        // Read before the array is filled. The sort itself runs only at the end, once all items
        // are in place.
        boolean bSortExecuteNeeded = updateSortInfo();
        
        // fill model array with empty slots
        for (int i=0; i<complSize; i++) {
        	// Null placeholders let super.set address any slot up to complSize-1 before the real
        	// items exist.
        	m_items.add(null);
        }
        
        // register this collection as array info listener
        m_arrayInfoListener = this;
        
		m_selPre = new boolean [podSize];
		
		int gridSize = m_items.size();
		INDOObject ndo = null;
		for (int i=0; i<podSize; i++) {
			// get i. child of NDO list
			ndo = m_ndolist.getChild(i);
			// fill i. item into model array
			if (offset + i < gridSize) {	
				if (m_proprefsprop != null) {
					// In CSV mode each item is wrapped so the property references read their
					// values from the values property.
					ndo = new NDOCSVItem(ndo);
				}
				super.set(offset + i, ndo);
			}

	        // now take preselections into account
	        // if multi selection is supported
	        String msprop = super.getMultiSelectProp();
	        if (msprop != null) {
	        	DataObject item = ndo.getDataObject();
		        m_selPre[i] = item.isSet(msprop) && item.getBoolean(msprop);
	        }
		}
       
		// reset TOPINDEX
		if (topIndex < 0 || topIndex >= complSize) {
      	   topIndex = 0;
		}
		super.setTopIndex(topIndex);
	    
		// save start values for SSS handling
	    m_gridInfo.setSSSPropertyValue(m_ndolist, "topindex", super.getTopIndex()+"");
	    m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", super.getRowCount()+"");
	    // Snapshot of rowcount and topindex at load. All later selection indexes are computed
	    // against these, not against the current top index after scrolling.
	    m_selRowcount = super.getRowCount();
	    m_selTopIndex = super.getTopIndex();
	        
        if (selectAll) {
        	super.setSelectAllLinesFieldInternal(selectAll);        	
        }
	    
	    // sort grid
        if (bSortExecuteNeeded) {
        	// Only true for non-SSS grids that have stored sort properties.
        	this.triggerSort();
        }
	}

	
	public void onPageDown() {
		super.onPageDown();
		
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		// Paging methods are registered in slot 3, after the topindex and rowcount are stored in
		// the SSS info.
		m_gridInfo.registerNDOMethodForSSS(3, NDOGridUtil.createNDOMethod("onPageDown", m_ndolist, null), m_ndolist);
	}

	
	public void onPageUp() {
		super.onPageUp();
		
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		m_gridInfo.registerNDOMethodForSSS(3, NDOGridUtil.createNDOMethod("onPageUp", m_ndolist, null), m_ndolist);
	}

	
	public void onFirstPage() {
		super.onFirstPage();
		
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		m_gridInfo.registerNDOMethodForSSS(3, NDOGridUtil.createNDOMethod("onFirstPage", m_ndolist, null), m_ndolist);
	}

	
	public void onLastPage() {
		super.onLastPage();
		
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		m_gridInfo.registerNDOMethodForSSS(3, NDOGridUtil.createNDOMethod("onLastPage", m_ndolist, null), m_ndolist);
	}

	
	public void setLastSelectedIndex(int index) {
		super.setLastSelectedIndex(index);
		
		// if an ndo method for select all (programatically) is registered, discard all selects from grid
		// (very special case!)
		if (NDOGridUtil.isNDOMethodRegistered(0, "electAll", m_ndolist)) {
			return;
		}
		
		// first check whether old style or new style event handling should be applied
		if (super.getSingleSelectProp() == null) {
			// register onCtrlSelect method for SSS
			NDOMethod meth = NDOGridUtil.createNDOMethod("onCtrlSelect", m_ndolist, null);
			// Indexes sent to the adapter are 1-based and relative to the top index saved at load.
			// For topindex 20 and index 23, this sends 4.
			meth.setIndex(index-m_selTopIndex+1);
			m_gridInfo.registerNDOMethodForSSS(1, meth, m_ndolist);
		}
		else {
			// register onSelect method for SSS
			NDOMethod meth = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, null);
			m_gridInfo.setMethodData(meth, m_selRowcount, m_selTopIndex, m_ndolist);
			meth.setIndex(index-m_selTopIndex+1);
			m_gridInfo.registerNDOMethodForSSS(0, meth, m_ndolist);
		}
	}

	
	public void setSelectIndex(int index) {
		super.setSelectIndex(index);
		
		// if an ndo method for select all (programatically) is registered, discard all selects from grid
		// (very special case!)
		if (NDOGridUtil.isNDOMethodRegistered(0, "electAll", m_ndolist)) {
			// Also discards a pending onCtrlSelect before ignoring the selection.
			m_gridInfo.registerNDOMethodForSSS(1, null, m_ndolist);
			return;
		}
		
		// discard onSelect method for SSS
		m_gridInfo.registerNDOMethodForSSS(0, null, m_ndolist);
		
//		 if index is negative try to determine index by analyzing pre selections
		if (index == -1) {
			// get number of children from model
			int podSize = m_ndolist.getChildren().size();
			INDOObject ndo = null;
			for (int i=0; i<podSize; i++) {
				ndo = m_ndolist.getChild(i);
				
		        // if multi selection is supported
		        String msprop = super.getMultiSelectProp();
		        if (msprop != null) {
		        	DataObject item = ndo.getDataObject();
		        	boolean curSel = item.isSet(msprop) && item.getBoolean(msprop);
		        	
		        	// take the first line that became selected since loading
			        if (curSel && curSel != m_selPre[i]) {
			        	// Adds m_selTopIndex so the shared index-m_selTopIndex+1 below yields i+1,
			        	// the 1-based position in the loaded block.
			        	index = i + m_selTopIndex;
			        	break;
			        }
		        }
			}
		}
		
		// index is still -1 when no line became selected. In that case neither onSelect nor
		// onCtrlSelect is registered.
		if (index >= 0) {
			// discard onCtrlSelect method for SSS
			m_gridInfo.registerNDOMethodForSSS(1, null, m_ndolist);
			// register onSelect method for SSS
			NDOMethod meth = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, null);
			m_gridInfo.setMethodData(meth, m_selRowcount, m_selTopIndex, m_ndolist);
			meth.setIndex(index-m_selTopIndex+1);
			m_gridInfo.registerNDOMethodForSSS(0, meth, m_ndolist);
		}
	}

	
	public void setShiftSelectIndex(int index) {
		super.setShiftSelectIndex(index);
		
		// register onShiftSelect method for SSS
		NDOMethod meth = NDOGridUtil.createNDOMethod("onShiftSelect", m_ndolist, null);
		meth.setIndex(index-m_selTopIndex+1);
		m_gridInfo.registerNDOMethodForSSS(2, meth, m_ndolist);
	}

	
	public void setSelectAllLines(boolean selectAllLines) {
		super.setSelectAllLines(selectAllLines);
		
		// Select all and deselect all are registered only when no single select property is set.
		if (super.getSingleSelectProp() == null) {
			NDOGridUtil.registerNDOMethod(0, NDOGridUtil.createNDOMethod((selectAllLines ? "onSelectAll" : "onDeselectAll"), m_ndolist, null), m_ndolist);
		}		
	}
	
	public void setCtrlSelectIndex(int index) {
		super.setCtrlSelectIndex(index);
		
//		 first check whether old style or new style event handling should be applied
		if (super.getSingleSelectProp() == null) {
			// register onCtrlSelect method for SSS
			NDOMethod meth = NDOGridUtil.createNDOMethod("onCtrlSelect", m_ndolist, null);
			meth.setIndex(index-m_selTopIndex+1);
			m_gridInfo.registerNDOMethodForSSS(1, meth, m_ndolist);
		}
		else {
			// register onSelect method for SSS
			NDOMethod meth = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, null);
			m_gridInfo.setMethodData(meth, m_selRowcount, m_selTopIndex, m_ndolist);
			meth.setIndex(index-m_selTopIndex+1);
			m_gridInfo.registerNDOMethodForSSS(0, meth, m_ndolist);
		}
	}

	
	public void setNDO(INDOObject ndo) {
		m_ndolist = (NDOList)ndo;		
		m_gridInfo = new NDOGridInfo(NDOGridUtil.buildGridInfoName(m_ndolist));		
	}

	
	public void discard() {
	}
	
	public void onSortPost(String propertyname, boolean ascending) {
		DataObject gridInfo = m_gridInfo.getGridInfo(m_ndolist);
		boolean isSSS = m_gridInfo.isSSS(gridInfo);
		if (gridInfo != null) {
			// Replaces the stored sort with the current one, so updateSortInfo can restore it on
			// the next load.
			gridInfo.getList("sortprops").clear();
			DataObject item = gridInfo.createDataObject("sortprops");
			item.set("propname", propertyname);
			item.setBoolean("ascending", ascending);
		}

		// The list is sorted before the superclass handles the sort post.
		NDOGridUtil.sort(m_items, m_ndolist, isSSS);
		
		super.onSortPost(propertyname, ascending);
	}

	
	public void onSortPost(String[] propertyname, boolean[] ascending) {
		DataObject gridInfo = m_gridInfo.getGridInfo(m_ndolist);
		boolean isSSS = m_gridInfo.isSSS(gridInfo);
		if (gridInfo != null) {
			gridInfo.getList("sortprops").clear();
			// propertyname and ascending are read pairwise and must have the same length.
			for (int i = 0; i < propertyname.length; i++) {
				DataObject item = gridInfo.createDataObject("sortprops");
				item.set("propname", propertyname[i]);
				item.setBoolean("ascending", ascending[i]);
			}
		}

		NDOGridUtil.sort(m_items, m_ndolist, isSSS);
		
		super.onSortPost(propertyname, ascending);
	}
	
	public void invokeMethod(String method) {
		if (method.equalsIgnoreCase("xciProcessAsDefault")) {
			// force the items to be retrieved
			super.getItems();
			return;
		}
		
		super.invokeMethod(method);
		
		// check for trigger function to adapter
		String methodname = NDOUtil.generateMethodName(m_ndolist, method);
		// The adapter is called after the superclass, with the selected row appended to the query.
		invokeMethodInAdapter(methodname, true);
	}
	
	// dummy, this class implements also as ISSSARRAYInfoListener
	public void prepareAllItems(SSSARRAYInfo info) {
	};
	//  on scroll event
	public void prepareItems(SSSARRAYInfo info, int startIndex, int numberOfItems) {
		//    set appropriate SSS property values
		if (m_gridInfo.setSSSPropertyValues(m_ndolist, startIndex, numberOfItems) != null) {
			// The adapter is called only when setSSSPropertyValues returns non-null, and without a
			// row suffix.
			String methodname = NDOUtil.generateMethodName(m_ndolist, "onTopindexChanged");
			invokeMethodInAdapter(methodname, false);
		}
	};
	
	public void reactOnContextMenuRequest(ISSSARRAYInfo info, GRIDCOLHEADERInfo col) {
		// Context menu, double click and move events suppress the default processing.
		NDOUtil.suppressProcessAsDefault(m_ndolist);
	}
	
	public void reactOnDoubleClick(ISSSARRAYInfo info, GRIDCOLHEADERInfo col, GRIDCOLHEADERInfo[] cols) {
		NDOUtil.suppressProcessAsDefault(m_ndolist);
	}

	public void reactOnMove(ISSSARRAYInfo info, GRIDCOLHEADERInfo[] cols) {
		NDOUtil.suppressProcessAsDefault(m_ndolist);
	};
	
	/**
	 * React on resize event of columns for SSS widthsprop modifications
	 */
	public void reactOnResize(ISSSARRAYInfo info, GRIDCOLHEADERInfo[] cols) {
        String widthsprop = m_widthsprop;
        String propertiesRef = m_proprefsprop;
        // Widths are stored only in CSV mode with both the references property and the widths
        // property configured.
        if (widthsprop == null || propertiesRef == null) {
        	return;
        }
        String [] as_properties = null;
        // read values from graph
        String strProps = NDOUtil.getPropertyValueFromGraph(m_ndolist, propertiesRef);
        if (strProps == null) {
        	return;
        }

        // split into array
        as_properties = strProps.split(";");
        
        String[] as_widths = new String[as_properties.length];
        // go thru cols to identify their property references
        boolean found = false;
        GRIDCOLHEADERInfo currentCol = null;
        // this index is used because we may discard columns whose width
        // should not be stored
        int iNewWidthIndex = 0;
        for (int i=0; i<cols.length; i++) {
        	found = false;
        	currentCol = cols[i];
//          verify if current property ref is available in model for CSV mode
            for (int j = 0; j < as_properties.length; j++) {
                if (as_properties[j].equals(currentCol.getPropref())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                continue;
            }
            else {
            	// Widths are packed in column order, keeping only columns whose propref appears in
            	// the property references. Trailing slots stay null when fewer columns match.
            	as_widths[iNewWidthIndex] = currentCol.getWidth();
            	iNewWidthIndex++;
                found = false;
            }
        }
        String str_widths = CSVManager.encodeString(as_widths);
        NDOUtil.setPropertyValueInGraph(m_ndolist, widthsprop, str_widths);
        NDOUtil.suppressProcessAsDefault(m_ndolist);
	}
	
	/**
	 * Re-initializing grid model array to needed size.
	 * @param count Size for initializing model array
	 */
	private void reinit(int count) {
		int iSize = 0;
		if (m_items != null) {
			iSize = m_items.size();
		}
		// super.clear() runs only when the size changes. Otherwise just the item list is emptied.
		if (count != iSize) {
			super.clear();				
		}
		else {
			m_items.clear();
		}
	}
	
	/**
	 * Update sort information for grid. If sort information resides in widget or NDO
	 * property controls this method will take care that the sort information is up-to-date.
	 * Information is retrieved from SSS and a temporary data object.
	 * @return <code>true</code>: Sort task is required; <code>false</code>: Sort task is redundant
	 */
	private boolean updateSortInfo() {
        // try to get sort properties and adjust sort information
        SORTItem[] sitems = null;
        SORTInfo sortinfo = null;
		DataObject gridInfo = m_gridInfo.getGridInfo(m_ndolist);
		if (gridInfo != null) {
	        List sortprops = gridInfo.getList("sortprops");
	        if (sortprops.isEmpty()) {
	        	// No stored sort properties clears any sort property held by the grid.
	        	sortinfo = (SORTInfo)super.getSortInfo();
	        	sortinfo.setSortProperty(null);
	        }
	        else {
	        	int size = sortprops.size();
	            sitems = new SORTItem[size];	            
	            DataObject item = null;
	            for (int i = 0; i < size; i++) {
	            	item = (DataObject)sortprops.get(i);
	            	sitems[i] = new SORTItem();
	            	// Ascending defaults to false when the flag is unset.
	            	sitems[i].setIsAscending(false);
	            	if (item.isSet("ascending")) {
	            		sitems[i].setIsAscending(item.getBoolean("ascending"));
	            	}
	            	sitems[i].setPropertyName(item.getString("propname"));
				}
	            // In CSV mode only the first sort item is applied. Otherwise all items are passed
	            // on.
	            if (m_proprefsprop != null && size > 0) {
	            	sortinfo = (SORTInfo)super.getSortInfo();
	            	sortinfo.setSortProperty(sitems[0].getPropertyName());
	            	sortinfo.setAscending(sitems[0].getIsAscending());
	            }
	            else {
	            	sortinfo = (SORTInfo)super.getSortInfo();
	            	sortinfo.setSortItems(sitems);
	            }
                
                // SSS grids return false here, so no local sort is triggered for them.
                if (m_gridInfo.isSSS(gridInfo) == false) {
                    return true;
                }
	        }
		}
        return false;
	}
	
	private void triggerSort() {
		super.sort();
	}
	
	private void invokeMethodInAdapter(String methodname, boolean withSelect) {
		String query = m_ndolist.getQuery();

		// append the selected row to the query if requested
		if (withSelect) {
			int lastSelectedIndex = super.getLastSelectedIndex();
			// Appended as a 1-based index, made relative to the loaded block in SSS mode. For
			// lastSelectedIndex 42 and m_selTopIndex 40, the suffix is "[3]".
			int index = lastSelectedIndex + 1;
			if (m_gridInfo.isSSS(m_gridInfo.getGridInfo(m_ndolist))) {
				index = index - m_selTopIndex;
			}
			// only if a row is selected
			if (lastSelectedIndex >= 0) {
				query += "["+index+"]";
			}
		}

		if (methodname != null) {
			AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndolist.getGraph().getAdapter();
			adapter.invokeMethod(methodname, query);
		}
	}
	
	/**
	 * Method to remove 'empty' lines from actual model.
	 * A line is 'empty' as determined by {@link #isLineEmpty(INDOObject)}.
	 */
	private void removeEmptyLines() {
		ArrayList idxs = new ArrayList();
		List children = m_ndolist.getChildren();
		INDOObject ndo = null;
		for (int i=0; i<children.size(); i++) {
			ndo = (INDOObject)children.get(i);
			if (ndo != null && isLineEmpty(ndo)) {
				idxs.add(new Integer(i));
			}
		}
		Integer idx = null;
		// remove all 'empty' children starting from the first one;
		// each removal shifts the following indexes by one
		for (int i=0; i<idxs.size(); i++) {
			idx = (Integer)idxs.get(i);
			if (idx != null) {
				// idxs is ascending, so each earlier deletion has moved later lines up by one. For
				// empty lines at 1 and 3, this deletes 1, then 3-1=2.
				m_ndolist.deleteChild(idx.intValue() - i);
			}
		}
	}
	
	/**
	 * Checks whether a model line is empty or not.
	 * Line is empty if all entries except 'selected' are null, empty or "0".
	 * @param ndo Model line to check
	 * @return true if line is empty, otherwise false
	 */
	private boolean isLineEmpty(INDOObject ndo) {
		boolean empty = true;
		String [] aprops = ndo.findDynamicAccessProperties();
		String prop = null;
		for (int i=0; i<aprops.length; i++) {
			prop = aprops[i];
			// The 'selected' property is ignored regardless of case, and null values are skipped.
			if (prop == null || "selected".equalsIgnoreCase(prop)) {
				continue;
			}
			Object prop_value = ndo.getAttributeValue(prop);
			if (prop_value == null) {
				continue;
			}
			String s_value = prop_value + "";
			// regard empty string and string with value 0 as 'empty' values
			if (s_value.length() > 0 && !"0".equalsIgnoreCase(s_value)) {
				empty = false;
				break;				
			}
		}
		
		return empty;
	}
	
	// wraps an NDO item and provides the values of the CSV property references
	public class NDOCSVItem implements INDOObject {
		INDOObject m_ndoItem;
		
		NDOCSVItem(INDOObject ndoItem) {
			m_ndoItem = ndoItem;
		}

		public void appendChild(INDOObject ndo) {
			m_ndoItem.appendChild(ndo);
		}

		public void appendChild(INDOObject ndo, int index) {
			m_ndoItem.appendChild(ndo, index);
		}

		public void bind() {
			m_ndoItem.bind();
		}

		public INDOObject copyAsItem() {
			return m_ndoItem.copyAsItem();
		}

		public INDOObject createChild(String name) {
			return m_ndoItem.createChild(name);
		}

		public INDOObject createChild(int index) {
			return m_ndoItem.createChild(index);
		}

		public void deleteAllChildren() {
			m_ndoItem.deleteAllChildren();
		}

		public void deleteChild(String name) {
			m_ndoItem.deleteChild(name);
		}

		public void deleteChild(int index) {
			m_ndoItem.deleteChild(index);
		}

		public void discard() {
			m_ndoItem.discard();
		}

		public Object getAttributeValue(String relativename) {
			return m_ndoItem.getAttributeValue(relativename);
		}

		public INDOBinding getBinding() {
			return m_ndoItem.getBinding();
		}

		public INDOObject getChild(String relativeQuery) {
			return m_ndoItem.getChild(relativeQuery);
		}

		public INDOObject getChild(int index) {
			return m_ndoItem.getChild(index);
		}

		public DataObject getDataObject() {
			return m_ndoItem.getDataObject();
		}

		public List getDynamicProperties() {
			List props = new ArrayList(m_ndoItem.getDynamicProperties());
			// The property references are appended after the item's own dynamic properties.
			props.addAll(m_proprefs);
			return props;
		}

		public String getFullName() {
			return m_ndoItem.getFullName();
		}

		public NDOGraph getGraph() {
			return m_ndoItem.getGraph();
		}

		public String getQuery() {
			return m_ndoItem.getQuery();
		}

		public boolean hasChild(String relativeQuery) {
			return m_ndoItem.hasChild(relativeQuery);
		}

		public boolean isMultiple() {
			return m_ndoItem.isMultiple();
		}

		public boolean isSet(String name) {
			// CSV property references always count as set
			if (m_proprefs.contains(name)) {
				return true;
			}
			return m_ndoItem.isSet(name);
		}

		public void reload(Object data) {
			m_ndoItem.reload(data);
		}

		public void resetQuery(String prefix, String replace) {
			m_ndoItem.resetQuery(prefix, replace);
		}

		public void setAttributeValue(String relativename, Object value) {
			m_ndoItem.setAttributeValue(relativename, value);
		}

		public void setBinding(INDOBinding binding) {
			m_ndoItem.setBinding(binding);
		}

		public String toString(String prefix) {
			return m_ndoItem.toString(prefix);
		}

		public void unset(String name) {
			m_ndoItem.unset(name);
		}

		public String[] findDynamicAccessProperties() {
			return m_ndoItem.findDynamicAccessProperties();
		}
		
		public Class getClassForProperty(String key) {
			return m_ndoItem.getClassForProperty(key);
		}
		
		// values of CSV property references are read from the values property
		public Object getPropertyValue(String key) {
			int iImgIdx = m_proprefs.indexOf(key);
			if (iImgIdx < 0) {
				return m_ndoItem.getPropertyValue(key);
			}
			String valuesStr = m_ndoItem.getDataObject().getString(m_valuesprop);
			String[] as_values = null;
			if (valuesStr != null) {
				as_values = valuesStr.split(";");
				if (as_values.length > iImgIdx) {
					// Values are matched to references by position. Missing values, including
					// trailing empty ones that split drops, yield null.
					return as_values[iImgIdx];
				}
			}
			return null;
		}
		
		public void invokeMethod(String key) {
			m_ndoItem.invokeMethod(key);
		}
		
		
		public void setPropertyValue(String key, Object value) {
			m_ndoItem.setPropertyValue(key, value);
		}
	}
}
