package com.zallador.cis.chart;

import java.util.ArrayList;

/**
 * Holds the layout settings of a chart and writes the opening and closing SVG markup of a 2D
 * layout (type 2) and a 3D layout (type 1). Colours, title and descriptions are inserted into the
 * markup as they are, without escaping.
 */
public class CHARTInfo {

    /**
     * Value of diagram width.
     */
    protected String m_width = "100%";

    /**
     * Value of diagram height.
     */
    protected String m_height = "100%";

    /**
     * Color of diagram background.
     */
    protected String m_backgroundColor = "white";

    /**
     * Information about value axis1.
     */
    protected DataValueClass m_yDescription = new DataValueClass();

    /**
     * Information about value axis2.
     */
    protected String m_yScaleColor = "black";

    /**
     * Information about value axis3.
     */
    protected ArrayList m_yScaleValues = new ArrayList();

    /**
     * Information about the axis1 scale - fontsize.
     */
    protected double m_yAxisScaleFontSize = 3.0;

    /**
     * Information about category axis1.
     */
    protected DataValueClass m_xDescription = new DataValueClass();

    /**
     * Information about category axis2.
     */
    protected String m_xScaleColor = "black";

    /**
     * Information about category axis3.
     */
    private ArrayList m_xScaleValues = new ArrayList();

    /**
     * Information about the axis2 scale - fontsize.
     */
    protected double m_xAxisScaleFontSizeX = 3.0;

    /**
     * Information about the axis2 scale - fontsize.
     */
    protected double m_xAxisScaleFontSizeY = 3.0;

    /**
     * Information about the axis2 scale rotation.
     */
    double m_rotateXAxisScale = 0.0;

    /**
     * Height of the axis2 scale - only 3D type 1.
     */
    double m_xAxisScaleHeight;

    /**
     * Descriptions of the data series.
     */
    private ArrayList m_dataDescriptionArray = new ArrayList();

    /**
     * Position of the chart legend.
     */
    protected String m_legendPosition = "top";

    /**
     * Indicator informing if the legend had to be printed.
     */
    protected boolean m_legendPrint = false;

    /**
     * 3D view angle in radians.
     */
    private double m_3DViewAngle = 0.5235987755982988;

    /**
     * Additional space to the right of the 3D chart.
     */
    private double m_3DSpaceBesideChartRight;

    /**
     * Chart value fontsize.
     */
    double m_chartValueFontsize = 3.0;

    /**
     * Position of the data value output.
     */
    int m_reportDataOutputPosition;

    /**
     * Chart title: print.
     */
    boolean m_printTitle = false;

    /**
     * Chart title: title main text.
     */
    String m_chartTitle = "";

    /**
     * Chart title: title fontsize.
     */
    double m_chartTitleFontSize = 4;

    /**
     * Chart title: title alignment.
     */
    int m_chartTitleAlign = 0;

    /**
     * Chart title: title color.
     */
    String m_chartTitleColor = "#000000";

    /**
     * @param buffer buffer used to create the svg diagram
     */
    private void createChartType2Body(StringBuffer buffer) {
        // Make graphic field bigger than default viewbox to enable
        // for axis scaling

        double fieldWidth = 1100;
        // The viewBox starts at -550,-550, so a 1100 square spans -550 to 550. A legend or title
        // enlarges the field.
        double fieldHeight = 1100;
        double axisTrans_x = 1;
        double axisTrans_y = 1;
        double legendPosX = 1;
        double legendPosY = 1;
        int rows = 0;
        int cols = 0;

        double heightOfLegend = calculateLegendHeight();
        // The position is matched case-insensitively. Any other value leaves the field size
        // unchanged, the legend at (1,1), and cols and rows at 0.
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
            // A left legend adds 250 units of width and shifts the body right by the same 250. A
            // right legend adds only the width.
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
            // The title band is 18 units per font-size unit: size 4 gives 72. The field, legend
            // and body all move down by that amount.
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
        // Three nested frames: a black outer one, a white one inset by 2, and an inner one filled
        // with the background. Each shrinks by 4 in width and height, so 1100 becomes 1096 and
        // then 1092.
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
            // Written after the background so it is painted on top; SVG paints in document order.
            buffer.append(buildLegend(legendPosX, legendPosY, cols, rows));
        }
        // Optional title
        if (this.m_printTitle) {
            double horpos_title = -500;
            textAnchor = "start";
            if (this.m_chartTitleAlign == 1) { // center
                // Gives 0.5 without a left legend and 125 with one.
                horpos_title = axisTrans_x / 2;
                textAnchor = "middle";
            }
            if (this.m_chartTitleAlign == 2) { // right
                // For a 1100 field this is 500, which is 50 inside the right edge at 550.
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
        // The -1 in the y scale cancels the flip of the enclosing group, so the text stays
        // upright.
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
        // Closes the flipped body group and the svg root opened by createChartType2Body; call it
        // exactly once, after the body content.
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
        // Depth offsets of the oblique axis of length 1000. At the default angle of pi/6 they are
        // about 866.0 and 500.0, giving rangeWidth = round(1600 + 866.03) = 2466 and rangeHeight =
        // round(1350 + 500) = 1850 with no extra right space.
        double xFactor = (1000) * Math.cos(this.m_3DViewAngle);
        double yFactor = (1000) * Math.sin(this.m_3DViewAngle);

        long rangeWidth = Math
                .round(1600 + xFactor + m_3DSpaceBesideChartRight);
        long rangeHeight = Math.round(1350 + yFactor);
        // With a height of 1850 this gives -1350. A title subtracts its height again, so the axes
        // move down below the title band.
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
        if (this.m_reportDataOutputPosition != 2) {
            // The cast to long drops any fractional part of the scale height. Only position 2
            // leaves the extra room out.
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
        // Same three-frame pattern as the 2D layout, with stroke width 1 and insets of 2.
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
            if (this.m_chartTitleAlign == 1) { // horizontal center
                // rangeWidth is a long, so this division truncates: a width of 2466 gives 983, not
                // 983.0 plus a half.
                horpos_title = (rangeWidth - 500) / 2;
                textAnchor = "middle";
            }
            if (this.m_chartTitleAlign == 2) { // horizontal right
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
        // This group is not inside the flipped group opened below, so the text scale is positive
        // here, unlike in the 2D layout.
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

        // Drawn only when both description and colour are non-empty. getDescription() and
        // getColor() must not return null, or equals throws.
        if (!m_xDescription.getDescription().equals("")
                && !m_xDescription.getColor().equals("")) {
            // Centred under the base axis at 500, and pushed further down by the scale height so
            // it clears the scale labels.
            buffer.append("    <svg:g transform=\"scale(1,1) translate("
                    + (1000 / 2) + ", " + (-200 - scaleHeight) + ")" + "\">"
                    + "\n");
            // The negative y scale cancels the flip of the enclosing group, so the text is
            // upright.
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
        // The back wall edges are the front axes shifted by (xFactor, yFactor).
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
        // Divides the base axis into n+1 steps so labels never sit on the ends. For example, 4
        // values give a step of 200 and positions 200 to 800. An empty list draws nothing.
        double space = 1000.0 / (numberOfValues + 1);
        for (int i = 1; i <= numberOfValues; i++) {
            // Every element of m_xScaleValues must be a DataValueClass, or the cast throws.
            DataValueClass xDataDescription = (DataValueClass) m_xScaleValues
                    .get(i - 1);
            textAnchor = "middle";
            // Positive rotation anchors the text at its start, negative rotation at its end, and
            // zero centres it.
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
            // Matches the 1000-unit length of the value axis drawn above.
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
                // Two segments per value: up the side along the oblique direction, then across the
                // back wall.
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
            // Legend entries step along the oblique axis in n+1 parts. For example, 3 series at
            // the default angle give steps of about 216.5 and 125.
            xPos = (xFactor) / (m_dataDescriptionArray.size() + 1);
            yPos = (yFactor) / (m_dataDescriptionArray.size() + 1);
            for (int i = 1; i <= m_dataDescriptionArray.size(); i++) {
                DataValueClass xDataDescription = (DataValueClass) m_dataDescriptionArray
                        .get(i - 1);
                // Each label sits 40 units right of the end of its 1000-unit line, and uses a
                // fixed text scale of 4.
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

    /**
     * Closes the flipped axes group and the svg root opened by createChart3DType1Body.
     */
    private void createChart3DType1BodyEnd(StringBuffer buffer) {
        buffer.append("  </svg:g>" + "\n" + "</svg:svg>" + "\n");
    }

}
