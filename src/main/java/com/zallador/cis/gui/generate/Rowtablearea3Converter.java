package com.zallador.cis.gui.generate;

/**
 * Property names used when a ROWTABLEAREA3 grid is converted into a ROWTABLEAREA2 for the SWT
 * preview: the grid's rows ("&lt;grid&gt;rows"), the cells of a row ("&lt;grid&gt;cols") and the
 * header line ("&lt;grid&gt;headers").
 */
public class Rowtablearea3Converter {

	String m_griddataprop;

	public Rowtablearea3Converter(String griddataprop) {
		m_griddataprop = griddataprop != null ? griddataprop : "";
	}

	/** the grid data property of the converted ROWTABLEAREA2 */
	public String getGriddataprop3() {
		return m_griddataprop + "rows";
	}

	/** the info property of a FLEXLINE inside the repeated content rows */
	public String getContentFlexlineInfoprop() {
		return m_griddataprop + "cols";
	}

	/** the info property of a FLEXLINE in the header of the grid */
	public String getHeaderFlexlineInfoprop() {
		return m_griddataprop + "headers";
	}
}
