package com.zallador.cis.server.trace;

import com.zallador.cis.file.CSVManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Replays the recorded requests (*.request files, in name order) of a trace directory against a
 * host, a given number of times with a wait between the requests, and appends one CSV line per
 * request to the result file:
 * run;request;start time (ms);HTTP status;duration (ms);result ("0" = ok, else the error);comment
 */
public class RecordedSequence
{
	static final Object s_resultLock = new Object();

	String m_traceDirectory;
	String m_host;
	String m_resultFile;
	int    m_repeat;
	int    m_wait;

	/**
	 * @param traceDirectory directory with the *.request files
	 * @param host           base URL, for example "http://localhost:8080"
	 * @param resultFile     CSV file the results are appended to
	 * @param repeat         number of runs through all requests
	 * @param wait           milliseconds to wait after each request
	 */
	public RecordedSequence(String traceDirectory, String host, String resultFile, int repeat, int wait)
	{
		m_traceDirectory = traceDirectory;
		m_host = host;
		m_resultFile = resultFile;
		m_repeat = repeat;
		m_wait = wait;
	}

	/** Runs the replay; errors of single requests go into the result file. */
	public void execute()
	{
		File[] files = new File(m_traceDirectory).listFiles(f -> f.isFile() && f.getName().endsWith(".request"));
		if (files == null)
			return;
		Arrays.sort(files);
		String host = m_host.endsWith("/") ? m_host.substring(0, m_host.length() - 1) : m_host;
		for (int run = 1; run <= Math.max(1, m_repeat); run++)
		{
			for (int i = 0; i < files.length; i++)
			{
				long start = System.currentTimeMillis();
				int status = -1;
				String result;
				String comment = "";
				try
				{
					RecordedRequest request = RecordedRequest.read(files[i]);
					comment = request.getComment();
					status = send(host, request);
					result = status >= 200 && status < 400 ? "0" : "HTTP " + status;
				}
				catch (Exception e)
				{
					result = e.toString();
				}
				long duration = System.currentTimeMillis() - start;
				appendResult(new String[] { String.valueOf(run), files[i].getName(), String.valueOf(start),
					String.valueOf(status), String.valueOf(duration), result, comment });
				if (m_wait > 0)
				{
					try
					{ Thread.sleep(m_wait); }
					catch (InterruptedException e)
					{ Thread.currentThread().interrupt(); return; }
				}
			}
		}
	}

	int send(String host, RecordedRequest request) throws Exception
	{
		String path = request.getPath().startsWith("/") ? request.getPath() : "/" + request.getPath();
		HttpURLConnection con = (HttpURLConnection) new URL(host + path).openConnection();
		con.setRequestMethod(request.getMethod());
		con.setInstanceFollowRedirects(false);
		for (Iterator it = request.getHeaders().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			String name = (String) e.getKey();
			if (!name.equalsIgnoreCase(RecordedRequest.COMMENT_HEADER) && !name.equalsIgnoreCase("Content-Length")
				&& !name.equalsIgnoreCase("Host"))
				con.setRequestProperty(name, (String) e.getValue());
		}
		if (request.getBody().length() > 0)
		{
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream())
			{
				out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = con.getResponseCode();
		InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in != null)
		{
			try (InputStream is = in)
			{
				byte[] buf = new byte[8192];
				while (is.read(buf) >= 0)
				{
					// read the answer completely, as a browser does
				}
			}
		}
		con.disconnect();
		return status;
	}

	void appendResult(String[] fields)
	{
		synchronized (s_resultLock)
		{
			try (Writer w = new OutputStreamWriter(new FileOutputStream(m_resultFile, true), StandardCharsets.UTF_8))
			{
				w.write(CSVManager.encodeString(fields));
				w.write("\n");
			}
			catch (Exception e)
			{
				throw new RuntimeException("Cannot write trace result " + m_resultFile, e);
			}
		}
	}
}
