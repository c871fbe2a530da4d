package com.zallador.cis.chart;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

public class CHARTInfo
{
    protected String        m_width                     = "100%";
    protected String        m_height                    = "100%";
    protected float         m_pixelFaktor               = 0.264f;

    // ***************************************
    // Default-Werte für die YAchse
    // ***************************************

    protected boolean   m_setYMinDimension          = false;
    protected boolean   m_setYMaxDimension          = false;
    protected boolean   m_setYAxisScale             = false;
    protected double    m_yMin                      = 0.0;
    protected double    m_yMax                      = 1000.0;
    /**
     * -1 means the decimal count is derived from the tick step in checkYAxisScale.
     */
    protected int       m_decimalDiggitsFirstScale  = -1;
    /**
     * Sentinels, so the first checked value replaces both bounds.
     */
    protected double    m_dataMax                   = Double.NEGATIVE_INFINITY;
    protected double    m_dataMin                   = Double.MAX_VALUE;
    
    IChartOutputFormatter m_yAxisFormatter = null;

    // ***************************************
    // Default-Werte für die zweite YAchse
    // ***************************************

    protected boolean   m_setSecondYMinDimension    = false;
    protected boolean   m_setSecondYMaxDimension    = false;
    protected boolean   m_setSecondYAxisScale       = false;
    protected int       m_decimalDiggitsSecondScale = -1;
    protected double    m_yMinSecond                = 0.0;
    protected double    m_yMaxSecond                = 1000.0;
    protected double    m_dataMaxSecond             = Double.NEGATIVE_INFINITY;
    protected double    m_dataMinSecond             = Double.MAX_VALUE;
            
    protected void addJavaScriptFunctionsTextAdditional( StringBuffer breakRendering )
    {
        // setTextPosAbove places a label at height, or at y if that is higher. Coordinates are
        // divided by scale because the text sits in a scaled group; rotated labels are measured
        // with getComputedTextLength and shifted by half their length.
        breakRendering.append("function setTextPosAbove(id,y,height,scale,rotation)\n");
        breakRendering.append("{\n");
        breakRendering.append("    var textElem = svgDoc.getElementById(id);\n");
        breakRendering.append("    var len = scale * defaultFontHeight;\n");
        breakRendering.append("    var signRot = 1;\n");
        breakRendering.append("    var pos = height;\n");
        
        breakRendering.append("    if (y > height)\n");
        breakRendering.append("        pos = y;\n");        
        breakRendering.append("    if (rotation < 0)\n");
        breakRendering.append("        signRot = -1;\n");
        breakRendering.append("    if (rotation != 0)\n");
        breakRendering.append("    {\n");
        breakRendering.append("        len = textElem.getComputedTextLength()*scale;\n");
        breakRendering.append("        textElem.setAttribute(\"y\",(0.75 + signRot*0.25) * defaultFontHeight/(scale)+2);\n"); 
        breakRendering.append("        textElem.setAttribute(\"x\",-(pos+signRot*(0.5*len))/scale);\n"); 
        breakRendering.append("    }\n");
        breakRendering.append("    else\n");
        breakRendering.append("        textElem.setAttribute(\"y\",-pos/scale);\n");
        breakRendering.append("}\n");
        // setTextPosBottom returns the label extent: the font height when unrotated, the scaled
        // text length when rotated.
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
        // setTextPosCenter centres an unrotated label between y and height, and places it at
        // height when it doesn't fit. Returns the next free y position.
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
        
        // setTextPosTop places an unrotated label len+2 below height when that stays above y,
        // otherwise at y. Returns the next free y position.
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
    private void addAdditonalText(StringBuffer breakRendering)
    {
        if( m_additionalRenderText.length() > 0 )
            breakRendering.append(m_additionalRenderText);
    }
       
    private ArrayList   m_xScaleValues              = new ArrayList();
 
    double              m_xAxisWidth                = 1000.0;


    private ArrayList           m_dataDescriptionArray    = new ArrayList();
    private ChartDataArrayClass m_chartData               = new ChartDataArrayClass();

    private StringBuffer m_additionalRenderText = new StringBuffer();

      
    double m_reportDataFontSizeX = 3;    
    double m_reportDataFontSizeY = 3;    
    int m_reportDataLegendPosition;
    double m_reportDataLegendWidth = -1;
    
    private Vector             m_reportData             = new Vector();
    private void clearReportData() {
        m_reportData.clear();
    }
    private void addReportData( String data) {
        m_reportData.add( data  );
    }

    /**
     * Draws the report as a grid with one column per x value and one row more than there are
     * series. Rows stack towards negative y, each 18 times the font scale high. With 4 x values
     * over width 1000 each column is 250 wide; with no x values the column width is infinite.
     */
    private void getReportTable(StringBuffer breakRendering)
    {
        // Schreiben der Tabellendaten
        double xPos = m_xAxisWidth/m_xScaleValues.size();
        double yPos = 18.0 * m_reportDataFontSizeY;

        int xSize  = m_xScaleValues.size();
        int xIndex;
        
        // Vertikale Hilfslinen
        for (xIndex = 0; xIndex < (xSize+1); xIndex++)
        {
            breakRendering.append("    <svg:line x1=\"" + (xIndex * xPos) + "\" y1=\"0\" x2=\"" + (xIndex * xPos) + "\" y2=\"" + -(m_dataDescriptionArray.size() + 1) * yPos + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
        }                                                    

        // Horizontale Hilfslinien und Zelleninhalte
        int yIndex;
        for (yIndex = 0; yIndex < m_dataDescriptionArray.size()+1; yIndex++)
        {
            breakRendering.append("    <svg:line x1=\"0\" y1=\"" + (-yIndex * yPos) + "\" x2=\"" + m_xAxisWidth + "\" y2=\"" + (-yIndex * yPos) + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
            for (xIndex = 0; xIndex < xSize; xIndex++)
            {
                String entry;
                // Entries are read row by row: row r, column c is entry r*xSize+c, and missing
                // entries are left blank.
                if( (yIndex*xSize+xIndex) < m_reportData.size() ) {                
                    entry = m_reportData.get((yIndex*xSize+xIndex)).toString();
                } else
                    entry = "";
                breakRendering.append("    <svg:g transform=\"scale(1,1) translate(" + ((xIndex + 0.5) * xPos) + ", " + (-(yIndex+1) * yPos + 2.0*m_reportDataFontSizeY) + ")\">\n");
                // The negative y scale turns the text upright inside the flipped coordinate system
                // the lines use.
                breakRendering.append("      <svg:g transform=\"scale(" + m_reportDataFontSizeX + "," + (-m_reportDataFontSizeY) + ") translate(1, -1)\">\n");
                breakRendering.append("        <svg:text x=\"-2\" y=\"-1\" text-anchor=\"middle\" style=\"fill:#000000\" >" +escapeXmlText(entry)+"</svg:text>\n");
                breakRendering.append("      </svg:g>\n");
                breakRendering.append("    </svg:g>\n");
            }                
        }                
        // Here yIndex equals the row count, so this line closes the top of the grid.
        breakRendering.append("    <svg:line x1=\"0\" y1=\"" + (-yIndex * yPos) + "\" x2=\"" + m_xAxisWidth + "\" y2=\"" + (-yIndex * yPos) + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
    }
    private static String escapeXmlText(String text)
    {
        // null becomes the text "null", as in string concatenation. The five replaced characters
        // would otherwise break the SVG markup or a quoted attribute.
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
    private void buildReportLegend(StringBuffer breakRendering)
    {
        // Schreiben der Tabellendaten
        
        if( m_reportDataLegendPosition == 0 ) {// No Legend Output
            return;
        }
        
        double yPos = 18.0 * m_reportDataFontSizeY;

        // Position der Legenden
        if( m_reportDataLegendPosition == 1 ) { // Links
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
        for (yIndex = 0; yIndex < m_dataDescriptionArray.size(); yIndex++)
        {
            breakRendering.append("    <svg:line x1=\"0\" y1=\"" + (-(yIndex+1) * yPos) + "\" x2=\"" + m_reportDataLegendWidth + "\" y2=\"" + (-(yIndex+1) * yPos) + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
            DataValueClass dataItem = (DataValueClass) m_dataDescriptionArray.get(yIndex);
            // Series i lands in the band of table row i+1, so the lowest band, the table's row 0,
            // stays empty in the legend.
            breakRendering.append("    <svg:g transform=\"scale(1,1) translate(60, " + (-(yIndex+2) * yPos + 2.0*m_reportDataFontSizeY) + ")\">\n");
            breakRendering.append("    <svg:g transform=\"translate(-45," + (-35+2.0*m_reportDataFontSizeY) + ")\">\n");
            buildIconForLegend( breakRendering, dataItem.getChartType(), dataItem.getColor());            
            breakRendering.append("    </svg:g>\n");
            breakRendering.append("      <svg:g transform=\"scale(" + m_reportDataFontSizeX + "," + (-m_reportDataFontSizeY) + ") translate(1, -1)\">\n");
            breakRendering.append("        <svg:text x=\"-2\" y=\"-1\" style=\"fill:#000000\" >" + escapeXmlText(dataItem.getDescription()) + "</svg:text>\n");
            breakRendering.append("      </svg:g>\n");
            breakRendering.append("    </svg:g>\n");
        }                
        breakRendering.append("    <svg:line x1=\"0\" y1=\"" + (-(yIndex+1) * yPos) + "\" x2=\"" + m_reportDataLegendWidth + "\" y2=\"" + (-(yIndex+1) * yPos) + "\" style=\"fill:none; stroke:#000000; stroke-width:2\" />\n");
        // Closes the group opened for the legend position.
        breakRendering.append("  </svg:g>\n");        
    }

    private void setSVGDimension(String dimension, boolean width)
    {
        float number = (float) 0.0;
        String name = dimension;

        // Einlesen des LEadings. Z.B. für "10 cm"
        int length  = name.length();
        int i;
        // Tries ever shorter prefixes until one parses as a float. "10 cm" parses at "10 " because
        // parseFloat ignores surrounding blanks, leaving unit "cm", and "100%" leaves "%". If
        // nothing parses, i ends at 0, number stays 0 and the whole text counts as unit.
        for (i = length; i > 0; i--)
        {
            try
            {
                name = name.substring(0, i);
                number = Float.parseFloat(name);
                break;
            }
            catch (Throwable t)
            {
            }
        }
        String dimensionText = dimension.substring(i, length);
        // Only a bare number is converted and stored in mm, so "500" becomes 132.0mm. Text with
        // any unit is stored unchanged.
        if( dimensionText.length() < 1 ) // keine Einheit angegeben
            dimension = number * m_pixelFaktor + "mm";
        if (width)
            m_width = dimension;
        else
            m_height = dimension;
    }
   
    protected String formatOutputValue( double aValue, int NF_TYPE, boolean isFirstYAxis ) {
        if(m_yAxisFormatter != null)
        {
            // The formatter receives 1 for the first axis and 2 for the second.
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
                
            // Without a formatter the default locale decides the separators. Minimum and maximum
            // fraction digits are equal, so values show exactly that many decimals; NumberFormat
            // treats a count that is still negative as zero.
            NumberFormat aFormat = NumberFormat.getInstance();
            aFormat.setMaximumFractionDigits(usedScaleType);
            aFormat.setMinimumFractionDigits(usedScaleType);
            String value = aFormat.format(aValue);

            return value;
        }
    }

    protected void checkMinMaxDataValue(double value)  { checkMinMaxDataValue(value, true); }

    /**
     * Keeps running bounds per axis; the initial sentinels are replaced by the first value. A NaN
     * value turns the bounds into NaN, since Math.min and Math.max return NaN.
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
     * Returns a power of ten used as tick step. Above 1 it is the largest power whose tenfold
     * still reaches the value: 350 gives 100, and 1000 gives 100 as well. For values up to 1 it
     * starts at 0.1: 0.035 gives 0.1, 0.005 gives 0.01. Zero gives 1.0 and the sign is ignored.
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
     * Rounds outward to a multiple of that power: 350 gives 300 as minimum and 400 as maximum, and
     * -350 as minimum gives -400.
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

    private void calculateAndSetYScaleDimension(double minData, double maxData, boolean yBelongToFirstScale)
    {
        double start  = calculateRoundValue(minData, true);
        double end    = calculateRoundValue(maxData, false);            
        if (yBelongToFirstScale)
            setYAxisDimension(start, end);
        else
            setSecondYAxisDimension(start, end);
    }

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
                // An unset minimum never lies above zero, so positive data still get an axis
                // starting at 0.
                if( m_dataMin > 0)
                    m_dataMin = 0.0;
            }
            
            calculateAndSetYScaleDimension(m_dataMin, m_dataMax, true );
        }
        if (!m_setYAxisScale)
        {
            dDenominator  = calculateExponent( Math.max( Math.abs(m_yMax), Math.abs(m_yMin) ) );
            if (dDenominator == 0.0) // Abfang, bzw. keine Skala möglich
                return;
            // Counts how many whole steps the range spans; below 3 the step is halved, so 0 to 200
            // steps by 50 instead of 100.
            dDiff  = (m_yMax - m_yMin) / dDenominator; // höchste Stelle ermitteln
            if (dDiff < 3.0)
                dDenominator /= 2.0;


            // Decimals are derived only while still -1, so an explicit or earlier value stays. A
            // step of 0.05 gives log10 of about -1.3, rounded up to 2 digits; steps of 1 or more
            // give 0.
            if( m_decimalDiggitsFirstScale < 0 ) {
                int cpointPos = 0;
                double dLogarithm = Math.log(dDenominator) / Math.log( 10.0 );
                if (dLogarithm < 0.0)
                {                                                        // Nachkommastellen
                    dLogarithm *= -1.0;
                    sPart = ""+Math.ceil(dLogarithm);

                    // abschließendes ".0" entfernen
                    sPart = sPart.substring(cpointPos+0,sPart.length()-2);
                    m_decimalDiggitsFirstScale = Integer.parseInt(sPart);
                }
                else
                    m_decimalDiggitsFirstScale = 0;
            }
            // Ticks run down from one step below the top while strictly above the bottom; top and
            // bottom are then added once each, so both ends always appear.
            dDiff = m_yMax - dDenominator;
            while (dDiff > m_yMin)
            {
                addYAxisScale(dDiff);
                dDiff -= dDenominator;
            }
            addYAxisScale(m_yMax);
            addYAxisScale(m_yMin);
        }
    }

    /**
     * Same procedure as checkYAxisScale, applied to the second axis fields.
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

    private void checkYAxisScaleStackedCharts()
    {
        double summeYAchse;
        // Double.MIN_VALUE is the smallest positive double, so when every column sum is zero or
        // negative the top stays just above zero.
        double newHighValue = Double.MIN_VALUE;

        if (!m_setYMaxDimension)
        {
            int xIndex; // For-Loop
            int yIndex; // For-Loop
            for (xIndex = 0; xIndex < m_xScaleValues.size(); xIndex++)
            {
                 summeYAchse = 0.0;
                 // Sums the stacked values of one x position, with missing cells and NaN counting
                 // as zero; the highest column sum sets the axis top.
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

    private void checkYAxisScalePercentCharts()
    {
        // Y Achse wird ,bei Prozent-Charts auf 0 bis 100 gesetzt.
        setYAxisDimension((double)0.0, (double)100.0);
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
        int  typ = 0;
        int  type1 = 0;
        int  type2 = 0;
        int  firstScaleBarCharts = 0;

        // Tyoen überprüfen
        for(int xi = 0; xi < m_dataDescriptionArray.size(); xi++)
        {
            DataValueClass dataItem = (DataValueClass) m_dataDescriptionArray.get(xi);
            typ   = dataItem.getChartType();
            
            int typeXi = type1;
            if(!dataItem.getFirstYAxis())
                typeXi = type2;
                            
            // Types are grouped by tens with rounding: 10 to 14 give group 1, 15 gives 2. Each
            // axis takes the group of its first series, and a later series of another group on the
            // same axis throws.
            int chartFactor = Math.round(typ / 10.0f);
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
            // Counts type 10 series on both axes.
            if (typ == 10)
                firstScaleBarCharts++;
        }

        // Berechnen der Y-Achsen Skalierung
        if( type2 != 0 )
            checkSecondYAxisScale();
        createMixedChartBodyStart(breakRendering, type1);
        // Zeichnen der Ersten Y Achse
        createMixedChartData(breakRendering, type1, true, firstScaleBarCharts);
        // Zeichnen der Zweiten Y Achse
        if( type2 != 0 )
            createMixedChartData(breakRendering, type2, false, firstScaleBarCharts);
        createMixedChartBodyEnd(breakRendering, type1);
    }
}
