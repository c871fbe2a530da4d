package com.zallador.cis.server;

import com.zallador.cis.server.serialization.ISerAdapterItem;

/**
 * Adapter listener whose state is kept with its adapter when the session is persisted. The
 * serialization id identifies the listener among the adapter's listeners.
 */
public interface IStatefulAdapterListener extends IAdapterListener
{
	public String getSerializationId();

	/** Returns the listener's state, or null to keep nothing. */
	public ISerAdapterItem serializeState();

	public void deserializeState(ISerAdapterItem state);
}
