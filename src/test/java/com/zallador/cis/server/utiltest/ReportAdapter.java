/*
 * Builds the report and pivot models that the report tests read. init writes a title, a two-row
 * table and an SVG bar chart into the report, and also keeps the chart as an image for the tests.
 * It then hands the pivot four data rows, and onAverage switches the pivot to averages and
 * rebuilds it.
 */
package com.zallador.cis.server.utiltest;

import com.zallador.cis.chart.CHARTInfo;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.IPIVOTData;
import com.zallador.cis.server.util.PIVOTInfo;
import com.zallador.cis.server.util.REPORTInfo;

/** Test page adapter holding a report with text, table and bar chart, and a pivot report. */
public class ReportAdapter extends Adapter
{
	REPORTInfo m_report = new REPORTInfo(this);
	PIVOTInfo m_pivot;
	public static byte[] s_chartImage;

	public void init()
	{
		m_report.addText("Sales report");
		m_report.addNewTable();
		m_report.addHeadlineCell("Region", "50");
		m_report.addHeadlineCell("Amount", "50");
		m_report.addNewLine();
		m_report.addContentCell("North");
		m_report.addContentCell("12");
		m_report.addNewLine();
		m_report.addContentCell("South");
		m_report.addContentCell("30");

		CHARTInfo chart = new CHARTInfo("10cm", "6cm");
		chart.addXAxisScale("North");
		chart.addXAxisScale("South");
		chart.addDataDescription("Amount", "blue");
		chart.addData(0, 0, 12);
		chart.addData(1, 0, 30);
		String svg = chart.getSVGBarChart();
		m_report.addNewTable();
		m_report.addSVGsource(svg, "200", "300", "300");
		// The chart is rendered to an image with argument 2 and kept in a static field that the
		// test reads.
		s_chartImage = chart.transformChartToGraphic(svg, 2);

		m_pivot = new PIVOTInfo(this, new IPIVOTData()
		{
			public String[] getGroupColumnNames() { return new String[] { "Region", "City" }; }
			public String[] getValueColumnNames() { return new String[] { "Amount" }; }
			public String[][] getGroupData()
			{
				// The group sums are North 5 + 7 = 12 and South, Rome twice, 10 + 20 = 30, with a
				// total of 42. The averages are North 6 and Rome 15.
				return new String[][] { { "North", "Oslo" }, { "South", "Rome" }, { "North", "Bergen" }, { "South", "Rome" } };
			}
			public double[][] getValueData() { return new double[][] { { 5 }, { 10 }, { 7 }, { 20 } }; }
		});
	}

	public void onAverage()
	{
		m_pivot.setComputedValueType(PIVOTInfo.COMPUTE_AVERAGE);
		m_pivot.createPIVOT();
	}

	public REPORTInfo getReport() { return m_report; }
	public REPORTInfo getPivot() { return m_pivot.getReport(); }
}
