package com.zallador.cis.chart;
import java.util.ArrayList;

public class CHARTInfo {

  private String m_userBackground = "";

  protected double m_yMin = 0.0;
  protected double m_yMax = 1000.0;
  /**
   * Chart origin in SVG units; the reference lines start at x = 150 and y = 150 to match it.
   */
  private int m_yAxisZeroPoint = 150;
  protected double m_yAxisScaleFontSize = 3;

  protected boolean m_hasSecondYAxis = false;
  protected double m_yMinSecond = 0.0;
  protected double m_yMaxSecond = 1000.0;
  protected double m_yAxisScaleFontSizeSecond = 3;

  protected double m_xAxisScaleFontSizeX = 3;
  protected double m_xAxisScaleFontSizeY = 3;
  double m_rotateXAxisScale = 0.0;

  private ArrayList m_dataDescriptionArray = new ArrayList(); // each entry is a DataValueClass

  /**
   * The default of 4 gives a legend scale of 1 (size / 4).
   */
  double m_legendDataSize = 4;
  /**
   * 1 lays the legend out in one column; any other value uses groups of four entries.
   */
  int m_arrangeLegendData = 2;

  private ArrayList m_referencelLineHorizontalArray = new ArrayList();
  private ArrayList m_referencelLineVerticalArray = new ArrayList();
  private ArrayList m_referencelLineLegendTopArray = new ArrayList();
  private ArrayList m_referencelLineLegendBottomArray = new ArrayList();

  /**
   * Set by the horizontal reference-line pass below the chart and reused by the pass above it.
   */
  private double m_lastChartWidth;

  private void createMixedChartBodyStart(StringBuffer chartDatum, int summaryChartType) {
    // The scale check must run before the body is started, and it differs by type: stacked and
    // 100% charts use their own checks. An unknown type writes nothing here.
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

  private void createMixedChartBodyEnd(StringBuffer chartDatum, int summaryChartType) {
    // Must be called with the same type as createMixedChartBodyStart so the opened body is closed
    // the same way.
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
    DataValueClass a = null;
    int summaryChartsTypeCount = 0;

    // Unlike the start and end methods, an unknown type throws here.
    switch (summaryChartType) {
      case 1: // standard
        // loop over all values
        for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
          a = (DataValueClass) m_dataDescriptionArray.get(i);
          // Only series assigned to the requested axis are drawn, so the method is called once per
          // axis.
          if (a.getFirstYAxis() == firstYAxis) {
            switch (a.getChartType()) {
            // Build the bars
              case 10:
                // A product >= 0 means the y range does not cross zero (both ends share a sign or
                // one end is 0). A range like -100..500 gives a negative product and switches to
                // relative bars.
                if ((m_yMax * m_yMin) >= 0) {
                  createBarChartData(chartDatum, groupValuesCount, i, summaryChartsTypeCount);
                } else {
                  createRelativeBarChartData(chartDatum, groupValuesCount, i);
                }
                // Only bars advance this counter, so it is the bar's slot among the bars of this
                // axis; lines, areas and points take no slot.
                summaryChartsTypeCount++;
                break;

              // Line chart
              case 11:
                createLineChartData(chartDatum, i);
                break;
              // Area chart
              case 12:
                createAreaChartData(chartDatum, i);
                break;
              // Point chart
              case 13:
                createPointChartData(chartDatum, i);
                break;
              // Dot line chart
              case 14:
                createDotLineChartData(chartDatum, i);
                break;
              // Dashed line chart
              case 15:
                createDashedLineChartData(chartDatum, i);
                break;
            }
          }
        }
        break;

      case 2: // pie
        // Types other than standard draw only on the first-axis call, so calling for both axes
        // does not draw them twice.
        if (!firstYAxis) {
          break;
        }
        // Pie mode uses the first series' chart type for the whole pie; an empty series list makes
        // get(0) throw IndexOutOfBoundsException.
        a = (DataValueClass) m_dataDescriptionArray.get(0);
        summaryChartsTypeCount = a.getChartType();
        if (a.getFirstYAxis() == firstYAxis) {
          switch (summaryChartsTypeCount) {
            case 20: // pie
              createPieChartData(chartDatum);
              break;

            case 21: // exploded pie
              createPieExplodedChartData(chartDatum);
              break;

            case 22: // pie 2
              createPieChart2Data(chartDatum);
              break;

            case 23: // exploded pie 2
              createPieExplodedChart2Data(chartDatum);
              break;

          }
        }
        break;

      case 3: // 3D
        if (!firstYAxis) {
          break;
        }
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
        throw new Error("Unknown chart type detected or none charttype is set for create mix chart!");
    }
  }

  private void createBarChart(StringBuffer chartDatum) {
    int chartCount = 0;
    checkYAxisScale();
    // The second axis range is checked only when a second axis is enabled; otherwise its bounds
    // keep their defaults.
    if (m_hasSecondYAxis) {
      checkSecondYAxisScale();
    }
    createChartType1Body(chartDatum);
    chartCount = m_dataDescriptionArray.size();
    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      // Each series uses its own index as its bar slot, and the total count as the number of
      // slots.
      if ((m_yMax * m_yMin) >= 0) {
        createBarChartData(chartDatum, chartCount, i, i);
      } else {
        createRelativeBarChartData(chartDatum, chartCount, i);
      }
    }
    createChartType1BodyEnd(chartDatum);
  }

  private void createStackedBarChart(StringBuffer chartDatum) {
    checkYAxisScaleStackedCharts();
    createChartType1Body(chartDatum);
    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createBarChartStackedData(chartDatum);
    }
    createChartType1BodyEnd(chartDatum);
  }

  private void createStacked100BarChart(StringBuffer chartDatum) {
    checkYAxisScalePercentCharts();
    createChartType1Body(chartDatum);
    for (int i = 0; i < m_dataDescriptionArray.size(); i++) {
      createBarChartStacked100Data(chartDatum);
    }
    createChartType1BodyEnd(chartDatum);
  }

  private void create3DBarChart(StringBuffer chartDatum) {

    checkYAxisScale();

    createChart3DType1Body(chartDatum);

    create3DBarChartData(chartDatum);

    createChart3DType1BodyEnd(chartDatum);
  }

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

  protected double calculateYValue(double prozentToCalc, double offset) {
    return calculateYValue(prozentToCalc, offset, true);
  }

  protected double calculateYValue(double prozentToCalc, double offset, boolean firstYAxis) {
    double ergebnis;
    if (firstYAxis) {
      // Wenn der Bereich keine Ausdehung hat, dann steht auch die Linie auf einer Stelle
      if (m_yMax == m_yMin) {
        ergebnis = 0.0;
      } else {
        // Linear mapping of the value into 0..offset. With yMin 0, yMax 1000, value 250 and offset
        // 1000 the result is 250. Values outside the range give results below 0 or above offset.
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
    // Only a non-empty background string is appended; the size arguments do not affect the output.
    if (!m_userBackground.equals("")) {
      svgCode.append(m_userBackground);

    } // if
  } // function setBackground

  /**
   * m_lastChartWidth is only updated by the pass below the chart (buildAboveChart false), so that
   * pass must run before the pass above the chart, or the lines drawn above use a stale or zero
   * width.
   */
  private void buildReferenceLinesHorizontal(StringBuffer chartDatum, boolean buildAboveChart, double maxAbsciss) {
    if (!buildAboveChart) {
      m_lastChartWidth = maxAbsciss;
    }
    CHARTInfoReferenceLine a;
    for (int i = 0; i < m_referencelLineHorizontalArray.size(); i++) {
      a = (CHARTInfoReferenceLine) m_referencelLineHorizontalArray.get(i);
      if (a.getHorizontalDrawOnTop() == buildAboveChart) {
        // The value is mapped onto 1000 units and shifted by the axis zero point. With zero point
        // 150, an axis of 0..1000 and a position of 500, yPos is 650.
        double yPos = m_yAxisZeroPoint + calculateYValue(a.getHorizontalYAxisPosition(), 1000, a.getFirstYAxis());
        if ((a.getChartText() != null) && (a.getChartText().length() > 0)) {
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
          // The negative y scale mirrors the glyphs vertically; the second axis text uses its own
          // font size.
          chartDatum.append("      <svg:g transform=\"scale(" + textSize + "," + -textSize + ") translate(1, -1)\">\n");
          chartDatum.append("        <svg:text x=\"" + pos + "\" y=\"1\" text-anchor=\"" + textAnchor + "\" style=\"fill:" + a.getChartTextColor() + "\" >" + a.getChartText() + "</svg:text>\n");
          chartDatum.append("      </svg:g>\n");
          chartDatum.append("    </svg:g>\n");
        } // if
        String lineStyle = "";
        switch (a.getLineStyle()) {
          // Dash and gap are both 3 * line width; a width of 2 gives "6,6,6,6". Styles other than
          // 1002 and 1003 draw solid.
          case 1002: // broken
            lineStyle = "; stroke-dasharray:" + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth())) + "," + (3 * (a.getLineWidth()));
            break;
          // Zero-length dashes with round caps render as dots spaced 3 * line width apart.
          case 1003: // dotted
            lineStyle = "; stroke-linecap:round; stroke-dasharray:" + 0 + "," + (3 * (a.getLineWidth())) + "," + 0 + "," + (3 * (a.getLineWidth()));
            break;
        }
        chartDatum.append("    <svg:line y1=\"" + (yPos) + "\" " + "x1=\"150\" " + "y2=\"" + (yPos) + "\" " + "x2=\"" + (m_lastChartWidth + 150.0)
            + "\" style=\"fill:none; stroke:" + a.getLineColor() + "; stroke-width:" + (a.getLineWidth()) + lineStyle + "\" />\n");
      }
    }
  } // buildReferenceLines

  private void buildReferenceLinesVertical(StringBuffer chartDatum, int offsetX, double maxOrdinate, double m_textXOffset, boolean lastX) {
    // The x position follows the insert slot: with maxOrdinate 150, slot 0 and a text offset of
    // 100, the line sits at 250.
    double lineX = maxOrdinate + (offsetX + 1) * m_textXOffset;
    for (int i = 0; i < m_referencelLineVerticalArray.size(); i++) {
      CHARTInfoReferenceLine a = (CHARTInfoReferenceLine) m_referencelLineVerticalArray.get(i);
      // Only lines whose insert index matches the current slot are drawn, so each vertical line
      // appears once, at its own slot.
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
        // The line spans y 150 to 1150, the same 1000 units the horizontal lines are scaled to.
        chartDatum.append("    <svg:line x1=\"" + (lineX) + "\" " + "y1=\"150\" " + "x2=\"" + (lineX) + "\" " + "y2=\"1150"
            + "\" style=\"fill:none; stroke:" + a.getLineColor() + "; stroke-width:" + (a.getLineWidth()) + lineStyle + "\" />\n");
        // Text is written only on the pass flagged lastX, so labels are not repeated.
        if (lastX && (a.getChartText() != null) && (a.getChartText().length() > 0)) {
          double rotate = m_rotateXAxisScale;
          // NEGATIVE_INFINITY marks "no own rotation"; any other value overrides the chart-wide
          // x-axis label rotation.
          if (a.getChartTextXAxisRotation() != Double.NEGATIVE_INFINITY) {
            rotate = a.getChartTextXAxisRotation();
          }
          double yPos = 100;
          String anchor = "middle";
          if (rotate > 0) // rotated text starts at the line
          {
            // Rotated labels move closer to the axis, 150 - fontSizeY * 12 (114 for size 3), and
            // anchor at the line on the side they rotate towards. Unrotated labels stay centred at
            // 100.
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

  private void buildIconForLegend(StringBuffer legendDatatum, int chartType, String chartColor) {
    // Reference-line styles (1001-1003) and chart types share this switch because the legend
    // passes either a line style or a chart type. All pie variants get the same circle.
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

      case 11: // line
        legendDatatum.append("        <svg:rect x=\"5\" y=\"48\" width=\"30\" height=\"7\" style=\"fill:" + chartColor + "\" />\n");
        break;
      case 20: // pie
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"45\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case 21: // exploded pie
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"45\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case 22: // pie 2
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"45\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case 23: // exploded pie 2
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"45\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case 13: // point
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"52\" r=\"10\" fill=\"" + chartColor + "\" />\n");
        break;
      case 15: // dashed line
        legendDatatum.append("        <svg:line x1=\"5\" y1=\"50\" x2=\"35\" y2=\"50\" stroke=\"" + chartColor + "\" stroke-width=\"5\" stroke-dasharray=\"10,10\" />\n");
        break;
      case 14: // dot line
        legendDatatum.append("        <svg:rect x=\"5\" y=\"50\" width=\"30\" height=\"3\" style=\"fill:" + chartColor + "\" />\n");
        legendDatatum.append("        <svg:circle cx=\"20\" cy=\"52\" r=\"9\" fill=\"" + chartColor + "\" />\n");
        break;
      default: // bar, area and all others
        legendDatatum.append("        <svg:rect x=\"5\" y=\"35\" width=\"30\" height=\"30\" style=\"fill:" + chartColor + "\" />\n");
        break;
    }
  }

  private double calculateLegendHeight() {
    double ergebnis;
    if (m_arrangeLegendData == 1) {
      // A single column grows with the number of series: 5 series at size 4 give 5 * 18 * 4 = 360.
      // The grouped layout has a fixed height of 70 * 4 = 280.
      ergebnis = (m_dataDescriptionArray.size() * 18 * m_legendDataSize);
    } else {
      ergebnis = (70 * m_legendDataSize);
    }
    return ergebnis;
  }

  protected String buildLegend(double offsetX, double offsetY, int xPos, int yPos) {
    StringBuffer buildLegend = new StringBuffer();
    int maxDatensaetze = m_dataDescriptionArray.size() + m_referencelLineLegendTopArray.size() + m_referencelLineLegendBottomArray.size();
    DataValueClass a;
    // Legende erzeugen
    buildLegend.append("  <svg:g transform=\"scale(1,1) translate(" + (offsetX) + "," + (offsetY) + ")\">\n");
    // The single-column layout lists only the data series; reference-line legend entries appear
    // only in the grouped layout.
    if (m_arrangeLegendData == 1) {
      // With the default legend size of 4 the scale is 1, and each entry takes 50 units of height.
      buildLegend.append("    <svg:g transform=\"scale(" + (m_legendDataSize / 4) + "," + (m_legendDataSize / 4) + ") \">\n");
      // in einer Spalte
      for (int j = 0; j < m_dataDescriptionArray.size(); j++) {
        a = (DataValueClass) m_dataDescriptionArray.get(j);
        buildLegend.append("    <svg:g transform=\"translate(" + (1) + "," + (j * 50) + ")\">\n");
        // Legendenmarkierer
        buildIconForLegend(buildLegend, a.getChartType(), a.getColor());
        buildLegend.append("      <svg:text x=\"" + (40) + "\" y=\"" + (65) + "\" font-size=\"" + (400) + "%\">" + (a.getDescription()) + "</svg:text>\n");
        buildLegend.append("    </svg:g>\n");
      } // for j
      buildLegend.append("    </svg:g>\n");
    } else // columns of four entries each
    {
      // maxDatensaetze / 4 is integer division before Math.round, so round changes nothing. Nine
      // entries give 9 / 4 + 1 = 3 groups, holding 4, 4 and 1 entries.
      for (int j = 0; j < Math.round((maxDatensaetze / 4)) + 1; j++) {
        // Each group of four is shifted by j times (xPos, yPos) inside the scaled space, so the
        // caller's step decides whether groups sit side by side or stacked.
        buildLegend.append("    <svg:g transform=\"scale(" + (m_legendDataSize / 4) + "," + (m_legendDataSize / 4) + ") translate(" + ((j) * xPos) + "," + ((j) * yPos) + ")\">\n");
        for (int i = 0; (i < 4) && ((j * 4 + i) < maxDatensaetze); i++) {// at most four entries per column
          int mode;
          String color;
          String desc;
          // The combined index runs through top reference lines first, then the data series, then
          // bottom reference lines. Each branch subtracts the sizes of the lists before it.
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

} // class CHARTInfo
