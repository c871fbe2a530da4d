package com.zallador.cis.util;

/**
 * Session settings of the host application that the edit mask formatting needs: decimal and
 * thousand separator character, the extended edit mask format flag and zero printing (ZP).
 */
public class NJXFormatterParams
{
	private String m_decimalSeparator;
	private String m_thousandSeparator;
	private boolean m_emfm;
	private boolean m_zp;

	public NJXFormatterParams(String decimalSeparator, String thousandSeparator, boolean emfm, boolean zp)
	{
		m_decimalSeparator = (decimalSeparator == null || decimalSeparator.length() == 0) ? "." : decimalSeparator;
		m_thousandSeparator = (thousandSeparator == null || thousandSeparator.length() == 0)
			? DataFormatter.getThousandSeparator(m_decimalSeparator) : thousandSeparator;
		m_emfm = emfm;
		m_zp = zp;
	}

	public String getDecimalSeparator() { return m_decimalSeparator; }
	public String getThousandSeparator() { return m_thousandSeparator; }
	public boolean isEmfm() { return m_emfm; }
	/** Zero printing: if false, the value 0 is shown as empty text. */
	public boolean isZp() { return m_zp; }
}
