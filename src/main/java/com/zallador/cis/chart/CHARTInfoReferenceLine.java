package com.zallador.cis.chart;

/**
 * A horizontal line at a y value or a vertical line between two x values, drawn over a chart
 * (CHARTInfo.addReferenceLineHorizontal / addReferenceLineVertical), optionally with a text at
 * the axis and an entry in the legend.
 */
public class CHARTInfoReferenceLine {
	public static final int LINESTYLE_PLAIN = 1001;
	public static final int LINESTYLE_BROKEN = 1002;
	public static final int LINESTYLE_DOTTED = 1003;

	public static final int LEGEND_NONE = 0;
	public static final int LEGEND_TOP = 1;
	public static final int LEGEND_BOTTOM = 2;

	private double m_horizontalYAxisPosition;
	private boolean m_firstYAxis = true;
	private boolean m_horizontalDrawOnTop;
	private int m_verticalInsertIndex = -1;
	private double m_chartTextXAxisRotation = Double.NEGATIVE_INFINITY;
	private String m_lineColor;
	private double m_lineWidth;
	private int m_lineStyle;
	private String m_chartText;
	private String m_chartTextColor;
	private String m_legendText;
	private int m_printLegend;

	private CHARTInfoReferenceLine(String lineColor, double lineWidth, int lineStyle, String chartText, String chartTextColor,
			String legendText, int printLegend) {
		m_lineColor = lineColor;
		m_lineWidth = lineWidth;
		m_lineStyle = lineStyle;
		m_chartText = chartText;
		m_chartTextColor = chartTextColor;
		m_legendText = legendText;
		m_printLegend = printLegend;
	}

	/**
	 * @param yAxisPosition value on the y axis the line is drawn at
	 * @param firstYAxis true: value of the first y axis (text left of the chart), false: of the
	 *        second (text right of the chart)
	 * @param drawOnTop true: drawn over the chart data, false: under it
	 * @param lineStyle LINESTYLE_PLAIN, LINESTYLE_BROKEN or LINESTYLE_DOTTED
	 * @param chartText text at the axis, or null
	 * @param legendText text of the legend entry
	 * @param printLegend LEGEND_NONE, LEGEND_TOP (before the data series) or LEGEND_BOTTOM
	 */
	public static CHARTInfoReferenceLine createHorizontalLine(double yAxisPosition, boolean firstYAxis, boolean drawOnTop, String lineColor,
			double lineWidth, int lineStyle, String chartText, String chartTextColor, String legendText, int printLegend) {
		CHARTInfoReferenceLine line = new CHARTInfoReferenceLine(lineColor, lineWidth, lineStyle, chartText, chartTextColor, legendText,
				printLegend);
		line.m_horizontalYAxisPosition = yAxisPosition;
		line.m_firstYAxis = firstYAxis;
		line.m_horizontalDrawOnTop = drawOnTop;
		return line;
	}

	/**
	 * @param insertIndex the line is drawn after the x axis value with this index (0 to n)
	 * @param chartTextRotation rotation of the text below the x axis in degrees;
	 *        Double.NEGATIVE_INFINITY: the rotation of the x axis scale texts
	 * @see #createHorizontalLine
	 */
	public static CHARTInfoReferenceLine createVerticalLine(int insertIndex, String lineColor, double lineWidth, int lineStyle,
			String chartText, String chartTextColor, double chartTextRotation, String legendText, int printLegend) {
		CHARTInfoReferenceLine line = new CHARTInfoReferenceLine(lineColor, lineWidth, lineStyle, chartText, chartTextColor, legendText,
				printLegend);
		line.m_verticalInsertIndex = insertIndex;
		line.m_chartTextXAxisRotation = chartTextRotation;
		return line;
	}

	public int getPrintLegend() {
		return m_printLegend;
	}

	public boolean getHorizontalDrawOnTop() {
		return m_horizontalDrawOnTop;
	}

	public double getHorizontalYAxisPosition() {
		return m_horizontalYAxisPosition;
	}

	public boolean getFirstYAxis() {
		return m_firstYAxis;
	}

	public String getChartText() {
		return m_chartText;
	}

	public String getChartTextColor() {
		return m_chartTextColor;
	}

	public String getLineColor() {
		return m_lineColor;
	}

	public String getLegendText() {
		return m_legendText;
	}

	public int getLineStyle() {
		return m_lineStyle;
	}

	public double getLineWidth() {
		return m_lineWidth;
	}

	public int getVerticalInsertIndex() {
		return m_verticalInsertIndex;
	}

	public double getChartTextXAxisRotation() {
		return m_chartTextXAxisRotation;
	}
}
