package com.zallador.cis.chart;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Model for describing a chart
 *
 */
public class CHARTInfo
{
	/**
	 * The boolean pair is passed as the firstYaxis argument of setDataDescriptionYAxis: true
	 * selects the first y axis and false selects the second.
	 */
	public static final boolean FIRSTYAXIS = true;
	public static final boolean SECONDYAXIS = false;
	
	public static final int BARCHART=10;
	public static final int LINECHART=11;
	public static final int AREACHART=12;
	public static final int POINTCHART=13;
	public static final int DOTLINECHART=14;
	public static final int DASHEDLINECHART=15;

	public static final int PIECHART=20;
	public static final int EXPLODEDPIECHART=21;
	public static final int PIE2CHART=22;
	public static final int EXPLODEDPIE2CHART=23;

	public static final int BARCHART3D=30;
	
	public static final int STACKEDBARCHART=40;
	public static final int STACKED100BARCHART=50;
	
	public static final int CREATEJPEGIMAGE=1;
	public static final int CREATEPNGIMAGE=2;
	public static final int CREATETIFFIMAGE=3;

	public static final String SETLEGENDBOTTOM = "BOTTOM";
	public static final String SETLEGENDLEFT = "LEFT";
	public static final String SETLEGENDRIGHT = "RIGHT";
	public static final String SETLEGENDTOP = "TOP";

	public static final int REPORTDATA_PRINT_TOP = 1;
	public static final int REPORTDATA_PRINT_BOTTOM = 2;

	public static final int REPORTDATA_PRINT_NO_LEGEND = 0;
	public static final int REPORTDATA_PRINT_LEGEND_LEFT = 1;
	public static final int REPORTDATA_PRINT_LEGEND_RIGHT = 2;

	public static final int TITLE_ALIGN_LEFT = 0;
	public static final int TITLE_ALIGN_CENTER = 1;
	public static final int TITLE_ALIGN_RIGHT = 2;

	/**
	 * These int codes are separate from the boolean FIRSTYAXIS and SECONDYAXIS constants, so the
	 * two kinds must not be mixed.
	 */
	public static final int VALUE_FIRSTYAXIS = 1;
	public static final int VALUE_SECONDYAXIS = 2;

	public static final int VALUE_FROM_AXIS = 1;
	public static final int VALUE_FROM_CHART = 2;
	public static final int VALUE_FROM_REPORT = 3;

	public static final int LEGEND_ARRANGE_ONE_COLUMN = 1;
	public static final int LEGEND_ARRANGE_MORE_COLUMNS = 2;

	protected String m_width, m_height;
	
	protected String m_backgroundColor = "white";
	private String m_userBackground = "";

	protected float m_pixelFaktor;

	// first y scale
	protected boolean m_setYMinDimension, m_setYMaxDimension, m_setYAxisScale;
	protected double m_yMin, m_yMax;
	protected int m_decimalDiggitsFirstScale;
	IChartOutputFormatter m_yAxisFormatter;
	protected double m_dataMax, m_dataMin;
	private int m_yAxisZeroPoint;
	protected DataValueClass m_yDescription;
	protected String m_yAxisColor, m_yScaleColor;
	protected ArrayList m_yScaleValues;
	protected double m_yAxisScaleFontSize;
	boolean m_drawYAxisScaleLines;

	// second y scale
	protected boolean m_hasSecondYAxis;
	protected boolean m_setSecondYMinDimension, m_setSecondYMaxDimension, m_setSecondYAxisScale;
	protected double m_yMinSecond, m_yMaxSecond;
	protected int m_decimalDiggitsSecondScale;
	IChartOutputFormatter m_yAxisFormatterSecond;
	protected double m_dataMaxSecond, m_dataMinSecond;
	protected DataValueClass m_yDescriptionSecond;
	protected String m_yAxisColorSecond, m_yScaleColorSecond;
	protected ArrayList m_yScaleValuesSecond;
	protected double m_yAxisScaleFontSizeSecond;
	boolean m_drawYAxisScaleLinesSecond;

	// x axis
	protected DataValueClass m_xDescription;
	protected String m_xAxisColor, m_xScaleColor, m_xValuesDefaultColor;
	private ArrayList m_xScaleValues;
	protected double m_xAxisScaleFontSizeX, m_xAxisScaleFontSizeY;
	boolean m_drawVerticalScaleLines;
	double m_xAxisWidth;
	double m_rotateXAxisScale;
	double m_xAxisScaleHeight;

	// data description and data
	private ArrayList m_dataDescriptionArray;
	private ChartDataArrayClass m_chartData;

	// legend
	protected String m_legendPosition;
	protected boolean m_legendPrint;
	double m_legendDataSize;
	int m_arrangeLegendData;
	private double m_3DViewAngle;
	private double m_set3DBarWidth;
	private double m_3DSpaceBesideChartRight;

	// points and lines
	protected double m_lineWidth;
	protected double m_pointRadius;

	private StringBuffer m_additionalRenderText;
	/** This id is for identifieng, which chart value should be print to the chart */
	protected final String ChartValuePrint = "ChartValueID";
	/** This id is for setting the color of the chart value */
	protected final String ChartValueColor = "ChartColorID";

	String m_chartValuePrintColor;
	double m_chartValueFontsize;

	boolean m_drawRectangleAroundChart;
	String m_colorForRectangleAroundChart;

	boolean m_printReportData;
	double m_reportDataFontSizeX, m_reportDataFontSizeY;
	int m_reportDataOutputPosition;
	int m_reportDataLegendPosition;
	double m_reportDataLegendWidth;

	boolean m_printTitle;
	String m_chartTitle;
	double m_chartTitleFontSize;
	int m_chartTitleAlign;
	String m_chartTitleColor;

	private ArrayList m_referencelLineHorizontalArray;
	private ArrayList m_referencelLineVerticalArray;
	private ArrayList m_referencelLineLegendTopArray;
	private ArrayList m_referencelLineLegendBottomArray;

	static final private int SVG_DEFAULT_FONT_HEIGHT = 11;
	static final private int MAX_CHART_HEIGHT = 1075;

	private String m_jpegSessionBufferName;

	private Vector m_reportData;
	private double m_lastChartWidth;

	// default values, shared by all constructors
	{
		m_width = "100%";
		m_height = "100%";
		m_backgroundColor = "white";
		m_userBackground = "";

		m_pixelFaktor = 0.264f;

		m_setYMinDimension = false;
		m_setYMaxDimension = false;
		m_setYAxisScale = false;
		m_yMin = 0;
		m_yMax = 1000;
		m_decimalDiggitsFirstScale = -1; 
		// These are start values for tracking the data range. NEGATIVE_INFINITY is below any data
		// value and MAX_VALUE is at or above any finite one, so the first value compared replaces
		// both.
		m_dataMax = Double.NEGATIVE_INFINITY;
		m_dataMin = Double.MAX_VALUE;
		// The base zero point is 150. setYAxisMinimalPoint adds an offset of 0 to 50, so the field
		// stays within 150..200.
		m_yAxisZeroPoint = 150;
		m_yDescription = new DataValueClass();
		m_yAxisColor = "black";
		m_yScaleColor = "black";
		m_yScaleValues = new ArrayList();
		m_yAxisScaleFontSize = 3;
		m_drawYAxisScaleLines = true;
		m_yAxisFormatter = null;
		
		m_hasSecondYAxis=false;
		m_setSecondYMinDimension = false;
		m_setSecondYMaxDimension = false;
		m_setSecondYAxisScale    = false;
		m_decimalDiggitsSecondScale=-1;
		m_yMinSecond=0;
		m_yMaxSecond=1000;
		m_dataMaxSecond=Double.NEGATIVE_INFINITY;
		m_dataMinSecond=Double.MAX_VALUE;
		m_yDescriptionSecond=new DataValueClass();
		m_yAxisColorSecond="black";
		m_yScaleColorSecond="black";
		m_yScaleValuesSecond = new ArrayList();
		m_yAxisScaleFontSizeSecond=3.0f;
		m_drawYAxisScaleLinesSecond=true;
		m_yAxisFormatterSecond = null;

		m_xDescription = new DataValueClass();
		m_xAxisColor = "black";
		m_xScaleColor = "black";
		m_xValuesDefaultColor = "black";
		m_xScaleValues = new ArrayList();
		m_xAxisScaleFontSizeX = 3;
		m_xAxisScaleFontSizeY = 3;
		m_drawVerticalScaleLines = true;
		m_xAxisWidth = 1000;
		m_rotateXAxisScale = 0.0;

		m_dataDescriptionArray = new ArrayList();
		m_chartData = new ChartDataArrayClass();

		m_legendPosition = "top";
		m_legendPrint = false;
		m_legendDataSize = 4;
		m_arrangeLegendData = LEGEND_ARRANGE_MORE_COLUMNS;
		
		// This is 30 degrees, expressed in radians.
		m_3DViewAngle = 0.5235987755982988d; // PI / 6
		m_set3DBarWidth = 0.5;
		m_3DSpaceBesideChartRight=0;
		
		m_lineWidth = 3.0d;
		m_pointRadius = 10.0d;

		m_additionalRenderText = new StringBuffer();

		m_chartValuePrintColor = "gray";
		m_chartValueFontsize = 3;

		m_drawRectangleAroundChart = false;
		m_colorForRectangleAroundChart = "black";
		
		m_printReportData = false;
		m_reportDataFontSizeX = 3;
		m_reportDataFontSizeY = 3;
		m_reportDataLegendPosition = CHARTInfo.REPORTDATA_PRINT_NO_LEGEND;
		m_reportDataLegendWidth = -1.0;

		m_printTitle = false;
		m_chartTitle = "";
		m_chartTitleFontSize = 4.0;
		m_chartTitleAlign = CHARTInfo.TITLE_ALIGN_LEFT;
		m_chartTitleColor = "#000000";
		
		m_referencelLineHorizontalArray = new ArrayList();
		m_referencelLineVerticalArray   = new ArrayList();
		m_referencelLineLegendTopArray  = new ArrayList();
		m_referencelLineLegendBottomArray = new ArrayList();
		m_jpegSessionBufferName = "";

		m_reportData = new Vector();

		m_lastChartWidth = 0.0d;
	}

	/**
	 * The no-argument constructor keeps every initializer default, including the "100%" width and
	 * height.
	 */
	public CHARTInfo() {
	}

	/**
	 * Constructor with width and hight of a chart
	 */
	public CHARTInfo(String width, String height) {
		setSVGDimension(width, true );
		setSVGDimension(height, false);
	}

	/**
	 * Clear the model of the chart
	 */
	public void clearChart() {
		clearChart("10cm", "10cm");
	}
	/**
	 * Clear the model of the chart
	 */
	public void clearChart(String width, String height) {
		setSVGDimension(width, true);
		setSVGDimension(height, false);
		//set the names and value back to null
		m_chartData.clear();
		m_xScaleValues.clear();
		m_yScaleValues.clear();
		m_yScaleValuesSecond.clear();
		m_dataDescriptionArray.clear();

		m_backgroundColor = "white";
		m_userBackground = "";
		m_xAxisColor = "black";
		m_xScaleColor = "black";
		m_xValuesDefaultColor = "black";
		m_yAxisColor = "black";
		m_yScaleColor = "black";
		m_yAxisColorSecond = "black";
		m_yScaleColorSecond = "black";

		m_chartValuePrintColor = "gray";
		m_chartValueFontsize = 3;
		m_xAxisWidth = 1000;
		m_rotateXAxisScale = 0.0;
		m_xAxisScaleFontSizeX = 3;
		m_xAxisScaleFontSizeY = 3;

		m_setYMaxDimension = false;
		m_setYMinDimension = false;
		m_setYAxisScale = false;
		m_yMin = 0;
		// A later setYAxisMinDimension call is checked against this value, so after clearChart any
		// min above 1 throws unless the max is raised first.
		m_yMax = 1;
		m_dataMax = Double.NEGATIVE_INFINITY;
		m_dataMin = Double.MAX_VALUE;

		m_drawYAxisScaleLines = true;
		m_decimalDiggitsFirstScale = -1;
		m_yAxisFormatter = null;
		
		m_hasSecondYAxis=false;
		m_setSecondYMaxDimension = false;
		m_setSecondYMinDimension = false;
		m_setSecondYAxisScale = false;
		m_yMinSecond=0;
		m_yMaxSecond=1;
		m_dataMaxSecond=Double.NEGATIVE_INFINITY;
		m_dataMinSecond=Double.MAX_VALUE;

		m_drawYAxisScaleLinesSecond=true;
		m_decimalDiggitsSecondScale = -1;
		m_yAxisFormatterSecond = null;

		m_legendPrint = false;
		m_legendDataSize = 4;
		m_arrangeLegendData = LEGEND_ARRANGE_MORE_COLUMNS;

		m_drawRectangleAroundChart = false;
		m_colorForRectangleAroundChart = "black";

		// The buffer is emptied in place rather than replaced, so the same StringBuffer instance
		// stays in use.
		if (m_additionalRenderText.length()>0) {
			m_additionalRenderText.delete(0, m_additionalRenderText.length());
		}
		 
		m_drawVerticalScaleLines = true;

		m_printReportData = false;
		m_reportDataLegendWidth = -1.0;

		m_chartTitle = "";
		m_chartTitleFontSize = 4.0;
		m_chartTitleAlign = CHARTInfo.TITLE_ALIGN_LEFT;
		m_chartTitleColor = "#000000";

		m_3DSpaceBesideChartRight=0;
		
		m_referencelLineHorizontalArray.clear();
		m_referencelLineVerticalArray.clear();
		m_referencelLineLegendTopArray.clear();
		m_referencelLineLegendBottomArray.clear();
	}
	 
	/**
	 * Set the width/height relation of the chart
	 * The default value is 1.0
	 */
	public void setWidthHeightRelation(double width, double height) {
		m_xAxisWidth = width / height*1000;	
	}

	/**
	 * This method will be used for convert a pixel value to a SVG unit
	 */
	public void setFactorForTransformPixel2SVG(float pixelFactor) {
		m_pixelFaktor = pixelFactor;
	}

	public void setBackgroundColor(String color) {
		m_backgroundColor = color;
	}

	/**
	 * Draw a rectange around the chart
	 * @param draw true if the rectange should be draw
	 */
	public void drawRectangleAroundChart(boolean draw, String color) {
		m_drawRectangleAroundChart = draw;
		m_colorForRectangleAroundChart = color;
	}

	/**
	 * Set a formatter object, which formats the numbers of the first y axis
	 */
	public void setYAxisOutputFormatter(IChartOutputFormatter formatter) {
		m_yAxisFormatter = formatter;
	}

	public void setYAxisDecimalDiggits(int decimalDiggits) {
		m_decimalDiggitsFirstScale = decimalDiggits;
	}

	/**
	 * Set the minimal dimension of the y axis
	 *
	 */
	public void setYAxisMinDimension(double minValue) {
		if (m_yMax < minValue ) throw new Error("Y axis min value should be less than the max. Max : " +
		                                        m_yMax + ", your min : " + minValue );
		m_setYMinDimension = true;
		m_yMin = minValue;
	}

	/**
	 * Set the maximal (first) dimension of the y axis
	 *
	 */
	public void setYAxisMaxDimension(double maxValue) {
		if (m_yMin > maxValue ) throw new Error("Y axis max value should be greater than the min. Min : " +
		                                        m_yMin + ", your max : " + maxValue);
		m_setYMaxDimension = true;
		m_yMax = maxValue;
	}

	/**
	 * Set the min and max dimension of the first y axis
	 *
	 */
	public void setYAxisDimension(double minValue, double maxValue) {
		if (minValue > maxValue ) throw new Error("Y axis max value should be greater than the min. Vour min : " +
		                                          minValue + ", your max : " + maxValue );
		m_setYMaxDimension = true;
		m_setYMinDimension = true;
		m_yMin = minValue;
		m_yMax = maxValue;
	}

	/**
	 * Set a formatter object, which formats the numbers of the second y axis
	 */
	public void setSecondYAxisOutputFormatter(IChartOutputFormatter formatter) {
		m_yAxisFormatterSecond = formatter;
	}

	public void setSecondYAxisDecimalDiggits(int decimalDiggits) {
		m_decimalDiggitsSecondScale = decimalDiggits;
	}
	/**
	 * Set the minimal dimension of the second y axis
	 *
	 */
	public void setSecondYAxisMinDimension(double minValue) {
		if (m_yMaxSecond < minValue )  throw new Error("Y axis min value should be less than the max. Max : " +
		                                               m_yMaxSecond + ", your min : " + minValue );
		m_setSecondYMinDimension = true;
		m_yMinSecond = minValue;
		m_hasSecondYAxis=true;
	}
	/**
	 * Set the maximal dimension of the second y axis
	 *
	 */
	public void setSecondYAxisMaxDimension(double maxValue) {
		if (m_yMinSecond > maxValue )  throw new Error("Y axis max value should be greater than the min. Min : " +
		                                               m_yMinSecond + ", your max : " + maxValue );
		m_setSecondYMaxDimension = true;
		m_yMaxSecond = maxValue;
		m_hasSecondYAxis=true;
	}
	/**
	 * Set the min and max dimension of the second y axis
	 *
	 */
	public void setSecondYAxisDimension(double minValue, double maxValue) {
		if (minValue > maxValue ) throw new Error("Y axis max value should be greater than the min. Vour min : " +
		                                          minValue + ", your max : " + maxValue );
		m_setSecondYMaxDimension = true;
		m_setSecondYMinDimension = true;
		m_yMinSecond = minValue;
		m_yMaxSecond = maxValue;
		m_hasSecondYAxis=true;
	}

	/**
	 * Set the offset (0 to 50) of the zero point of the y axis
	 *
	 */
	protected void setYAxisMinimalPoint(int position) {
		if (position < 0 || position > 50) {
			throw new Error("The position must set between 0 and 50.");
		}
		m_yAxisZeroPoint = 150 + position;
	}

	/**
	 * Set the name/description of the x axis
	 *
	 */
	public void setXAxisDescription(String xDescription, String name) {
		m_xDescription.setData(xDescription,name);
		m_xDescription.setFontSize(4);
		m_xAxisScaleFontSizeX = 3;
		m_xAxisScaleFontSizeY = 3;
	}

	/**
	 * Set the name/description of the x axis with defining the font size of this description
	 * @param xDescription name of the x axis
	 * @param name	description of the x axis
	 * @param fontSize	the font size value between 2 and 12
	 */
	public void setXAxisDescription(String xDescription,
	                                String name,
	                                double fontSize,
	                                double scaleFontSize
	                                ) {
		m_xDescription.setData(xDescription,name);
		// The range 2..12 is inclusive. Values outside it, including NaN, which fails both
		// comparisons, fall back to 4 for the description and 3 for the scale.
		if (fontSize >= 2.0 && fontSize <= 12.0) {
			m_xDescription.setFontSize(fontSize);
		} else {
			m_xDescription.setFontSize(4.0d);
		}
		if (scaleFontSize >= 2.0 && scaleFontSize <= 12.0) {
			m_xAxisScaleFontSizeX = scaleFontSize;
			m_xAxisScaleFontSizeY = scaleFontSize;
		} else {
			m_xAxisScaleFontSizeX = 3.0d;
			m_xAxisScaleFontSizeY = 3.0d;
		}
	}

	/**
	 * Set the font size of the scale under the horizontal x axis (description and values of the axis)
	 * @param horizontalFontSize	the font size value for the values of the axis between 2 and 12
	 * @param verticalFontSize the font size value for the description of the axis between 2 and 12
	 *
	 */
	public void setXAxisFontSizeScale(double horizontalFontSize,double verticalFontSize) {
		if (horizontalFontSize >= 2.0 && horizontalFontSize <= 12.0) {
			m_xAxisScaleFontSizeX = horizontalFontSize;
		} else {
			m_xAxisScaleFontSizeX = 3.0d;
		}
		if (verticalFontSize >= 2.0 && verticalFontSize <= 12.0) {
			m_xAxisScaleFontSizeY = verticalFontSize;
		} else {
			m_xAxisScaleFontSizeY = 3.0d;
		}
	}

	/**
	 * Set the color of the x axis:
	 * xAxis 	color of the horizontal line
	 * xScale	color of the descriptions and values for the horizontal axis
	 */
	public void setXAxisColor(String xAxis, String xScale) {
		// A null or empty color leaves the current color unchanged instead of clearing it.
		if (xAxis!=null && xAxis.length()>0) {
			m_xAxisColor = xAxis;
		}
		if (xScale!=null && xScale.length()>0) {
			m_xScaleColor = xScale;
		}
	}

	public void setXAxisDataColor(String xValues) {
		if (xValues!=null && xValues.length()>0) {
			m_xValuesDefaultColor = xValues;
		}
	}

	/**
	 * Add a new scale for the x axis
	 *
	 */
	public void addXAxisScale(String xAxis) {
		addXAxisScale(xAxis, m_xAxisColor);
	}

	/**
	 * Add a new scale for the currently x axis definition
	 *
	 */
	public void addXAxisScale(String xAxis, String color ) {
		DataValueClass dvc = new DataValueClass(xAxis, color);
		// Inserting at size() appends, so the position of a scale entry is its call order. The
		// same label is registered with the chart data in the same step, which keeps both lists in
		// step.
		m_xScaleValues.add(m_xScaleValues.size(), dvc );
		m_chartData.addXAxisDefinition(xAxis);
	}

	/**
	 * Draw a line from top to the bottom
	 *
	 */
	public void drawVerticalScaleLines(boolean drawScaleLines) {
		m_drawVerticalScaleLines = drawScaleLines;
	}

	/**
	 * Set the description of the y axis
	 *
	 */
	public void setYAxisDescription(String yDescription,  String name) {
		m_yDescription.setData(yDescription,name);
		m_yDescription.setFontSize(4);
		m_yAxisScaleFontSize=3.0f;
	}

	/**
	 * Set the description of the y axis with definint the font size for the description of this axis
	 * @param yDescription	name of the y axis
	 * @param name	descrriptiption of this axis
	 * @param fontSize	the font size value between 2 and 12
	 */
	public void setYAxisDescription(String yDescription,
	                                String name,
	                                double fontSize,
	                                double scaleFontSize
	                                ) {
		m_yDescription.setData(yDescription,name);
		if (fontSize >= 2.0 && fontSize <= 12.0) {
			m_yDescription.setFontSize(fontSize);
		} else {
			m_yDescription.setFontSize(4.0d);
		}
		if (scaleFontSize >= 2.0 && scaleFontSize <= 12.0) {
			m_yAxisScaleFontSize = scaleFontSize;
		} else {
			m_yAxisScaleFontSize = 3.0f;
		}
	}

	/**
	 * Set the color of the y axis:
	 * yAxis 	color of the horizontal line
	 * yScale	color of the descriptions and values for the horizontal axis
	 */
	public void setYAxisColor(String yAxis, String yScale) {
		if (yAxis!=null && yAxis.length()>0) {
			m_yAxisColor = yAxis;
		}
		if (yScale!=null && yScale.length()>0) {
			m_yScaleColor = yScale;
		}
	}

	/**
	 * Add a new scale for the y axis
	 *
	 */
	public void addYAxisScale(double yAxis) {
		addYAxisScale(yAxis, m_yScaleColor);
		
	}

	/**
	 * Add a new scale for the y axis
	 *
	 */
	public void addYAxisScale(double yAxis, String color) {
		DataValueClass dvs= new DataValueClass("", yAxis, color);
		m_yScaleValues.add(dvs);
		// Any explicitly added scale value marks the axis scale as user-defined. Only clearChart
		// unsets the flag.
		m_setYAxisScale = true;
	}

	/**
	 * Draw a line from left to right
	 *
	 */
	public void drawYAxisScaleLines(boolean drawYAxisScaleLines) {
		m_drawYAxisScaleLines = drawYAxisScaleLines;
	}

	/**
	 * Set the description of the second y axis
	 *
	 */
	public void setSecondYAxisDescription(String yDescription,  String name) {
		m_yDescriptionSecond.setData(yDescription,name);
		m_yDescriptionSecond.setFontSize(4);
		m_yAxisScaleFontSizeSecond=3.0f;
		m_hasSecondYAxis=true;
	}

	/**
	 * Set the description of the y axis with definint the font size for the description of this axis
	 * @param yDescription	name of the y axis
	 * @param name	descrriptiption of this axis
	 * @param fontSize	the font size value between 2 and 12
	 */
	public void setSecondYAxisDescription(String yDescription,
	                                      String name,
	                                      double fontSize,
	                                      double scaleFontSize) {
		m_yDescriptionSecond.setData(yDescription,name);
		if (fontSize >= 2.0 && fontSize <= 12.0) {
			m_yDescriptionSecond.setFontSize(fontSize);
		} else {
			m_yDescriptionSecond.setFontSize(4.0d);
		}
		if (scaleFontSize >= 2.0 && scaleFontSize <= 12.0) {
			m_yAxisScaleFontSizeSecond = scaleFontSize;
		} else {
			m_yAxisScaleFontSizeSecond = 3.0f;
		}
		m_hasSecondYAxis=true;
	}

	/**
	 * Set the color of the second y axis:
	 * yAxis 	color of the horizontal line
	 * yScale	color of the descriptions and values for the horizontal axis
	 */
	public void setSecondYAxisColor(String yAxis, String yScale) {
		if (yAxis!=null && yAxis.length()>0) {
			m_yAxisColorSecond = yAxis;
		}
		if (yScale!=null && yScale.length()>0) {
			m_yScaleColorSecond = yScale;
		}
	}

	/**
	 * Add a new scale for the second y axis
	 *
	 */
	public void addSecondYAxisScale(double yAxis) {
		addSecondYAxisScale(yAxis, m_yAxisColorSecond);
		m_hasSecondYAxis=true;
	}

	/**
	 * Add a new scale for the second y axis
	 *
	 */
	public void addSecondYAxisScale(double yAxis, String color) {
		DataValueClass dvs= new DataValueClass("", yAxis, color);
		m_yScaleValuesSecond.add(dvs);
		m_setSecondYAxisScale = true;
		m_hasSecondYAxis=true;
	}

	/**
	 * Draw a line from left to right
	 *
	 */
	public void drawSecondYAxisScaleLines(boolean drawYAxisScaleLines) {
		m_drawYAxisScaleLinesSecond = drawYAxisScaleLines;
	}

	/**
	 * Add a new data description (column name)
	 *
	 * e.g.: 1.Test: "Mon","Tue","Wen"
	 *       2.Test: "Monday"
	 *       3.Test: "Monday","Tuesday"
	 *       4.Test: "Monday","Tuesday","Wen"
	 */
	public void addDataDescription(String name, String yValues) {
		DataValueClass dvc = new DataValueClass(name, 0.0, yValues);
		m_dataDescriptionArray.add(dvc);
	}
	/**
	 * Add a new data description (column name) and a used by text color
	 *
	 * e.g.: 1.Test: "Mon","Tue","Wen"
	 *       2.Test: "Monday"
	 *       3.Test: "Monday","Tuesday"
	 *       4.Test: "Monday","Tuesday","Wen"
	 */
	public void addDataDescription(String name, String yValues, int nColor) {
		DataValueClass dvc = new DataValueClass(name, yValues, nColor);
		m_dataDescriptionArray.add(dvc);
	}

	/**
	 * set the axis information in the passed data description 
	 * 
	 */
	public void setDataDescriptionYAxis(String dataDescription, boolean firstYaxis) {
		DataValueClass dvc = getDataDescription(dataDescription);
		dvc.setYAxis(firstYaxis);
	}

	/**
	 * Set the output parameters for the data description (column name)
	 *
	 */
	public void setDataDescriptionOutputTextParams(String name, CHARTTextParamsInfo params) {
		DataValueClass dvc = getDataDescription(name);
		dvc.addTextParameter(params);
	}

	/**
	 * add a data set of chart data to the chart
	 *
	 */
	public void addData(int scaleXIndex, int descriptionIndex, double data) {
		// The cast fixes which four-argument overload receives the null.
		addData(scaleXIndex, descriptionIndex, data, (CHARTAdditionalRenderInformation)null);
	}


}
