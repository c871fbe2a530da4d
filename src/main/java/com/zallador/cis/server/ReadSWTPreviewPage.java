/*
 * Serves a project's layout XML file as the response body. The LAYOUT parameter is converted,
 * URL-decoded, then checked for length and characters. PROJECT is checked only when it is
 * non-blank. Any failed check answers 400 before a file is read. A name starting with the
 * "ZZZZZZZZ" prefix is read from the unrouted application directory, any other name from the
 * routed one.
 */
package com.zallador.cis.server;

import com.zallador.cis.file.FileManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet reads a layout file of a project and returns it as XML.
 */
public class ReadSWTPreviewPage extends HttpServlet 
{
  /**
   * Applied to the decoded name, so percent escapes cannot shorten an over-long name past this
   * limit.
   */
  private static final int 	MAX_NAME_LENGTH = 50;
  /**
   * One or more ASCII letters, digits, underscores or hyphens: "page_SWT" passes, while "../x" or
   * "a.b" fail because dots and slashes are not allowed.
   */
  private static final String SAFE_PATTERN = "^[a-zA-Z0-9_-]+$";
  
  public ReadSWTPreviewPage()
  {
    super();
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    String	projectRaw	= request.getParameter("PROJECT");
    String	layoutRaw	= request.getParameter("LAYOUT");
    String	project		= RequestDataConverter.convertString(projectRaw, false);
    String	layout		= RequestDataConverter.convertString(layoutRaw, false);
    
    
    if (layout == null) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid layout name.");
		return;
    }
    
    String fileName;
    try {
		// Decoding comes before the pattern check, so "%2E%2E" becomes ".." and is rejected. A
		// malformed escape such as "%G1" throws IllegalArgumentException and yields 400.
		fileName = URLDecoder.decode(layout, StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid layout name.");
		return;
    }
    if (fileName.length() > MAX_NAME_LENGTH) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Layout name too long.");
		return;
    }
    if (!fileName.matches(SAFE_PATTERN)) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid layout name.");
		return;
    }

    // A null or blank project skips the check and goes to Params unchanged.
    if (project != null && project.trim().length() != 0) {
		if (!project.matches(SAFE_PATTERN)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid project name.");
			return;
		}
	}
		      
	String appRoot;
	if (fileName.startsWith("ZZZZZZZZ")) appRoot = Params.getUnroutedApplicationDirectoryName(project);
	else appRoot = Params.getApplicationDirectoryName(project);  
 
    // The directory name is joined directly in front of the file name, so it has to end with a
    // separator. LAYOUT names the file without its ".xml" suffix (e.g. "page_SWT").
    String contentString = FileManager.readTextFileIntoStringWithLinebreak(appRoot + fileName + ".xml");

    response.setContentType("application/xml; charset=UTF-8");
    response.getWriter().write(contentString);
  }
}
