package com.zallador.cis.chart;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.UniqueIdMgmt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;

/**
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
 *
 * @see CHARTInfoReferenceLine
 * @see CHARTAdditionalRenderInformation
 */
public class CHARTInfo{

	/* ================= protected ================ */

	/**
	 * Chart width (CSS value)
	 */
	protected String m_width = "100%";
	/**
	 * Chart height (CSS value)
	 */
	protected String m_height = "100%";
	/**
	 * pixel in mm
	 */
	protected float m_pixelFaktor = 0.264F;
	/**
	 * Default redering. It is used if no color was set for a value
	 */
	protected String m_xValuesDefaultColor = "black";

	// X AXIS SCALE
	private ArrayList m_xScaleValues = new ArrayList();
	/**
	 * rotation angle of the x axis scale text
	 */
	double m_rotateXAxisScale = 0.0;
	/**
	 * position of the x axis scale text below the chart
	 */
	double m_xAxisScaleHeight;

	// DATA DESCRIPTION CLASS (SERIES DEFINITION)
	private ArrayList m_dataDescriptionArray = new ArrayList();

	// DATA CLASS
	private ChartDataArrayClass m_chartData = new ChartDataArrayClass();

	/**
	 * legend position
	 */
	protected String m_legendPosition = "top";
	/**
	 * print legend data flag
	 */
	protected boolean m_legendPrint = false;

	/**
	 * Factor of legend data size
	 */
	double m_legendDataSize = 4.0;
	/**
	 * Count of elements under one each other in legend data 
	 */
	int m_arrangeLegendData = 2;

	/**
	* angle for three-dimensional bar-charts
	*/
	private double m_3DViewAngle = 0.5235987755982988;
	/**
	 * set bar width (0.5 means the bar is half so wide like space between two values
	 */
	private double m_set3DBarWidth = 0.5;

	/**
	 * set empty place for legend at right side
	 */
	private double m_3DSpaceBesideChartRight;

	/**
	 * Width of the line
	 */
	protected double m_lineWidth = 3.0;
	/**
	 * Size of point
	 */
	protected double m_pointRadius = 10.0;

	/**
	 * tooltip font color
	 */
	String m_chartValuePrintColor = "gray";
	/**
	 * tooltip font size
	 */
	double m_chartValueFontsize = 3.0;

	// REPORT DATA (BELOW GRAPHIC VALUES)
	/**
	 * print report data flag
	 */
	boolean m_printReportData = false;
	/**
	 * Font-Size for report area (default: 3)
	 */
   double m_reportDataFontSizeX = 3.0;
   /**
    * Font-Size for report area (default: 3)
    */
   double m_reportDataFontSizeY = 3.0;
   /**
    * position on x axis scale 
    */
   int m_reportDataOutputPosition;
   /**
    * position report data in legend  
    */
   int m_reportDataLegendPosition;
   /**
    * legend width
    */
   double m_reportDataLegendWidth = -1.0;
   
   // TITLE OF CHART
   
   /**
    * print chart title 
    */
   boolean m_printTitle = false;
   /**
    * chart title 
    */
   String m_chartTitle = "";
   /**
    * Fontsize of chart title 
    */
   double m_chartTitleFontSize = 4.0;
   /**
    * allignment chart title (left,center,right)
    */
   int m_chartTitleAlign = 0;
   /**
    * color of chart title 
    */
   String m_chartTitleColor = "#000000";

	// REFERNCE LINES (SERIES DEFINITION)
	private ArrayList m_referencelLineHorizontalArray = new ArrayList();
	/**
	 * A reference line sits in exactly one of the horizontal or vertical lists, and it may also
	 * sit in one of the two legend lists.
	 */
	private ArrayList m_referencelLineVerticalArray = new ArrayList();
	private ArrayList m_referencelLineLegendTopArray = new ArrayList();
	private ArrayList m_referencelLineLegendBottomArray = new ArrayList();

	/**
	 * Name of the JPEG graphic in the session buffer
	 */
	private String m_jpegSessionBufferName = "";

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
		String color="";
		// Check xAxisIndex
		if ((xAxisIndex >= m_xScaleValues.size()) || (xAxisIndex < 0)) {
			// An empty scale list and an index past its end are told apart so that the message
			// tells the caller what to do. These are Errors, not Exceptions, so a catch(Exception)
			// does not stop them.
			if (m_xScaleValues.size() > 0) {
				throw new Error("CHARTInfo addData(): xAxisIndex is out of range. Min index = 0, max index = " + (m_xScaleValues.size() - 1) + ".");
			}
			throw new Error("CHARTInfo addData(): No x axis scale values set. Do this by 'addXAxisScale'.");
		}
		// Check dataDescriptionIndex
		if ((dataDescriptionIndex >= m_dataDescriptionArray.size()) || (dataDescriptionIndex < 0)) {
			// An empty description list gets its own message. Otherwise the message gives the
			// valid index range, for example 0 to 2 when there are three descriptions.
			if (m_dataDescriptionArray.size() > 0) {
				throw new Error("CHARTInfo addData(): dataDescriptionIndex is out of range. Min index = 0, max index = " + (m_dataDescriptionArray.size() - 1) + ".");
			}
			throw new Error("CHARTInfo addData(): No data description set. Do this by 'addDataDescription'.");
		}
		
		// Get description name
		DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(dataDescriptionIndex);
		// A null entry in the description list makes the call add nothing, and the caller gets no
		// error.
		if (dataDescription==null){
            // add nothing
            return;
		}
		String dataDescriptionName=dataDescription.getDescription();
		
		// get color
		color = dataDescription.getColor();
		
		// The value takes the description's colour, so all values of one series share a single
		// colour.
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
		// A null entry in the description list makes the call add nothing, and the caller gets no
		// error.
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
		// When no description has this name, the value falls back to the default x-value colour.
		String color=m_xValuesDefaultColor;

		// get color
		for (int i=0;i<m_dataDescriptionArray.size();i++){
			DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(i);
			if (dataDescription==null){
				continue;
			}
			// With duplicate description names the first match wins, and null entries in the list
			// are skipped.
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
		// Neither the x value nor the description name is checked against what has been
		// registered. Everything is passed straight to the data store.
		m_chartData.addData(xAxisValue, dataDescriptionName, value, color, addtionalRenderInformation);
	}

    /**
     * Set viewer (JavaScript) tooltip font color. 
     * @param color - html color code e.g. red
     */
    public void setChartValueTooltipColor(String color)
    {
    	m_chartValuePrintColor=color;
    }    	

    /**
     * Set viewer (JavaScript) tooltip font size.
     * Values outside the range from 1 to 6 are ignored.
     * @param fontSize - font size
     */
    public void setChartValueTooltipFontSize(double fontSize)
    {
    	// Values outside 1 to 6 are dropped silently, and the previous size stays in effect.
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
    	m_lineWidth=theWidth;
    }
    /**
     * Set point radius (pixel) used in chart.
     * @param theRadius - point radius (5 means 5 pixel width)
     */
    public void setPointRadius(double theRadius)
    {
    	m_pointRadius=theRadius;
    }
    /**
     * Sets the parameter if legend data should be printed. 
     * @param printLegendData - true, print legend data
     */
    public void setLegendData(boolean printLegendData)
    {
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
    	m_legendPrint=printLegendData;
    	// A null position changes only the print flag and keeps the current position.
    	if (position != null){
    		if (position.equalsIgnoreCase("BOTTOM")||
    				position.equalsIgnoreCase("LEFT")||
    				position.equalsIgnoreCase("RIGHT")||
    				position.equalsIgnoreCase("TOP")){
    			// The match is case-insensitive, but the value is stored as given, so "bottom"
    			// stays in lower case.
    			m_legendPosition=position;
			} else {
				// Any other position text throws an Error after the print flag has already been
				// updated.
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
    	// Values outside 1 to 8 are dropped silently, and the previous size stays in effect.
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
	// The value is stored without any range check.
	m_arrangeLegendData = arrangeGrade; 
       }

    /**
     * Sets the angle in degrees between 10 and 80 for three-dimensional
     * bar-charts.<br>
     * (default: 30)<br>
     * @param angle - View angle in degrees (10 smaller than the x-axis, 80 from above)
     */
    public void set3DAngle(double angle) {
	// Unlike most setters here, an out-of-range angle throws instead of being ignored.
	if ((angle < 10)||(angle > 80)){
		throw new Error("Only a degree value between 10 an 80 allowed. Your value is "+angle);
	}
	// The angle is stored in radians. For example, 30 degrees becomes 0.5236, which is the field's
	// initial value.
	m_3DViewAngle=Math.toRadians(angle);
       }
    
    
    /**
     * Set bar width as relative factor.<br>
     * (default: 0.5)
     * @param barWidth - relative width in the range 0.1 to 0.9
     */
    public void set3DBarWidth(double barWidth) {
	// An out-of-range width throws an Error, and the previous width is kept.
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
    	// -1 is passed on as the legend width, which is the same as the field's initial value.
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
    	m_printReportData		          = printData;
    	// Unlike setReportFontSize, this size is stored without a range check.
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
   		// An out-of-range size resets to 3 rather than keeping the previous value. For example, 7
   		// becomes 3.
   		if ((fontSizeX >= 2) && (fontSizeX <= 6)) {
   			m_reportDataFontSizeX  = fontSizeX;
   		} else {
   			// Set to default
   			m_reportDataFontSizeX = 3;
   		}
   		// An out-of-range size resets to 3 rather than keeping the previous value. For example, 1
   		// becomes 3.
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
   		// An angle outside -90 to 90 resets to 0. For example, 120 gives unrotated text.
   		if ((rotationAngle >= -90) && (rotationAngle <= 90)) {
   			m_rotateXAxisScale  = rotationAngle;
   		} else {
   			// Set to default
   			m_rotateXAxisScale = 0;
   		}
   		// Zero or negative heights are stored as 0.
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
    	// This is the only place that changes the print flag, and it only ever sets it to true. A
    	// later call with a null or empty title leaves the flag true while the stored title
    	// becomes empty or null.
    	if ((title != null)&&(title.length()>0)){
    		m_printTitle = true;
   		}
    	m_chartTitle = title;
   		// A font size outside 2 to 12 is ignored, and the previous size stays in effect.
   		if ((fontSize >= 2) && (fontSize <= 12)) {
   			m_chartTitleFontSize  = fontSize;
   		}
   		m_chartTitleAlign  = titleAlign;
   		// The colour is stored as given, without checking.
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
   		m_referencelLineHorizontalArray.add(refLine);
   		// A printLegend value of 1 puts the line into the top legend and 2 puts it into the bottom
   		// legend. Any other value leaves it out of every legend, but it is still drawn because it
   		// was already added above.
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
   		m_referencelLineVerticalArray.add(refLine);
   		// A printLegend value of 1 puts the line into the top legend and 2 puts it into the bottom
   		// legend. Any other value leaves it out of every legend, but it is still drawn because it
   		// was already added above.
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
		try{
	   		SVG2MAPTranslator map=new SVG2MAPTranslator(m_width,m_height,svg);
	    	// The pixel factor is in millimetres per pixel. For example, 100 pixels at 0.264 come
	    	// to 26.4 mm.
	    	map.setFactorForTransformPixel2SVG (m_pixelFaktor);
	    	
	    	// remove old jpeg from session
	    	if (m_jpegSessionBufferName!=""){
	    		adapter.findCISSessionContext().getSessionBuffer().remove(m_jpegSessionBufferName);
	    	}
	    	// A fresh unique name is used on every call, so a map document from an earlier call
	    	// never points at the new graphic.
	    	m_jpegSessionBufferName="Jpeg_"+UniqueIdMgmt.createPseudoGUID();
	    	//put jpeg graphic in session
	    	return map.createMapDoc(adapter.findCISSessionContext().getSessionBuffer().addJPEG(m_jpegSessionBufferName,transformChartToGraphic(svg,1)));
     	}
    	catch(Exception e)
        {
    		// Any exception, including one from the session lookup or from the map translation,
    		// makes the result null and leaves nothing to tell the caller what went wrong.
    		return null;
        }
	}
	
	/**
	 * Transforms the data into a mixed chart and renders the result as an SVG graph.
	 * 
	 * @return generated SVG document as a String
	 */
	public String getChart(){
		StringBuffer pattern = new StringBuffer();
		// The chart builder writes the body into the buffer first, and createSVGChart then
		// rewrites the start of that same buffer, so these two calls must stay in this order. The
		// same holds for every getSVG...Chart method below.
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
		StringBuffer pattern = new StringBuffer();
		createPieExploded2Chart( pattern );
		createSVGChart( pattern );
		return pattern.toString();
	}

	/**
	 * Returns the first description whose name matches, or null when none does.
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
		Transcoder transcoder;

		switch(format)
		{
		case 1:
			transcoder = new JPEGTranscoder();
			// Batik expects this hint as a Float between 0 and 1. 0.8 trades some image quality
			// for a smaller file.
			transcoder.addTranscodingHint (JPEGTranscoder.KEY_QUALITY, new Float (0.8));
			break;
		case 2:
			transcoder = new PNGTranscoder();
			break;
		case 3:
			transcoder = new TIFFTranscoder();
			break;
		default:
			// An unknown format returns null before any input is read, so no transcoding work is
			// done.
			return null;
		}

		ByteArrayInputStream input=null;

		try {
			// The XML declaration added in createSVGChart names no encoding, which means UTF-8 to
			// an XML parser, so the bytes must be encoded as UTF-8.
			input = new ByteArrayInputStream(
			      svg.toString().getBytes("UTF-8"));

			TranscoderInput transInput = new TranscoderInput(input);
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			TranscoderOutput transcoderOutput = new TranscoderOutput (output);

			transcoder.transcode(transInput, transcoderOutput);

			output.flush();
			output.close();
			
			if(output==null)
			   return null;
			
			return output.toByteArray();
		}
		catch(Exception e)
		{
		   // Every failure, whether it is encoding, transcoding or stream handling, reaches the
		   // caller wrapped in a DelegateError.
		   throw new DelegateError(e);
		}
	}
	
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
	 * The script looks up elements with the ids ChartColorID and ChartValueID. ChartValueID must
	 * have a text node as its first child, and initChart must be called with a load event so that
	 * it can find the document.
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
		result.append( "\t svgTextValue= svgObjValue.firstChild;" + "\n" );
		result.append( "\t svgSVGObj = svgDoc.documentElement;" + "\n" );
        result.append( "    defaultFontHeight = 11;"+ "\n" );    		                
        result.append( "    try"+ "\n" );    		                
        result.append( "    {"+ "\n" );    		                
        result.append( "        setAllText();"+ "\n" );    		                
        result.append( "    }"+ "\n" );    		                
        // When the document defines no setAllText, the resulting error is caught so that
        // initialisation still completes.
        result.append( "    catch(eexxcc){}"+ "\n" );    		                
        result.append( "}"+ "\n" );    		                
		
		// This sets the fill of the colour element and replaces the tooltip text in place.
		result.append( "function showValue(value,color) {" + "\n" );
		result.append( "\t svgColorValue.setAttribute('fill',color);" + "\n" );
		result.append( "\t svgTextValue.nodeValue = value;" + "\n" );
		result.append( "}" + "\n" );

		result.append( "function emptyValue() {" + "\n" );
		result.append( "\t svgTextValue.nodeValue = \"\";" + "\n" );
		result.append( "}" + "\n" );

		result.append( "function ChartClick(text) {" + "\n" );
		result.append( "\t alert(text);" + "\n" );
		result.append( "}" + "\n" );
		
		// The CDATA section stops "<" and "&" in the script from being read as markup.
		result.append( "]]>\n");
		result.append( "</script>\n");
	}
}
