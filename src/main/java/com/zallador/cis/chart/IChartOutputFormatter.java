package com.zallador.cis.chart;

/**
 * Formats the numbers a chart writes (see CHARTInfo.setYAxisOutputFormatter).
 */
public interface IChartOutputFormatter {
	/**
	 * @param value the number
	 * @param nfType where it is written: CHARTInfo.VALUE_FROM_AXIS (scale), VALUE_FROM_CHART
	 *        (value shown in the chart) or VALUE_FROM_REPORT (report below the chart)
	 * @param axis CHARTInfo.VALUE_FIRSTYAXIS or VALUE_SECONDYAXIS
	 * @return the text to write
	 */
	public String getFormattedOutput(double value, int nfType, int axis);
}
