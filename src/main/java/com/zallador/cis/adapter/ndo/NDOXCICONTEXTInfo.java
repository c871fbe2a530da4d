/*
 * Binds NDO attributes to names in the adapter's session context. Two CSV properties, valueprops
 * and lookupnames, pair each attribute with a lookup name by position. Once both are set, and
 * again at each invoke phase start and data transfer start, passDataToNDO copies the context
 * values into the attributes. loadFromDataSource works in the other direction, binding each
 * present attribute's value under its lookup name; on an XCIINIT request it first fills empty
 * attributes from the context. Both directions are skipped while the adapter is deserializing, and
 * only the two name arrays are serialized.
 */
package com.zallador.cis.adapter.ndo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.LookupContext;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.DefaultAdapterListener;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;

public class NDOXCICONTEXTInfo implements INDOSerializableBinding {

	NDOObject m_ndo;
	String[] m_valueprops = new String[0]; //serialized
	String[] m_lookupnames = new String[0]; //serialized
	MyAdapterListener m_adapterListener = new MyAdapterListener(); //not serialized
	/**
	 * Context values are pushed into the NDO from setPropertyValue only after both arrays have
	 * arrived, so they are paired only when both are known.
	 */
	boolean m_lookupnameSet = false;
	boolean m_valuepropsSet = false;
	
	public void beforeDataSourceChange() {}

	public void loadFromDataSource() {
		
		if(isDeserializing())
			return;
		
		try {
			//Here we bind the value properties under the appropriate lookup names
			//in the session context; empty values are filled from it on XCIINIT.
			for (int i = 0;i < m_valueprops.length; i++) {
				
				String propname = m_valueprops[i];
				// Attributes without a value are neither bound nor filled.
				if(!m_ndo.hasAttributeValue(propname))
					continue;
				
				String propvalue = (String)m_ndo.getAttributeValue(propname);
				// The two arrays are indexed together, so lookupnames needs at least as many
				// entries as valueprops.
				String lookupname = m_lookupnames[i];
				String xcimethod = ((INDOAdapter)m_ndo.getGraph().getAdapter()).getPageContext().getXCIHeader().getMethod();
				// An empty value on XCIINIT is replaced from the context; if the lookup returns
				// null, that null is what gets bound below.
				if(propvalue.length() == 0 && "XCIINIT".equalsIgnoreCase(xcimethod)){
					propvalue = (String)m_ndo.getGraph().getAdapter().findSessionContext().lookup(lookupname, false);
					if(propvalue != null)
						m_ndo.setAttributeValue(propname, propvalue);
				}
				
				m_ndo.getGraph().getAdapter().findSessionContext().bind(lookupname, propvalue);
			}
		} 
		catch (Throwable e) {
			ServerLog.append("E", "Could not parse NDO");
			ServerLog.appendException(e);
		}
	}

	/**
	 * Registers the lookup names, attaches the listener so that later phases refresh the NDO, and
	 * fills the NDO at once.
	 */
	public void setNDO(INDOObject ndo) {
		m_ndo = (NDOObject) ndo;
		registerHAStrings();
		((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).addAdapterListener(m_adapterListener);
		passDataToNDO();
	}

	/**
	 * Detaches the listener from the adapter before dropping both references.
	 */
	public void discard() {
		if (m_ndo != null)
			((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).removeAdapterListener(m_adapterListener);
		m_ndo = null;
		m_adapterListener = null;
	}

	public String[] findDynamicAccessProperties() {
		return new String[0];
	}

	public Class getClassForProperty(String propname) {
		return null;
	}

	public Object getPropertyValue(String propname) {
		return null;
	}

	public void invokeMethod(String methodname) {
		//invoking of methods not supported here
	}

	/**
	 * Lookup names are registered as HA strings as soon as they arrive.
	 */
	public void setPropertyValue(String propname, Object propvalue) {
		//just a filter here...
		if("lookupnames".equals(propname)){
			m_lookupnames = CSVManager.decodeString((String) propvalue);
			registerHAStrings();
			m_lookupnameSet = true;
		}
		if("valueprops".equals(propname)){
			m_valueprops = CSVManager.decodeString((String) propvalue);
			m_valuepropsSet = true;
		}
		
		if(m_lookupnameSet && m_valuepropsSet)
			passDataToNDO();
	}
	
	class MyAdapterListener extends DefaultAdapterListener {
		public void reactOnInvokePhaseStart() {
			passDataToNDO();
		}

		public void reactOnDataTransferStart() {
			passDataToNDO();
		}
	}

	private boolean isDeserializing() {
		if(m_ndo == null)
			return false;
		Adapter adapter = m_ndo.getGraph().getAdapter();
		if(adapter instanceof INDOAdapter)
			return ((INDOAdapter)adapter).isDeserializing();
		return false;
	}
	
	/**
	 * Only a LookupContext supports registering names; other context types are left unchanged.
	 */
	private void registerHAStrings() {
		if(m_ndo == null)
			return;
		
		ILookupContext ctx = m_ndo.getGraph().getAdapter().findSessionContext();
		if(ctx instanceof LookupContext){
			for(int i = 0; i < m_lookupnames.length; i++){
				String lookupname = m_lookupnames[i];
				((LookupContext)ctx).registerHAString(lookupname);
			}
		}
	}

	/**
	 * Each attribute is overwritten with whatever the context returns for its name, including
	 * null.
	 */
	private void passDataToNDO() {
		if( m_ndo == null || isDeserializing())
			return; //nothing to do here

		try {
			//Here we have to transfer the value properties with the appropriate lookup names 
			//from the session context into the NDO.
			for (int i = 0;i < m_valueprops.length; i++) {
				String propname = m_valueprops[i];
				String lookupname = m_lookupnames[i];
				String propvalue = (String)m_ndo.getGraph().getAdapter().findSessionContext().lookup(lookupname, false);
				m_ndo.setAttributeValue(propname, propvalue);
			}
		} 
		catch (Throwable e) {
			ServerLog.append("E", "Could not pass session data into NDO");
			ServerLog.appendException(e);
		}
		
	}
	
	@Override
	public ISerAdapterItem serializeState() {
		// The arrays themselves are stored in the state, not copies of them.
		XCICONTEXTState result = new XCICONTEXTState();
		result.m_lookupnames = m_lookupnames;
		result.m_valueprops = m_valueprops;
		return result;
	}

	@Override
	public void deserializeState(ISerAdapterItem state) {
		if (!(state instanceof XCICONTEXTState))
			return;
		XCICONTEXTState myState = (XCICONTEXTState) state;
		m_lookupnames = myState.m_lookupnames;
		m_valueprops  = myState.m_valueprops;
		registerHAStrings();
	}
	
	@JsonAutoDetect(
			fieldVisibility=JsonAutoDetect.Visibility.ANY,
			getterVisibility=JsonAutoDetect.Visibility.NONE,
			isGetterVisibility=JsonAutoDetect.Visibility.NONE, 
			setterVisibility=JsonAutoDetect.Visibility.NONE
			)
	public static class XCICONTEXTState implements ISerAdapterItem {
		String[] m_valueprops = new String[0];
		String[] m_values;
		String[] m_lookupnames = new String[0];
	}
}
