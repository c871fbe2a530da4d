/*
 * Serves a file of a routed application to a request forwarded with its URI in the request
 * attribute myoriginalrequest. doGet turns that URI into an application name and a relative path,
 * resolves both against the application's directory from Params, and streams the file with a MIME
 * type from the servlet context. A URI that is missing, or that resolves to no regular file below
 * that directory, is answered with 404. doPost behaves the same.
 */
package com.zallador.cis.server;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Answers a file of a routed application: FileAccessRouter2Filter forwards a request
 * /&lt;context&gt;/&lt;application&gt;/&lt;path&gt; here (request attribute myoriginalrequest, HTML-escaped),
 * and the file &lt;path&gt; is read below the application's root directory (fileaccessrouter2.xml,
 * see FileAccessRouter2XML and Params.getApplicationDirectoryName).
 */
public class FileAccessRouter2Servlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String uri = (String) request.getAttribute("myoriginalrequest");
		if (uri == null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Unescapes HTML, strips the context path and turns '+' into "%2B" so that URLDecoder
		// keeps a literal plus instead of making it a space; "/ctx/app/a+b.txt" becomes
		// "/app/a+b.txt".
		String path = URLDecoder.decode(StringEscapeUtils.unescapeHtml(uri).substring(request.getContextPath().length()).replace("+", "%2B"), "UTF-8");
		// The first slash after the leading one ends the application name: for "/app/dir/x.css",
		// slash is 4, the application is "app" and the file is "dir/x.css" below it.
		int slash = path.indexOf('/', 1);
		String application = path.substring(1, slash);
		File base = new File(Params.getApplicationDirectoryName(application)).getCanonicalFile();
		File file = new File(base, path.substring(slash + 1)).getCanonicalFile();
		// Both paths are canonical, so ".." steps are already resolved; appending the separator
		// keeps a sibling such as "app2" from matching the prefix "app".
		if (!file.isFile() || !file.getPath().startsWith(base.getPath() + File.separator))
		{
			ServerLog.append("W", "FileAccessRouter2Servlet: no file " + file + " for " + uri);
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String mimeType = getServletContext().getMimeType(file.getName());
		// Names with no known MIME type are sent as a generic byte stream.
		response.setContentType(mimeType == null ? "application/octet-stream" : mimeType);
		response.setContentLengthLong(file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}
}
