package com.zallador.cis.test.adapterlistener;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IAdapterListener;

/**
 * The ConfigParentPopupAdapterListener is an IAdapterListener plugin. The
 * instances of this class disable the popup parent of their adapter.
 */
public class ConfigParentPopupAdapterListener implements IAdapterListener
{
	/**
	 * The adapter of IAdapterlistener plugin.
	 */
	private Adapter m_adapter = null;

	/**
	 * Initializes the listener.
	 *
	 * @param adapter
	 *            The adapter of IAdapterlistener plugin.
	 */
	public void init(Adapter adapter)
	{
		this.m_adapter = adapter;
		if (this.m_adapter != null)
		{
			this.m_adapter.getCISAddons().setPopupparentdisabled(true);
		}
	}

	/**
	 * This method gets called before the data colletion phase starts.
	 */
	public void reactOnDataCollectionStart()
	{
	}

	/**
	 * This method gets called after the data colletion phase is done.
	 */
	public void reactOnDataCollectionEnd()
	{
	}

	/**
	 * This method gets called before the data transfer phase starts.
	 */
	public void reactOnDataTransferStart()
	{
	}

	/**
	 * This method gets called after the data transfer phase is done.
	 */
	public void reactOnDataTransferEnd()
	{
	}

	/**
	 * This method gets called before the invoke phase starts.
	 */
	public void reactOnInvokePhaseStart()
	{
	}

	/**
	 * This method gets called after the invoke phase is done.
	 */
	public void reactOnInvokePhaseEnd()
	{
	}

	/**
	 * This method gets called before the adapter instance quits.
	 */
	public void reactOnDestroy()
	{
	}
}
