package com.zallador.cis.server;

import java.io.File;

/**
 * Called by the monitoring thread: when the application classes (&lt;application&gt;/appclasses/)
 * changed since the last check and the framework uses its own class loader, a new class loader is
 * created, so that new sessions run the changed classes.
 */
public class UIUpdateManager
{
	private static long s_lastModified = -1;

	public UIUpdateManager()
	{
	}

	public void deployUIUpdates()
	{
		if (!Params.isInFileMode() || InteractionSessionMgr.s_singleton == null
			|| CISConfig.getInstance() == null || !CISConfig.getInstance().getUseOwnClassLoader())
		{
			return;
		}
		long lastModified = 0;
		File[] apps = new File(Params.getCISDirectoryName()).listFiles(File::isDirectory);
		for (int i = 0; apps != null && i < apps.length; i++)
		{
			lastModified = Math.max(lastModified, findLastModified(new File(Params.getApplicationDirectoryName(apps[i].getName()) + "appclasses")));
		}
		synchronized (UIUpdateManager.class)
		{
			boolean changed = s_lastModified >= 0 && lastModified > s_lastModified;
			s_lastModified = Math.max(s_lastModified, lastModified);
			if (changed)
			{
				ServerLog.append("I", "UIUpdateManager.deployUIUpdates(): application classes changed, creating new class loader");
				InteractionSessionMgr.s_singleton.createNewClassLoader();
			}
		}
	}

	private static long findLastModified(File file)
	{
		if (!file.exists())
		{
			return 0;
		}
		long result = file.lastModified();
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			result = Math.max(result, findLastModified(children[i]));
		}
		return result;
	}
}
