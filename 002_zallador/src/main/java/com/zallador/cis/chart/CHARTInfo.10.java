package com.zallador.cis.chart;

import com.zallador.cis.util.StringMgmt;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

    /** chart information and data structure, rendered as SVG */
public class CHARTInfo
{
    /** X scale values */
    private ArrayList m_xScaleValues = new ArrayList();
    /** data descriptions (one per Y-axis category) */
    private ArrayList m_dataDescriptionArray = new ArrayList();
	/** chart data */
	private ChartDataArrayClass m_chartData = new ChartDataArrayClass();
    /** color used to print values on mouse-over */
    String m_chartValuePrintColor = "gray";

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

			// Despite its name, this ends up as the sum of all non-null, non-NaN values. Each
			// slice's angle is its share of this sum, so this loop must skip exactly what the
			// drawing loop skips.
			double m_overAllMax = 0.0;
			for (m_actYAxisGroupIndex = 0 ; m_actYAxisGroupIndex < m_YAxisGroups ; m_actYAxisGroupIndex++ )
			  for (int a_actDataPointIndex = 0 ; a_actDataPointIndex < m_numberOfDataPoints ; a_actDataPointIndex++ )
				{
					DataValueClass m_dvc = m_chartData.getData(a_actDataPointIndex,m_actYAxisGroupIndex);
          if ( m_dvc == null )
			      continue;
          double a_actData = m_dvc.getValue();
          if ( Double.isNaN(a_actData) )
            continue;
          m_overAllMax += a_actData;
        }

      // A zero total draws nothing and avoids dividing by zero in the angle formulas below.
      if ( m_overAllMax == 0 )
        return;
          
      // The first radial points along +y at angle 0, since sin 0 = 0 and cos 0 * 400 = 400.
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
          // The centre angle sits halfway through this slice, so the slice is pushed outward along
          // its own bisector.
          m_actCenterAngle = m_actAngleSum + a_actData / 2.0;
          // Data units become radians through 2*PI*x/total. For example, values 30 and 10 give a
          // total of 40, and the first slice's centre angle 15 maps to 3*PI/4, an offset of about
          // (70.7, -70.7).
          double exploded_x = Math.sin(m_flexAngle * m_actCenterAngle / m_overAllMax) * st_explodeDistance; // x=0 on top of round chart
          double exploded_y =  Math.cos(m_flexAngle * m_actCenterAngle / m_overAllMax) * st_explodeDistance; // y=0 on top of round chart

          // slices larger than half the pie are drawn in two arcs
          int sliceSteps = 1;
          // The arc command uses large-arc flag 0, which can draw at most half a circle, so a
          // slice over half the total is split into two equal arcs, each under 180 degrees.
          if ( (a_actData / m_overAllMax) > 0.5 )
            sliceSteps = 2;

          double partialAngle = a_actData / sliceSteps;
          for ( int g = 1 ; g <= sliceSteps ; g++ )
          {
            // The running angle is never reset between categories, so all slices of all categories
            // follow each other once around the circle.
            m_actAngleSum += partialAngle;
            
			      double dest1x = Math.sin(m_flexAngle * m_actAngleSum / m_overAllMax) * m_chartPieExplodedWide;
			      double dest1y = Math.cos(m_flexAngle * m_actAngleSum / m_overAllMax) * m_chartPieExplodedHigh;
			      xmlBuf.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");
            // Every arc of one slice uses the same exploded offset, so split slices stay joined.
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
            
            // The end of this arc becomes the start radial of the next arc or slice.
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
        // Missing data at any category stops all remaining gauges, while a NaN value only skips
        // this one.
        if ( m_tmp == null )
          return;
        double a_actData = m_tmp.getValue();
        if ( Double.isNaN(a_actData) )
          continue;
            
        // Integer division places the cells. With a grid of 3, cell width is 333, and index 4 sits
        // at column 1, row 1, giving x=333 and y=1000-333*2=334. Rows are counted upward from the
        // bottom.
        long actCenterXPos = m_frameWide / st_gauge_x * ( m_actYAxisGroupIndex % st_gauge_x );
        long actCenterYPos = m_frameHigh - m_frameHigh / st_gauge_y * ( m_actYAxisGroupIndex / st_gauge_x + 1 );
            
        // Scaling by 1/grid fits the 1000x1000 gauge frame into one cell.
        xmlBuf.append("  <svg:g transform=\"translate("+actCenterXPos+","+actCenterYPos+") scale("+(1.0f/st_gauge_x)+")\">\n");
        
        String m_outputText = formatOutputValue(a_actData, 2, m_dvc.getFirstYAxis());
            
        // needle angle: value 0 points left, value 50 points right
        m_actCenterAngle = -Math.PI/2 + Math.PI * a_actData / 50.0;
        double normalNeedle = 10;
        double needleLength = 420;
        double centerNeedleWide = 500.0;
        double centerNeedleHigh = 400.0;
            
        // This is a vector of length 10 perpendicular to the needle direction (sin, cos), and it
        // gives the needle base its width.
        double needleNormalWide = Math.cos(m_actCenterAngle)*normalNeedle;
        double needleNormalHigh = Math.sin(m_actCenterAngle)*normalNeedle;
        // Value 0 puts the tip at (80,400), value 50 at (920,400), and value 25 at (500,820), on
        // the arc drawn below the centre.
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
    // Single quotes in the description are escaped because it is embedded in a single-quoted
    // script string inside the attribute.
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
		private int m_chartType = 10;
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
        // The description is converted on each call; the stored text is left unchanged.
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
			// The map is keyed by description, so a second value with the same description in one
			// group replaces the first.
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
			// Each group's map is emptied before the groups and label index are dropped.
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
			// The label maps to the position the new group gets in m_valueArray.
			m_xAxisDefinitions.put(p_xAxis, new Integer(m_valueArray.size()));
			m_valueArray.add(p_data);
		}
		
		public void addData(String p_xAxis, String p_description, double p_value, String p_color, CHARTAdditionalRenderInformation p_info)
		{
			Integer p_i = (Integer)m_xAxisDefinitions.get(p_xAxis);
			if (p_i == null)
			{
				// The lookup is repeated after addXAxisScale so the new label's index is used.
				addXAxisScale(p_xAxis);
				p_i = (Integer)m_xAxisDefinitions.get(p_xAxis);
			}
			
			((DataArrayClass)m_valueArray.get(p_i)).addData(p_description, p_value, p_color, p_info);
			DataValueClass p_dvc = getDataDescription(p_description);
      // The value is passed on with the Y-axis flag of its category.
      checkMinMaxDataValue(p_value, p_dvc.getFirstYAxis());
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
			
      // The first index selects the x group and the second the category. The value is found by the
      // category's converted description within that group.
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
