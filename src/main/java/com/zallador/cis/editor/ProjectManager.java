package com.zallador.cis.editor;

import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.ValidValueLine;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Finds and creates the projects (application directories below the CIS directory) and their
 * layouts (XML files in the project's "xml" directory).
 */
public class ProjectManager {
	/** Names of all directories below the CIS directory, sorted. */
	public static String[] findProjects() {
		File[] dirs = new File(Params.getCISDirectoryName()).listFiles(File::isDirectory);
		if (dirs == null)
			return new String[0];
		String[] result = new String[dirs.length];
		for (int i = 0; i < dirs.length; i++)
			result[i] = dirs[i].getName();
		Arrays.sort(result);
		return result;
	}

	/** Projects that hold layouts (that have an "xml" layout directory), sorted. */
	public static String[] findAjaxDeveloperProjects() {
		String[] all = findProjects();
		Vector v = new Vector();
		for (int i = 0; i < all.length; i++) {
			if (new File(Params.getLayoutDirectoryName(all[i], false)).isDirectory())
				v.add(all[i]);
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	/** The layout projects as value help. */
	public static ValidValueLine[] findValidProjects() {
		String[] projects = findAjaxDeveloperProjects();
		ValidValueLine[] result = new ValidValueLine[projects.length];
		for (int i = 0; i < projects.length; i++)
			result[i] = new ValidValueLine(projects[i]);
		return result;
	}

	/** The layout files (*.xml) of a project as value help, sorted. */
	public static ValidValueLine[] findValidLayouts(String project) {
		File[] files = new File(Params.getLayoutDirectoryName(project, false))
			.listFiles(f -> f.isFile() && f.getName().toLowerCase().endsWith(".xml"));
		if (files == null)
			return new ValidValueLine[0];
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].getName();
		Arrays.sort(names);
		ValidValueLine[] result = new ValidValueLine[names.length];
		for (int i = 0; i < names.length; i++)
			result[i] = new ValidValueLine(names[i]);
		return result;
	}

	/** Creates the directories of a new project: application, layout and multi-language directory. */
	public static void createProjectDirectories(String project) {
		new File(Params.getApplicationDirectoryName(project)).mkdirs();
		new File(Params.getLayoutDirectoryName(project, false)).mkdirs();
		new File(Params.getMultiLanguageDirectoryWS(project)).mkdirs();
	}

	/**
	 * Renames a layout of a project: the XML file layoutPath (relative to the layout directory)
	 * gets the name newName, and the page generated from it (same name with ".html" in the
	 * project's web directory) is renamed alike if it exists.
	 */
	public static void renameXMLHTMLLayout(String project, String layoutPath, String newName) {
		File oldXml = new File(Params.getLayoutDirectoryName(project, true) + layoutPath);
		File newXml = new File(oldXml.getParentFile(), newName);
		if (oldXml.exists() && (newXml.exists() || !oldXml.renameTo(newXml)))
			return;
		File oldHtml = new File(Params.getWebDirectoryNameWS(project) + htmlName(oldXml.getName()));
		File newHtml = new File(Params.getWebDirectoryNameWS(project) + htmlName(newName));
		if (oldHtml.exists() && !newHtml.exists())
			oldHtml.renameTo(newHtml);
	}

	static String htmlName(String xmlName) {
		String base = xmlName.toLowerCase().endsWith(".xml") ? xmlName.substring(0, xmlName.length() - 4) : xmlName;
		return base + ".html";
	}
}
