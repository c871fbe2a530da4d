/*
 * Edits one page's translation texts for a chosen language, stored as CSV lines of text id and
 * text, and can show a second language beside them for comparison. A protocol arrives through
 * onUpdateTextView and passes to updateTextView. That loads the page file into m_hFileContent,
 * m_vFileContent and m_lines when not yet loaded, reshapes the rows to the protocol's text ids,
 * and refills the comparison column. Row edits set m_changed, and save merges rows with file
 * content, writes the file and reloads it. onLanguageChange and save need m_lastProtocol, which
 * only updateTextView sets, so a protocol must be shown first.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.multilanguage.IMLManager;
import com.zallador.cis.multilanguage.MLManagerFactory;
import com.zallador.cis.popups.PopupYesNoModel;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CheckAccessPath;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.GRIDCOLHEADERInfo;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.OPTIONInfo;
import com.zallador.cis.server.util.ValidValueLine;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class for the ML plugin of CIS Editor (file based)
 */
public class EditorViewMultiLanguage6Adapter extends Adapter
{
  public final int ST_NOTEXISTS = 111;
  public final int ST_NOTEXT = 112;
  public final int ST_OK = 113;
  int m_counter = 0;

  /**
   * Gives each Line a distinct row id by post-incrementing the adapter-wide counter, so ids start
   * at 0 and grow for the lifetime of this adapter.
   */
  private int nextId()
  {
    return m_counter++;
  }

  /**
   * Minimum number of grid rows; loading and update pad with blank rows up to this count.
   */
  final int ROWCOUNT = 21;

  final String MLAPP  = "CIS_EDIT";
  String EXTENSION = ".csv";

  String m_project;

  String m_pagename;

  String m_language1;
  String m_language2;

  EditorModel6 m_editor6;

  /**
   * Text id to text as last read from the page file, plus texts of saved rows that update dropped
   * from the grid, so save can still write them.
   */
  Hashtable m_hFileContent = new Hashtable();
  /**
   * The page file's entries in file order; save uses it to keep that order when sorting is
   * disabled.
   */
  Vector m_vFileContent = new Vector();
  /**
   * Grid rows shown to the user: one per text id of the current protocol, then blank padding rows.
   */
  GRIDCollection m_lines = new GRIDCollection();

  String m_htmlHelpText;

  /**
   * Set by Line.setText1 and cleared by save or a discarded language change; it decides whether
   * save writes and whether a language change asks first.
   */
  boolean m_changed = false;
  /**
   * True once the page file for m_pagename has been read; clearing it makes the next
   * updateTextView reload from disk.
   */
  boolean m_loaded;
  /**
   * Set by outputMessage so that reactOnDataTransferEnd refreshes the parent once more after the
   * transfer.
   */
  private boolean m_outputMessageCalled;

  String m_fileContentAsString;
  /**
   * The protocol last shown; onLanguageChange and save reuse it to rebuild the view.
   */
  Protocol m_lastProtocol;
  OPTIONInfo[] m_languageOptions;
  String m_multilanguageDir;
  /**
   * When true, save keeps the file's existing line order instead of writing lines sorted by text
   * id.
   */
  boolean m_disableSort = false;
  boolean m_hide; //flag to control appearance of editor
  boolean m_show; //flag to control appearance of editor
  
  public boolean getDisableSort()
  {
    return m_disableSort;
  }

  public void setDisableSort(boolean disable)
  {
    m_disableSort = disable;
  }

  /**
   * Compares canonical paths, so ".." segments and links are resolved before the prefix test, and
   * any IOException counts as outside.
   */
  private static boolean isInsideDirectory(String sBaseDir, String sFileName)
  {
    try
    {
      String sBase = new File(sBaseDir).getCanonicalPath();
      String sFile = new File(sFileName).getCanonicalPath();
      // The separator is appended so a sibling with a shared prefix fails: with base "/ml",
      // "/ml/de/page.csv" passes the "/ml/" test but "/mlx/a.csv" does not.
      return sFile.startsWith(sBase.endsWith(File.separator) ? sBase : sBase + File.separator);
    }
    catch(IOException e)
    {
      return false;
    }
  }
  
  //---------------------------------------------------------------------------

  public void init() {
    // Refreshes the access path data before any file is read.
    CheckAccessPath.getInstance().refresh();

    try
    {
      // Loads the help page in the GUI language; on any failure the help text becomes an error
      // line naming the file instead.
      m_htmlHelpText = FileManager.readTextFileIntoString(Params.getWebDirectoryNameWS("HTMLBasedGUI") + "help/" + getLanguage() + "/literaltranslator.html");
    }
    catch(Throwable t)
    {
      m_htmlHelpText = "Could not read file " + Params.getWebDirectoryNameWS("HTMLBasedGUI") + "help/" + getLanguage() + "/literaltranslator.html";
    }

    // The edited language starts as the session language, and the editor starts in the show state.
    m_language1 = m_sessionContext.getLanguage();
    setShow(true);
  }

  public void reactOnDataTransferEnd() {
    // outputMessage already refreshed the parent, but a message given during a data transfer needs
    // one more refresh after it ends; the flag makes that happen only once.
    super.reactOnDataTransferEnd();
    if ( m_outputMessageCalled ) {
      refreshParent();
      m_outputMessageCalled = false;
    }
  }

  /**
   * Drops every page-specific value so the next protocol is treated as a fresh page and its file
   * is read again.
   */
  public void xmlLayoutChanged()
  {
    m_changed = false;
    m_loaded = false;
    m_pagename = null;
    m_language2 = null;
    m_lastProtocol = null;
    m_hFileContent.clear();
    m_vFileContent.clear();
    m_lines.clear();
    m_fileContentAsString = null;
    m_languageOptions = null;
    m_multilanguageDir = null;
  }

//---------------------------------------------------------------------------
//---------------------------------------------------------------------------

  public void onLanguageChange()
    throws PageNameNotSetException
  {
    // Each guard reports a message and returns without reloading, since a reload needs a page, a
    // language and a previously shown protocol.
    if(m_pagename == null || m_pagename.equals(""))
    {
      outputMessage( MT_ERROR, replaceLiteral(MLAPP, "errorAttrPagenameMissing") );
      return;
    }
    if(m_language1 == null || m_language1.equals(""))
    {
      outputMessage( MT_ERROR, replaceLiteral(MLAPP, "errorMissingLanguage2") );
      return;
    }

    if(m_lastProtocol == null)
    {
      outputMessage( MT_ERROR, replaceLiteral(MLAPP, "errorLiteralAssNotPreviewed") );
      return;
    }

    // Forces the page file to be read again from the new language's directory.
    m_loaded = false;

    updateTextView(m_lastProtocol);
  }

  public void onUpdateTextView( Protocol pj )
    throws PageNameNotSetException
  {
    // Stores the directory that save later builds its target path from, so save works only after
    // this method has run once.
    m_multilanguageDir = Params.getMultiLanguageDirectoryWS(m_project);
    // Each subdirectory of the multilanguage directory is a language; its name is both value and
    // label of an option, none preselected.
    File[ ] aFileLanguages = FileManager.getDirectoriesOfDirectory( m_multilanguageDir );

    m_languageOptions = new OPTIONInfo[aFileLanguages.length];

    for(int i=0; i<aFileLanguages.length; i++)
    {
      m_languageOptions[i] = new OPTIONInfo(aFileLanguages[i].getName(), aFileLanguages[i].getName(), false);
    }

    updateTextView(pj);
  }

  // ---------------------------------

  private void updateTextView(final Protocol pj)
    throws PageNameNotSetException
  {
    // A null protocol leaves the view as it is; a protocol without a page name is an error for the
    // caller.
    if(pj == null)
    {
      return;
    }
    String sPagename = pj.getPageName();

    if(sPagename == null || sPagename.trim().length() == 0)
    {
      throw new PageNameNotSetException();
    }
    
    //m_loaded should only be set to false, if the page has to change
    //checking the protocol with the Link-info of the xml-layout to get the info if the page has changed would be more safe
    if(m_loaded && !sPagename.equals(m_pagename))
    {
      m_loaded = false;
    }
    // Setting the page after the comparison above means a page switch clears m_loaded and triggers
    // a reload from disk.
    m_pagename = sPagename;

    if(!m_loaded)
    {
      loadTextIdsFromFile(m_project, m_language1, m_pagename);
    }

    // After the file rows exist, update shapes them to exactly the text ids this protocol uses.
    String[] asTextIds = pj.getTextIds();

    update(asTextIds);

    // The comparison column is refilled only when a second language has been chosen.
    if(m_language2 != null && !m_language2.equals(""))
    {
      onRefreshLanguage2();
    }

    // Stored last, so a failed load or update does not replace the previously shown protocol.
    m_lastProtocol = pj;
  }

  // --------------------------------------------------------------

  public void loadTextIdsFromFile(String sProject, String sLanguage, String sPagename)
    throws PageNameNotSetException
  {
    // Does nothing when already loaded apart from keeping m_loaded true, so repeated calls do not
    // discard unsaved edits.
    if(!m_loaded)
    {
      if( sPagename == null || sPagename.equals("") )
      {
        throw new PageNameNotSetException();
      }
      
      m_pagename = sPagename;

      CheckAccessPath.getInstance().refresh();

      sPagename = sPagename.trim();
      
      // All three views of the file are emptied first, so a missing or unreadable-to-this-code
      // file yields an empty page.
      m_hFileContent.clear();
      m_vFileContent.clear();
      m_lines.clear();
      m_fileContentAsString = "";

      StringBuffer sb = new StringBuffer();
      String sMLDir = Params.getMultiLanguageDirectoryWS(sProject);
      // Path is multilanguage directory plus language plus page plus ".csv"; a page name that
      // would leave that directory reads nothing.
      String sFileName = sMLDir + sLanguage + "/" + sPagename + ".csv";
      String[] aSa = new String[0];
      if(isInsideDirectory(sMLDir, sFileName))
      {
        aSa = FileManager.readTextFileIntoStrings( sFileName, false);
      }

      // Each raw line is kept for m_fileContentAsString, while the decoded fields feed the three
      // collections.
      for(int i=0; i<aSa.length; i++)
      {
        sb.append(aSa[i]).append("\n");

        // A decoded line with id and text keeps the text; an id with a null or absent text gets
        // ""; other shapes are skipped.
        String[] helpStr = CSVManager.decodeString(aSa[i]);
        if (helpStr.length == 2 && helpStr[0] != null && helpStr[1]!=null){
        	m_hFileContent.put(helpStr[0], helpStr[1]);
        	m_lines.add( new Line(helpStr[0], helpStr[1], null, true) );
        	m_vFileContent.add(new ValidValueLine(helpStr[0], helpStr[1]));
        }else if (helpStr.length == 2 && helpStr[0] != null && helpStr[1]==null){
        	m_hFileContent.put(helpStr[0], "");
        	m_vFileContent.add(new ValidValueLine(helpStr[0], ""));
        	m_lines.add( new Line(helpStr[0], "", null, true) );
        }else if (helpStr.length == 1 && helpStr[0] != null){
        	m_hFileContent.put(helpStr[0], "");
        	m_vFileContent.add(new ValidValueLine(helpStr[0], ""));
        	m_lines.add( new Line(helpStr[0], "", null, true) );
        }
      }

      m_fileContentAsString = sb.toString();

      // Example: a file with 5 usable lines gives 5 rows, then 16 blank rows to reach 21.
      if( m_lines.size() < ROWCOUNT )
      {
        for(int i=m_lines.size(); i<ROWCOUNT; i++)
        {
          m_lines.add( new Line(null, null, null, true) );
        }
      }
    }
    
    m_loaded = true;

  }
  
  

  // --------------------------------------------------------------

  public void outputMessage(final String sMsgType, final String sMessage)
  {
    // Shows the message in the editor model and refreshes at once; the flag asks for a further
    // refresh after the data transfer.
    m_editor6.outputMessage(sMsgType, sMessage);
    refreshParent();
    m_outputMessageCalled = true;
  }
  
  // -------------------------------------------------------------

  public Message save()
  {
    // Without a shown protocol there is no page to write and nothing to reload, so this counts as
    // nothing to save.
    if(m_lastProtocol == null)
    {
      return new Message( "S", replaceLiteral(MLAPP, "noNeedToSave") );
    }

    // Target is the edited language's page file, built from the directory stored by
    // onUpdateTextView.
    String sNewPageFilenameWithPath = m_multilanguageDir + m_language1 + "/" + m_pagename.trim() + ".csv";

    try
    {
      if(m_changed)
      {
        // Refuses to write outside the multilanguage directory; the exception is turned into an
        // error message by the catch below.
        if(!isInsideDirectory(String.valueOf(m_multilanguageDir), sNewPageFilenameWithPath))
        {
          throw new IOException("Invalid file name: " + sNewPageFilenameWithPath);
        }
        //add entries of the hashtable to the hashtable m2k
        Hashtable m2k = new Hashtable();
        // Starts from the file content, so ids no longer in the grid are still written back.
        Enumeration enKeys = m_hFileContent.keys();

        while( enKeys.hasMoreElements() )
        {
          String key = (String)enKeys.nextElement();
          m2k.put( key, m_hFileContent.get(key) );
        }
      
        //replace with new content if different or add new keys
        Iterator it = m_lines.iterator();
        while(it.hasNext() )
        {
          Line l = (Line)it.next();
          if( l.getTextId() != null )
          {
            if( l.getText1() != null )
            {
              m2k.put(l.getTextId(), l.getText1());
            }
            else
            {
              m2k.put(l.getTextId(), "") ;
            }
          }
        }
      
        // Merged map becomes saved rows that are sorted by text id; Hashtable order alone would be
        // arbitrary.
        Vector vLines = new Vector();
        Enumeration enKeys2 = m2k.keys();

        while( enKeys2.hasMoreElements() )
        {
          String key = (String)enKeys2.nextElement();
          vLines.add( new Line(key, (String)m2k.get(key), null, true) );
        }

        EditorWorkplaceSort.doSort(vLines, "textId");
        // Rebuilds the list in the file's original order; an id from the file missing in the merge
        // is written with its old text.
        if (m_disableSort)
        {
          //put new entries in correct position
          Vector result = new Vector();
          for(int i = 0; i < m_vFileContent.size(); i++)
		  {
		    ValidValueLine vvl = (ValidValueLine) m_vFileContent.get(i);
			boolean notFound = true;
						 
			for(int j = 0; j < vLines.size(); j++)
			{
		      Object line = vLines.get(j);
			  if((((Line)line).m_textId != null) && ((Line)line).m_textId.equals(vvl.getId()))
		      {
				notFound = false;
				result.add(line);
				break;	   
			  }
		   }
		   if(notFound)
		   {
		     result.add(new Line(vvl.getId(), vvl.getName(), null, false));
		   }
	      }
		  //add the remaining entries, i.e. those which are not in m_vFileContent
		  for(int i = 0; i < vLines.size(); i++)
		  {
			// Then appends merged ids not yet in the file, each also recorded in m_vFileContent;
			// those with empty or null text are left out of the written file.
			Line currentLine = (Line)vLines.get(i);	  
			boolean notFound = true;

            for(int j = 0; j < m_vFileContent.size(); j++)
			{
		      Object o = m_vFileContent.get(j);
		      if( ((ValidValueLine)o).getId()!= null && ((ValidValueLine)o).getId().equals(currentLine.m_textId) )
		      {
		  	    notFound = false;
				break;
		  	  }

		    }
		    if(notFound)
		    {
			  if (currentLine.m_text1 != null && currentLine.m_text1.length() != 0)
			  {
			    m_vFileContent.add(new ValidValueLine(currentLine.m_textId, currentLine.m_text1));
			    result.add(currentLine);
			  }
		    }
          }
	      vLines = result;
        }
        
        
      
        // Each line is encoded as a two-field CSV record of text id and text.
        String[] saStrings = new String[vLines.size()];
      
        for(int i=0; i<saStrings.length; i++)
        {
          saStrings[i] = CSVManager.encodeString(new String[]{ ((Line)vLines.get(i)).getTextId(), ((Line)vLines.get(i)).getText1() });
        }
        
        FileManager.writeStringsIntoTextFile( sNewPageFilenameWithPath, saStrings );
        m_changed = false;

        // Tell the other plugins about the updates in the messagebuffers
        IMLManager  m = MLManagerFactory.getMLManager();
        // Other plugins reread their message buffers so the saved texts take effect there too.
        if(  m != null )
        {
          m.refreshBuffers();
        }

        m_changed = false;
        // Clearing m_loaded makes the following updateTextView reread the file just written, so
        // rows show what is on disk.
        m_loaded = false;

        updateTextView(m_lastProtocol);

        return new Message( "S", replaceLiteral(MLAPP, "successFileSavedMultiLanguage", sNewPageFilenameWithPath) );
      }
      else
      {
        return new Message( "S", replaceLiteral(MLAPP, "noNeedToSave") );
      }

    }
    catch( Throwable t )
    {
      // Any failure, including the path check, becomes an "E" message holding the exception text;
      // m_changed stays set.
      return new Message( "E", t.toString() );
    }
  }

  // --------------------------------------------------------------

  public void onRefreshLanguage2()
  {
    // Reports and returns when page or comparison language is missing; the update path calls this
    // only when a second language is set.
    if(m_pagename == null || m_pagename.equals(""))
    {
      outputMessage( MT_ERROR, replaceLiteral(MLMSG, "EditorViewMultiLanguage6Adapter.msg1") );
      return;
    }
    if(m_language2 == null || m_language2.equals(""))
    {
      outputMessage( MT_ERROR, replaceLiteral(MLMSG, "EditorViewMultiLanguage6Adapter.msg2") );
      return;
    }

    // Clears old comparison texts first, so ids absent from the new language's file show empty.
    Iterator it = m_lines.iterator();
    while (it.hasNext()){
      Line l = (Line)it.next();
      l.setText2("");
    }


    String sPagename = m_pagename.trim();

    // Normalizes the page name to the CSV name, e.g. "start.html" becomes "start" and then
    // "start.csv".
    if(sPagename.endsWith(".html"))
    {
      sPagename = sPagename.substring(0,sPagename.length()-5);
    }
    if(sPagename.endsWith(".csv"))
    {
      sPagename = sPagename.substring(0,sPagename.length()-4);
    }

    sPagename += EXTENSION;

    String sMLDir = Params.getMultiLanguageDirectoryWS(m_project);
    String sPath = sMLDir + m_language2 + "/" + sPagename;
    String[] aSa = new String[0];

    try
    {
      // The path check and the read share one catch, so both a path outside the directory and a
      // read error show the same message with the path.
      if(!isInsideDirectory(sMLDir, sPath))
      {
        throw new IOException("Invalid file name: " + sPath);
      }
      aSa = FileManager.readTextFileIntoStrings(sPath, true);
    }
    catch(Throwable t)
    {
      outputMessage( MT_ERROR, replaceLiteral(MLMSG, "EditorViewMultiLanguage6Adapter.msg3",  sPath) );
      return;
    }

    Hashtable textids = new Hashtable();

    for(int i=0; i<aSa.length; i++)
    {
      String[] helpStr = CSVManager.decodeString(aSa[i]);
      // Only records with exactly two fields count; ids in the grid without a match get null as
      // their second text.
      if (helpStr.length == 2){
        textids.put(helpStr[0], helpStr[1]);
      }
    }

    it = m_lines.iterator();

    while(it.hasNext())
    {
      Line l = (Line)it.next();
      if(l.getTextId() != null)
      {
        l.setText2((String)textids.get(l.getTextId()));
      }
    }

  }

  // --------------------------------------------------------------

  public String[] findTextIds()
  {
    // Returns every text id of the loaded file, sorted by text id through the same sort helper
    // save uses.
    Vector v = new Vector();

    Enumeration enKeys = m_hFileContent.keys();

    while(enKeys.hasMoreElements())
    {
      v.add( new Textid((String)enKeys.nextElement()) );
    }

    EditorWorkplaceSort.doSort(v, "textId");

    String[] saResult = new String[v.size()];
    for(int i=0; i<saResult.length; i++)
    {
      saResult[i] = ((Textid)v.get(i)).getTextId();
    }

    return saResult;
  }
  
  // --------------------------------------------------------------

  /**
   * (Helper method) Builds a file info about specified file.
   * If pretty sure that any attribute is set, just insert null, the method
   * checks whether the attribute is set or not.
   */
  public File prepareFileInfo( String sPageName, String sLanguage, String sProject )
  {
    // The adapter's own page, language and project take precedence over the arguments; null is
    // returned if any of the three is still empty.
    if( m_pagename != null && ! m_pagename.equals("") )
    {
      sPageName = m_pagename;
    }
    if( sPageName == null || sPageName.equals("") )
    {
      return null;
    }
    if( m_language1 != null && ! m_language1.equals("") )
    {
      sLanguage = m_language1;
    }
    if( sLanguage == null || sLanguage.equals("") )
    {
      return null;
    }
    if( m_project != null && ! m_project.equals("") )
    {
      sProject = m_project;
    }
    if( sProject == null || sProject.equals("") )
    {
      return null;
    }
    
    // Builds the same multilanguage directory/language/page.csv path that loading uses.
    String sFileName = Params.getMultiLanguageDirectoryWS(sProject) + sLanguage + "/" + sPageName + ".csv";
    
    return new File(sFileName);
    
  }

  // --------------------------------------------------------------

  private void update(String[] saTextids)
  {
    // Blank padding rows are removed first so every remaining row has a text id for the
    // comparisons below.
    Vector vRemove = new Vector();

    Iterator it = m_lines.iterator();

    while(it.hasNext())
    {
      Line l = (Line)it.next();
      if(l.getTextId() == null)
      {
        vRemove.add(l);
      }
    }

    m_lines.removeAll(vRemove);

    // For each protocol id not yet a row, a row is added with the file text (marked saved) if the
    // file has it, else as an unsaved empty row.
    for( int i=0; i<saTextids.length; i++ )
    {
      boolean bFound = false;

      it = m_lines.iterator();
      while(it.hasNext())
      {
        Line l = (Line)it.next();
        if( l.getTextId().equals(saTextids[i]) )
        {
          bFound = true;
          break;
        }
      }

      if(!bFound)
      {
        if(m_hFileContent.get( saTextids[i] ) != null)
        {
          m_lines.add( new Line(saTextids[i], (String)m_hFileContent.get(saTextids[i]), null, true) );
          bFound = true;
        }
      }

      if(!bFound)
      {
        m_lines.add( new Line(saTextids[i], null, null, false) );
      }
    }

    // Drops rows whose id the protocol no longer uses; a saved row's text is first put back into
    // m_hFileContent so a later save still writes it.
    vRemove.clear();
    it = m_lines.iterator();
    while(it.hasNext())
    {
      Line l = (Line)it.next();
      boolean bFound = false;

      for(int i=0; i<saTextids.length; i++)
      {
        if( saTextids[i].equals(l.getTextId()) )
        {
          bFound = true;
          break;
        }
      }

      if(!bFound)
      {
        if(l.isSaved())
        {
          m_hFileContent.put(l.getTextId(), l.getText1());
        }
        vRemove.add(l);
      }
    }

    m_lines.removeAll(vRemove);

    // Pads back up to ROWCOUNT rows as loading does.
    if( m_lines.size() < ROWCOUNT )
    {
      for(int i=m_lines.size(); i<ROWCOUNT; i++)
      {
        m_lines.add( new Line(null, null, null, true) );
      }
    }
  }

  // ------------------------------------------------------------------

  private void selectAndDisplayNode( String s )
  {
    // Any failure while selecting the node in the editor is ignored, so row selection never fails
    // because of the preview.
    try
    {
      m_editor6.selectNodeWithTextid(s);
      refreshParent();
    }
    catch(Throwable t)
    {
    }
  }

  // ------------------------------------------------------------------

  public class Line
  {
    /**
     * One grid row: a text id, its text in the edited language, the comparison text, whether it
     * came from the file, and its selection state.
     */
    boolean m_selected;
    String m_textId;
    String m_text1;
    String m_text2;
    boolean m_saved;
    String m_text1DisplayStatus;
    int m_id;

    public int getId()
    {
      return m_id;
    }
    public Line(String sTextid, String sText1, String sText2, boolean bSaved)
    {
      m_textId = sTextid;
      m_text1 = sText1;
      m_text2 = sText2;
      m_saved = bSaved;
      // Takes its id from the adapter counter, so ids stay distinct across reloads.
      m_id = nextId();

      // Blank padding rows have no id and are display-only; rows with an id are editable.
      if(sTextid != null)
      {
        m_text1DisplayStatus = "EDIT";
      }
      else
      {
        m_text1DisplayStatus = "DISPLAY";
      }

    }

    public void setSelected(boolean b)
    {
      // Padding rows cannot be selected; selecting a row deselects every row, then selects its
      // text id in the editor.
      if(m_textId == null)
      {
        return;
      }
      if(b)
      {
        Iterator it = m_lines.iterator();

        while(it.hasNext())
        {
          ((Line)it.next()).setSelected(false);
        }

        selectAndDisplayNode(m_textId);
      }
      m_selected = b;
    }

    public boolean getSelected()
    {
      return m_selected;
    }

    public void setText1(String s)
    {
      m_text1 = s;
      m_changed = true;
    }

    public String getText1()
    {
      return m_text1;
    }

    public void setText2(String s)
    {
      m_text2 = s;
    }

    public String getText2()
    {
      return m_text2;
    }

    public String getTextId()
    {
      return m_textId;
    }

    public void setTextId(String s)
    {
      m_textId = s;
    }

    public String getStateImage()
    {
      if(m_textId == null)
      {
        return null;
      }

      // Red marks an unsaved empty text, yellow a saved but empty text, green a non-empty text;
      // padding rows get no image.
      if( !m_saved && (m_text1 == null || m_text1.equals("")) )
      {
        return "../HTMLBasedGUI/images/dotred.gif";
      }
      if(m_text1 == null || m_text1.equals(""))
      {
        return "../HTMLBasedGUI/images/dotyellow.gif";
      }

      return "../HTMLBasedGUI/images/dotgreen.gif";
  }
    /**
     * Same three cases as the state image: "false" for unsaved empty, null for saved empty, "true"
     * for any text.
     */
    public String getStateForTripleToggle()
    {
      if( !m_saved && (m_text1 == null || m_text1.equals("")) )
      {
        return "false";
      }
      if(m_text1 == null || m_text1.equals(""))
      {
        return null;
      }
      return "true";
    }

    public boolean isSaved()
    {
      return m_saved;
    }

    public String getText1DisplayStatus()
    {
      return m_text1DisplayStatus;
    }

  }

  // ------------------------------------------------------------------

  public class Textid
  {
    String m_textId;

    public Textid(String s)
    {
      m_textId = s;
    }

    public String getTextId()
    {
      return m_textId;
    }
  }

  // -----------------------------------------------------------------

  public String getLanguage1()
  {
    return m_language1;
  }

  public void setLanguage1(String language1)
  {
    // With unsaved edits the user is asked first: one answer saves and then switches, the other
    // discards and then switches.
    if(m_changed)
    {
      PopupYesNoModel ppm = (PopupYesNoModel)findAdapter(PopupYesNoModel.class);
      ppm.init(replaceLiteral(MLAPP, "litAssQuestionSaveChanges"),
                              new CHANGELANGUAGE1Command(language1, true),
                              new CHANGELANGUAGE1Command(language1, false));
      openPopup("popupyesno.html");
      setPopupTitle(replaceLiteral(MLAPP, "popupTitleLitAssSaveChanges"));
    }
    else
    {
      executeSetLanguage1( language1 );
    }
  }

  public void executeSetLanguage1( String language1 )
  {
    // The preview language is switched too, then the page is reloaded in the new language.
    m_language1 = language1;

    try
    {
      m_editor6.setLanguageForPreview(m_language1);
      // A missing page name in the last protocol is swallowed, so the language still changes.
      onLanguageChange();
    }
    catch (PageNameNotSetException e)
    {
    }
  }

  // ---------------------------------------------------------------------------

  public void onToolExit()
  {
	// Marks the editor hidden before handing control back to the editor model.
	setHide(true);
	setShow(false);
	/*pass own unsaved changes on to EditorModel6's change flag*/ 
	if(!m_editor6.m_changeHappened && m_changed)
	{
	  m_editor6.m_changeHappened = m_changed; 	
	}
    m_editor6.onToolExit();
    refreshParent();
  }

  // ------------------------------------------------------------------------

  public boolean getHide()
  {
  	return m_hide;
  }

  public void setHide(boolean b)
  {
  	m_hide = b;
  	
  }
  
  // ------------------------------------------------------------------------

  public boolean getShow()
  {
  	return m_show;
  }

  public void setShow(boolean b)
  {
  	m_show = b;  	
  }
  
  // ------------------------------------------------------------------------
  public void hideColumn()
  {
	// Collapses the comparison column to width "0", widens the language column to 80% and sets the
	// show flag.
	GRIDCOLHEADERInfo [] infos = new GRIDCOLHEADERInfo[2];
	infos[0] = new GRIDCOLHEADERInfo(3, "language", "80%");
	infos[1] = new GRIDCOLHEADERInfo(4, "comparisonLan", "0");
	m_lines.restoreGridColHeaderWidths(infos);
 	setShow(true);
    setHide(false); 
  }

  // ------------------------------------------------------------------------
  public void showColumn()
  {
  	// Splits the two text columns at 40% each and sets the hide flag, the state in which the
  	// comparison is visible.
  	GRIDCOLHEADERInfo [] infos = new GRIDCOLHEADERInfo[2];
  	infos[0] = new GRIDCOLHEADERInfo(3, "language", "40%");
  	infos[1] = new GRIDCOLHEADERInfo(4, "comparisonLan", "40%");
    m_lines.restoreGridColHeaderWidths(infos);
  	setHide(true);
  	setShow(false);
   }
  
  
  /**
   * Any non-null language opens the comparison column; the refresh then reports an error if the
   * language is empty.
   */
  public void setLanguage2(String language2)
  {
    m_language2 = language2;
    if (m_language2 !=  null)
    {
      showColumn();
    }
    onRefreshLanguage2();
  }

  public String getLanguage2()
  {
    // While the show flag is false and a comparison language exists, each read re-applies the
    // 40/40 column widths.
    if (m_language2 != null)
    {
      if (!getShow())
        showColumn();
    }
    return m_language2;
  }

  public String getHtmlHelpText()
  {
    return m_htmlHelpText;
  }

  public String getProject()
  {
    return m_project;
  }

  public void setProject(String project)
  {
    m_project = project;
  }

  public EditorModel6 getEditor6()
  {
    return m_editor6;
  }

  public void setEditor6(EditorModel6 editor6)
  {
    m_editor6 = editor6;
  }

  public String getPagename()
  {
    return m_pagename;
  }

  public void setPagename(String pagename)
  {
    m_pagename = pagename;
  }

  public boolean getLoaded()
  {
    return m_loaded;
  }

  public boolean getChanged()
  {
    return m_changed;
  }

  public GRIDCollection getLines()
  {
    return m_lines;
  }

  public String getFileContentAsString()
  {
    return m_fileContentAsString;
  }

  public OPTIONInfo[] getLanguageOptions()
  {
    return m_languageOptions;
  }

  public String getMultilanguageDir()
  {
    // Directory of the edited language, formed by direct concatenation like the other file paths
    // here.
    return m_multilanguageDir + m_language1;
  }

  public String getFileNameWithExtension()
  {
    return m_pagename + EXTENSION;
  }

  public boolean getChangeHappened()
  {
	return m_changed;
  }

  public class CHANGELANGUAGE1Command implements ICommand
  {
    String m_language1;
    boolean m_withSave;

    /**
     * Deferred choice for the save-changes popup: switch language after saving or after discarding
     * the edits.
     */
    public CHANGELANGUAGE1Command( String language1, boolean withSave )
    {
      m_language1 = language1;
      m_withSave = withSave;
    }

    public void execute()
    {
      // A failed save is shown and the language stays, so the unsaved edits are kept.
      if( m_withSave )
      {
        Message message = save();
        if( message.getType().equals(Message.TYPE_ERROR) )
        {
          outputMessage( MT_ERROR, message.getText() );
          return;
        }
      }
      else
      {
        // Discarding only clears the flag; the reload in executeSetLanguage1 then replaces the
        // edited rows with the new language's file.
        m_changed = false;
      }

      executeSetLanguage1( m_language1 );
    }
  }


}
