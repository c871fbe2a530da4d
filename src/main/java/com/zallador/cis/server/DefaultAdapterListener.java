package com.zallador.cis.server;

/**
 * Adapter listener that does nothing; subclasses override the phases they need. It keeps the
 * adapter it was initialised with.
 */
public class DefaultAdapterListener implements IAdapterListener
{
	protected Adapter m_adapter;

	public DefaultAdapterListener()
	{
	}

	public void init(Adapter adapter)
	{
		m_adapter = adapter;
	}

	public void reactOnDataTransferStart()
	{
	}

	public void reactOnDataTransferEnd()
	{
	}

	public void reactOnInvokePhaseStart()
	{
	}

	public void reactOnInvokePhaseEnd()
	{
	}

	public void reactOnDataCollectionStart()
	{
	}

	public void reactOnDataCollectionEnd()
	{
	}

	public void reactOnDestroy()
	{
	}
}
