package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.serialization.ISerAdapterItem;

/**
 * Binding whose state can be taken with serializeState and later put back with deserializeState.
 */
public interface INDOSerializableBinding extends INDOBinding {

	/**
	 * Returns the state of the binding object to be serialized.
	 * 
	 * @return state to be serialized. 
	 */
	ISerAdapterItem serializeState();
	
	/**
	 * Restores the state of the binding object from the passed state object. 
	 * 
	 * @param state state to restore 
	 */
	void deserializeState(ISerAdapterItem state);
}
