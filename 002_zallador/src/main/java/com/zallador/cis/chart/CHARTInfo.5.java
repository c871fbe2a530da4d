package com.zallador.cis.chart;
import java.util.ArrayList;

/**
 * Builds the SVG for a chart type 1. createChartType1Body opens the flipped chart group and leaves
 * it open; createChartType1BodyEnd closes it and the svg element, so the two must be called as a
 * pair, in that order.
 */
public class CHARTInfo {

	/** Width of the chart */
	protected String m_width = "100%";

	/** Height of the chart */
	protected String m_height = "100%";

	/** backgroundColor of chart */
	protected String m_backgroundColor = "white";

	/** Y axis vars */

	private int m_yAxisZeroPoint = 150;

	protected DataValueClass m_yDescription = new DataValueClass();

	/** y Achse Color */
	protected String m_yAxisColor = "black";

	/**
	 * Only whether this is empty is checked, and an empty value turns off the horizontal grid
	 * lines of both y axes; the lines themselves take each scale value's own color.
	 */
	protected String m_yScaleColor = "black";

	/** y Achse Values with Color */
	protected ArrayList m_yScaleValues = new ArrayList();

	protected double m_yAxisScaleFontSize = 3;

	boolean m_drawYAxisScaleLines = true;

	/** second Y Achse */
	protected boolean m_hasSecondYAxis = false;

	protected DataValueClass m_yDescriptionSecond = new DataValueClass();

	/** y Achse Color */
	protected String m_yAxisColorSecond = "black";

	/** y Achse Values with Color */
	protected ArrayList m_yScaleValuesSecond = new ArrayList();

	protected double m_yAxisScaleFontSizeSecond = 3;

	boolean m_drawYAxisScaleLinesSecond = true;

	/** X Achse Vars */
	protected DataValueClass m_xDescription = new DataValueClass();

	/** x Achse Color */
	protected String m_xAxisColor = "black";

	/**
	 * Only whether this is empty is checked, and an empty value turns off the vertical tick lines;
	 * the lines take each tick's own color.
	 */
	protected String m_xScaleColor = "black";

	/** Xs Achse Values width Color */
	private ArrayList m_xScaleValues = new ArrayList();

	protected double m_xAxisScaleFontSizeX = 3;

	protected double m_xAxisScaleFontSizeY = 3;

	boolean m_drawVerticalScaleLines = true;

	/** X Achse Width */
	double m_xAxisWidth = 1000;

	/** roation of xAxis Scale */
	double m_rotateXAxisScale = 0;

	/**
	 * Extra height reserved below the chart for tick labels, except with report output position 2,
	 * where labels are not drawn as text.
	 */
	double m_xAxisScaleHeight;

	/** data description for build up the data legend */
	private ArrayList m_dataDescriptionArray = new ArrayList();

	/** position of the legend: top, bottom, left or right */
	protected String m_legendPosition = "top";

	/** switch for printing the legend */
	protected boolean m_legendPrint = false;

	/** FontSize of the on draw Value in the chart */
	double m_chartValueFontsize = 3;

	/** switch for printing a rectangle around the chart */
	boolean m_drawRectangleAroundChart = false;

	/** color of the rectangle around the chart */
	String m_colorForRectangleAroundChart = "black";

	/** switch for drawing a report with the chart values */
	boolean m_printReportData = false;

	/** y Font Size for report data */
	double m_reportDataFontSizeY = 3;

	/** report date position: above the x axis or bellow */
	int m_reportDataOutputPosition;

	/** report date legend position: left or right of the output */
	int m_reportDataLegendPosition;

	/** width of the report data legend */
	double m_reportDataLegendWidth = -1;

	boolean m_printTitle = false;

	String m_chartTitle = "";

	double m_chartTitleFontSize = 4;

	/**
	 * 0 aligns the title at start, 1 centres it, 2 aligns it at end.
	 */
	int m_chartTitleAlign = 0;

	String m_chartTitleColor = "#000000";

	/**
	 * build up chart body for chart Type1
	 */
	private void createChartType1Body(StringBuffer svgString) {

		/** width of the svg document */
		double m_svgWidth = m_xAxisWidth + 300;

		/** height of the svg document */
		double m_svgHeight = 1250;

		/** x0 */
		/*
		 * the chart body is in a custom coordinate system. Here is the origin of
		 * this system
		 */
		double m_customCoordinateX0 = 1.0;

		/** y0 */
		double m_customCoordinateY0 = -1250;

		/** x0 of the legend */
		double m_legendX0 = 1;

		/** y0 of the legend */
		double m_legendY0 = 1;

		/** layout values handed to the legend */
		int m_legendStepX = 0;
		int m_legendStepY = 0;

		/** x start of the x description */
		double m_xDescriptionX0 = 200;

		// Widens by 150 for the second axis. This runs before the legend block, so a right legend
		// at m_svgWidth - 275 lands past this extra space.
		if (this.m_hasSecondYAxis == true) {
			m_svgWidth = m_svgWidth + 150;
		}

		// Computed even when no legend is printed; it is used only for a top or bottom legend.
		double m_legendHeight = calculateLegendHeight();

		if (this.m_legendPrint == true) {
			// The position is compared ignoring case. Any other value keeps the legend at (1,1)
			// with no step, and a null position throws NullPointerException here and at 238.
			if (this.m_legendPosition.equalsIgnoreCase("top")) {
				m_svgHeight = m_svgHeight + m_legendHeight;
				m_customCoordinateX0 = 1;
				// The chart group is scale(1,-1) translate(X0,Y0), so chart y maps to -(y + Y0).
				// Lowering Y0 by the legend height moves the chart down and frees a band at the
				// top.
				m_customCoordinateY0 = m_customCoordinateY0 - m_legendHeight;
				m_legendX0 = 150;
				m_legendY0 = 1;
				m_legendStepX = 330;
				m_legendStepY = 0;
			}
			if (this.m_legendPosition.equalsIgnoreCase("bottom")) {
				m_svgHeight = m_svgHeight + m_legendHeight;
				m_customCoordinateX0 = 1;
				m_customCoordinateY0 = -1250;
				m_legendX0 = 150;
				m_legendY0 = 1250;
				m_legendStepX = 330;
				m_legendStepY = 0;
			}
			if (this.m_legendPosition.equalsIgnoreCase("left")) {
				m_svgWidth = m_svgWidth + 300;
				m_customCoordinateX0 = 300;
				m_customCoordinateY0 = -1250;
				m_legendX0 = 8;
				m_legendY0 = 100;
				m_legendStepX = 0;
				m_legendStepY = 200;
			}
			if (this.m_legendPosition.equalsIgnoreCase("right")) {
				m_svgWidth = m_svgWidth + 300;
				m_customCoordinateX0 = 1;
				m_customCoordinateY0 = -1250;
				m_legendX0 = m_svgWidth - 275;
				m_legendY0 = 100;
				m_legendStepX = 0;
				m_legendStepY = 200;
			}
		}

		double m_startY = 0;

		/** print the chart title */
		if (this.m_printTitle == true) {
			// One text line is 18 units per font unit, e.g. font size 4 gives a 72-unit title
			// band.
			m_startY = 18 * m_chartTitleFontSize;

			m_svgHeight = m_svgHeight + m_startY;
			m_legendY0 = m_legendY0 + m_startY;
			m_customCoordinateY0 = m_customCoordinateY0 - m_startY;
		}

		/** add Report Data */
		clearReportData();

		// Double division, so with no x-scale values this is Infinity rather than an exception.
		// For example, width 1000 and 10 values gives 100 per tick, with tick centres at start +
		// (i + 0.5) * 100.
		double m_xTickSize = m_xAxisWidth / m_xScaleValues.size();

		double reportDataHeight = 0;

		// Tick columns start at 200, or at the y axis (150) when report data is printed, so the
		// columns line up with the report table drawn from x=150.
		int xSzaleStartPos = 200;

		/** width of the chart area */
		double m_chartWidth = m_xAxisWidth + 100;

		if (this.m_printReportData == true) {
			// corrections by constant movement of report data
			xSzaleStartPos = 150;

			// One row per data description plus one, e.g. 3 series at font 3 gives 4 * 18 * 3 =
			// 216.
			reportDataHeight = (m_dataDescriptionArray.size() + 1) * 18 * this.m_reportDataFontSizeY;

			/** add space for the output */
			m_svgHeight = m_svgHeight + reportDataHeight;

			// Position 1 moves the chart down so the report sits above the y axis top, where
			// createChartType1BodyEnd places it.
			if (this.m_reportDataOutputPosition == 1)
				m_customCoordinateY0 = m_customCoordinateY0 - reportDataHeight;

			// The canvas has grown by the report height, so a bottom legend moves down with it.
			if (this.m_legendPrint == true && this.m_legendPosition.equalsIgnoreCase("bottom"))
				m_legendY0 = m_legendY0 + reportDataHeight;

			/** correcting the x ticks and the Achse */
			m_chartWidth = m_xAxisWidth;
			// The chart area loses its extra 100, so the canvas and a right legend shrink by the
			// same amount.
			m_svgWidth = m_svgWidth - 100;

			if (this.m_legendPosition.equalsIgnoreCase("right") == true)
				m_legendX0 = m_legendX0 - 100;

			if (this.m_reportDataLegendPosition != 0) {
				/** correct the chart body */
				if (this.m_reportDataLegendWidth < 0)
					this.m_reportDataLegendWidth = 2 * m_xTickSize;

				if (this.m_reportDataLegendPosition == 1) {
					// move the x ticks
					if (this.m_legendPrint && this.m_legendPosition.equalsIgnoreCase("left")) {
						// Only widths above 450 change the layout here.
						if (this.m_reportDataLegendWidth > (100 + 2 * 175)) {
							m_svgWidth = m_svgWidth + this.m_reportDataLegendWidth - 100 - 2 * 150;
							m_customCoordinateX0 = m_customCoordinateX0 + this.m_reportDataLegendWidth - 100 - 150;
							m_legendX0 = m_legendX0 + this.m_reportDataLegendWidth - 100 - 2 * 150;
						}
					} else {
						// A wider report legend shifts the chart and legend right, e.g. width 200
						// adds 100 to the canvas, X0 and the legend x.
						if (this.m_reportDataLegendWidth > 150) {
							m_svgWidth = m_svgWidth + this.m_reportDataLegendWidth - 100;
							m_customCoordinateX0 = m_customCoordinateX0 + this.m_reportDataLegendWidth - 100;
							m_legendX0 = m_legendX0 + this.m_reportDataLegendWidth - 100;
						}
					}
				} else {
					if (this.m_legendPrint && this.m_legendPosition.equalsIgnoreCase("right"))
						m_svgWidth = m_svgWidth + this.m_reportDataLegendWidth - 300;
					else
						m_svgWidth = m_svgWidth + this.m_reportDataLegendWidth - 100;
				}

			}

		}

		double m_xScaleOffset = 0;
		// Position 2 draws no tick labels as text, so no label height is reserved for it.
		if (this.m_reportDataOutputPosition != 2) {
			m_svgHeight = m_svgHeight + m_xAxisScaleHeight;
			m_xScaleOffset = m_xAxisScaleHeight;
			m_legendY0 = m_legendY0 + m_xAxisScaleHeight;
		}

		// preserveAspectRatio none stretches the viewBox to m_width and m_height independently.
		svgString.append("<svg:svg width=\"" + m_width + "\" height=\"" + m_height + "\" " + "viewBox=\"0 0 "
				+ m_svgWidth + " " + m_svgHeight + "\" preserveAspectRatio=\"none\" " + "onload=\"initChart(evt)\">\n");

		/** add the chartValue chart */
		addJavaScriptForValue(svgString);

		/** add a double rectangle around the output */
		svgString.append("  <svg:g>\n");
		// Outer black frame, a white inset line, then the background fill inset by 4.
		svgString.append("    <svg:rect x=\"0\" y=\"0\" width=\"" + m_svgWidth + "\" height=\"" + m_svgHeight
				+ "\" style=\"fill:none; stroke:black; stroke-width:1\" />\n");
		svgString.append("    <svg:rect x=\"2\" y=\"2\" width=\"" + (m_svgWidth - 4) + "\" height=\""
				+ (m_svgHeight - 4) + "\" style=\"fill:none; stroke:white; stroke-width:1\" />\n");
		svgString.append(
				"    <svg:rect x=\"4\" y=\"4\" width=\"" + (m_svgWidth - 8) + "\" height=\"" + (m_svgHeight - 8)
						+ "\" style=\"fill:" + this.m_backgroundColor + "; stroke:black; stroke-width:1\" />\n");
		svgString.append("  </svg:g>\n");

		/** add the chart legend if wanted */
		if (m_legendPrint == true) {
			svgString.append(buildLegend(m_legendX0, m_legendY0, m_legendStepX, m_legendStepY));
		}

		/** add the chart itself */
		svgString.append("  <svg:g transform=\"scale(1,-1) translate(" + m_customCoordinateX0 + ","
				+ m_customCoordinateY0 + ")\">\n");

		/** position of the origin from xScale */
		svgString.append("    <svg:g transform=\"scale(1,1) translate(" + m_chartWidth / 2 + ",1275)\">\n");

		// Placeholder text with fixed ids, above the y axis top (1275) at the chart centre. The
		// negative y scale undoes the group's flip so the text stands upright.
		svgString.append("      <svg:g id=\"ChartColorID\"  fill=\"blue\" "
				+ "transform=\"scale(" + m_chartValueFontsize + "," + (-m_chartValueFontsize)
				+ ") translate(1, -1)\">\n");
		svgString.append(
				"          <svg:text id=\"ChartValueID\" x=\"40\" y=\"35\" text-anchor=\"middle\" > </svg:text>\n");
		svgString.append("      </svg:g>\n");
		svgString.append("    </svg:g>\n");

		/** print chart text */
		if (this.m_printTitle == true) {
			String textAlign = "start";
			// The title sits inside the flipped group, so X0 is subtracted to work in canvas
			// coordinates. The y of -Y0 - m_startY maps back to canvas y = m_startY, the bottom of
			// the title band.
			double m_titleX = -m_customCoordinateX0 + 50;
			if (m_chartTitleAlign == 1) {
				m_titleX = -m_customCoordinateX0 + m_svgWidth / 2;
				textAlign = "middle";
			}
			if (m_chartTitleAlign == 2) {
				m_titleX = -m_customCoordinateX0 + m_svgWidth - 50;
				textAlign = "end";
			}

			svgString.append("    <svg:g transform=\"scale(1,1) translate(" + m_titleX + ", "
					+ (-m_customCoordinateY0 - m_startY) + ")\">\n");
			svgString.append("      <svg:g transform=\"scale(" + m_chartTitleFontSize + "," + -m_chartTitleFontSize
					+ ") translate(1, -1)\">\n");
			svgString.append("        <svg:g fill=\"" + m_chartTitleColor + "\" >\n");
			svgString.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\"" + textAlign + "\" >" + m_chartTitle
					+ "</svg:text>\n");
			svgString.append("        </svg:g>\n");
			svgString.append("      </svg:g>\n");
			svgString.append("    </svg:g>\n");
		}

		/** print x Description */
		if (!this.m_xDescription.getDescription().equals("") && !this.m_xDescription.getColor().equals("")) {
			if (this.m_printReportData == true && this.m_reportDataOutputPosition == 2) {
				svgString.append("    <svg:g transform=\"scale(1,1) translate(" + (m_xDescriptionX0 + m_chartWidth / 2)
						+ ", " + (-reportDataHeight + 50 - m_xScaleOffset) + ")\">\n");
			} else
				svgString.append("    <svg:g transform=\"scale(1,1) translate(" + (m_xDescriptionX0 + m_chartWidth / 2)
						+ ", " + (25 - m_xScaleOffset) + ")\">\n");

			svgString.append("      <svg:g transform=\"scale(" + this.m_xDescription.getFontSize() + ","
					+ -this.m_xDescription.getFontSize() + ") translate(1, -1)\">\n");
			svgString.append("        <svg:g fill=\"" + this.m_xDescription.getColor() + "\" >\n");
			svgString.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\"middle\" >"
					+ this.m_xDescription.getDescription() + "</svg:text>\n");
			svgString.append("        </svg:g>\n");
			svgString.append("      </svg:g>\n");
			svgString.append("    </svg:g>\n");
		}

		/** print y Description */
		if (!this.m_yDescription.getDescription().equals("") && !this.m_yDescription.getColor().equals("")) {
			// Its y of 700 lies near the middle of the y axis range 150 to 1225.
			svgString.append("    <svg:g transform=\"scale(1,1) translate(50, 700)\">\n");
			svgString.append("      <svg:g transform=\"rotate(90) scale(" + this.m_yDescription.getFontSize() + ","
					+ -this.m_yDescription.getFontSize() + ") translate(1, -1)\">\n");
			svgString.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\"middle\" style=\"fill:"
					+ this.m_yDescription.getColor() + "\" >" + this.m_yDescription.getDescription() + "</svg:text>\n");
			svgString.append("      </svg:g>\n");
			svgString.append("    </svg:g>\n");
		}

		/** print a rectangle around the chart */
		if (this.m_drawRectangleAroundChart == true) {
			// Spans the axis area, from y 150 up to 1225.
			svgString.append("    <svg:rect x=\"150\" y=\"150\" width=\"" + m_chartWidth
					+ "\" height=\"1075\" style=\"fill:none; stroke:" + m_colorForRectangleAroundChart
					+ "; stroke-width:4\" />\n");
		}

		/** x Achse */
		svgString.append(
				"    <svg:line x1=\"148\" y1=\"150\" x2=\"" + (m_chartWidth + 150) + "\" y2=\"150\" style=\"fill:none; "
						+ "stroke:" + this.m_xAxisColor + "; stroke-width:4\" />\n");

		/** y Achse */
		svgString.append("    <svg:line x1=\"150\" y1=\"150\" x2=\"150\" y2=\"1225\" "
				+ "style=\"fill:none; stroke:" + this.m_yAxisColor + "; stroke-width:4\" />\n");

		/** Scale of x Achse */
		for (int i = 0; i < m_xScaleValues.size(); i++) {
			DataValueClass value = (DataValueClass) m_xScaleValues.get(i);

			// ignore backgroundcolor as marker for an invisible tick value
			if (!value.getColor().equalsIgnoreCase("backgroundcolor")) {
				if (this.m_printReportData == true && this.m_reportDataOutputPosition == 2) {
					/** add the x Scale */
					if (!this.m_xScaleColor.equals("") && this.m_drawVerticalScaleLines == true)
						svgString.append("    <svg:line x1=\""
								+ (xSzaleStartPos + (i + 0.5) * m_xTickSize)
								+ "\" y1=\"150\" x2=\""
								+ (150.0 + (i + 0.5) * m_xTickSize) + "\" y2=\"1225\" "
								+ "style=\"fill:none; stroke:" + value.getColor() + "; stroke-width:1\" />\n");

					buildReferenceLinesVertical(svgString, i, xSzaleStartPos, m_xTickSize, false);
				} else {

					double textY = 100;
					String align = "middle";
					// Rotated labels move below the axis by 12 per font unit, e.g. font 3 gives
					// textY 114, and they anchor at start or end so the rotation pivots on the
					// tick.
					if (this.m_rotateXAxisScale > 0) {
						textY = 150 - this.m_xAxisScaleFontSizeY * 12;
						align = "start";
					}
					if (this.m_rotateXAxisScale < 0) {
						textY = 150 - this.m_xAxisScaleFontSizeY * 12;
						align = "end";
					}

					svgString.append("    <svg:g transform=\"scale(1,1) translate("
							+ (xSzaleStartPos + (i + 0.5) * m_xTickSize) + ", " + textY
							+ ")\">\n");
					svgString.append("      <svg:g transform=\"scale(" + this.m_xAxisScaleFontSizeX + ","
							+ -this.m_xAxisScaleFontSizeY + ") translate(1, -1)\">\n");
					svgString.append(
							"        <svg:g transform=\"rotate(" + this.m_rotateXAxisScale + ")\">\n");
					svgString.append("          <svg:text x=\"1\" y=\"1\" text-anchor=\"" + align + "\" style=\"fill:"
							+ value.getColor() + "\" >" + value.getDescription() + "</svg:text>\n");
					svgString.append("        </svg:g>\n");
					svgString.append("      </svg:g>\n");
					svgString.append("    </svg:g>\n");

					/** add the x Scale */
					if (!this.m_xScaleColor.equals("") && this.m_drawVerticalScaleLines == true)
						svgString.append("    <svg:line x1=\""
								+ (xSzaleStartPos + (i + 0.5) * m_xTickSize) + "\" y1=\"150\" x2=\""
								+ (xSzaleStartPos + (i + 0.5) * m_xTickSize)
								+ "\" y2=\"1225\" "
								+ "style=\"fill:none; stroke:"
								+ value.getColor() + "; stroke-width:1\" />\n");

					buildReferenceLinesVertical(svgString, i, xSzaleStartPos, m_xTickSize, true);

				}

				/** add the value to the report data */
				addReportData(value.getDescription());
			}

		}

		/** build the second y Achse */
		if (this.m_hasSecondYAxis == true) {
			/** y Achse */
			svgString.append("    <svg:line x1=\"" + (m_chartWidth + 150) + "\" y1=\"150\" x2=\""
					+ (m_chartWidth + 150) + "\" y2=\"1225\" " + "style=\"fill:none; " + "stroke:"
					+ this.m_yAxisColorSecond + "; stroke-width:4\" />\n");

			/** second y Description */
			if (!this.m_yDescriptionSecond.getDescription().equals("")
					&& !this.m_yDescriptionSecond.getColor().equals("")) {
				svgString.append("    <svg:g transform=\"scale(1,1) translate(" + (m_chartWidth + 330) + ", 700)\">\n");
				svgString.append("      <svg:g transform=\"rotate(90) scale(" + this.m_yDescriptionSecond.getFontSize()
						+ "," + -this.m_yDescriptionSecond.getFontSize() + ") translate(1, -1)\">\n");
				svgString.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\"middle\" style=\"fill:"
						+ this.m_yDescriptionSecond.getColor() + "\" >" + this.m_yDescriptionSecond.getDescription()
						+ "</svg:text>\n");
				svgString.append("      </svg:g>\n");
				svgString.append("    </svg:g>\n");
			}

			/** Scale of second y Achse */
			for (int i = 0; i < m_yScaleValuesSecond.size(); i++) {
				DataValueClass value = (DataValueClass) m_yScaleValuesSecond.get(i);
				double value2 = value.getValue();
				String align = "start";

				String text = formatOutputValue(value2, 1, false);

				// The zero point of 150 is the x axis height, and 1000 is the value range mapped
				// onto the axis.
				double yValue = m_yAxisZeroPoint
						+ calculateYValue(value2, 1000.0, false);
				svgString.append("    <svg:g transform=\"scale(1,1) translate(" + (m_chartWidth + 150) + ", " + yValue
						+ ") \">\n");
				svgString.append("      <svg:g transform=\"scale(" + this.m_yAxisScaleFontSizeSecond + ","
						+ -this.m_yAxisScaleFontSizeSecond + ") translate(1, -1)\">\n");
				svgString.append("        <svg:text x=\"5\" y=\"1\" text-anchor=\"" + align + "\" style=\"fill:"
						+ value.getColor() + "\" >" + text + "</svg:text>\n");
				svgString.append("      </svg:g>\n");
				svgString.append("    </svg:g>\n");

				// Gated by the first axis's m_yScaleColor but by the second axis's own line
				// switch.
				if (!this.m_yScaleColor.equals("") && this.m_drawYAxisScaleLinesSecond == true)
					svgString.append("    <svg:line y1=\"" + yValue + "\" x1=\"150\" y2=\"" + yValue + "\" x2=\""
							+ (m_chartWidth + 150) + "\" " + "style=\"fill:none; stroke:" + value.getColor()
							+ "; stroke-width:1\" />\n");

			}
		}

		/** Scale of y Achse */
		for (int i = 0; i < m_yScaleValues.size(); i++) {
			DataValueClass value = (DataValueClass) m_yScaleValues.get(i);
			double value2 = value.getValue();

			String text = formatOutputValue(value2, 1, true);

			double yValue = m_yAxisZeroPoint
					+ calculateYValue(value2, 1000.0);
			svgString.append("    <svg:g transform=\"scale(1,1) translate(135, " + yValue + ") \">\n");
			svgString.append("      <svg:g transform=\"scale(" + this.m_yAxisScaleFontSize + ","
					+ -this.m_yAxisScaleFontSize + ") translate(1, -1)\">\n");
			svgString.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\"end\" style=\"fill:" + value.getColor()
					+ "\" >" + text + "</svg:text>\n");
			svgString.append("      </svg:g>\n");
			svgString.append("    </svg:g>\n");

			if (!this.m_yScaleColor.equals("") && this.m_drawYAxisScaleLines == true)
				svgString.append("    <svg:line y1=\"" + yValue + "\" x1=\"150\" y2=\"" + yValue + "\" x2=\""
						+ (m_chartWidth + 150) + "\" " + "style=\"" + "fill:none; stroke:" + value.getColor()
						+ "; stroke-width:1\" />\n");
		}

		/** add the horizontal reference lines */
		buildReferenceLinesHorizontal(svgString, false, m_chartWidth);

	}

	/**
	 * build up chart body end for chart Type1
	 */
	private void createChartType1BodyEnd(StringBuffer svgString) {

		/** add the horizontal reference lines end values */
		buildReferenceLinesHorizontal(svgString, true, -1);

		/** add the print report part */
		if (this.m_printReportData == true) {

			/** position of the Report */
			if (this.m_reportDataOutputPosition == 2) {
				// Position 2 puts the report at the x axis origin, in place of the tick labels.
				svgString.append("    <svg:g transform=\"scale(1,1) translate(150, 150) \">\n");
			} else {
				/**
				 * note: 1225 is the y start pos of the x Achse (150) plus the y
				 * range of the y Achse (1075)
				 */
				svgString.append("    <svg:g transform=\"scale(1,1) translate(150, "
						+ ((this.m_dataDescriptionArray.size() + 1) * 18 * this.m_reportDataFontSizeY + 1225.0)
						+ ") \">\n");
			}

			// Legend first, then the table, inside the same translated group.
			buildReportLegend(svgString);
			getReportTable(svgString);
			svgString.append("    </svg:g>\n");

		}

		/** add the text part */
		addAdditonalText(svgString);

		// Closes the flipped chart group opened in createChartType1Body.
		svgString.append("  </svg:g>\n");
		svgString.append("</svg:svg>\n");
	}
}
