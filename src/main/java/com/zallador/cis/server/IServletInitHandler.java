package com.zallador.cis.server;

import javax.servlet.ServletConfig;

/**
 * Application start handler listed in startapps.xml: initialised when the session manager
 * starts, destroyed when it ends.
 */
public interface IServletInitHandler
{
	public void init(ServletConfig config);

	public void destroy();
}
