package com.zallador.cis.editor;

import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * Finds the editor configuration extensions of the projects: the file cisconfig/editor.xml of
 * every project (application directory). In file mode the result holds disk paths, otherwise
 * resource paths of the servlet context.
 */
public class EditorExtensionAccessUtil {
	public final static String EXTENSION_FILE = "cisconfig/editor.xml";

	/** Names of all editor extension files, in project name order. */
	public static String[] readEditorExtensionFileNames() throws Exception {
		Vector result = new Vector();
		if (Params.isInFileMode()) {
			File[] dirs = new File(Params.getCISDirectoryName()).listFiles(File::isDirectory);
			if (dirs != null) {
				Arrays.sort(dirs);
				for (int i = 0; i < dirs.length; i++) {
					File f = new File(dirs[i], EXTENSION_FILE);
					if (f.isFile())
						result.add(f.getPath());
				}
			}
		} else {
			ServletContext scon = InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext();
			Set paths = scon == null ? null : scon.getResourcePaths("/");
			if (paths != null) {
				Iterator iter = new TreeSet(paths).iterator();
				while (iter.hasNext()) {
					String dir = (String) iter.next();
					if (!dir.endsWith("/"))
						continue;
					String resource = dir + EXTENSION_FILE;
					if (scon.getResource(resource) != null)
						result.add(resource);
				}
			}
		}
		String[] names = new String[result.size()];
		result.copyInto(names);
		return names;
	}
}
