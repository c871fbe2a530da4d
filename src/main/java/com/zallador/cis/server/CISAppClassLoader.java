package com.zallador.cis.server;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader of the application classes (&lt;application&gt;/appclasses/classes/ and
 * appclasses/lib/*.jar, plus cisconfig class path extensions) used for new sessions, so that
 * changed application classes can be loaded by a new loader without restart.
 */
public class CISAppClassLoader extends URLClassLoader
{
	public CISAppClassLoader(URL[] urls, ClassLoader parent)
	{
		super(urls, parent);
	}
}
