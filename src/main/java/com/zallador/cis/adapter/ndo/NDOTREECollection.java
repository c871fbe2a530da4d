/*
 * Builds a tree collection from an NDO list and keeps its paging state in step with the list's
 * grid info. loadFromDataSource clears the tree and refills it in one of two ways: recursively
 * from nested subnode lists, or from a flat list in which each node's integer level sets its
 * nesting. When the grid info is in SSS mode, the loaded window is padded before and after with
 * placeholder null nodes so the tree reaches the size the grid info reports. Paging, top-index and
 * row-count changes are written back into the grid info and then passed to the NDO adapter as
 * method calls. setNDO must run before loading or paging, since it creates the grid info and
 * display size counter the other methods use.
 */
package com.zallador.cis.adapter.ndo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.server.util.GRIDCOLHEADERInfo;
import com.zallador.cis.server.util.ISSSTREECollectionListener;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;

import commonj.sdo.DataObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NDOTREECollection extends TREECollection implements INDOSerializableBinding, ISSSTREECollectionListener {

	/**
	 * Attribute names read from each node's data object while loading; SUBNODES_PROPERTY names the
	 * child list used by the recursive format.
	 */
	private static final String IMAGE_URL_PROPERTY = "imageURL";
	private static final String METHOD_PROPERTY = "method";
	private static final String SUBNODES_PROPERTY = "subnode";
	private static final String INACTIVE_PROPERTY = "inactive";

	/**
	 * Name of the NDO attribute that holds each node's selection state; setStrPropname replaces it
	 * and deserializeState restores it.
	 */
	private String m_selectedPropname = "selected";

	private NDOList m_ndolist;
	private NDOGridInfo m_gridInfo;
	
	/**
	 * Count of placeholder nodes appended after the real nodes in SSS mode; updateInfoData passes
	 * it on when reporting the display size.
	 */
	private int m_trailingnulls = 0;
	private DisplaySizeCounter m_dspSizeCounter; 
	
	/**
	 * Keyed by the column name cut from a _ndoColvisFor property; each entry holds the graph
	 * property path that decides visibility and the last known width.
	 */
	private Map m_colvis = new HashMap(); //Map of GRIDCol

	/**
	 * Parsed form of the four-value CSV definition received as xciBlobsTree; the raw string is
	 * kept beside it so it can be serialized and parsed again.
	 */
	private XCITreeImages m_treeImages;
	private String m_treeImagesDefinition;

	/**
	 * Turns off Java notation for sort properties and registers this instance as its own SSS tree
	 * listener, so the listener callbacks below are delivered here.
	 */
	protected NDOTREECollection(boolean preloading)
	{
		super(preloading);
		
		setJavaNotationForSortprop(false);

		setSSSTREECollectionListener(this);
	}
	
	public NDOTREECollection()
	{
		this(false);
	}
	
	public Object[] getAllItems() {
		return super.getAllItems();
	}

	public void beforeDataSourceChange() {
		// nothing to do here
	}

	public void loadFromDataSource() {
		try {
			// The top index is captured before clear so the scroll position survives the reload
			// when it is still in range.
			int oldTopIndex = getTopIndex();
			m_trailingnulls = 0;
			
			// A summary of the old nodes and the old change index are taken so that a reload
			// producing identical content can restore that index.
			StringBuilder sbOldContent = new StringBuilder();
			appendToSummary(sbOldContent);
			long oldVersion = getChangeIndex();
			
			// The selection is remembered only by position; initSelectedItems restores it only if
			// the node at that same position is still marked selected in the NDO.
			int selectedindex = -1;
			NODEInfo selectedItem = super.findSelectedItem();
			if(selectedItem != null)
				selectedindex = super.findItemPosition(selectedItem);
			
			super.clear();
		
			// Recursive lists nest children under a subnode attribute, while other lists are flat
			// and carry a level on each node.
			if (NDOTreeUtil.isRecursiveList(m_ndolist)) {
				loadSubNodes(null, m_ndolist);
			} else {
				DataObject gridinfo = m_gridInfo.getGridInfo(m_ndolist);
				
				// In SSS mode only a window of rows is loaded, so dspindexfirst placeholders stand
				// for the rows before it; with dspindexfirst 20 the first loaded node lands at
				// position 20.
				if(m_gridInfo.isSSS(gridinfo)){
					int dspindexfirst = getDspindexfirst(gridinfo);
					addNullNodes(dspindexfirst);
				}
				
				// Loading starts at list index 0 with level 1 as the top level.
				loadNonRecursiveNodes(null, m_ndolist.getChildren(), 0, 1);
				
				if(m_gridInfo.isSSS(gridinfo)){
				
					// nodes includes the leading placeholders, so size 100 with 20 leading and 10
					// loaded gives 100 - 30 = 70 trailing nulls; a negative difference adds no
					// nodes.
					int nodes = super.getSize();		
					m_trailingnulls = gridinfo.getInt("size") - nodes;
					
					addNullNodes(m_trailingnulls);
					
					// A topindex taken from the grid info replaces the old one only when it points
					// before the trailing placeholders.
					int topindex_set = gridinfo.getInt("topindex");
					if(topindex_set >= 0 && topindex_set < nodes )
						oldTopIndex = topindex_set;
				}
			}
			
			StringBuilder sbNewContent = new StringBuilder();
			appendToSummary(sbNewContent);
			
			if(sbOldContent.toString().equals(sbNewContent.toString()))
				setChangeIndex(oldVersion); // content unchanged, keep the previous change index
			
			// ensure correct bounds to avoid border cases 
			if (oldTopIndex < 0 || oldTopIndex >= getSize())
				oldTopIndex = 0;

			// The final top index and row count are written back so the grid info mirrors the
			// reloaded tree.
			super.setTopIndex(oldTopIndex);
			m_gridInfo.setSSSPropertyValue(m_ndolist, "topindex", "" + super.getTopIndex());
			m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", "" + super.getRowCount());

			initSelectedItems(selectedindex);

			handleGridColHeaders();
			
		} catch (Throwable e) {
			ServerLog.append("E", "Error occurred when loading from NDO.");
			ServerLog.appendException(e);
		}
	}

	/**
	 * Writes the selection as the string true or false; placeholder null nodes have no NDO and are
	 * skipped, and the cast expects every node to be an NDONODEInfo.
	 */
	public void setSelectedInNDO(NODEInfo nodeInfo, boolean bSelected) {
		if (nodeInfo == null || ((NDONODEInfo) nodeInfo).isNullItem())
			return; // no NDO here
		((NDONODEInfo) nodeInfo).setPropertyValue(m_selectedPropname, bSelected+"");
	}
	
	/**
	 * Each node re-reads its selected state from the NDO; m_selectedItem is set only when the node
	 * at the previously selected position still reports itself selected.
	 */
	private void initSelectedItems(int selectedindex) {
		List treenodesList = findListOfTreeNodes();		
		for(int i = 0; i < treenodesList.size(); i++) {
			NDONODEInfo item = (NDONODEInfo) treenodesList.get(i);
			boolean selected = item.initSelected(m_selectedPropname);
			if(selectedindex == i && selected)
				m_selectedItem = item;
		}
	}

	/**
	 * Appends text, opened, drag info, inactive and selected for every node in tree order, without
	 * separators, as the comparison key used by loadFromDataSource.
	 */
	void appendToSummary(StringBuilder sb){
		List treenodesList = findListOfTreeNodes();		
		for(int i = 0; i < treenodesList.size(); i++) {
			NDONODEInfo item = (NDONODEInfo) treenodesList.get(i);

			sb.append(item.getText());
			sb.append(item.getOpened());
			sb.append(item.getDragInfo());
			sb.append(item.getInactive());
			sb.append(item.getSelected());
		}
	}

	/**
	 * Sets the index of the first row displayed in the
	 * TREECollection, stores it in the grid info of the NDO and
	 * registers this collection as listener for the SSS method.
	 * @param topIndex Absolute first row to display
	 */
	@Override
	public void setTopIndex(int topIndex) {
		super.setTopIndex(topIndex);
		m_gridInfo.setSSSPropertyValue(m_ndolist, "topindex", ""+topIndex);
		m_gridInfo.registerListenerForSSSMethod(this, m_ndolist);
	}

	@Override
	public void setRowCount(int rowCount) {
		super.setRowCount(rowCount);
		m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", ""+rowCount);
		m_gridInfo.registerListenerForSSSMethod(this, m_ndolist);
	}

	/**
	 * rowcount and topindex arrive as strings and are parsed, so non-numeric input throws
	 * NumberFormatException.
	 */
	public void setPropertyValue(String propname, Object propvalue) {
		if (propname.equalsIgnoreCase("rowcount")) {
			setRowCount(new Integer((String)propvalue));
		}
		else if (propname.equalsIgnoreCase("topindex")) {
			setTopIndex(new Integer((String)propvalue));
		}
		else if (propname.startsWith("_ndoColvisFor")) {
			// 13 is the length of the _ndoColvisFor prefix, so _ndoColvisForName yields the column
			// Name.
			String colname = propname.substring(13);
			GRIDCol gridcol = new GRIDCol();
			gridcol.invisibleprop = (String)propvalue;
			gridcol.nonnullwidth = (String)super.getPropertyValue("columnWidthFor"+colname); //update the current nonnullwidth from the client
			m_colvis.put(colname, gridcol);
		}
		else if ("xciBlobsTree".equals(propname)) {
			// Non-string values are ignored, leaving the current tree images in place.
			if (propvalue instanceof String) {
				m_treeImagesDefinition = propvalue.toString();
				initTreeImages(m_treeImagesDefinition);
			}
		}
		else {
			super.setPropertyValue(propname, propvalue);
		}
	}

	/**
	 * Each paging handler lets the base move the window first, then writes the new top index and
	 * row count into the grid info and calls the adapter method built from the list's query and
	 * the event name.
	 */
	public void onPageDown() {
		super.onPageDown();
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		doInvokeMethodInAdapter("onPageDown");
	}

	public void onPageUp() {
		super.onPageUp();
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		doInvokeMethodInAdapter("onPageUp");
	}

	public void onFirstPage() {
		super.onFirstPage();
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		doInvokeMethodInAdapter("onFirstPage");
	}

	public void onLastPage() {
		super.onLastPage();
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		doInvokeMethodInAdapter("onLastPage");
	}

	public void prepareAllItems(TREECollection tec) {
		// nothing to do here
	}

	/**
	 * The requested range is not used; the adapter is only told that the top index changed,
	 * through a method name generated from the list.
	 */
	public void prepareItems(TREECollection tec, int from, int to) {
		invokeMethodInAdapter(NDOUtil.generateMethodName(m_ndolist, "onTopindexChanged"));
	}

	/**
	 * Creates the grid info and display size counter that the loading, paging and sorting methods
	 * dereference.
	 */
	public void setNDO(INDOObject ndo) {
		m_ndolist = (NDOList) ndo;
		m_gridInfo = new NDOGridInfo(NDOGridUtil.buildGridInfoName(m_ndolist));
		m_dspSizeCounter = new DisplaySizeCounter(m_ndolist, m_gridInfo);		
	}

	public void setStrPropname(String propname) {
		m_selectedPropname = propname;
	}
	
	public void discard() {
	}
	
	/**
	 * xciProcessAsDefault only makes the base collection produce its items and skips the adapter;
	 * any other method runs in the base first and then in the adapter.
	 */
	public void invokeMethod( String methodname ) {
		if (methodname.equalsIgnoreCase("xciProcessAsDefault")){
			super.getItems(); //transfer the data to the client
			return;
		}
		super.invokeMethod(methodname);
		invokeMethodInAdapter(methodname);
	}

	/**
	 * Replaces any sort properties in the grid info with a single entry for the sorted column,
	 * turns internal adapter method calls back on after onSortPre, then sorts the nodes through
	 * NDOTreeUtil.
	 */
	public void onSortPost(String berichtigterVarname, boolean direction){
			DataObject gridinfo = m_gridInfo.getGridInfo(m_ndolist);
			boolean isSSS = m_gridInfo.isSSS(gridinfo);
			
			if (gridinfo != null) {
				gridinfo.getList("sortprops").clear();
				DataObject sortprops = gridinfo.createDataObject("sortprops");
				sortprops.set("propname", berichtigterVarname);
				sortprops.setBoolean("ascending", direction);
			}
		((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).setActivateInternalMethodCalls(true);
		List treenodesList = findListOfTreeNodes();
		NDOTreeUtil.sort(treenodesList, m_ndolist, isSSS);
	}

	/**
	 * Returns false in SSS mode; otherwise it switches off internal adapter method calls, which
	 * onSortPost turns back on, and returns true.
	 */
	public boolean onSortPre(String berichtigterVarname, boolean direction){
		DataObject gridinfo = m_gridInfo.getGridInfo(m_ndolist);
		if(m_gridInfo.isSSS(gridinfo))
			return false;
		
		((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).setActivateInternalMethodCalls(false);
		return true;
	}	
	
	/**
	 * Loads non recursive nodes as TreeNodes and adds them into this instance.
	 * No recursion is needed as TreeNodes are structured flatly as well.
	 * @param parent parent node, null for top nodes
	 * @param childnodes list of children
	 * @param start index of current node
	 * @param startlevel levelsnumber of current node
	 * @return index of the first node below the given level, or the list size
	 */
	private int loadNonRecursiveNodes(NDONODEInfo parent, List childnodes, int start, int startlevel) {
		
		if (childnodes.isEmpty())
			return 0;
		
		// The index is advanced by hand, either by one or to the index a nested call returns after
		// it has consumed this node's children. With levels 1,2,2,1, node 0 has a level-2
		// successor, so a nested call starts at 1 with startlevel 2, loads both level-2 nodes, and
		// returns 3 when it meets level 1, where this loop resumes.
		for (int i = start; i < childnodes.size(); ) {
			
			INDOObject ndo = (INDOObject) childnodes.get(i);
			DataObject ndoDO = ndo.getDataObject();
			int level = ndoDO.getInt("level");
			// A node above the current level ends this nesting, and its index goes back to the
			// caller, which continues from there.
			if (level < startlevel)
				return i;
			
			
			String text = ndoDO.getString("text");
			int opened = 0;
			// opened defaults to 0 when unset; inactive is false unless the string reads true in
			// any letter case, and also when it is absent.
			if(ndoDO.isSet("opened"))
				opened = ndoDO.getInt("opened");
			boolean inactive = Boolean.valueOf(ndoDO.getString(INACTIVE_PROPERTY)).booleanValue();
			
			// determine children
			DataObject nextChild = null;
			// Only the next list entry is checked for a child one level deeper, so the last entry
			// never gets children.
			if (i < childnodes.size() - 1) {
				INDOObject nextNDO = (INDOObject) childnodes.get(i + 1);
				nextChild = NDOTreeUtil.getNonRecursiveChild(nextNDO, level + 1);
			}
			
			// adjust opened value according children information
			if (nextChild != null && opened == 2)
				opened = 0; // there are children, force to expand at first
			
			// creating node itself
			NDONODEInfo node = new NDONODEInfo(text);
			node.setNDO(ndo);
			node.setOpened(opened);
			node.setInactive(inactive);
			node.setTreeImages(m_treeImages);
			// navigate node via method
			String method = ndoDO.getString(METHOD_PROPERTY);
			// The node's own opened value was already set above, so forcing 2 here only changes
			// the expand flag passed when the node is added.
			if (method != null && !method.equals("")) {
				node.setMethod(method);
				// da es einen method gibt, bitte immer aufklappbar
				opened = 2;
			}

			// image
			{
				String uri = ndoDO.getString(IMAGE_URL_PROPERTY);
				// A blob link is converted to a URL when the blob manager returns one; otherwise
				// the raw attribute value is used.
				String newURI = NDOUtil.getBlobManager(m_ndolist).convertBlobLink2Url(uri);
				if (newURI != null)
					uri = newURI;
				
				if (uri != null)
					node.setImage(uri);
			}
			// now add as child or root node
			if (parent != null)
				addSubNode(node, parent, (opened == 2), false);
			else
				addTopNode(node, (opened == 2));

			if (nextChild != null) {
				// load children, after children this node is processed!!
				i = loadNonRecursiveNodes(node, childnodes, i + 1, level + 1);
			} else
				i++; // now try processing the next node
		}

		// Reaching the end of the list returns its size, which also ends every enclosing loop.
		return childnodes.size();
	}
	
	/**
	 * Returns true only when the subnode child exists and holds at least one entry.
	 */
	private boolean hasChildren(INDOObject ndo) {
		NDOList nodelist = (NDOList) ndo.getChild(SUBNODES_PROPERTY);
		if (nodelist == null)
			return false;
		
		if (nodelist.getChildren().size() == 0)
			return false;
		
		return true;
	}

	/**
	 * Adds recursively children to given NODEInfo instance.
	 * 
	 * @param node Parent node item
	 * @param ndolist Children of the parent item.
	 */
	private void loadSubNodes(NDONODEInfo node, NDOList ndolist) {
		// Unlike the flat loader, this reads attributes as typed objects, defaults missing opened
		// and inactive to 0 and false, and uses image URLs without blob conversion. Children are
		// loaded depth-first right after their parent, so tree order matches the nested NDO order.
		List items = ndolist.getChildren();
		for (int i = 0; i < items.size(); i++) {
			INDOObject itemNDO = (INDOObject) items.get(i);

			// getting attribute values from NDO
			String text = (String) itemNDO.getAttributeValue("text");
			// The casts expect opened as an Integer and inactive as a Boolean; any other type
			// throws ClassCastException, which loadFromDataSource catches.
			Integer openedI = (Integer) itemNDO.getAttributeValue("opened");
			Boolean inactiveB = (Boolean) itemNDO.getAttributeValue(INACTIVE_PROPERTY);
			int opened = 0;
			if (openedI != null)
				opened = openedI.intValue();
			boolean inactive = false;
			if (inactiveB != null)
				inactive = inactiveB.booleanValue();
			
			// ask for children to adjust opened value
			boolean hasChildren = hasChildren(itemNDO);
			if (hasChildren && opened == 2)
				opened = 0; // there are children, force to expand at first
			
			// creating node itself
			NDONODEInfo current = new NDONODEInfo(text);
			current.setNDO(itemNDO);
			current.setOpened(opened);
			current.setInactive(inactive);
			current.setTreeImages(m_treeImages);
			// navigate node via method
			String method = (String) itemNDO.getAttributeValue(METHOD_PROPERTY);
			if (method != null && !method.equals("")) {
				current.setMethod(method);
				// da es einen method gibt, bitte immer aufklappbar
				opened = 2;
			}
			// image
			String uri = (String) itemNDO.getAttributeValue(IMAGE_URL_PROPERTY);
			if (uri != null)
				current.setImage(uri);
			
			// now add as child or root node
			if (node != null)
				addSubNode(current, node, (opened == 2), false);
			else
				addTopNode(current, (opened == 2));

			if (hasChildren)
				loadSubNodes(current, (NDOList) itemNDO.getChild(SUBNODES_PROPERTY));
		}
	}

	// for internal updates
	public void updateInfoData() {
		// Runs before every adapter call so the adapter sees the current window; in SSS mode it
		// also recounts the display size using the leading and trailing placeholder counts.
		m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());
		
		DataObject griddo = m_gridInfo.getGridInfo(m_ndolist);
		if(m_gridInfo.isSSS(griddo)){
			m_dspSizeCounter.countDisplayItems();
			m_dspSizeCounter.updateDisplaySize(getDspindexfirst(griddo), m_trailingnulls);
		}
	}

	/**
	 * For each registered column, a client width longer than one character that differs from the
	 * stored one replaces it, and the width sent becomes 0 when the visibility property reads
	 * FALSE. With 120 stored, 150 from the client and FALSE, the header gets 0 while 150 stays
	 * stored for when the column shows again.
	 */
	private void handleGridColHeaders() {
		
		int size = m_colvis.size();
		if(size <= 0)
			return;
		
		GRIDCOLHEADERInfo[] gridColHeaderInfos = new GRIDCOLHEADERInfo[size];
		Set entrySet = m_colvis.keySet();
		Iterator iterator = entrySet.iterator();
		int i = 0;
		while(iterator.hasNext()){
			String propname = (String) iterator.next();
			GRIDCol col = (GRIDCol)m_colvis.get(propname);
			String invisiblevalue = NDOUtil.getPropertyValueFromGraph(m_ndolist, col.invisibleprop);
			String nonnullwidth = ((String)super.getPropertyValue("columnWidthFor"+propname)); //you can only resize the columns in the client
			if(nonnullwidth != null && nonnullwidth.length() > 1 && !nonnullwidth.equalsIgnoreCase(col.nonnullwidth)){
				col.nonnullwidth = nonnullwidth;
			}
			nonnullwidth = col.nonnullwidth;
			if(invisiblevalue != null && invisiblevalue.equalsIgnoreCase("FALSE")){
				nonnullwidth = "0";
			}
			gridColHeaderInfos[i] = new GRIDCOLHEADERInfo(-1 /* only a collection will identify the correct proxy */, propname, nonnullwidth);
			i++;
		}
		restoreGridColHeaderWidths(gridColHeaderInfos);
	}

	/**
	 * Pushes the current paging state into the grid info before calling the adapter with the
	 * list's query.
	 */
	private void invokeMethodInAdapter(String methodname) {
		//trigger adapter method
		updateInfoData();
		((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).invokeMethod(methodname, m_ndolist.getQuery());
	}
	
	/**
	 * generateMethodName receives the query and the event joined by a dot.
	 */
	private void doInvokeMethodInAdapter(String methodname) {
		invokeMethodInAdapter(NDOUtil.generateMethodName(m_ndolist.getQuery()+"."+methodname));
	}

	/**
	 * Placeholders are closed top-level nodes with empty text and the null flag set; a count of
	 * zero or less adds nothing.
	 */
	private void addNullNodes(int count) {
		for(int i = 0; i < count; i++){
			NDONODEInfo nullNode = new NDONODEInfo("", true);
			addTopNode(nullNode, false);
		}
	
	}

	/**
	 * The images are cleared first, so a null definition or one without exactly four CSV values
	 * leaves none. Nodes already built keep the object they were given; only nodes created on the
	 * next load see the change.
	 */
	private void initTreeImages(String encodedValues) {
		m_treeImages = null;

		if (encodedValues == null)
			return;
		
		String[] values = CSVManager.decodeString(encodedValues);
		if (values.length != 4)
			return;

		m_treeImages = new XCITreeImages(values[0], values[1], values[2], values[3]);
	}

	/**
	 * Builds new GRIDCol objects so the serialized state and the live map share no entries; null
	 * entries are dropped, and a null map gives an empty one.
	 */
	private Map copyColvisState(Map colvis) {
		Map result = new HashMap();
		if(colvis == null)
			return result;
		
		for(Iterator iter = colvis.keySet().iterator(); iter.hasNext();){
			String propname = (String) iter.next();
			GRIDCol gridCol = (GRIDCol) colvis.get(propname);
			if(gridCol == null)
				continue;

			GRIDCol value = new GRIDCol();
			value.invisibleprop = gridCol.invisibleprop;
			value.nonnullwidth  = gridCol.nonnullwidth;  
			
			result.put(propname, value);
		}
		return result;
	}
	
	/**
	 * Returns 0 when the grid info is null or dspindexfirst is unset.
	 */
	private int getDspindexfirst(DataObject gridinfode ){
		int dspindexfirst = 0;
		if(gridinfode != null && gridinfode.isSet("dspindexfirst"))
			dspindexfirst = gridinfode.getInt("dspindexfirst");
		return dspindexfirst;
	}
	
	/**
	 * Returns null before setNDO, so an unbound collection stores no state.
	 */
	public ISerAdapterItem serializeState() {
		if (m_ndolist == null)
			return null;
		NDOTREECollectionState state = new NDOTREECollectionState();
		state.m_topindex = getTopIndex();
		state.m_rowcount = getRowCount();
		state.m_trailingnulls = m_trailingnulls;
		state.m_selectedPropname = m_selectedPropname;
		state.m_treeImagesDefinition = m_treeImagesDefinition;

		state.m_colvis = copyColvisState(m_colvis);
		return state; 
	}

	/**
	 * Restores values through the super setters, so the grid info is not written and no listener
	 * is registered; any other state type is ignored, and a null selection property name keeps the
	 * current one.
	 */
	public void deserializeState(ISerAdapterItem state) {
		if (!(state instanceof NDOTREECollectionState))
			return;
		NDOTREECollectionState myState = (NDOTREECollectionState) state;
		super.setTopIndex(myState.m_topindex);
		super.setRowCount(myState.m_rowcount);
		m_trailingnulls = myState.m_trailingnulls;
		if (myState.m_selectedPropname != null)
			m_selectedPropname = myState.m_selectedPropname;
		m_treeImagesDefinition = myState.m_treeImagesDefinition;
		
		m_colvis = copyColvisState(myState.m_colvis);
		
		initTreeImages(m_treeImagesDefinition);
	}
	
	/**
	 * Jackson serializes these fields directly and ignores getters and setters.
	 */
	@JsonAutoDetect(
			fieldVisibility=JsonAutoDetect.Visibility.ANY,
			getterVisibility=JsonAutoDetect.Visibility.NONE,
			isGetterVisibility=JsonAutoDetect.Visibility.NONE, 
			setterVisibility=JsonAutoDetect.Visibility.NONE
			)
	public static class NDOTREECollectionState implements ISerAdapterItem {
		int m_topindex;
		int m_rowcount;
		int m_trailingnulls;
		String m_selectedPropname;
		String m_treeImagesDefinition;
		Map<String, GRIDCol> m_colvis = new HashMap();
	}
	
	@JsonAutoDetect(
			fieldVisibility=JsonAutoDetect.Visibility.ANY,
			getterVisibility=JsonAutoDetect.Visibility.NONE,
			isGetterVisibility=JsonAutoDetect.Visibility.NONE, 
			setterVisibility=JsonAutoDetect.Visibility.NONE
			)
	private static class GRIDCol{
		String invisibleprop;
		/**
		 * The width stays "0" until a client width is recorded.
		 */
		String nonnullwidth = "0";
	}
	
}
