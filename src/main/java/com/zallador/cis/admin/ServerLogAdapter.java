package com.zallador.cis.admin;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page adapter of the server log viewer: shows a server log file of the log directory (after
 * writing the lines still held in memory), optionally only the lines containing a search string,
 * in file order or, with search direction "up", newest line first. seconds is the refresh interval
 * the page uses (0 = no automatic refresh).
 */
public class ServerLogAdapter extends Adapter {

	public static final String DIRECTION_UP = "up";
	public static final String DIRECTION_DOWN = "down";

	private String m_title;
	private String m_directoryName;
	private String m_fileName;
	private String m_searchString;
	private String m_searchDirection = DIRECTION_DOWN;
	private int m_seconds;
	private String m_logText;

	/**
	 * Shows the newest server log file of the log directory.
	 */
	@Override
	public void init() {
		super.init();
		m_title = "Server Log";
		m_directoryName = Params.getLogDirectoryName();
		ServerLog.writeToFile();
		m_fileName = null;
		for (File f : ServerLog.listServerLogs()) {
			// the file names end with the date (yyyyMMdd), so the greatest name is the newest file
			if (m_fileName == null || f.getName().compareTo(m_fileName) > 0) {
				m_fileName = f.getName();
			}
		}
		onRefresh();
	}

	/**
	 * Reads the file again into logText.
	 */
	public void onRefresh() {
		ServerLog.writeToFile();
		if (m_directoryName == null || m_fileName == null || m_fileName.length() == 0) {
			m_logText = "";
			return;
		}
		// only a file name is taken, the file is always looked for in the directory
		File file = new File(m_directoryName, new File(m_fileName).getName());
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			m_logText = "Cannot read " + file.getPath() + ": " + e;
			return;
		}
		List<String> shown = new ArrayList<String>();
		String search = (m_searchString == null) ? "" : m_searchString.toLowerCase();
		for (String line : lines) {
			if (search.length() == 0 || line.toLowerCase().contains(search)) {
				shown.add(line);
			}
		}
		if (DIRECTION_UP.equalsIgnoreCase(m_searchDirection)) {
			Collections.reverse(shown);
		}
		m_logText = String.join("\n", shown);
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public String getDirectoryName() {
		return m_directoryName;
	}

	public void setDirectoryName(String directoryName) {
		m_directoryName = directoryName;
	}

	public String getFileName() {
		return m_fileName;
	}

	public void setFileName(String fileName) {
		m_fileName = fileName;
	}

	public String getSearchString() {
		return m_searchString;
	}

	public void setSearchString(String searchString) {
		m_searchString = searchString;
	}

	/** "down" (file order) or "up" (newest line first). */
	public String getSearchDirection() {
		return m_searchDirection;
	}

	public void setSearchDirection(String searchDirection) {
		m_searchDirection = searchDirection;
	}

	public int getSeconds() {
		return m_seconds;
	}

	public void setSeconds(int seconds) {
		m_seconds = seconds;
	}

	public String getLogText() {
		return m_logText;
	}

	public void setLogText(String logText) {
		m_logText = logText;
	}
}
