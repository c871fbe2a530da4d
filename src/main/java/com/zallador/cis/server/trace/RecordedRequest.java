package com.zallador.cis.server.trace;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * One recorded HTTP request, stored as a "*.request" file (UTF-8):
 * <pre>
 * METHOD path?query
 * Header-Name: value          (any number of lines)
 * X-Trace-Comment: text       (optional; the comment given while recording, not sent)
 *                             (empty line)
 * body
 * </pre>
 * The comment entered in the recording page is kept here for the requests recorded next.
 */
public class RecordedRequest
{
	public final static String COMMENT_HEADER = "X-Trace-Comment";

	static String s_requestComment = "";

	String m_name;
	String m_method;
	String m_path;
	Map    m_headers = new LinkedHashMap();
	String m_body = "";

	public static synchronized String getRequestComment()
	{
		return s_requestComment;
	}

	public static synchronized void setRequestComment(String comment)
	{
		s_requestComment = comment == null ? "" : comment;
	}

	static int s_counter;

	/**
	 * Writes a request of the client as the next "*.request" file of the trace directory; does
	 * nothing while recording is off.
	 */
	public static void record(HttpServletRequest request, String body) throws Exception
	{
		String directory = TraceVMContext.getTraceDirectory();
		if (directory == null)
			return;
		StringBuffer sb = new StringBuffer();
		String query = request.getQueryString();
		sb.append(request.getMethod()).append(' ').append(request.getRequestURI()).append(query == null ? "" : "?" + query).append('\n');
		if (request.getContentType() != null)
			sb.append("Content-Type: ").append(request.getContentType()).append('\n');
		String comment = getRequestComment();
		if (comment.length() > 0)
			sb.append(COMMENT_HEADER).append(": ").append(comment).append('\n');
		sb.append('\n').append(body == null ? "" : body);
		String name;
		synchronized (RecordedRequest.class)
		{
			name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + "_" + (++s_counter) + ".request";
		}
		Files.write(new File(directory, name).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Reads a request file. */
	public static RecordedRequest read(File file) throws Exception
	{
		List lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		if (lines.size() == 0)
			throw new IllegalArgumentException("Empty request file " + file);
		RecordedRequest r = new RecordedRequest();
		r.m_name = file.getName();
		String first = ((String) lines.get(0)).trim();
		int blank = first.indexOf(' ');
		r.m_method = blank < 0 ? "GET" : first.substring(0, blank);
		r.m_path = blank < 0 ? first : first.substring(blank + 1).trim();
		int i = 1;
		for (; i < lines.size(); i++)
		{
			String line = (String) lines.get(i);
			if (line.length() == 0)
				break;
			int colon = line.indexOf(':');
			if (colon > 0)
				r.m_headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		StringBuffer body = new StringBuffer();
		for (i++; i < lines.size(); i++)
		{
			if (body.length() > 0)
				body.append('\n');
			body.append((String) lines.get(i));
		}
		r.m_body = body.toString();
		return r;
	}

	public String getName()
	{ return m_name; }
	public String getMethod()
	{ return m_method; }
	public String getPath()
	{ return m_path; }
	public Map getHeaders()
	{ return m_headers; }
	public String getBody()
	{ return m_body; }

	/** The comment recorded with the request ("" if none). */
	public String getComment()
	{
		String c = (String) m_headers.get(COMMENT_HEADER);
		return c == null ? "" : c;
	}
}
