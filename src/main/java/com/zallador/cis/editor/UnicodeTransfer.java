package com.zallador.cis.editor;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.TEXTGRIDCollection;
import com.zallador.cis.server.util.ValidValueLine;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * Check whether the files are UTF-8 already and optionally convert them to UTF-8
 */
public class UnicodeTransfer extends Adapter {

	/** Collection containing the lines. */
	TEXTGRIDCollection m_lines = new TEXTGRIDCollection();

    /** The name of the project to work on. */
    String m_projectName;

	/**
	 * Getter for Collection containing lines.
	 * @return values
	 */
	public TEXTGRIDCollection getLines()
	{
		return m_lines;
	}
	
    /** 
     * Getter for the name of the project to work on. */
    public String getProjectName() {
        return m_projectName;
    }

    /**
     * Setter for the name of the project to work on. */
    public void setProjectName(String projectName) {
        this.m_projectName = projectName;
    }
    
	/**
	 * Returns the valid projects for the project name selection.
	 */
	public ValidValueLine[] findValidValuesForProjectName() {
		return ProjectManager.findValidProjects();
	}

	/**
	 * Reads in the project's layout definitions and multi-language files and checks them
	 */
	public void onCheckUTF8() {
	    // A null or blank project leaves the grid as it was and only reports an error.
	    if (m_projectName != null && m_projectName.trim().length() != 0)
	    {
	        m_lines.clear();
	        int errors = 0;
	        // Header rows carry bold markup in the file name and no status, so they can never be
	        // converted.
	        LinesItem item = new LinesItem();
	        item.setAbsFileName("<b>" + replaceLiteral("CIS_TOOLS", "ut.layoutDefinitions") + "</b>");
	        m_lines.add(item);
	        String htmlDirectoryName = Params.getLayoutDirectoryName(m_projectName, true);
	        String[] htmlFileNames = FileManager.getFileNamesOfDiretory(htmlDirectoryName, "xml");
	        for (int ii = 0; ii < htmlFileNames.length; ii++) {
	            String absoluteFileName = htmlDirectoryName + htmlFileNames[ii];
	            String checkResult = checkFile(absoluteFileName);
	            item = new LinesItem();
	            item.setAbsFileName(absoluteFileName);
	            // An item is built for every file but only files that fail the check are listed.
	            if (checkResult != null) {
	                item.setUtf8OK("CRIT");
	                item.setDifference(checkResult);
	                errors++;
	                m_lines.add(item);
	            }
	        }
	        item = new LinesItem();
	        item.setAbsFileName("<b>" + replaceLiteral("CIS_TOOLS", "ut.multiLanguageFiles") + "</b>");
	        m_lines.add(item);
	        String mlDirectoryName = Params.getMultiLanguageDirectoryWS(m_projectName);
	        // Each subdirectory of the multi-language directory is taken as a language, and only
	        // its .csv files are checked.
	        String[] languageDirectories = FileManager.getDirectoryNamesOfDirectory(mlDirectoryName);
	        for (int ii = 0; ii < languageDirectories.length; ii++) {
	            String languageDirectory = mlDirectoryName +  languageDirectories[ii] + "/";
	            String[] csvFileNames = FileManager.getFileNamesOfDiretory(languageDirectory, "csv");
	            for (int kk = 0; kk < csvFileNames.length; kk++) {
	                String absoluteFileName = languageDirectory + csvFileNames[kk];
	                String checkResult = checkFile(absoluteFileName);
	                item = new LinesItem();
	                item.setAbsFileName(absoluteFileName);
	                if (checkResult != null) {
	                    item.setUtf8OK("CRIT");
	                    item.setDifference(checkResult);
	                    errors++;
	                    m_lines.add(item);
	                }
	            }
	        }
	        item = new LinesItem();
	        // Total row: its status column holds a label, not "CRIT", so selecting it converts
	        // nothing.
	        item.setAbsFileName("<b>" + replaceLiteral("CIS_TOOLS", "ut.numberOfCirticals", "" + errors)  + "</b>");
	        item.setUtf8OK("<b>" + replaceLiteral("CIS_TOOLS", "ut.total") + "</b>");
	        m_lines.add(item);
	    }
	    else
	    {
	        outputMessage(MT_ERROR, replaceLiteral("CIS_TOOLS", "ut.msg.inputProject"));	        
	    }
	}
	
	/** 
	 * Converts the files.
	 */
	public void onConvertSelected() {
	    for (Iterator it = m_lines.iterator(); it.hasNext();) {
            LinesItem item = (LinesItem)it.next();
            // Only selected rows marked critical are converted; header rows have a null status.
            if (item.getSelected() && item.getUtf8OK() != null && item.getUtf8OK().equalsIgnoreCase("crit")) {
                try {
                    convertFile(item.getAbsFileName());
                } catch (Throwable ex) {
                    outputMessage(MT_ERROR, ex.toString());
                    onCheckUTF8();
                    return;
                }                
            }
        }
	    // Rechecking drops converted files from the list, since they are now valid UTF-8.
	    onCheckUTF8();
	}

	public void init() {
        InteractionSessionMgr.s_singleton.checkPackage(findSessionId());
	}

	/**
	 * Generated method to notify the start of a data transfer.
	 */
	public void reactOnDataTransferStart() {
		super.reactOnDataTransferStart();
	}

	/**
	 * Generated method to notify the end of a data transfer.
	 */
	public void reactOnDataTransferEnd() {
		super.reactOnDataTransferEnd();
	}

	/**
	 * Generated method to notify the start of data collection on the server.
	 */
	public void reactOnDataCollectionStart() {
		super.reactOnDataCollectionStart();
	}

	/**
	 * Generated method to notify the end of data collection on the server.
	 */
	public void reactOnDataCollectionEnd() {
		super.reactOnDataCollectionEnd();
	}
	
	private String checkFile(String absoluteFileName) {
	    String textUTF8 = FileManager.readTextFileIntoStringUTF8(absoluteFileName);
	    String textDefEncoding = null;
	    try {
	        // On a read failure the comparison runs against "X", so the file is reported unless
	        // its UTF-8 text is exactly that.
	        textDefEncoding = FileManager.readTextFileIntoStringDEFENCODING(absoluteFileName);
	    } catch (Throwable ex) {
	        textDefEncoding = "X";
	    }
	    // Identical text under both decodings, as with pure ASCII, or bytes that are valid UTF-8
	    // mean no conversion is needed.
	    if (textUTF8.equals(textDefEncoding) || isValidUTF8(absoluteFileName))
	        return null;
	    int len = textUTF8.length();
	    if (textDefEncoding.length() < len)
	        len = textDefEncoding.length();
	    for (int ii = 0; ii < len; ii++) {
            char charUTF8 = textUTF8.charAt(ii);
            char charDefEncoding = textDefEncoding.charAt(ii);
            if (charUTF8 != charDefEncoding)
	            return charDefEncoding + " - " + charUTF8;
        }
	    return "Should not happen!";
	}

	private void convertFile(String absoluteFileName) {
        // Reads with the platform default encoding keeping line breaks and rewrites the same file
        // as UTF-8. A file that is valid UTF-8 by now, e.g. converted already, is left alone.
        if (isValidUTF8(absoluteFileName))
            return;
        String textDefEncoding = FileManager.readTextFileIntoStringWithLinebreakDEFENCODING(absoluteFileName);
        FileManager.writeStringIntoTextFileUTF8(absoluteFileName, textDefEncoding);
    }

	private static boolean isValidUTF8(String absoluteFileName) {
	    try {
	        Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(Files.readAllBytes(Paths.get(absoluteFileName))));
	        return true;
	    } catch (Exception ex) {
	        return false;
	    }
	}
	
    /** LinesItem for TEXTGRIDCollection. */
	public class LinesItem {
		String m_difference;
		public String getDifference() {
			return m_difference;
		}
		public void setDifference(String difference) {
			m_difference = difference;
		}
		String m_utf8OK;
		/**
		 * "CRIT" for a failing file, a bold label on the total row, null on header rows.
		 */
		public String getUtf8OK() {
			return m_utf8OK;
		}
		public void setUtf8OK(String utf8OK) {
			m_utf8OK = utf8OK;
		}
		String m_absFileName;
		public String getAbsFileName() {
			return m_absFileName;
		}
		public void setAbsFileName(String absFileName) {
			m_absFileName = absFileName;
		}
		boolean m_selected;
		public boolean getSelected() {
			return m_selected;
		}
		public void setSelected(boolean selected) {
			m_selected = selected;
		}
	}
	
}
