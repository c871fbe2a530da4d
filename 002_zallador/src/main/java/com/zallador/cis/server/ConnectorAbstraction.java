package com.zallador.cis.server;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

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
      CISConfig.initSingleton();
      CISVersion.initSingleton();
      s_xmlProcessor = new XMLProcessor();
      s_xmlProcessor.setServletContext(context);
      return s_xmlProcessor;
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
