package com.zallador.cis.server.adapterlistener;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.DefaultAdapterListener;

/**
 * The PDF listener of an NDO page (register it with the preset cit_adapterlisteners): creates a
 * {@link PDFFOPAdapter} for the page adapter and hands the PDF requests to it.
 */
public class PDFFOPAdapterListener extends DefaultAdapterListener implements IPDFFOPListener
{
	private PDFFOPAdapter m_pdfAdapter;

	@Override
	public void init(Adapter adapter)
	{
		super.init(adapter);
		m_pdfAdapter = new PDFFOPAdapter(adapter);
	}

	public void onShowPDFIn(String property)
	{
		m_pdfAdapter.onShowPDFIn(property);
	}

	/**
	 * Generates the PDF and shows it in the document popup.
	 */
	public void onPrintPDF()
	{
		m_pdfAdapter.onPrintPDF();
	}

	/**
	 * Returns the bytes of the PDF of the page.
	 */
	public byte[] onGeneratePDF()
	{
		return m_pdfAdapter.onGeneratePDF();
	}
}
