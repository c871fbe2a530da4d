/*
 * Lets a user view and edit a layout's literal translations in up to two languages side by side,
 * then save the first language back as a CSV file. Choosing a project sets the base multi-language
 * directory, and choosing a layout file derives the translation file name. load merges language-1
 * entries, the text IDs the layout uses, and language-2 entries into m_lines, sorted by text ID,
 * then switches the header status to DISPLAY so a second load is refused. save writes only text
 * IDs and language-1 texts. m_changed is set by newTextId and removeTextIds and cleared by load
 * and save, and endProcess checks it to decide whether to ask before closing.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.multilanguage.IMLManager;
import com.zallador.cis.multilanguage.MLManagerFactory;
import com.zallador.cis.popups.PopupYesNoModel;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.CheckAccessPath;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.VectorUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Edits the literal translation files of a layout in up to two languages.
 */
public class TranslateAdapter extends Adapter {
	/**
	 * Application name passed to replaceLiteral for every message this adapter shows.
	 */
	final String ML_APP = "CIS_TOOLS";

	String EXTENSION = ".csv";

	/** Project name. */
	String m_project;

	/** Directory the multi-language files are in. */
	String m_directory = Params.getMultiLanguageDirectoryWS("HTMLBasedGUI");

	/** File name of selected HTML file. */
	String m_fileName;

	/** Translation file name. */
	String m_translationFileName;

	/**
	 * The language used when showing the lines. It must be a subdirectory of
	 * the m_directory.
	 */
	String m_language1;

	/**
	 * Optional second language; its texts fill text2 of each Line and are not written by save.
	 */
	String m_language2;

	/** EDIT/DISPLAY */
	String m_headerStatus = "EDIT";

	/** Collection containing lines. */
	GRIDCollection m_lines = new GRIDCollection();

	/** Flag whether it changed. */
	boolean m_changed = false;	

	/**
	 * Getter for Collection containing lines.
	 * @return values
	 */
	public GRIDCollection getLines()
	{
		return m_lines;
	}
	
	public String getHelpURL()
	{
		return "../HTMLBasedGUI/help/" + getLanguage() + "/literaltranslator.html"; 
	}

	/**
	 * Uses the default translation file.
	 */
	public void onUseDefault() {
		m_translationFileName = "default.csv";
	}
	
	public String getProject() {
		return m_project;
	}
	
	public void setProject(String p) {
		m_project = p;
		// A null or blank project falls back to the HTMLBasedGUI directory, the same value the
		// field starts with.
		if (m_project == null || m_project.trim().length() == 0)
			m_directory = Params.getMultiLanguageDirectoryWS("HTMLBasedGUI");
		else
			m_directory = Params.getMultiLanguageDirectoryWS(m_project);
	}
	
	public ValidValueLine[] findValidValuesForProject() {
		return ProjectManager.findValidProjects();
	}
	
	public String getDirectory() {
		return m_directory;
	}
	
	public String getFileName() {
		return m_fileName;
	}
	
	public void setFileName(String sFileName) {
		m_fileName = sFileName;
		// Keeps the translation file name in step with the chosen layout; a blank layout name
		// clears it.
		determineTranslationFileName();
	}
	
	public String getTranslationFileName() {
		return m_translationFileName;
	}
	
	/**
	 * Set the translation file name.
	 */
	public void setTranslationFileName(String translationFileName) {
		m_translationFileName = translationFileName;
	}
	
	public ValidValueLine[] findValidValuesForFileName() {
		if (m_project == null)
			m_project = "";
		return ProjectManager.findValidLayouts(m_project);
	}

	public String getLanguage1() {
		return m_language1;
	}

	public void setLanguage1(String language1) {
		m_language1 = language1;
	}

	public String getLanguage2() {
		return m_language2;
	}

	public void setLanguage2(String language2) {
		m_language2 = language2;
	}

	/** Getter for EDIT/DISPLAY */
	public String getHeaderStatus() {
		return m_headerStatus;
	}

	/** 
	 * Loads the literals of both languages and the text IDs used by the layout.
	 */
	public void load() {
		// DISPLAY is set only by a successful load, so a second load is refused instead of
		// replacing the grid contents.
		if (m_headerStatus.equals("DISPLAY")) {
			outputMessage("S", replaceLiteral(ML_APP,
					"lt.alreadyloaded"));
			return;
		}
		if (m_translationFileName == null || m_translationFileName.trim().length() == 0) {
			outputMessage(MT_ERROR, 
					replaceLiteral(ML_APP,	"lt.pleasespec"));
			return;
		}
		if (m_language1 == null || m_language1.trim().length() == 0) {
			outputMessage(MT_ERROR, 
					replaceLiteral(ML_APP, "lt.pleasespeclanguage"));
			return;
		}
		// The parts are joined by plain concatenation, e.g. directory "ml/", language "en" and
		// file "page.csv" give "ml/en/page.csv".
		String lang1FileName = m_directory + m_language1 + "/" + m_translationFileName;
		// A language or file name containing ".." could resolve outside m_directory; such paths
		// are refused with the same message as a missing file name.
		if (!isInsideDirectory(lang1FileName)) {
			outputMessage(MT_ERROR, 
					replaceLiteral(ML_APP,	"lt.pleasespec"));
			return;
		}
		String lang2FileName = null;
		if (m_language2 != null && m_language2.trim().length() != 0) {
			lang2FileName = m_directory + m_language2 + "/" + m_translationFileName;
			if (!isInsideDirectory(lang2FileName)) {
				outputMessage(MT_ERROR, 
						replaceLiteral(ML_APP,	"lt.pleasespec"));
				return;
			}
		}
		// Refreshed before findAccessedTextIds below, so the layout's text IDs are read from
		// current data.
		CheckAccessPath.getInstance().refresh();
		m_changed = false;
		String[] lang1Lines = FileManager.readTextFileIntoStrings(lang1FileName, false);
		String[] lang2Lines = new String[] {};
		if (lang2FileName != null)
			lang2Lines = FileManager.readTextFileIntoStrings(lang2FileName, false);
		HashSet textIds = new HashSet();
		m_lines.clear();
		for (int ii = 0; ii < lang1Lines.length; ii++) {
			String[] translationLine = CSVManager.decodeString(lang1Lines[ii]);
			// Only lines that decode to exactly two fields are kept; any other line is skipped
			// without a message.
			if (translationLine.length == 2) {
				m_lines.add(new Line(translationLine[0], translationLine[1], ""));
				textIds.add(translationLine[0]);
			}
		}
		// Text IDs the layout uses but language 1 lacks are appended with empty texts so they can
		// be translated; the set prevents adding an ID twice.
		String[] layoutTextIds = CheckAccessPath.getInstance().findAccessedTextIds(m_project, m_fileName);
		for (int ii = 0; ii < layoutTextIds.length; ii++) {
			if (textIds.contains(layoutTextIds[ii]) == false) {
				textIds.add(layoutTextIds[ii]);
				m_lines.add(new Line(layoutTextIds[ii], "", ""));
			}
		}
		// Each language-2 entry is matched by a linear search over m_lines. A repeated ID
		// overwrites text2 again, so the later entry wins, and an ID with no match becomes a new
		// row with empty text1.
		for (int ii = 0; ii < lang2Lines.length; ii++) {
			String[] translationLine = CSVManager.decodeString(lang2Lines[ii]);
			if (translationLine.length == 2) {
				boolean found = false;
				for (Iterator it = m_lines.iterator(); it.hasNext();) {
					Line line = (Line)it.next();
					if (line.getTextId().equals(translationLine[0])) {
						line.setText2(translationLine[1]);
						found = true;
						break;
					}
				}
				if (found == false)
					m_lines.add(new Line(translationLine[0], "", translationLine[1]));						
			}
		}
		sortLinesByTextId();
		m_headerStatus = "DISPLAY";
		outputMessage("S", replaceLiteral(ML_APP, "lt.loadedlit"));
	}

	public void save() {
		if (CISConfig.getInstance().getDemoMode()) {
			outputMessage(MT_ERROR, replaceLiteral(ML_APP, "lt.notavail"));
			return;
		}
		try {
			if (m_translationFileName == null || m_translationFileName.trim().length() == 0) {
				outputMessage(MT_ERROR, replaceLiteral(ML_APP, "lt.nofname"));
				return;
			}
			if (m_language1 == null || m_language1.trim().length() == 0) {
				outputMessage(MT_ERROR, replaceLiteral(ML_APP, "lt.nolanguage"));
				return;
			}
			String absoluteFilename = m_directory + m_language1 + "/" + m_translationFileName;
			if (!isInsideDirectory(absoluteFilename)) {
				outputMessage(MT_ERROR, replaceLiteral(ML_APP, "lt.nofname"));
				return;
			}
			// Sorting here also places rows added by newTextId in text ID order in the written
			// file.
			VectorUtil.sortVector(m_lines.getItemsVector(), "textId", true);
			String[] translationLines = new String[m_lines.size()];
			for (int ii = 0; ii < translationLines.length; ii++) {
				Line line = (Line)m_lines.get(ii);
				// Only the text ID and the language-1 text are encoded; text2 is not saved.
				translationLines[ii] = CSVManager.encodeString(new String[] {
					line.getTextId(), line.getText1()});
			}
			FileManager.writeStringsIntoTextFile(absoluteFilename, translationLines);
			outputMessage("S", replaceLiteral(ML_APP, "lt.savedunder", absoluteFilename));
			m_changed = false;
			// Refreshing the buffers lets the running application pick up the new literals; a null
			// manager is skipped.
			IMLManager mlManager = MLManagerFactory.getMLManager();
			if (mlManager != null)
				mlManager.refreshBuffers();
		} catch (Throwable ex) {
			outputMessage(MT_ERROR, ex.toString());
		}
	}

	public void newTextId() {
		// The empty row is shown through displayItem so the user can fill in its ID and text.
		m_changed = true;
		Line line = new Line("", "", "");
		m_lines.add(line);
		m_lines.displayItem(line);
	}
	
	public void removeTextIds() {
		m_changed = true;
		int removed = 0;
		// Walks backwards so removing index ii does not shift the rows not yet visited; the count
		// goes into the message.
		for (int ii = m_lines.size() - 1; ii >= 0; ii--) {
			Line line = (Line)m_lines.get(ii);
			if (line.getSelected()) {
				removed++;
				m_lines.remove(ii);
			}
		}
		outputMessage("S", replaceLiteral(ML_APP, "lt.removedtxtids", "" + removed));
	}

	/** 
	 * Asks for confirmation before ending when data was modified.
	 */
	public void endProcess() {
		// executeEndProcess runs only through the command passed to the popup; the other choice is
		// given null.
		if (m_changed) {
			PopupYesNoModel model = (PopupYesNoModel)findAdapter(PopupYesNoModel.class);
			model.init("You modified some data. Do you really want to exit?",
				new ICommand() {
					public void execute() { executeEndProcess(); }
				}, null);
			openPopup("/HTMLBasedGUI/popupyesno.html");
		}
		else {
			executeEndProcess();
		}
	}

	/** Really closes the session. */
	public void executeEndProcess() {
		// Closes without the confirmation check done in endProcess.
		super.endProcess();
	}

	/** Initializes the adapter and reads the help text. */
	public void init() {
		// Help text is read from the help directory for the current language; if reading fails, a
		// message naming the path is stored instead.
		InteractionSessionMgr.s_singleton.checkPackage(findSessionId());
		CheckAccessPath.getInstance().refresh();
		String directName = Params.getWebDirectoryNameWS("HTMLBasedGUI");
		try {
			m_htmlHelpText = FileManager.readTextFileIntoString(
								directName + "help/" + getLanguage() + "/literaltranslator.html");
		} catch (Throwable ex) {
			m_htmlHelpText = "Could not read file " + directName + "help/" + getLanguage() + "/literaltranslator.html";
		}
	}
	
	private void sortLinesByTextId() {
		VectorUtil.sortVector(m_lines.getItemsVector(), "textId", true);
	}

	/**
	 * Checks that the given file lies below the multi-language directory.
	 */
	private boolean isInsideDirectory(String fileName) {
		// Canonical paths resolve ".." segments before comparing. The separator is appended so
		// that, with base "/x/ml", a target "/x/mlother/a.csv" does not pass the prefix test.
		try {
			String base = new File(m_directory).getCanonicalPath();
			String target = new File(fileName).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return target.startsWith(base);
		} catch (IOException ex) {
			// A path that cannot be resolved counts as outside the directory.
			return false;
		}
	}

	/** 
	 * Determines the translation file name based on the file name.
	 */
	private void determineTranslationFileName() {
		if (m_fileName == null || m_fileName.trim().length() == 0) {
			m_translationFileName = null;
			return;
		}
		// The page name becomes the file base name, e.g. "login" gives "login.csv"; a null page
		// name gives "default.csv".
		m_translationFileName = CheckAccessPath.getInstance().findPageName(m_project, m_fileName);
		if (m_translationFileName == null)
			m_translationFileName = "default";
		m_translationFileName += ".csv";
		if (m_translationFileName == null)
			m_translationFileName = "default.csv";
	}

	String m_htmlHelpText;
	
	public String getHtmlHelpText()
	{
		return m_htmlHelpText;
	}

	/**
	 * One grid row: a text ID, its texts in both languages, and the selected flag that
	 * removeTextIds reads.
	 */
	public class Line {
		boolean m_selected;
		
		public Line(String textId, String text1, String text2) {
			m_textId = textId;
			m_text1 = text1;
			m_text2 = text2;
		}

		public void setSelected(boolean selected) {
			m_selected = selected;
		}

		public boolean getSelected() {
			return m_selected;
		}

		String m_text1;
		String m_text2;
		public void setText1(String text1) {
			m_text1 = text1;
		}
		public String getText1() {
			return m_text1;
		}
		public void setText2(String text2) {
			m_text2 = text2;
		}
		public String getText2() {
			return m_text2;
		}

		String m_textId;
		public String getTextId() {
			return m_textId;
		}
		public void setTextId(String textId) {
			m_textId = textId;
		}

		public void onOpenTextInPopup() {
			((TextPopupAdapter)findAdapter(TextPopupAdapter.class)).prepare(this, "text1", true);
			setPopupFeatures(-1, -1, 600, 350,"");
			setPopupTitle("Text Edit");
			openPopup("com.zallador.cis.editor.textpopup.html");
		}
		
		public boolean getIconVisible() {
			return true;
		}
		
	}
}
