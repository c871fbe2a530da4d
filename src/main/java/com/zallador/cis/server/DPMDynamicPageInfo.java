package com.zallador.cis.server;

import com.zallador.cis.util.PropertyValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A dynamic page generated from a layout XML: the layout, the generated HTML, the HTML of its
 * JLIBS page, the generated SWT XML and its access path lines (see {@link CheckAccessPath}).
 * Cross-session and system-wide pages (names starting "com.zallador.cis.crosssession." or
 * "com.zallador.cis.system.") are saved beyond the session: in memory and, in file mode, as
 * &lt;name&gt;.dpm files in the dynamic page cache directory (cisconfig dynamicpagecachedirectory).
 */
public class DPMDynamicPageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String FILE_SUFFIX = ".dpm";
	private static final String JLIBS_SUFFIX = "_JLIBS";

	private static Hashtable s_savedPages = new Hashtable();

	public String   xml;
	public String   html;
	public String   htmlJLIBS;
	public String   generatedXML;
	public String[] accessPaths;
	public String   applicationProject;

	public PropertyValue[] findPresetPropertyValues()
	{
		return CheckAccessPath.findPresetPropertyValues(accessPaths);
	}

	public String findPageFeatures()
	{
		return CheckAccessPath.findPageFeatures(accessPaths);
	}

	/** Saves this page beyond the session under the given (prefixed) name. */
	public void save(String name)
	{
		s_savedPages.put(name, this);
		File file = findFile(name);
		if (file == null)
		{
			return;
		}
		try
		{
			file.getParentFile().mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
			{
				out.writeObject(this);
			}
		}
		catch (IOException e)
		{
			ServerLog.append("W", "DPMDynamicPageInfo.save(): could not write " + file + ": " + e);
		}
	}

	/** Returns the saved page or null. */
	public static DPMDynamicPageInfo load(String name)
	{
		DPMDynamicPageInfo info = (DPMDynamicPageInfo)s_savedPages.get(name);
		if (info != null)
		{
			return info;
		}
		File file = findFile(name);
		if (file == null || !file.isFile())
		{
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			info = (DPMDynamicPageInfo)in.readObject();
			s_savedPages.put(name, info);
			return info;
		}
		catch (Exception e)
		{
			ServerLog.append("W", "DPMDynamicPageInfo.load(): could not read " + file + ": " + e);
			return null;
		}
	}

	public static boolean containsDynamicPage(String name)
	{
		if (s_savedPages.containsKey(name))
		{
			return true;
		}
		File file = findFile(name);
		return file != null && file.isFile();
	}

	public static void removeDynamicPage(String name)
	{
		s_savedPages.remove(name);
		File file = findFile(name);
		if (file != null)
		{
			file.delete();
		}
	}

	/** Removes all saved pages. */
	public static void clear()
	{
		s_savedPages.clear();
		File dir = findDirectory();
		File[] files = (dir == null) ? null : dir.listFiles((d, n) -> n.endsWith(FILE_SUFFIX));
		for (int i = 0; files != null && i < files.length; i++)
		{
			files[i].delete();
		}
	}

	/**
	* Answers a request for a saved page: the HTML of the page, or for a name ending "_JLIBS"
	* the HTML of its JLIBS page; 404 if there is no such page.
	*/
	public static void fillResponse(HttpServletRequest request, HttpServletResponse response, String name) throws IOException
	{
		boolean jlibs = name.endsWith(JLIBS_SUFFIX);
		DPMDynamicPageInfo info = load(jlibs ? name.substring(0, name.length() - JLIBS_SUFFIX.length()) : name);
		String content = (info == null) ? null : (jlibs ? info.htmlJLIBS : info.html);
		if (content == null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No dynamic page " + name);
			return;
		}
		byte[] bytes = content.getBytes("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.setContentLength(bytes.length);
		OutputStream out = response.getOutputStream();
		out.write(bytes);
		out.flush();
	}

	private static File findDirectory()
	{
		if (!Params.isInFileMode() || CISConfig.getInstance() == null
			|| CISConfig.getInstance().getDynamicPageCacheDirectoryName() == null)
		{
			return null;
		}
		return new File(CISConfig.getInstance().getDynamicPageCacheDirectoryName());
	}

	private static File findFile(String name)
	{
		File dir = findDirectory();
		if (dir == null || name == null || !name.matches("[A-Za-z0-9._-]+") || name.contains(".."))
		{
			return null;
		}
		return new File(dir, name + FILE_SUFFIX);
	}
}
