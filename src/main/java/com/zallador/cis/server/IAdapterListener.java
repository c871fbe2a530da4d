package com.zallador.cis.server;

/**
 * Listener that an adapter calls at the phases of request processing.
 */
public interface IAdapterListener
{
	public void init(Adapter adapter);

	public void reactOnDataTransferStart();

	public void reactOnDataTransferEnd();

	public void reactOnInvokePhaseStart();

	public void reactOnInvokePhaseEnd();

	public void reactOnDataCollectionStart();

	public void reactOnDataCollectionEnd();

	public void reactOnDestroy();
}
