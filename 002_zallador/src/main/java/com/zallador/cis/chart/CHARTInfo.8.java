package com.zallador.cis.chart;
import com.zallador.cis.server.ServerLog;
import java.util.ArrayList;

/**
 * Holds the scaling settings, pack descriptions and values of one chart, and writes them as SVG
 * fragments into a caller's buffer.
 */
public class CHARTInfo {

protected double m_yMin=0.0;
protected double m_yMax=1000.0;
/**
 * Vertical offset added to every scaled y value of the line, area and point charts.
 */
private int m_yAxisZeroPoint =150;
protected double m_yMinSecond=0.0;
protected double m_yMaxSecond=1000.0;
private ArrayList m_xScaleValues = new ArrayList();
double m_xAxisWidth=1000.0;

private ArrayList m_dataDescriptionArray = new ArrayList();

private ChartDataArrayClass m_chartData = new ChartDataArrayClass();

/**
 * 30 degrees; the direction of the 3D depth in bar charts.
 */
private double m_3DViewAngle=Math.PI/6.0;
/**
 * Bar width as a fraction of one x slot. It is also used as the depth fraction of one pack step.
 */
private double m_set3DBarWidth=0.5;
protected double m_lineWidth=3.0;
protected double m_pointRadius=10.0;

/**
 * Collects text labels from all chart methods; they only ever append to it.
 */
private StringBuffer m_additionalRenderText=new StringBuffer();
String m_chartValuePrintColor = "gray";
/**
 * When set, line, area and point charts start 150 instead of 200 units from the left.
 */
boolean m_printReportData = false;


/**
 * Writes a front, right and top face for each value of every pack. Null and NaN values are
 * skipped.
 */
private void create3DBarChartData(StringBuffer chartData) {
       
   // With the 30 degree view angle the depth vector is about 866 wide and exactly 500 high in
   // chart units.
   double bar3DXLen=(double)Math.cos(m_3DViewAngle)*1000.0;
   double bar3DYLen=(double)Math.sin(m_3DViewAngle)*1000.0;
 
   int packSize = m_dataDescriptionArray.size();       
   int dataSize = m_xScaleValues.size();
   // Slots are 1000/(n+1) wide. With 4 x values each slot is 200 and a bar is 200*0.5 = 100 wide.
   double startX = 1000.0/((double)dataSize+1.0);
   // Each pack is pushed one step further along the depth vector. With 2 packs the step is 866/3 ≈
   // 288.7 across and 500/3 ≈ 166.7 up.
   double packStepX=bar3DXLen/((double)packSize+1.0);
   double packStepY=bar3DYLen/((double)packSize+1.0);
   double dataStepY=(bar3DYLen)/((double)packSize+1.0);
   
   double dataW=startX*m_set3DBarWidth;
   String mouseOverString="";
   // Packs are drawn from the last index down to 0, so the bars of pack 0 are appended last and
   // paint over the packs behind them.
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
			      	// Values below the minimum still get a stub of height 15 so the bar stays
			      	// visible. Every height is capped at 1075.
			      	if (data<m_yMin) dataH=15.0;
			      	else dataH=calculateYValue(data, 1000.0);
	      	    if (dataH>1075.0) dataH=1075.0;
		
			        // Example for the first value of pack 0, with 4 x values and 2 packs:
			        // (1-0.25)*200 + (1-0.25)*288.7 ≈ 366.5.
			        double startXpos=(double)(i2+1-m_set3DBarWidth*0.5)*startX+((double)(i+1-m_set3DBarWidth*0.5)*packStepX);
			        double startYpos=(double)(i+1-m_set3DBarWidth*0.5)*dataStepY;

			        // The hover text is built once and shared by all three faces of the bar.
			        mouseOverString=formatOutputValue(data, 2, true);
					
				// front side
					chartData.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
					chartData.append("          <svg:rect style=\"fill:" + dataInfo.getColor() + "; stroke:black; stroke-width:2\" x=\"" + (startXpos) + "\" y=\"" + (startYpos) + "\" width=\"" + (dataW) + "\" height=\"" + (dataH) + "\" ");
					chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
					chartData.append("/>\n");
					chartData.append("        </svg:g>\n");

					
				// right side
					chartData.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
					// Side and top faces are skewed by m_set3DBarWidth times one pack step. With
					// the default 0.5 that is half a pack step.
					chartData.append("    <svg:polygon fill=\"" + dataInfo.getColor() + "\" stroke=\"black\" stroke-width=\"2\" points=\"");
					chartData.append((startXpos + dataW) + "," + (startYpos) + " ");
					chartData.append((startXpos + dataW) + "," + (startYpos + dataH) + " ");
					chartData.append((startXpos + dataW + (m_set3DBarWidth * packStepX)) + "," + (startYpos + dataH + (m_set3DBarWidth * packStepY)) + " ");
					chartData.append((startXpos + dataW + (m_set3DBarWidth * packStepX)) + "," + (startYpos + (m_set3DBarWidth * packStepY)) + " ");
					// The first point is repeated to close the outline.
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
   

/**
 * Writes one pack as line segments between numeric points, with transparent hover circles and
 * optional labels.
 */
private void createLineChartData(StringBuffer chartData, int packNr) {
	
	double dataY1=0.0;
	double dataX1=0.0;
	double dataY2=0.0;
	double dataX2=0.0;
	double prevDataValue=0.0;
	int leftOffset = 200;
	if (m_printReportData)  leftOffset = 150; 
	
	int dataSize = m_xScaleValues.size();
	// Points sit in the middle of their slot: leftOffset + (k+0.5)*width/n. With width 1000, 4
	// values and offset 200 they are at 325, 575, 825 and 1075. With no x values the step is
	// infinite, but no loop body runs.
	double dataStepX=m_xAxisWidth/dataSize;
	DataValueClass packData = (DataValueClass) m_dataDescriptionArray.get(packNr);
	CHARTTextParamsInfo textParams = packData.getTextParams();
	
   // search the first valid data point
   int line_str = 0;
   DataValueClass currData=null;
	// Finds the first slot holding a number; it only sets the start point and draws nothing. If
	// there is none, line_str ends at dataSize and the segment loop below does not run.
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
			    dataX1=(double) (leftOffset+ (0.5+line_str)*dataStepX);
			    
			    CHARTAdditionalRenderInformation textData = currData.getTextData();
				if (textParams != null) { 
						if (textData!=null) {
							String aboveText = textData.getAboveText();
							// Without an explicit label the raw value is shown.
							if (aboveText==null) aboveText = "" + currDataValue;
							
							String topText = textData.getTopText();
							if (topText==null)
								topText = "" + currDataValue;
							
							// Label heights are relative to the axis zero point, 20 units below
							// and above the point.
							String additionalText = textParams.getSVGText(dataX1, (double)155.0, dataY1-m_yAxisZeroPoint-20.0, dataY1-m_yAxisZeroPoint+20.0, aboveText, "", "", topText, null);
							m_additionalRenderText.append(additionalText);
						}
				}
				break;
			}
		} else {
			// Each empty slot still adds an empty report entry.
			addReportData("");
			}
	}
	// Each iteration draws the segment from the last drawn point to this one. Null slots are
	// passed over, so the line bridges gaps.
	for (int i2=line_str+1; i2<dataSize; i2++) {
		currData=m_chartData.getData(i2,packNr);;
		    
		if (currData!=null) {
		    double currDataValue=currData.getValue();
			
			if (!Double.isNaN(prevDataValue)) {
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
		    	dataX2=(double) (leftOffset+ (0.5+i2)*dataStepX);
			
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
							String additionalText = textParams.getSVGText(dataX2, (double)155.0, dataY2-m_yAxisZeroPoint-20.0, dataY2-m_yAxisZeroPoint+20.0, aboveText, "", "", topText, null);
							m_additionalRenderText.append(additionalText);
						}
				}
		   	}
			   	
			// The end of this segment becomes the start of the next.
			dataX1=dataX2;
			dataY1=dataY2;
			prevDataValue=currDataValue;
		} else {
			// connect to next data point
			addReportData("");
		}
	}
	// The last point gets its hover circle only here. dataX2 stays 0.0 unless a segment was drawn,
	// since every drawn x is at least 150. The circle is also drawn only if the last slot fetched
	// holds data.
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

/**
 * Writes one pack as filled segments down to the baseline, with optional labels.
 */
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
				
				    // Values below the minimum are pinned to y 0.0, without the zero point offset,
				    // instead of being scaled.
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
			    
			    dataX1=(double) (leftOffset+ (0.5+line_str)*dataStepX);
				
			    CHARTAdditionalRenderInformation textData = currData.getTextData();
				if (textParams != null) { 
						if (textData!=null) {
							String aboveText = textData.getAboveText();
							
							if (aboveText==null) aboveText = "" + currDataValue;
							// Area labels use only the above text; the top text is always empty.
							String additionalText = textParams.getSVGText(dataX1, (double)155.0, dataY1-m_yAxisZeroPoint-20.0, dataY1-m_yAxisZeroPoint+20.0, aboveText, "", "", "", null);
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
			    
		    	dataX2=(double) (leftOffset+ (0.5+i2)*dataStepX);
		       	// The hover text lists both end values of the segment, separated by ";".
		       	String mouseOverString=formatOutputValue(prevDataValue, 2, packData.getFirstYAxis())+";"+formatOutputValue(currDataValue, 2, packData.getFirstYAxis());
			    chartData.append("    <svg:polygon fill=\""+currData.getColor()+"\" stroke=\"none\" stroke-width=\"0\" ");
			    // Each segment is a filled trapezoid from the two points down to the fixed line
			    // y=150, which equals the initial m_yAxisZeroPoint.
			    chartData.append("points=\""+dataX1+","+dataY1+" "+dataX2+","+dataY2+" "+ dataX2+",150 "+ dataX1+",150 \" ");
			    chartData.append(buildMouseOverScript(packData.getDescription(), mouseOverString, m_chartValuePrintColor));
			    chartData.append("/>\n");
			
				CHARTAdditionalRenderInformation textData = currData.getTextData();
				if (textParams != null) { 
						if (textData!=null) {
							String aboveText = textData.getAboveText();
							
							if (aboveText==null) aboveText = "" + currDataValue;
							String additionalText = textParams.getSVGText(dataX2, (double)155.0, dataY2-m_yAxisZeroPoint-20.0, dataY2-m_yAxisZeroPoint+20.0, aboveText, "", "", "", null);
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

/**
 * Writes one pack as filled circles, one per numeric value.
 */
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
			    double dataX1=(double) (leftOffset+ (0.5+i2)*dataStepX);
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
							String additionalText = textParams.getSVGText(dataX1, (double)155.0, dataY1-m_yAxisZeroPoint-20.0, dataY1-m_yAxisZeroPoint+20.0, aboveText, "", "", topText, null);
							m_additionalRenderText.append(additionalText);
						}
				}
      				
			} // end drawing of dataPoint
		} // end data exists
	} // for all data			   
}

}
