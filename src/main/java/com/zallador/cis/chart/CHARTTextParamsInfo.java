package com.zallador.cis.chart;

import com.zallador.cis.util.StringMgmt;

/**
 * Says which texts are drawn at the values of one data description (see
 * CHARTInfo.setDataDescriptionOutputTextParams) and in which font size and colour; writes them
 * as SVG.
 */
public class CHARTTextParamsInfo {
	/** Height of a text line (default font size 12 and some space) before scaling; shifts texts below a line. */
	private static final int TEXT_HEIGHT = 14;

	private boolean m_printAbove;
	private boolean m_printBottom;
	private boolean m_printCenter;
	private boolean m_printTop;
	private double m_fontSize;
	private String m_color;

	/**
	 * @param printAbove draw the text above the value
	 * @param printBottom draw the text at the bottom of a bar
	 * @param printCenter draw the text in the middle of a bar
	 * @param printTop draw the text just below the top of the value
	 * @param fontSize font size in the units of the chart scales (e.g. 3)
	 * @param color SVG colour of the texts
	 */
	public CHARTTextParamsInfo(boolean printAbove, boolean printBottom, boolean printCenter, boolean printTop, double fontSize, String color) {
		m_printAbove = printAbove;
		m_printBottom = printBottom;
		m_printCenter = printCenter;
		m_printTop = printTop;
		m_fontSize = fontSize;
		m_color = color;
	}

	/**
	 * Writes the texts of one value. Coordinates are those of the chart body (y upwards).
	 *
	 * @param x horizontal centre of the value
	 * @param y base line: just above the x axis
	 * @param topOffset top of the value relative to y; the top text hangs below it
	 * @param aboveOffset relative to y; the above text stands on it
	 * @param mouseOverScript event attributes for the texts, or null
	 * @return SVG elements ("" when no text is drawn)
	 */
	public String getSVGText(double x, double y, double topOffset, double aboveOffset, String aboveText, String bottomText,
			String centerText, String topText, String mouseOverScript) {
		StringBuffer sb = new StringBuffer();
		if (m_printAbove)
			appendText(sb, x, y + aboveOffset, 0, aboveText, mouseOverScript);
		if (m_printTop)
			appendText(sb, x, y + topOffset, TEXT_HEIGHT, topText, mouseOverScript);
		if (m_printCenter)
			appendText(sb, x, y + topOffset / 2.0, TEXT_HEIGHT / 2, centerText, mouseOverScript);
		if (m_printBottom)
			appendText(sb, x, y, 0, bottomText, mouseOverScript);
		return sb.toString();
	}

	private void appendText(StringBuffer sb, double x, double y, int baselineShift, String text, String mouseOverScript) {
		if (text == null || text.length() == 0)
			return;
		// the chart body is flipped (y upwards), so the text is flipped back
		sb.append("    <svg:g transform=\"translate(" + x + ", " + y + ")\">\n");
		sb.append("      <svg:g transform=\"scale(" + m_fontSize + "," + -m_fontSize + ")\">\n");
		sb.append("        <svg:text x=\"0\" y=\"" + baselineShift + "\" text-anchor=\"middle\" style=\"fill:" + m_color
				+ "\"" + (mouseOverScript == null ? "" : mouseOverScript) + ">" + StringMgmt.convertStringToProperXML(text)
				+ "</svg:text>\n");
		sb.append("      </svg:g>\n");
		sb.append("    </svg:g>\n");
	}
}
