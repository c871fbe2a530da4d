package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.gui.util.NumericEditMask;
import com.zallador.cis.server.IDynamicAccessFindValidValues;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.CDate;
import com.zallador.cis.util.CDayTime;
import com.zallador.cis.util.CTimeStamp;
import com.zallador.cis.util.StringMgmt;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.CopyHelper;
import commonj.sdo.helper.DataHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of node on XDO tree.
 * 
 * @see INDOObject
 */
public class NDOObject implements INDOObject, IDynamicAccessFindValidValues {
	/**
	 * Belongs to which graph.
	 */
	private NDOGraph m_graph;
	/**
	 * Path from root.
	 */
	private String m_fullName;
	/**
	 * XPath query.
	 */
	private String m_query;
	/**
	 * SDO attributes.
	 */
	private DataObject m_dataObject;
	/**
	 * Loaded child objects by property name.
	 */
	private Map m_children = new HashMap();
	/**
	 * List of elements with edit masks.
	 */
	private List m_dynprops = null;
	/**
	 * Connection for loading data.
	 */
	protected INDOBinding m_binding;

	/**
	 * Constructor for ndoObject.
	 * 
	 * @param graph Graph.
	 * @param fullName Path from root.
	 * @param query XPath query.
	 * @param dataObject SDO Attributes.
	 */
	NDOObject(NDOGraph graph, String fullName, String query, DataObject dataObject) {
		super();
		this.m_graph = graph;
		this.m_fullName = fullName;
		this.m_query = query;
		this.m_dataObject = dataObject;

		// Children are built here, inside the constructor, so m_binding is still null while
		// loadRefs runs.
		loadRefs();
	}

	/**
	 * Get full name.
	 * 
	 * @return full name
	 */
	public String getFullName() {
		return m_fullName;
	}

	/**
	 * Get query.
	 * 
	 * @return query
	 */
	public String getQuery() {
		return m_query;
	}

	/**
	 * Replace text in the query and in the queries of all children.
	 * 
	 * @param oldText text to replace
	 * @param newText replacement text
	 */
	public void resetQuery(String oldText, String newText) {
		// The old query is kept so each child can swap this node's old query prefix for the new
		// one. For example, parent "/a" with child "/a/xo:b" becomes "/c" and "/c/xo:b".
		String correctXPath = m_query;
		m_query = StringMgmt.replaceInString(oldText, newText, m_query);

		Iterator iterator = m_children.keySet().iterator();
		while (iterator.hasNext()) {
			INDOObject child = (INDOObject) m_children.get(iterator.next());
			child.resetQuery(correctXPath, m_query);
		}
	}

	/**
	 * Get graph.
	 * 
	 * @return graph
	 */
	public NDOGraph getGraph() {
		return m_graph;
	}

	/**
	 * Get DataObject.
	 * 
	 * @return DataObject
	 */
	public DataObject getDataObject() {
		return m_dataObject;
	}

	/**
	 * Whether child property is set.
	 * 
	 * @param propertyName Property Name.
	 * @return set or not
	 */
	public boolean isSet(String propertyName) {
		return m_dataObject.isSet(propertyName);
	}

	/**
	 * Create child by name if the corresponding property exists.
	 * 
	 * @param propertyName Property Name.
	 * @return Child if created or null.
	 */
	public INDOObject createChild(String propertyName) {
		INDOObject retVal = null;
		Property prop = m_dataObject.getType().getProperty(propertyName);
		if (prop != null) {
			// A many-valued child wraps this node's own data object. A single child gets a new
			// DataObject, which replaces any current value of the property. Either way, an earlier
			// map entry under the same name is overwritten.
			if (prop.isMany()) {
				retVal = createNDO(m_dataObject, propertyName, true);
			} else {
				DataObject child = m_dataObject.createDataObject(propertyName);
				retVal = createNDO(child, propertyName, false);
			}
			m_children.put(propertyName, retVal);
		}
		return retVal;
	}

	/**
	 * Find valid values for a property. Used by IDynamicAccessFindValidValues.
	 * 
	 * @param propName Property Name
	 * @return Valid Values.
	 */
	public ValidValueLine[] findValidValuesFor(String propName) {
		// Returns null when the binding does not implement the lookup, which includes when no
		// binding is set.
		if (m_binding instanceof IDynamicAccessFindValidValues) {
			IDynamicAccessFindValidValues iff = (IDynamicAccessFindValidValues) m_binding;
			return iff.findValidValuesFor(propName);
		} else {
			return null;
		}
	}

	/**
	 * Create INDOObject using factory.
	 * 
	 * @param dataObject SDO Attributes
	 * @param suffix Extra suffix in path.
	 * @param isMulti Whether is multiple item.
	 * @return INDOObject
	 */
	private INDOObject createNDO(DataObject dataObject, String suffix, boolean isMulti) {
		// Path and query grow by one step. For example, "xdo.data" and "/xo:data" with suffix
		// "orders" become "xdo.data.orders" and "/xo:data/xo:orders".
		INDOObject retVal = NDOObjectFactory.getInstance().createObject(m_graph,
				m_fullName + "." + suffix, m_query + "/xo:" + suffix, dataObject,
				isMulti);
		return retVal;
	}

	/**
	 * Create item for an multiple element.
	 * 
	 * @param parent Parent object representing the multiple element.
	 * @param i Index of the item.
	 * @param child SDO Attributes.
	 * @return NDOObjectItem
	 */
	private INDOObject createItem(INDOObject parent, int i, DataObject child) {
		return NDOObjectFactory.getInstance().createMultipleItem((NDOList) parent,
				i, child);
	}

	/**
	 * Remove child object with the given property name.
	 * 
	 * @param propertyName Property Name.
	 */
	public void unset(String propertyName) {
		if (m_dataObject.isSet(propertyName)) {
			m_dataObject.unset(propertyName);
		}
		if (m_children.containsKey(propertyName)) {
			((INDOObject) m_children.get(propertyName)).discard();
			m_children.remove(propertyName);
		}

	}

	/**
	 * Retrieve child by the given property name.
	 * 
	 * @param propertyName Property Name.
	 * @return Child else null.
	 */
	public INDOObject getChild(String propertyName) {
		return (INDOObject) m_children.get(propertyName);
	}

	/**
	 * Retrieve all children already loaded.
	 * 
	 * @return Iterable <INDOObject>
	 */
	Iterable getLoadedChildren() {
		return m_children.values();
	}

	/**
	 * Create child by index of the corresponding element if it exists.
	 * 
	 * @param idx Index.
	 * @return Child if created else null.
	 */
	public INDOObject createChild(int idx) {
		INDOObject retVal = null;
		// idx must lie within the type's property list, or List.get throws.
		Property prop = (Property) m_dataObject.getType().getProperties().get(idx);

		if (prop != null) {
			if (prop.isMany()) {
				retVal = createNDO(m_dataObject, prop.getName(), true);
			} else {
				DataObject child = m_dataObject.createDataObject(prop.getName());
				retVal = createNDO(child, prop.getName(), false);
			}
			m_children.put(prop.getName(), retVal);
		}
		return retVal;
	}

	/**
	 * Remove child object from the given property name
	 * 
	 * @param propertyName Property Name.
	 */
	public void deleteChild(String propertyName) {
		unset(propertyName);
	}

	/**
	 * Remove all the child object
	 */
	public void deleteAllChildren() {
		// Only properties that have a loaded child are unset. Those children leave the map without
		// discard().
		Iterator<String> iter = m_children.keySet().iterator();
		while (iter.hasNext()) {
			m_dataObject.unset(iter.next());
		}
		m_children.clear();
	}

	/**
	 * Remove child object from the given property index.
	 * 
	 * @param idx Index.
	 */
	public void deleteChild(int idx) {
		unset(((Property) m_dataObject.getType().getProperties().get(idx))
				.getName());
	}

	/**
	 * Retrieve child object from the given property index.
	 * 
	 * @param idx Index.
	 * @return Child if exists else null.
	 */
	public INDOObject getChild(int idx) {
		return getChild(((Property) m_dataObject.getType().getProperties().get(
				idx)).getName());
	}

	/**
	 * Set attribute value by the given property name
	 * 
	 * @param propertyName Property Name.
	 * @param value New value.
	 */
	public void setAttributeValue(String propertyName, Object value) {
		// Pseudo-property names come from getDynamicProperties.
		if (propertyName.startsWith("__ZZZVal_")) {
			// validation pseudo-properties are read-only
			return;
		} else if (value instanceof String && ((String) value).length() == 0) {
			// An empty string unsets the property instead of storing "".
			m_dataObject.unset(propertyName);
			return;
		}

		try {
			Object theSDOValue = display2sdo(propertyName, value);
			commonj.sdo.Property property = m_dataObject.getInstanceProperty(propertyName);
			if (property != null && theSDOValue != null && property.getType().isDataType() && !property.getType().getInstanceClass().isInstance(theSDOValue)) theSDOValue = DataHelper.INSTANCE.convert(property, String.valueOf(theSDOValue));
			m_dataObject.set(propertyName, theSDOValue);
		} catch (Throwable e) {
			// If conversion or storing fails, the property keeps its previous value.
			return;
		}
	}

	/**
	 * Get current thousand separator.
	 * 
	 * @return char
	 */
	private String getCurrentThsepChar() {
		return ((INDOAdapter) m_graph.getAdapter()).getPageContext()
				.getApplicationContext().getSessionParams().getThsepch();
	}

	/**
	 * Whether EMFM is set in the session parameters.
	 * 
	 * @return EMFM or not
	 */
	private boolean isCurrentEmfm() {
		return ((INDOAdapter) m_graph.getAdapter()).getPageContext()
				.getApplicationContext().getSessionParams().isEmfm();
	}

	/**
	 * Get current decimal separator.
	 * 
	 * @return char
	 */
	private String getCurrentDecsepChar() {
		return m_graph.getAdapter().getDecimalSeparator();
	}

	/**
	 * ALWAYS
	 * 
	 * @return true
	 */
	private boolean isShowThsep() {
		return true;
	}

	/**
	 * If the thousand separator equals the decimal separator, switch the
	 * thousand separator to the other one.
	 * 
	 * @param thsepch Decimal separator.
	 * @param value Thousand separator.
	 * @return Adapted thousand separator character
	 */
	private String adaptThsepChar(String thsepch, String value) {
		String retVal = value;
		// Keeps the two separators distinct. Decimal "," with thousands "," gives "."; decimal "."
		// with thousands "." gives ",". Any other equal pair gives ".".
		if (value.equals(thsepch)) {
			if (thsepch.equals(".")) {
				retVal = ",";
			} else {
				retVal = ".";
			}
		}
		return retVal;
	}

	/**
	 * Convert display value to SDO value.
	 * 
	 * @param propertyName Property Name.
	 * @param value Display value.
	 * @return SDO value.
	 */
	private Object display2sdo(String propertyName, Object value) {
		if (value == null) {
			return null;
		}
		CDate cdate = null;
		CDayTime ct = null;
		String retVal = "";

		Property prop = m_dataObject.getInstanceProperty(propertyName);
		if (prop == null) {
			return value;
		}
		Type type = prop.getType();
		if (type.isDataType()) {
			if (type.getName().equals("YearMonthDay") && type.getURI().equals("commonj.sdo")) {
				cdate = new CDate(value.toString());
				retVal = cdate.getYYYYMMDD();
				// A result of any length other than 8 falls through, and the raw value is stored
				// unchanged.
				if (retVal.length() == 8) {
					StringBuilder buffer = new StringBuilder();
					buffer.append(retVal.substring(0, 4));
					buffer.append("-");
					buffer.append(retVal.substring(4, 6));
					buffer.append("-");
					buffer.append(retVal.substring(6, 8));
					return buffer.toString();
				}
			} else if (type.getName().equals("DateTime") && type.getURI().equals("commonj.sdo")) {
				try {
					String localString = (String) value;
					// Fewer than 8 characters cannot hold a full date, so nothing is stored.
					if (localString.length() < 8) {
						return null;
					}
					// Pads the digits to 17 characters, the YYYYMMDDHHMMSSMMM layout CTimeStamp
					// reads. For example, 12 digits get five zeros (two for seconds, three for
					// millis).
					for (int i = localString.length(); i < 17; i++) {
						localString = localString + "0";
					}
					CTimeStamp tstp = new CTimeStamp(localString);
					retVal = tstp.getYYYYMMDDHHMMSSMMM();
					StringBuilder buffer = new StringBuilder();
					buffer.append(retVal.substring(0, 4));
					buffer.append("-");
					buffer.append(retVal.substring(4, 6));
					buffer.append("-");
					buffer.append(retVal.substring(6, 8));
					buffer.append("T");
					buffer.append(retVal.substring(8, 10));
					buffer.append(":");
					buffer.append(retVal.substring(10, 12));
					buffer.append(":");
					buffer.append(retVal.substring(12, 14));
					buffer.append(".");
					// Only the first millisecond digit is written, so the result looks like
					// "YYYY-MM-DDTHH:MM:SS.m".
					buffer.append(retVal.substring(14, 15));

					return buffer.toString();
				} catch (Throwable e) {
					// Any failure here yields "", and setAttributeValue then stores that empty
					// string instead of unsetting the property.
					return "";
				}
			} else if (type.getName().equals("Time") && type.getURI().equals("commonj.sdo")) {
				ct = new CDayTime((String) value);
				retVal = ct.getHHMMSS();
				StringBuilder buffer = new StringBuilder();
				buffer.append(retVal.substring(0, 2));
				buffer.append(":");
				buffer.append(retVal.substring(2, 4));
				buffer.append(":");
				buffer.append(retVal.substring(4, 6));

				return buffer.toString();
			} else if (type.getInstanceClass() == BigDecimal.class || type.getInstanceClass() == Integer.class
					|| type.getInstanceClass() == Float.class || type.getInstanceClass() == Short.class
					|| type.getInstanceClass() == Double.class) {
				// Numbers are parsed only when their binding has an edit mask. Otherwise the
				// display value is passed on unchanged.
				String relName = m_graph.fullName2relName(m_fullName + "." + propertyName);
				if (relName != null) {
					BindingInfo bInfo = m_graph.getBindingInfo(relName);
					if (bInfo != null) {
						NumericEditMask em = new NumericEditMask(bInfo.getEditmask(), 3);
						if (em.getEm() != null) {
							String thsep = getCurrentThsepChar();
							String decsep = getCurrentDecsepChar();
							return em.display2value(value.toString(), decsep, adaptThsepChar(
									decsep, thsep));
						}

					}
				}
			}
		}
		return value;
	}

	/**
	 * Get properties that have edit masks.
	 * 
	 * @return List
	 */
	public List getDynamicProperties() {
		// Built once on first use and dropped again by discard().
		if (m_dynprops == null) {
			initDynamicProperties();
		}
		return m_dynprops;
	}

	/**
	 * Initialize properties list.
	 */
	private void initDynamicProperties() {
		m_dynprops = new ArrayList();
		// get all child
		String myName = m_graph.fullName2relName(m_fullName);
		int len = 0;
		// With no relative name, len stays 0 and every binding entry is considered.
		if (myName != null) {
			len = myName.length();
		}

		Iterator iter = m_graph.getBindingInfo().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry mentry = (Map.Entry) iter.next();
			String attName = (String) mentry.getKey();

			if (attName == null) {
				continue;
			} else if (len > 0 && !attName.startsWith(myName)) {
				continue;
			} else if (attName.length() <= len) {
				continue;
			} else if (attName.substring(len).lastIndexOf(".") <= len + 1) {
				BindingInfo bInfo = (BindingInfo) mentry.getValue();
				if (bInfo != null && bInfo.getEditmask() != null) {
					m_dynprops.add("__ZZZVal_" + attName.substring(len));
				}
			}
		}
	}

	/**
	 * Retrieve attribute value by the given property name.
	 * 
	 * @param propertyName Property Name.
	 * @return Attribute value.
	 */
	public Object getAttributeValue(String propertyName) {
		if (propertyName.startsWith("__ZZZVal_")) {
			// Pseudo-properties return the edit mask's validation data rather than a stored value.
			String testname = propertyName.substring("__ZZZVal_".length());
			String relName = m_graph.fullName2relName(m_fullName + "." + testname);
			if (relName != null) {
				BindingInfo bInfo = m_graph.getBindingInfo(relName);
				if (bInfo != null) {
					NumericEditMask em = new NumericEditMask(bInfo.getEditmask(), 3);
					if (em.getEm() != null) {
						return em.getCurrentValidation(getCurrentDecsepChar(), getCurrentThsepChar(),
								isCurrentEmfm());
					}
				}
			}
		}

		Object val = m_dataObject.get(propertyName);

		if (val != null) {
			Property prop = m_dataObject.getInstanceProperty(propertyName);
			if (prop == null) {
				return val;
			}
			Type type = prop.getType();
			if (type.isDataType()) {
				if (type.getName().equals("YearMonthDay") && type.getURI().equals("commonj.sdo")) {
					Date dt = getDate(prop.getName());
					if (dt == null) {
						return "";
					}
					CDate cdate = new CDate(dt);
					return cdate.toString();
				} else if (type.getName().equals("DateTime") && type.getURI().equals("commonj.sdo")) {
					Date dt = getDateTime(prop.getName());
					if (dt == null) {
						return "";
					}
					CTimeStamp tstp = new CTimeStamp(dt);
					int msec = tstp.getMilli();
					// Values 1 to 9 are read as tenths, so 5 becomes 500 ms. This matches the
					// single fraction digit that display2sdo writes. Zero stays zero.
					if (msec < 10) {
						tstp = new CTimeStamp(tstp.getYear(), tstp.getMonth(), tstp.getDay(), tstp
								.getHour(), tstp.getMinute(), tstp.getSecond(), msec * 100);
					}
					return tstp.toString();
				} else if (type.getName().equals("Time") && type.getURI().equals("commonj.sdo")) {
					Date dt = getTime(prop.getName());
					if (dt == null) {
						return "";
					}
					CDayTime ct = new CDayTime(dt);
					return ct.toString();
				} else if (type.getInstanceClass() == BigDecimal.class || type.getInstanceClass() == Integer.class
						|| type.getInstanceClass() == Float.class || type.getInstanceClass() == Short.class
						|| type.getInstanceClass() == Double.class) {
					// Convert the backend value to front end format here
					String relName = m_graph.fullName2relName(m_fullName + "." + propertyName);
					// Shows the number through its edit mask, always with thousands separators,
					// using a thousands separator adapted so it differs from the decimal one.
					if (relName != null) {
						BindingInfo bInfo = m_graph.getBindingInfo(relName);
						if (bInfo != null) {
							NumericEditMask em = new NumericEditMask(bInfo.getEditmask(), 3);
							if (em.getEm() != null) {
								String decsep = getCurrentDecsepChar();
								return em.convertFloat2Display(val, decsep, adaptThsepChar(decsep,
										getCurrentThsepChar()), isShowThsep());
							}

						}
					}
				}
			}
		}
		return val;
	}

	/**
	 * Get value of data type TIME.
	 * 
	 * @param propertyName Property Name.
	 * @return Value as TIME.
	 */
	private Date getTime(String propertyName) {
		Date dt = null;
		try {
			// An empty stored string means no time. If SDO cannot give a Date, the string is
			// parsed as HH:mm:ss, and a parse failure is rethrown as DelegateError.
			if (m_dataObject.getString(propertyName).length() == 0) {
				dt = null;
			} else {
				dt = m_dataObject.getDate(propertyName);
			}
		} catch (Throwable e) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			try {
				dt = sdf.parse(m_dataObject.getString(propertyName));
			} catch (ParseException e1) {
				throw new DelegateError(e1);
			}
		}
		return dt;
	}

	/**
	 * Get value of data type DATETIME.
	 * 
	 * @param propertyName Property Name.
	 * @return Value as DATETIME.
	 */
	private Date getDateTime(String propertyName) {
		Date dt = null;
		String dtstring = m_dataObject.getString(propertyName);
		try {
			if (dtstring.length() == 0) {
				return null;
			} else {
				dt = m_dataObject.getDate(propertyName);
			}
		} catch (Throwable ex) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try {
				// If the string is shorter than 5 characters or starts with "0000", the value is
				// cleared in the data object and treated as absent.
				if (dtstring.length() >= 5 && !dtstring.startsWith("0000")) {
					dt = sdf.parse(dtstring);
				} else {
					m_dataObject.set(propertyName, null); // remove it.
					return null;
				}
			} catch (ParseException e) {
				throw new DelegateError(e);
			}
		}
		return dt;
	}

	/**
	 * Get value of data type DATE.
	 * 
	 * @param propertyName Property Name.
	 * @return Value as DATE.
	 */
	private Date getDate(String propertyName) {
		Date dt = null;
		try {
			// Same fallback as getTime, with the yyyy-MM-dd pattern.
			if (m_dataObject.getString(propertyName).length() == 0) {
				dt = null;
			} else {
				dt = m_dataObject.getDate(propertyName);
			}
		} catch (Throwable e) {
			SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
			try {
				dt = sdfdate.parse(m_dataObject.getString(propertyName));
			} catch (ParseException e1) {
				throw new DelegateError(e1);
			}
		}
		return dt;
	}

	/**
	 * Whether the property of given name is set.
	 * 
	 * @param propertyName Property Name.
	 * @return Property set or not
	 */
	public boolean hasAttributeValue(String propertyName) {
		return m_dataObject.isSet(propertyName);
	}

	/**
	 * Whether the type has a property of given name.
	 * 
	 * @param propertyName Property Name.
	 * @return Has property or not
	 */
	public boolean hasAttribute(String propertyName) {
		return m_dataObject.getType().getProperty(propertyName) == null ? false
				: true;
	}

	/* (non-Javadoc)
	 * @see com.zallador.cis.adapter.ndo.INDOObject#appendChild(com.zallador.cis.adapter.ndo.INDOObject)
	 */
	public void appendChild(INDOObject newChild) {
		String name = newChild.getFullName();
		// The map key is the local name after the last '.' of the child's full name, as getChild
		// expects, so "xdo.data.lines" gives "lines". A name without a '.' after position 0 is used whole.
		int idx = newChild.getFullName().lastIndexOf(".");
		if (idx > 0) {
			name = newChild.getFullName().substring(idx + 1);
		}
		m_children.put(name, newChild);
	}

	/* (non-Javadoc)
	 * @see com.zallador.cis.adapter.ndo.INDOObject#appendChild(com.zallador.cis.adapter.ndo.INDOObject, int)
	 */
	public void appendChild(INDOObject newChild, int idx) {
		throw new UnsupportedOperationException("appendChild(INDOObject, int) not supported.");
	}

	/**
	 * Get all static lists
	 * 
	 * @return Adaptive data
	 */
	public Object getXciStaticBlobs() {
		Object retVal = null;
		if (m_binding instanceof NDOObjectBinding) {
			retVal = ((NDOObjectBinding) m_binding).getXciStaticBlobs();
		}
		return retVal;
	}

	/**
	 * Get all properties that need dynamic access.
	 * 
	 * @return String[]
	 */
	public String[] findDynamicAccessProperties() {
		// These delegates need setBinding to have been called first.
		return m_binding.findDynamicAccessProperties();
	}

	/**
	 * Get class of given property.
	 * 
	 * @param propName Property Name.
	 * @return Class
	 */
	public Class getClassForProperty(String propName) {
		return m_binding.getClassForProperty(propName);
	}

	/**
	 * Set value for property.
	 * 
	 * @param propName Property Name.
	 * @param value Property value.
	 */
	public void setPropertyValue(String propName, Object value) {
		m_binding.setPropertyValue(propName, value);
	}

	/**
	 * Get value of property.
	 * 
	 * @param propName Property Name.
	 * @return Property value.
	 */
	public Object getPropertyValue(String propName) {
		return m_binding.getPropertyValue(propName);
	}

	/**
	 * Invoke a method.
	 * 
	 * @param methodName Method name.
	 */
	public void invokeMethod(String methodName) {
		m_binding.invokeMethod(methodName);
	}

	/**
	 * Copy the data object into a new item.
	 * 
	 * @return NDOObjectItem.
	 */
	public INDOObject copyAsItem() {
		// The item holds a copy made by CopyHelper and shares this node's full name and query.
		DataObject child = CopyHelper.INSTANCE.copy(m_dataObject);
		return NDOObjectFactory.getInstance().createObjectItem(m_graph, m_fullName,
				m_query, child);
	}

	/**
	 * Debug info
	 * 
	 * @param indent Layer info.
	 * @return String
	 */
	public String toString(String indent) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("\n");
		buffer.append(indent);
		buffer.append("(m_fullName=" + this.m_fullName + ")\n");
		buffer.append(indent);
		buffer.append("(SDOType=" + m_dataObject.getType().getName() + ")\n");
		buffer.append(indent);
		buffer.append("(" + this.toString() + ")");

		Iterator iterator = m_children.keySet().iterator();
		while (iterator.hasNext()) {
			INDOObject child = (INDOObject) m_children.get(iterator.next());
			// Each level of nesting adds two spaces to the indent.
			buffer.append(indent + child.toString(indent + "  "));
		}
		return buffer.toString();
	}

	/**
	 * Reload data from external data source
	 * 
	 * @param dataObject Data
	 */
	public void reload(Object dataObject) {
		// The binding is told before the data object is swapped.
		if (m_binding != null) {
			m_binding.beforeDataSourceChange();
		}
		m_dataObject = (DataObject) dataObject;
		List children = m_dataObject.getType().getProperties();
		for (int i = 0, imax = children.size(); i < imax; i++) {
			Property prop = (Property) children.get(i);

			// xciParameters is skipped here, just as in loadRefs.
			if (prop.getName().equals("xciParameters")) {
				continue;
			}

			reloadProperty(prop);
		}
	}

	/**
	 * Reload the child for the given property.
	 * 
	 * @param prop Property
	 */
	private void reloadProperty(Property prop) {
		String propNm = prop.getName();
		// Only containment or many-valued properties have child nodes.
		if (prop.isContainment() || prop.isMany()) {
			INDOObject child = (INDOObject) m_children.get(propNm);

			if (!m_dataObject.isSet(propNm)
					&& m_dataObject.getType().getName().equals(prop.getType().getName())) {
				// unset property of the object's own type: nothing to reload
				return;
			}

			if (child == null) {
				child = createChild(propNm);
			}
			// A list child wraps this parent's data object, so it reloads from that.
			if (prop.isMany()) {
				child.reload(m_dataObject);
			} else {
				// An unset single property gets an empty data object, so the child never reloads
				// from null.
				if (!m_dataObject.isSet(propNm)) {
					m_dataObject.createDataObject(propNm);
				}
				child.reload(m_dataObject.get(propNm));
			}
		}
	}

	/**
	 * Bind all children and load data from the data source.
	 */
	public void bind() {
		// xciobjects is bound first
		if ("xdo.data".equals(m_fullName)) {
			// On the root node the xciobjects child is bound before all its siblings. The loop
			// below skips a child with that key on every node.
			if (m_children.containsKey("xciobjects")) {
				((INDOObject) m_children.get("xciobjects")).bind();
			}
		}

		Iterator iterator = m_children.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if ("xciobjects".equals(key)) {
				continue;
			}
			INDOObject child = (INDOObject) m_children.get(key);
			child.bind();
		}
		// This node's own data loads only after all children are bound. Unlike reload and discard,
		// there is no null check on m_binding here.
		m_binding.loadFromDataSource();
	}

	/**
	 * Discard children, binding and data.
	 */
	public void discard() {
		// Children are discarded first, then the binding, and the data object is deleted last.
		if (m_dynprops != null) {
			m_dynprops.clear();
		}
		m_dynprops = null;
		Iterator iterator = m_children.keySet().iterator();
		while (iterator.hasNext()) {
			INDOObject child = (INDOObject) m_children.get(iterator.next());
			child.discard();
		}
		if (m_binding != null) {
			m_binding.discard();
		}
		m_children.clear();
		if (m_dataObject != null) {
			m_dataObject.delete();
		}
	}

	/**
	 * Load sub references
	 */
	private void loadRefs() {
		List children = m_dataObject.getType().getProperties();
		for (int i = 0; i < children.size(); i++) {
			Property prop = (Property) children.get(i);
			if (prop.getName().equals("xciParameters")) {
				continue;
			} else if (prop.isContainment() || prop.isMany()) {
				// Set properties are wrapped around their existing data. Unset ones get a new
				// empty child, except when the property's type has the same name as this object's
				// type. Each such child would again want a child of its own type, without end.
				if (m_dataObject.isSet(prop.getName())) {
					loadChild(prop.getName());
				} else if (!prop.getType().getName().equals(
						m_dataObject.getType().getName())) {
					createChild(prop.getName());
				}
			}
		}
	}

	/**
	 * Get sub-reference data of child Sub-reference can be single or multiple.
	 * 
	 * @param propName Property Name.
	 */
	private void loadChild(String propName) {
		Object obj = m_dataObject.get(propName);
		// A single value becomes one child. A list becomes one wrapper around this data object,
		// holding one item per element with its index.
		if (obj instanceof DataObject) {
			DataObject child = (DataObject) obj;
			INDOObject nchild = createNDO(child, propName, false);
			m_children.put(propName, nchild);
		} else if (obj instanceof List) {
			INDOObject nchild = createNDO(m_dataObject, propName, true);
			List les = ((List) obj);
			for (int i = 0; i < les.size(); i++) {
				DataObject xde = (DataObject) ((List) obj).get(i);
				INDOObject feChild = createItem(nchild, i, xde);
				nchild.appendChild(feChild);
			}
			m_children.put(propName, nchild);
		}
	}

	/**
	 * Get binding.
	 * 
	 * @return INDOBinding
	 */
	public INDOBinding getBinding() {
		return m_binding;
	}

	/**
	 * Set binding.
	 * 
	 * @param binding binding
	 */
	public void setBinding(INDOBinding binding) {
		m_binding = binding;
	}

	/**
	 * If contains sub-element of given name.
	 * 
	 * @param name Sub name.
	 * @return Exist or not
	 */
	public boolean hasChild(String name) {
		return m_children.containsKey(name);
	}
	
	/**
	 * Always false.
	 */
	public boolean isMultiple() {
		return false;
	}
}
