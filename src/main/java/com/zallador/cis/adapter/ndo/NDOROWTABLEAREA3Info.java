/*
 * Shows a grid whose columns are not fixed: each row NDO holds a list "<gridname>cols" of cell
 * objects, and a separate property grid, found under the root property named by "gridpropsprop",
 * holds "headers" and "rows" data for the columns and rows. setPropertyValue stores the
 * "contentfield3" and "contentheader" templates and parses them into key/value maps.
 * loadFromDataSource uses those maps to rebuild the header content and then the per-column field
 * content, fills the item list with DynamicItem row wrappers, and writes the top index and row
 * count back. The column move and resize callbacks update the column order or the header widths
 * and then reload. Sorting reorders the row NDOs, the row data list and the property rows
 * together.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.PageContext;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.IDynamicAccessFindValidValues;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.FLEXLINEInfo;
import com.zallador.cis.server.util.GRIDCOLHEADERInfo;
import com.zallador.cis.server.util.IGRIDCOLHEADERChangeListener;
import com.zallador.cis.server.util.ISSSARRAYInfo;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NDOROWTABLEAREA3Info extends NDOGRIDCollection implements IGRIDCOLHEADERChangeListener {

	/**
	 * Field content, rebuilt by handleFlexlineForFields with one field for each visible column.
	 */
	private FLEXLINEInfo   	m_content      		= new FLEXLINEInfo();
	/**
	 * Header content, rebuilt on every load by loadGridColHeaders.
	 */
	private FLEXLINEInfo   	m_hcontent      	= new FLEXLINEInfo();
	/**
	 * Key/value template parsed from "contentfield3"; buildContentfield3 copies it once per
	 * column.
	 */
	private Map	      	    m_field3props       = new HashMap();
	/**
	 * Key/value template parsed from "contentheader"; keys ending in "prop" name header data
	 * properties whose values are resolved per header.
	 */
	private Map	      	    m_headerprops       = new HashMap();
	/**
	 * Raw values of the config properties; getPropertyValue checks this map before the superclass.
	 */
	private Map	      	    m_rowtablearea3props= new HashMap();
	/**
	 * Column count of the last field content build; a different count forces a rebuild.
	 */
	private int    			m_currentColcount 	= 0;
	private Set       		m_invisibleCols		= new HashSet();			// contains all col_1 entries, note lower case c !
	/**
	 * Hidden columns of the previous load, compared with the current set to detect a change.
	 */
	private Set       		m_invisibleColsPrevious = new HashSet();	    // contains all col_1 entries, note lower case c !
	private Map       		m_field3cols		= new HashMap();			// indexed by keys "col_1"
	private Map       		m_headercols		= new HashMap();			// indexed by keys "col_1"
	/**
	 * Set by setNDO to the list name without its trailing "rows"; prefix of each row's "cols" list
	 * name.
	 */
	private String          m_ndogridname       = null;
	/**
	 * Column proprefs in display order after a move; used only when its length equals the column
	 * count or the count plus one.
	 */
	private String 			m_proprefSequence[] = new String[0];
	private boolean         m_columnMoved       = false;
	/**
	 * Number of numbered properties per base name that findDynamicAccessProperties reports; set
	 * through "maxcols".
	 */
	private int             m_maxcols           = 50;
	/**
	 * Concatenated encoded header attributes of the last build, used to tell whether the headers
	 * really changed.
	 */
	private String          m_currentSummary    = "";
	
	/**
	 * Marks sort props as index based and registers this object for its own column header
	 * callbacks, so reactOnMove and reactOnResize receive the header events.
	 */
	public NDOROWTABLEAREA3Info() {
		m_sortpropasindex = true;
		m_content.setJavaNotationForSortprop(false);
		m_hcontent.setJavaNotationForSortprop(false);
		registerGridColHeaderChangeListener(this);
    }
    
    public void discard() {
        super.discard();
    }
    
	public void loadFromDataSource() {
		// In development mode nothing is loaded and the previous items stay.
		if (m_ndolist.getGraph().getAdapter().checkIfInDevelopmentMode())
			return;
		// Swaps the hidden column sets: the old current set becomes the previous set, and a fresh
		// set is filled by buildContentHeader during loadGridColHeaders.
		m_invisibleColsPrevious.clear();
		m_invisibleColsPrevious = m_invisibleCols;
		m_invisibleCols = new HashSet();
		// Headers must be built before the fields, because buildContentHeader fills
		// m_invisibleCols, which handleFlexlineForFields and buildContentfield3 read.
		loadGridColHeaders();
		List                    sdolist	= m_ndolist.getDataObject().getList(m_ndolist.getName());
		handleFlexlineForFields(sdolist);
		
		// Offset in the item list at which the loaded rows are placed; it stays 0 unless the grid
		// info is in SSS mode.
		int startpos	= 0;	//depending on SSS convention
		int oldlen		= 0;
		int len			= 0;	//actually determined length
		int pos			= getTopIndex();
		
		if(m_items!=null)
			oldlen = m_items.size();
		super.clear();
		int alen = sdolist.size();			//size of current rowdata list
		
		DataObject sss = m_gridInfo.getGridInfo(m_ndolist);
		// In SSS mode the total length comes from "size" and the loaded rows start at the top
		// index, e.g. size 100, topindex 40 and 20 loaded rows give 100 null items with rows at 40
		// to 59.
		if (m_gridInfo.isSSS(sss)) {
			len = sss.getInt("size");
			int realPos = sss.getInt("topindex");				//SSS convention

			//only take over a position that is in range
			if (realPos>=0 && realPos<len)
				pos = realPos;
			startpos = pos;				//to pos the new items...
		}
		else if (sss!=null) {
			int realPos = sss.getInt("topindex");
			
			//only take over a position that is in range
			if (realPos>=0 && realPos<alen)
				pos = realPos;
		}
		
		//ensure
		if(len<alen)
			len=alen;
		
		// If the length changed and there is no grid info, the sort info is reset with "null".
		if(oldlen!=len && sss == null)
			prepareColumnSort("null", false); //it may be required to remove the sort info...

		super.initWithNullItems(len, this);
		boolean sortInfoChanged = updateSortInfo();
		
		// One preselection flag per loaded row, indexed by row and not by item position.
		m_selPre	=new boolean[alen];
		int itemcount = m_items.size();
		for(int lpos=0;lpos<alen;lpos++) {
			IDynamicAccess sqo= findDynamicItem(sdolist, lpos);
			
			// Rows that would fall past the end of the item list are not placed, though their
			// selection flag is still read.
			if(lpos+startpos<itemcount)
				super.set(lpos+startpos,sqo);
			
			String pref=super.getMultiSelectProp();
			if(pref!=null)
				m_selPre[lpos]="true".equalsIgnoreCase(""+sqo.getPropertyValue(pref));
		}

		//take care only of valid pos
		if(pos<0 || pos>=len)
			pos=0;
		
		super.setTopIndexInternal(pos);
		m_gridInfo.setSSSPropertyValue(m_ndolist, "topindex", "" + super.getTopIndex());
		m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", "" + super.getRowCount());
		// The sort runs only after all rows are placed, so it sees the full item list.
		if (sortInfoChanged)
			triggerSort();
	}

	/**
	 * A name such as "ordersrows" gives the grid name "orders"; a name without the "rows" suffix
	 * leaves the grid name unchanged.
	 */
	public void setNDO(INDOObject ndoList) {
		m_ndolist = (NDOList) ndoList;
		String ndoName = m_ndolist.getName();
		if (!ndoName.endsWith("rows"))
			return;
		m_ndogridname = ndoName.substring(0, ndoName.lastIndexOf("rows"));
	}

	public FLEXLINEInfo getContent() {
		return m_content;
	}
	public FLEXLINEInfo getHcontent() {
		return m_hcontent;
	}
	public void setContent(FLEXLINEInfo content) {
		m_content = content;
		return;
	}

	public void setHcontent(FLEXLINEInfo hcontent){
		m_hcontent = hcontent;
	}
	
	public void invokeMethod(String methodName) {
		super.invokeMethod(methodName);
	}

	public void setPropertyValue(String propertyName, Object propertyValue) {
		if ("maxcols".equalsIgnoreCase(propertyName)) {
			if (propertyValue!=null) {
				try {
					// A value that does not parse keeps the previous maximum, and "maxcols" is
					// neither stored nor passed to the superclass.
					m_maxcols = Integer.parseInt(""+propertyValue);
				}
				catch(Throwable t) {
				}
			}
			return;
		}
		else if ("datacellsprop".equalsIgnoreCase(propertyName)) {
			m_rowtablearea3props.put(propertyName, (String)propertyValue);
			// The data cells property also serves as the name of the cell property inside each
			// column object.
			m_natgridname		= (String)propertyValue;
		}
		else if ("gridpropsprop".equalsIgnoreCase(propertyName)) {
			m_rowtablearea3props.put(propertyName, (String)propertyValue);
		}
		else if ("contentfield3".equalsIgnoreCase(propertyName)) {
			m_rowtablearea3props.put(propertyName, (String)propertyValue);
			// The template is parsed at once, so later loads use the new attributes.
			initAttributes();
		}
		else if ("contentheader".equalsIgnoreCase(propertyName)) {
			m_rowtablearea3props.put(propertyName, (String)propertyValue);
			initHeaders();
		}
		else if ("gridinfoprop".equalsIgnoreCase(propertyName)) {
			// Builds a new grid info from the given name; this key is not stored in
			// m_rowtablearea3props.
			m_gridInfo = new NDOGridInfo( NDOGridUtil.buildGridInfoName((String)propertyValue) );
		}
		else {
			super.setPropertyValue(propertyName, propertyValue);
		}
	}

	public Object getPropertyValue( String propertyName ) {
		// Stored config values take precedence over the superclass for the same key.
		Object val = m_rowtablearea3props.get(propertyName);
		if ( val!=null )
			return val;
		return super.getPropertyValue(propertyName);
	}

	/**
	 * Callback to app-dev (model) when a column has been moved
	 * @param grid
	 * @param cols
	 */
	public void reactOnMove(ISSSARRAYInfo grid, GRIDCOLHEADERInfo[] cols) {
		List headerlist      = getHeaderSDO();
		if (headerlist==null)
			return;
		// Example: cols [rowheader at index 0, col_2 at index 1, col_1 at index 2]; the non-"col_"
		// entry adds 1 to displacement, so col_2 goes to slot 0 and col_1 to slot 1. The array
		// length is then the column count plus one, which the readers accept.
		m_proprefSequence    = new String[cols.length];
		int displacement     = 0;
		for (int i=0; i < cols.length; i++) {
			if (!cols[i].getPropref().startsWith("col_"))
				displacement++;
			else
				m_proprefSequence[cols[i].getColumnIndex() - displacement]  = cols[i].getPropref();
		}
		// Forces handleFlexlineForFields to rebuild the field content even if the column count is
		// unchanged.
		m_columnMoved = true;
		loadFromDataSource();
		NDOUtil.suppressProcessAsDefault(m_ndolist);
	}


	/**
	 * Callback to app-dev (model) when a column has been resized
	 * @param grid
	 * @param cols
	 */
	public void reactOnResize(ISSSARRAYInfo grid, GRIDCOLHEADERInfo[] cols) {
		int currentSize;
		List headerlist      = getHeaderSDO();
		if (headerlist!=null)
			currentSize = headerlist.size();
		else
			return;

//		size check
		if (currentSize == 0)
			return;	

		/*
		 * Fetch the length	
		 */
		String lengthProp = (String)m_headerprops.get("widthprop");
		if (lengthProp == null)
			return;
		Map     map = new HashMap();		//to make access faster, no plain loop over dataobjects
		for (int i=0; i < cols.length; i++) {
			map.put(cols[i].getPropref(), cols[i].getWidth());
		}
		for (int i=0; i < currentSize; i++) {
			DataObject header = (DataObject)headerlist.get(i);
			// Header i belongs to "col_" plus i+1; headers with no matching entry in cols keep
			// their width.
			String width = (String)map.get("col_"+(i+1));
			if (header!=null && width!=null)
				header.setString(lengthProp, width);
		}
		map.clear();
		// Reloading applies the new widths, and a width starting with "0" hides the column.
		loadFromDataSource();
		NDOUtil.suppressProcessAsDefault(m_ndolist);
	}

	/**
	 * Callback to app-dev upon double-click on the column header
	 * @param grid
	 * @param col
	 * @param cols
	 */
	public void reactOnDoubleClick(ISSSARRAYInfo grid, GRIDCOLHEADERInfo col, GRIDCOLHEADERInfo[] cols) {
	}

	/**
	 * Callback to app-dev upon request to show the context menu
	 * for a particular column
	 * @param grid
	 * @param column
	 */
	public void reactOnContextMenuRequest(ISSSARRAYInfo grid,
			GRIDCOLHEADERInfo column) {
	}

	/**
	 * Creates the dynamic item for the row at the given position
	 * @param dointers list of row data
	 * @param lpos row index
	 * @return IDynamicAccess
	 */
    protected IDynamicAccess findDynamicItem(List dointers, int lpos) {
    	// The row list argument is not read; the wrapper is linked to the child NDO at the same
    	// position.
    	DynamicItem dyni = new DynamicItem(lpos);
    	dyni.setRowNDO(m_ndolist.getChild(lpos));
        return dyni;
    }
    
    protected String createMethodName(String suffix) {
        String shortname = NDOUtil.generateMethodName(m_ndolist, suffix);
        // Combines the NDO-generated method name with the list name and the data cells property
        // through StringMgmt.replaceInString, the same way DynamicItem.invokeMethod does.
        return StringMgmt.replaceInString(m_ndolist.getName(), ""+m_rowtablearea3props.get("datacellsprop"), shortname);
    }
    
    /**
     * Sorting done by CAF.
     * Because the items get resorted, the row index is updated here to re-link them with the content.
     */
    protected void doSortItems() {
        
		AbstractNDOAdapter adapter = (AbstractNDOAdapter) m_ndolist.getGraph().getAdapter();
        List childlist = m_ndolist.getChildren();
        // The children are detached and both lists emptied, then refilled in item order so that
        // child NDOs and row data stay aligned.
        m_ndolist.removeAllChildren();
        List origlist = m_ndolist.getDataObject().getList(m_ndolist.getName());
        childlist.clear();																//synchronous list, so delete it
        origlist.clear();
        List propRowsSDO   = findPropRowsSDO();
        List newRowsSDO     = new ArrayList();
        int size=super.m_items.size();
		// Items are already in sorted order; the loop stops at the first entry that is not a
		// DynamicItem, such as a null item left by initWithNullItems.
		for (int i=0; i<size; i++) {
			Object item = super.m_items.get(i);
			if (!(item instanceof DynamicItem))
				break;
			DynamicItem rowdyn = (DynamicItem) item;
			// The property row must be read before setRowindex, because findRowPropertyData looks
			// it up by the old index.
			newRowsSDO.add(rowdyn.findRowPropertyData());
            rowdyn.setRowindex(i);
            INDOObject rowNDO = rowdyn.getRowNDO();
            // Each row query is rewritten to its new 1-based position.
            rowNDO.resetQuery(rowNDO.getQuery(), m_ndolist.getQuery() + "["+(i+1)+"]");
            childlist.add(rowNDO);
            origlist.add(rowNDO.getDataObject());
        }
		// Now to the SDO Sort for the sss props: the rows list is refilled in the new order (an SDO
		// list refuses set() with a row it already holds); rows that no sorted item uses follow them.
		if (propRowsSDO != null) {
			// Example: rows [A, B, C] with sorted items using [C, A] become [C, A, B]; null
			// entries are left out.
			List restRowsSDO = new ArrayList(propRowsSDO);
			restRowsSDO.removeAll(newRowsSDO);
			propRowsSDO.clear();
			for (Object row : newRowsSDO) if (row != null) propRowsSDO.add(row);
			propRowsSDO.addAll(restRowsSDO);
		}
		newRowsSDO.clear();
		// Marks the request as having called a method and keeps the status bar from being reset.
		adapter.setMethodWasCalledDuringRequest( true );
		adapter.setSuppressStatusbarReset( true );
    }

    private void handleFlexlineForFields(List li) {
    	// Ensures the key exists, so getPropertyValue returns an empty string instead of falling
    	// through to the superclass.
    	if (m_rowtablearea3props.get("contentfield3")==null)
    		m_rowtablearea3props.put("contentfield3", "");
    	if (clearFlexcontentIfEmpty(li))
    		return;
    	// The column count is taken from the first row only.
    	Object  o = li.get(0);
    	if (o instanceof DataObject) {
    		DataObject sdo      = (DataObject) o;
    		List       colslist = sdo.getList(m_ndogridname+"cols");
        	if (clearFlexcontentIfEmpty(colslist))
        		return;
    		// Without a count change, a change in the hidden set or a move, the existing field
    		// content is kept.
    		if (colslist.size() != m_currentColcount  || invisibleColsChanged() || m_columnMoved) {
    			m_columnMoved = false;
        		m_content.clear();
        		for(int i=0; i < colslist.size(); i++) {
        			// Fills m_field3cols with one field per column; hidden columns are skipped
        			// inside buildContentfield3.
        			buildContentfield3(i+1);
        		}
        		m_currentColcount = colslist.size();
        		for (int i=0; i<colslist.size(); i++) {
        			String propref = "col_"+(i+1);
        			// The moved order replaces the natural order only when the array length fits
        			// this column count.
        			if (m_proprefSequence.length == m_currentColcount  ||  m_proprefSequence.length == m_currentColcount + 1)
        				propref = m_proprefSequence[i];
        			if (m_invisibleCols.contains(propref))
        				continue;
        			MovableColumn mycol = (MovableColumn)m_field3cols.get(propref);
        			if (mycol!=null) {
        				// Each visible column is bound to its data type against this list before
        				// being encoded into the content.
        				mycol.compileAndBindDatatypeField(m_ndolist,m_ndolist.getName());
        				mycol.appendWidthAndValueprop();
        				m_content.addField(m_ndolist.getGraph().getAdapter(), mycol.encodeAttributes());
        			}
        		}
        	}
    	}
    }
    
	private boolean invisibleColsChanged() {
		// True unless the two sets hold exactly the same entries.
		return ! (m_invisibleCols.containsAll(m_invisibleColsPrevious) &&  m_invisibleColsPrevious.containsAll(m_invisibleCols));
	}

	/**
     * Builds the column headers, skipping columns whose width starts with "0"
     *
     */
    private void loadGridColHeaders() {
    	StringBuilder strBuilder = new StringBuilder();
    	// The change index is saved before clearing, so it can be restored when the rebuilt
    	// headers are identical.
    	long changeIndex = m_hcontent.getChangeIndex();
    	m_hcontent.clear();
    	m_headercols.clear();
    	List       headerlist = getHeaderSDO();
    	if (headerlist == null)
    		return;
    	// A header count that differs from the last field build discards the moved column order.
    	if (headerlist.size() != m_currentColcount)
    		m_proprefSequence = new String[0];
    	for(int i=0; i < headerlist.size(); i++) {
    		DataObject header = (DataObject) headerlist.get(i);
    		// A null header stops the build, skipping the remaining headers and the summary check.
    		if (header==null)
    			return;
    		buildContentHeader(i+1, header);
    	}
		for (int i=0; i<headerlist.size(); i++) {
			
			String propref = "col_"+(i+1);
			if (m_proprefSequence.length == headerlist.size()  || m_proprefSequence.length == headerlist.size() + 1)
				propref = m_proprefSequence[i];
			MovableColumn mycol = (MovableColumn)m_headercols.get(propref);
			// Columns whose width starts with "0", such as "0", get no header.
			if (mycol!=null && !mycol.width.startsWith("0")) {			//hide if width == 0
				mycol.appendWidthAndPropref();
				String str = mycol.encodeAttributes();
				m_hcontent.addGridColHeader(m_ndolist.getGraph().getAdapter(), this, str , false);
				strBuilder.append(str);
			}
		}
		//no change has occurred, therefore change index must be reset
		if (m_currentSummary.equals(strBuilder.toString())) 
			m_hcontent.setChangeIndex(changeIndex);
		else 
			m_currentSummary = strBuilder.toString();
    }
    
    private List getHeaderSDO() {
		DataObject groot = m_ndolist.getGraph().getData().getDataObject();
		// The "gridpropsprop" value names the root property that holds the property grid.
		DataObject propgrid = (DataObject) groot.get(""+m_rowtablearea3props.get("gridpropsprop"));
		if (propgrid!=null)
			return propgrid.getList("headers");
		return null;
    }
    
	private void initAttributes() {
		m_field3props.clear();
		if (m_rowtablearea3props.get("contentfield3") == null)
			return;
		String str = (String)m_rowtablearea3props.get("contentfield3");
		// A leading ";" is dropped before decoding.
		if (str.startsWith(";"))
			str = str.substring(1);
		String[] items = CSVManager.decodeString(str);
		// Items alternate key and value; with an odd count the last item is ignored.
		for (int i=0; i<items.length-1; i+=2) {
			String boolValue = items[i+1];
			// Case variants such as "TRUE" become "true"; other values are kept as they are.
			if ("true".equalsIgnoreCase(items[i+1]))
				boolValue = "true";
			else if ("false".equalsIgnoreCase(items[i+1]))
				boolValue = "false";
			m_field3props.put(items[i], boolValue);
		}
	}
	
	private void initHeaders() {
		// Parsed like the field template, into the header map.
		m_headerprops.clear();
		if (m_rowtablearea3props.get("contentheader") ==null)
			return;
		String str = (String)m_rowtablearea3props.get("contentheader");
		if (str.startsWith(";"))
			str = str.substring(1);
		String[] items = CSVManager.decodeString(str);
		for (int i=0; i<items.length-1; i+=2) {
			String boolValue = items[i+1];
			if ("true".equalsIgnoreCase(items[i+1]))
				boolValue = "true";
			else if ("false".equalsIgnoreCase(items[i+1]))
				boolValue = "false";
			m_headerprops.put(items[i], boolValue);
		}
	}

    private void buildContentHeader(int colcount, DataObject header) {
		if (m_headerprops.isEmpty())
			return;
		// Two slots per template key: the attribute name and its value.
		String[] attributes = new String [m_headerprops.keySet().size()*2];
		Iterator it = m_headerprops.keySet().iterator();
		int      i  = 0;
		String   width = null;
		while (it.hasNext()) {
			attributes[i]   = (String)it.next();
			attributes[i+1] = (String)m_headerprops.get(attributes[i]);
			// Example: key "widthprop" with value "w" becomes attribute "width" with the value of
			// this header's property "w".
			if (attributes[i].endsWith("prop")) {				//resolve the value from the header and strip the "prop" suffix
				attributes[i+1] = header.getString(attributes[i+1]);
				attributes[i]   = attributes[i].substring(0, attributes[i].length()-4);
				if ("width".equalsIgnoreCase(attributes[i])) {
					width = attributes[i+1];
					// A width starting with "0" marks the column hidden and sets its column width
					// to "0" in the superclass.
					if (width!=null && width.startsWith("0")) {
						m_invisibleCols.add("col_"+colcount);
						super.setPropertyValue("columnWidthForcol_"+colcount, "0");
					}
				}
			}
			// Missing header values are encoded as empty strings.
			if (attributes[i+1] == null)
				attributes[i+1] = "";
			i=i+2;
		}
    	// The width stays null when the template has no "widthprop" key.
    	MovableColumn mycol = MovableColumn.createMovableColumn(m_ndolist, "GRIDCOLHEADER", "col_"+colcount, width, CSVManager.encodeString(attributes));
    	m_headercols.put("col_"+colcount, mycol);
    	
    }
    
	private void buildContentfield3(int colcount) {
		if (m_field3props.isEmpty())
			return;
		// Hidden columns get no field and no entry in m_field3cols.
		if (m_invisibleCols.contains("col_"+colcount))
			return;
		String[] attributes = new String [m_field3props.keySet().size()*2];
		Iterator it = m_field3props.keySet().iterator();
		int      i  = 0;
		String   width = "";
		while (it.hasNext()) {
			attributes[i]   = (String)it.next();
			attributes[i+1] = (String)m_field3props.get(attributes[i]);
			// The width comes from the template and is the same for every column.
			if ("width".equalsIgnoreCase(attributes[i])) {
				width = attributes[i+1];
			}
			// Property and method names get the column number, e.g. "cell" in column 3 becomes
			// "cell_3"; the two open-id helpers keep their names.
			if (attributes[i].endsWith("prop") || attributes[i].endsWith("method")) {
				if (!"openIdValueCombo".equalsIgnoreCase(attributes[i+1]) && !"openIdValueHelp".equalsIgnoreCase(attributes[i+1]))
					attributes[i+1] = attributes[i+1] + "_" + colcount;
			}
			i=i+2;
		}
    	MovableColumn mycol = MovableColumn.createMovableColumn(m_ndolist, "FIELD", "col_"+colcount, width, CSVManager.encodeString(attributes));
    	m_field3cols.put("col_"+colcount, mycol);
    }
    
    /**
     * The "rows" list of the property grid, or null if there is no property grid.
     */
    private List findPropRowsSDO() {
		DataObject groot = m_ndolist.getGraph().getData().getDataObject();
		DataObject propgrid = (DataObject) groot.get(""+m_rowtablearea3props.get("gridpropsprop"));
		if (propgrid==null)
			return null;
		return propgrid.getList("rows");
    }
    
    /**
     * Collects the template values of the "prop" keys, which findDynamicAccessProperties then
     * numbers per column.
     */
    private void addField3Props(List propnames) {
    	Iterator it = m_field3props.keySet().iterator();
    	while (it.hasNext()) {
    		String key = (String) it.next();
    		if (key.endsWith("prop")) {
    			propnames.add(m_field3props.get(key));
    		}
    	}
    }
    
    /**
     * Resetting the count makes the next non-empty load rebuild the content.
     */
    private boolean clearFlexcontentIfEmpty(List someList) {
		if (someList.isEmpty()) {
    		m_content.clear();
    		m_currentColcount = 0;
    		return true;
    	}
		return false;
    }
    
    /**
     * Wraps one row: "col_N" keys read and write the data cells property of cell N in the row's
     * "cols" list, selection keys use the property grid row, and other keys use that row's column
     * objects.
     */
    public class DynamicItem implements IDynamicAccessFindValidValues {
		/**
		 * Zero-based position of the row in the item list; selects the property grid row and the
		 * 1-based query index.
		 */
		int m_rowindex= -1;
		List m_datarow= null;
		INDOObject m_rowNDO=null;
		
		DynamicItem(int rowindex) {
			m_rowindex= rowindex;
		}

		void setRowindex(int rowindex) {
			m_rowindex = rowindex;
		}

		INDOObject getRowNDO() {
			return m_rowNDO;
		}
		
		/**
		 * Must be called before any property access, because it sets the row's "cols" list.
		 */
		public void setRowNDO(INDOObject rowNDO) {
			m_rowNDO = rowNDO;
			DataObject rowdata = m_rowNDO.getDataObject();
			m_datarow = rowdata.getList(m_ndogridname+"cols");
		}

		public String[] findDynamicAccessProperties() {
		    List props = new ArrayList();
		    addField3Props(props);
		    props.add("col");

		    // Example: template props ["val"] plus "col" with maxcols 50 give val_1 to val_50 and
		    // col_1 to col_50, plus one selection property, 101 entries.
		    String oldrop[] = new String[props.size()*m_maxcols+1];
		    int j=0;
		    for (int i=0; i < props.size(); i++) {
		    	String prop =(String) props.get(i);
		    	for (int k=0; k<m_maxcols; k++) {
		    		oldrop[j++] = prop+"_"+(k+1);
		    	}
		    }
			String selProp = NDOROWTABLEAREA3Info.this.getSelectProp();
			// Falls back from select to single select, then multi select, and finally to
			// "selected".
			if (selProp==null || selProp.length() == 0) {
			    selProp = NDOROWTABLEAREA3Info.this.getSingleSelectProp();
			    if (selProp==null || selProp.length()== 0)
			    	selProp = NDOROWTABLEAREA3Info.this.getMultiSelectProp();
			    if (selProp==null || selProp.length()== 0)
			    	selProp = "selected";
			}
		    oldrop[j] = selProp;
			return oldrop;
		}

		public Class getClassForProperty(String key) {
			return null;
		}

		public void setPropertyValue(String key, Object value) {
			if (key.startsWith("col")) {
				// Example: "col_3" drops the first four characters, giving 3 and the third cell;
				// numbers outside the row's cell list are ignored.
				int cpos = new Integer(key.substring("col".length()+1)).intValue();
				if (cpos>=1 && cpos<=m_datarow.size()) {
					DataObject col = (DataObject)m_datarow.get(cpos-1);
					NDOUtil.setPropertyValueInData(col, (String)m_rowtablearea3props.get("datacellsprop"), (String)value);
				}
				return;
			}
			// Selection keys are stored as booleans on the property grid row; any value other than
			// "true" becomes false.
			if (key.equalsIgnoreCase(NDOROWTABLEAREA3Info.this.getSelectProp()) || key.equalsIgnoreCase(NDOROWTABLEAREA3Info.this.getSingleSelectProp()) || key.equalsIgnoreCase(NDOROWTABLEAREA3Info.this.getMultiSelectProp())) {
				DataObject rowdata = findRowPropertyData();
				boolean bValue = "true".equalsIgnoreCase(""+value);
				if (rowdata != null)
					rowdata.setBoolean(key, bValue);
				return;
			}
			// Other keys are split by DynamicCell into a name and a 1-based column index; string
			// values are converted to the property type when the column object defines it.
			NDOGRIDCollection.DynamicCell cell = NDOROWTABLEAREA3Info.this.new DynamicCell(key);
			DataObject coldata = findColPropertyData(cell);
			if (coldata != null)
				coldata.set(cell.getName(), value instanceof String && coldata.getInstanceProperty(cell.getName()) != null ? commonj.sdo.helper.DataHelper.INSTANCE.convert(coldata.getInstanceProperty(cell.getName()), value) : value);
		}

		public Object getPropertyValue(String key) {
			if (key.startsWith("col")) {
				// Same parsing as the setter; numbers outside the cell list give null.
				int cpos = new Integer(key.substring("col".length()+1)).intValue();
				if (cpos>=1 && cpos<=m_datarow.size()) {
					DataObject col = (DataObject)m_datarow.get(cpos-1);
					return NDOUtil.getPropertyValuesFromData(col, ""+m_rowtablearea3props.get("datacellsprop"), true);
				}
				else
					return null;
			}
			if (key.equalsIgnoreCase(NDOROWTABLEAREA3Info.this.getSelectProp()) || key.equalsIgnoreCase(NDOROWTABLEAREA3Info.this.getSingleSelectProp()) || key.equalsIgnoreCase(NDOROWTABLEAREA3Info.this.getMultiSelectProp())) {
				DataObject rowdata = findRowPropertyData();
				if (rowdata != null)
					return rowdata.getBoolean(key);
				// Without a property grid row the selection reads as false.
				return false;
			}
			NDOGRIDCollection.DynamicCell cell = NDOROWTABLEAREA3Info.this.new DynamicCell(key);
			DataObject coldata = findColPropertyData(cell);
			if (coldata != null)
				return coldata.get(cell.getName());
			else
				return null;
		}

		public void invokeMethod(String methodName) {
			// This internal method name is passed to the adapter unchanged.
			if ("__ZZZinternal".equalsIgnoreCase(methodName)) {
				((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).invokeMethod(methodName);
				return;
			}
			// The "_N" suffix is stripped and N goes to the page context, then the name is derived
			// as in createMethodName and invoked with this row's 1-based query path.
			String shortMethod = extractColindex(methodName);
			shortMethod = NDOUtil.generateMethodName(m_ndolist,  shortMethod);
			shortMethod = StringMgmt.replaceInString(m_ndolist.getName(),""+m_rowtablearea3props.get("datacellsprop"), shortMethod);
			((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).invokeMethod(shortMethod, m_ndolist.getQuery() + "["+(m_rowindex+1)+"]" );
		}
		
	    public ValidValueLine[] findValidValuesFor(String key) {
	    	key = extractColindex(key);
	    	AbstractNDOAdapter nbad 		= (AbstractNDOAdapter) m_ndolist.getGraph().getAdapter();
        	// The method is invoked for this row first, then the results are read from the
        	// adapter, so the order of these calls matters.
        	String shortMethod = NDOUtil.generateMethodName(m_ndolist.getQuery() + ".findValidValuesForCell");
        	shortMethod = StringMgmt.replaceInString(m_ndolist.getName(),""+m_rowtablearea3props.get("datacellsprop"), shortMethod);
        	if ( ServerLog.inDebugMode() )
        		ServerLog.append("D", "Delegating valid values request from NDOObjectBinding to abstract NDO adapter");       	
        	nbad.invokeMethod(shortMethod, m_ndolist.getQuery() + "["+(m_rowindex+1)+"]" );
        	return nbad.findValidValues();
	    }
	    
	    /**
	     * Look for the sss row  (prop = grid[rowindex])
	     * @return a DataObject row
	     */
	    private DataObject findRowPropertyData() {
		    List propRowsSDO = findPropRowsSDO();
		    // An index at or past the end of the rows list gives null.
		    if (propRowsSDO != null && propRowsSDO.size() > m_rowindex) {
		    	return (DataObject) propRowsSDO.get(m_rowindex);
		    }
		    else
		    	return null;
	    }
	    
	    /**
	     * Look for the col data object for this sss row.  grid[rowindex].cols[cpos]
	     * @param cell the internal dynamicCell
	     * @return a DataObject row
	     */
	    private DataObject findColPropertyData(NDOGRIDCollection.DynamicCell cell) {
		    List propRowsSDO = findPropRowsSDO();
		    if (propRowsSDO != null && propRowsSDO.size() > m_rowindex) {
		    	DataObject pvalue = (DataObject) propRowsSDO.get(m_rowindex);
		    	if (pvalue != null) {
		    		List colsSDO = pvalue.getList("cols");
	    			// Cell indexes are 1-based; 0, negative or too large indexes give null.
	    			if ((!colsSDO.isEmpty()) && (cell.getIndex() > 0) && (cell.getIndex() <= colsSDO.size())) {
	    				return (DataObject)colsSDO.get(cell.getIndex()-1);
	    			}
		    	}
		    }
		    return null;
	    }
	    
	    /**
	     * Removes a trailing "_<colindex>" from the name and passes the
	     * column index to the page context.
	     * @param fullname name with optional column index suffix
	     * @return the name without the column index, or the unchanged name
	     */
	    private String extractColindex(String fullname) {
	    	if (fullname==null)
	    		return fullname;
	    	// Example: "click_4" passes 4 to the page context and returns "click"; "on_click" has
	    	// a non-numeric suffix, so the parse fails and the name comes back unchanged without a
	    	// page context call.
	    	int offset = fullname.lastIndexOf("_");
	    	if (offset < 0)
	    		return fullname;
	    	int colindex=0;
	    	try {
	    		colindex = new Integer(fullname.substring(offset+1)).intValue();
	    		((PageContext)NDOUtil.getPagecontext(m_ndolist)).initNextColIndex(colindex);
	    		return fullname.substring(0, offset);
	    	}
	    	catch (Throwable t) {
	    		return fullname;
	    	}
	    }
		
	}

    
}
