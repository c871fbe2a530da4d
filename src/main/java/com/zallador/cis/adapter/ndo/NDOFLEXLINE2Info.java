/*
 * Extends the FLEXLINE binding with columns defined through free property names. setPropertyValue
 * stores these as movable column definitions, and getPropertyValue returns them before inherited
 * properties. The first loadFromDataSource turns each definition into a child of the NDO list
 * before the inherited load runs.
 */
package com.zallador.cis.adapter.ndo;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.util.StringMgmt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NDOFLEXLINE2Info extends NDOFLEXLINEInfo {
	/**
	 * Insertion order is kept, so children are created in the order the column properties were
	 * first set.
	 */
	private Map     m_movableCols = new LinkedHashMap();
	private boolean m_firstTimeLoad = true;

	@Override
	public void loadFromDataSource() {
		// Children are created only on the first load; later loads go straight to the inherited
		// load.
		if (m_firstTimeLoad) {
			Set keys = m_movableCols.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String col = (String)it.next();
				String value = (String)m_movableCols.get(col);

				// Each value is a CSV list of name/value pairs. With an odd token count the last
				// name is ignored. Example: tokens width, 100, label, Name set width to "100" and
				// attributes to the encoded pair label, Name.
				String tokens[] = CSVManager.decodeString(value);
				List cols = new ArrayList();

				INDOObject child = m_ndolist.createChild(m_ndolist.getName());
				for (int i = 0; i < tokens.length - 1; i += 2) {
					// width
					if ("width".equalsIgnoreCase(tokens[i])) {
                        // A null width becomes "".
                        if (tokens[i + 1] == null)
                            tokens[i + 1] = "";
						child.setAttributeValue("width", tokens[i + 1]);

					// control
					} else if ("control".equalsIgnoreCase(tokens[i])) {
						child.setAttributeValue("control", tokens[i + 1]);

					// valueprop
					} else if ("valueprop".equalsIgnoreCase(tokens[i]) || "propref".equalsIgnoreCase(tokens[i])) {
						child.setAttributeValue("valueprop", tokens[i + 1]);

					// attributes
					} else {
						cols.add(tokens[i]);
						cols.add(tokens[i + 1]);
					}
				}

				String encodeString[] = new String[cols.size()];
				cols.toArray(encodeString);

				child.setAttributeValue("attributes", CSVManager.encodeString(encodeString));
			}

			m_firstTimeLoad = false;
		}

		super.loadFromDataSource();
	}

	@Override
	public Object getPropertyValue(String name) {
		Object value = m_movableCols.get(name);
		if (value != null)
			return value;
		return super.getPropertyValue(name);
	}
	/**
	 * Only names starting with "_export", or with "XCI" after StringMgmt.toUpperCase, reach the
	 * parent. Every other name is stored as a movable column and replaces an earlier value of that
	 * name; null names are ignored.
	 */
	@Override
	public void setPropertyValue(String name, Object value) {
		if (name == null)
			return;
		// control internal properties
		if (name.startsWith("_export") || StringMgmt.toUpperCase(name).startsWith("XCI"))
			super.setPropertyValue(name, value);
		// property of movable column
		else
			m_movableCols.put(name, value);
	}
}
