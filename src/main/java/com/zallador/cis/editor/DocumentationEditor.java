package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.multilanguage.MLManagerFactory;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.GRIDCollection;

import java.util.Vector;

/**
 * Popup to edit the control wizard documentation of one tag in the session language: the tag
 * description and the description of each range. The texts are literals of the tag's project and
 * multi-language file (ControlWizard); onSave writes them into
 * &lt;project&gt;/multilanguage/&lt;language&gt;/&lt;file&gt;.csv ("id;text" lines).
 */
public class DocumentationEditor extends Adapter {
	/** One editable text. */
	public class TextLine {
		String m_id;
		String m_label;
		String m_text;
		String m_originalText;

		public String getId() { return m_id; }
		public String getLabel() { return m_label; }
		public String getText() { return m_text; }
		public void setText(String value) { m_text = value; }
	}

	String         m_tag;
	String         m_project;
	String         m_multilanguageFile;
	GRIDCollection m_lines = new GRIDCollection();

	/** Reads the texts of the tag. */
	public void init(String tag) {
		m_tag = tag;
		ControlWizard wizard = ControlWizard.getInstance();
		m_project = wizard.getTagProject(tag);
		m_multilanguageFile = wizard.getTagMultilanguageFile(tag);
		m_lines.clear();
		collectLines(wizard, tag);
	}

	/** Adds the lines of the texts edited by this popup: tag and range descriptions. */
	void collectLines(ControlWizard wizard, String tag) {
		addLine(wizard.getTagDescriptionID(tag), tag);
		String[] ranges = wizard.getTagRanges(tag);
		for (int i = 0; ranges != null && i < ranges.length; i++)
			addLine(wizard.getRangeDescriptionId(tag, ranges[i]), tag + " / " + ranges[i]);
	}

	void addLine(String id, String label) {
		if (id == null || id.length() == 0)
			return;
		TextLine line = new TextLine();
		line.m_id = id;
		line.m_label = label;
		line.m_text = replaceLiteralFromProject(m_project, m_multilanguageFile, id);
		line.m_originalText = line.m_text;
		m_lines.add(line);
	}

	/** URL of the popup page. */
	public String createURL() {
		return "com.zallador.cis.editor.documentationeditor.html";
	}

	public String getTag() { return m_tag; }

	public GRIDCollection getLines() { return m_lines; }

	/** Writes the changed texts into the literal file and closes the popup. */
	public void onSave() {
		String fileName = Params.getMultiLanguageDirectoryWS(m_project) + getLanguage() + "/" + m_multilanguageFile + ".csv";
		String[] existing = FileManager.checkIfFileExists(fileName) ? FileManager.readTextFileIntoStrings(fileName, false) : new String[0];
		Vector lines = new Vector();
		for (int i = 0; i < existing.length; i++)
			lines.add(existing[i]);
		boolean changed = false;
		for (int i = 0; i < m_lines.size(); i++) {
			TextLine tl = (TextLine) m_lines.get(i);
			String text = tl.m_text == null ? "" : tl.m_text;
			if (text.equals(tl.m_originalText))
				continue;
			changed = true;
			String newLine = CSVManager.encodeString(new String[] { tl.m_id, text });
			boolean replaced = false;
			for (int l = 0; l < lines.size(); l++) {
				String[] fields = CSVManager.decodeString((String) lines.get(l));
				if (fields.length > 0 && tl.m_id.equals(fields[0])) {
					lines.set(l, newLine);
					replaced = true;
				}
			}
			if (!replaced)
				lines.add(newLine);
			tl.m_originalText = text;
		}
		if (changed) {
			FileManager.ensureThatDirectoryExists(fileName.substring(0, fileName.lastIndexOf('/')));
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			FileManager.writeStringsIntoTextFile(fileName, result);
			MLManagerFactory.getMLManager().refreshBuffers();
		}
		closePage();
	}

	public void onCancel() {
		closePage();
	}
}
