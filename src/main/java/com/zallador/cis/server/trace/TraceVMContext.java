package com.zallador.cis.server.trace;

/**
 * Whether requests are being recorded in this VM and into which directory (one *.request file
 * per recorded request, see RecordedRequest).
 */
public class TraceVMContext
{
	static String s_traceDirectory;

	/** Starts recording into the directory. */
	public static synchronized void swichTraceOn(String directory)
	{
		s_traceDirectory = directory;
	}

	/** Stops recording. */
	public static synchronized void switchTraceOff()
	{
		s_traceDirectory = null;
	}

	public static synchronized boolean checkIfTraceIsSwitchedOn()
	{
		return s_traceDirectory != null;
	}

	/** Directory recorded into; null when recording is off. */
	public static synchronized String getTraceDirectory()
	{
		return s_traceDirectory;
	}
}
