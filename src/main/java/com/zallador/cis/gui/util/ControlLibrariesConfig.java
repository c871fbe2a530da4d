package com.zallador.cis.gui.util;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.WebResourceReader;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The control libraries: which Java package holds the tag handlers of a tag prefix (e.g.
 * "bmobile" for "bmobile:button"). Read once from controllibraries.xml in the config directory
 * and from cisconfig/controllibraries.xml of every project:
 *
 * <pre>
 * &lt;controllibraries&gt;
 *   &lt;controllibrary prefix="bmobile" package="com.zallador.cis.bmobile.gui"/&gt;
 * &lt;/controllibraries&gt;
 * </pre>
 */
public class ControlLibrariesConfig {

	public static final String FILE_NAME = "controllibraries.xml";

	static ControlLibrariesConfig s_instance;

	/** lower case prefix to package, in the order read */
	Map m_packages = new LinkedHashMap();

	public static synchronized ControlLibrariesConfig getInstance() {
		if (s_instance == null) {
			ControlLibrariesConfig config = new ControlLibrariesConfig();
			config.load();
			s_instance = config;
		}
		return s_instance;
	}

	/**
	 * @param prefix the tag prefix in any case
	 * @return the package of the prefix's handlers, null if the prefix is not configured
	 */
	public String findPackageForPrefix(String prefix) {
		if (prefix == null)
			return null;
		return (String) m_packages.get(prefix.toLowerCase());
	}

	/**
	 * @return all configured prefixes (lower case)
	 */
	public String[] getAllPrefix() {
		return (String[]) m_packages.keySet().toArray(new String[m_packages.size()]);
	}

	void load() {
		List xmls = new ArrayList();
		try {
			if (Params.isInFileMode()) {
				addFile(xmls, Params.getConfigDirectoryWS() + FILE_NAME);
				String cisDir = Params.getCISDirectoryName();
				File[] projects = cisDir != null ? new File(cisDir).listFiles() : null;
				for (int i = 0; projects != null && i < projects.length; i++)
					if (projects[i].isDirectory())
						addFile(xmls, projects[i].getPath() + File.separator + "cisconfig" + File.separator + FILE_NAME);
			} else {
				ServletContext scon = InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext();
				try {
					xmls.add(WebResourceReader.readTextFileIntoStringWithLinebreak(scon, Params.getConfigResourcePath() + FILE_NAME));
				} catch (Throwable t) {
					// no central file
				}
				String[] projectXmls = WebResourceReader.findProjectControlLibrariesAsXML(scon);
				for (int i = 0; i < projectXmls.length; i++)
					xmls.add(projectXmls[i]);
			}
		} catch (Throwable t) {
			ServerLog.append("E", "ControlLibrariesConfig: could not read " + FILE_NAME);
			ServerLog.appendException(t);
		}
		for (int i = 0; i < xmls.size(); i++)
			parse((String) xmls.get(i));
	}

	private void addFile(List xmls, String fileName) {
		if (new File(fileName).exists())
			xmls.add(FileManager.readTextFileIntoString(fileName));
	}

	void parse(String xml) {
		if (xml == null || xml.trim().length() == 0)
			return;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml.trim())));
			NodeList libs = doc.getElementsByTagName("controllibrary");
			for (int i = 0; i < libs.getLength(); i++) {
				Element lib = (Element) libs.item(i);
				String prefix = lib.getAttribute("prefix");
				String pack = lib.getAttribute("package");
				if (prefix.length() > 0 && pack.length() > 0)
					m_packages.put(prefix.toLowerCase(), pack);
			}
		} catch (Throwable t) {
			ServerLog.append("E", "ControlLibrariesConfig: invalid " + FILE_NAME);
			ServerLog.appendException(t);
		}
	}
}
