package com.zallador.cis.server;

import com.zallador.cis.server.util.WebResourceReader;
import com.zallador.cis.util.PropertyValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Reads the access file that the generator writes for each page,
 * &lt;application directory&gt;/accesspath/&lt;page&gt;.access, and answers from it which object and
 * array properties the page may read (lines P==&gt;path and O==&gt;objectpath, array indices left
 * out), its text ids (T==&gt;), preset property values (V==&gt;name=value), page name (N==&gt;),
 * adapter class (J==&gt;) and page features (F==&gt;). Dynamic pages carry the same lines in
 * their DPMDynamicPageInfo. Files are read once; refresh() forgets what was read.
 */
public class CheckAccessPath
{
	/** Object properties of the Adapter class itself, which every page may read. */
	private static final String[] ADAPTER_OBJECT_PROPERTIES =
			{
					"cISAddons", "frameMessages", "cISContextMenuItems", "cISObjects1", "nextPagePopupCommands", "bmobilehelp"
			};

	private static CheckAccessPath s_instance = new CheckAccessPath();

	private Hashtable m_pages = new Hashtable();   // application + "/" + page => AccessInfo

	/** The lines of one access file. */
	static class AccessInfo
	{
		HashSet   m_paths = new HashSet();
		ArrayList m_textIds = new ArrayList();
		ArrayList m_presets = new ArrayList();
		String    m_pageName;
		String    m_javaClassName;
		String    m_pageFeatures;

		AccessInfo(String[] lines)
		{
			for (int i = 0; lines != null && i < lines.length; i++)
			{
				String line = lines[i].trim();
				int pos = line.indexOf("==>");
				if (pos <= 0)
				{
					continue;
				}
				String type = line.substring(0, pos);
				String value = line.substring(pos + 3);
				if (type.equals("P") || type.equals("O"))
				{
					m_paths.add(value);
				}
				else if (type.equals("T"))
				{
					m_textIds.add(value);
				}
				else if (type.equals("V"))
				{
					int eq = value.indexOf('=');
					if (eq > 0)
					{
						PropertyValue pv = new PropertyValue();
						pv.m_accessPath = value.substring(0, eq);
						pv.m_value = value.substring(eq + 1);
						m_presets.add(pv);
					}
				}
				else if (type.equals("N"))
				{
					m_pageName = value;
				}
				else if (type.equals("J"))
				{
					m_javaClassName = value;
				}
				else if (type.equals("F"))
				{
					m_pageFeatures = value;
				}
			}
		}

		boolean accepts(String path, Set extensions)
		{
			if (m_paths.contains(path) || (extensions != null && extensions.contains(path)))
			{
				return true;
			}
			String first = path;
			int dot = path.indexOf('.');
			if (dot > 0)
			{
				first = path.substring(0, dot);
			}
			for (int i = 0; i < ADAPTER_OBJECT_PROPERTIES.length; i++)
			{
				if (ADAPTER_OBJECT_PROPERTIES[i].equals(first))
				{
					return true;
				}
			}
			return false;
		}
	}

	public static CheckAccessPath getInstance()
	{
		return s_instance;
	}

	/** Forgets all access files read so far, so they are read again. */
	public void refresh()
	{
		m_pages.clear();
	}

	private AccessInfo findAccessInfo(String application, String page)
	{
		if (application == null || page == null)
		{
			return new AccessInfo(null);
		}
		String key = application + "/" + page;
		AccessInfo info = (AccessInfo)m_pages.get(key);
		if (info == null)
		{
			String[] lines = readAccessFile(application, page);
			info = new AccessInfo(lines);
			// a page without access file is looked for again next time
			if (lines != null)
			{
				m_pages.put(key, info);
			}
		}
		return info;
	}

	private String[] readAccessFile(String application, String page)
	{
		try
		{
			if (Params.isInFileMode())
			{
				File file = new File(Params.getApplicationDirectoryName(application) + "accesspath/" + page + ".access");
				if (!file.isFile())
				{
					return null;
				}
				List lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
				return (String[])lines.toArray(new String[lines.size()]);
			}
			String[] lines = WebResourceReader.readTextFileIntoStrings(
				Params.getApplicationResourcePath(application) + "accesspath/" + page + ".access", false);
			return (lines.length == 0) ? null : lines;
		}
		catch (Throwable t)
		{
			ServerLog.append("W", "CheckAccessPath: could not read access file of page " + application + "/" + page + ": " + t);
			return null;
		}
	}

	private AccessInfo findDynamicAccessInfo(String dynamicPageName, InteractionSession session)
	{
		DPMDynamicPageInfo dpi = (session == null || dynamicPageName == null) ? null : session.getDynamicPageInfo(dynamicPageName);
		return new AccessInfo(dpi == null ? null : dpi.accessPaths);
	}

	/**
	* Tells whether the page may read the object or array property with the given access path
	* (names separated by '.', without array indices).
	*/
	public boolean checkAccessPath(String application, String page, String accessPath, ClassLoader loader, Set extensions)
	{
		return findAccessInfo(application, page).accepts(accessPath, extensions);
	}

	public boolean checkAccessPath(String dynamicPageName, String accessPath, InteractionSession session, Set extensions)
	{
		return findDynamicAccessInfo(dynamicPageName, session).accepts(accessPath, extensions);
	}

	public PropertyValue[] findPresetPropertyValues(String application, String page)
	{
		ArrayList presets = findAccessInfo(application, page).m_presets;
		return (PropertyValue[])presets.toArray(new PropertyValue[presets.size()]);
	}

	/** The adapter class of the page, or null. */
	public String findJavaClassName(String application, String page)
	{
		return findAccessInfo(application, page).m_javaClassName;
	}

	/** The page name (used e.g. for its literal file), or null. */
	public String findPageName(String application, String page)
	{
		return findAccessInfo(application, page).m_pageName;
	}

	public String findPageFeatures(String application, String page)
	{
		return findAccessInfo(application, page).m_pageFeatures;
	}

	public String[] findAccessedTextIds(String application, String page)
	{
		ArrayList ids = findAccessInfo(application, page).m_textIds;
		return (String[])ids.toArray(new String[ids.size()]);
	}

	public String[] findAccessedTextIds(InteractionSession session, String dynamicPageName)
	{
		ArrayList ids = findDynamicAccessInfo(dynamicPageName, session).m_textIds;
		return (String[])ids.toArray(new String[ids.size()]);
	}

	/** Reads the lines of a dynamic page's access paths (see DPMDynamicPageInfo). */
	static PropertyValue[] findPresetPropertyValues(String[] accessPaths)
	{
		ArrayList presets = new AccessInfo(accessPaths).m_presets;
		return (PropertyValue[])presets.toArray(new PropertyValue[presets.size()]);
	}

	static String findPageFeatures(String[] accessPaths)
	{
		return new AccessInfo(accessPaths).m_pageFeatures;
	}
}
