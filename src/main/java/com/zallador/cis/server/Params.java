package com.zallador.cis.server;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Directories and resource paths of the web application. In file mode the CIS directory is the
 * real path of the web application root (ending "/"): each top-level folder is an application
 * (project), the shared configuration is in "cis/config/". Without a real path (resource mode)
 * files are read as servlet context resources below "/". Applications may be routed to other
 * root directories (fileaccessrouter2.xml).
 */
public class Params
{
	/** Switches the routing of applications by FileAccessRouter2Filter on or off. */
	public static boolean s_router2enabled = true;

	private static String s_cisDirectory;
	/** false until init: a command line tool that never initialises (MixEditorXML main) reads its
	* files by the paths it is given (file mode) */
	private static boolean s_initialised = false;
	private static String s_userDirectory;
	private static String s_tempDirectory;
	private static String s_webAppContextPath = "";
	private static Map    s_routedApplicationDirectories = new HashMap();

	/**
	* @param cisDirectory web application root directory; null for resource mode
	* @param userDirectory directory for files written for the user (e.g. diagnostics), may be null
	* @param tempDirectory temporary directory of the web application (servlet context attribute
	*        javax.servlet.context.tempdir), may be null: java.io.tmpdir is used then
	*/
	public static void init(String cisDirectory, String userDirectory, String tempDirectory)
	{
		s_initialised = true;
		s_cisDirectory = normalize(cisDirectory);
		s_userDirectory = normalize(userDirectory);
		s_tempDirectory = normalize(tempDirectory);
	}

	/**
	* Initialises for a web application: the temp directory is the servlet context attribute
	* javax.servlet.context.tempdir.
	*/
	public static void init(String cisDirectory, ServletContext context)
	{
		Object tempDir = (context == null) ? null : context.getAttribute("javax.servlet.context.tempdir");
		init(cisDirectory, null, (tempDir == null) ? null : tempDir.toString());
	}

	private static String normalize(String dir)
	{
		if (dir == null || dir.trim().length() == 0)
		{
			return null;
		}
		dir = dir.trim().replace('\\', '/');
		return dir.endsWith("/") ? dir : dir + "/";
	}

	public static boolean isInFileMode()
	{
		return s_cisDirectory != null || !s_initialised;
	}

	/** The web application root ending "/", or null in resource mode. */
	public static String getCISDirectoryName()
	{
		return s_cisDirectory;
	}

	public static void setWebAppContextPath(String webAppContextPath)
	{
		s_webAppContextPath = (webAppContextPath == null) ? "" : webAppContextPath;
	}

	/** The context path of the web application, e.g. "/cis" ("" for the root context). */
	public static String getWebAppContextPath()
	{
		return s_webAppContextPath;
	}

	public static String getConfigDirectoryWS()
	{
		return s_cisDirectory + "cis/config/";
	}

	public static String getConfigResourcePath()
	{
		return "/cis/config/";
	}

	/** Directory of the license key file. */
	public static String getLisenceKeyPath()
	{
		return getConfigDirectoryWS();
	}

	public static String getReadmePath()
	{
		return s_cisDirectory;
	}

	/** Configuration directory of a user interface component: &lt;cis&gt;/&lt;ui&gt;/cisconfig/. */
	public static String getCisconfigDirectoryName(String ui, boolean withSlash)
	{
		return withSlash(getApplicationDirectoryName(ui) + "cisconfig", withSlash);
	}

	public static String getStyleSheetDirectoryWS()
	{
		return s_cisDirectory + "cis/styles/";
	}

	/** Directory of style sheet variants not named "CIS...": the same as for CIS variants. */
	public static String getStyleSheetDirectoryNonCISWS()
	{
		return getStyleSheetDirectoryWS();
	}

	/** Style sheet directory of a user interface component: &lt;cis&gt;/&lt;ui&gt;/styles/. */
	public static String getStylesDirectoryName(String ui, boolean withSlash)
	{
		return withSlash(getApplicationDirectoryName(ui) + "styles", withSlash);
	}

	/** Application directory, ending "/" (the routed directory for routed applications). */
	public static String getApplicationDirectoryName(String application)
	{
		String routed = (String)s_routedApplicationDirectories.get(application);
		if (routed != null)
		{
			return routed;
		}
		return getUnroutedApplicationDirectoryName(application);
	}

	/** Application directory below the CIS directory, ending "/", also for routed applications. */
	public static String getUnroutedApplicationDirectoryName(String application)
	{
		return s_cisDirectory + application + "/";
	}

	public static String getApplicationResourcePath(String application)
	{
		return "/" + application + "/";
	}

	/** Directory of the generated pages of an application (the application directory). */
	public static String getWebDirectoryNameWS(String application)
	{
		return getApplicationDirectoryName(application);
	}

	/** Directory of the layouts of an application: &lt;application directory&gt;/xml/. */
	public static String getLayoutDirectoryName(String application, boolean withSlash)
	{
		return withSlash(getApplicationDirectoryName(application) + "xml", withSlash);
	}

	public static String getUnroutedLayoutDirectoryName(String application, boolean withSlash)
	{
		return withSlash(getUnroutedApplicationDirectoryName(application) + "xml", withSlash);
	}

	public static String getLayoutResourcePath(String application)
	{
		return getApplicationResourcePath(application) + "xml/";
	}

	/** Directory of the literal files: &lt;application directory&gt;/multilanguage/&lt;lang&gt;/. */
	public static String getMultiLanguageDirectoryWS(String application)
	{
		return getApplicationDirectoryName(application) + "multilanguage/";
	}

	public static String getMultiLanguageResourcePath(String application)
	{
		return getApplicationResourcePath(application) + "multilanguage/";
	}

	/** Temporary directory of the web application, ending "/". */
	public static String getWebappTempDirectoryName()
	{
		if (s_tempDirectory != null)
		{
			return s_tempDirectory;
		}
		return normalize(System.getProperty("java.io.tmpdir"));
	}

	/** Directory for files written for the user: the user directory, else the temp directory. */
	public static String getTempDirectoryName()
	{
		return (s_userDirectory != null) ? s_userDirectory : getWebappTempDirectoryName();
	}

	/** Directory of the server log files and other logs, ending "/". */
	public static String getLogDirectoryName()
	{
		return getWebappTempDirectoryName() + "serverlog/";
	}

	/**
	* Sets the applications whose files lie outside the CIS directory: application name =&gt; root
	* directory (ending "/").
	*/
	public static void setRoutedApplicationDirectories(Map routedApplicationDirectories)
	{
		s_routedApplicationDirectories = (routedApplicationDirectories == null) ? new HashMap() : new HashMap(routedApplicationDirectories);
	}

	public static boolean isRoutedApplication(String application)
	{
		return application != null && s_routedApplicationDirectories.containsKey(application);
	}

	public static boolean hasRoutedApplications()
	{
		return !s_routedApplicationDirectories.isEmpty();
	}

	private static String withSlash(String dir, boolean withSlash)
	{
		return withSlash ? dir + "/" : dir;
	}
}
