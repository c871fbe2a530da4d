package com.zallador.cis.server;

/**
 * Functions an adapter running in a popup can call on its own popup.
 */
public interface IAdapterFunctionsLivingPopup
{
	public void closePopup();

	public void setPopupSize(int width, int height);

	public void setPopupTitle(String title);

	public void setIntPopupSize(int width, int height);

	public void setIntPopupTitle(String title);
}
