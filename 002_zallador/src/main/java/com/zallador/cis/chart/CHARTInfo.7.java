package com.zallador.cis.chart;
import com.zallador.cis.server.ServerLog;
import java.util.ArrayList;

/**
 * Builds the SVG markup for a chart. createChartGaugeBody opens the document, a createXxxData
 * method adds the bars, and createChartGaugeBodyEnd closes it.
 */
public class CHARTInfo
{
    // data members
	
	// protected stuff
	protected String	m_width = "100%";
	protected String	m_height = "100%";
	protected String	m_backgroundColor = "white";
	
	// y axis
	protected double	m_yMin = 0;
	protected double	m_yMax = 1000;
	/**
	 * Chart y at which the x axis lies. Bars start here, and it matches the frame's y of 150.
	 */
	private int m_yAxisZeroPoint = 150;
	protected DataValueClass	m_yDescription = new DataValueClass();
	protected double	m_yMinSecond = 0;
	protected double	m_yMaxSecond = 1000;
	
	// x axis
	protected DataValueClass	m_xDescription = new DataValueClass();
	private ArrayList	m_xScaleValues = new ArrayList();
	
	/**
	 * Chart width shared by all x scale values. The viewBox grows from it.
	 */
	double m_xAxisWidth = 1000;
	
	// values descriptions
	private ArrayList	m_dataDescriptionArray = new ArrayList();
	
	// data-values
	private ChartDataArrayClass  m_chartData = new ChartDataArrayClass();
	
	// legend
	protected String	m_legendPosition = "top";
	protected boolean	m_legendPrint  = false;
	private StringBuffer    m_additionalRenderText = new StringBuffer();
	
	String    m_chartValuePrintColor =  "gray";
	double    m_chartValueFontsize = 3;
	boolean   m_drawRectangleAroundChart = false;
	String    m_colorForRectangleAroundChart = "black";
	
	boolean   m_printReportData = false;
	double    m_reportDataFontSizeY = 3;
	/**
	 * The value 2 puts the report at the frame's bottom. Any other value puts it above the frame.
	 */
	int       m_reportDataOutputPosition;		
	
	boolean	  m_printTitle =  false;
	String	  m_chartTitle =  "";
	double	  m_chartTitleFontSize = 4;
	/**
	 * 0 start, 1 middle, 2 end.
	 */
	int		  m_chartTitleAlign = 0;
	String	  m_chartTitleColor = "#000000";	
    
    
    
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
            // The position is compared ignoring case. An unknown value leaves the defaults, so the
            // legend is still drawn at 1, 1 without reserving space.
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
                // A left or right legend widens the viewBox by 300. For the left side, translateX
                // moves the chart right by the same amount.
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
                // The legend starts 275 units before the right edge of the widened viewBox.
                translateX2 = sizeX - 275;
                translateY2 = 100;
                maxAddLegendX = 200;
            }
        }
        
        double titleHeight = 0;
        if( m_printTitle )
        {
            // Reserves 18 viewBox units per font-size unit, for example 4 * 18 = 72. The same
            // amount is added to the height and shifted out of both translations so the chart and
            // legend move below the title.
            titleHeight = m_chartTitleFontSize * 18;
            sizeY += titleHeight;
            translateY2 += titleHeight;
            translateY -= titleHeight;
        }
        
        // Report fields accumulate through addReportData while the data methods run, so they must
        // be cleared before any createXxxData call for this chart.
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
        // Three nested rectangles draw a black, white and black border. Only the innermost is
        // filled with the background color.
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
        
        // Flips the y axis so chart coordinates grow upward: a point y lands at -(y + translateY)
        // in the viewBox. With translateY = -1000, chart y 0 is the bottom edge at 1000 and chart
        // y 1000 is the top. Legend or title space is added by lowering translateY further.
        buffer.append("  <svg:g transform=\"scale(1,-1) translate(" 
                + translateX + "," + translateY + ")\">\n");
        // Define color of chart-values
        buffer.append("    <svg:g transform=\"scale(1,1) translate(" + sizeX1/2.0 + ",1275)\">\n");
        // An empty text element with fixed ids. Its content and fill are not set further in this
        // method.
        buffer.append("      <svg:g id=\"ChartColorID\"  fill=\"blue\" transform=\"scale(" 
                				+ m_chartValueFontsize + "," + -m_chartValueFontsize + ") translate(1, -1)\">\n");
        buffer.append("          <svg:text id=\"ChartValueID\" x=\"40\" y=\"35\" text-anchor=\"middle\" > </svg:text>\n");
        buffer.append("      </svg:g>\n");
        buffer.append("    </svg:g>\n");
        
        // set chart title
        if( m_printTitle )
        {
        	String align = "start";
        	// Subtracting translateX makes the offset relative to the viewBox left edge, so it
        	// ignores any room added for a left legend.
        	double  xpos = -translateX + 50;
        	
        	// m_chartTitleAlign 1 centers and 2 right-aligns. 0 or any other value keeps the start
        	// alignment.
        	if( m_chartTitleAlign == 1)
        	{
        	    xpos = -translateX + sizeX/2.0;
        	    align = "middle";
        	}
        	
        	if( m_chartTitleAlign == 2)
            {
        	    xpos = -translateX + sizeX - 50;
        	    align = "end";
            }
        	
            // Cancels the flip: chart y = -translateY - titleHeight maps back to viewBox y =
            // titleHeight, which is the baseline inside the band reserved for the title at the
            // top.
            buffer.append("    <svg:g transform=\"scale(1,1) translate(" 
                    + xpos + ", " + (-translateY - titleHeight) + ")\">\n");
            // The negative y scale turns the text upright again inside the flipped group. The
            // other labels use the same scale(f,-f) pattern.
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
            // reportDataOffsetX is always 0 here, so with the report at position 2 the x label
            // moves from 25 to 50.
            if( m_printReportData &&  m_reportDataOutputPosition == 2 )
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
            // The y label is rotated 90 degrees and centered at x 50, y 700 along the left side.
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
            if( m_reportDataOutputPosition == 2 )
            {
                // Position 2 starts the report at the frame's lower-left corner.
                buffer.append("    <svg:g transform=\"scale(1,1) translate(150, 150) \">\n");
            }
            else
            {
                // Places the report above the frame, whose top is 150 + 1075 = 1225, lifted by one
                // line per description plus one. For example, 3 descriptions at font size 3 give
                // 18 * 4 * 3 + 1225 = 1441.
                buffer.append("    <svg:g transform=\"scale(1,1) translate(150, "
                        + ( 18  * (m_dataDescriptionArray.size() + 1) * m_reportDataFontSizeY + 1225) + ") \">\n");
            }
            
            buildReportLegend(buffer);
            
            getReportTable(buffer);
        
            buffer.append("    </svg:g>\n");
        }
        
        // Closes the flipped group opened in createChartGaugeBody, so the two methods must always
        // be used as a pair around the data output.
        buffer.append("  </svg:g>\n"); 
        buffer.append("</svg:svg>\n"); // end of SVG-object
    }
    
    // creates the data of a gauge-chart
    private void createBarChartData(StringBuffer buffer, int maxColumns, int nrColumn, int startColumn)
    {        
        // calculate distance of rows
        int startValue = 200;
        // Printing report data moves the bars 50 units left.
        if( m_printReportData ) startValue = 150; 
        
        int    numberOfRows = m_xScaleValues.size();
        // With no x scale values the loop does not run, so dividing by zero produces no output.
        double distanceOfRow = m_xAxisWidth / numberOfRows;
        // Splits each row slot into maxColumns + 1 widths, leaving one width free as a gap. For
        // example, width 1000, 4 rows and 3 columns give distanceOfRow 250 and colWidth 62.5.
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
            
            // Every row adds exactly one report field, empty for null or NaN values, so the report
            // table stays aligned with the x scale values.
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
                    
                    // 1075 is the height of the frame rectangle that starts at y 150, so bars
                    // never rise above it. Values below the minimum are only logged, not clipped
                    // here.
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
                
                // Row 1, startColumn 2 and startValue 200 with the example above give 200 + 31.25
                // + 250 + 125 = 606.25.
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

                // Extra labels go into m_additionalRenderText, not into buffer, so they are
                // emitted separately from the bar.
                CHARTAdditionalRenderInformation textData = dataInfo.getTextData();
                
                if (textParams != null && textData != null)
                {
                	String aboveText = textData.getAboveText();
                	// When no text is given, the raw value is printed in its place.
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
        
        // y is the drawn height of the value 0, meaning the zero line. Bars on either side of it
        // run from the zero line to the value.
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
        // Stacked bars use half the row slot, centered by the 0.5 * colWidth offset.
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

                        // Negative parts would shrink the stack, so they are logged and counted as
                        // 0.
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
                            // height is the top of the running sum. Subtracting startY leaves only
                            // this segment. Once the sum reaches the 1075 cap, further segments
                            // get height 0.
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
                    // NaN values are not summed, but they still get a report field.
                    if(Double.isNaN(value) == false )
                    {
                        sum += value;
                    }
                    addReportData(formatOutputValue(value, 3, true));
                }
            }                
            // A row whose sum is 0 or less draws nothing, but its report fields were already added
            // in the first pass.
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
                        // Each segment gets its share of the full 1000 height. For example, values
                        // 30 and 70 give 300 and 700.
                        double height = value / sum * range;
                        
                        dataDescription = (DataValueClass) (m_dataDescriptionArray.get(nrColumn));
                        // Percentage rounded to two decimals. For example, 1 of 3 gives
                        // round(3333.33) / 100 = 33.33.
                        double showThis = Math.round(value * 100 / sum * 100) / 100.0;
                                                
                        String dataMouseOverValue1 = formatOutputValue(value, 2, true);
                        //
                        // draw column
                        //
                        buffer.append("    <svg:g fill=\"none\" pointer-events=\"visible\">\n");
                        buffer.append("      <svg:rect style=\"fill:" + dataInfo.getColor() + ";\" x=\"" + startX 
                                + "\" y=\"" + (startY + m_yAxisZeroPoint) + "\" width=\"" 
                                + colWidth + "\" height=\"" + height + "\" ");
                        // The mouse-over shows the percentage, this value and the row sum.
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
    
}
