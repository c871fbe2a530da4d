package com.zallador.cis.log;

/**
 * A text log collected while a tool runs (e.g. the HTML generation), shown to the user and
 * written to a log file.
 */
public interface ILog {
	/** Appends the text as a line. */
	public void appendString(String text);

	/** Appends the text without ending the line. */
	public void appendStringWithoutCR(String text);

	/** Appends a separator line. */
	public void appendSeparator();

	/** Appends the exception with its stack trace. */
	public void appendException(Throwable t);

	/** Returns the collected text. */
	public StringBuffer getLog();

	/** Writes the collected text into the file. */
	public void writeToFile(String fileName);
}
