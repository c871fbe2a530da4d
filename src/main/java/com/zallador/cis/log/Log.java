/*
 * Keeps all log text in one in-memory buffer that every append method extends and that toString
 * and writeToFile read as a whole.
 */
package com.zallador.cis.log;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.ServerLog;

/**
 * Default log: collects the text in memory.
 */
public class Log implements ILog {
	private final StringBuffer m_buffer = new StringBuffer();

	public void appendString(String text) {
		m_buffer.append(text).append('\n');
	}

	public void appendStringWithoutCR(String text) {
		m_buffer.append(text);
	}

	public void appendSeparator() {
		m_buffer.append("-------------------------------------------------------------------\n");
	}

	public void appendException(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		m_buffer.append("EXCEPTION: ").append(t.toString()).append('\n').append(sw.toString());
	}

	/**
	 * Returns the live buffer itself, so text a caller appends to it becomes part of the log.
	 */
	public StringBuffer getLog() {
		return m_buffer;
	}

	/**
	 * Writes the log (UTF-8); a failure is written to the server log only.
	 */
	public void writeToFile(String fileName) {
		try {
			FileManager.writeStringIntoTextFileUTF8(fileName, m_buffer.toString());
		} catch (Throwable t) {
			ServerLog.append("E", "Log.writeToFile(): cannot write " + fileName + ": " + t);
		}
	}

	public String toString() {
		return m_buffer.toString();
	}
}
