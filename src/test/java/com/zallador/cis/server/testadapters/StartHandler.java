package com.zallador.cis.server.testadapters;

import javax.servlet.ServletConfig;

import com.zallador.cis.server.IServletInitHandler;

/** Start handler of the test project: records that startapps.xml started it. */
public class StartHandler implements IServletInitHandler
{
	public static volatile ServletConfig s_startedWith;

	public void init(ServletConfig config) { s_startedWith = config; }
	public void destroy() { }
}
