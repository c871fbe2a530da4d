package com.zallador.cis.file;

import java.text.DecimalFormatSymbols;

/**
 * Delimiter for CSV exports (grid export to file): ";" where the decimal separator of the
 * server's locale is a comma (so numbers stay in one cell), "," otherwise.
 */
public class CSVDelimiterUtil {
	public static String getCsvDelimiter() {
		char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		return (decimalSeparator == ',') ? ";" : ",";
	}
}
