package com.zallador.cis.server;

/**
 * Log levels understood by {@link ServerLog}: "E" error, "W" warning, "I" info, "D" debug.
 */
public interface IServerLogConstants
{
	public static final String LOG_ERROR   = "E";
	public static final String LOG_WARNING = "W";
	public static final String LOG_INFO    = "I";
	public static final String LOG_DEBUG   = "D";
}
