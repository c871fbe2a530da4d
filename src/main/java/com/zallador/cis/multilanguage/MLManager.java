package com.zallador.cis.multilanguage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.WebResourceReader;

/**
 * Default multi-language manager. The texts of an application are kept in the files
 * &lt;application&gt;/multilanguage/&lt;language&gt;/&lt;name&gt;.csv, one "textid;text" line per
 * text (written by the literal assistant and the literal translator; a text containing ';' is
 * either quoted as in CSV or simply the rest of the line). Files are read once and
 * buffered until refreshBuffers() is called. A missing file or text gives the text id.
 */
public class MLManager implements IMLManager {
	private final Map<String, Map<String, String>> m_buffers = new ConcurrentHashMap<String, Map<String, String>>();

	public String getString(String language, String application, String name, String entry) {
		String text = findTexts(language, application, name).get(entry);
		return (text != null) ? text : entry;
	}

	public String getString(String language, String application, String name, String entry, String[] parameters) {
		String text = getString(language, application, name, entry);
		if (parameters != null) {
			// replace from the highest number on, so $1 does not hit the start of $10
			for (int i = parameters.length; i >= 1; i--)
				text = text.replace("$" + i, parameters[i - 1] == null ? "" : parameters[i - 1]);
		}
		return text;
	}

	public boolean checkIfExists(String language, String application, String name, String entry) {
		return findTexts(language, application, name).containsKey(entry);
	}

	public String[] getApplicationStrings(String language, String application, String pageBaseName, String[] textIds) {
		Map<String, String> texts = findTexts(language, application, pageBaseName);
		String[] result = new String[textIds.length];
		for (int i = 0; i < textIds.length; i++) {
			String text = texts.get(textIds[i]);
			result[i] = (text != null) ? text : textIds[i];
		}
		return result;
	}

	public void refreshBuffers() {
		m_buffers.clear();
	}

	private Map<String, String> findTexts(String language, String application, String name) {
		String key = language + "/" + application + "/" + name;
		Map<String, String> texts = m_buffers.get(key);
		if (texts == null) {
			texts = readTexts(language, application, name);
			m_buffers.put(key, texts);
		}
		return texts;
	}

	private Map<String, String> readTexts(String language, String application, String name) {
		Map<String, String> texts = new HashMap<String, String>();
		if (language == null || application == null || name == null
			|| (language + application + name).indexOf("..") >= 0 || language.indexOf('/') >= 0)
			return texts;
		String[] lines;
		if (Params.isInFileMode())
			lines = FileManager.readTextFileIntoStrings(Params.getMultiLanguageDirectoryWS(application) + language + "/" + name + ".csv", false);
		else
			lines = WebResourceReader.readTextFileIntoStrings(Params.getMultiLanguageResourcePath(application) + language + "/" + name + ".csv", false);
		for (int i = 0; i < lines.length; i++) {
			String[] fields = CSVManager.decodeString(lines[i]);
			if (fields.length == 0 || fields[0] == null || fields[0].length() == 0)
				continue;
			String text = (fields.length > 1 && fields[1] != null) ? fields[1] : "";
			// an unquoted text may contain ';' itself: it is the rest of the line
			int separator = lines[i].indexOf(';');
			if (fields.length > 2 && !fields[0].startsWith("\"") && !lines[i].startsWith("\"", separator + 1))
				text = lines[i].substring(separator + 1);
			// the first line of a text id counts
			if (!texts.containsKey(fields[0]))
				texts.put(fields[0], text);
		}
		return texts;
	}
}
