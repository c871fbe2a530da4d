/*
 * Runs event methods that are requested through the adapter's xcitriggerevent property, and keeps
 * that property and xciclientrefresh across adapter serialization. At the end of each invoke phase
 * it reads the event name, clears it, and then either invokes the method on the server or, when
 * xciclientrefresh reads "true", hands the name to the client through the CIS addons. It only
 * works once init has been given an adapter that implements IDynamicAccess.
 */
package com.zallador.cis.adapter;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IAdapterListener;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.IStatefulAdapterListener;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;

public class TriggerEventAdapterListener implements IAdapterListener, IStatefulAdapterListener
{
	/**
	 * Stays null when init gets a non-IDynamicAccess adapter; then invoke-phase handling does
	 * nothing, serializeState returns null and deserializeState skips the restore.
	 */
	private IDynamicAccess m_adapter;

	public TriggerEventAdapterListener()
	{
	}

	// IAdapterListener
	public void init(Adapter adapter)
	{
		if (adapter instanceof IDynamicAccess)
		{
			m_adapter = (IDynamicAccess) adapter;
		}
		if (ServerLog.inDebugMode())
			ServerLog.append("D", "TriggerEventAdapterListener.init() adapter=" + adapter);
	}

	public void reactOnDataCollectionStart()
	{
	}

	public void reactOnDataCollectionEnd()
	{
	}
	public void reactOnInvokePhaseStart()
	{
	}

	public void reactOnInvokePhaseEnd()
	{
		if (m_adapter == null) return;

		// Loops because a server-invoked method may set a new trigger event, which is then handled
		// in the same phase. It ends when the property is null or empty, or after a deferral to
		// the client.
		for (;;)
		{
			String xcitriggerEvent = (String) m_adapter.getPropertyValue("xcitriggerevent");
			if (xcitriggerEvent == null || xcitriggerEvent.length() == 0) break;

			if (ServerLog.inDebugMode())
				ServerLog.append("D", "TriggerEventAdapterListener.reactOnInvokePhaseEnd() trigger method=" + xcitriggerEvent);

			// Cleared before dispatch so the next iteration does not run the same event again
			// unless the invoked method sets it anew.
			m_adapter.setPropertyValue("xcitriggerevent", "");
			// Prefixing "" turns a null value into "null", so the test cannot throw, and a Boolean
			// or a String "true" both match.
			if ("true".equalsIgnoreCase("" + m_adapter.getPropertyValue("xciclientrefresh")))
			{
				if (m_adapter instanceof Adapter)
				{
					if (ServerLog.inDebugMode())
						ServerLog.append("D", "TriggerEventAdapterListener.reactOnInvokePhaseEnd() defer invokeMethod to client for method=" + xcitriggerEvent);
					// push  the invoke call to client
					((Adapter) m_adapter).getCISAddons().setPropertyValue("invokeMethod", xcitriggerEvent);
					// Once the event is passed to the client, no further trigger events are
					// processed in this phase.
					break;
				}
			}
			else
			{
				// Invoke method in server
				if (ServerLog.inDebugMode())
					ServerLog.append("D", "TriggerEventAdapterListener.reactOnInvokePhaseEnd() invoke server method=" + xcitriggerEvent);
				m_adapter.invokeMethod(xcitriggerEvent);
			}

		}
	}

	public void reactOnDataTransferStart()
	{
	}
	public void reactOnDataTransferEnd()
	{
	}
	public void reactOnDestroy()
	{
	}

	// IStatefulAdapterListener
	// Preserves xcitriggerevent and xciclientrefresh across serialization of the adapter
	public String getSerializationId()
	{
		return getClass().getName();
	}

	public ISerAdapterItem serializeState()
	{
		if (m_adapter == null)
		{
			if (ServerLog.inDebugMode())
				ServerLog.append("D", "TriggerEventAdapterListener.serializeState() adapter is null");
			return null;
		}
		TriggerEventAdapterListenerState item = new TriggerEventAdapterListenerState();
		item.triggerEvent = (String) m_adapter.getPropertyValue("xcitriggerevent");
		Object clientRefresh = m_adapter.getPropertyValue("xciclientrefresh");
		// Stored as text; after restore, the check above compares that text, so Boolean true
		// survives as "true".
		if (clientRefresh != null)
			item.clientRefresh = clientRefresh.toString();
		if (ServerLog.inDebugMode())
			ServerLog.append("D", "TriggerEventAdapterListener.serializeState() triggerEvent=" + item.triggerEvent + " clientRefresh=" + item.clientRefresh);
		return item;
	}

	public void deserializeState(ISerAdapterItem item)
	{
		if (item instanceof TriggerEventAdapterListenerState && m_adapter != null)
		{
			TriggerEventAdapterListenerState state = (TriggerEventAdapterListenerState) item;
			if (ServerLog.inDebugMode())
				ServerLog.append("D", "TriggerEventAdapterListener.deserializeState() triggerEvent=" + state.triggerEvent + " clientRefresh=" + state.clientRefresh);
			m_adapter.setPropertyValue("xcitriggerevent", state.triggerEvent);
			// A null clientRefresh leaves the adapter's current value as it is, while triggerEvent
			// is written back even when null.
			if (state.clientRefresh != null)
				m_adapter.setPropertyValue("xciclientrefresh", state.clientRefresh);
		}
		else
		{
			if (ServerLog.inDebugMode())
				ServerLog.append("D", "TriggerEventAdapterListener.deserializeState() skip restore item=" + item + " adapter=" + m_adapter);
		}
	}

}
