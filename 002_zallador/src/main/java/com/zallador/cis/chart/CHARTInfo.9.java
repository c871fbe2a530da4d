package com.zallador.cis.chart;

import com.zallador.cis.server.ServerLog;
import java.util.ArrayList;

/**
 * This class builds SVG markup for line and pie charts from m_chartData. Series are indexed by the
 * position of their description in m_dataDescriptionArray, and x positions by m_xScaleValues.
 */
public class CHARTInfo {

    protected double m_yMin = 0;
    protected double m_yMax = 1000;

    /**
     * This offset is added to every scaled y value of both axes.
     */
    private int m_yAxisZeroPoint = 150;

    protected double m_yMinSecond = 0;
    protected double m_yMaxSecond = 1000;

    private ArrayList m_xScaleValues = new ArrayList();
    /**
     * This width is divided evenly among the x scale values.
     */
    double m_xAxisWidth = 1000;

    private ArrayList m_dataDescriptionArray = new ArrayList();

    private ChartDataArrayClass m_chartData = new ChartDataArrayClass();

    protected double m_lineWidth = 3.0;
    protected double m_pointRadius = 10.0;

    private StringBuffer m_additionalRenderText = new StringBuffer();

    String m_chartValuePrintColor = "gray";
    boolean m_printReportData = false;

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
        // In report print mode the plot starts 50 units further left.
        if (m_printReportData) {
            xAxisXLeft = 150;
        }
        int numberOfXScaleValues = m_xScaleValues.size();
        // Each x position gets an equal share of the axis width, and points sit in the middle of
        // their share. Example: width 1000 with 4 values gives a step of 250, so with a left edge
        // of 200 the points are at x 325, 575, 825 and 1075.
        double xAxisStep = (m_xAxisWidth / (double) numberOfXScaleValues);

        DataValueClass dataDescription = (DataValueClass) m_dataDescriptionArray.get(dataNumber);
        CHARTTextParamsInfo textParams = dataDescription.getTextParams();

        int xScaleNumber;
        // This loop finds the first non-NaN point and stops on it with break, so xScaleNumber is
        // that point's index. If no point is found, it ends at numberOfXScaleValues and the
        // drawing loop below never runs. A null entry adds an empty report cell, but a NaN entry
        // adds no cell.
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
                        // An out-of-range value is only logged; it is still plotted at its scaled
                        // position.
                        if (value < m_yMin) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is less than min(" + m_yMin + ")!");
                        }
                        if (value > m_yMax) {
                            ServerLog.append("I", "ChartInfo.createDotLineChartData(): value(" + value + ") is greater than max(" + m_yMax + ")!");
                        }
                        // Scaled values are offset by m_yAxisZeroPoint. The label positions below
                        // subtract it again and add plus or minus 20.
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

                    // Report cells are added in x order, one per null or non-NaN entry; the
                    // tooltip below formats the value with 2 instead of 3.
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
                        // Text labels are collected in m_additionalRenderText, not in buf, so they
                        // are kept separate from the line and dot markup.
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

                // This carry-over runs for every non-null entry, including NaN ones. x and y keep
                // the last drawn point, so the next line starts from there.
                xValue1 = xValue2;
                yValue1 = yValue2;
                actualValue1a = value;
                lastColor = chartDataValue.getColor();

            }
        }

        // lastColor is set only when a non-null entry follows the first point. xValue2 and yValue2
        // then hold the last drawn point.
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
        // This has the same search as in the dot chart. It stops at the first non-NaN point, whose
        // value yArray1Value also supplies the previous point's tooltip.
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
                // This carries the value forward for the next hollow circle's tooltip, in the same
                // way as the coordinates above.
                yArray1Value = value;
            }
        }

        // x2Value is positive only after at least one line was drawn, because the left edge is at
        // least 150. chartDataValue is the last entry looked up, so a null last x position also
        // skips this dot.
        if (x2Value > 0 && chartDataValue != null) {
            // draw dot for last point
            formattedValue = formatOutputValue(yArray1Value, 2, dataDescription.getFirstYAxis());
            buf.append("        <svg:g fill=\"" + chartDataValue.getColor() + "\" pointer-events=\"visible\">\n");
            // The last dot's radius grows with the line width, unlike the fixed 10 of the others.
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

            // Only x position 0 is used; each series contributes one slice.
            chartDataValue = m_chartData.getData(0, nextIndex);

            if (chartDataValue != null) {

                double value = chartDataValue.getValue();

                if (!Double.isNaN(value)) {
                    chartValueSum = chartValueSum + value;
                }
            }
        }

        // With a zero total the angle division below would divide by zero, so nothing is drawn.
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

                    // A single SVG arc here uses large-arc flag 0, which cannot span more than
                    // half a circle, so a slice over 50% is drawn as two arcs of equal value.
                    // Example: values 30 and 70 (sum 100) give one arc for 30 and two arcs of 35
                    // each for 70.
                    if ((chartValue / chartValueSum) > 0.5) {
                        numberOfParts = 2;
                    }

                    double screenPortionDivision = chartValue / numberOfParts;
                    double endX = 0;
                    double endY = 0;

                    for (int portionNumber = 1; portionNumber <= numberOfParts; portionNumber++) {
                        angle = angle + screenPortionDivision;
                        // angle is the running total of values, not radians; it becomes radians as
                        // 2*PI*angle/sum. Sin gives x and cos gives y, so angle 0 is (0,500).
                        // Example with sum 100: angle 30 is 108 degrees, giving about (475.5,
                        // -154.5), and angle 65 is 234 degrees, giving about (-404.5, -293.9).
                        endX = (Math.sin(fullAngle * angle / chartValueSum)) * 500.0;
                        endY = (Math.cos(fullAngle * angle / chartValueSum)) * 500.0;

                        buf.append("        <svg:g fill=\"none\" pointer-events=\"visible\">\n");

                        buf.append("\t      <svg:path d=\"M0,0 L" + startX + "," + startY + " A500,500 0 0,0 " + endX + ","
                                + endY + " Z\" fill=\"" + chartDataValue.getColor() + "\" ");
                        moutOverScript = buildMouseOverScript(dataDescription.getDescription(), formattedChartValue, m_chartValuePrintColor);
                        buf.append(moutOverScript);
                        buf.append("/>\n");

                        buf.append("        </svg:g>\n");

                        // Each slice or half-slice starts where the previous one ended, so slices
                        // must be drawn in the same order as the angle was accumulated.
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
            // This total covers every x position of every series, because each non-NaN cell
            // becomes its own slice.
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

            // Slices are ordered by series first and then by x position. All slices of one series
            // share its description in the mouse-over.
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

        double startX = 0;
        // This start point is 400 to match the arc radius used below, not the 500 used by the
        // other pie charts.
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

                    // This is the slice's middle angle, taken before angle is advanced. Example: a
                    // slice covering 0..30 of 100 has its middle at 54 degrees, giving an offset
                    // of about (80.9, 58.8) at distance 100.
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

                        // The whole slice, including its tip, is moved by (x1, y1). The radius is
                        // 400 rather than 500, which leaves room for the 100 offset.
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

}
