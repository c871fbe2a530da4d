/*
 * Keeps a change index for a tree control bound to an NDOList, so that changes to the tree show up
 * as a new value. getItems raises the index by one when the number of children changes after its
 * first call. beforeDataSourceChange records a text fingerprint of every row. reactOnDataBinding
 * then adjusts "opened" flags, builds a new fingerprint and sets the index to the current time in
 * milliseconds when the two differ. The four state fields are copied into a Jackson-serialized
 * nested class so they can be saved and restored.
 */
package com.zallador.cis.bmobile.info;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zallador.cis.adapter.ndo.INDOObject;
import com.zallador.cis.adapter.ndo.NDOCustomControlInfoBase;
import com.zallador.cis.adapter.ndo.NDOList;
import com.zallador.cis.adapter.ndo.NDOTreeUtil;
import com.zallador.cis.server.serialization.ISerAdapterItem;

import commonj.sdo.DataObject;

import java.util.Date;
import java.util.List;

public class DATATREEInfo extends NDOCustomControlInfoBase {
	public static final String SELECTED_PROPERTY = "selected";
	/**
	 * Starts at 0; getItems adds one to it while reactOnDataBinding replaces it with a millisecond
	 * timestamp, so its value carries no count of changes.
	 */
	private long m_changeIndex = 0;
	private int m_childrenCount = 0;
	private boolean m_first = true;
	private String m_oldState = "";

	public Object[] getItems() {
		Object[] result = super.toArray();
		// Example: a first call returning 3 items sets the count to 3 without a bump because
		// m_first is true, and a later call returning 4 raises the index by one; a first call
		// returning 0 items leaves m_first true because the lengths already match.
		if (result.length != m_childrenCount) {
			if (!m_first)
				m_changeIndex++;
			m_first = false;
			m_childrenCount = result.length;
		}
		return result;
	}

	public long getChangeIndex() {
		return m_changeIndex;
	}

	@Override
	public void beforeDataSourceChange() {
		super.beforeDataSourceChange();
		INDOObject ndo = super.findNDO();
		if (!(ndo instanceof NDOList))
			return;
		List<INDOObject> objects = ((NDOList) ndo).getChildren();
		// This snapshot is what reactOnDataBinding compares against; for a source that is not an
		// NDOList the previous snapshot stays in place.
		m_oldState = stateOfObject(objects);
	}

	@Override
	public boolean reactOnDataBinding() {
		INDOObject ndo = super.findNDO();
		if (!(ndo instanceof NDOList))
			return super.reactOnDataBinding();
		List<INDOObject> objects = ((NDOList) ndo).getChildren();

		// this compatibility check makes explicit expanded items also to be
		// implicit
		fixCompatibility(objects, 0, 1);
		// The fingerprint is built after fixCompatibility, so any "opened" values it rewrote take
		// part in the comparison with the earlier snapshot.
		String newState = stateOfObject(objects);
		if (!m_oldState.equals(newState))
			m_changeIndex = new Date().getTime();
		m_oldState = newState;
		return super.reactOnDataBinding();
	}

	public ISerAdapterItem serializeState() {
		INDOObject ndo = super.findNDO();
		// Returning null here means no state is saved while the source is not an NDOList.
		if (!(ndo instanceof NDOList))
			return null;
		DATATREEInfoState state = new DATATREEInfoState();
		state.m_changeIndex = m_changeIndex;
		state.m_childrenCount = m_childrenCount;
		state.m_first = m_first;
		state.m_oldState = m_oldState;
		return state;
	}

	public void deserializeState(ISerAdapterItem item) {
		if (!(item instanceof DATATREEInfoState))
			return;
		DATATREEInfoState state = (DATATREEInfoState) item;
		m_changeIndex = state.m_changeIndex;
		m_childrenCount = state.m_childrenCount;
		m_first = state.m_first;
		m_oldState = state.m_oldState;
	}

	// Walks the items of one level recursively and resets "opened" from 2 to 0
	// for items that have children; returns the index after the processed level

	private int fixCompatibility(List<INDOObject> objects, int index, int level) {
		if (objects.isEmpty())
			return 0;
		int thisIndex = index;
		while (thisIndex < objects.size()) {
			DataObject model = objects.get(thisIndex).getDataObject();
			int thisLevel = model.getInt("level");
			// A row shallower than the requested level ends this level, and its index lets the
			// caller resume there; for levels 1,2,2,1 from index 0, row 0 has a child, the
			// recursion covers rows 1 and 2 and returns 3, and row 3 has no next row, so the walk
			// ends at 4.
			if (thisLevel < level)
				return thisIndex;
			int opened = 0;
			if (model.isSet("opened"))
				opened = model.getInt("opened");
			DataObject nextModel = null;
			// The next row is checked only if one exists; a non-null result from
			// getNonRecursiveChild at thisLevel + 1 marks the current row as having children and
			// triggers the recursion below.
			if (thisIndex < objects.size() - 1)
				nextModel = NDOTreeUtil.getNonRecursiveChild(objects.get(thisIndex + 1), thisLevel + 1);
			if (nextModel != null && opened == 2)
				model.setInt("opened", 0);
			if (nextModel != null)
				thisIndex = fixCompatibility(objects, thisIndex + 1, thisLevel + 1);
			else
				thisIndex++;
		}
		return thisIndex;
	}

	private String stateOfObject(List<INDOObject> objects) {
		StringBuilder oldState = new StringBuilder();
		for (INDOObject object : objects) {
			DataObject model = object.getDataObject();
			// Each row adds level, opened, text and selected in list order with no separators;
			// reactOnDataBinding only tests the whole string for equality.
			oldState.append(model.getInt("level"));
			oldState.append(model.getInt("opened"));
			oldState.append(model.getString("text"));
			oldState.append(model.getString("selected"));
		}
		return oldState.toString();
	}

	/**
	 * Jackson reads and writes these package-private fields directly and ignores any accessors;
	 * the defaults match the outer class's initial values.
	 */
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
	public static class DATATREEInfoState implements ISerAdapterItem {
		long m_changeIndex = 0;
		int m_childrenCount = 0;
		boolean m_first = true;
		String m_oldState = "";
	}
}
