package com.zallador.cis.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The server log. Lines are kept in memory and appended to the day's log file
 * (&lt;Params.getLogDirectoryName()&gt;serverlog_&lt;yyyyMMdd&gt;.log) by writeToFile, which the
 * monitoring thread calls regularly and which also runs when many lines have gathered. Levels:
 * E error, W warning, I info, D debug; debug lines are kept only in debug mode, and lines below
 * the log level are dropped.
 */
public class ServerLog implements IServerLogConstants
{
	private static final String LEVELS = "EWID";
	private static final int    MAX_LINES_IN_MEMORY = 2000;
	private static final String FILE_PREFIX = "serverlog_";
	private static final String FILE_SUFFIX = ".log";

	private static boolean   s_debugMode = false;
	private static int       s_logLevel = LEVELS.indexOf('I');
	private static ArrayList s_lines = new ArrayList();

	public static void switchDebugModeOn()
	{
		s_debugMode = true;
	}

	public static void switchDebugModeOff()
	{
		s_debugMode = false;
	}

	public static boolean inDebugMode()
	{
		return s_debugMode;
	}

	/**
	* Sets the lowest level that is logged: "E", "W", "I" or "D" (or a word starting with one of
	* these letters, e.g. "warning"). Unknown values are ignored.
	*/
	public static void setLogLevel(String logLevel)
	{
		if (logLevel == null || logLevel.trim().length() == 0)
		{
			return;
		}
		int level = LEVELS.indexOf(Character.toUpperCase(logLevel.trim().charAt(0)));
		if (level >= 0)
		{
			s_logLevel = level;
		}
	}

	public static void append(String level, String message)
	{
		append(level, message, null);
	}

	/**
	* @param application name of the component writing the line, or null
	*/
	public static void append(String level, String message, String application)
	{
		String lvl = (level == null || level.length() == 0) ? "I" : level.substring(0, 1).toUpperCase();
		int index = LEVELS.indexOf(lvl);
		if (lvl.equals("D") ? !s_debugMode : (index > s_logLevel))
		{
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
			+ " [" + Thread.currentThread().getName() + "] " + lvl + " "
			+ (application == null ? "" : "[" + application + "] ") + message;
		boolean write;
		synchronized (s_lines)
		{
			s_lines.add(line);
			write = s_lines.size() >= MAX_LINES_IN_MEMORY;
		}
		if (CISConfig.getInstance() != null && CISConfig.getInstance().getLogToScreen())
		{
			System.out.println(line);
		}
		if (write)
		{
			writeToFile();
		}
	}

	public static void appendException(Throwable t)
	{
		if (t == null)
		{
			return;
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		append("E", sw.toString());
	}

	/**
	* Appends the lines kept in memory to today's log file and forgets them. If the file cannot be
	* written, the lines are written to System.err.
	*/
	public static void writeToFile()
	{
		ArrayList lines;
		synchronized (s_lines)
		{
			if (s_lines.isEmpty())
			{
				return;
			}
			lines = s_lines;
			s_lines = new ArrayList();
		}
		synchronized (ServerLog.class)
		{
			try
			{
				File dir = new File(Params.getLogDirectoryName());
				dir.mkdirs();
				File file = new File(dir, FILE_PREFIX + getCurrentServerLogDate() + FILE_SUFFIX);
				try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
				{
					for (int i = 0; i < lines.size(); i++)
					{
						w.write((String)lines.get(i));
						w.write(System.lineSeparator());
					}
				}
			}
			catch (Throwable t)
			{
				for (int i = 0; i < lines.size(); i++)
				{
					System.err.println(lines.get(i));
				}
			}
		}
	}

	/** The date part of today's log file name (yyyyMMdd). */
	public static String getCurrentServerLogDate()
	{
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** All server log files of the log directory. */
	public static File[] listServerLogs()
	{
		File[] files = new File(Params.getLogDirectoryName()).listFiles(
			(d, name) -> name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX));
		return (files == null) ? new File[0] : files;
	}
}
