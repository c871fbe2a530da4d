package com.zallador.cis.server.util;

import com.zallador.cis.adapter.ndo.INDOBinding;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.UniqueIdMgmt;
import com.zallador.cis.util.VectorUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Default implementation of interface ISSSARRAYInfo.
 */
public class SSSARRAYInfo
	implements Collection, List, ISSSARRAYInfo {

	protected Vector m_items = new Vector();
	protected int m_topIndex;
	protected int m_rowCount;
	/**
	 * Starts at a session-unique value and is incremented on every change and page move, so a
	 * changed value means the content or window may differ.
	 */
	protected long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();
	protected boolean m_plusOneItem = false;

	protected ISSSARRAYInfoListener m_arrayInfoListener;

	protected void setJavaNotationForSortprop(boolean b) {
		m_javaNotationForSortprop = b;
	}
	
	private boolean m_javaNotationForSortprop = true;

	/**
	 * Constructor
	 */
	public SSSARRAYInfo() {
		m_gridSortInfo = createGridSortInfo();
	}

	protected SORTInfo createGridSortInfo() {
		return new GRIDSORTInfo();
	}

	/* Collection implementation */

	public int size() {
		return m_items.size();
	}

	public boolean isEmpty() {
		return m_items.isEmpty();
	}

	public boolean contains(Object o) {
		return m_items.contains(o);
	}

	public Iterator iterator() {
		return m_items.iterator();
	}

	public Object[] toArray() {
		return m_items.toArray();
	}

	public Object[] toArray(Object array[]) {
		return m_items.toArray(array);
	}

	public boolean add(Object o) {
		m_changeIndex++;
		return m_items.add(o);
	}

	public boolean remove(Object o) {
		m_changeIndex++;
		boolean b = m_items.remove(o);
		// If the window now runs past the end, move it back; with 12 items left, topIndex 5 and
		// rowCount 10, topIndex becomes 2.
		if (size() < m_topIndex + m_rowCount)
			setTopIndex(size() - m_rowCount);
		return b;
	}

	public boolean containsAll(Collection c) {
		return m_items.containsAll(c);
	}

	public boolean addAll(Collection c) {
		m_changeIndex++;
		return m_items.addAll(c);
	}

	public boolean removeAll(Collection c) {
		m_changeIndex++;
		boolean b = m_items.removeAll(c);
		if (size() < m_topIndex + m_rowCount)
			setTopIndex(size() - m_rowCount);
		return b;
	}

	public boolean retainAll(Collection c) {
		m_changeIndex++;
		return m_items.retainAll(c);
	}

	public void clear() {
		m_changeIndex++;
		m_items.clear();
		// rowCount is kept, so the page size survives a clear.
		m_topIndex = 0;
	}

	/**
	 * Equality and hash code depend on the items alone; window, sort and dynamic properties are
	 * ignored.
	 */
	public boolean equals(Object o) {
		return m_items.equals(o);
	}

	public int hashCode() {
		return m_items.hashCode();
	}

	/* List implementation */

	public void add(int index, Object o) {
		m_changeIndex++;
		m_items.add(index, o);
	}

	public boolean addAll(int index, Collection c) {
		m_changeIndex++;
		return m_items.addAll(index, c);
	}

	public Object get(int index) {
		return m_items.get(index);
	}

	public int indexOf(Object o) {
		return m_items.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return m_items.lastIndexOf(o);
	}

	public ListIterator listIterator() {
		return m_items.listIterator();
	}

	public ListIterator listIterator(int index) {
		return m_items.listIterator(index);
	}

	public Object remove(int index) {
		m_changeIndex++;
		Object o = m_items.remove(index);
		if (size() < m_topIndex + m_rowCount)
			setTopIndex(size() - m_rowCount);
		return o;
	}

	public Object set(int index, Object o) {
		m_changeIndex++;
		return m_items.set(index, o);
	}

	public List subList(int fromIndex, int toIndex) {
		return m_items.subList(fromIndex, toIndex);
	}

	/* ISSSARRAYInfo implementation */

	public void setTopIndex(int i) {
		// Negative values are clamped to 0, so callers may pass size() - rowCount even when the
		// collection is shorter than one page.
		if (i < 0)
			i = 0;
		m_topIndex = i;
	}

	public int getTopIndex() {
		// Has a side effect for NDO bindings: when fewer items than rowCount exist, the window is
		// reset to the first row.
		if (this instanceof INDOBinding && m_rowCount > 0 && getSize() < m_rowCount) {
			m_topIndex = 0;
		}
		return m_topIndex;
	}

	public void setRowCount(int i) {
		m_rowCount = i;
	}

	public int getRowCount() {
		return m_rowCount;
	}

	public int getSize() {
		return size();
	}

	public String getParam1() {
		return m_param1;
	}

	private String m_param1;

	private boolean handleCollectionOrBlock() {
		boolean b = checkIfToLoadCollectionOrBlock();
		// Stores the decision as "true" or "false" so that it can be read through getParam1().
		m_param1 = "" + b;
		
		return b;
	}

	protected boolean checkIfToLoadCollectionOrBlock() {
		return m_items.size() <= (CISConfig.getInstance()).getCollectionOrBlockLimit();
	}

	public Object[] getItems() {
		Object[] rtnItems;
		// Do we have an "collection" flag set?
		boolean loadAll = false;
		if (m_onloadBehaviour != null) {
			if (m_onloadBehaviour.equalsIgnoreCase("collection")) {
				loadAll = true;
			} else if (m_onloadBehaviour.equalsIgnoreCase("collectionorblock")) {
				if (handleCollectionOrBlock())
					loadAll = true;
			}
		}
		// block mode: deliver only the current window of items
		if (m_rowCount != 0 && loadAll == false) {
			int retSize = m_rowCount;
			// if m_topIndex is smaller 0, return all items
			if ((m_topIndex < 0) || (m_rowCount <= 0)) {
				rtnItems = m_items.toArray();
				return rtnItems;
			}

			// normal case: assume that there are more than rowcount items in the collection
			if ((m_plusOneItem == true) && (m_topIndex + m_rowCount < m_items.size())) {
				// fill additionally "one" item to the vector when available
				if (this instanceof INDOBinding) {
					// Identify if we have a NULL object immediately behind the current window
					// and in this case, we need to "plus" one...
					Object la = m_items.get(m_topIndex + m_rowCount);
					if (la != null)
						retSize++;
				}
				else {
					// no NDO so we always deliver an item more than the current rowcount 
					// - even if we have no more available items in the collection
					retSize++;
				}
			}

			// If we are told to deliver two extra "virtual pages", we need to double the collection size... 
			if (m_onloadBehaviour != null) {
				if (m_onloadBehaviour.equalsIgnoreCase("blocktwice")) {
					// Doubling happens after the plus-one step, so with rowCount 10 and an extra
					// row the window becomes 22 items.
					retSize *= 2;
				}
			}
			
			rtnItems = VectorUtil.getObjectArray(m_items, m_topIndex, retSize);
			if (m_arrayInfoListener != null) {
				// Only slots inside the collection count, so a window reaching past the end does
				// not by itself trigger a reload.
				if (checkIfNullInArray(rtnItems, m_topIndex)) {
					// fill the vector in the range topindex to topindex + rowcount
					int noOfItemsToFill = retSize;
					final int size = size();
					// Clip the reload range to the end of the collection; with size 25, topIndex
					// 20 and retSize 10, only 5 items are requested.
					if (size <= m_topIndex + retSize) {
						noOfItemsToFill = size - m_topIndex;
					}
					if (ServerLog.inDebugMode()) {
						ServerLog.append("D", "SSSARRAYInfo.getItems(): "
								+ "prepareItems called with topindex/rowcount: " 
								+ m_topIndex
								+ "/" + noOfItemsToFill);
					}
					
					// m_topIndex => the start (the first item of the range)
					// noOfItemsToFill => number of items of the reload area
					m_arrayInfoListener.prepareItems(this, m_topIndex, noOfItemsToFill);

					// Read the window again so that items filled in by the listener are returned.
					rtnItems = VectorUtil.getObjectArray(m_items, m_topIndex, retSize);
				}
			}
		} else {
			// return all items
			rtnItems = m_items.toArray();
			if (m_arrayInfoListener != null) {
				if (checkIfNullInArray(rtnItems)) {
					if (ServerLog.inDebugMode()) {
						ServerLog.append("D", "SSSARRAYInfo.getItems(): "
								+ "prepareAllItems called");
					}
					m_arrayInfoListener.prepareAllItems(this);
					// get all items again
					rtnItems = m_items.toArray();
				}
			}
		}

		return rtnItems;
	}

	public Object[] getAllItems() {
		return m_items.toArray();
	}

	public Vector getItemsVector() {
		// Returns the live vector; changes made through it do not increment m_changeIndex or
		// adjust topIndex.
		return m_items;
	}

	/**
	 * Fills the collection with NULL placeholders that the listener replaces on demand in
	 * getItems() and loadAllItems().
	 */
	public void initWithNullItems(int size, ISSSARRAYInfoListener listener) {
		clear();
		for (int i = 0; i < size; i++) {
			m_items.add(null);
		}
		m_arrayInfoListener = listener;
	}

	public void addToBottom(Object o) {
		add(o);
		if (m_rowCount == 0)
			return;
		// Scroll so the new last item is the bottom row of the window.
		if (size() > m_topIndex + m_rowCount)
			setTopIndex(size() - m_rowCount);
	}

	public void displayItem(Object pk) {
		if (m_rowCount <= 0)
			return;
		int i = m_items.indexOf(pk);
		if (i < 0) {
			ServerLog.append("E", "SSSARRAYInfo.displayItem(): "
					+ "Application tries to display object which is not part of the collection");
			return;
		}
		if (i >= m_topIndex && i < m_topIndex + m_rowCount)
			return;
		// Show the item as the first row, but keep the last page full; with 25 items, rowCount 10
		// and the item at 22, topIndex becomes 15.
		if (i > getSize() - m_rowCount)
			i = getSize() - m_rowCount;
		setTopIndex(i);
	}

	public void onFirstPage() {
		m_changeIndex++;
		setTopIndex(0);
	}

	public void onPageUp() {
		m_changeIndex++;
		setTopIndex(m_topIndex - m_rowCount);
	}

	public void onPageDown() {
		m_changeIndex++;
		// Nothing to do when the window already shows the last item.
		if (m_items.size() <= m_topIndex + m_rowCount)
			return;
		int p = m_topIndex + m_rowCount;
		// Clamp so the last page stays full; with 25 items, topIndex 10 and rowCount 10, topIndex
		// becomes 15 rather than 20.
		if (p > m_items.size() - m_rowCount)
			p = m_items.size() - m_rowCount;
		setTopIndex(p);
	}

	public void onLastPage() {
		m_changeIndex++;
		if (m_items.size() <= m_topIndex + m_rowCount)
			return;
		setTopIndex(m_items.size() - m_rowCount);
	}

	public boolean getOnPageDownVis() {
		return m_items.size() > m_topIndex + m_rowCount;
	}

	public boolean getOnPageUpVis() {
		return m_topIndex != 0;
	}

	public ISSSARRAYInfoListener getArrayInfoListener() {
		return m_arrayInfoListener;
	}

	/**
	 * Returns true if at least one null value is in the given object array.
	 */
	private boolean checkIfNullInArray(Object[] oArray) {
		for (int i = 0; i < oArray.length; i++) {
			if (oArray[i] == null) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns true if a null value is in the given object array, considering
	 * only positions that lie within the collection when starting at fromIndex.
	 */
	private boolean checkIfNullInArray(Object[] oArray, final int fromIndex) {
		int i;
		final int size = size();
		// Stop at the end of the collection; entries of the array beyond size() are not examined.
		for (i = 0; i < oArray.length && fromIndex + i < size; i++) {
			if (oArray[i] == null) {
				return true;
			}
		}
		return false;
	}

	String m_onloadBehaviour;

	public String getOnloadBehaviour() {
		return m_onloadBehaviour;
	}

	public void setOnloadBehaviour(String value) {
		m_onloadBehaviour = value;
	}

	SORTInfo m_gridSortInfo;

	public Object getSortInfo() {
		return m_gridSortInfo;
	}
	
	// Note: this method shall _NOT_ sort/re-order the vector (or collection), this is done with the SORTInfo.sort() method (which may be overwritten for NDO implementation etc...)
	public void prepareColumnSort(String sprop, boolean ascending) {
		
		if ((sprop == null) || (sprop.length() == 0)) {
			throw new RuntimeException("ERROR: paramter \"propertyName\" must not be null");
		}
		SORTInfo sortInfo = (SORTInfo) this.getSortInfo();
		sortInfo.setSortProperty(sprop);
		sortInfo.setAscending(ascending);
		
		String[] allProps = findDynamicAccessProperties();
		for (int i = 0; i < allProps.length; i++) {
			// Reset the status of every sorted column so only the current column carries a sort
			// direction.
			if (allProps[i].startsWith("sortStatusFor"))
				m_dynamicProps.put(allProps[i], "");
		}
		
		String PREFIX = "sortStatusFor";
		String sFinalProperty = "";
		if (m_javaNotationForSortprop) {
			// Java notation capitalises the first letter, so "name" becomes "sortStatusForName".
			sFinalProperty = PREFIX + StringMgmt.toUpperCase(sprop.substring(0, 1)) + sprop.substring(1, sprop.length());
		} else {
			sFinalProperty = PREFIX + sprop;
		}
		m_dynamicProps.put(sFinalProperty, "" + ascending);
	}

	// Note: this method shall sort all values in the collection
	public void sort() {
		((SORTInfo) this.getSortInfo()).onSort();
	}

	IGRIDCOLHEADERChangeListener m_gridColHeaderListener;

	public void addGridColHeaderChangeListener(IGRIDCOLHEADERChangeListener l) {
		m_gridColHeaderListener = l;
	}

	public void registerGridColHeaderChangeListener(IGRIDCOLHEADERChangeListener l) {
		addGridColHeaderChangeListener(l);
	}

	/**
	 * Implementation might be overwritten.
	 */
	Hashtable m_dynamicProps = new Hashtable();
	public String[] findDynamicAccessProperties() {
		String[] s = new String[m_dynamicProps.keySet().toArray().length];
		Object[] o = m_dynamicProps.keySet().toArray();
		for (int i = 0; i < s.length; i++)
			s[i] = (String)o[i];
		return s;
	}
	public Class getClassForProperty(String sprop) {
		return null;
	}
	public void invokeMethod(String s) {
	}
	public Object getPropertyValue(String sprop) {
		return m_dynamicProps.get(sprop);
	}
	public void setPropertyValue(String sprop, Object value) {
		// A non-empty sortStatusFor value starts a sort; any value other than "true" (ignoring
		// case) sorts descending.
		if (sprop.startsWith("sortStatusFor") && (value != null) && (!value.equals(""))) {
			String sortProp = sprop.substring("sortStatusFor".length(), sprop.length());
			if (m_javaNotationForSortprop) {
				// Reverses the capitalisation done in prepareColumnSort, so "sortStatusForName"
				// gives "name".
				sortProp = StringMgmt.toLowerCase(sortProp.substring(0, 1)) + sortProp.substring(1, sortProp.length());
			}
			prepareColumnSort(sortProp, (new Boolean((String)value)).booleanValue());
			sort();
		}
		// The raw value is stored last and replaces the "" + ascending entry written by
		// prepareColumnSort.
		m_dynamicProps.put(sprop, value);
	}

	/**
	 * Called after sorting; may be overridden.
	 */
	protected void onSortPost(String s, boolean b) {
	}

	protected void onSortPost(String[] s, boolean[] b) {
	}

	public class GRIDSORTInfo extends SORTInfo {

		/**
		 * This call is responsible for re-sorting the vector (or the collection) in a way that
		 * it reflects the new order. Re-implementation for NDO must sort the "pk-vector"
		 */
		public void sort(String sprop, boolean ascending) {
			m_changeIndex++;
			// for NDOs this will load all items... Actually the ascending rows (until topIndex+rowcount)
			// should be loaded "if possible" (only if unchanged)
			loadAllItems();
			VectorUtil.sortVector(m_items, sprop, ascending);
			onSortPost(sprop, ascending);
		}
	}

	/**
	 * Stores the width of each given column as dynamic property "columnWidthFor" + propref.
	 */
	public void restoreGridColHeaderWidths(GRIDCOLHEADERInfo[] hdrInfo) {
		
		if ((hdrInfo == null) || (hdrInfo.length == 0)) {
			ServerLog.append("D", "SSSARAYInfo.restoreGridColHeaderWidths ignores call - passed values are null!");
			return;
		}
		
		for (int i=0; i<hdrInfo.length; i++) {
			String s = hdrInfo[i].getPropref();
			if ((s == null) || (s.length() == 0)) {
				// Widths of earlier entries have already been stored when this exception is
				// thrown.
				throw new RuntimeException("REFPROP is not set (index " + i + ")");
			}
			  s = "columnWidthFor" + s;
			  setPropertyValue(s , "" + hdrInfo[i].getWidth());
		}
	}
	
	/**
	 * Internal method for the Desktop (CIS Pro) that will be called by the desktop when 
	 * a new column position was detected.  
	 * The <code>GRIDCOLHEADERInfo</code> listener is notified.
	 * Additionally all needed GRIDCOLHEADERInfo properties are read out from the container of the
	 * Dynamic Properties.  
	 */
	public void reactOnGridColHeaderMove() {
		if (m_gridColHeaderListener !=null) {
			GRIDCOLHEADERInfo[] hdrInfo = findGridColHeaderInfo();
			m_gridColHeaderListener.reactOnMove(this, hdrInfo);
		}
	}
	
	/**
	 * Internal method for the Desktop (CIS Pro) that will be called by the desktop when 
	 * a new column width was detected.  
	 * The <code>GRIDCOLHEADERInfo</code> listener is notified.
	 * Additionally all needed GRIDCOLHEADERInfo properties are read out from the container of the
	 * Dynamic Properties.  
	 */
	public void reactOnGridColHeaderResize() {
		if (m_gridColHeaderListener !=null) {
			GRIDCOLHEADERInfo[] hdrInfo = findGridColHeaderInfo();
			m_gridColHeaderListener.reactOnResize(this, hdrInfo);
		}
	}
	
	/**
	 * Internal method for the Desktop (CIS Pro) that will be called by the desktop when 
	 * a column header contextmenu is requested.
	 * The <code>GRIDCOLHEADERInfo</code> listener is notified.
	 * Additionally all needed <code>GRIDCOLHEADERInfo</code> properties are read out from the container of the
	 * Dynamic Properties.
	 */
	public void reactOnGridColHeaderContextMenuRequest() { 
		if (m_gridColHeaderListener != null) {
			GRIDCOLHEADERInfo info = findGridColHeaderInfoContextMenu();
			m_gridColHeaderListener.reactOnContextMenuRequest(this, info);
		}
	}

	/**
	 * Internal method for the Desktop (CIS Pro) that will be called by the desktop when 
	 * a column header was double clicked. 
	 * The listener is notified.
	 * Additionally all needed properties are read out from the container of the
	 * dynamic properties.  
	 **/
	public void reactOnGridColHeaderDoubleClick() {
		if (m_gridColHeaderListener !=null) {
		  GRIDCOLHEADERInfo colInfo = findGridColHeaderInfoContextMenu();
			if (colInfo != null) {
				GRIDCOLHEADERInfo[] hdrInfo = findGridColHeaderInfo();
				for (int i=0; i<hdrInfo.length; i++) {
					// Only the header whose propref matches the clicked column is passed to the
					// listener, along with all headers.
					if (hdrInfo[i].m_propref.equals(colInfo.m_propref)) {
						m_gridColHeaderListener.reactOnDoubleClick(this, hdrInfo[i], hdrInfo);
						return;
					}
				}
			}
		}
	}
	
	
	/**
	 * Internal method 
	 * Reads the column header infos from dynamic properties.   
	 * @return the column header infos, sorted by column index
	 */
	protected GRIDCOLHEADERInfo[] findGridColHeaderInfo() {
		Vector hdrInfoVector = new Vector();
		Enumeration enumeration = m_dynamicProps.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			// Only columns with a "columnIndexFor" entry are returned; Integer.parseInt throws on
			// a non-numeric index.
			if (key.startsWith("columnIndexFor")) {
				String refpropValue = key.substring("columnIndexFor".length(), key.length());
				String columnIndexStringValue = (String)m_dynamicProps.get(key);
				hdrInfoVector.add(new GRIDCOLHEADERInfo(Integer.parseInt(columnIndexStringValue), refpropValue, (String)m_dynamicProps.get("columnWidthFor"+refpropValue)));
			}
		}
		// Sorts by column index, so the array order matches the displayed column order.
		VectorUtil.sortVector(hdrInfoVector, "columnIndex", true);
		GRIDCOLHEADERInfo[] hdrInfo = new GRIDCOLHEADERInfo[hdrInfoVector.size()];
		hdrInfoVector.copyInto(hdrInfo);
		return hdrInfo;
	}
	
	/**
	 * Internal method
	 */
	protected GRIDCOLHEADERInfo findGridColHeaderInfoContextMenu() {
		// The "param1" dynamic property names the column the request refers to.
		String param1 = (String)m_dynamicProps.get("param1");
		if ((param1 != null) && (param1.trim().length() != 0)) {
			String strIndex = (String)m_dynamicProps.get("columnIndexFor"+param1);
			String strWidth = (String)m_dynamicProps.get("columnWidthFor"+param1);
			// The named column must have a "columnIndexFor" entry; Integer.parseInt throws on a
			// missing or non-numeric value.
			int columnIndex = Integer.parseInt(strIndex);
			return new GRIDCOLHEADERInfo(columnIndex, param1, strWidth);
		}
		return null;
	}

	/**
	 * Enforces that all items are delivered to the array-structure
	 */
	private void loadAllItems() {
		// Doing this will cause NDO-sorting to load
		// all items - moreover this check should not
		// be done with a null check but with a change
		// value perhaps (e.g. fetch the changeIndex 
		// from the vector size to check if we already
		// have called prepareItems before)
		if (m_arrayInfoListener == null) return;
		boolean cont = true;
		for (Iterator it = m_items.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o == null) {
				cont=false;
				break;
			}
		}
		// The listener is only asked to load when at least one NULL placeholder remains.
		if (cont == true) {
			return;
		}
		m_arrayInfoListener.prepareAllItems(this);
	}
}
