package com.zallador.cis.server;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import com.zallador.cis.util.StringMgmt;

/**
 * The part of the connector that does not depend on the transport: starts the framework once
 * (parameters, configuration, the one XMLProcessor with its session manager) and keeps the servlet
 * configuration that the start handlers of startapps.xml receive.
 */
public abstract class ConnectorAbstraction
{
	private static ServletConfig s_servletConfig;
	private static XMLProcessor  s_xmlProcessor;

	public static ServletConfig getServletConfig()
	{
		return s_servletConfig;
	}

	/**
	* Starts the framework for the web application of the given configuration. The CIS directory is
	* the web application root; without a real path the configuration is read as resources.
	*/
	static synchronized XMLProcessor startUp(ServletConfig in_config) throws Exception
	{
		s_servletConfig = in_config;
		ServletContext context = in_config.getServletContext();
		Connector.s_servletContext = context;
		String root = context.getRealPath("/");
		if (root != null && !root.endsWith("/") && !root.endsWith("\\"))
			root = root + "/";
		Params.init(root, context);
		Params.setWebAppContextPath(context.getContextPath());
		if (root != null)
			Params.setRoutedApplicationDirectories(readRoutedApplications(root));
		CISConfig.initSingleton();
		CISVersion.initSingleton();
		s_xmlProcessor = new XMLProcessor();
		s_xmlProcessor.setServletContext(context);
		return s_xmlProcessor;
	}

	/**
	* The routed applications: every application directory whose fileaccessrouter2.xml names a
	* rootdirectory (REALPATH stands for the CIS directory) =&gt; that directory, ending "/".
	*/
	private static Map readRoutedApplications(String root)
	{
		Map routed = new HashMap();
		File[] dirs = new File(root).listFiles(File::isDirectory);
		for (int i = 0; dirs != null && i < dirs.length; i++)
		{
			FileAccessRouter2XML router = new FileAccessRouter2XML(new File(dirs[i], "fileaccessrouter2.xml").getPath());
			router.loadFile();
			String dir = router.getRootdirectory();
			if (dir == null)
				continue;
			dir = StringMgmt.replaceInString("//", "/", StringMgmt.replaceInString("REALPATH", root, dir));
			routed.put(dirs[i].getName(), dir.endsWith("/") ? dir : dir + "/");
			ServerLog.append("I", "ConnectorAbstraction: application " + dirs[i].getName() + " is routed to " + dir);
		}
		return routed;
	}

	static synchronized void shutDown()
	{
		if (InteractionSessionMgr.s_singleton != null)
			InteractionSessionMgr.s_singleton.destroy();
		CISConfig.destroy();
		ServerLog.writeToFile();
		s_xmlProcessor = null;
	}
}
