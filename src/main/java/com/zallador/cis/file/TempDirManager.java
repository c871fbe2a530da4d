package com.zallador.cis.file;

import java.io.File;

import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.WebResourceReader;

/**
 * Makes web resources available as files when the web application does not run from the file
 * system (resource mode): the resource is copied into the temporary directory of the web
 * application, and the file name is returned for libraries that need a file.
 */
public class TempDirManager {
	/**
	 * Copies the web resource (path within the web application, e.g.
	 * "/cis/config/cisfopconfig.xml") into the temporary directory, below the same relative path,
	 * and returns the absolute file name; null if the resource cannot be read.
	 */
	public static String accessWebResource(String resourcePath) {
		try {
			byte[] content = WebResourceReader.readFileIntoByteArray(resourcePath);
			if (content == null)
				return null;
			String relative = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
			if (relative.indexOf("..") >= 0)
				return null;
			String fileName = Params.getWebappTempDirectoryName() + "webresources/" + relative;
			new File(fileName).getParentFile().mkdirs();
			FileManager.writeFileIntoByteArray(fileName, content, true);
			return fileName;
		} catch (Throwable t) {
			ServerLog.append("W", "TempDirManager.accessWebResource(): cannot access " + resourcePath + ": " + t);
			return null;
		}
	}
}
