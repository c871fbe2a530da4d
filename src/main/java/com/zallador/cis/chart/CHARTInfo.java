/*
 * Holds the settings, axis scales, series descriptions and values of one chart and renders them as
 * an SVG document string, which transformChartToGraphic can then turn into JPEG, PNG or TIFF
 * bytes. Callers register x categories with addXAxisScale and series with addDataDescription, then
 * add values by index or by name; each addData also widens the running minimum and maximum for the
 * y axis its series belongs to. A getSVG...Chart or getChart call derives y bounds and ticks from
 * those extremes, writes the opening markup of one layout family, appends the shapes of each
 * series, closes the markup and rewrites the svg: prefixes into a plain SVG header. Values sit in
 * the inner ChartDataArrayClass as one map per category keyed by description text. Rendering
 * writes back into fields (bounds, ticks, report cells, extra text), so successive renders of one
 * instance do not start from the same state.
 */
package com.zallador.cis.chart;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.UniqueIdMgmt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;

/**
 * Model for describing a chart
 *
 *  Class for creation of Charts in server environment.
 *  <BR>
 *  Following charts can be created:
 *  <UL>
 *  <LI>Mixed chart</LI>
 *  <LI>  Bar chart </LI>
 *  <LI>  Bar chart (stacked)</LI>
 *  <LI>  Bar chart (stacked 100)</LI>
 *  <LI>  Bar chart (3D)</LI>
 *  <LI>  Points </LI>
 *  <LI>  Lines</LI>
 *  <LI>  Area (filled lines)</LI>
 *  <LI>  Dot Lines</LI>
 *  <LI>  Dashed Lines</LI>
 *  <LI>  Pie chart </LI>
 *  <LI>  Pie 2 charts </LI>
 *  <LI>  Exploded Pie chart</LI>
 *  <LI>  Pie 2 charts (exploded)</LI>
 *  </UL> 
 * <p>
 * Builds the SVG for a chart type 1. createChartType1Body opens the flipped chart group and leaves
 * it open; createChartType1BodyEnd closes it and the svg element, so the two must be called as a
 * pair, in that order.
 * <p>
 * Holds the layout settings of a chart and writes the opening and closing SVG markup of a 2D
 * layout (type 2) and a 3D layout (type 1). Colours, title and descriptions are inserted into the
 * markup as they are, without escaping.
 * <p>
 * Builds the SVG markup for a chart. createChartGaugeBody opens the document, a createXxxData
 * method adds the bars, and createChartGaugeBodyEnd closes it.
 * <p>
 * Holds the scaling settings, pack descriptions and values of one chart, and writes them as SVG
 * fragments into a caller's buffer.
 * <p>
 * This class builds SVG markup for line and pie charts from m_chartData. Series are indexed by the
 * position of their description in m_dataDescriptionArray, and x positions by m_xScaleValues.
 *
 * @see CHARTInfoReferenceLine
 * @see CHARTAdditionalRenderInformation
 */
public class CHARTInfo
{
	/**
	 * Values for the firstYaxis argument of setDataDescriptionYAxis: true keeps a series on the
	 * left axis, false scales it against the second axis, which createChartType1Body draws at the
	 * right end of the plot when m_hasSecondYAxis is set.
	 */
	public static final boolean FIRSTYAXIS = true;
	public static final boolean SECONDYAXIS = false;
	
	/**
	 * Per-series chart type codes, stored in DataValueClass by addDataDescription(String, String,
	 * int). createMixedChart divides them by ten to pick a layout family, so 10 to 15 share the
	 * axis layout of group 1 and may be mixed there, while 20 to 23 select the pie layout;
	 * buildIconForLegend also switches on these codes to choose a legend marker.
	 */
	public static final int BARCHART=10;
	public static final int LINECHART=11;
	public static final int AREACHART=12;
	public static final int POINTCHART=13;
	public static final int DOTLINECHART=14;
	public static final int DASHEDLINECHART=15;

	/**
	 * Pie variants: the plain ones read only the first category, the "2" variants add up every
	 * category of every series, and the exploded ones move each slice 100 units out along its
	 * middle angle and use a radius of 400 instead of 500.
	 */
	public static final int PIECHART=20;
	public static final int EXPLODEDPIECHART=21;
	public static final int PIE2CHART=22;
	public static final int EXPLODEDPIE2CHART=23;

	/**
	 * Group 3 in createMixedChart, which draws all series as 3D bars scaled against the first axis
	 * through create3DBarChartData.
	 */
	public static final int BARCHART3D=30;
	
	/**
	 * Groups 4 and 5 in createMixedChart: 40 stacks the first-axis series of each category into
	 * one column, 50 stacks each series' share of the category total on a fixed 0 to 100 axis.
	 */
	public static final int STACKEDBARCHART=40;
	public static final int STACKED100BARCHART=50;
	
	/**
	 * Format codes understood by transformChartToGraphic; createSVGImage returns null for any
	 * other value instead of throwing, while a failure during transcoding surfaces as
	 * DelegateError.
	 */
	public static final int CREATEJPEGIMAGE=1;
	public static final int CREATEPNGIMAGE=2;
	public static final int CREATETIFFIMAGE=3;

	/**
	 * Accepted legend positions. setLegendData compares its argument with these case-insensitively
	 * and stores the caller's own spelling, and the body builders test the field with
	 * equalsIgnoreCase, so "bottom" and "BOTTOM" lay out the same.
	 */
	public static final String SETLEGENDBOTTOM = "BOTTOM";
	public static final String SETLEGENDLEFT = "LEFT";
	public static final String SETLEGENDRIGHT = "RIGHT";
	public static final String SETLEGENDTOP = "TOP";

	/**
	 * Values for printReportData's yAxisPosition. BOTTOM puts the report table directly under the
	 * x axis and drops the x labels, since the table's first row shows them. Any other value
	 * places the table in a band above the top of the y axis; TOP also moves the chart down by the
	 * table height to make that band free.
	 */
	public static final int REPORTDATA_PRINT_TOP = 1;
	public static final int REPORTDATA_PRINT_BOTTOM = 2;

	/**
	 * Values for printReportData's legendPosition. NO_LEGEND makes buildReportLegend return at
	 * once, LEFT draws the legend column at minus m_reportDataLegendWidth, and every other value
	 * draws it at m_xAxisWidth, to the right of the table.
	 */
	public static final int REPORTDATA_PRINT_NO_LEGEND = 0;
	public static final int REPORTDATA_PRINT_LEGEND_LEFT = 1;
	public static final int REPORTDATA_PRINT_LEGEND_RIGHT = 2;

	/**
	 * Title alignment codes. Every body builder checks only for CENTER and RIGHT, so any other
	 * number lays the title out like LEFT, starting 50 units in from the left edge of the viewBox.
	 */
	public static final int TITLE_ALIGN_LEFT = 0;
	public static final int TITLE_ALIGN_CENTER = 1;
	public static final int TITLE_ALIGN_RIGHT = 2;

	public static final int VALUE_FIRSTYAXIS = 1;
	public static final int VALUE_SECONDYAXIS = 2;

	public static final int VALUE_FROM_AXIS = 1;
	public static final int VALUE_FROM_CHART = 2;
	public static final int VALUE_FROM_REPORT = 3;

	/**
	 * Legend layouts for arrangeLegendData. Only ONE_COLUMN is tested by name: it stacks the
	 * series entries in one column and sizes the reserved height by the series count, while any
	 * other value, MORE_COLUMNS by default, fills columns of four entries and reserves a fixed 70
	 * times m_legendDataSize.
	 */
	public static final int LEGEND_ARRANGE_ONE_COLUMN = 1;
	public static final int LEGEND_ARRANGE_MORE_COLUMNS = 2;

	/**
	 * Values of the svg element's width and height attributes. setSVGDimension stores a size that
	 * carries a unit as given and turns a bare number into millimetres through m_pixelFaktor; the
	 * viewBox is computed separately, and preserveAspectRatio none stretches it to these sizes.
	 */
	protected String m_width, m_height;
	
	/**
	 * Fill of the innermost of the three background rectangles each body builder draws; clearChart
	 * resets it to white.
	 */
	protected String m_backgroundColor = "white";
	/**
	 * Raw markup that setBackground appends as it is when not empty; both the initializer and
	 * clearChart set it to the empty string.
	 */
	private String m_userBackground = "";

	/**
	 * Factor from pixels to millimetres, applied by setSVGDimension to unitless sizes and handed
	 * to SVG2MAPTranslator for hotspot maps. The initializer sets 0.264 before any constructor
	 * body runs, so the sizes parsed in the two-argument constructor already use it.
	 */
	protected float m_pixelFaktor;

	// first y scale
	protected boolean m_setYMinDimension, m_setYMaxDimension, m_setYAxisScale;
	/**
	 * Bounds of the first y axis in data units. calculateYValue maps m_yMin to 0 and m_yMax to the
	 * range it is given, 1000 in every chart body, and the min and max setters compare a new value
	 * against the bound currently stored here.
	 */
	protected double m_yMin, m_yMax;
	/**
	 * Fraction digits for numbers of the first axis. The value -1 means not chosen;
	 * checkYAxisScale then derives it from its tick step, so a step of 0.05 gives 2 and a step of
	 * 5 gives 0, and formatOutputValue passes it to NumberFormat as both minimum and maximum.
	 */
	protected int m_decimalDiggitsFirstScale;
	/**
	 * Optional formatter; when set, formatOutputValue hands every number to it, for either axis,
	 * with 1 or 2 as the axis number, and the digit fields are then not consulted.
	 */
	IChartOutputFormatter m_yAxisFormatter;
	/**
	 * Running extremes of first-axis values, widened by checkMinMaxDataValue on each addData.
	 * Starting at negative infinity and Double.MAX_VALUE lets the first value replace both;
	 * checkYAxisScale rounds them into m_yMin and m_yMax unless the caller fixed both bounds.
	 */
	protected double m_dataMax, m_dataMin;
	/**
	 * y coordinate, inside the flipped chart group, of the level from which values are measured;
	 * it starts at 150, the height of the x axis line, and plotted points sit at this plus
	 * calculateYValue. setYAxisMinimalPoint raises it by 0 to 50.
	 */
	private int m_yAxisZeroPoint;
	/**
	 * Title text and colour of the first y axis; the body builders draw the rotated title only
	 * when neither is empty.
	 */
	protected DataValueClass m_yDescription;
	/**
	 * m_yAxisColor colours the vertical axis line; m_yScaleColor is the tick colour
	 * addYAxisScale(double) uses, and an empty m_yScaleColor suppresses the horizontal grid lines.
	 */
	protected String m_yAxisColor, m_yScaleColor;
	/**
	 * Tick entries of the first axis, each a DataValueClass with a value and a colour. They are
	 * either added by the caller, which sets m_setYAxisScale, or generated by checkYAxisScale;
	 * generation goes through addYAxisScale and sets that flag too, so later renders reuse the
	 * same ticks.
	 */
	protected ArrayList m_yScaleValues;
	/**
	 * Scale factor for the tick label text of the first axis; the labels sit in groups scaled by
	 * it in x and by its negative in y, so the text stays upright inside the flipped chart group.
	 */
	protected double m_yAxisScaleFontSize;
	/**
	 * When true, each first-axis tick also gets a one-unit horizontal grid line from the y axis to
	 * the right end of the plot, in the tick's colour.
	 */
	boolean m_drawYAxisScaleLines;

	// second y scale
	protected boolean m_hasSecondYAxis;
	/**
	 * Same roles as the first-axis flags. Every setter and tick method of the second axis also
	 * sets m_hasSecondYAxis, which widens the axis viewBox by 150, draws the right axis with its
	 * ticks, and makes the bar, line, area, point, dot-line and dashed-line renders compute a
	 * second scale.
	 */
	protected boolean m_setSecondYMinDimension, m_setSecondYMaxDimension, m_setSecondYAxisScale;
	/**
	 * Second-axis bounds, initialised to 0 and 1000 and reset to 0 and 1 by clearChart;
	 * calculateYValue uses them when called with firstYAxis false.
	 */
	protected double m_yMinSecond, m_yMaxSecond;
	/**
	 * Fraction digits for second-axis numbers, derived by checkSecondYAxisScale while negative, in
	 * the same way as the first-axis field.
	 */
	protected int m_decimalDiggitsSecondScale;
	IChartOutputFormatter m_yAxisFormatterSecond;
	/**
	 * Running extremes of second-axis values, widened only by values whose series is marked for
	 * the second axis at the moment addData runs.
	 */
	protected double m_dataMaxSecond, m_dataMinSecond;
	/**
	 * Title text and colour of the second y axis, drawn rotated to the right of the plot when both
	 * are non-empty and m_hasSecondYAxis is set.
	 */
	protected DataValueClass m_yDescriptionSecond;
	protected String m_yAxisColorSecond, m_yScaleColorSecond;
	/**
	 * Tick entries of the second axis, filled by addSecondYAxisScale or by checkSecondYAxisScale,
	 * and drawn with left-aligned labels beside the right axis.
	 */
	protected ArrayList m_yScaleValuesSecond;
	/**
	 * Tick label scale for the second axis; labels of reference lines that belong to the second
	 * axis use it as well.
	 */
	protected double m_yAxisScaleFontSizeSecond;
	/**
	 * When true, each second-axis tick gets a horizontal grid line across the plot; drawing it
	 * also requires a non-empty m_yScaleColor.
	 */
	boolean m_drawYAxisScaleLinesSecond;

	// x axis
	protected DataValueClass m_xDescription;
	/**
	 * m_xAxisColor colours the x axis line and is the label colour addXAxisScale(String) uses;
	 * m_xScaleColor is only tested for being empty, which suppresses vertical grid lines;
	 * m_xValuesDefaultColor is the value colour addData(String, String, double) falls back to when
	 * no description has the given name.
	 */
	protected String m_xAxisColor, m_xScaleColor, m_xValuesDefaultColor;
	/**
	 * Ordered x categories. addXAxisScale appends to this list and to the value store together, so
	 * an index here is both the xAxisIndex of addData and the slot in ChartDataArrayClass; the
	 * body builders divide the plot width by its size to get the category step.
	 */
	private ArrayList m_xScaleValues;
	/**
	 * Scale factors for x label text, horizontal and vertical; the vertical one also sets how far
	 * rotated labels move toward the axis, to 150 minus 12 times it.
	 */
	protected double m_xAxisScaleFontSizeX, m_xAxisScaleFontSizeY;
	/**
	 * When true, each category gets a thin vertical grid line through its centre from y 150 to
	 * 1225, in the label's colour.
	 */
	boolean m_drawVerticalScaleLines;
	/**
	 * Plot width in viewBox units, 1000 by default. setWidthHeightRelation sets it to 1000 times
	 * the aspect ratio, so 2 by 1 gives 2000; the axis viewBox is this plus 300, and the category
	 * step is this divided by the category count.
	 */
	double m_xAxisWidth;
	/**
	 * Rotation of x labels in degrees, -90 to 90; a positive angle anchors text at its start and a
	 * negative one at its end, and both lift the text toward the axis.
	 */
	double m_rotateXAxisScale;
	/**
	 * Extra viewBox height kept below the plot for rotated x labels when the report table is not
	 * at the bottom; the x axis title moves down by the same amount. The Java default of 0 applies
	 * until rotateXAxisScaleText sets it.
	 */
	double m_xAxisScaleHeight;

	// data description and data
	private ArrayList m_dataDescriptionArray;
	/**
	 * Value store: for each category, a map from description text to the value, its colour and its
	 * optional render information.
	 */
	private ChartDataArrayClass m_chartData;

	// legend
	protected String m_legendPosition;
	/**
	 * Whether the body builders reserve room for the legend and draw it.
	 */
	protected boolean m_legendPrint;
	/**
	 * Legend scale from 1 to 8: buildLegend scales its entries by this over 4, and
	 * calculateLegendHeight reserves height in proportion to it.
	 */
	double m_legendDataSize;
	int m_arrangeLegendData;
	/**
	 * Depth direction of 3D bars in radians. Its cosine and sine times 1000 give the oblique axis
	 * offset; the default of PI/6 gives about 866 across and 500 up.
	 */
	private double m_3DViewAngle;
	/**
	 * Bar width as a fraction, 0.1 to 0.9, of the 3D category spacing and of the per-series depth
	 * step; with 4 categories the spacing is 1000 over 5, 200, and the default 0.5 gives bars 100
	 * wide.
	 */
	private double m_set3DBarWidth;
	/**
	 * Extra viewBox width to the right of the 3D chart, added to its computed width.
	 */
	private double m_3DSpaceBesideChartRight;

	// points and lines
	protected double m_lineWidth;
	/**
	 * Radius of point-chart circles and of the dots of dot-line charts.
	 */
	protected double m_pointRadius;

	/**
	 * SVG fragments from CHARTTextParamsInfo.getSVGText collected while series are drawn.
	 * createChartType1BodyEnd appends them before closing the chart group; only clearChart empties
	 * this buffer, so rendering the same instance twice includes the first render's fragments
	 * again.
	 */
	private StringBuffer m_additionalRenderText;
	/** This id is for identifieng, which chart value should be print to the chart */
	protected final String ChartValuePrint = "ChartValueID";
	/** This id is for setting the color of the chart value */
	protected final String ChartValueColor = "ChartColorID";

	/**
	 * Colour passed to showValue for the mouse-over value text; setChartValueTooltipColor sets it.
	 */
	String m_chartValuePrintColor;
	/**
	 * Scale of the mouse-over value text element, 1 to 6 through its setter; the 3D body adds 2 to
	 * it.
	 */
	double m_chartValueFontsize;

	/**
	 * When set, the axis and gauge bodies draw a 4-wide frame around the plot area, from x 150 to
	 * 150 plus the chart width and from y 150 to 1225.
	 */
	boolean m_drawRectangleAroundChart;
	String m_colorForRectangleAroundChart;

	/**
	 * Switch for the table of values drawn under or above the chart by createChartType1BodyEnd and
	 * createChartGaugeBodyEnd.
	 */
	boolean m_printReportData;
	/**
	 * Text scale of report cells; the vertical one also sets the row height, 18 times it, so 3
	 * gives rows 54 units high.
	 */
	double m_reportDataFontSizeX, m_reportDataFontSizeY;
	/**
	 * REPORTDATA_PRINT_BOTTOM or another value; it decides where the table goes and whether x
	 * labels are drawn.
	 */
	int m_reportDataOutputPosition;
	/**
	 * Where the legend column of the report table goes, one of the REPORTDATA_PRINT_* legend
	 * constants.
	 */
	int m_reportDataLegendPosition;
	/**
	 * Width of the report legend column; a negative value makes createChartType1Body set it to two
	 * category steps and store that, so later renders keep the derived width.
	 */
	double m_reportDataLegendWidth;

	/**
	 * Title switch, followed by title text, scale, alignment and colour. The title band is 18
	 * times the scale high, so the default of 4 reserves 72 units.
	 */
	boolean m_printTitle;
	String m_chartTitle;
	double m_chartTitleFontSize;
	int m_chartTitleAlign;
	String m_chartTitleColor;

	/**
	 * Reference lines by orientation. Each add method also copies a line into the top legend list
	 * when getPrintLegend returns 1 and into the bottom list when it returns 2, and buildLegend
	 * lists those before and after the series.
	 */
	private ArrayList m_referencelLineHorizontalArray;
	private ArrayList m_referencelLineVerticalArray;
	private ArrayList m_referencelLineLegendTopArray;
	private ArrayList m_referencelLineLegendBottomArray;

	static final private int SVG_DEFAULT_FONT_HEIGHT = 11;
	static final private int MAX_CHART_HEIGHT = 1075;

	/**
	 * Session buffer key of the last JPEG stored by transformChartToGraphicWithHotspots, kept so
	 * the next call can remove it; empty until the first call.
	 */
	private String m_jpegSessionBufferName;

	/**
	 * Report table cells in row-major order: the body adds one cell per visible x label, then each
	 * series' data method adds cells for its categories. getReportTable reads cell yIndex times
	 * the category count plus xIndex, so rows line up while each series adds one cell per
	 * category.
	 */
	private Vector m_reportData;
	/**
	 * Plot width stored by the below-chart pass of buildReferenceLinesHorizontal and read by the
	 * above-chart pass, which receives -1 instead of a width.
	 */
	private double m_lastChartWidth;

	// default values, shared by all constructors
	{
		// Runs before the body of both constructors, so these are the starting values that
		// CHARTInfo(String, String) then overrides for the size.
		m_width = "100%";
		m_height = "100%";
		m_backgroundColor = "white";
		m_userBackground = "";

		m_pixelFaktor = 0.264f;

		m_setYMinDimension = false;
		m_setYMaxDimension = false;
		m_setYAxisScale = false;
		m_yMin = 0;
		// Starting bounds 0 to 1000; clearChart sets 0 to 1 instead. Unless the caller fixes both
		// bounds, checkYAxisScale replaces them on render, and until then they are what the min
		// and max setters check against.
		m_yMax = 1000;
		m_decimalDiggitsFirstScale = -1; 
		// Start values chosen so the first checkMinMaxDataValue call replaces both extremes.
		m_dataMax = Double.NEGATIVE_INFINITY;
		m_dataMin = Double.MAX_VALUE;
		// Same height as the x axis line drawn by the chart bodies.
		m_yAxisZeroPoint = 150;
		// Empty description and colour, so no axis title is drawn until setYAxisDescription is
		// called.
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

		// Position used when setLegendData(boolean) enables the legend without naming one.
		m_legendPosition = "top";
		m_legendPrint = false;
		m_legendDataSize = 4;
		// Column layout with four entries per column.
		m_arrangeLegendData = LEGEND_ARRANGE_MORE_COLUMNS;
		
		m_3DViewAngle = 0.5235987755982988d; // PI / 6
		m_set3DBarWidth = 0.5;
		m_3DSpaceBesideChartRight=0;
		
		m_lineWidth = 3.0d;
		m_pointRadius = 10.0d;

		// This buffer object is kept for the life of the instance; clearChart empties it in place.
		m_additionalRenderText = new StringBuffer();

		m_chartValuePrintColor = "gray";
		m_chartValueFontsize = 3;

		m_drawRectangleAroundChart = false;
		m_colorForRectangleAroundChart = "black";
		
		m_printReportData = false;
		m_reportDataFontSizeX = 3;
		m_reportDataFontSizeY = 3;
		m_reportDataLegendPosition = CHARTInfo.REPORTDATA_PRINT_NO_LEGEND;
		// Negative marks the report legend width as not set, to be derived from the category step.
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

		// Cleared at the start of every axis and gauge body and refilled during that render.
		m_reportData = new Vector();

		m_lastChartWidth = 0.0d;
	}

	/**
	 * Keeps the initializer defaults, including a size of 100% by 100%.
	 */
	public CHARTInfo() {
	}

	/**
	 * Constructor with width and hight of a chart
	 */
	public CHARTInfo(String width, String height) {
		// Each size goes through setSVGDimension: "12cm" is kept as given, while "400" becomes 400
		// times 0.264, about 105.6mm.
		setSVGDimension(width, true );
		setSVGDimension(height, false);
	}

	/**
	 * Clear the model of the chart
	 */
	public void clearChart() {
		// Same as clearChart(String, String) with a 10cm square.
		clearChart("10cm", "10cm");
	}
	/**
	 * Clear the model of the chart
	 */
	public void clearChart(String width, String height) {
		// Resets categories, series, values, tick lists, colours, bounds, running extremes, digit
		// settings, formatters, legend switch, report switch, title text and reference lines. The
		// legend position, m_printTitle, line width, point radius, 3D angle and bar width, report
		// font sizes and positions, axis titles with their font sizes, the y zero point and
		// m_xAxisScaleHeight keep their values.
		setSVGDimension(width, true);
		setSVGDimension(height, false);
		//set the names and value back to null
		m_chartData.clear();
		// Categories and the per-category value maps, cleared just before, are emptied together,
		// which keeps their indexes aligned for the next addXAxisScale.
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
		// Bounds reset to 0 and 1 here, not the initializer's 0 and 1000; with both fixed flags
		// cleared, the next render derives them from the data again.
		m_yMax = 1;
		// Running extremes back to their start values, so only values added after the reset decide
		// the derived range.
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

		// Empties the extra-text buffer in place, keeping the same StringBuffer object.
		if (m_additionalRenderText.length()>0) {
			m_additionalRenderText.delete(0, m_additionalRenderText.length());
		}
		 
		m_drawVerticalScaleLines = true;

		m_printReportData = false;
		// Negative again, so the report legend width is derived anew on the next render.
		m_reportDataLegendWidth = -1.0;

		// Only the title text is emptied; m_printTitle keeps its value.
		m_chartTitle = "";
		m_chartTitleFontSize = 4.0;
		m_chartTitleAlign = CHARTInfo.TITLE_ALIGN_LEFT;
		m_chartTitleColor = "#000000";

		m_3DSpaceBesideChartRight=0;
		
		// Reference lines are removed from the drawing lists and from both legend lists.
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
		// Example: width 16 and height 9 give 1000 times 16 over 9, about 1777.8, so the plot
		// grows wider while its height stays 1075 units.
		m_xAxisWidth = width / height*1000;	
	}

	/**
	 * This method will be used for convert a pixel value to a SVG unit
	 */
	public void setFactorForTransformPixel2SVG(float pixelFactor) {
		// Affects sizes parsed afterwards by setSVGDimension and the hotspot map; sizes already
		// stored keep their millimetre values.
		m_pixelFaktor = pixelFactor;
	}

	public void setBackgroundColor(String color) {
		// Inserted into the background rectangle's style as it is, so it may be a colour name or a
		// hex value.
		m_backgroundColor = color;
	}

	/**
	 * Draw a rectange around the chart
	 * @param draw true if the rectange should be draw
	 */
	public void drawRectangleAroundChart(boolean draw, String color) {
		// The colour is stored even when draw is false and is used only when a frame is drawn.
		m_drawRectangleAroundChart = draw;
		m_colorForRectangleAroundChart = color;
	}

	/**
	 * Set a formatter object, which formats the numbers of the first y axis
	 */
	public void setYAxisOutputFormatter(IChartOutputFormatter formatter) {
		// Replaces any earlier formatter; null returns formatOutputValue to NumberFormat output.
		m_yAxisFormatter = formatter;
	}

	public void setYAxisDecimalDiggits(int decimalDiggits) {
		// A negative value hands the digit count back to checkYAxisScale, which derives it only
		// while the field is negative; NumberFormat treats a negative count as zero.
		m_decimalDiggitsFirstScale = decimalDiggits;
	}

	/**
	 * Set the minimal dimension of the y axis
	 *
	 */
	public void setYAxisMinDimension(double minValue) {
		// Checked against the max currently stored, not the data: on a fresh instance the max is
		// 1000, so setYAxisMinDimension(2000) throws, while calling setYAxisMaxDimension(5000)
		// first lets it pass. Fixing only one bound leaves the other to checkYAxisScale.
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
		// Mirror of the min setter: the new max is checked against the stored min, which is 0
		// until changed, so a negative max throws on a fresh instance.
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
		// Sets both bounds and both fixed flags, so checkYAxisScale keeps them and only derives
		// ticks. Equal bounds pass the check; calculateYValue then maps every value to 0.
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
		// A negative value hands the choice back to checkSecondYAxisScale.
		m_decimalDiggitsSecondScale = decimalDiggits;
	}
	/**
	 * Set the minimal dimension of the second y axis
	 *
	 */
	public void setSecondYAxisMinDimension(double minValue) {
		// Same check as the first-axis min setter, against the second axis's stored max, which
		// starts at 1000; it also marks the chart as having a second axis.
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
		// Checked against the stored second-axis min; also turns the second axis on.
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
		// Fixes both second-axis bounds so checkSecondYAxisScale only derives ticks, and turns the
		// second axis on.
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
		// Position 20 gives a zero point of 170, so every bar, line and point rises 20 units above
		// the x axis line drawn at 150; values outside 0 to 50 throw an Error.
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
		// Also resets the title scale to 4 and both x label scales to 3, discarding earlier font
		// settings.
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
		// Out-of-range sizes fall back to the defaults, 4 for the title and 3 for labels, instead
		// of throwing.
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
		// Each value is checked on its own, so one out-of-range size resets only that scale to 3.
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
		// Null or empty arguments leave the current colour as it is, so this setter cannot clear a
		// colour.
		if (xAxis!=null && xAxis.length()>0) {
			m_xAxisColor = xAxis;
		}
		if (xScale!=null && xScale.length()>0) {
			m_xScaleColor = xScale;
		}
	}

	public void setXAxisDataColor(String xValues) {
		// Ignored when null or empty, like the other colour setters.
		if (xValues!=null && xValues.length()>0) {
			m_xValuesDefaultColor = xValues;
		}
	}

	/**
	 * Add a new scale for the x axis
	 *
	 */
	public void addXAxisScale(String xAxis) {
		// The label colour is m_xAxisColor at the time of this call, so later setXAxisColor calls
		// do not recolour it.
		addXAxisScale(xAxis, m_xAxisColor);
	}

	/**
	 * Add a new scale for the currently x axis definition
	 *
	 */
	public void addXAxisScale(String xAxis, String color ) {
		// Appends the label and registers an empty value map under the same index. The label
		// colour "backgroundcolor", in any letter case, hides the label and its grid line and
		// leaves it out of the report row. Adding the same label twice creates two categories, and
		// lookups by label then find the later one.
		DataValueClass dvc = new DataValueClass(xAxis, color);
		m_xScaleValues.add(m_xScaleValues.size(), dvc );
		m_chartData.addXAxisDefinition(xAxis);
	}

	/**
	 * Draw a line from top to the bottom
	 *
	 */
	public void drawVerticalScaleLines(boolean drawScaleLines) {
		// Switches the vertical grid line through each category centre.
		m_drawVerticalScaleLines = drawScaleLines;
	}

	/**
	 * Set the description of the y axis
	 *
	 */
	public void setYAxisDescription(String yDescription,  String name) {
		// Also resets the title scale to 4 and the tick label scale to 3.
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
		// Out-of-range sizes fall back to 4 for the title and 3 for tick labels.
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
		// Empty or null arguments keep the current colours.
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
		// Uses m_yScaleColor at the time of the call as the tick colour.
		addYAxisScale(yAxis, m_yScaleColor);
		
	}

	/**
	 * Add a new scale for the y axis
	 *
	 */
	public void addYAxisScale(double yAxis, String color) {
		// The tick has an empty description; only its value and colour are used. Adding any tick
		// sets m_setYAxisScale, which stops checkYAxisScale from generating ticks, so the axis
		// then shows only ticks added this way.
		DataValueClass dvs= new DataValueClass("", yAxis, color);
		m_yScaleValues.add(dvs);
		m_setYAxisScale = true;
	}

	/**
	 * Draw a line from left to right
	 *
	 */
	public void drawYAxisScaleLines(boolean drawYAxisScaleLines) {
		// Switches the horizontal grid line drawn at each first-axis tick.
		m_drawYAxisScaleLines = drawYAxisScaleLines;
	}

	/**
	 * Set the description of the second y axis
	 *
	 */
	public void setSecondYAxisDescription(String yDescription,  String name) {
		// Also turns the second axis on, with title scale 4 and tick scale 3.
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
		// Same range checks as the first-axis version; also turns the second axis on.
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
		// Empty or null arguments keep the current second-axis colours.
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
		// Uses m_yScaleColorSecond at call time as the tick colour.
		addSecondYAxisScale(yAxis, m_yScaleColorSecond);
		m_hasSecondYAxis=true;
	}

	/**
	 * Add a new scale for the second y axis
	 *
	 */
	public void addSecondYAxisScale(double yAxis, String color) {
		// Like addYAxisScale, this stops automatic tick generation for the second axis and turns
		// the axis on.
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
		// Grid lines at second-axis ticks also need a non-empty m_yScaleColor.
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
		// The second argument becomes the series colour; the chart type stays BARCHART and the
		// value 0, so getChart draws such a series as bars. Descriptions must exist before values
		// that refer to them by index, or addData throws.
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
		// The String argument becomes the colour and the int argument the chart type code, through
		// the (String, String, int) constructor; getChart groups series by that code divided by
		// ten.
		DataValueClass dvc = new DataValueClass(name, yValues, nColor);
		m_dataDescriptionArray.add(dvc);
	}

	/**
	 * set the axis information in the passed data description 
	 * 
	 */
	public void setDataDescriptionYAxis(String dataDescription, boolean firstYaxis) {
		// Needs to run before the series' values are added, since addData records each value's
		// extremes for the axis marked at that moment. A name that matches no description makes
		// getDataDescription return null, and this line then throws a NullPointerException.
		DataValueClass dvc = getDataDescription(dataDescription);
		dvc.setYAxis(firstYaxis);
	}

	/**
	 * Set the output parameters for the data description (column name)
	 *
	 */
	public void setDataDescriptionOutputTextParams(String name, CHARTTextParamsInfo params) {
		// The parameters are used by the line, area, point, dot-line, dashed-line and baseline bar
		// methods, and only for values added with CHARTAdditionalRenderInformation. A name without
		// a match throws a NullPointerException here.
		DataValueClass dvc = getDataDescription(name);
		dvc.addTextParameter(params);
	}

	/**
	 * add a data set of chart data to the chart
	 *
	 */
	public void addData(int scaleXIndex, int descriptionIndex, double data) {
		// Delegates with no render information; the colour then comes from the description.
		addData(scaleXIndex, descriptionIndex, data, (CHARTAdditionalRenderInformation)null);
	}

	/**
	 * Adds a value for the addDataDescription at given x Axis index.
	 * <br>
	 * <B>NOTE: </B>The main advantage compared to addData(String,String,double) is 
	 * that it ability get a color from addDataDescription. addData(String,String,double) need a
	 * color for each value.<br>
	 * dataDescriptionIndex = Index from addDataDescription (0 to n).<br> 	
	 * 
	 * @param xAxisIndex - Index for x axis (0 to n)
	 * @param dataDescriptionIndex - Index for data description
	 * @param value - Value
     * @param addtionalRenderInformation - e.g. tooltip Information for 'double' value
	 */
	public void addData(int xAxisIndex, int dataDescriptionIndex, double value, CHARTAdditionalRenderInformation addtionalRenderInformation) {
		// Validates both indexes, then stores the value under the description text at the category
		// index with the description's colour; ChartDataArrayClass.addData also updates the
		// running extremes for the series' axis. A second value for the same category and series
		// replaces the first.
		String color="";
		// Check xAxisIndex
		if ((xAxisIndex >= m_xScaleValues.size()) || (xAxisIndex < 0)) {
			// An index outside the categories throws an Error naming the valid range, or, when no
			// categories exist yet, one asking for addXAxisScale first.
			if (m_xScaleValues.size() > 0) {
				throw new Error("CHARTInfo addData(): xAxisIndex is out of range. Min index = 0, max index = " + (m_xScaleValues.size() - 1) + ".");
			}
			throw new Error("CHARTInfo addData(): No x axis scale values set. Do this by 'addXAxisScale'.");
		}
		// Check dataDescriptionIndex
		if ((dataDescriptionIndex >= m_dataDescriptionArray.size()) || (dataDescriptionIndex < 0)) {
			// Same two messages for the series index, checked only after the category index has
			// passed.
			if (m_dataDescriptionArray.size() > 0) {
				throw new Error("CHARTInfo addData(): dataDescriptionIndex is out of range. Min index = 0, max index = " + (m_dataDescriptionArray.size() - 1) + ".");
			}
			throw new Error("CHARTInfo addData(): No data description set. Do this by 'addDataDescription'.");
		}
		
		// Get description name
		DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(dataDescriptionIndex);
		if (dataDescription==null){
            // add nothing
            return;
		}
		// getDescription returns the XML-converted text, the same form getData looks values up by.
		String dataDescriptionName=dataDescription.getDescription();
		
		// get color
		color = dataDescription.getColor();
		
		m_chartData.addData(xAxisIndex, dataDescriptionName, value, color, addtionalRenderInformation);
	}
	/**
	 * Adds a value with its colour for the addDataDescription at given x Axis index.
	 * <br>
	 * dataDescriptionIndex = Index from addDataDescription (0 to n).<br> 	
	 * 
	 * @param xAxisIndex - Index for x axis (0 to n)
	 * @param dataDescriptionIndex - Index for data description
	 * @param value - Value
	 * @param color - Color for value
	 */
	public void addData(int xAxisIndex, int dataDescriptionIndex, double value, String color) {
		// Delegates with no render information.
		addData(xAxisIndex, dataDescriptionIndex, value, color,null);
	}

	/**
	 * Adds a value with its colour for the addDataDescription at given x Axis index.
	 * <br>
	 * dataDescriptionIndex = Index from addDataDescription (0 to n).<br> 	
	 * 
	 * @param xAxisIndex - Index for x axis (0 to n)
	 * @param dataDescriptionIndex - Index for data description
	 * @param value - Value
	 * @param color - Color for value
     * @param addtionalRenderInformation - e.g. tooltip Information for 'double' value
	 */
	public void addData(int xAxisIndex, int dataDescriptionIndex, double value, String color, CHARTAdditionalRenderInformation addtionalRenderInformation) {

		// Check xAxisIndex
		if ((xAxisIndex >= m_xScaleValues.size()) || (xAxisIndex < 0)) {
			// Same validation as the colour-from-description variant; only the colour source
			// differs.
			if (m_xScaleValues.size() > 0) {
				throw new Error("CHARTInfo addData(): xAxisIndex is out of range. Min index = 0, max index = " + (m_xScaleValues.size() - 1) + ".");
			}
			throw new Error("CHARTInfo addData(): No x axis scale values set. Do this by 'addXAxisScale'.");
		}
		// Check dataDescriptionIndex
		if ((dataDescriptionIndex >= m_dataDescriptionArray.size()) || (dataDescriptionIndex < 0)) {
			if (m_dataDescriptionArray.size() > 0) {
				throw new Error("CHARTInfo addData(): dataDescriptionIndex is out of range. Min index = 0, max index = " + (m_dataDescriptionArray.size() - 1) + ".");
			}
			throw new Error("CHARTInfo addData(): No data description set. Do this by 'addDataDescription'.");
		}
		
		// Get description name
		DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(dataDescriptionIndex);
		if (dataDescription==null){
            // add nothing
            return;
		}
		String dataDescriptionName=dataDescription.getDescription();

		// Add data
		m_chartData.addData(xAxisIndex, dataDescriptionName, value, color, addtionalRenderInformation);
	}

	/**
	 * Adds a data value for the addDataDescription at the given x-axis string value.
	 * The color is taken from addDataDescription.
	 * <br>
	 * @param xAxisValue - x-axis value
	 * @param dataDescriptionName - the name of the data description 
	 * @param value - Value of the data
	 */
	public void addData(String xAxisValue, String dataDescriptionName, double value) {
		// Delegates with no render information.
		addData(xAxisValue, dataDescriptionName, value, (CHARTAdditionalRenderInformation) null);
	}

	/**
	 * Adds a data value for the addDataDescription at the given x-axis string value.
	 * The color is taken from addDataDescription.
	 * <br>
	 * @param xAxisValue - x-axis value
	 * @param dataDescriptionName - the name of the data description 
	 * @param value - Value of the data
     * @param addtionalRenderInformation - e.g. tooltip Information for 'double' value
	 */
	public void addData(String xAxisValue, String dataDescriptionName, double value, CHARTAdditionalRenderInformation addtionalRenderInformation) {
		// Looks up the colour by name and falls back to m_xValuesDefaultColor; the name is
		// compared with the XML-converted description. An x label that is not yet a category is
		// appended as a new one by ChartDataArrayClass.addData.
		String color=m_xValuesDefaultColor;

		// get color
		for (int i=0;i<m_dataDescriptionArray.size();i++){
			DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(i);
			if (dataDescription==null){
				continue;
			}
			// The first description with this text wins.
			if (dataDescription.getDescription().equals(dataDescriptionName)){
				color= dataDescription.getColor();
				break;
			}
		}

		// Add data
		m_chartData.addData(xAxisValue, dataDescriptionName, value, color, addtionalRenderInformation);
	}

	/**
	 * Adds a data value with its colour for the addDataDescription at the given x-axis string value.
	 * <br>
	 * @param xAxisValue - x-axis value
	 * @param dataDescriptionName - the name of the data description 
	 * @param value - Value of the data
	 * @param color - Color of the data value
	 */
	public void addData(String xAxisValue, String dataDescriptionName, double value, String color) {
		// Delegates with no render information.
		addData(xAxisValue, dataDescriptionName, value, color,null);
	}

	/**
	 * Adds a data value with its colour for the addDataDescription at the given x-axis string value.
	 * <br>
	 * @param xAxisValue - x-axis value
	 * @param dataDescriptionName - the name of the data description 
	 * @param value - Value of the data
	 * @param color - Color of the data value
     * @param addtionalRenderInformation - e.g. tooltip Information for 'double' value
	 */
	public void addData(String xAxisValue, String dataDescriptionName, double value, String color, CHARTAdditionalRenderInformation addtionalRenderInformation) {
		// Uses the caller's colour as it is; an unknown x label becomes a new category.
		m_chartData.addData(xAxisValue, dataDescriptionName, value, color, addtionalRenderInformation);
	}

    /**
     * Set viewer (JavaScript) tooltip font color. 
     * @param color - html color code e.g. red
     */
    public void setChartValueTooltipColor(String color)
    {
    	// The colour becomes showValue's second argument inside a single-quoted JavaScript string
    	// in the mouse-over attribute.
    	m_chartValuePrintColor=color;
    }    	

    /**
     * Set viewer (JavaScript) tooltip font size.
     * Values outside the range from 1 to 6 are ignored.
     * @param fontSize - font size
     */
    public void setChartValueTooltipFontSize(double fontSize)
    {
    	// Values outside 1 to 6 are ignored silently, keeping the previous scale.
    	if((fontSize>=1)&&(fontSize<=6)){
    		m_chartValueFontsize=fontSize;
    	}
    }    	

    /**
     * Set line width (pixel) 
     * @param theWidth - line width (4 means 4 pixel width)
     */
    public void setLineWidth(double theWidth)
    {
    	// No range check; the value goes into stroke-width attributes and hit-circle radii as it
    	// is.
    	m_lineWidth=theWidth;
    }
    /**
     * Set point radius (pixel) used in chart.
     * @param theRadius - point radius (5 means 5 pixel width)
     */
    public void setPointRadius(double theRadius)
    {
    	// No range check; used directly as the circle radius.
    	m_pointRadius=theRadius;
    }
    /**
     * Sets the parameter if legend data should be printed. 
     * @param printLegendData - true, print legend data
     */
    public void setLegendData(boolean printLegendData)
    {
    	// Leaves the position as it was, "top" unless set before.
    	m_legendPrint=printLegendData;
    }
    /**
     * Sets the parameter if legend data should be printed. 
     * @param printLegendData - true, print legend data
     * @param position - Must be one of following values:<br>
     * "BOTTOM", "LEFT", "RIGHT", "TOP" (Default is TOP)
     */
    public void setLegendData(boolean printLegendData, String position)
    {
    	// The print flag is set before the position check, so it stays changed even when an
    	// unknown position throws; a null position keeps the current one.
    	m_legendPrint=printLegendData;
    	if (position != null){
    		if (position.equalsIgnoreCase("BOTTOM")||
    				position.equalsIgnoreCase("LEFT")||
    				position.equalsIgnoreCase("RIGHT")||
    				position.equalsIgnoreCase("TOP")){
    			m_legendPosition=position;
			} else {
				throw new Error("Unknown legend position: "+position);
			} 
    	}
    }
    /**
     * Set the size of the data legend.
     * Values outside the range from 1 to 8 are ignored.
     * @param dataSize - Size (value range 1 to 8)
     */
    public void setLegendDataSize(double dataSize)
    {
    	// Values outside 1 to 8 are ignored silently.
    	if ((dataSize>=1)&&(dataSize<=8)){
    		m_legendDataSize=dataSize;
    	}
    }

    /**
     * Defines how the legend data in a legend are to be arranged (Default: 2)<br>
     * If this arrangegrade is set to one, each entry of the legend will be placed
     * below the previous entry. E.g if the arrangegrade is set to two, the text
     * will be distributed in two columns, each with up to two entries.
     * @param arrangeGrade - arrange grade
     */
    public void arrangeLegendData(int arrangeGrade) {
	// Only 1 is treated specially; every other value, 2 included, gives columns of four entries.
	m_arrangeLegendData = arrangeGrade; 
       }

    /**
     * Sets the angle in degrees between 10 and 80 for three-dimensional
     * bar-charts.<br>
     * (default: 30)<br>
     * @param angle - View angle in degrees (10 smaller than the x-axis, 80 from above)
     */
    public void set3DAngle(double angle) {
	// 30 degrees is stored as PI/6 radians; values outside 10 to 80 throw an Error and keep the
	// old angle.
	if ((angle < 10)||(angle > 80)){
		throw new Error("Only a degree value between 10 an 80 allowed. Your value is "+angle);
	}
	m_3DViewAngle=Math.toRadians(angle);
       }
    
    
    /**
     * Set bar width as relative factor.<br>
     * (default: 0.5)
     * @param barWidth - relative width in the range 0.1 to 0.9
     */
    public void set3DBarWidth(double barWidth) {
	// Values outside 0.1 to 0.9 throw an Error and keep the old width.
	if ((barWidth < 0.1)||(barWidth > 0.9)){
		throw new Error("Only a relative width between 0.1 an 0.9 allowed. Your value is "+barWidth);
	}
	m_set3DBarWidth=barWidth;
       }

    /**
     * Set space beside the most right bar at right side in pixel.<br>
     * (default: 0)
     * @param space - Space in pixel
     */
    public void set3DSpaceRight(double space) {
    	// No check; a negative value narrows the 3D viewBox.
    	m_3DSpaceBesideChartRight=space;
       }

    /**
     * Defines if the data values should be printed
     * below the chart. In addition the font size and the position can be set.
     * Set font size for x and y axis in one value. If you need different size, 
     * please specify setReportFontSize().
     * 
     * @param printData - Print report data
     * @param fontSizeXY - Font-Size in complete report area
     * @param yAxisPosition - Position y axis point in relation to x axis points
     * @param legendPosition - Position legend
     */
    public void printReportData(boolean printData, double fontSizeXY,int yAxisPosition,int legendPosition){
    	// A legend width of -1 means it is derived from the category step when the axis body is
    	// built.
    	printReportData(printData, fontSizeXY,yAxisPosition,legendPosition, -1);
    }

    /**
     * Defines if the data values should be printed
     * below the chart. In addition the font size and the position can be set.
     * Set font size for x and y axis in one value. If you need different size, 
     * please specify setReportFontSize().
     * 
     * @param printData - print report data
     * @param fontSizeXY - Font-Size on x and y axis
     * @param yAxisPosition - Position y axis point in relation to x axis points
     * @param legendPosition - Position legend
     * @param legendWidthRelative - legend size relative to the complete chart
     */
    public void printReportData(boolean printData, double fontSizeXY,int yAxisPosition,int legendPosition, double legendWidthRelative){
    	// Both report scales get the same value here without a range check; setReportFontSize can
    	// change them separately afterwards.
    	m_printReportData		          = printData;
    	m_reportDataFontSizeX             = fontSizeXY;
    	m_reportDataFontSizeY             = fontSizeXY;
    	m_reportDataOutputPosition        = yAxisPosition;    
    	m_reportDataLegendPosition        = legendPosition;    
    	m_reportDataLegendWidth           = legendWidthRelative;    
    }


    /**
     * Set the font size for the x and y axis (if printReportData activated). 
     * Values outside the range from 2 to 6 are replaced by the default value of 3.
     * 
     * @param fontSizeX - Font-Size on x axis, default 3
     * @param fontSizeY - Font-Size on y axis, default 3
     */
    public void setReportFontSize(double fontSizeX, double fontSizeY){
   		// Unlike printReportData, this clamps: out-of-range values fall back to 3.
   		if ((fontSizeX >= 2) && (fontSizeX <= 6)) {
   			m_reportDataFontSizeX  = fontSizeX;
   		} else {
   			// Set to default
   			m_reportDataFontSizeX = 3;
   		}
   		if ((fontSizeY >= 2) && (fontSizeY <= 6)) {
   			m_reportDataFontSizeY = fontSizeY;
   		} else {
   			// Set to default
   			m_reportDataFontSizeY = 3;
   		}
    }

    /**
     * Rotate the text on x-axis to angle between -90 and 90. The position of the text rotation points can be set
     * with 'xAxisScaleHeight' value (Default 0.0)
     * @param rotationAngle - Angle of the text in degree<br>  
     * @param xAxisScaleHeight - Position in 'pixel' of the string in relation to the chart (positive value)<br>
     *                              See also 'm_pixelFaktor'
     */
    public void rotateXAxisScaleText(double rotationAngle, double xAxisScaleHeight){
   		// An angle outside -90 to 90 falls back to 0 instead of throwing, and a height of 0 or
   		// less becomes 0, reserving no extra space.
   		if ((rotationAngle >= -90) && (rotationAngle <= 90)) {
   			m_rotateXAxisScale  = rotationAngle;
   		} else {
   			// Set to default
   			m_rotateXAxisScale = 0;
   		}
   		if (xAxisScaleHeight > 0 ){
   			m_xAxisScaleHeight  = xAxisScaleHeight;
   	   		} else {
   			m_xAxisScaleHeight  = 0;
   	   		}
    }

    /**
     * Allows to print a title above a chart.<br>
     * @param title - The title 
     * @param fontSize - Font-Size of the title (2 to 12), default 4
     * @param titleAlign - align of the title
     * @param color - Color of chart title, e.g. red, #ff0000
     */
    public void setTitle(String title, double fontSize,int titleAlign,String color){
    	// A non-empty title switches the title on; an empty or null title leaves m_printTitle as
    	// it was.
    	if ((title != null)&&(title.length()>0)){
    		m_printTitle = true;
   		}
    	m_chartTitle = title;
   		// An out-of-range size keeps the previous scale rather than resetting it.
   		if ((fontSize >= 2) && (fontSize <= 12)) {
   			m_chartTitleFontSize  = fontSize;
   		}
   		m_chartTitleAlign  = titleAlign;
   		m_chartTitleColor  = color;
    }


    /**
     * Adds a horizontal reference line to the chart.
     * 
     * @see CHARTInfoReferenceLine
     * @param refLine - The line to add.
     */
    public void addReferenceLineHorizontal(CHARTInfoReferenceLine refLine)
   		{
   		// getPrintLegend 1 lists the line before the series in the legend, 2 after them, any other
   		// value leaves it out; the line is drawn either way.
   		m_referencelLineHorizontalArray.add(refLine);
   		switch (refLine.getPrintLegend()) {
   			case 1:
   				// to top legend array
   				m_referencelLineLegendTopArray.add(refLine);
   				break;
   			case 2:
   				// to bottom legend array
   				m_referencelLineLegendBottomArray.add(refLine);
   				break;
   			default:
   				break;
   			}
   	     }

   	/**
   	 * Adds a vertical reference line to the chart.
   	 * 
     * @see CHARTInfoReferenceLine
     * @param refLine - The line to add.
     */
    public void addReferenceLineVertical(CHARTInfoReferenceLine refLine)
  		{
   		// Vertical lines are placed by their insert index, which names a category position; see
   		// buildReferenceLinesVertical.
   		m_referencelLineVerticalArray.add(refLine);
   		switch (refLine.getPrintLegend()) {
   			case 1:
   				// to top legend array
   				m_referencelLineLegendTopArray.add(refLine);
   				break;
   			case 2:
   				// to bottom legend array
   				m_referencelLineLegendBottomArray.add(refLine);
   				break;
   			default:
   				break;
   			}
   	     }

    
 	/**
	 * Transform SVG document to a JPEG, PNG or TIFF graphic
	 * @param svg - Input SVG chart (returned from getChart())
	 * @param format - One of the following file types:<br>
	 * <ul>
	 * 	<li>1 - JPEG</li>
	 * 	<li>2 - PNG</li>
	 * 	<li>3 - TIFF</li>
	 * </ul>
	 * @return the graphic, or null for an unknown format
	 */
	public byte[] transformChartToGraphic(String svg,int format){
		// Delegates; an unknown format gives null.
		return createSVGImage(svg,format);
	}
	
 	/**
	 * Transform SVG document to an JPEG graphic and set the graphic into the
	 * session buffer. The graphic can be seen in browser together with the created HTML map.
	 * @param svg - Input SVG chart (returned from getChart())
	 * @param format - not used, the graphic is always a JPEG
	 * @param adapter - To get the session buffer
	 * @return map document, or null on error
	 */
	public String transformChartToGraphicWithHotspots(String svg,int format,Adapter adapter){
		// Renders the chart as JPEG whatever format is passed, stores it in the session buffer
		// under a new name, and returns the image map SVG2MAPTranslator builds from the SVG and
		// the stored image. An Exception anywhere on the way yields null.
		try{
	   		SVG2MAPTranslator map=new SVG2MAPTranslator(m_width,m_height,svg);
	    	map.setFactorForTransformPixel2SVG (m_pixelFaktor);
	    	
	    	// remove old jpeg from session
	    	if (m_jpegSessionBufferName!=""){
	    		// Removes the image stored by the previous call on this instance before storing
	    		// the new one.
	    		adapter.findCISSessionContext().getSessionBuffer().remove(m_jpegSessionBufferName);
	    	}
	    	// A fresh name per call, remembered in the field for the next removal.
	    	m_jpegSessionBufferName="Jpeg_"+UniqueIdMgmt.createPseudoGUID();
	    	//put jpeg graphic in session
	    	return map.createMapDoc(adapter.findCISSessionContext().getSessionBuffer().addJPEG(m_jpegSessionBufferName,transformChartToGraphic(svg,1)));
     	}
    	catch(Exception e)
        {
    		return null;
        }
	}
	
	/**
	 * Transforms the data into a mixed chart and renders the result as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getChart(){
		// Draws each series in its own chart type through createMixedChart, then createSVGChart
		// turns the svg:-prefixed markup into a standalone document with an XML declaration.
		StringBuffer pattern = new StringBuffer();
		createMixedChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms the data into a bar chart and renders the result as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGBarChart() {
		// Draws every series as bars whatever its chart type. When both y bounds lie on the same
		// side of zero the bars rise from the zero point; otherwise each bar spans from the zero
		// line to its value.
		StringBuffer pattern = new StringBuffer();
		createBarChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms the data into a stacked bar chart and renders the result as an
	 * SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGBarStackedChart() {
		// Stacks the first-axis series of each category into one column on a scale from the
		// largest category sum.
		StringBuffer pattern = new StringBuffer();
		createStackedBarChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms the data into a stacked (100%) bar chart and renders the result
	 * as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGBarStacked100Chart() {
		// Stacks the first-axis series of each category as shares of the category total on a fixed
		// 0 to 100 axis.
		StringBuffer pattern = new StringBuffer();
		createStacked100BarChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}
	/**
	 * Transforms the data into a three-dimensional bar chart and renders the
	 * result as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVG3DBarChart() {
		// Draws every series as a row of 3D bars, each row further back than the previous one,
		// scaled against the first axis.
		StringBuffer pattern = new StringBuffer();
		create3DBarChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data a line chart and renders the result as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGLineChart() {
		// Draws every series as a connected line through its values, bridging missing ones.
		StringBuffer pattern = new StringBuffer();
		createLineChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data an area chart and renders the result as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGAreaChart() {
		// Draws every series as filled polygons from its line down to the x axis.
		StringBuffer pattern = new StringBuffer();
		createAreaChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data a point chart and renders the result as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGPointChart() {
		// Draws every value as a filled circle.
		StringBuffer pattern = new StringBuffer();
		createPointChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data a line chart as dot lines and renders the result
	 * as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGDotLineChart() {
		// Draws lines with a filled dot at each value.
		StringBuffer pattern = new StringBuffer();
		createDotLineChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data a line chart as dashed lines and renders the result
	 * as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGDashedLineChart() {
		// Draws dashed lines with invisible hit circles at each value.
		StringBuffer pattern = new StringBuffer();
		createDashedLineChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data into a pie chart and renders the result
	 * as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGPieChart() {
		// Draws one slice per series, using the first category only.
		StringBuffer pattern = new StringBuffer();
		createPieChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data into two pie charts and renders the result
	 * as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGPie2Chart() {
		// Draws one slice per series and category.
		StringBuffer pattern = new StringBuffer();
		createPie2Chart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data into an exploded pie chart and renders the result
	 * as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGPieExplodedChart() {
		// Pie of the first category with slices moved out from the centre.
		StringBuffer pattern = new StringBuffer();
		createPieExplodedChart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Transforms a data into an exploded pie 2 chart and renders the result
	 * as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getSVGPieExploded2Chart() {
		// Exploded pie over every series and category.
		StringBuffer pattern = new StringBuffer();
		createPieExploded2Chart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Linear search returning the first description whose XML-converted text equals the name, or
	 * null when there is none.
	 */
	private DataValueClass getDataDescription(String name) {
		DataValueClass temp = null;
		for (int i=0;i<m_dataDescriptionArray.size();i++){
			DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(i);
			if (dataDescription.getDescription().equals(name)){
				temp= dataDescription;
				break;
				}
		}
		return temp;
	}

	/**
	* Create JPEG/PNG/TIFF Image from this SVG
	* @param svg - SVG document
	* @param format - 1 = JPEG, 2 = PNG, 3 = TIFF
	* @return the graphic, or null for an unknown format
	*/
	private byte[] createSVGImage(String svg,int format) 
	{
		// Chooses the transcoder by format; JPEG gets quality 0.8 through a transcoding hint.
		Transcoder transcoder;

		switch(format)
		{
		case CREATEJPEGIMAGE:
			transcoder = new JPEGTranscoder();
			transcoder.addTranscodingHint (JPEGTranscoder.KEY_QUALITY, new Float (0.8));
			break;
		case CREATEPNGIMAGE:
			transcoder = new PNGTranscoder();
			break;
		case CREATETIFFIMAGE:
			transcoder = new TIFFTranscoder();
			break;
		default:
			// Unknown formats return before any encoding happens.
			return null;
		}

		ByteArrayInputStream input=null;

		try {
			// The SVG text is encoded as UTF-8, which matches the XML declaration createSVGChart
			// writes without an encoding attribute.
			input = new ByteArrayInputStream(
			      svg.toString().getBytes("UTF-8"));

			TranscoderInput transInput = new TranscoderInput(input);
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			TranscoderOutput transcoderOutput = new TranscoderOutput (output);

			// The transcoder parses the SVG from the input stream and writes the raster image into
			// the byte array stream.
			transcoder.transcode(transInput, transcoderOutput);

			output.flush();
			output.close();
			
			if(output==null)
			   return null;
			
			return output.toByteArray();
		}
		catch(Exception e)
		{
		   // Any failure, such as malformed SVG, is wrapped in DelegateError rather than returned
		   // as null.
		   throw new DelegateError(e);
		}
	}
	
	/**
	 * Turns the body builders' output into a standalone document. Removing every "svg:" turns
	 * "<svg:svg width=..." into "<svg width=..."; dropping the first four characters leaves "
	 * width=...", which then continues the "<svg xmlns=..." tag of the new header. Every "svg:" is
	 * removed, including any inside label text. A null buffer or one shorter than four characters
	 * is left as it is.
	 */
	protected void createSVGChart(StringBuffer result) {
		// Check length
		if ((result == null) || (result.length() < 4)) {
			return;
		}
		
    	// replace all 'svg:'
    	String temp = StringMgmt.replaceInString("svg:","",result.toString());
    	// remove first 4 characters
    	temp = temp.substring( 4 );

    	String xml ="<?xml version=\"1.0\"?>\n"+
		"<svg xmlns=\"http://www.w3.org/2000/svg\" \n";
		
		// add SVG header
		temp=xml + temp;
		
		// copy SVG result
		result.delete( 0, result.length() );
		result.append( temp );
	}

	/**
	 * Writes the script that fills the mouse-over value display. initChart runs on load and caches
	 * the elements with ids ChartColorID and ChartValueID that every body builder writes;
	 * showValue sets the group's fill and the text, emptyValue clears the text. initChart calls
	 * setAllText inside try and catch, so a document without that function still initialises.
	 */
	protected void addJavaScriptForValue(StringBuffer result) {
		result.append( "<script type=\"text/ecmascript\">" + "\n" );
		result.append( "<![CDATA[" + "\n" );
		result.append( "var svgObjValue;" + "\n" );
		result.append( "var svgTextValue;" + "\n" );
		result.append( "var svgColorValue;" + "\n" );
		result.append( "var svgSVGObj;" + "\n" );
		result.append( "var svgDoc;" + "\n" );
		result.append( "var defaultFontHeight;" + "\n" );
		result.append( "function initChart(evt) {" + "\n" );
		result.append( "\t svgDoc = evt.target.ownerDocument;" + "\n" );
		result.append( "\t svgColorValue= svgDoc.getElementById(\"ChartColorID\");" + "\n" );
		result.append( "\t svgObjValue= svgDoc.getElementById(\"ChartValueID\");" + "\n" );
		// The text node is the single space each body writes into ChartValueID; replacing its
		// nodeValue changes the visible text.
		result.append( "\t svgTextValue= svgObjValue.firstChild;" + "\n" );
		result.append( "\t svgSVGObj = svgDoc.documentElement;" + "\n" );
        // Font height the text positioning functions use as the height of unrotated text.
        result.append( "    defaultFontHeight = 11;"+ "\n" );    		                
        result.append( "    try"+ "\n" );    		                
        result.append( "    {"+ "\n" );    		                
        result.append( "        setAllText();"+ "\n" );    		                
        result.append( "    }"+ "\n" );    		                
        result.append( "    catch(eexxcc){}"+ "\n" );    		                
        result.append( "}"+ "\n" );    		                
		
		result.append( "function showValue(value,color) {" + "\n" );
		result.append( "\t svgColorValue.setAttribute('fill',color);" + "\n" );
		result.append( "\t svgTextValue.nodeValue = value;" + "\n" );
		result.append( "}" + "\n" );

		result.append( "function emptyValue() {" + "\n" );
		result.append( "\t svgTextValue.nodeValue = \"\";" + "\n" );
		result.append( "}" + "\n" );

		// ChartClick shows the given text in a browser alert.
		result.append( "function ChartClick(text) {" + "\n" );
		result.append( "\t alert(text);" + "\n" );
		result.append( "}" + "\n" );
		
		result.append( "]]>\n");
		result.append( "</script>\n");
	}
            
    /**
     * Writes script functions that place label text around a value: each takes an element id, the
     * text scale and the rotation, divides positions by the scale because the text sits inside a
     * scaled group, and returns a position past which the next label can go. Unrotated text counts
     * as scale times 11 high; rotated text uses its measured length instead.
     */
    protected void addJavaScriptFunctionsTextAdditional( StringBuffer breakRendering )
    {
        breakRendering.append("function setTextPosAbove(id,y,height,scale,rotation)\n");
        breakRendering.append("{\n");
        breakRendering.append("    var textElem = svgDoc.getElementById(id);\n");
        breakRendering.append("    var len = scale * defaultFontHeight;\n");
        breakRendering.append("    var signRot = 1;\n");
        breakRendering.append("    var pos = height;\n");
        
        // The label starts at the larger of y and height, so it never sits below the value's top.
        breakRendering.append("    if (y > height)\n");
        breakRendering.append("        pos = y;\n");        
        breakRendering.append("    if (rotation < 0)\n");
        breakRendering.append("        signRot = -1;\n");
        breakRendering.append("    if (rotation != 0)\n");
        breakRendering.append("    {\n");
        // Rotated text runs along its baseline, so its computed length, not the font height, is
        // the space it takes.
        breakRendering.append("        len = textElem.getComputedTextLength()*scale;\n");
        breakRendering.append("        textElem.setAttribute(\"y\",(0.75 + signRot*0.25) * defaultFontHeight/(scale)+2);\n"); 
        breakRendering.append("        textElem.setAttribute(\"x\",-(pos+signRot*(0.5*len))/scale);\n"); 
        breakRendering.append("    }\n");
        breakRendering.append("    else\n");
        breakRendering.append("        textElem.setAttribute(\"y\",-pos/scale);\n");
        breakRendering.append("}\n");
        // Places text at the bottom and returns the space it used, which the caller can add to its
        // next position.
        breakRendering.append("function setTextPosBottom(id,scale,rotation)\n"); 
        breakRendering.append("{\n");
        breakRendering.append("    var textElem = svgDoc.getElementById(id);\n"); 
        breakRendering.append("    var len = scale * defaultFontHeight;\n");
        breakRendering.append("    var signRot = 1;\n");
        breakRendering.append("    if (rotation < 0)\n");
        breakRendering.append("        signRot = -1;\n");
        breakRendering.append("    if (rotation != 0)\n");
        breakRendering.append("    {\n");
        breakRendering.append("        len = textElem.getComputedTextLength()*scale;\n");
        breakRendering.append("        textElem.setAttribute(\"y\",(0.75 + signRot*0.25) * defaultFontHeight/(scale)+2);\n"); 
        breakRendering.append("        textElem.setAttribute(\"x\",signRot*(0.5*len)/scale);\n"); 
        breakRendering.append("    }\n");
        breakRendering.append("    else\n");
        breakRendering.append("        textElem.setAttribute(\"y\",0);\n");
        breakRendering.append("    return len;\n");
        breakRendering.append("}\n");
        // Centres text on the value when it fits between y and height, otherwise it goes just
        // above height. Example, unrotated at scale 3: y 0 and height 100 give len 33 and yPos
        // 33.5, so the text is placed there and 66.5 is returned for the next label.
        breakRendering.append("function setTextPosCenter(id,y,height,scale,rotation)\n");
        breakRendering.append("{\n");     
        breakRendering.append("    var textElem = svgDoc.getElementById(id);\n"); 
        breakRendering.append("    var len = scale * defaultFontHeight;\n");
        breakRendering.append("    var yPos = y + scale * defaultFontHeight;\n");
        breakRendering.append("    var signRot = 1;\n");
        breakRendering.append("    if (rotation < 0)\n");
        breakRendering.append("        signRot = -1;\n");
        breakRendering.append("    if (rotation != 0)\n");
        breakRendering.append("    {\n");
        breakRendering.append("        len = textElem.getComputedTextLength()*scale;\n");
        breakRendering.append("        if (len > height - y)\n");
        breakRendering.append("        {\n");
        breakRendering.append("            textElem.setAttribute(\"x\",signRot*(height+0.5*len)/scale );\n"); 
        breakRendering.append("            yPos = height + len + 4;\n");
        breakRendering.append("        }\n");
        breakRendering.append("        else\n");
        breakRendering.append("        {\n");
        breakRendering.append("            textElem.setAttribute(\"x\",signRot*(0.5*height-y)/scale);\n");  
        breakRendering.append("            yPos = (0.5*(height+len))/scale;\n");      
        breakRendering.append("        }\n");
        breakRendering.append("        textElem.setAttribute(\"y\",0.5 * defaultFontHeight);\n"); 
        breakRendering.append("    }\n");
        breakRendering.append("    else\n");
        breakRendering.append("    {\n");
        breakRendering.append("        yPos = 0.5*(height-len);\n");
        breakRendering.append("        if (len > height - y || yPos < y)\n");
        breakRendering.append("        {\n");
        breakRendering.append("            textElem.setAttribute(\"y\",-height/scale );\n");
        breakRendering.append("            yPos = height + len;\n");
        breakRendering.append("        }\n");
        breakRendering.append("        else\n");
        breakRendering.append("        {\n");
        breakRendering.append("            textElem.setAttribute(\"y\",-yPos/scale);\n");
        breakRendering.append("            yPos += len;\n");
        breakRendering.append("        }\n");
        breakRendering.append("    }\n");
        breakRendering.append("    return yPos;\n");
        breakRendering.append("}\n");
        
        // Places text at the top of the space: unrotated, it goes at height minus len minus 2 when
        // that is above y, otherwise at y, pushing later labels up.
        breakRendering.append("function setTextPosTop(id,y,height,scale,rotation)\n");
        breakRendering.append("{\n");     
        breakRendering.append("    var textElem = svgDoc.getElementById(id);\n"); 
        breakRendering.append("    var len = scale * defaultFontHeight;\n");
        breakRendering.append("    var signRot = -1;\n");
        breakRendering.append("    if (rotation > 0)\n");
        breakRendering.append("        signRot = 1;\n");
        breakRendering.append("    if (rotation != 0)\n");
        breakRendering.append("    {\n");
        breakRendering.append("        len = textElem.getComputedTextLength()*scale;\n");
        breakRendering.append("        textElem.setAttribute(\"x\",signRot*(0.5*len)/scale);\n");          
        breakRendering.append("        if (height - len - 2 < y)\n");
        breakRendering.append("        {\n");
        breakRendering.append("            textElem.setAttribute(\"x\",signRot*(height - len - 2));\n"); 
        breakRendering.append("            yPos = y;\n");
        breakRendering.append("        }\n");
        breakRendering.append("        else\n");
        breakRendering.append("        {\n");
        breakRendering.append("            textElem.setAttribute(\"x\",signRot*y);\n");  
        breakRendering.append("            yPos = y + len + 4;\n");      
        breakRendering.append("        }\n");
        breakRendering.append("    }\n");
        breakRendering.append("    else\n");
        breakRendering.append("    {\n");
        breakRendering.append("        if (height - len - 2 > y)\n");
        breakRendering.append("        {\n");
        breakRendering.append("            textElem.setAttribute(\"y\",-(height - len - 2)/scale);\n");  
        breakRendering.append("            yPos = height;\n");
        breakRendering.append("        }\n");
        breakRendering.append("        else\n");
        breakRendering.append("        {\n");
        breakRendering.append("            textElem.setAttribute(\"y\",-y/scale);\n"); 
        breakRendering.append("            yPos = y + len;\n");
        breakRendering.append("        }\n");
        breakRendering.append("    }\n");
        breakRendering.append("    return yPos;\n");
        breakRendering.append("}\n");
    }
    /**
     * Appends the collected extra text once per render; createChartType1BodyEnd calls it before
     * closing the chart group.
     */
    private void addAdditonalText(StringBuffer breakRendering)
    {
        if( m_additionalRenderText.length() > 0 )
            breakRendering.append(m_additionalRenderText);
    }
    /**
     * Starts a new report cell list; the axis and gauge bodies call it before adding the x label
     * row.
     */
    private void clearReportData() {
        m_reportData.clear();
    }
    /**
     * Appends one cell; the data methods add an empty string for a missing value so later cells
     * keep their column.
     */
    private void addReportData( String data) {
        m_reportData.add( data  );
    }

    /**
     * Draws the report grid with one column per category and one row per series plus the label
     * row. Rows run in the negative y direction from the group origin, which inside the flipped
     * chart group is downward on screen. Example: vertical scale 3 and two series give rows 54
     * high and a table 162 high.
     */
    private void getReportTable(StringBuffer breakRendering)
    {
        // Schreiben der Tabellendaten
        double xPos = m_xAxisWidth/m_xScaleValues.size();
        // Row height in viewBox units.
        double yPos = 18.0 * m_reportDataFontSizeY;

        int xSize  = m_xScaleValues.size();
        int xIndex;
        
        // Vertikale Hilfslinen
        for (xIndex = 0; xIndex < (xSize+1); xIndex++)
        {
            // xSize plus 1 vertical lines bound xSize columns.
            breakRendering.append("    <svg:line x1=\"" + (xIndex * xPos) + "\" y1=\"0\" x2=\"" + (xIndex * xPos) + "\" y2=\"" + -(m_dataDescriptionArray.size() + 1) * yPos + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
        }                                                    

        // Horizontale Hilfslinien und Zelleninhalte
        int yIndex;
        // Row 0 is the x label row; row k holds cells from index k times xSize on, the values of
        // series k-1.
        for (yIndex = 0; yIndex < m_dataDescriptionArray.size()+1; yIndex++)
        {
            breakRendering.append("    <svg:line x1=\"0\" y1=\"" + (-yIndex * yPos) + "\" x2=\"" + m_xAxisWidth + "\" y2=\"" + (-yIndex * yPos) + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
            for (xIndex = 0; xIndex < xSize; xIndex++)
            {
                String entry;
                // A cell beyond the end of the list prints empty instead of failing, so a short
                // list leaves the trailing cells blank.
                if( (yIndex*xSize+xIndex) < m_reportData.size() ) {                
                    entry = m_reportData.get((yIndex*xSize+xIndex)).toString();
                } else
                    entry = "";
                // Centres the text in its column with the baseline 2 times the vertical scale
                // above the row's lower edge.
                breakRendering.append("    <svg:g transform=\"scale(1,1) translate(" + ((xIndex + 0.5) * xPos) + ", " + (-(yIndex+1) * yPos + 2.0*m_reportDataFontSizeY) + ")\">\n");
                // The negative vertical scale undoes the chart group's flip so the text reads
                // upright.
                breakRendering.append("      <svg:g transform=\"scale(" + m_reportDataFontSizeX + "," + (-m_reportDataFontSizeY) + ") translate(1, -1)\">\n");
                // Cell text is escaped, since x labels and formatted values may contain markup
                // characters.
                breakRendering.append("        <svg:text x=\"-2\" y=\"-1\" text-anchor=\"middle\" style=\"fill:#000000\" >" +escapeXmlText(entry)+"</svg:text>\n");
                breakRendering.append("      </svg:g>\n");
                breakRendering.append("    </svg:g>\n");
            }                
        }                
        // Closes the grid with the line under the last row; yIndex equals the row count here.
        breakRendering.append("    <svg:line x1=\"0\" y1=\"" + (-yIndex * yPos) + "\" x2=\"" + m_xAxisWidth + "\" y2=\"" + (-yIndex * yPos) + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
    }
    /**
     * Escapes the five XML special characters; null becomes the text "null", as string
     * concatenation would give.
     */
    private static String escapeXmlText(String text)
    {
        if (text == null)
            return "null";
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<':  result.append("&lt;");   break;
                case '>':  result.append("&gt;");   break;
                case '&':  result.append("&amp;");  break;
                case '"':  result.append("&quot;"); break;
                case '\'': result.append("&#39;");  break;
                default:   result.append(c);
            }
        }
        return result.toString();
    }
    /**
     * Draws the legend column beside the report table: its rows match table rows 1 to n, one per
     * series, each with the series' legend marker and description. It opens a group that it closes
     * itself at the end.
     */
    private void buildReportLegend(StringBuffer breakRendering)
    {
        // Schreiben der Tabellendaten
        
        if( m_reportDataLegendPosition == REPORTDATA_PRINT_NO_LEGEND ) {// No Legend Output
            return;
        }
        
        // Same row height as getReportTable, so the rows line up.
        double yPos = 18.0 * m_reportDataFontSizeY;

        // Position der Legenden
        if( m_reportDataLegendPosition == REPORTDATA_PRINT_LEGEND_LEFT ) { // Links
            // A left legend shifts by minus its width, so it ends where the table starts.
            breakRendering.append("      <svg:g transform=\"scale(1,1) translate(" + (-m_reportDataLegendWidth) + ",0)\">\n");            
        } else { // right
            breakRendering.append("      <svg:g transform=\"scale(1,1) translate(" + m_xAxisWidth + ",0)\">\n");
        }
                
        // Vertikale Hilfslinen
        breakRendering.append("         <svg:line x1=\"0\" y1=\"0\" x2=\"0\" y2=\"" + -(m_dataDescriptionArray.size() + 1) * yPos + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
        breakRendering.append("         <svg:line x1=\""+m_reportDataLegendWidth+"\" y1=\"0\" x2=\""+m_reportDataLegendWidth+"\" y2=\"" + -(m_dataDescriptionArray.size() + 1) * yPos + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");

        // Horizontale Hilfslinien
        breakRendering.append("    <svg:line x1=\"0\" y1=\"0\" x2=\""+m_reportDataLegendWidth+"\" y2=\"0\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
        
        int yIndex;
        // Legend row k spans from minus (k+1) to minus (k+2) row heights, matching table row k+1,
        // because table row 0 holds the x labels.
        for (yIndex = 0; yIndex < m_dataDescriptionArray.size(); yIndex++)
        {
            breakRendering.append("    <svg:line x1=\"0\" y1=\"" + (-(yIndex+1) * yPos) + "\" x2=\"" + m_reportDataLegendWidth + "\" y2=\"" + (-(yIndex+1) * yPos) + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
            DataValueClass dataItem = (DataValueClass) m_dataDescriptionArray.get(yIndex);
            // Text starts 60 units into the column.
            breakRendering.append("    <svg:g transform=\"scale(1,1) translate(60, " + (-(yIndex+2) * yPos + 2.0*m_reportDataFontSizeY) + ")\">\n");
            // Moves the marker 45 units left of the text and down by 35, so the marker, drawn
            // around y 35 to 65, lines up with the text row.
            breakRendering.append("    <svg:g transform=\"translate(-45," + (-35+2.0*m_reportDataFontSizeY) + ")\">\n");
            buildIconForLegend( breakRendering, dataItem.getChartType(), dataItem.getColor());            
            breakRendering.append("    </svg:g>\n");
            breakRendering.append("      <svg:g transform=\"scale(" + m_reportDataFontSizeX + "," + (-m_reportDataFontSizeY) + ") translate(1, -1)\">\n");
            // The description is escaped before insertion.
            breakRendering.append("        <svg:text x=\"-2\" y=\"-1\" style=\"fill:#000000\" >" + escapeXmlText(dataItem.getDescription()) + "</svg:text>\n");
            breakRendering.append("      </svg:g>\n");
            breakRendering.append("    </svg:g>\n");
        }                
        breakRendering.append("    <svg:line x1=\"0\" y1=\"" + (-(yIndex+1) * yPos) + "\" x2=\"" + m_reportDataLegendWidth + "\" y2=\"" + (-(yIndex+1) * yPos) + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
        breakRendering.append("  </svg:g>\n");        
    }

    /**
     * Scans prefixes from longest to shortest until Float.parseFloat accepts one; the rest is the
     * unit. "10cm" gives 10 and "cm" and is kept as given; "250" parses whole and becomes 250
     * times 0.264, about 66mm; an empty string becomes "0.0mm", and text without a numeric prefix
     * is kept as given.
     */
    private void setSVGDimension(String dimension, boolean width)
    {
        float number = (float) 0.0;
        String name = dimension;

        // Einlesen des LEadings. Z.B. für "10 cm"
        int length  = name.length();
        int i;
        for (i = length; i > 0; i--)
        {
            try
            {
                // Parse failures are swallowed; each failure shortens the candidate by one
                // character.
                name = name.substring(0, i);
                number = Float.parseFloat(name);
                break;
            }
            catch (Throwable t)
            {
            }
        }
        // i is where the number ends, or 0 when no prefix parsed.
        String dimensionText = dimension.substring(i, length);
        if( dimensionText.length() < 1 ) // keine Einheit angegeben
            dimension = number * m_pixelFaktor + "mm";
        if (width)
            m_width = dimension;
        else
            m_height = dimension;
    }
   
    /**
     * NF_TYPE reaches only the formatter; callers pass 1 for axis ticks, 2 for mouse-over text and
     * 3 for report cells. Without a formatter, a default-locale NumberFormat prints exactly the
     * axis's digit count, so 2 digits turn 1234.5 into 1,234.50 in an English locale; a count of
     * -1 behaves as 0.
     */
    protected String formatOutputValue( double aValue, int NF_TYPE, boolean isFirstYAxis ) {
        if(m_yAxisFormatter != null)
        {
            if( isFirstYAxis )
                return m_yAxisFormatter.getFormattedOutput( aValue, NF_TYPE, 1 );
            else
                return m_yAxisFormatter.getFormattedOutput( aValue, NF_TYPE, 2 );
        }
        else  {

            int usedScaleType;
            if( isFirstYAxis )
                usedScaleType = m_decimalDiggitsFirstScale;
            else
                usedScaleType = m_decimalDiggitsSecondScale;
                
            NumberFormat aFormat = NumberFormat.getInstance();
            aFormat.setMaximumFractionDigits(usedScaleType);
            aFormat.setMinimumFractionDigits(usedScaleType);
            return aFormat.format(aValue);
        }
    }

    /**
     * Defaults to the first axis.
     */
    protected void checkMinMaxDataValue(double value)  { checkMinMaxDataValue(value, true); }

    /**
     * Both extremes of the chosen axis are widened independently.
     */
    protected void checkMinMaxDataValue(double value, boolean isFirstYAxis)
    {
        if( isFirstYAxis ) {
            m_dataMin = Math.min(m_dataMin, value);
            m_dataMax = Math.max(m_dataMax, value);
        } else {
            m_dataMinSecond = Math.min(m_dataMinSecond, value);
            m_dataMaxSecond = Math.max(m_dataMaxSecond, value);
        }
    }

    /**
     * Returns a power of ten used as a rounding unit. Above 1 it is the largest power whose
     * tenfold is not below the value: 350 and 1000 give 100, 7 gives 1. Up to 1 it starts at 0.1
     * and shrinks by ten while the next step is still above the value: 0.35 and 1 give 0.1, 0.005
     * gives 0.01. Zero gives 1 and negatives use their absolute value.
     */
    protected double calculateExponent(double value)
    {
        double dExponent, dFactor;

        if (value == 0)
            return 1.0;
        if (value < 0)
            value *= -1;
        if( value > 1 ) { // Nenner ist 10, Zähler wird gesucht
            dFactor   = 10.0;
            dExponent = 1.0;
            while (dExponent*dFactor < value)
                dExponent *= dFactor;
        } else { // Zähler 1, Nenner wird gesucht
            dFactor   = 0.1;
            dExponent = 0.1;
            while (dExponent*dFactor > value)
                dExponent *= dFactor;
        }
        return dExponent;
    }

    /**
     * Rounds down for a minimum or up for a maximum to a multiple of calculateExponent: a max of
     * 350 becomes ceil(3.5) times 100, 400; a min of -35 becomes floor(-3.5) times 10, -40; 0
     * stays 0.
     */
    protected double calculateRoundValue(double value, boolean isMinimum)
    {
        double dFactor = 1.0;
        double dReturn = 0.0;

        double dDenominator = calculateExponent(value);
        if (isMinimum)
            dReturn = Math.floor(value / dDenominator) * dDenominator;
        else
            dReturn = Math.ceil(value / dDenominator) * dDenominator;

        return dReturn;
    }

    /**
     * Rounds both extremes and fixes them through the axis setters, which also set both fixed
     * flags, so after the first render later data no longer changes the bounds.
     */
    private void calculateAndSetYScaleDimension(double minData, double maxData, boolean yBelongToFirstScale)
    {
        double start  = calculateRoundValue(minData, true);
        double end    = calculateRoundValue(maxData, false);            
        if (yBelongToFirstScale)
            setYAxisDimension(start, end);
        else
            setSecondYAxisDimension(start, end);
    }

    /**
     * Derives the first axis. If either bound is not fixed, the fixed one replaces its data
     * extreme, an unfixed minimum above 0 becomes 0, and both are rounded and fixed. Unless ticks
     * were added, the step is calculateExponent of the larger absolute bound, halved when the
     * range spans fewer than 3 steps. Data 0 to 350 gives bounds 0 to 400 and ticks 300, 200, 100,
     * then 400 and 0.
     */
    protected void checkYAxisScale()
    {
        double dDenominator; // calculateExponent

        double dDiff;
        String sPart;

        if ((!m_setYMaxDimension || !m_setYMinDimension))
        {
            if( m_setYMaxDimension )
                m_dataMax = m_yMax;
            if( m_setYMinDimension )
                m_dataMin = m_yMin;
            else {
                // Positive minima become 0 so bars and areas start from the axis; negative minima
                // stay.
                if( m_dataMin > 0)
                    m_dataMin = 0.0;
            }
            
            calculateAndSetYScaleDimension(m_dataMin, m_dataMax, true );
        }
        if (!m_setYAxisScale)
        {
            // Data 0 to 120 gives bounds 0 to 200; calculateExponent(200) is 100, only 2 steps
            // fit, so the step halves to 50 and ticks fall at 150, 100, 50, then 200 and 0.
            dDenominator  = calculateExponent( Math.max( Math.abs(m_yMax), Math.abs(m_yMin) ) );
            if (dDenominator == 0.0) // Abfang, bzw. keine Skala möglich
                return;
            dDiff  = (m_yMax - m_yMin) / dDenominator; // höchste Stelle ermitteln
            if (dDiff < 3.0)
                dDenominator /= 2.0;


            if( m_decimalDiggitsFirstScale < 0 ) {
                int cpointPos = 0;
                // Digits follow from the step's base-ten logarithm: a step of 0.05 has a logarithm
                // of about -1.3, whose negation rounded up is 2.0, giving 2 digits; steps of 1 or
                // more give 0.
                double dLogarithm = Math.log(dDenominator) / Math.log( 10.0 );
                if (dLogarithm < 0.0)
                {                                                        // Nachkommastellen
                    dLogarithm *= -1.0;
                    sPart = ""+Math.ceil(dLogarithm);

                    // abschließendes ".0" entfernen
                    sPart = sPart.substring(cpointPos+0,sPart.length()-2);
                    // Math.ceil returns a double such as 2.0; its string without the last two
                    // characters parses as the integer.
                    m_decimalDiggitsFirstScale = Integer.parseInt(sPart);
                }
                else
                    m_decimalDiggitsFirstScale = 0;
            }
            // Tick values come from repeated subtraction, so with fractional steps they carry
            // floating-point error that the fixed digit count hides on output.
            dDiff = m_yMax - dDenominator;
            while (dDiff > m_yMin)
            {
                addYAxisScale(dDiff);
                dDiff -= dDenominator;
            }
            // Max and min are added last; the order does not matter since each tick is drawn at
            // its own position.
            addYAxisScale(m_yMax);
            addYAxisScale(m_yMin);
        }
    }

    /**
     * Same derivation as checkYAxisScale for the second axis, writing second-axis fields and
     * ticks.
     */
    protected void checkSecondYAxisScale()
    {
        double dDenominator; // calculateExponent

        double dDiff;
        String sPart;

        if ((!m_setSecondYMaxDimension || !m_setSecondYMinDimension))
        {
            if( m_setSecondYMaxDimension )
                m_dataMaxSecond = m_yMaxSecond;
            if( m_setSecondYMinDimension )
                m_dataMinSecond = m_yMinSecond;
            else {
                if( m_dataMinSecond > 0)
                    m_dataMinSecond = 0.0;
            }
            
            // Fixes the second-axis bounds through setSecondYAxisDimension, which also turns the
            // second axis on.
            calculateAndSetYScaleDimension(m_dataMinSecond, m_dataMaxSecond, false );
        }
        if (!m_setSecondYAxisScale)
        {
            dDenominator  = calculateExponent( Math.max( Math.abs(m_yMaxSecond), Math.abs(m_yMinSecond) ) );
            dDiff  = (m_yMaxSecond - m_yMinSecond) / dDenominator; // höchste Stelle ermitteln
            if (dDiff < 3.0)
                dDenominator /= 2.0;


            if( m_decimalDiggitsSecondScale < 0 ) {
                int cpointPos = 0;
                double dLogarithm = Math.log(dDenominator) / Math.log( 10.0 );
                if (dLogarithm < 0.0)
                {                                                        // Nachkommastellen
                    dLogarithm *= -1.0;
                    sPart = ""+Math.ceil(dLogarithm);

                    // abschließendes ".0" entfernen
                    sPart = sPart.substring(cpointPos+0,sPart.length()-2);
                    m_decimalDiggitsSecondScale = Integer.parseInt(sPart);
                }
                else
                    m_decimalDiggitsSecondScale = 0;
            }
            dDiff = m_yMaxSecond - dDenominator;
            while (dDiff > m_yMinSecond)
            {
                addSecondYAxisScale(dDiff);
                dDiff -= dDenominator;
            }
            addSecondYAxisScale(m_yMaxSecond);
            addSecondYAxisScale(m_yMinSecond);
        }
    }

    /**
     * Derives the axis for stacked bars. Unless the max is fixed, it sums every series per
     * category, skipping missing and NaN values, and uses the largest sum as the maximum: sums of
     * 120 and 340 give 340, rounded up to 400. The min is the fixed min or the data minimum.
     * checkYAxisScale then keeps those bounds and only builds ticks.
     */
    private void checkYAxisScaleStackedCharts()
    {
        double summeYAchse;
        double newHighValue = Double.MIN_VALUE;

        if (!m_setYMaxDimension)
        {
            int xIndex; // For-Loop
            int yIndex; // For-Loop
            for (xIndex = 0; xIndex < m_xScaleValues.size(); xIndex++)
            {
                 summeYAchse = 0.0;
                 for (yIndex = 0; yIndex < m_dataDescriptionArray.size(); yIndex++)
                 {
                     DataValueClass dataItem = m_chartData.getData(xIndex, yIndex);
                     if( dataItem != null ) {
                         double yValue = dataItem.getValue();
                         if (!Double.isNaN(yValue))
                             summeYAchse += yValue;
                     }
                 }
                 newHighValue = Math.max(newHighValue, summeYAchse);
            }
            if( m_setYMinDimension )
                m_dataMin = m_yMin;                
            calculateAndSetYScaleDimension(m_dataMin, newHighValue, true );
        }
        checkYAxisScale();
    }

    /**
     * Fixes the axis at 0 to 100; checkYAxisScale then finds a step of 10 and ticks 90 down to 10,
     * then 100 and 0, with 0 digits unless digits were set.
     */
    private void checkYAxisScalePercentCharts()
    {
        // Y Achse wird ,bei Prozent-Charts auf 0 bis 100 gesetzt.
        setYAxisDimension(0.0, 100.0);
        checkYAxisScale();
    }

    /**
     * Erstellt ein gemischtes Diagramm.
     *
     * @param breakRendering
     *            StringBuffer
     */
    private void createMixedChart(StringBuffer breakRendering)
    {
        // type1 and type2 hold the layout group, chart type divided by ten, of the first and
        // second axis, where 0 means no series seen on that axis yet; firstScaleBarCharts becomes
        // the number of side-by-side bar slots per category.
        int  typ = 0;
        int  type1 = 0;
        int  type2 = 0;
        int  firstScaleBarCharts = 0;

        // Tyoen überprüfen
        for(int xi = 0; xi < m_dataDescriptionArray.size(); xi++)
        {
            // Reads each series' chart type and axis flag in list order.
            DataValueClass dataItem = (DataValueClass) m_dataDescriptionArray.get(xi);
            typ   = dataItem.getChartType();
            
            // Starts from the group already recorded for this series' axis.
            int typeXi = type1;
            if(!dataItem.getFirstYAxis())
                typeXi = type2;
                            
            // Types are grouped by tens: 10 to 15 give group 1, 20 to 23 give 2. Each
            // axis takes the group of its first series, and a later series of another group on the
            // same axis throws.
            int chartFactor = typ / 10;
            if (typeXi == 0)
            {
                if(dataItem.getFirstYAxis())
                    type1 = chartFactor;
                else
                    type2 = chartFactor;
                typeXi = chartFactor;
            }

            // Gleiche Typen erlaubt
            if(typeXi != chartFactor)
                throw new Error("You could not mixed the charttypes.");
            // Counts BARCHART series on both axes.
            if (typ == BARCHART)
                firstScaleBarCharts++;
        }

        // Berechnen der Y-Achsen Skalierung
        if( type2 != 0 )
            checkSecondYAxisScale();
        // The body follows the first axis's group. When there are no series, or all are on the
        // second axis, type1 stays 0, no body is written and createMixedChartData throws. The
        // second-axis scale is derived before the body because the body draws its ticks.
        createMixedChartBodyStart(breakRendering, type1);
        // Zeichnen der Ersten Y Achse
        createMixedChartData(breakRendering, type1, true, firstScaleBarCharts);
        // Zeichnen der Zweiten Y Achse
        if( type2 != 0 )
            createMixedChartData(breakRendering, type2, false, firstScaleBarCharts);
        createMixedChartBodyEnd(breakRendering, type1);
    }

  /**
   * Each case derives the y scale before writing the body, since the body draws tick labels from
   * it; the pie body needs none. An unknown group writes nothing.
   */
  private void createMixedChartBodyStart(StringBuffer chartDatum, int summaryChartType) {
    switch (summaryChartType) {
      case 1: // standard
        checkYAxisScale();
        createChartType1Body(chartDatum);
        break;

      case 2: // pie
        createChartType2Body(chartDatum);
        break;

      case 3: // 3D
        checkYAxisScale();
        createChart3DType1Body(chartDatum);
        break;

      case 4: // stacked
        checkYAxisScaleStackedCharts();
        createChartType1Body(chartDatum);
        break;

      case 5: // stacked 100%
        checkYAxisScalePercentCharts();
        createChartType1Body(chartDatum);
        break;

      case 6: // gauge
        checkYAxisScale();
        createChartGaugeBody(chartDatum);
        break;
      default:
    }
  }

  /**
   * Needs the same group as createMixedChartBodyStart so that the tags it closes match those
   * opened.
   */
  private void createMixedChartBodyEnd(StringBuffer chartDatum, int summaryChartType) {
    switch (summaryChartType) {
      case 1: // standard
        createChartType1BodyEnd(chartDatum);
        break;

      case 2: // pie
        createChartType2BodyEnd(chartDatum);
        break;

      case 3: // 3D
        createChart3DType1BodyEnd(chartDatum);
        break;

      case 4: // stacked
        createChartType1BodyEnd(chartDatum);
        break;

      case 5: // stacked 100%
        createChartType1BodyEnd(chartDatum);
        break;

      case 6: // gauge
        createChartGaugeBodyEnd(chartDatum);
        break;
      default:
    }
  }

  /**
   * Create the mixed chart
   */
  private void createMixedChartData(StringBuffer chartDatum, int summaryChartType, boolean firstYAxis, int groupValuesCount) {
    // Draws the series of one axis for the given group. In group 1 each series is dispatched by
    // its own type; summaryChartsTypeCount numbers the bar series so each gets its own slot, and
    // only bars advance it, so line series between bars leave no empty slot.
    DataValueClass a = null;
    int summaryChartsTypeCount = 0;

    switch (summaryChartType) {
      case 1: // standard
        // loop over all values
        for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
          a = (DataValueClass) m_dataDescriptionArray.get(i);
          if (a.getFirstYAxis() == firstYAxis) {
            switch (a.getChartType()) {
            // Build the bars
              case BARCHART:
                // A non-negative product means both bounds lie on the same side of zero, or one is
                // zero, so bars rise from the zero point; with bounds such as -40 and 400 the
                // product is negative and bars span from the zero line instead.
                if ((m_yMax * m_yMin) >= 0) {
                  createBarChartData(chartDatum, groupValuesCount, i, summaryChartsTypeCount);
                } else {
                  createRelativeBarChartData(chartDatum, groupValuesCount, i);
                }
                summaryChartsTypeCount++;
                break;

              // Line chart
              case LINECHART:
                createLineChartData(chartDatum, i);
                break;
              // Area chart
              case AREACHART:
                createAreaChartData(chartDatum, i);
                break;
              // Point chart
              case POINTCHART:
                createPointChartData(chartDatum, i);
                break;
              // Dot line chart
              case DOTLINECHART:
                createDotLineChartData(chartDatum, i);
                break;
              // Dashed line chart
              case DASHEDLINECHART:
                createDashedLineChartData(chartDatum, i);
                break;
            }
          }
        }
        break;

      case 2: // pie
        // Pie, 3D, stacked and gauge groups draw only during the first-axis pass, so a second pass
        // with these groups adds nothing.
        if (!firstYAxis) {
          break;
        }
        // The first series' type picks the pie variant, and that variant then draws every series.
        a = (DataValueClass) m_dataDescriptionArray.get(0);
        summaryChartsTypeCount = a.getChartType();
        if (a.getFirstYAxis() == firstYAxis) {
          switch (summaryChartsTypeCount) {
            case PIECHART: // pie
              createPieChartData(chartDatum);
              break;

            case EXPLODEDPIECHART: // exploded pie
              createPieExplodedChartData(chartDatum);
              break;

            case PIE2CHART: // pie 2
              createPieChart2Data(chartDatum);
              break;

            case EXPLODEDPIE2CHART: // exploded pie 2
              createPieExplodedChart2Data(chartDatum);
              break;

          }
        }
        break;

      case 3: // 3D
        if (!firstYAxis) {
          break;
        }
        // 3D bars draw every series regardless of its axis.
        create3DBarChartData(chartDatum);
        break;

      case 4: // stacked
        if (!firstYAxis) {
          break;
        }
        for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
          createBarChartStackedData(chartDatum);
        }
        break;

      case 5: // stacked 100%
        if (!firstYAxis) {
          break;
        }
        for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
          createBarChartStacked100Data(chartDatum);
        }
        break;

      case 6: // gauge
        if (!firstYAxis) {
          break;
        }
        createGaugeChartData(chartDatum);
        break;
      default:
        // Reached for group 0 or any group without a case, including a first axis with no series.
        throw new Error("Unknown chart type detected or none charttype is set for create mix chart!");
    }
  }

  /**
   * Draws every series as bars, series i in slot i of chartCount slots per category; second-axis
   * series are scaled against the second axis inside createBarChartData. The choice between
   * baseline and relative bars uses the first-axis bounds for every series.
   */
  private void createBarChart(StringBuffer chartDatum) {
    int chartCount = 0;
    checkYAxisScale();
    if (m_hasSecondYAxis) {
      checkSecondYAxisScale();
    }
    createChartType1Body(chartDatum);
    chartCount = m_dataDescriptionArray.size();
    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      if ((m_yMax * m_yMin) >= 0) {
        createBarChartData(chartDatum, chartCount, i, i);
      } else {
        createRelativeBarChartData(chartDatum, chartCount, i);
      }
    }
    createChartType1BodyEnd(chartDatum);
  }

  /**
   * Derives the stacked scale, then opens the axis body before the data.
   */
  private void createStackedBarChart(StringBuffer chartDatum) {
    checkYAxisScaleStackedCharts();
    createChartType1Body(chartDatum);
    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createBarChartStackedData(chartDatum);
    }
    createChartType1BodyEnd(chartDatum);
  }

  /**
   * Fixed 0 to 100 axis first, then the axis body and the data.
   */
  private void createStacked100BarChart(StringBuffer chartDatum) {
    checkYAxisScalePercentCharts();
    createChartType1Body(chartDatum);
    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createBarChartStacked100Data(chartDatum);
    }
    createChartType1BodyEnd(chartDatum);
  }

  /**
   * Only the first-axis scale is derived, since create3DBarChartData scales every value against
   * it.
   */
  private void create3DBarChart(StringBuffer chartDatum) {

    checkYAxisScale();

    createChart3DType1Body(chartDatum);

    create3DBarChartData(chartDatum);

    createChart3DType1BodyEnd(chartDatum);
  }

  /**
   * The second scale is derived only when a second-axis setter has turned the axis on;
   * setDataDescriptionYAxis alone does not do that.
   */
  private void createLineChart(StringBuffer chartDatum) {
    checkYAxisScale();
    if (m_hasSecondYAxis) {
      checkSecondYAxisScale();
    }
    createChartType1Body(chartDatum);
    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createLineChartData(chartDatum, i);
    }
    createChartType1BodyEnd(chartDatum);
  }

  /**
   * Same order as the line chart: scales, body, one polygon set per series, body end.
   */
  private void createAreaChart(StringBuffer chartDatum) {
    checkYAxisScale();
    if (m_hasSecondYAxis) {
      checkSecondYAxisScale();
    }

    createChartType1Body(chartDatum);

    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createAreaChartData(chartDatum, i);
    }
    createChartType1BodyEnd(chartDatum);
  }

  /**
   * Same order as the line chart, with circles per value.
   */
  private void createPointChart(StringBuffer chartDatum) {
    checkYAxisScale();
    if (m_hasSecondYAxis) {
      checkSecondYAxisScale();
    }

    createChartType1Body(chartDatum);

    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createPointChartData(chartDatum, i);
    }
    createChartType1BodyEnd(chartDatum);
  }

  /**
   * Same order as the line chart, with dots at each value.
   */
  private void createDotLineChart(StringBuffer chartDatum) {
    checkYAxisScale();
    if (m_hasSecondYAxis) {
      checkSecondYAxisScale();
    }

    createChartType1Body(chartDatum);

    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createDotLineChartData(chartDatum, i);
    }
    createChartType1BodyEnd(chartDatum);
  }

  /**
   * Same order as the line chart, with dashed segments.
   */
  private void createDashedLineChart(StringBuffer chartDatum) {
    checkYAxisScale();
    if (m_hasSecondYAxis) {
      checkSecondYAxisScale();
    }

    createChartType1Body(chartDatum);

    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createDashedLineChartData(chartDatum, i);
    }
    createChartType1BodyEnd(chartDatum);
  }

  /**
   * The scale is derived though the pie layout draws no axis; this also fixes the bounds and
   * creates first-axis ticks on the instance.
   */
  private void createPieChart(StringBuffer chartDatum) {
    checkYAxisScale();

    createChartType2Body(chartDatum);

    createPieChartData(chartDatum);

    createChartType2BodyEnd(chartDatum);

  }

  private void createPie2Chart(StringBuffer chartDatum) {
    checkYAxisScale();

    createChartType2Body(chartDatum);

    createPieChart2Data(chartDatum);

    createChartType2BodyEnd(chartDatum);

  }

  private void createPieExplodedChart(StringBuffer chartDatum) {
    checkYAxisScale();

    createChartType2Body(chartDatum);

    createPieExplodedChartData(chartDatum);

    createChartType2BodyEnd(chartDatum);

  }

  private void createPieExploded2Chart(StringBuffer chartDatum) {
    checkYAxisScale();

    createChartType2Body(chartDatum);

    createPieExplodedChart2Data(chartDatum);

    createChartType2BodyEnd(chartDatum);

  }

  /**
   * Defaults to the first axis.
   */
  protected double calculateYValue(double prozentToCalc, double offset) {
    return calculateYValue(prozentToCalc, offset, true);
  }

  /**
   * Maps a value linearly: value minus min, over max minus min, times offset. With bounds 0 to 400
   * and offset 1000, 100 gives 250; values outside the bounds give results below 0 or above
   * offset, and equal bounds give 0.
   */
  protected double calculateYValue(double prozentToCalc, double offset, boolean firstYAxis) {
    double ergebnis;
    if (firstYAxis) {
      // Wenn der Bereich keine Ausdehung hat, dann steht auch die Linie auf einer Stelle
      if (m_yMax == m_yMin) {
        ergebnis = 0.0;
      } else {
        ergebnis = (((prozentToCalc - m_yMin) / (m_yMax - m_yMin)) * offset);
      }
    } else if (m_yMaxSecond == m_yMinSecond) {
      ergebnis = 0.0;
    } else {
      ergebnis = (((prozentToCalc - m_yMinSecond) / (m_yMaxSecond - m_yMinSecond)) * offset);
    }
    return ergebnis;
  }

  /**
   * appends the user defined background, if one is set
   */
  protected void setBackground(StringBuffer svgCode, int maxWidth, int maxHeight, int maxAbsciss, int maxOrdinate) {
    // Appends m_userBackground as it is when set.
    if (!m_userBackground.equals("")) {
      svgCode.append(m_userBackground);

    } // if
  } // function setBackground

  /**
   * Called twice per axis chart: from the body with buildAboveChart false and the plot width, and
   * from the body end with true and -1. The first call stores the width so both passes draw lines
   * of the same length; each pass draws only lines whose getHorizontalDrawOnTop matches it,
   * putting them behind or in front of the series.
   */
  private void buildReferenceLinesHorizontal(StringBuffer chartDatum, boolean buildAboveChart, double maxAbsciss) {
    if (!buildAboveChart) {
      m_lastChartWidth = maxAbsciss;
    }
    CHARTInfoReferenceLine a;
    for (int i = 0; i < m_referencelLineHorizontalArray.size(); i++) {
      a = (CHARTInfoReferenceLine) m_referencelLineHorizontalArray.get(i);
      if (a.getHorizontalDrawOnTop() == buildAboveChart) {
        // The line's height is the zero point plus its value mapped on its own axis.
        double yPos = m_yAxisZeroPoint + calculateYValue(a.getHorizontalYAxisPosition(), 1000, a.getFirstYAxis());
        if ((a.getChartText() != null) && (a.getChartText().length() > 0)) {
          // First-axis labels end at x 135 like tick labels; second-axis labels start to the right
          // of the plot.
          double textX = 135.0;
          double textSize = m_yAxisScaleFontSize;
          String textAnchor = "end";
          int pos = 1;
          if (!a.getFirstYAxis()) {
            // text of the second y axis goes to the right of the chart
            textX = m_lastChartWidth + 150.0;
            textSize = m_yAxisScaleFontSizeSecond;
            textAnchor = "start";
            pos = 5;
          }
          chartDatum.append("    <svg:g transform=\"scale(1,1) translate(" + textX + ", " + yPos + ") \">\n");
          chartDatum.append("      <svg:g transform=\"scale(" + textSize + "," + -textSize + ") translate(1, -1)\">\n");
          chartDatum.append("        <svg:text x=\"" + pos + "\" y=\"1\" text-anchor=\"" + textAnchor + "\" style=\"fill:" + a.getChartTextColor() + "\" >" + a.getChartText() + "</svg:text>\n");
          chartDatum.append("      </svg:g>\n");
          chartDatum.append("    </svg:g>\n");
        } // if
        String lineStyle = "";
        // Style 1002 uses dashes and gaps of 3 times the width, so width 2 gives 6 each; 1003 uses
        // zero-length dashes with round caps, which render as dots 3 widths apart; other styles
        // stay solid.
        switch (a.getLineStyle()) {
          case 1002: // broken
            lineStyle = "; stroke-dasharray:" + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth()));
            break;
          case 1003: // dotted
            lineStyle = "; stroke-linecap:round; stroke-dasharray:" + 0 + "," + (3 * (a.getLineWidth())) + "," + 0 + "," + (3 * (a.getLineWidth()));
            break;
        }
        // Runs from the y axis at x 150 to the right end of the plot.
        chartDatum.append("    <svg:line y1=\"" + (yPos) + "\" " + "x1=\"150\" " + "y2=\"" + (yPos) + "\" " + "x2=\"" + (m_lastChartWidth + 150.0)
            + "\" style=\"fill:none; stroke:" + a.getLineColor() + "; stroke-width:" + (a.getLineWidth()) + lineStyle + "\" />\n");
      }
    }
  } // buildReferenceLines

  /**
   * Called once per category from the axis body with the category index. Lines whose insert index
   * equals it are drawn at start plus (index + 1) steps, half a step right of that category's
   * centre: start 200, step 250 and index 0 give x 450. Text is drawn only when lastX is true,
   * which the body passes when x labels are shown.
   */
  private void buildReferenceLinesVertical(StringBuffer chartDatum, int offsetX, double maxOrdinate, double m_textXOffset, boolean lastX) {
    double lineX = maxOrdinate + (offsetX + 1) * m_textXOffset;
    for (int i = 0; i < m_referencelLineVerticalArray.size(); i++) {
      CHARTInfoReferenceLine a = (CHARTInfoReferenceLine) m_referencelLineVerticalArray.get(i);
      if (a.getVerticalInsertIndex() == offsetX) {
        String lineStyle = "";
        switch (a.getLineStyle()) {
          case 1002: // broken
            lineStyle = "; stroke-dasharray:" + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth()));
            break;
          case 1003: // dotted
            lineStyle = "; stroke-linecap:round; stroke-dasharray:" + 0 + "," + (3 * (a.getLineWidth())) + "," + 0 + "," + (3 * (a.getLineWidth()));
            break;
        }
        // Spans from the x axis at y 150 up to y 1150.
        chartDatum.append("    <svg:line x1=\"" + (lineX) + "\" " + "y1=\"150\" " + "x2=\"" + (lineX) + "\" " + "y2=\"1150"
            + "\" style=\"fill:none; stroke:" + a.getLineColor() + "; stroke-width:" + (a.getLineWidth()) + lineStyle + "\" />\n");
        if (lastX && (a.getChartText() != null) && (a.getChartText().length() > 0)) {
          double rotate = m_rotateXAxisScale;
          // Negative infinity means the line has no rotation of its own and the x label rotation
          // applies.
          if (a.getChartTextXAxisRotation() != Double.NEGATIVE_INFINITY) {
            rotate = a.getChartTextXAxisRotation();
          }
          // Unrotated text sits at y 100 below the axis; rotated text moves up to 150 minus 12
          // times the label scale, 114 at scale 3, and anchors at its start or end.
          double yPos = 100;
          String anchor = "middle";
          if (rotate > 0) // rotated text starts at the line
          {
            yPos = 150.0 - m_xAxisScaleFontSizeY * 12;
            anchor = "start";
          }
          if (rotate < 0) // rotated text ends at the line
          {
            yPos = 150.0 - m_xAxisScaleFontSizeY * 12;
            anchor = "end";
          }
          chartDatum.append("    <svg:g transform=\"scale(" + 1 + "," + 1 + ") " + "translate(" + lineX + ", " + yPos + ")\">\n");
          chartDatum.append("      <svg:g transform=\"scale(" + m_xAxisScaleFontSizeX + "," + -m_xAxisScaleFontSizeY + ") translate(1, -1)\">\n");
          chartDatum.append("        <svg:g transform=\"rotate(" + rotate + ")\">\n");
          chartDatum.append("          <svg:text x=\"" + 1 + "\" y=\"" + 1 + "\" text-anchor=\"" + anchor + "\" style=\"fill:" + a.getChartTextColor() + "\" >" + a.getChartText() + "</svg:text>\n");
          chartDatum.append("        </svg:g>\n");
          chartDatum.append("      </svg:g>\n");
          chartDatum.append("    </svg:g>\n");
        } // if
      } // if
    } // for
  } // buildReferenceLines

  /**
   * Draws a marker in a cell where the text begins at x 40 with baseline 65. Codes 1001 to 1003
   * are reference-line styles; the other cases are series chart types, and bar, area, 3D and
   * stacked types fall through to the 30-unit square.
   */
  private void buildIconForLegend(StringBuffer legendDatatum, int chartType, String chartColor) {
    switch (chartType) {
      case 1001: // plain reference line
        legendDatatum.append("        <svg:line x1=\"5\" y1=\"51\" x2=\"35\" y2=\"51\" style=\"fill:none; stroke:" + chartColor + "; stroke-width:5\" />\n");
        break;
      case 1002: // broken reference line
        legendDatatum.append("        <svg:line x1=\"5\" y1=\"51\" x2=\"35\" y2=\"51\" style=\"fill:none; stroke:" + chartColor + "; stroke-width:5; stroke-dasharray:10,10,10,10\" />\n");
        break;
      case 1003: // dotted reference line
        legendDatatum.append("        <svg:line x1=\"5\" y1=\"51\" x2=\"35\" y2=\"51\" style=\"fill:none; stroke:" + chartColor + "; stroke-width:5; stroke-linecap:round; stroke-dasharray:1,10,1,10\" />\n");
        break;

      case LINECHART: // line
        legendDatatum.append("        <svg:rect x=\"5\" y=\"48\" width=\"30\" height=\"7\" style=\"fill:" + chartColor + "\" />\n");
        break;
      case PIECHART: // pie
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"45\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case EXPLODEDPIECHART: // exploded pie
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"45\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case PIE2CHART: // pie 2
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"45\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case EXPLODEDPIE2CHART: // exploded pie 2
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"45\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case POINTCHART: // point
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"52\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case DASHEDLINECHART: // dashed line
        legendDatatum.append("        <svg:line x1=\"5\" y1=\"50\" x2=\"35\" y2=\"50\" stroke=\"" + chartColor + "\" stroke-width=\"5\" stroke-dasharray=\"10,10\" />\n");
        break;
      case DOTLINECHART: // dot line
        legendDatatum.append("        <svg:rect x=\"5\" y=\"50\" width=\"30\" height=\"3\" style=\"fill:" + chartColor + "\" />\n");
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"52\" r=\"9\" fill=\"" + chartColor + "\" />\n");
        break;
      default: // bar, area and all others
        legendDatatum.append("        <svg:rect x=\"5\" y=\"35\" width=\"30\" height=\"30\" style=\"fill:" + chartColor + "\" />\n");
        break;
    }
  }

  /**
   * One column: series count times 18 times the legend size, so 5 series at size 4 need 360;
   * otherwise a fixed 70 times the size, 280 at size 4. Reference-line entries do not enter either
   * formula.
   */
  private double calculateLegendHeight() {
    double ergebnis;
    if (m_arrangeLegendData == LEGEND_ARRANGE_ONE_COLUMN) {
      ergebnis = (m_dataDescriptionArray.size() * 18 * m_legendDataSize);
    } else {
      ergebnis = (70 * m_legendDataSize);
    }
    return ergebnis;
  }

  /**
   * Builds the legend group at the offset. xPos and yPos step each column: top and bottom layouts
   * pass 330 and 0, so columns go right, while left and right layouts pass 0 and 200, so columns
   * go down. Entries are 50 units apart before scaling by size over 4.
   */
  protected String buildLegend(double offsetX, double offsetY, int xPos, int yPos) {
    StringBuffer buildLegend = new StringBuffer();
    int maxDatensaetze = m_dataDescriptionArray.size() + m_referencelLineLegendTopArray.size() + m_referencelLineLegendBottomArray.size();
    DataValueClass a;
    // Legende erzeugen
    buildLegend.append("  <svg:g transform=\"scale(1,1) translate(" + (offsetX) + "," + (offsetY) + ")\">\n");
    // The one-column layout lists series only; reference lines appear in the legend only in the
    // column layout.
    if (m_arrangeLegendData == LEGEND_ARRANGE_ONE_COLUMN) {
      buildLegend.append("    <svg:g transform=\"scale(" + (m_legendDataSize / 4) + "," + (m_legendDataSize / 4) + ") \">\n");
      // in einer Spalte
      for (int j = 0; j < m_dataDescriptionArray.size(); j++) {
        a = (DataValueClass) m_dataDescriptionArray.get(j);
        // Entries stack 50 units apart in the scaled group.
        buildLegend.append("    <svg:g transform=\"translate(" + (1) + "," + (j * 50) + ")\">\n");
        // Legendenmarkierer
        buildIconForLegend(buildLegend, a.getChartType(), a.getColor());
        buildLegend.append("      <svg:text x=\"" + (40) + "\" y=\"" + (65) + "\" font-size=\"" + (400) + "%\">" + (a.getDescription()) + "</svg:text>\n");
        buildLegend.append("    </svg:g>\n");
      } // for j
      buildLegend.append("    </svg:g>\n");
    } else // columns of four entries each
    {
      for (int j = 0; j < Math.round((maxDatensaetze / 4)) + 1; j++) {
        buildLegend.append("    <svg:g transform=\"scale(" + (m_legendDataSize / 4) + "," + (m_legendDataSize / 4) + ") translate(" + ((j) * xPos) + "," + ((j) * yPos) + ")\">\n");
        for (int i = 0; (i < 4) && ((j * 4 + i) < maxDatensaetze); i++) {// at most four entries per column
          int mode;
          String color;
          String desc;
          if ((j * 4 + i) < m_referencelLineLegendTopArray.size()) {
            CHARTInfoReferenceLine b = (CHARTInfoReferenceLine) m_referencelLineLegendTopArray.get(j * 4 + i);
            mode = b.getLineStyle();
            color = b.getLineColor();
            desc = b.getLegendText();
          } else if ((j * 4 + i) < (m_referencelLineLegendTopArray.size() + m_dataDescriptionArray.size())) {
            a = (DataValueClass) m_dataDescriptionArray.get(j * 4 + i - m_referencelLineLegendTopArray.size());
            mode = a.getChartType();
            color = a.getColor();
            desc = a.getDescription();
          } else {
            CHARTInfoReferenceLine c = (CHARTInfoReferenceLine) m_referencelLineLegendBottomArray.get(j * 4 + i - m_referencelLineLegendTopArray.size() - m_dataDescriptionArray.size());
            mode = c.getLineStyle();
            color = c.getLineColor();
            desc = c.getLegendText();
          }
          buildLegend.append("    <svg:g transform=\"translate(" + (1) + "," + (i * 50) + ")\">\n");
          // Legendenmarkierer
          buildIconForLegend(buildLegend, mode, color);
          buildLegend.append("      <svg:text x=\"" + (40) + "\" y=\"" + (65) + "\" font-size=\"" + (400) + "%\">" + (desc) + "</svg:text>\n");
          buildLegend.append("    </svg:g>\n");
        } // for i
        buildLegend.append("    </svg:g>\n");
      } // for j
    }
    buildLegend.append("  </svg:g>\n");
    return buildLegend.toString();
  } // buildLegend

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

		if (this.m_hasSecondYAxis == true) {
			m_svgWidth = m_svgWidth + 150;
		}

		double m_legendHeight = calculateLegendHeight();

		if (this.m_legendPrint == true) {
			if (this.m_legendPosition.equalsIgnoreCase("top")) {
				m_svgHeight = m_svgHeight + m_legendHeight;
				m_customCoordinateX0 = 1;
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
			m_startY = 18 * m_chartTitleFontSize;

			m_svgHeight = m_svgHeight + m_startY;
			m_legendY0 = m_legendY0 + m_startY;
			m_customCoordinateY0 = m_customCoordinateY0 - m_startY;
		}

		/** add Report Data */
		clearReportData();

		double m_xTickSize = m_xAxisWidth / m_xScaleValues.size();

		double reportDataHeight = 0;

		int xSzaleStartPos = 200;

		/** width of the chart area */
		double m_chartWidth = m_xAxisWidth + 100;

		if (this.m_printReportData == true) {
			// corrections by constant movement of report data
			xSzaleStartPos = 150;

			reportDataHeight = (m_dataDescriptionArray.size() + 1) * 18 * this.m_reportDataFontSizeY;

			/** add space for the output */
			m_svgHeight = m_svgHeight + reportDataHeight;

			// REPORTDATA_PRINT_TOP moves the chart down so the report sits above the y axis top, where
			// createChartType1BodyEnd places it.
			if (this.m_reportDataOutputPosition == REPORTDATA_PRINT_TOP)
				m_customCoordinateY0 = m_customCoordinateY0 - reportDataHeight;

			if (this.m_legendPrint == true && this.m_legendPosition.equalsIgnoreCase("bottom"))
				m_legendY0 = m_legendY0 + reportDataHeight;

			/** correcting the x ticks and the Achse */
			m_chartWidth = m_xAxisWidth;
			m_svgWidth = m_svgWidth - 100;

			if (this.m_legendPosition.equalsIgnoreCase("right") == true)
				m_legendX0 = m_legendX0 - 100;

			if (this.m_reportDataLegendPosition != REPORTDATA_PRINT_NO_LEGEND) {
				/** correct the chart body */
				if (this.m_reportDataLegendWidth < 0)
					this.m_reportDataLegendWidth = 2 * m_xTickSize;

				if (this.m_reportDataLegendPosition == REPORTDATA_PRINT_LEGEND_LEFT) {
					// move the x ticks
					if (this.m_legendPrint && this.m_legendPosition.equalsIgnoreCase("left")) {
						if (this.m_reportDataLegendWidth > (100 + 2 * 175)) {
							m_svgWidth = m_svgWidth + this.m_reportDataLegendWidth - 100 - 2 * 150;
							m_customCoordinateX0 = m_customCoordinateX0 + this.m_reportDataLegendWidth - 100 - 150;
							m_legendX0 = m_legendX0 + this.m_reportDataLegendWidth - 100 - 2 * 150;
						}
					} else {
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
		if (this.m_reportDataOutputPosition != REPORTDATA_PRINT_BOTTOM) {
			m_svgHeight = m_svgHeight + m_xAxisScaleHeight;
			m_xScaleOffset = m_xAxisScaleHeight;
			m_legendY0 = m_legendY0 + m_xAxisScaleHeight;
		}

		svgString.append("<svg:svg width=\"" + m_width + "\" height=\"" + m_height + "\" " + "viewBox=\"0 0 "
				+ m_svgWidth + " " + m_svgHeight + "\" preserveAspectRatio=\"none\" " + "onload=\"initChart(evt)\">\n");

		/** add the chartValue chart */
		addJavaScriptForValue(svgString);

		/** add a double rectangle around the output */
		svgString.append("  <svg:g>\n");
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
			double m_titleX = -m_customCoordinateX0 + 50;
			if (m_chartTitleAlign == TITLE_ALIGN_CENTER) {
				m_titleX = -m_customCoordinateX0 + m_svgWidth / 2;
				textAlign = "middle";
			}
			if (m_chartTitleAlign == TITLE_ALIGN_RIGHT) {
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
			if (this.m_printReportData == true && this.m_reportDataOutputPosition == REPORTDATA_PRINT_BOTTOM) {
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
				if (this.m_printReportData == true && this.m_reportDataOutputPosition == REPORTDATA_PRINT_BOTTOM) {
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
			if (this.m_reportDataOutputPosition == REPORTDATA_PRINT_BOTTOM) {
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

			buildReportLegend(svgString);
			getReportTable(svgString);
			svgString.append("    </svg:g>\n");

		}

		/** add the text part */
		addAdditonalText(svgString);

		svgString.append("  </svg:g>\n");
		svgString.append("</svg:svg>\n");
	}

    /**
     * @param buffer buffer used to create the svg diagram
     */
    private void createChartType2Body(StringBuffer buffer) {
        // Make graphic field bigger than default viewbox to enable
        // for axis scaling

        double fieldWidth = 1100;
        double fieldHeight = 1100;
        double axisTrans_x = 1;
        double axisTrans_y = 1;
        double legendPosX = 1;
        double legendPosY = 1;
        int rows = 0;
        int cols = 0;

        double heightOfLegend = calculateLegendHeight();
        if (this.m_legendPrint) {
            if (this.m_legendPosition.equalsIgnoreCase("top")) {
                fieldHeight += heightOfLegend;
                axisTrans_y = -heightOfLegend;
                legendPosX = -500;
                legendPosY = -550;
                cols = 330;
                rows = 0;
            }
            if (this.m_legendPosition.equalsIgnoreCase("bottom")) {
                fieldHeight += heightOfLegend;
                legendPosX = -500;
                legendPosY = 550;
                cols = 330;
                rows = 0;
            }
            if (this.m_legendPosition.equalsIgnoreCase("left")) {
                fieldWidth = 1350;
                axisTrans_x = 250;
                legendPosX = -540;
                legendPosY = -500;
                cols = 0;
                rows = 200;
            }
            if (this.m_legendPosition.equalsIgnoreCase("right")) {
                fieldWidth = 1350;
                legendPosX = 550;
                legendPosY = -500;
                cols = 0;
                rows = 200;
            }
        }

        double titleHeight = 0;
        String textAnchor = "start";

        // Optional title
        if (this.m_printTitle) {
            titleHeight = 18 * m_chartTitleFontSize;
            fieldHeight += titleHeight;
            legendPosY += titleHeight;
            axisTrans_y -= titleHeight;
        }
        // template buffer
        buffer.append("<svg:svg width=\"" + this.m_width + "\" height=\""
                + this.m_height + "\" viewBox=\"-550 -550 " + fieldWidth + " "
                + fieldHeight
                + "\" preserveAspectRatio=\"none\" onload=\"initChart(evt)\" >"
                + "\n");
        // SVG scripts
        addJavaScriptForValue(buffer);
        // SVG chart background
        buffer.append("  <svg:g>" + "\n");
        buffer.append("    <svg:rect x=\"-550\" y=\"-550\" width=\""
                + fieldWidth + "\" height=\"" + fieldHeight
                + "\" style=\"fill:none; stroke:black; stroke-width:2\" />"
                + "\n");
        buffer.append("    <svg:rect x=\"-548\" y=\"-548\" width=\""
                + (fieldWidth - 4) + "\" height=\"" + (fieldHeight - 4)
                + "\" style=\"fill:none; stroke:white; stroke-width:2\" />"
                + "\n");
        buffer.append("    <svg:rect x=\"-546\" y=\"-546\" width=\""
                + (fieldWidth - 8) + "\" height=\"" + (fieldHeight - 8)
                + "\" style=\"fill:"
                + this.m_backgroundColor
                + "; stroke:black; stroke-width:2\" />"
                + "\n");
        buffer.append("  </svg:g>" + "\n");
        // Legend
        if (this.m_legendPrint) {
            buffer.append(buildLegend(legendPosX, legendPosY, cols, rows));
        }
        // Optional title
        if (this.m_printTitle) {
            double horpos_title = -500;
            textAnchor = "start";
            if (this.m_chartTitleAlign == TITLE_ALIGN_CENTER) { // center
                horpos_title = axisTrans_x / 2;
                textAnchor = "middle";
            }
            if (this.m_chartTitleAlign == TITLE_ALIGN_RIGHT) { // right
                horpos_title = fieldWidth - 600;
                textAnchor = "end";
            }
            buffer.append("    <svg:g transform=\"scale(1,1) translate(" + horpos_title + ", "
                    + (-550 + titleHeight) + ")" + "\">" + "\n");
            buffer.append("      <svg:g transform=\"scale("
                    + this.m_chartTitleFontSize + ","
                    + this.m_chartTitleFontSize + ") translate(1, 1)\">" + "\n");
            buffer.append("        <svg:g fill=\"" + this.m_chartTitleColor
                    + "\" >" + "\n");
            buffer.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\""
                    + textAnchor + "\" >" + m_chartTitle + "</svg:text>" + "\n");
            buffer.append("        </svg:g>" + "\n");
            buffer.append("      </svg:g>" + "\n");
            buffer.append("    </svg:g>" + "\n");
        }
        // SVG diagram body
        buffer.append("  <svg:g transform=\"scale(1,-1) translate(" + axisTrans_x + ","
                + axisTrans_y + ")\" >" + "\n");
        buffer
                .append("    <svg:g transform=\"scale(1,1) translate(-540,490)\">"
                        + "\n");
        buffer
                .append("      <svg:g id=\"ChartColorID\"  fill=\"blue\""
                        + " transform=\"scale("
                        + m_chartValueFontsize
                        + ","
                        + (-1)
                        * m_chartValueFontsize
                        + ") translate(1, -1)\">"
                        + "\n");
        buffer
                .append("          <svg:text id=\"ChartValueID\" x=\"0\" y=\"0\"> </svg:text>"
                        + "\n");
        buffer.append("      </svg:g>" + "\n");
        buffer.append("    </svg:g>" + "\n");
    }

    /**
     * @param buffer buffer used to create the svg diagram
     */
    private void createChartType2BodyEnd(StringBuffer buffer) {
        buffer.append("  </svg:g>" + "\n" + "</svg:svg>" + "\n");
        // /////////////////////////////////////////////////////////////////////
        // Diagram 2D definition - end (XML)
        // /////////////////////////////////////////////////////////////////////
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Methods to create beginning and end of the 3D diagram
    // ////////////////////////////////////////////////////////////////////////////////

    /**
     * @param buffer buffer used to create the svg 3D diagram
     */
    private void createChart3DType1Body(StringBuffer buffer) {
        long obliqueXPos = 50;
        double xFactor = (1000) * Math.cos(this.m_3DViewAngle);
        double yFactor = (1000) * Math.sin(this.m_3DViewAngle);

        long rangeWidth = Math
                .round(1600 + xFactor + m_3DSpaceBesideChartRight);
        long rangeHeight = Math.round(1350 + yFactor);
        long rangeY = (-rangeHeight) + 500;

        // Optional title
        double horpos_title = -200;
        String textAnchor = "start";
        double titleHeight = 0;
        if (this.m_printTitle) {
            titleHeight = 18 * m_chartTitleFontSize;
            rangeHeight += titleHeight;
            rangeY -= titleHeight;
        }

        // Optional scale string
        double scaleHeight = 0;
        if (this.m_reportDataOutputPosition != REPORTDATA_PRINT_BOTTOM) {
            rangeHeight = (long) (rangeHeight + m_xAxisScaleHeight);
            scaleHeight = m_xAxisScaleHeight;
        }

        // template buffer
        buffer.append("<svg:svg width=\"" + this.m_width + "\" height=\""
                + this.m_height + "\" viewBox=\"-250 -250 " + rangeWidth + " "
                + rangeHeight
                + "\" preserveAspectRatio=\"none\" onload=\"initChart(evt)\" >"
                + "\n");
        // SVG scripts
        addJavaScriptForValue(buffer);

        // SVG chart background
        buffer.append("  <svg:g>" + "\n");
        buffer.append("    <svg:rect x=\"-250\" y=\"-250\" width=\""
                + rangeWidth + "\" height=\"" + rangeHeight
                + "\" style=\"fill:none; stroke:black; stroke-width:1\" />"
                + "\n");
        buffer.append("    <svg:rect x=\"-248\" y=\"-248\" width=\""
                + (rangeWidth - 4) + "\" height=\"" + (rangeHeight - 4)
                + "\" style=\"fill:none; stroke:white; stroke-width:1\" />"
                + "\n");
        buffer.append("    <svg:rect x=\"-246\" y=\"-246\" width=\""
                + (rangeWidth - 8) + "\" height=\"" + (rangeHeight - 8)
                + "\" style=\"fill:"
                + this.m_backgroundColor
                + "; stroke:black; stroke-width:1\" />"
                + "\n");
        buffer.append("  </svg:g>" + "\n");

        // Optional title
        if (this.m_printTitle) {
            textAnchor = "start";
            horpos_title = -200;
            if (this.m_chartTitleAlign == TITLE_ALIGN_CENTER) { // horizontal center
                horpos_title = (rangeWidth - 500) / 2;
                textAnchor = "middle";
            }
            if (this.m_chartTitleAlign == TITLE_ALIGN_RIGHT) { // horizontal right
                horpos_title = rangeWidth - 300;
                textAnchor = "end";
            }
            buffer.append("    <svg:g transform=\"translate(" + horpos_title
                    + ", " + (-238 + titleHeight) + ")" + "\">" + "\n");
            buffer.append("      <svg:g transform=\"scale("
                    + this.m_chartTitleFontSize + ","
                    + this.m_chartTitleFontSize + ")\">" + "\n");
            buffer.append("        <svg:g fill=\"" + this.m_chartTitleColor
                    + "\" >" + "\n");
            buffer.append("        <svg:text x=\"0\" y=\"0\" text-anchor=\""
                    + textAnchor + "\" >" + m_chartTitle + "</svg:text>" + "\n");
            buffer.append("        </svg:g>" + "\n");
            buffer.append("      </svg:g>" + "\n");
            buffer.append("    </svg:g>" + "\n");
        }
        buffer.append("    <svg:g transform=\"scale(1,1) translate("
                + (-200) + "," + titleHeight + ")" + "\">" + "\n");
        buffer
                .append("      <svg:g id=\"ChartColorID\"  fill=\"blue\""
                        + " transform=\"scale("
                        + (m_chartValueFontsize + 2)
                        + ","
                        + (m_chartValueFontsize + 2)
                        + ") translate(1, -1)\">"
                        + "\n");
        buffer
                .append("          <svg:text id=\"ChartValueID\" x=\"0\" y=\"0\" > </svg:text>"
                        + "\n");
        buffer.append("      </svg:g>" + "\n");
        buffer.append("    </svg:g>" + "\n");

        // Scale identifier / Oblique Axis definition / Chart value
        buffer.append("  <svg:g transform=\"scale(1,-1) translate("
                + obliqueXPos + "," + rangeY + ")\">" + "\n");

        if (!m_xDescription.getDescription().equals("")
                && !m_xDescription.getColor().equals("")) {
            buffer.append("    <svg:g transform=\"scale(1,1) translate("
                    + (1000 / 2) + ", " + (-200 - scaleHeight) + ")" + "\">"
                    + "\n");
            buffer.append("      <svg:g transform=\"scale("
                    + m_xDescription.getFontSize() + ","
                    + (-1) * m_xDescription.getFontSize()
                    + ") translate(1, -1)\">" + "\n");
            buffer.append("        <svg:text x=\"1\" y=\"1\" "
                    + "text-anchor=\"middle\" style=\"fill:"
                    + m_xDescription.getColor() + "\" >"
                    + m_xDescription.getDescription() + "</svg:text>" + "\n");
            buffer.append("      </svg:g>" + "\n");
            buffer.append("    </svg:g>" + "\n");
        }

        if (!m_yDescription.getDescription().equals("")
                && !m_yDescription.getColor().equals("")) {
            buffer.append("    <svg:g transform=\"scale(1,1) translate("
                    + (-200) + ", " + (1000 / 2) + ")" + "\">" + "\n");
            // rotate the text
            buffer.append("      <svg:g transform=\"rotate(90) scale("
                    + m_yDescription.getFontSize() + ","
                    + (-1) * m_yDescription.getFontSize()
                    + ") translate(1, -1)\">" + "\n");
            buffer.append("        <svg:text x=\"1\" y=\"1\" "
                    + "text-anchor=\"middle\" style=\"fill:"
                    + m_yDescription.getColor() + "\" >"
                    + m_yDescription.getDescription() + "</svg:text>" + "\n");
            buffer.append("      </svg:g>" + "\n");
            buffer.append("    </svg:g>" + "\n");
        }
        // Base Axis
        buffer
                .append("    <svg:line x1=\"0\" y1=\"0\" x2=\"1000\" y2=\"0\" style=\"fill:none; stroke:black; stroke-width:4\" />"
                        + "\n");
        // Diagram value axis
        buffer
                .append("    <svg:line x1=\"0\" y1=\"0\" x2=\"0\" y2=\"1000\" style=\"fill:none; stroke:black; stroke-width:4\" />"
                        + "\n");
        // Oblique Axis definition
        buffer
                .append("    <svg:line x1=\"0\" y1=\"0\" x2=\""
                        + xFactor
                        + "\" y2=\""
                        + yFactor
                        + "\" style=\"fill:none; stroke:black; stroke-width:4\" />"
                        + "\n");
        buffer
                .append("    <svg:line x1=\""
                        + xFactor
                        + "\" y1=\""
                        + yFactor
                        + "\" x2=\""
                        + xFactor
                        + "\" y2=\""
                        + (yFactor + 1000)
                        + "\" style=\"fill:none; stroke:black; stroke-width:4\" />"
                        + "\n");
        buffer
                .append("    <svg:line x1=\""
                        + xFactor
                        + "\" y1=\""
                        + yFactor
                        + "\" x2=\""
                        + (xFactor + 1000)
                        + "\" y2=\""
                        + yFactor
                        + "\" style=\"fill:none; stroke:black; stroke-width:4\" />"
                        + "\n");
        buffer
                .append("    <svg:line x1=\"1000\" y1=\"0\" x2=\""
                        + (xFactor + 1000)
                        + "\" y2=\""
                        + yFactor
                        + "\" style=\"fill:none; stroke:black; stroke-width:4\" />"
                        + "\n");
        buffer
                .append("    <svg:line x1=\""
                        + (xFactor + 1000)
                        + "\" y1=\""
                        + yFactor
                        + "\" x2=\""
                        + (xFactor + 1000)
                        + "\" y2=\""
                        + (yFactor + 1000)
                        + "\" style=\"fill:none; stroke:black; stroke-width:4\" />"
                        + "\n");

        // Scales
        int numberOfValues = m_xScaleValues.size();
        double space = 1000.0 / (numberOfValues + 1);
        for (int i = 1; i <= numberOfValues; i++) {
            DataValueClass xDataDescription = (DataValueClass) m_xScaleValues
                    .get(i - 1);
            textAnchor = "middle";
            if (m_rotateXAxisScale > 0) {
                textAnchor = "start";
            }
            if (m_rotateXAxisScale < 0) {
                textAnchor = "end";
            }
            // diagram description on the category axis
            buffer.append("    <svg:g transform=\"scale(1,1) translate(" + (i
                    * space - 20)
                    + ", "
                    + (-75)
                    + ")" + "\">" + "\n");
            buffer.append("      <svg:g transform=\"scale("
                    + this.m_xAxisScaleFontSizeX + ","
                    + (-1) * this.m_xAxisScaleFontSizeY + ") translate(1, -1)\">"
                    + "\n");
            // text rotation
            buffer.append("        <svg:g transform=\"rotate("
                    + m_rotateXAxisScale + ")\">" + "\n");
            buffer.append("          <svg:text x=\"1\" y=\"1\" "
                    + "text-anchor=\"" + textAnchor + "\" " + "style=\"fill:"
                    + xDataDescription.getColor() + "\" >"
                    + xDataDescription.getDescription() + "</svg:text>" + "\n");
            buffer.append("        </svg:g>" + "\n");
            buffer.append("      </svg:g>" + "\n");
            buffer.append("    </svg:g>" + "\n");

            // grid lines
            if (!this.m_xScaleColor.equals("")) {
                buffer.append("    <svg:line x1=\"" + (i * space)
                        + "\" y1=\"0\" x2=\"" + (i * space + xFactor)
                        + "\" y2=\"" + yFactor + "\" "
                        + "style=\"fill:none; stroke:"
                        + xDataDescription.getColor() + "; stroke-width:1\" />"
                        + "\n");
            }
        }

        // Value scales
        for (int i = 0; i < m_yScaleValues.size(); i++) {

            DataValueClass yDataDescription = (DataValueClass) m_yScaleValues
                    .get(i);

            double values = yDataDescription.getValue();
            String value = formatOutputValue(values, 1, true);
            double yAxisScale = 1000;

            double y = calculateYValue(values, yAxisScale);

            // diagram description on the value axis
            buffer.append("    <svg:g transform=\"scale(1,1) translate(" + (-20)
                    + ", " + (y - 20) + ") " + "\">" + "\n");
            buffer.append("      <svg:g transform=\"scale("
                    + m_yAxisScaleFontSize + ","
                    + (-1) * m_yAxisScaleFontSize + ") translate(1, -1)\">"
                    + "\n");
            buffer.append("        <svg:text x=\"0\" y=\"0\" "
                    + "text-anchor=\"end\" " + "style=\"fill:"
                    + yDataDescription.getColor() + "\" >" + value
                    + "</svg:text>" + "\n");
            buffer.append("      </svg:g>" + "\n");
            buffer.append("    </svg:g>" + "\n");

            // grid lines
            if (!this.m_yScaleColor.equals("")) {
                buffer
                        .append("    <svg:line x1=\"0\" y1=\"" + y
                                + "\" x2=\"" + xFactor + "\" y2=\""
                                + (yFactor + y) + "\" "
                                + "style=\"fill:none; stroke:"
                                + yDataDescription.getColor()
                                + "; stroke-width:1\" />" + "\n");
                buffer.append("    <svg:line x1=\"" + xFactor + "\" y1=\""
                        + (yFactor + y) + "\" x2=\"" + (xFactor + 1000)
                        + "\" y2=\"" + (yFactor + y) + "\" "
                        + "style=\"fill:none; stroke:"
                        + yDataDescription.getColor() + "; stroke-width:1\" />"
                        + "\n");
            }
        }

        // Legend
        if (this.m_legendPrint) {
            double xPos;
            double yPos;
            xPos = (xFactor) / (m_dataDescriptionArray.size() + 1);
            yPos = (yFactor) / (m_dataDescriptionArray.size() + 1);
            for (int i = 1; i <= m_dataDescriptionArray.size(); i++) {
                DataValueClass xDataDescription = (DataValueClass) m_dataDescriptionArray
                        .get(i - 1);
                buffer.append("    <svg:g transform=\"scale(1,1) translate("
                        + (i * xPos + 1040)
                        + ", "
                        + (i * yPos - 20)
                        + ") \""
                        + ">"
                        + "\n"
                        + "      <svg:g transform=\"scale("
                        + 4
                        + ","
                        + (-4)
                        + ") translate(1, -1)\">"
                        + "\n"
                        + "        <svg:text x=\"0\" y=\"0\" "
                        + "text-anchor=\"start\" " + "style=\"fill:"
                        + xDataDescription.getColor() + "\">"
                        + xDataDescription.getDescription() + "</svg:text>"
                        + "\n" + "      </svg:g>" + "\n" + "    </svg:g>" + "\n");

                buffer.append("    <svg:line x1=\"" + (i * xPos) + "\" y1=\""
                        + i * yPos + "\" x2=\"" + (i * xPos + 1000) + "\" y2=\""
                        + i * yPos + "\" "
                        + "style=\"fill:none; stroke:"
                        + xDataDescription.getColor() + "; stroke-width:1\" />"
                        + "\n");
            }
        }
    }

    private void createChart3DType1BodyEnd(StringBuffer buffer) {
        buffer.append("  </svg:g>" + "\n" + "</svg:svg>" + "\n");
    }	
    
    
    
    //
    // Creates the XChart-Gauge-Body
    //
    private void createChartGaugeBody(StringBuffer buffer)
    {
        // positionparameter for groups
        double sizeX1;
        double translateX, translateY;
        double translateX2, translateY2;
        int maxAddLegendY = 0;
        int maxAddLegendX = 0;
        
        // initialize parameters
        translateX = 1; translateY = -1000;
        translateX2 = 1; translateY2 = 1;
        
        double sizeX = m_xAxisWidth;
        double sizeY = 1000;        
        
        // calculate legend.
        double legendHeight = calculateLegendHeight();

        if( m_legendPrint )
        {
            if( m_legendPosition.equalsIgnoreCase("top") )
            {
                sizeY += legendHeight;
                translateX = 1;
                translateY = -1000 - legendHeight;
                translateX2 = 150;
                translateY2 = 1;
                maxAddLegendY = 330;
            }
            
            if( m_legendPosition.equalsIgnoreCase("bottom") )
            {
                sizeY += legendHeight;
                translateX = 1;
                translateY = -1000;
                translateX2 = 150;
                translateY2 = 1250;
                maxAddLegendY = 330;
            }
    
            if( m_legendPosition.equalsIgnoreCase("left") )
            {
                sizeX += 300;
                translateX = 300;
                translateY = -1000;
                translateX2 = 8;
                translateY2 = 100;
                maxAddLegendX = 200;
            }
            
            if( m_legendPosition.equalsIgnoreCase("right") )
            {
                sizeX += 300;
                translateX = 1;
                translateY = -1000;
                translateX2 = sizeX - 275;
                translateY2 = 100;
                maxAddLegendX = 200;
            }
        }
        
        double titleHeight = 0;
        if( m_printTitle )
        {
            titleHeight = m_chartTitleFontSize * 18;
            sizeY += titleHeight;
            translateY2 += titleHeight;
            translateY -= titleHeight;
        }
        
        clearReportData();
        
        double reportDataOffsetX = 0;
        
        // width of the chart area without the legend
        sizeX1 = m_xAxisWidth + 100;
        
        // create SVG-object
        buffer.append("<svg:svg width=\"" + m_width + "\" height=\"" + m_height 
                + "\" viewBox=\"0 0 " + sizeX + " " + sizeY 
                + "\" preserveAspectRatio=\"none\" onload=\"initChart(evt)\">\n");
        
        addJavaScriptForValue(buffer);
        
        buffer.append("  <svg:g>\n");
        buffer.append("    <svg:rect x=\"0\" y=\"0\" width=\"" 
                + sizeX + "\" height=\"" + sizeY 
                + "\" style=\"fill:none; stroke:black; stroke-width:1\" />\n");
        buffer.append("    <svg:rect x=\"2\" y=\"2\" width=\"" 
                + (sizeX - 4) + "\" height=\"" + (sizeY - 4) 
                + "\" style=\"fill:none; stroke:white; stroke-width:1\" />\n");
        buffer.append("    <svg:rect x=\"4\" y=\"4\" width=\"" 
                + (sizeX - 8) + "\" height=\"" + (sizeY - 8) 
                + "\" style=\"fill:" + m_backgroundColor + "; stroke:black; stroke-width:1\" />\n");
        buffer.append("  </svg:g>\n");
        
        if( m_legendPrint )
            buffer.append(buildLegend(translateX2, translateY2, maxAddLegendY, maxAddLegendX)); 
        
        buffer.append("  <svg:g transform=\"scale(1,-1) translate(" 
                + translateX + "," + translateY + ")\">\n");
        // Define color of chart-values
        buffer.append("    <svg:g transform=\"scale(1,1) translate(" + sizeX1/2.0 + ",1275)\">\n");
        buffer.append("      <svg:g id=\"ChartColorID\"  fill=\"blue\" transform=\"scale(" 
                				+ m_chartValueFontsize + "," + -m_chartValueFontsize + ") translate(1, -1)\">\n");
        buffer.append("          <svg:text id=\"ChartValueID\" x=\"40\" y=\"35\" text-anchor=\"middle\" > </svg:text>\n");
        buffer.append("      </svg:g>\n");
        buffer.append("    </svg:g>\n");
        
        // set chart title
        if( m_printTitle )
        {
        	String align = "start";
        	double  xpos = -translateX + 50;
        	
        	if( m_chartTitleAlign == TITLE_ALIGN_CENTER)
        	{
        	    xpos = -translateX + sizeX/2.0;
        	    align = "middle";
        	}
        	
        	if( m_chartTitleAlign == TITLE_ALIGN_RIGHT)
            {
        	    xpos = -translateX + sizeX - 50;
        	    align = "end";
            }
        	
            buffer.append("    <svg:g transform=\"scale(1,1) translate(" 
                    + xpos + ", " + (-translateY - titleHeight) + ")\">\n");
            buffer.append("      <svg:g transform=\"scale(" 
        								+ m_chartTitleFontSize + "," + -m_chartTitleFontSize + ") translate(1, -1)\">\n");
            buffer.append("        <svg:g fill=\"" + m_chartTitleColor + "\" >\n");
            buffer.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\"" + align + "\" >" 
                    + m_chartTitle + "</svg:text>\n");
            buffer.append("        </svg:g>\n");
            buffer.append("      </svg:g>\n");
            buffer.append("    </svg:g>\n");
        }
        
        // description of the x axis
        if( m_xDescription.getDescription().equals("") == false && 
                m_xDescription.getColor().equals("") == false )
        {
            if( m_printReportData &&  m_reportDataOutputPosition == REPORTDATA_PRINT_BOTTOM )
            {
                buffer.append("    <svg:g transform=\"scale(1,1) translate(" 
                        + sizeX1/2.0 + ", " + (-reportDataOffsetX  + 50) + ")\">\n");
            }
            else 
            {
                buffer.append("    <svg:g transform=\"scale(1,1) translate(" 
                        + sizeX1/2.0 + ", 25)\">\n");
            }
            buffer.append("      <svg:g transform=\"scale(" 
                    + m_xDescription.getFontSize() + "," + -m_xDescription.getFontSize() + ") translate(1, -1)\">\n");
            buffer.append("        <svg:g fill=\"" + m_xDescription.getColor() + "\" >\n");
            buffer.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\"middle\" >" 
                    + m_xDescription.getDescription() + "</svg:text>\n");
            buffer.append("        </svg:g>\n");
            buffer.append("      </svg:g>\n");
            buffer.append("    </svg:g>\n");
        }
        
        // description of the y axis
        if( m_yDescription.getDescription().equals("") == false && 
                m_yDescription.getColor().equals("") == false )
        {
            buffer.append("    <svg:g transform=\"scale(1,1) translate(50, 700)\">\n");
            buffer.append("      <svg:g transform=\"rotate(90) scale(" 
                    + m_yDescription.getFontSize() + "," 
                    + -m_yDescription.getFontSize() + ") translate(1, -1)\">\n");
            buffer.append("        <svg:text x=\"1\" y=\"1\" text-anchor=\"middle\" " +
                    		"style=\"fill:" + m_yDescription.getColor() + "\" >" 
                    		+ m_yDescription.getDescription() + "</svg:text>\n");
            buffer.append("      </svg:g>\n");
            buffer.append("    </svg:g>\n");
        }
        
        // draw frame around the chart
        if( m_drawRectangleAroundChart )
            buffer.append("    <svg:rect x=\"150\" y=\"150\" width=\"" 
                    + (sizeX1) + "\" height=\"1075\" " +
                    		"style=\"fill:none; stroke:" + m_colorForRectangleAroundChart + "; stroke-width:4\" />\n");
    }
    
    //
    // End of XChart-Gauge-Body
    //
    private void createChartGaugeBodyEnd(StringBuffer buffer)
    {
        if( m_printReportData )
        {
            if( m_reportDataOutputPosition == REPORTDATA_PRINT_BOTTOM )
            {
                buffer.append("    <svg:g transform=\"scale(1,1) translate(150, 150) \">\n");
            }
            else
            {
                buffer.append("    <svg:g transform=\"scale(1,1) translate(150, "
                        + ( 18  * (m_dataDescriptionArray.size() + 1) * m_reportDataFontSizeY + 1225) + ") \">\n");
            }
            
            buildReportLegend(buffer);
            
            getReportTable(buffer);
        
            buffer.append("    </svg:g>\n");
        }
        
        buffer.append("  </svg:g>\n"); 
        buffer.append("</svg:svg>\n"); // end of SVG-object
    }
    
    // creates the data of a gauge-chart
    private void createBarChartData(StringBuffer buffer, int maxColumns, int nrColumn, int startColumn)
    {        
        // calculate distance of rows
        int startValue = 200;
        if( m_printReportData ) startValue = 150; 
        
        int    numberOfRows = m_xScaleValues.size();
        double distanceOfRow = m_xAxisWidth / numberOfRows;
        double colWidth = distanceOfRow / (maxColumns + 1);
        
        DataValueClass dataDescription;
        DataValueClass dataInfo; 
        double value;
        
        // reads the description of the column
        dataDescription = (DataValueClass) (m_dataDescriptionArray.get(nrColumn));
        CHARTTextParamsInfo textParams = dataDescription.getTextParams();
        
        // go through all rows
        for( int i = 0; i < numberOfRows; i++ )
        {   
            //
            // calculate height of a column
            //
            dataInfo = m_chartData.getData(i, nrColumn);
            
            if( dataInfo == null )
            {
                // data missing ?
                addReportData(""); // generate empty report-field for this value
                continue; // no data available          
            }
            
            //
            //  prepare drawing
            //  
            //  1. get value
            value = dataInfo.getValue();
            if( Double.isNaN(value) == false )
            {
                double height;
                
                // add data to the report
                if( dataDescription.getFirstYAxis() == true)
                {
                    if (value < m_yMin) {
                        ServerLog.append("I", "ChartInfo.createBarChartData(): value(" + value + ") is less than min(" + m_yMin + ")!");
                    }
                    if (value > m_yMax) {
                        ServerLog.append("I", "ChartInfo.createBarChartData(): value(" + value + ") is greater than max(" + m_yMax + ")!");
                    }
                    double range = 1000;
                    height = calculateYValue(value, range, true);
                    
                    if( height > 1075)
                    {
                        double max = 1075;
                        height = max;
                    }
                }
                else
                {
                    if (value < m_yMinSecond) {
                        ServerLog.append("I", "ChartInfo.createBarChartData(): value(" + value + ") is less than min(" + m_yMinSecond + ") second axis!");
                    }
                    if (value > m_yMaxSecond) {
                        ServerLog.append("I", "ChartInfo.createBarChartData(): value(" + value + ") is greater than max(" + m_yMaxSecond + ") second axis!");
                    }
                    double range = 1000;
                    height = calculateYValue(value, range, false);
                    
                    if( height > 1075)
                    {
                        double max = 1075;
                        height = max;
                    }
                }
       
                addReportData(formatOutputValue(value, 3, dataDescription.getFirstYAxis()));
                
                double	startX = startValue + 0.5*colWidth + i * distanceOfRow + startColumn * colWidth;
                double	startY = m_yAxisZeroPoint;
                double	endX = colWidth;
                double	endY = height;
                String dataMouseOverValue = formatOutputValue(value, 2, dataDescription.getFirstYAxis());
                //
                // draw column
                //
                buffer.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
                buffer.append("          <svg:rect style=\"fill:" + dataInfo.getColor() 
                        + ";\" x=\"" + startX + "\" y=\"" + startY + "\" width= \"" + endX 
                        + "\" height=\"" + endY + "\" ");
                buffer.append(buildMouseOverScript(dataDescription.getDescription(), 
                        dataMouseOverValue, m_chartValuePrintColor));
                buffer.append("/>\n");
                buffer.append("        </svg:g>\n");

                CHARTAdditionalRenderInformation textData = dataInfo.getTextData();
                
                if (textParams != null && textData != null)
                {
                	String aboveText = textData.getAboveText();
                	if (aboveText == null) aboveText = value + "";
                	String bottomText = textData.getBottomText();
                	if (bottomText == null) bottomText = value + "";
                	String centerText = textData.getCenterText();
                	if (centerText == null) centerText = value + "";
                	String topText = textData.getTopText();
                	if (topText == null) topText = value + "";
                	
                    String text = textParams.getSVGText(startX + 0.5*colWidth, 155.0, endY, endY, 
                                    aboveText, bottomText, centerText, topText, 
                                    this.buildMouseOverScript(dataDescription.getDescription(), "" + value, 
                                            m_chartValuePrintColor));
                    
                    m_additionalRenderText.append(text);
                }
            }
            else
            {
                // a value is missing
                addReportData(""); // generate empty report-field for this value
            }
        }
    }
    
    private void createRelativeBarChartData(StringBuffer buffer, int maxColumns, int nrColumn)
    {
        // calculate distance of rows
        int startValue = 200;
        if( m_printReportData ) startValue = 150; 
        
        double y = calculateYValue(0, 1000);
        
        int    numberOfRows = m_xScaleValues.size();
        double distanceOfRow = m_xAxisWidth / numberOfRows;
        double colWidth = distanceOfRow / (maxColumns + 1);
        
        DataValueClass dataDescription;
        DataValueClass dataInfo; 
        double value;
        
        // reads the description of the column
        dataDescription = (DataValueClass) (m_dataDescriptionArray.get(nrColumn));
        
        // go through all rows
        for( int i = 0; i < numberOfRows; i++ )
        {   
            //
            // calculate height of a column
            //
            dataInfo = m_chartData.getData(i, nrColumn);
            
            if( dataInfo == null )
            {
                // data missing ?
                addReportData(""); // generate empty report-field for this value
                continue; // no data available          
            }
            
            //
            //  prepare drawing
            //  
            //  1. get value
            value = dataInfo.getValue();
            if(Double.isNaN(value) == false )
            {
                double height;
            
                // add data to the report
                if( dataDescription.getFirstYAxis() == true)
                {
                    if (value < m_yMin) {
                        ServerLog.append("I", "ChartInfo.createRelativeBarChartData(): value(" + value + ") is less than min(" + m_yMin + ")!");
                    }
                    if (value > m_yMax) {
                        ServerLog.append("I", "ChartInfo.createRelativeBarChartData(): value(" + value + ") is greater than max(" + m_yMax + ")!");
                    }
                    double range = 1000;
                    height = calculateYValue(value, range, true);
                    
                    if( height > 1075)
                    {
                        double max = 1075;
                        height = max;
                    }
                }
                else
                {
                    if (value < m_yMinSecond) {
                        ServerLog.append("I", "ChartInfo.createRelativeBarChartData(): value(" + value + ") is less than min(" + m_yMinSecond + ") second axis!");
                    }
                    if (value > m_yMaxSecond) {
                        ServerLog.append("I", "ChartInfo.createRelativeBarChartData(): value(" + value + ") is greater than max(" + m_yMaxSecond + ") second axis!");
                    }
                    double range = 1000;
                    height = calculateYValue(value, range, false);
                    
                    if( height > 1075)
                    {
                        double max = 1075;
                        height = max;
                    }
                }
                
                addReportData(formatOutputValue(value, 3, dataDescription.getFirstYAxis()));
                
                // column spans from the zero line to the value
                double absHeight = Math.abs(height - y);
                
                double	startX = startValue + 0.5*colWidth + i * distanceOfRow + nrColumn * colWidth;
                if( height > y )
                    height = y;
                height += m_yAxisZeroPoint;
                
                double	startY = height;
                double	endX = colWidth;
                double	endY = absHeight;
                
                String dataMouseOverValue = formatOutputValue(value, 2, dataDescription.getFirstYAxis());
                
                //
                // draw column
                //
                buffer.append("    <svg:g fill=\"none\" pointer-events=\"visible\">\n");
                buffer.append("    <svg:rect style=\"fill:" + dataInfo.getColor() 
                        + ";\" x=\"" + startX + "\" y=\"" + startY + "\" width=\"" + endX + "\" height=\"" + endY + "\" ");
                buffer.append(buildMouseOverScript(dataDescription.getDescription(), dataMouseOverValue, m_chartValuePrintColor));
                buffer.append("/>\n");
                buffer.append("    </svg:g>\n");
            }
        }
    }
    
    // creates the data of a stacked gauge-chart    
    private void createBarChartStackedData(StringBuffer buffer)
    {   
        // calculate distance of rows
        int startValue = 200;
        if( m_printReportData ) startValue = 150; 
        
        int    numberOfColumns = m_dataDescriptionArray.size();
        int    numberOfRows = m_xScaleValues.size();
        double distanceOfRow = m_xAxisWidth / numberOfRows;
        double colWidth = distanceOfRow / 2;
        
        DataValueClass dataDescription;
        DataValueClass dataInfo; 
        double value;
        
        // go through all rows
        for( int i = 0; i < numberOfRows; i++ )
        {   
            double sum = 0;
            double	startY;
            
            // x position of the stacked column of this row
            double	startX = startValue + 0.5*colWidth + i * distanceOfRow;
            startY = 0;
            double height = 0;                      
            
            // go through all columns of this row
            for( int nrColumn = 0; nrColumn < numberOfColumns; nrColumn++ )
            {
                // reads the description of the column
                dataDescription = (DataValueClass) (m_dataDescriptionArray.get(nrColumn));
                
                // go through only columns with the first y-axis!
                if( dataDescription.getFirstYAxis() == true )
                {                   
                    //
                    // calculate height of a column
                    //
                    dataInfo = m_chartData.getData(i, nrColumn);
                    
                    if( dataInfo == null )
                    {
                        // data missing ?
                        addReportData(""); // generate empty report-field for this value
                        continue; // no data available          
                    }
                    
                    //
                    //  prepare drawing
                    //  
                    //  1. get value
                    value = dataInfo.getValue();
                    if(Double.isNaN(value) == false )
                    {

                        if (value < 0) {
                            ServerLog.append("I", "ChartInfo.createBarChartStackedData(): value(" + value + ") is less than 0!");
                            value = 0;
                        }
                        
                        // add data to the report
                        sum += value;
                        addReportData(formatOutputValue(value, 3, true));
                        
                        if (sum < m_yMin) {
                            ServerLog.append("I", "ChartInfo.createBarChartStackedData(): sum(" + sum + ") is less than min(" + m_yMin + ")!");
                        }
                        if (sum > m_yMax) {
                            ServerLog.append("I", "ChartInfo.createBarChartStackedData(): sum(" + sum + ") is greater than max(" + m_yMax + ")!");
                        }
                        double range = 1000;
                        if (sum < m_yMin) 
                        {
                            height = 0;
                        }
                        else
                        {
                            height = calculateYValue(sum, range);
                        }
                        
                        if( height > 1075)
                        {
                            double max = 1075;
                            height = max;
                        }
                        
                        height -= startY;
                        
                        dataDescription = (DataValueClass) (m_dataDescriptionArray.get(nrColumn));
                        
                        String dataMouseOverValue = formatOutputValue(value, 2, true);
                        
                        //
                        // draw column
                        //
                        buffer.append("    <svg:g fill=\"none\" pointer-events=\"visible\">\n");
                        buffer.append("      <svg:rect style=\"fill:" + dataInfo.getColor() 
                                + ";\" x=\"" + startX + "\" y=\"" + (startY + m_yAxisZeroPoint) + "\" width=\"" 
                                + colWidth + "\" height=\"" + height + "\" ");
                        buffer.append(buildMouseOverScript(dataDescription.getDescription(), dataMouseOverValue, m_chartValuePrintColor));
                        buffer.append("/>\n");
                        buffer.append("    </svg:g>\n");
                        
                        // calculate start position for next draw (new sum)
                        startY += height;
                    }
                }
            }
        }
    }    

    // creates the data of a 100% stacked gauge-chart    
    private void createBarChartStacked100Data(StringBuffer buffer)
    {   
        // calculate distance of rows
        int startValue = 200;
        if( m_printReportData ) startValue = 150; 
        
        int    numberOfColumns = m_dataDescriptionArray.size();
        int    numberOfRows = m_xScaleValues.size();
        double distanceOfRow = m_xAxisWidth / numberOfRows;
        double colWidth = distanceOfRow / 2;
        
        DataValueClass dataDescription;
        DataValueClass dataInfo; 
        double value;
        
        // go through all rows
        for( int i = 0; i < numberOfRows; i++ )
        {   
            double sum = 0;
            double	startY;
            
            // calculate sum of all columns of this row
            for( int nrColumn = 0; nrColumn < numberOfColumns; nrColumn++ )
            {
                // reads the description of the column
                dataDescription = (DataValueClass) (m_dataDescriptionArray.get(nrColumn));
                
                // go through only columns with the first y-axis!
                if( dataDescription.getFirstYAxis() == true )
                {                   
                    //
                    // calculate height of a column
                    //
                    dataInfo = m_chartData.getData(i, nrColumn);
                    
                    if( dataInfo == null )
                    {
                        // data missing ?
                        addReportData(""); // generate empty report-field for this value
                        continue; // no data available          
                    }
                    
                    //  1. get value
                    value = dataInfo.getValue();
                    if(Double.isNaN(value) == false )
                    {
                        sum += value;
                    }
                    addReportData(formatOutputValue(value, 3, true));
                }
            }                
            if( sum > 0 )
            {            
                String dataMouseOverValue = formatOutputValue(sum, 2, true);
                double	startX = startValue + 0.5*colWidth + i * distanceOfRow; 
                startY = 0;
                double min = 0;
    
                // set Y scale to the sum
                double range = 1000;
           
                // go through all columns of this row
                for( int nrColumn = 0; nrColumn < numberOfColumns; nrColumn++ )
                {                   
                    //
                    // calculate height of a column
                    //
                    dataInfo = m_chartData.getData(i, nrColumn);
                    
                    if( dataInfo == null )
                    {
                        continue; // no data available          
                    }
                    
                    value = dataInfo.getValue();
                    if(Double.isNaN(value) == false )
                    {
                        double height = value / sum * range;
                        
                        dataDescription = (DataValueClass) (m_dataDescriptionArray.get(nrColumn));
                        double showThis = Math.round(value * 100 / sum * 100) / 100.0;
                                                
                        String dataMouseOverValue1 = formatOutputValue(value, 2, true);
                        //
                        // draw column
                        //
                        buffer.append("    <svg:g fill=\"none\" pointer-events=\"visible\">\n");
                        buffer.append("      <svg:rect style=\"fill:" + dataInfo.getColor() + ";\" x=\"" + startX 
                                + "\" y=\"" + (startY + m_yAxisZeroPoint) + "\" width=\"" 
                                + colWidth + "\" height=\"" + height + "\" ");
                        buffer.append(buildMouseOverScript(dataDescription.getDescription(), 
                                		showThis + "% ( " + dataMouseOverValue1 + " , " + dataMouseOverValue + " )", 
                                				m_chartValuePrintColor));
                        buffer.append("/>\n");

                        buffer.append("    </svg:g>\n");
                        
                        // calculate start position for next draw (new sum)
                        startY += height;
                    }
                }
            }
        }
    }


private void create3DBarChartData(StringBuffer chartData) {
       
   double bar3DXLen=Math.cos(m_3DViewAngle)*1000.0;
   double bar3DYLen=Math.sin(m_3DViewAngle)*1000.0;
 
   int packSize = m_dataDescriptionArray.size();       
   int dataSize = m_xScaleValues.size();
   double startX = 1000.0/((double)dataSize+1.0);
   double packStepX=bar3DXLen/((double)packSize+1.0);
   double packStepY=bar3DYLen/((double)packSize+1.0);
   double dataStepY=(bar3DYLen)/((double)packSize+1.0);
   
   double dataW=startX*m_set3DBarWidth;
   String mouseOverString="";
   for (int i=packSize-1; i>=0; i--) {
      // pack description for the mouse over text
      DataValueClass packData = (DataValueClass) m_dataDescriptionArray.get(i);
      
      //build bars
         
      for (int i2=0; i2<dataSize; i2++) {
      	DataValueClass dataInfo=m_chartData.getData(i2, i);
      	if (dataInfo != null) {
      		double data=dataInfo.getValue();
         	if (!Double.isNaN(data)) {
				      if ((data<m_yMin) ) ServerLog.append("I","ChartInfo.create3DBarChartData(): value("+data+") is less than min("+m_yMin+")!");
			      	if ((data>m_yMax) ) ServerLog.append("I","ChartInfo.create3DBarChartData(): value("+data+") is greater than max("+m_yMax+")!");
			      	double dataH;
			      	if (data<m_yMin) dataH=15.0;
			      	else dataH=calculateYValue(data, 1000.0);
	      	    if (dataH>1075.0) dataH=1075.0;
		
			        double startXpos=(i2+1-m_set3DBarWidth*0.5)*startX+((i+1-m_set3DBarWidth*0.5)*packStepX);
			        double startYpos=(i+1-m_set3DBarWidth*0.5)*dataStepY;

			        mouseOverString=formatOutputValue(data, 2, true);
					
				// front side
					chartData.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
					chartData.append("          <svg:rect style=\"fill:" + dataInfo.getColor() + "; stroke:black; stroke-width:2\" x=\"" + (startXpos) + "\" y=\"" + (startYpos) + "\" width=\"" + (dataW) + "\" height=\"" + (dataH) + "\" ");
					chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
					chartData.append("/>\n");
					chartData.append("        </svg:g>\n");

					
				// right side
					chartData.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
					chartData.append("    <svg:polygon fill=\"" + dataInfo.getColor() + "\" stroke=\"black\" stroke-width=\"2\" points=\"");
					chartData.append((startXpos + dataW) + "," + (startYpos) + " ");
					chartData.append((startXpos + dataW) + "," + (startYpos + dataH) + " ");
					chartData.append((startXpos + dataW + (m_set3DBarWidth * packStepX)) + "," + (startYpos + dataH + (m_set3DBarWidth * packStepY)) + " ");
					chartData.append((startXpos + dataW + (m_set3DBarWidth * packStepX)) + "," + (startYpos + (m_set3DBarWidth * packStepY)) + " ");
					chartData.append((startXpos + dataW) + "," + (startYpos) + " ");	
					chartData.append("\" ");
					chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
					chartData.append("/>\n");
					chartData.append("        </svg:g>\n");
					
				// top side
					chartData.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
					chartData.append("    <svg:polygon fill=\"" + dataInfo.getColor() + "\" stroke=\"black\" stroke-width=\"2\" points=\"");
					chartData.append((startXpos) + "," + (startYpos + dataH) + " ");
					chartData.append((startXpos + (m_set3DBarWidth * packStepX)) + "," + (startYpos + dataH + (m_set3DBarWidth * packStepY)) + " ");
					chartData.append((startXpos + dataW + (m_set3DBarWidth * packStepX)) + "," + (startYpos + dataH + (m_set3DBarWidth * packStepY)) + " ");
					chartData.append((startXpos + dataW) + "," + (startYpos + dataH) + " ");
					chartData.append((startXpos) + "," + (startYpos + dataH) + " ");
					chartData.append("\" ");
					chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
					chartData.append("/>\n");
					chartData.append("        </svg:g>\n");
         	}
	      } // check, if data exists
      }
   } // for all packs
}
   

private void createLineChartData(StringBuffer chartData, int packNr) {
	
	double dataY1=0.0;
	double dataX1=0.0;
	double dataY2=0.0;
	double dataX2=0.0;
	double prevDataValue=0.0;
	int leftOffset = 200;
	if (m_printReportData)  leftOffset = 150; 
	
	int dataSize = m_xScaleValues.size();
	double dataStepX=m_xAxisWidth/dataSize;
	DataValueClass packData = (DataValueClass) m_dataDescriptionArray.get(packNr);
	CHARTTextParamsInfo textParams = packData.getTextParams();
	
   // search the first valid data point
   int line_str = 0;
   DataValueClass currData=null;
	for (line_str=0; line_str<dataSize; line_str++) {
		currData=m_chartData.getData(line_str,packNr);;    
		if (currData!=null) {
		    double currDataValue=currData.getValue();
		    prevDataValue = currDataValue;
		    
			if (!Double.isNaN(currDataValue)) {
				// first point of line
				// get real position in graphic
				
			    if (packData.getFirstYAxis()) {
					if ((currDataValue<m_yMin) ) ServerLog.append("I","ChartInfo.createLineChartData(): value("+currDataValue+") is less than min("+m_yMin+")!");
					if ((currDataValue>m_yMax) ) ServerLog.append("I","ChartInfo.createLineChartData(): value("+currDataValue+") is greater than max("+m_yMax+")!");
				    dataY1=m_yAxisZeroPoint+calculateYValue(currDataValue,1000.0,true);
			    } else {
					if ((currDataValue<m_yMinSecond) ) ServerLog.append("I","ChartInfo.createLineChartData(): value("+currDataValue+") is less than min("+m_yMinSecond+") second axis!");
					if ((currDataValue>m_yMaxSecond) ) ServerLog.append("I","ChartInfo.createLineChartData(): value("+currDataValue+") is greater than max("+m_yMaxSecond+") second axis!");
				    dataY1=m_yAxisZeroPoint+calculateYValue(currDataValue, 1000.0, false);
			    }
			    
			    addReportData(formatOutputValue(currDataValue, 3, packData.getFirstYAxis()));
			    dataX1=leftOffset+ (0.5+line_str)*dataStepX;
			    
			    CHARTAdditionalRenderInformation textData = currData.getTextData();
				if (textParams != null) { 
						if (textData!=null) {
							String aboveText = textData.getAboveText();
							if (aboveText==null) aboveText = "" + currDataValue;
							
							String topText = textData.getTopText();
							if (topText==null)
								topText = "" + currDataValue;
							
							String additionalText = textParams.getSVGText(dataX1, 155.0, dataY1-m_yAxisZeroPoint-20.0, dataY1-m_yAxisZeroPoint+20.0, aboveText, "", "", topText, null);
							m_additionalRenderText.append(additionalText);
						}
				}
				break;
			}
		} else {
			addReportData("");
			}
	}
	for (int i2=line_str+1; i2<dataSize; i2++) {
		currData=m_chartData.getData(i2,packNr);;
		    
		if (currData!=null) {
		    double currDataValue=currData.getValue();
			
			if (!Double.isNaN(currDataValue)) {
			    if (packData.getFirstYAxis()) {
					if ((prevDataValue<m_yMin) ) ServerLog.append("I","ChartInfo.createLineChartData(): value("+prevDataValue+") is less than min("+m_yMin+")!");
					if ((prevDataValue>m_yMax) ) ServerLog.append("I","ChartInfo.createLineChartData(): value("+prevDataValue+") is greater than max("+m_yMax+")!");
				    dataY2=m_yAxisZeroPoint+calculateYValue(currDataValue,1000.0,true);
			    } else {
					if ((prevDataValue<m_yMinSecond) ) ServerLog.append("I","ChartInfo.createLineChartData(): value("+prevDataValue+") is less than min("+m_yMinSecond+") second axis!");
					if ((prevDataValue>m_yMaxSecond) ) ServerLog.append("I","ChartInfo.createLineChartData(): value("+prevDataValue+") is greater than max("+m_yMaxSecond+") second axis!");
				    dataY2=m_yAxisZeroPoint+calculateYValue(currDataValue, 1000.0, false);
			    }
			
			    addReportData(formatOutputValue(currDataValue, 3, packData.getFirstYAxis()));
		    	dataX2=leftOffset+ (0.5+i2)*dataStepX;
			
				chartData.append("        <svg:line x1=\""+dataX1+"\" y1=\""+dataY1+"\" ");
				chartData.append(" x2=\""+dataX2+"\" y2=\""+dataY2+"\"");
				chartData.append(" stroke=\""+currData.getColor()+"\" stroke-width=\""+m_lineWidth+"\" stroke-linecap=\"round\" />\n");

		       	String mouseOverString=formatOutputValue(prevDataValue, 2, packData.getFirstYAxis());
				chartData.append("        <svg:g pointer-events=\"visible\">\n");
				// we need this, because the line doesn't have a fill
				chartData.append("          <svg:circle cx=\""+dataX1+"\" cy=\""+dataY1+"\" r=\""+10+"\" fill=\"none\" ");	
				chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
				chartData.append("/>\n");
				chartData.append("        </svg:g>\n");
				
								
				CHARTAdditionalRenderInformation textData = currData.getTextData();
				if (textParams != null) { 
						if (textData!=null) {
							String aboveText = textData.getAboveText();
							
							String topText = textData.getTopText();
							if (topText==null)
								topText = "" + currDataValue;
							
							if (aboveText==null) aboveText = "" + currDataValue;
							String additionalText = textParams.getSVGText(dataX2, 155.0, dataY2-m_yAxisZeroPoint-20.0, dataY2-m_yAxisZeroPoint+20.0, aboveText, "", "", topText, null);
							m_additionalRenderText.append(additionalText);
						}
				}
		   	}
			   	
			if (!Double.isNaN(currDataValue)) {
				dataX1=dataX2;
				dataY1=dataY2;
				prevDataValue=currDataValue;
			}
		} else {
			// connect to next data point
			addReportData("");
		}
	}
	if ( (dataX2>0.0)&&(currData!=null) ) {
       	String mouseOverString=formatOutputValue(prevDataValue, 2, packData.getFirstYAxis());
		chartData.append("        <svg:g fill=\""+currData.getColor()+"\" pointer-events=\"visible\">\n");
		// we need this, because the line doesn't have a fill
		chartData.append("          <svg:circle cx=\""+dataX2+"\" cy=\""+dataY2+"\" r=\""+(m_lineWidth+10)+"\" fill=\"none\" ");
		chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
		chartData.append("/>\n");
		chartData.append("        </svg:g>\n");
	}
}

private void createAreaChartData(StringBuffer chartData, int packNr) {
	
	double dataY1=0.0;
	double dataX1=0.0;
	double dataY2=0.0;
	double dataX2=0.0;
	double prevDataValue=0.0;
	int leftOffset = 200;
	if (m_printReportData)  leftOffset = 150; 
	
	int dataSize = m_xScaleValues.size();
	double dataStepX=m_xAxisWidth/dataSize;
	DataValueClass packData = (DataValueClass) m_dataDescriptionArray.get(packNr);
	CHARTTextParamsInfo textParams = packData.getTextParams();

	// write start data point
	int line_str = 0;
	for (line_str=0; line_str<dataSize; line_str++) {
		DataValueClass currData=m_chartData.getData(line_str, packNr);    
		if (currData!=null) {
		    double currDataValue=currData.getValue();
		    prevDataValue=currDataValue;
		    
			if (!Double.isNaN(currDataValue)) {
				// first point of line
				// get real position in graphic
				
			    if (packData.getFirstYAxis()) {
					if ((currDataValue<m_yMin) ) ServerLog.append("I","ChartInfo.createAreaChartData(): value("+currDataValue+") is less than min("+m_yMin+")!");
					if ((currDataValue>m_yMax) ) ServerLog.append("I","ChartInfo.createAreaChartData(): value("+currDataValue+") is greater than max("+m_yMax+")!");
				
				    if (currDataValue<m_yMin)
				    	dataY1=0.0;
				    else	
				    	dataY1=m_yAxisZeroPoint+calculateYValue(currDataValue,1000.0, true);
			    } else {
					if ((currDataValue<m_yMinSecond) ) ServerLog.append("I","ChartInfo.createAreaChartData(): value("+currDataValue+") is less than min("+m_yMinSecond+") second axis!");
					if ((currDataValue>m_yMaxSecond) ) ServerLog.append("I","ChartInfo.createAreaChartData(): value("+currDataValue+") is greater than max("+m_yMaxSecond+") second axis!");
				
				    if (currDataValue<m_yMinSecond)
				    	dataY1=0.0;
				    else	
				    	dataY1=m_yAxisZeroPoint+calculateYValue(currDataValue, 1000.0, false);
			    }
			    
			    addReportData(formatOutputValue(currDataValue, 3, packData.getFirstYAxis()));
			    
			    dataX1=leftOffset+ (0.5+line_str)*dataStepX;
				
			    CHARTAdditionalRenderInformation textData = currData.getTextData();
				if (textParams != null) { 
						if (textData!=null) {
							String aboveText = textData.getAboveText();
							
							if (aboveText==null) aboveText = "" + currDataValue;
							String additionalText = textParams.getSVGText(dataX1, 155.0, dataY1-m_yAxisZeroPoint-20.0, dataY1-m_yAxisZeroPoint+20.0, aboveText, "", "", "", null);
							m_additionalRenderText.append(additionalText);
						}
				}
		      
				break;
			}
		} else {
			addReportData("");
			}
	}      
     // end for i2
     /* write the rest, line per line */
     for (int i2=line_str+1; i2<dataSize; i2++) {
		DataValueClass currData=m_chartData.getData(i2, packNr);    
		if (currData!=null) {
		    double currDataValue=currData.getValue();
		
			if (!Double.isNaN(currDataValue)) {
			    if (packData.getFirstYAxis()) {
					if ((currDataValue<m_yMin) ) ServerLog.append("I","ChartInfo.createAreaChartData(): value("+currDataValue+") is less than min("+m_yMin+")!");
					if ((currDataValue>m_yMax) ) ServerLog.append("I","ChartInfo.createAreaChartData(): value("+currDataValue+") is greater than max("+m_yMax+")!");
				
				    if (currDataValue<m_yMin)
				    	dataY2=0.0;
				    else	
				    	dataY2=m_yAxisZeroPoint+calculateYValue(currDataValue,1000.0,true);
			    } else {
					if ((currDataValue<m_yMinSecond) ) ServerLog.append("I","ChartInfo.createAreaChartData(): value("+currDataValue+") is less than min("+m_yMinSecond+") second axis!");
					if ((currDataValue>m_yMaxSecond) ) ServerLog.append("I","ChartInfo.createAreaChartData(): value("+currDataValue+") is greater than max("+m_yMaxSecond+") second axis!");
				
				    if (currDataValue<m_yMinSecond)
				    	dataY2=0.0;
				    else	
				    	dataY2=m_yAxisZeroPoint+calculateYValue(currDataValue, 1000.0, false);
			    }
			
			    addReportData(formatOutputValue(currDataValue, 3, packData.getFirstYAxis()));
			    
		    	dataX2=leftOffset+ (0.5+i2)*dataStepX;
		       	String mouseOverString=formatOutputValue(prevDataValue, 2, packData.getFirstYAxis())+";"+formatOutputValue(currDataValue, 2, packData.getFirstYAxis());
			    chartData.append("    <svg:polygon fill=\""+currData.getColor()+"\" stroke=\"none\" stroke-width=\"0\" ");
			    chartData.append("points=\""+dataX1+","+dataY1+" "+dataX2+","+dataY2+" "+ dataX2+",150 "+ dataX1+",150 \" ");
			    chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
			    chartData.append("/>\n");
			
				CHARTAdditionalRenderInformation textData = currData.getTextData();
				if (textParams != null) { 
						if (textData!=null) {
							String aboveText = textData.getAboveText();
							
							if (aboveText==null) aboveText = "" + currDataValue;
							String additionalText = textParams.getSVGText(dataX2, 155.0, dataY2-m_yAxisZeroPoint-20.0, dataY2-m_yAxisZeroPoint+20.0, aboveText, "", "", "", null);
							m_additionalRenderText.append(additionalText);
						}
				}
		   }
			   	
			dataX1=dataX2;
			dataY1=dataY2;
			prevDataValue=currDataValue;
         } else {
            // connect to next data point
            	addReportData("");
         	}
     } // for all data
}

private void createPointChartData(StringBuffer chartData, int packNr) {
	
	int leftOffset = 200;
	if (m_printReportData)  leftOffset = 150; 
	
	int dataSize = m_xScaleValues.size();
	double dataStepX=m_xAxisWidth/dataSize;
	DataValueClass packData = (DataValueClass) m_dataDescriptionArray.get(packNr);
	CHARTTextParamsInfo textParams = packData.getTextParams();

	// draw every data point
	for (int i2=0; i2<dataSize; i2++) {
		DataValueClass currData=m_chartData.getData(i2, packNr);    
		if (currData == null) {
			addReportData("");
		} else {
			double currDataValue=currData.getValue();
		
			if (!Double.isNaN(currDataValue)) {
				// get real position in graphic
				double dataY1=0.0;
				
				if (packData.getFirstYAxis()) {
					if ((currDataValue<m_yMin) ) ServerLog.append("I","ChartInfo.createPointChartData(): value("+currDataValue+") is less than min("+m_yMin+")!");
					if ((currDataValue>m_yMax) ) ServerLog.append("I","ChartInfo.createPointChartData(): value("+currDataValue+") is greater than max("+m_yMax+")!");
				
					dataY1=m_yAxisZeroPoint+calculateYValue(currDataValue,1000.0,true);
				} else {
					if ((currDataValue<m_yMinSecond) ) ServerLog.append("I","ChartInfo.createPointChartData(): value("+currDataValue+") is less than min("+m_yMinSecond+") second axis!");
					if ((currDataValue>m_yMaxSecond) ) ServerLog.append("I","ChartInfo.createPointChartData(): value("+currDataValue+") is greater than max("+m_yMaxSecond+") second axis!");
					dataY1=m_yAxisZeroPoint+calculateYValue(currDataValue, 1000.0, false);
				}
			    
				addReportData(formatOutputValue(currDataValue, 3, packData.getFirstYAxis()));
			    double dataX1=leftOffset+ (0.5+i2)*dataStepX;
			    String mouseOverString=formatOutputValue(currDataValue, 2, packData.getFirstYAxis());
			    chartData.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
				chartData.append("          <svg:circle cx=\""+dataX1+"\" cy=\""+dataY1+"\" r=\""+(m_pointRadius)+"\" fill=\""+currData.getColor()+"\" ");
				chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
				chartData.append("/>\n");
				chartData.append("        </svg:g>\n");
				
				CHARTAdditionalRenderInformation textData = currData.getTextData();
				if (textParams != null) { 
						if (textData!=null) {
							String aboveText = textData.getAboveText();
							
							String topText = textData.getTopText();
							if (topText==null)
								topText = "" + currDataValue;
							
							if (aboveText==null) aboveText = "" + currDataValue;
							String additionalText = textParams.getSVGText(dataX1, 155.0, dataY1-m_yAxisZeroPoint-20.0, dataY1-m_yAxisZeroPoint+20.0, aboveText, "", "", topText, null);
							m_additionalRenderText.append(additionalText);
						}
				}
      				
			} // end drawing of dataPoint
		} // end data exists
	} // for all data			   
}

    private void createDotLineChartData(StringBuffer buf, int dataNumber) {

        DataValueClass chartDataValue = null;
        double yValue1 = 0;
        double xValue1 = 0;
        double yValue2 = 0;
        double xValue2 = 0;
        double actualValue1a = 0;
        String moutOverScript = "";
        String lastColor = null;
        int xAxisXLeft = 200;
        if (m_printReportData) {
            xAxisXLeft = 150;
        }
        int numberOfXScaleValues = m_xScaleValues.size();
        double xAxisStep = (m_xAxisWidth / (double) numberOfXScaleValues);

        DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(dataNumber);
        CHARTTextParamsInfo textParams = dataDescription.getTextParams();

        int xScaleNumber;
        for (xScaleNumber = 0; xScaleNumber < numberOfXScaleValues; xScaleNumber++) {

            chartDataValue = m_chartData.getData(xScaleNumber, dataNumber);

            if (chartDataValue == null) {
                addReportData("");
            } else {

                double value = chartDataValue.getValue();

                if (!Double.isNaN(value)) {

                    //this will be a first data point
                    actualValue1a = value;
                    if (dataDescription.getFirstYAxis()) {
                        if (value < m_yMin) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is less than min(" + m_yMin + ")!");
                        }
                        if (value > m_yMax) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is greater than max(" + m_yMax + ")!");
                        }
                        yValue1 = m_yAxisZeroPoint + calculateYValue(value, 1000, true);
                    } else {
                        if (value < m_yMinSecond) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is less than min(" + m_yMinSecond + ") second axis!");
                        }
                        if (value > m_yMaxSecond) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is greater than max(" + m_yMaxSecond + ") second axis!");
                        }
                        yValue1 = m_yAxisZeroPoint + calculateYValue(value, 1000, false);
                    }

                    addReportData(formatOutputValue(value, 3, dataDescription.getFirstYAxis()));

                    xValue1 = xAxisXLeft + (0.5 + xScaleNumber) * xAxisStep;

                    CHARTAdditionalRenderInformation textData = chartDataValue.getTextData();
                    if ((textParams != null) && (textData != null)) {
                        String aboveText = textData.getAboveText();
                        if (aboveText == null) {
                            aboveText = "" + value;
                        }

                        String topText = textData.getTopText();
                        if (topText == null) {
                            topText = "" + value;
                        }

                        String textSVG = textParams.getSVGText(xValue1, 155, (yValue1 - m_yAxisZeroPoint - 20), (yValue1 - m_yAxisZeroPoint + 20), aboveText, "", "", topText, null);
                        m_additionalRenderText.append(textSVG);
                    }

                    break;
                }
            }
        }

        int dotXStart = xScaleNumber + 1;

        for (int nextXScaleNumber = dotXStart; nextXScaleNumber < numberOfXScaleValues; nextXScaleNumber++) {

            chartDataValue = m_chartData.getData(nextXScaleNumber, dataNumber);

            if (chartDataValue == null) {
                addReportData("");
            } else {

                double value = chartDataValue.getValue();

                if (!Double.isNaN(value)) {

                    if (dataDescription.getFirstYAxis()) {
                        if (value < m_yMin) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is less than min(" + m_yMin + ")!");
                        }
                        if (value > m_yMax) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is greater than max(" + m_yMax + ")!");
                        }
                        double value1aScaled = calculateYValue(value, 1000, true);
                        yValue2 = m_yAxisZeroPoint + value1aScaled;
                    } else {
                        if (value < m_yMinSecond) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is less than min(" + m_yMinSecond + ") second axis!");
                        }
                        if (value > m_yMaxSecond) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is greater than max(" + m_yMaxSecond + ") second axis!");
                        }
                        double value1aScaled = calculateYValue(value, 1000, false);
                        yValue2 = m_yAxisZeroPoint + value1aScaled;
                    }

                    addReportData(formatOutputValue(value, 3, dataDescription.getFirstYAxis()));

                    xValue2 = xAxisXLeft + (0.5 + nextXScaleNumber) * xAxisStep;

                    // draw line
                    buf.append("        <svg:line x1=\"" + xValue1 + "\" y1=\"" + yValue1 + "\"  x2=\"" + xValue2 + "\" "
                            + "y2=\"" + yValue2 + "\" stroke=\"" + chartDataValue.getColor() + "\" stroke-width=\"" + m_lineWidth + "\" stroke-linecap=\"round\" />\n");

                    // draw dot
                    String formattedValue1a = formatOutputValue(actualValue1a, 2, dataDescription.getFirstYAxis());
                    buf.append("        <svg:g fill=\"" + chartDataValue.getColor() + "\" pointer-events=\"visible\">\n");
                    buf.append("          <svg:circle cx=\"" + xValue1 + "\" cy=\"" + yValue1 + "\" r=\"" + m_pointRadius + "\" fill=\"" + chartDataValue.getColor() + "\" ");
                    moutOverScript = buildMouseOverScript(dataDescription.getDescription(), formattedValue1a, m_chartValuePrintColor);
                    buf.append(moutOverScript);
                    buf.append("/>\n");
                    buf.append("        </svg:g>\n");

                    CHARTAdditionalRenderInformation textData = chartDataValue.getTextData();
                    if ((textParams != null) && (textData != null)) {

                        String aboveText = textData.getAboveText();
                        if (aboveText == null) {
                            aboveText = "" + value;
                        }

                        String topText = textData.getTopText();
                        if (topText == null) {
                            topText = "" + value;
                        }

                        String textSVG = textParams.getSVGText(xValue2, 155, (yValue2 - m_yAxisZeroPoint - 20), (yValue2 - m_yAxisZeroPoint + 20), aboveText, "", "", topText, null);

                        m_additionalRenderText.append(textSVG);
                    }

                }

                xValue1 = xValue2;
                yValue1 = yValue2;
                actualValue1a = value;
                lastColor = chartDataValue.getColor();

            }
        }

        if (lastColor != null) {
            // draw dot for last point
            String formattedValue1a = formatOutputValue(actualValue1a, 2, dataDescription.getFirstYAxis());
            buf.append("        <svg:g fill=\"" + lastColor + "\" pointer-events=\"visible\">\n");
            buf.append("          <svg:circle cx=\"" + xValue2 + "\" cy=\"" + yValue2 + "\" r=\"" + m_pointRadius + "\" fill=\"" + lastColor + "\" ");
            moutOverScript = buildMouseOverScript(dataDescription.getDescription(), formattedValue1a, m_chartValuePrintColor);
            buf.append(moutOverScript);
            buf.append("/>\n");
            buf.append("        </svg:g>\n");
        }
    }

    private void createDashedLineChartData(StringBuffer buf, int dataNumber) {

        DataValueClass chartDataValue = null;
        double yValue1 = 0;
        double x1Value = 0;
        double yArray1Scaled = 0;
        double yArray1Value = 0;
        String formattedValue = "";
        String moutOverScript = "";

        double yValue2 = 0;
        double x2Value = 0;
        int xAxisLeft = 200;
        if (m_printReportData) {
            xAxisLeft = 150;
        }

        int numberOfXScaleValues = m_xScaleValues.size();
        double xAxisStep = (m_xAxisWidth / (double) numberOfXScaleValues);

        DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(dataNumber);
        CHARTTextParamsInfo textParams = dataDescription.getTextParams();

        int xScaleNumber;
        for (xScaleNumber = 0; xScaleNumber < numberOfXScaleValues; xScaleNumber++) {

            chartDataValue = m_chartData.getData(xScaleNumber, dataNumber);

            if (chartDataValue == null) {
                addReportData("");
            } else {

                yArray1Value = chartDataValue.getValue();

                if (!Double.isNaN(yArray1Value)) {

                    //first data point to connect to
                    if (dataDescription.getFirstYAxis()) {
                        if (yArray1Value < m_yMin) {
                            ServerLog.append("I", "ChartInfo.createDashedLineChartData(): value(" + yArray1Value + ") is less than min(" + m_yMin + ")!");
                        }
                        if (yArray1Value > m_yMax) {
                            ServerLog.append("I", "ChartInfo.createDashedLineChartData(): value(" + yArray1Value + ") is greater than max(" + m_yMax + ")!");
                        }
                        yArray1Scaled = calculateYValue(yArray1Value, 1000, true);
                        yValue1 = m_yAxisZeroPoint + yArray1Scaled;
                    } else {
                        if (yArray1Value < m_yMinSecond) {
                            ServerLog.append("I", "ChartInfo.createDashedLineChartData(): value(" + yArray1Value + ") is less than min(" + m_yMinSecond + ") second axis!");
                        }
                        if (yArray1Value > m_yMaxSecond) {
                            ServerLog.append("I", "ChartInfo.createDashedLineChartData(): value(" + yArray1Value + ") is greater than max(" + m_yMaxSecond + ") second axis!");
                        }
                        yArray1Scaled = calculateYValue(yArray1Value, 1000, false);
                        yValue1 = m_yAxisZeroPoint + yArray1Scaled;
                    }

                    formattedValue = formatOutputValue(yArray1Value, 3, dataDescription.getFirstYAxis());
                    addReportData(formattedValue);

                    x1Value = xAxisLeft + (0.5 + xScaleNumber) * xAxisStep;

                    CHARTAdditionalRenderInformation textData = chartDataValue.getTextData();
                    if ((textParams != null) && (textData != null)) {

                        String aboveText = textData.getAboveText();
                        if (aboveText == null) {
                            aboveText = "" + yArray1Value;
                        }

                        String topText = textData.getTopText();
                        if (topText == null) {
                            topText = "" + yArray1Value;
                        }

                        String textSVG = textParams.getSVGText(x1Value, 155, (yValue1 - m_yAxisZeroPoint - 20), (yValue1 - m_yAxisZeroPoint + 20), aboveText, "", "", topText, null);

                        m_additionalRenderText.append(textSVG);
                    }
                    break;
                }
            }
        }

        int dotXStart = xScaleNumber + 1;

        for (int nextXScaleNumber = dotXStart; nextXScaleNumber < numberOfXScaleValues; nextXScaleNumber++) {
            chartDataValue = m_chartData.getData(nextXScaleNumber, dataNumber);

            if (chartDataValue == null) {
                addReportData("");
            } else {

                double value = chartDataValue.getValue();
                if (!Double.isNaN(value)) {

                    if (dataDescription.getFirstYAxis()) {
                        if (value < m_yMin) {
                            ServerLog.append("I", "ChartInfo.createDashedLineChartData(): value(" + value + ") is less than min(" + m_yMin + ")!");
                        }
                        if (value > m_yMax) {
                            ServerLog.append("I", "ChartInfo.createDashedLineChartData(): value(" + value + ") is greater than max(" + m_yMax + ")!");
                        }
                        yArray1Scaled = calculateYValue(value, 1000, true);
                        yValue2 = m_yAxisZeroPoint + yArray1Scaled;
                    } else {
                        if (value < m_yMinSecond) {
                            ServerLog.append("I", "ChartInfo.createDashedLineChartData(): value(" + value + ") is less than min(" + m_yMinSecond + ") second axis!");
                        }
                        if (value > m_yMaxSecond) {
                            ServerLog.append("I", "ChartInfo.createDashedLineChartData(): value(" + value + ") is greater than max(" + m_yMaxSecond + ") second axis!");
                        }
                        yArray1Scaled = calculateYValue(value, 1000, false);
                        yValue2 = m_yAxisZeroPoint + yArray1Scaled;
                    }

                    String formattedValue1 = formatOutputValue(value, 3, dataDescription.getFirstYAxis());
                    addReportData(formattedValue1);

                    x2Value = xAxisLeft + (0.5 + nextXScaleNumber) * xAxisStep;

                    // draw line
                    buf.append("        <svg:line x1=\"" + x1Value + "\" y1=\"" + yValue1 + "\"  x2=\"" + x2Value + "\" "
                            + "y2=\"" + yValue2 + "\" stroke=\"" + chartDataValue.getColor() + "\" stroke-width=\"" + m_lineWidth + "\" stroke-linecap=\"round\" stroke-dasharray=\"15,15\" />\n");

                    // draw dot for the previous point
                    formattedValue = formatOutputValue(yArray1Value, 2, dataDescription.getFirstYAxis());
                    buf.append("        <svg:g pointer-events=\"visible\">\n");
                    buf.append("          <svg:circle cx=\"" + x1Value + "\" cy=\"" + yValue1 + "\" r=\"10\" fill=\"none\" ");
                    moutOverScript = buildMouseOverScript(dataDescription.getDescription(), formattedValue, m_chartValuePrintColor);
                    buf.append(moutOverScript);
                    buf.append("/>\n");
                    buf.append("        </svg:g>\n");

                    CHARTAdditionalRenderInformation textData = chartDataValue.getTextData();
                    if ((textParams != null) && (textData != null)) {

                        String aboveText = textData.getAboveText();
                        if (aboveText == null) {
                            aboveText = "" + value;
                        }

                        String topText = textData.getTopText();
                        if (topText == null) {
                            topText = "" + value;
                        }

                        String textSVG = textParams.getSVGText(x2Value, 155, (yValue2 - m_yAxisZeroPoint - 20), (yValue2 - m_yAxisZeroPoint + 20), aboveText, "", "", topText, null);

                        m_additionalRenderText.append(textSVG);
                    }

                }

                x1Value = x2Value;
                yValue1 = yValue2;
                yArray1Value = value;
            }
        }

        if (x2Value > 0 && chartDataValue != null) {
            // draw dot for last point
            formattedValue = formatOutputValue(yArray1Value, 2, dataDescription.getFirstYAxis());
            buf.append("        <svg:g fill=\"" + chartDataValue.getColor() + "\" pointer-events=\"visible\">\n");
            buf.append("          <svg:circle cx=\"" + x2Value + "\" cy=\"" + yValue2 + "\" r=\"" + (m_lineWidth + 10.0) + "\" fill=\"none\" ");
            moutOverScript = buildMouseOverScript(dataDescription.getDescription(), formattedValue, m_chartValuePrintColor);
            buf.append(moutOverScript);
            buf.append("/>\n");
            buf.append("        </svg:g>\n");
        }
    }

    private void createPieChartData(StringBuffer buf) {

        DataValueClass chartDataValue = null;
        int seriesCount = m_dataDescriptionArray.size();
        double chartValueSum = 0.0;

        // find total value
        for (int nextIndex = 0; nextIndex < seriesCount; nextIndex++) {

            chartDataValue = m_chartData.getData(0, nextIndex);

            if (chartDataValue != null) {

                double value = chartDataValue.getValue();

                if (!Double.isNaN(value)) {
                    chartValueSum = chartValueSum + value;
                }
            }
        }

        if (chartValueSum == 0.0) {
            return;
        }

        double startX = 0;
        double startY = 500.0;
        double angle = 0.0;
        double fullAngle = 2 * Math.PI;

        String moutOverScript = "";

        for (int nextIndex = 0; nextIndex < seriesCount; nextIndex++) {

            chartDataValue = m_chartData.getData(0, nextIndex);

            if (chartDataValue != null) {

                double chartValue = chartDataValue.getValue();

                if (!Double.isNaN(chartValue)) {

                    DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(nextIndex);
                    String formattedChartValue = formatOutputValue(chartValue, 2, dataDescription.getFirstYAxis());

                    int numberOfParts = 1;

                    if ((chartValue / chartValueSum) > 0.5) {
                        numberOfParts = 2;
                    }

                    double screenPortionDivision = chartValue / numberOfParts;
                    double endX = 0;
                    double endY = 0;

                    for (int portionNumber = 1; portionNumber <= numberOfParts; portionNumber++) {
                        angle = angle + screenPortionDivision;
                        endX = (Math.sin(fullAngle * angle / chartValueSum)) * 500.0;
                        endY = (Math.cos(fullAngle * angle / chartValueSum)) * 500.0;

                        buf.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");

                        buf.append("\t      <svg:path d=\"M0,0 L" + startX + "," + startY + " A500,500 0 0,0 " + endX + ","
                                + endY + " Z\" fill=\"" + chartDataValue.getColor() + "\" ");
                        moutOverScript = buildMouseOverScript(dataDescription.getDescription(), formattedChartValue, m_chartValuePrintColor);
                        buf.append(moutOverScript);
                        buf.append("/>\n");

                        buf.append("        </svg:g>\n");

                        startX = endX;
                        startY = endY;
                    }
                }
            }
        }
    }

    private void createPieChart2Data(StringBuffer buf) {

        DataValueClass chartDataValue = null;
        int seriesCount = m_dataDescriptionArray.size();
        int xScaleCount = m_xScaleValues.size();
        double chartValueSum = 0.0;

        // find total value
        for (int nextIndex = 0; nextIndex < seriesCount; nextIndex++) {
            for (int nextXScaleIndex = 0; nextXScaleIndex < xScaleCount; nextXScaleIndex++) {
                chartDataValue = m_chartData.getData(nextXScaleIndex, nextIndex);

                if (chartDataValue != null) {

                    double value = chartDataValue.getValue();

                    if (!Double.isNaN(value)) {
                        chartValueSum = chartValueSum + value;
                    }
                }
            }
        }

        if (chartValueSum == 0.0) {
            return;
        }

        double startX = 0;
        double startY = 500.0;
        double angle = 0.0;
        double fullAngle = 2 * Math.PI;

        String moutOverScript = "";

        for (int nextIndex = 0; nextIndex < seriesCount; nextIndex++) {

            DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(nextIndex);

            for (int nextXScaleIndex = 0; nextXScaleIndex < xScaleCount; nextXScaleIndex++) {
                chartDataValue = m_chartData.getData(nextXScaleIndex, nextIndex);

                if (chartDataValue != null) {

                    double chartValue = chartDataValue.getValue();

                    if (!Double.isNaN(chartValue)) {

                        String formattedChartValue = formatOutputValue(chartValue, 2, dataDescription.getFirstYAxis());

                        int numberOfParts = 1;

                        if ((chartValue / chartValueSum) > 0.5) {
                            numberOfParts = 2;
                        }

                        double screenPortionDivision = chartValue / numberOfParts;
                        double endX = 0;
                        double endY = 0;

                        for (int portionNumber = 1; portionNumber <= numberOfParts; portionNumber++) {

                            angle = angle + screenPortionDivision;

                            endX = (Math.sin(fullAngle * angle / chartValueSum)) * 500.0;
                            endY = (Math.cos(fullAngle * angle / chartValueSum)) * 500.0;

                            buf.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");

                            buf.append("          <svg:path d=\"M0,0 L" + startX + "," + startY + " A500,500 0 0,0 " + endX + ","
                                    + endY + " Z\" style=\"fill:" + chartDataValue.getColor() + "; stroke:black; stroke-width:5\" ");
                            moutOverScript = buildMouseOverScript(dataDescription.getDescription(), formattedChartValue, m_chartValuePrintColor);
                            buf.append(moutOverScript);
                            buf.append("/>\n");

                            buf.append("        </svg:g>\n");

                            startX = endX;
                            startY = endY;
                        }
                    }
                }
            }
        }
    }

    private void createPieExplodedChartData(StringBuffer buf) {

        DataValueClass chartDataValue = null;
        int seriesCount = m_dataDescriptionArray.size();
        double chartValueSum = 0.0;

        // find total value
        for (int nextIndex = 0; nextIndex < seriesCount; nextIndex++) {

            chartDataValue = m_chartData.getData(0, nextIndex);

            if (chartDataValue != null) {
                double chartValue = chartDataValue.getValue();

                if (!Double.isNaN(chartValue)) {
                    chartValueSum = chartValueSum + chartValue;
                }
            }
        }

        if (chartValueSum == 0.0) {
            return;
        }

        double startX = 0;
        double startY = 400.0;
        double angle = 0.0;
        double fullAngle = 2 * Math.PI;

        String moutOverScript = "";

        for (int nextIndex = 0; nextIndex < seriesCount; nextIndex++) {

            chartDataValue = m_chartData.getData(0, nextIndex);

            if (chartDataValue != null) {

                double chartValue = chartDataValue.getValue();

                if (!Double.isNaN(chartValue)) {

                    DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(nextIndex);
                    String formattedChartValue = formatOutputValue(chartValue, 2, dataDescription.getFirstYAxis());

                    double angleHalfScaled = fullAngle * (angle + chartValue / 2.0) / chartValueSum;

                    // offset of the segment towards its middle
                    double x1 = (Math.sin(angleHalfScaled)) * 100.0;
                    double y1 = (Math.cos(angleHalfScaled)) * 100.0;

                    int numberOfParts = 1;

                    if ((chartValue / chartValueSum) > 0.5) {
                        numberOfParts = 2;
                    }

                    double screenPortionDivision = chartValue / numberOfParts;
                    double endX = 0;
                    double endY = 0;

                    for (int portionNumber = 1; portionNumber <= numberOfParts; portionNumber++) {
                        angle = angle + screenPortionDivision;
                        endX = (Math.sin(fullAngle * angle / chartValueSum)) * 400.0;
                        endY = (Math.cos(fullAngle * angle / chartValueSum)) * 400.0;

                        buf.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");

                        buf.append("    \t  <svg:path d=\"M" + x1 + "," + y1 + " L" + (startX + x1) + "," + (startY + y1) + " A400,400 0 0,0 " + (endX + x1) + ","
                                + (endY + y1) + " Z\" fill=\"" + chartDataValue.getColor() + "\" ");
                        moutOverScript = buildMouseOverScript(dataDescription.getDescription(), formattedChartValue, m_chartValuePrintColor);
                        buf.append(moutOverScript);
                        buf.append("/>\n");

                        buf.append("        </svg:g>\n");

                        startX = endX;
                        startY = endY;
                    }
                }
            }
        }
    }

		/** create exploded pie slices for all data values
		 * <g fill="none" stroke="none">
		 * ...
		 * </g>
		 *
		 * @param xmlBuf buffer the SVG output is appended to
		 */
		private void createPieExplodedChart2Data(StringBuffer xmlBuf) 
		{
			double m_chartPieExplodedHigh = 400;
			double m_chartPieExplodedWide = 400;
				
			double m_actAngleSum = 0.0;
			double m_actCenterAngle = 0.0;
			double m_flexAngle = Math.PI * 2.0;

			int m_actYAxisGroupIndex = 0;
				
			int m_YAxisGroups = m_dataDescriptionArray.size();         // in compressed data number of Y-axis categories
			int m_numberOfDataPoints = m_xScaleValues.size();          // in compressed data number X positions

			// The sum of all non-null, non-NaN values. Each slice's angle is its share of this
			// sum, so this loop must skip exactly what the drawing loop skips.
			double m_overAllSum = 0.0;
			for (m_actYAxisGroupIndex = 0 ; m_actYAxisGroupIndex < m_YAxisGroups ; m_actYAxisGroupIndex++ )
			  for (int a_actDataPointIndex = 0 ; a_actDataPointIndex < m_numberOfDataPoints ; a_actDataPointIndex++ )
				{
					DataValueClass m_dvc = m_chartData.getData(a_actDataPointIndex,m_actYAxisGroupIndex);
          if ( m_dvc == null )
			      continue;
          double a_actData = m_dvc.getValue();
          if ( Double.isNaN(a_actData) )
            continue;
          m_overAllSum += a_actData;
        }

      if ( m_overAllSum == 0 )
        return;
          
      double src1x = 0;	// start end of selected radial (x)
      double src1y = m_chartPieExplodedHigh; // start end of selected radial (y)
    
      for (m_actYAxisGroupIndex = 0 ; m_actYAxisGroupIndex < m_YAxisGroups ; m_actYAxisGroupIndex++ )
      {
        DataValueClass m_dvc = ((DataValueClass)m_dataDescriptionArray.get(m_actYAxisGroupIndex));
        for (int a_actDataPointIndex = 0 ; a_actDataPointIndex < m_numberOfDataPoints ; a_actDataPointIndex++ )
        {
          DataValueClass m_data = m_chartData.getData(a_actDataPointIndex,m_actYAxisGroupIndex);
          if ( m_data == null )
            continue;
          double a_actData = m_data.getValue();
          if ( Double.isNaN(a_actData) )
            continue;
          String m_outputText = formatOutputValue(a_actData, 2, m_dvc.getFirstYAxis());
          double st_explodeDistance = 100;  
          m_actCenterAngle = m_actAngleSum + a_actData / 2.0;
          double exploded_x = Math.sin(m_flexAngle * m_actCenterAngle / m_overAllSum) * st_explodeDistance; // x=0 on top of round chart
          double exploded_y =  Math.cos(m_flexAngle * m_actCenterAngle / m_overAllSum) * st_explodeDistance; // y=0 on top of round chart

          // slices larger than half the pie are drawn in two arcs
          int sliceSteps = 1;
          if ( (a_actData / m_overAllSum) > 0.5 )
            sliceSteps = 2;

          double partialAngle = a_actData / sliceSteps;
          for ( int g = 1 ; g <= sliceSteps ; g++ )
          {
            m_actAngleSum += partialAngle;
            
			      double dest1x = Math.sin(m_flexAngle * m_actAngleSum / m_overAllSum) * m_chartPieExplodedWide;
			      double dest1y = Math.cos(m_flexAngle * m_actAngleSum / m_overAllSum) * m_chartPieExplodedHigh;
			      xmlBuf.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
            xmlBuf.append("          <svg:path d=\"M"+exploded_x+","+exploded_y+" L" +
            (exploded_x+src1x) + "," + (exploded_y+src1y) +
                " A400,400 0 0,0 " +
                (exploded_x+dest1x) + "," + (exploded_y+dest1y) + " Z\" "+
                "style=\"fill:"+m_data.getColor()+
                "; stroke:black; stroke-width:5\" ");
              xmlBuf.append(buildMouseOverScript(m_dvc.getDescription(), 
                                                 m_outputText, m_chartValuePrintColor));
              xmlBuf.append("/>\n");
            xmlBuf.append("        </svg:g>\n");
            
            src1x = dest1x;
            src1y = dest1y;
          }
        }
      }
    }
	
	/** create one gauge per data description, using the first data value
		 * <g fill="none" stroke="none">
		 * ...
		 * </g>
		 * 
		 * @param xmlBuf buffer the SVG output is appended to
		 */
		private void createGaugeChartData(StringBuffer xmlBuf) 
		{
			double m_actCenterAngle;

			int m_frameHigh = 1000;  // fixed value
			int m_frameWide = 1000;

			int m_YAxisGroups = m_dataDescriptionArray.size();         // in compressed data number of Y-axis categories
			int m_numberOfDataPoints = m_xScaleValues.size();          // in compressed data number X positions

		  // gauges are laid out in a square grid
		  long st_gauge_x = Math.round(Math.sqrt(m_dataDescriptionArray.size())+0.4999);
		  long st_gauge_y = st_gauge_x;
  
      for (int m_actYAxisGroupIndex = 0 ; m_actYAxisGroupIndex < m_YAxisGroups ; m_actYAxisGroupIndex++ )
      {
        DataValueClass m_dvc = (DataValueClass)m_dataDescriptionArray.get(m_actYAxisGroupIndex);
        // gauge is only single-valued
        DataValueClass m_tmp = m_chartData.getData(0,m_actYAxisGroupIndex);
        if ( m_tmp == null )
          return;
        double a_actData = m_tmp.getValue();
        if ( Double.isNaN(a_actData) )
          continue;
            
        long actCenterXPos = m_frameWide / st_gauge_x * ( m_actYAxisGroupIndex % st_gauge_x );
        long actCenterYPos = m_frameHigh - m_frameHigh / st_gauge_y * ( m_actYAxisGroupIndex / st_gauge_x + 1 );
            
        xmlBuf.append("  <svg:g transform=\"translate("+actCenterXPos+","+actCenterYPos+") scale("+(1.0f/st_gauge_x)+")\">\n");
        
        String m_outputText = formatOutputValue(a_actData, 2, m_dvc.getFirstYAxis());
            
        // needle angle: value 0 points left, value 50 points right
        m_actCenterAngle = -Math.PI/2 + Math.PI * a_actData / 50.0;
        double normalNeedle = 10;
        double needleLength = 420;
        double centerNeedleWide = 500.0;
        double centerNeedleHigh = 400.0;
            
        double needleNormalWide = Math.cos(m_actCenterAngle)*normalNeedle;
        double needleNormalHigh = Math.sin(m_actCenterAngle)*normalNeedle;
        double needleWide = centerNeedleWide + Math.sin(m_actCenterAngle)*needleLength;
        double needleHigh = centerNeedleHigh + Math.cos(m_actCenterAngle)*needleLength;
            
        xmlBuf.append("    <svg:rect x=\"0\" y=\"0\""+
                " width=\"1000\" height=\"1000\" style=\"fill:none; stroke:black; stroke-width:"+(3)+"\" />\n" );
        xmlBuf.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
        xmlBuf.append("        <svg:path d=\"M100,400 a400,400 0 0,0 800,0 h-50 " +
                "M150,400 a300,300 0 0,0 700,0 "+
                "M100,400 h50\" style=\"fill:none; stroke:black;"+
                " stroke-width:5\" />\n");
        xmlBuf.append("        <svg:path d=\"M" + (centerNeedleWide-needleNormalWide) + "," + (centerNeedleHigh+needleNormalHigh) + 
                " L" + needleWide + "," + needleHigh +
                " L" + (centerNeedleWide+needleNormalWide) + "," + (centerNeedleHigh-needleNormalHigh) + 
                " Z\" style=\"fill:"+m_tmp.getColor()+"; stroke:none; stroke-width:0\" ");
        xmlBuf.append(buildMouseOverScript(m_dvc.getDescription(), 
                                          m_outputText, m_chartValuePrintColor));
        xmlBuf.append("/>\n");
        xmlBuf.append("        <svg:circle cx=\"500\" cy=\"400\" r=\"10\""+
                "  style=\"fill:#000000; stroke:none\" />\n");
        xmlBuf.append("    </svg:g>\n");
        xmlBuf.append("  </svg:g>\n");
      }
    }
	
  protected String buildMouseOverScript(String p_description, String m_outputText, String p_color)
  {
    return " onmouseover=\"showValue('"+StringMgmt.replaceInString("'", "\\'", p_description )+": "+m_outputText+"','"+p_color+"')\" onmouseout=\"emptyValue()\" ";
  }
  
  /**
   * used by CHARTInfo to save the chart description data
   */
  protected class DataValueClass
  {
		private String m_description = "";
		private String m_color = "";
		private double m_value = 0;
		private int m_chartType = BARCHART;
		private double m_fontSize = 4;
		private boolean m_firstYAxis = true;
		
		private CHARTTextParamsInfo m_textParams = null;
		private CHARTAdditionalRenderInformation m_info = null;

		public DataValueClass()
		{
		}
		
		public DataValueClass(String p_description, String p_color)
		{
			m_description = p_description;
			m_color = p_color;
		}
		
		public DataValueClass(String p_description, int p_chartType)
		{
			m_description = p_description;
			m_chartType = p_chartType;
		}
		
		public DataValueClass(String p_description, String p_color, int p_chartType)
		{
			m_description = p_description;
			m_color = p_color;
			m_chartType = p_chartType;
		}
		
		public DataValueClass(String p_description, double p_value, String p_color)
		{
			m_description = p_description;
			m_value = p_value;
			m_color = p_color;
		}
		
		public void addTextParameter(CHARTTextParamsInfo p_textParams)
		{
			m_textParams = p_textParams;
		}
		
		public void addAdditionalRenderInfo(CHARTAdditionalRenderInformation p_info)
		{
			m_info = p_info;
		}
		
		public void setData(String p_description, String p_color)
		{
			m_description = p_description;
			m_color = p_color;
		}
		
    public void setYAxis(boolean first)
    {
      m_firstYAxis = first;
    }
          
		public void setFontSize(double p_fontSize)
		{
			m_fontSize = p_fontSize;
		}
		
		/**
     * get the description String
     * 
     * @return String description converted to proper XML
     */
    public String getDescription()
    {
        return StringMgmt.convertStringToProperXML(m_description);
    }
    
	  /**
     * get the value double
     * 
     * @return double value
     */
    public double getValue()
    {
        return m_value;
    }
    
    /**
     * get the color String
     * 
     * @return String color
     */
    public String getColor()
    {
        return m_color;
    }
    
    /**
     * get the chart type int
     * 
     * @return int chart type
     */
    public int getChartType()
    {
        return m_chartType;
    }
    
		/**
     * get the font size double
     * 
     * @return double font size
     */
    public double getFontSize()
    {
        return m_fontSize;
    }
    
    /**
     * get the first Y-axis flag
     * 
     * @return boolean true if the value belongs to the first Y-axis
     */
    public boolean getFirstYAxis()
    {
        return m_firstYAxis;
    }
    
		/**
     * get the m_textParams CHARTTextParamsInfo
     * 
     * @return CHARTTextParamsInfo m_textParams
     */
    public CHARTTextParamsInfo getTextParams()
    {
        return m_textParams;
    }

		/**
     * get the additional render information
     * 
     * @return CHARTAdditionalRenderInformation m_info
     */
    public CHARTAdditionalRenderInformation getTextData()
    {
        return m_info;
    }
	}
	
	/**
	 * represents one x-axis group and its data points
	 */
	private class DataArrayClass
	{
		HashMap m_dataArray = new HashMap();
		
		public DataArrayClass()
		{
		}
		
		public void clear()
		{
			m_dataArray.clear();
		}
    
		public void addData(String p_description, double p_value, String p_color, CHARTAdditionalRenderInformation p_info)
		{
			DataValueClass p_data = new DataValueClass(p_description, p_value, p_color); 
			p_data.addAdditionalRenderInfo(p_info);
			m_dataArray.put(p_description, p_data);
		}
		
		public DataValueClass getData(String p_description)
		{
			return (DataValueClass)m_dataArray.get(p_description);
		}
	}
	
	/**
	 * hold all graphical parameters for chart data.
	 */
	private class ChartDataArrayClass
	{
	  // store definition of X-axis data index
	  HashMap m_xAxisDefinitions = new HashMap();
		Vector m_valueArray = new Vector();
		
		public ChartDataArrayClass()
		{
		}
		
		public void clear()
		{
			for (int i=0; i< m_valueArray.size(); i++)
			{
				DataArrayClass p_dac = (DataArrayClass)m_valueArray.get(i);
				if (p_dac != null)
					p_dac.clear();
			}
			
			m_valueArray.clear();
			m_xAxisDefinitions.clear();
		}
		
		public void addXAxisDefinition(String p_xAxis)
		{
			DataArrayClass p_data = new DataArrayClass();
			m_xAxisDefinitions.put(p_xAxis, new Integer(m_valueArray.size()));
			m_valueArray.add(p_data);
		}
		
		public void addData(String p_xAxis, String p_description, double p_value, String p_color, CHARTAdditionalRenderInformation p_info)
		{
			Integer p_i = (Integer)m_xAxisDefinitions.get(p_xAxis);
			if (p_i == null)
			{
				addXAxisScale(p_xAxis);
				p_i = (Integer)m_xAxisDefinitions.get(p_xAxis);
			}
			
			((DataArrayClass)m_valueArray.get(p_i)).addData(p_description, p_value, p_color, p_info);
			DataValueClass p_dvc = getDataDescription(p_description);
      // The value is passed on with the Y-axis flag of its category, or the first axis when none
      // matches.
      checkMinMaxDataValue(p_value, p_dvc == null || p_dvc.getFirstYAxis());
		}
		
		public void addData(int p_xAxis, String p_description, double p_value, String p_color, CHARTAdditionalRenderInformation p_info)
		{
			((DataArrayClass)m_valueArray.get(p_xAxis)).addData(p_description, p_value, p_color, p_info);
			DataValueClass p_dvc = getDataDescription(p_description);
      checkMinMaxDataValue(p_value, p_dvc.getFirstYAxis());
		}
		
		public DataValueClass getData(int p_xAxisValueIndex, int p_xAxisDataIndex)
		{ 
      String p_desc = "";
      DataValueClass p_dvc = null;
      DataValueClass p_value = null;
			DataValueClass p_xAxis = null;
			
      p_xAxis = (DataValueClass)m_xScaleValues.get(p_xAxisValueIndex);
			if (p_xAxis == null)
				return null;
				
			p_dvc = (DataValueClass)m_dataDescriptionArray.get(p_xAxisDataIndex);
			if (p_dvc == null)
				return null;
				
			p_desc = p_dvc.getDescription();
			
			p_value = ((DataArrayClass)m_valueArray.get(p_xAxisValueIndex)).getData(p_desc);
			return p_value;
		}
	}


}
