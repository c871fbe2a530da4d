package com.zallador.cis.server;

import com.zallador.cis.adapter.NDOManager;
import com.zallador.cis.context.ILookupContext;

/**
 * A subsession of a user session: holds the adapters (interaction models) of one browser
 * window or popup.
 */
public interface IInteractionProcess
{
	public String getSessionId();

	public String getProcessId();

	public ILookupContext getSessionLookupContext();

	public ILookupContext getProcessLookupContext();

	/** Returns the adapter, created if it does not exist yet. */
	public Object getInteractionObject(String modelName, String modelId, String application);

	public Object getInteractionObject(String modelName, String modelId, String application, String pageName);

	/** Returns the model, created with the given init parameters if it does not exist yet. */
	public InteractionModel getInteractionAdapter(String modelName, String modelId, InteractionAdapterInitParams initParams);

	/** Returns the model or null. */
	public InteractionModel getInteractionModel(String modelName, String modelId);

	public boolean checkIfAdapterExists(String modelName, String modelId);

	public boolean checkIfMarkedForDestroy();

	public void markForDestroy();

	public boolean checkIfAdapterIsMarkedForDestroy(String modelName, String modelId);

	public void markAdapterForDestroy(String modelName, String modelId);

	public void destroy();

	/** True while the subsession is being restored from the session persistence. */
	public boolean isHaDeserializeRequired();

	/** Passes the restored subsession state to the NDO manager of this subsession. */
	public void applyPendingHASubsessionState(NDOManager ndoManager);
}
