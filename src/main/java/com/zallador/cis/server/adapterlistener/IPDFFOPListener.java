package com.zallador.cis.server.adapterlistener;

import com.zallador.cis.server.IAdapterListener;

/**
 * Adapter listener that creates a PDF of the page via FOP; the page adapter asks it to put the
 * URL of the PDF into one of its properties.
 */
public interface IPDFFOPListener extends IAdapterListener
{
	/**
	 * Generates the PDF and sets its URL into the property of the adapter.
	 */
	public void onShowPDFIn(String property);
}
