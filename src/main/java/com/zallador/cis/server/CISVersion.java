package com.zallador.cis.server;

/**
 * The version of the framework. It is part of the names of the central script files
 * (e.g. SCP&lt;version&gt;.js), so changed scripts are not taken from browser caches. Taken from
 * the implementation version of the package when the classes come from a jar with manifest.
 */
public class CISVersion
{
	private static final String DEFAULT_VERSION = "1";

	private static CISVersion s_instance;

	private String m_version;

	private CISVersion()
	{
		String version = CISVersion.class.getPackage() == null ? null : CISVersion.class.getPackage().getImplementationVersion();
		m_version = (version == null || version.trim().length() == 0) ? DEFAULT_VERSION : version.trim();
	}

	public static synchronized void initSingleton()
	{
		if (s_instance == null)
		{
			s_instance = new CISVersion();
		}
	}

	public static CISVersion getInstance()
	{
		initSingleton();
		return s_instance;
	}

	public String getVersion()
	{
		return m_version;
	}
}
