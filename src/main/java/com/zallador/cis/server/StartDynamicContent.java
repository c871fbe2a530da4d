/*
 * Serves per-session dynamic resources named by NAME under a SESSIONID. doGet strips
 * parent-directory references from the name. Names with the system or cross-session prefix go to
 * DPMDynamicPageInfo without any session. Every other request needs a well-formed session id, and
 * its content comes either from persisted file data (HA mode, via fillResponseHA) or from the
 * session buffer of the live interaction session. doPost simply delegates to doGet.
 */
package com.zallador.cis.server;

import com.zallador.cis.context.SessionContext;
import com.zallador.cis.server.serialization.SerDocument;
import com.zallador.cis.server.serialization.SerPersister;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Delivers dynamic content to the client.
 * 
 * The url parameter to be passed has to be SESSIONID and NAME, e.g.
 * StartDynamicContent?SESSIONID=1234&NAME=tmp/a/filename.gif
 */

public class StartDynamicContent extends HttpServlet
{
    
	public static final String PAR_SESSIONID = "SESSIONID";  // interaction session ID   
	public static final String PAR_NAME      = "NAME";       // name of dynamic ressource  
	public static final String PAR_DOWNLOAD  = "DOWNLOAD";   // download information 
	
	private static final String SAFE_SESSION_ID_PATTERN = "[a-zA-Z0-9._-]+";

	protected void doGet(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException
	{
		String sessID = RequestDataConverter.convertString(request.getParameter(PAR_SESSIONID), false);   
		String name   = RequestDataConverter.convertString(request.getParameter(PAR_NAME), false);  
		
	
		//
		// Session-unabhaengige Zugriffe
		// 
		
		// Workaround to prevent path traversal
		if (null != name)
		{
			// Stripping happens before the prefix test, so a session-independent name cannot climb
			// directories either.
			name = removeParentReferences(name);
		}

		if (null != name && (name.startsWith("com.zallador.cis.system.") || name.startsWith("com.zallador.cis.crosssession.")))
		{
			DPMDynamicPageInfo.fillResponse(request, response, name);
			return;
		}
		
		if (null == sessID)
		{
			throw new Error("No " + PAR_SESSIONID + " parameter was passed!");
		}

		// NAME may be appended to the SESSIONID value
		int idx = sessID.indexOf("&"+PAR_NAME+"=");
		// Handles a NAME appended inside the SESSIONID value, e.g. "1234&NAME=tmp/x.gif" gives idx
		// 4, name from offset 4+4+2=10 ("tmp/x.gif") and sessID "1234"; idx must be above 0, so an
		// empty id part is not split.
		if (null == name && idx > 0)
		{
			name = removeParentReferences(sessID.substring(idx + PAR_NAME.length() + 2));
			sessID = sessID.substring(0, idx);
		}

		// Runs after the split above, so an appended "&NAME=..." does not make an otherwise valid
		// id fail the pattern.
		if (!isValidSessionId(sessID))
		{
			// prevent XSS
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid " + PAR_SESSIONID + " parameter");
			return;
		}

		if (name == null)
		{
			throw new Error("No " + PAR_NAME + " parameter was passed!");
		}
		
		String downLoadParam = request.getParameter(PAR_DOWNLOAD);
		
		// Only the value "true", in any letter case, switches to attachment download; any other
		// value, or none, serves inline.
		boolean downLoadContent = downLoadParam != null && "TRUE".equalsIgnoreCase(downLoadParam);

        if (CISConfig.s_instance.isHA())
        {
			fillResponseHA(request, response, sessID, name, downLoadContent);
        }
        else
        {
    		InteractionSession is = InteractionSessionMgr.s_singleton.getSession(sessID, "", false);
    		if (is == null)
    			throw new Error("No session could be found for "+PAR_SESSIONID+"="+sessID);
    		SessionContext sc = (SessionContext)is.getLookupContext().lookup(
    				SessionContext.S_BIND_SESSIONCONTEXT2, true);
    		if (sc == null)
    			throw new Error("No session context found within session with "+PAR_SESSIONID+"="+sessID);

			sc.getSessionBuffer().fillResponse(request, response, name, downLoadContent);
        }
	}

	/**
	 * Returns true if the given session id has a valid structure.
	 * <p>
	 * This validation is <i>not</i> sufficient to guard against silent forgery,
	 * but is paranoid enough to prevent too obvious XSS attempts or path traversal.
	 */
	static boolean isValidSessionId(String sessID)
	{
		// The pattern allows dots, so ".." is excluded separately: "a.b" passes, "a..b" is
		// rejected.
		return sessID != null && sessID.matches(SAFE_SESSION_ID_PATTERN) && !sessID.contains("..");
	}

	/**
	 * Repeats the removal until nothing changes, because one pass can leave a new reference
	 * behind: "..././a" becomes "../a" after the first pass and "a" after the second.
	 */
	private static String removeParentReferences(String name)
	{
		String result = name;
		String previous;
		do
		{
			previous = result;
			result = result.replace("../", "").replace("..\\", "");
		}
		while (!result.equals(previous));
		return result;
	}

	private void fillResponseHA(HttpServletRequest request,
			HttpServletResponse response, 
			String sessionId, 
			String name, 
			boolean downLoadContent) throws IOException
	{
		// Up to three lookups are tried in order: the normalized name, its URL-encoded form, then
		// the encoded last segment of the request path info. The first one that exists wins, and
		// the error reports the last name tried.
		String lookupName = normalizePersistedFileLookupName(name);
		boolean fileExist = SerPersister.checkIfPersistedFileExists(sessionId, lookupName);

		if(!fileExist)
		{
			lookupName = SessionBuffer.encodeURL(normalizePersistedFileLookupName(name));
			fileExist = SerPersister.checkIfPersistedFileExists(sessionId, lookupName);
		}
		if(!fileExist)
		{
			lookupName = normalizePersistedFileLookupName(request.getPathInfo());
			if (null != lookupName)
			{
				lookupName = SessionBuffer.encodeURL(lookupName);
			}
			fileExist = SerPersister.checkIfPersistedFileExists(sessionId, lookupName);
		}

        if (!fileExist)
        {
			throw new Error("No file information available in redis for name="+lookupName);
        }

		SerDocument docInfo = SerPersister.readPersistedFileInfo(sessionId, lookupName);

        if (null == docInfo)
        {
			throw new Error("No file information available in redis for name="+lookupName);
        }

		if (downLoadContent)
		{
			// DOWNLOAD=TRUE
			response.setContentType("application/x-unknown; charset=UTF-8");
			// The download file name is whatever follows the first underscore, e.g. "12_my
			// file.txt" gives "my file.txt". If there is no underscore, or it comes first, no
			// content-disposition header is sent.
			int index = name.indexOf("_");
			if (0 < index)
			{
				String downloadName = name.substring(index+1);
				downloadName = downloadName.replaceAll("[\\\\/*?:\"<>|]", "_");
				// Forbidden file name characters become '_' and any '+' from encoding becomes %20.
				// The header then carries both a decoded plain filename and the UTF-8 encoded
				// filename* form.
				downloadName = SessionBuffer.encodeURL(downloadName).replace("+", "%20");
				String downloadDisp = "attachment; filename=\"" + URLDecoder.decode(downloadName, "UTF-8") + "\" ;filename*=UTF-8''" + downloadName;
				response.addHeader("content-disposition", downloadDisp);

			}
		}
		else
		{
			String mimeType = docInfo.getContentType();
			response.setContentType(mimeType + "; charset=UTF-8");
		}
		
		byte[] docContent = SerPersister.readPersistedFileContent(sessionId, lookupName);
		OutputStream ostream = response.getOutputStream();
		ostream.write(docContent);
		ostream.close();
	}

	
	/**
	 * Keeps only the last path segment after turning backslashes into slashes and dropping leading
	 * slashes, e.g. "\tmp\a\x.gif" gives "x.gif". An empty segment, "." or ".." gives null, as
	 * does "tmp/a/".
	 */
	private String normalizePersistedFileLookupName(String name)
	{
		if (null == name)
			return null;
		String relPath = name.replace('\\', '/');
		while( relPath.startsWith("/"))
		{
			relPath = relPath.substring(1);
		}
		int idx = relPath.lastIndexOf('/');
		if (0 <= idx)
		{
			relPath = relPath.substring(idx + 1);
		}
		// Prevent path traversal
		if (0 == relPath.length() || ".".equals(relPath) || "..".equals(relPath))
		{
			return null;
		}
		return relPath;
	}

	
	public void doPost(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException
	{
		doGet(request, response);
	}

}
