/*
 * Backs a pick list of valid values for one property of a reference object. Either init call loads
 * the lines, through retrieveDataFromReference, into a grid collection, marks the line that
 * matches the property's current value and picks the columns, titles and widths. onSearch filters
 * that list by a '*' pattern. select pushes the chosen id back through the calling adapter's flush
 * method and closes the page. The full list stays in m_bufferedIdValueLines, so a search can
 * rebuild the grid at any time without fetching the values again.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IAdapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.VectorUtil;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ValidValuesRequestModel extends Adapter {

	Object m_reference;
	String m_property;
	Adapter m_callingAdapter;
	MyTEXTGRIDCollection m_idValueLines = new MyTEXTGRIDCollection();
	/**
	 * Unfiltered list. A "*" search and a search with no match rebuild the grid from it, and
	 * onSearch reads it without a null check, so an init must run first.
	 */
	ValidValueLine[] m_bufferedIdValueLines;
	/**
	 * Line whose id matched the property value on the last retrieve. It is used to scroll the grid
	 * to that line.
	 */
	ValidValueLine m_currentlySelectedLine;
	/**
	 * Makes reactOnDataTransferEnd scroll to the selected line only on the first transfer.
	 */
	boolean m_firstTime = true;
	boolean m_checkFirstTime = false;
	String m_searchValue = "";
	String m_searchVaueStatus;
	String m_flushmethod;

	protected static final int DV_VALUEANDTEXT=0;
	protected static final int DV_VALUE=1;
	protected static final int DV_TEXT=2;
	int m_displayVariant = DV_VALUEANDTEXT;
	String m_widths;
	/**
	 * Widths passed in by the application. They replace the default widths only when they have the
	 * same number of columns.
	 */
	String m_appWidths;
	String m_titles;
	 
	/**
	 * Works on the given lines as they are, with no lookup. They become the buffered list, and
	 * their selection flags are reset to match the property's current value.
	 */
	public void init(Adapter callingAdapter, Object reference, String property, String flushmethod, ValidValueLine[] valueLines) {
		m_callingAdapter = callingAdapter;
		m_reference = reference;
		m_property = property;
		m_searchValue = "";
        m_searchVaueStatus = null;
		m_bufferedIdValueLines = valueLines;
		m_flushmethod = flushmethod;
		retrieveDataFromReference(valueLines);
	}

	/**
	 * Fetches the valid values from the reference. The calling adapter and flush method are not
	 * set here, so select has no calling adapter to activate.
	 */
	public void init(Object reference, String property) {
		m_reference = reference;
		m_property = property;
		m_searchValue = "";
		retrieveDataFromReference(null);
	}
	
	public String getWidths() {
		return m_widths;
	}

	/**
	 * Only stores the widths. They take effect on the next retrieveDataFromReference, so they must
	 * be set before init, or before a search that finds nothing, to show up.
	 */
	public void setWidths(String widths) { 
		ServerLog.append("D","ValidValuesRequestModel.setWidths is called with "+widths);
		m_appWidths = widths;
	}

	public String getTitles() {
		return m_titles;
	}

	/**
	 * Returns null until the titles exist, which happens in retrieveDataFromReference. The column
	 * properties follow the same display variant as the titles.
	 */
	public String getProps() {
		if ( m_titles==null)
			return null;
		switch(m_displayVariant) {
		case DV_VALUEANDTEXT:
			return "id;name";
		case DV_VALUE:
			return "id";
		case DV_TEXT:
			return "name";
		default:
			return "";
		}
	}

	public TEXTGRIDCollection getIdValueLines() {
		return m_idValueLines;
	}
	
	/**
	 * Acts on the first line the grid has flagged as selected.
	 */
	public void select() {
		ValidValueLine line = null;
		Iterator iterator = m_idValueLines.iterator();
		while (iterator.hasNext()) {
			ValidValueLine iterLine = (ValidValueLine)iterator.next();
			if (iterLine.getSelected()) {
				line = iterLine;
				break;
			}
		}
		if (line == null)
			return;
		
		if (!line.getSelected())
			return;

		// A line that cannot be selected, such as the separator that onSearch adds, is unflagged
		// and the grid is told to redraw.
		if (!line.getSelectable()) {
			line.setSelected(false);
			m_idValueLines.itemChanged();
			return;
		}
		
		try {
			if( m_callingAdapter instanceof IAdapter ){
				ServerLog.append("D","ValidValuesRequestModel.select() activating calling Adapter");
				m_callingAdapter.activate(m_callingAdapter.findSessionId(), m_callingAdapter.findSubsessionId(), m_callingAdapter.findAdapterId());
	        }
			// Writes the chosen id back to the property through the flush method. The referenced
			// adapter's page is then put into the response, and this page closes.
			POPUPVALUESInfo.triggerSelFlush(m_reference, m_callingAdapter, m_property, m_flushmethod, line.m_id);
			if ( m_reference instanceof Adapter) {
				Adapter refAdapter = (Adapter)m_reference;
				this.includeAdapterInResponse("/" + refAdapter.findPageApplication() + "/" + refAdapter.findPageFileName(), refAdapter.findAdapterId(),false);
			}
			this.closePage();
		} catch(Throwable e)
		{ e.printStackTrace(); }
		
	}

	private void retrieveDataFromReference(ValidValueLine[] valueLines) {
		ValidValueLine[] lines = new ValidValueLine[0];
		try {
			if ( valueLines==null) {
				lines = ObjectAccessUtil.findValidValuesFor(m_reference, m_property);
				m_bufferedIdValueLines = lines;
			}
			else
				lines = valueLines;
			Object value = ObjectAccessUtil.getPropertyValue(m_reference, m_property, true);
			// A null property value is compared as "", so no line with a non-empty id is selected.
			if ( value == null)
				value = "";
			for ( int ii=0; ii<lines.length;ii++) {
				if ( lines[ii].getId()!=null && lines[ii].getId() !="" && lines[ii].getId().equals( value.toString())) {
					lines[ii].setSelected(true);
					m_currentlySelectedLine = lines[ii];
				}
				else
					lines[ii].setSelected(false);
			}
		} catch (Throwable e) {
			ServerLog.append("I", "ValidValuesRequestModel: Error occurred in Valid Value Line processing");
			ServerLog.appendException(e);
		}
		// decide on the display variant
		String id;
        String name;
		// Shows only the value column unless at least one line has a name. Text-id mode 2 then
		// narrows it to the text column only.
		m_displayVariant = DV_VALUE;
		for ( int ii=0; ii<lines.length;ii++)
			if ( lines[ii].getName()!=null) {
				m_displayVariant = DV_VALUEANDTEXT;
				break;
			}
		if ( m_displayVariant==DV_VALUEANDTEXT && this.m_sessionContext.getFIELDTextIdMode()==2)
			m_displayVariant = DV_TEXT;
		
		id = replaceLiteralFromProject("HTMLBasedGUI","validvaluesrequest","colId");
		name = replaceLiteralFromProject("HTMLBasedGUI","validvaluesrequest","colName");
		// Set the titles
		if ( m_displayVariant==DV_VALUEANDTEXT) {
			m_titles = CSVManager.encodeString(new String[]{id,name});
		}
		else if ( m_displayVariant==DV_VALUE)
			m_titles = id;
		else if ( m_displayVariant==DV_TEXT)
			m_titles = name;
		// Set the widths
		if ( m_displayVariant==DV_VALUEANDTEXT) {
			m_widths = "100;100%";
		}
		else if ( m_displayVariant==DV_VALUE)
			m_widths = "100%";
		else if ( m_displayVariant==DV_TEXT)
			m_widths = "100%";
		// Example: the default "100;100%" has two columns, so application widths "80;100%" replace
		// it, but "100%" does not.
		if (m_appWidths != null && m_appWidths.length()!= 0) {
			String[] rcvdWidth = CSVManager.decodeString(m_widths);
			String[] decAppWidths= CSVManager.decodeString(m_appWidths);
			if (decAppWidths.length == rcvdWidth.length)
				m_widths = m_appWidths;
		}
		
		
		// copy the lines
		m_idValueLines.clear();
		for ( int ii=0; ii<lines.length;ii++) {
			lines[ii].setDisplayVariant(m_displayVariant);
			m_idValueLines.add( lines[ii]);
		}
		// Scrolls the grid to the selected line.
		if ( m_currentlySelectedLine!=null)
			m_idValueLines.displayItem(m_currentlySelectedLine);
	}

    public void reactOnDataTransferEnd() {
        if (m_firstTime && m_currentlySelectedLine!=null) {
            m_firstTime = false;
            m_idValueLines.displayItem(m_currentlySelectedLine);
        }
    }

	public String getSearchValue() {
		return m_searchValue;
	}

	public void setSearchValue(String value) {
		m_searchValue = value;
	}
	
	public String getSearchVaueStatus() {
		return m_searchVaueStatus;
	}

	public void setSearchVaueStatus(String value) {
		m_searchVaueStatus = value;
	}
	
	/**
	 * Sets the status to FOCUS before any check, so the status is also set on the error paths. An
	 * empty or blank search value only outputs an error message.
	 */
	public void onSearch() {
		m_searchVaueStatus = "FOCUS";
		if ( m_searchValue == null || m_searchValue.trim().length()==0) {
			String message = replaceLiteral("validvaluesrequest", "msg.inputChars");
			this.outputMessage(MT_ERROR, message);
			return;
		}
		// "*" shows the whole buffered list again and drops any earlier filter.
		if (m_searchValue.equals("*")) {
			m_idValueLines.clear();
			for ( int ii=0; ii<m_bufferedIdValueLines.length;ii++) 
				addLine(m_bufferedIdValueLines[ii]);
			if ( m_currentlySelectedLine!=null)
				m_idValueLines.displayItem(m_currentlySelectedLine);
			return;
		}
		// Holds each id or name already tested, so a repeated value is tested once. It is shared
		// across ids and names, so a name equal to an earlier id is skipped.
		Hashtable table = new Hashtable();
		Vector vec = new Vector();
		// Search first on the id
		Iterator it = m_idValueLines.iterator();
		String search = StringMgmt.toLowerCase(m_searchValue.trim());
		String[] result = CSVManager.decodeString(search, "*");
		// decodeString drops the empty value after a trailing '*': keep it, so "n*" is a prefix
		// search and not an exact one
		if (search.endsWith("*")) {
			result = Arrays.copyOf(result, result.length + 1);
			result[result.length - 1] = "";
		}

		while (it.hasNext()) {
			ValidValueLine line = (ValidValueLine) it.next();
			String testValue = line.getId();
			// When only text is selected search the name
			if ( m_displayVariant == DV_TEXT)
				testValue = line.getName();
			if (testValue!= null && table.get(testValue)==null) {
				table.put(testValue,testValue);
				if( checkLineValue(result,StringMgmt.toLowerCase(testValue))) {
					// Adds a new line object, so a match shown at the top never shares its
					// selected flag with the same entry in the full list below.
					vec.add(new ValidValueLine( line.getId(),line.getName(), line.getSelectable()));
				} else if (m_displayVariant==DV_VALUEANDTEXT) {
					// No match on value and more is displayed than the value try to match on the text
					testValue = line.getName();
					if (testValue!= null && table.get(testValue)==null) {
						table.put(testValue,testValue);
						if( checkLineValue(result,StringMgmt.toLowerCase(testValue)))
							vec.add(new ValidValueLine( line.getId(),line.getName(), line.getSelectable()));
					}
				}
			}
		}
		// With no match, the full list and its selection are rebuilt before the error message.
		if ( vec.size()==0) {
			retrieveDataFromReference(m_bufferedIdValueLines);
			String message = replaceLiteral("validvaluesrequest", "msg.noMatch",m_searchValue);
			this.outputMessage(MT_ERROR, message);
		}
		else {
			// The grid becomes the matches, then a separator with no id and no name that cannot be
			// selected, then the whole buffered list.
			m_idValueLines.clear();
			for ( int ii=0; ii<vec.size();ii++)
				addLine((ValidValueLine)vec.get(ii));
			// Add a separator
			ValidValueLine line = new ValidValueLine(null,null, false);
			line.setDisplayVariant(m_displayVariant);
			m_idValueLines.add(line);
			for ( int ii=0; ii<m_bufferedIdValueLines.length;ii++)
				addLine(m_bufferedIdValueLines[ii]);
		}
	}

	private void addLine( ValidValueLine line) {
		// Apply the current display variant before adding the line
		line.setDisplayVariant(m_displayVariant);
		m_idValueLines.add(line);
	}
	
	/**
	 * Matches value against the search split on '*'. With one part the match must be exact and not
	 * empty. Otherwise the first part is a prefix, the middle parts must appear in order, and the
	 * last part is a suffix. Example: "ab*cd" gives ["ab","cd"], so "abxcd" matches and "abd" does
	 * not.
	 */
	private boolean checkLineValue( String[] tests, String value ) {
		int searchIndex = 0;
		if ( tests.length == 1) {
			if (  tests[0].length()>0 && tests[0].equals(value))
				return true;
			else
				return false;
		}
		if (tests[0].length()>0) {
			if ( !value.startsWith(tests[0]))
				return false;
			// move to the next
			searchIndex = tests[0].length();
		}
		for ( int ii=1; ii<tests.length-1; ii++){
			String test = tests[ii];
			if ( test.length()==0 )
				continue;
			int index = value.indexOf(test,searchIndex);
			if ( index < 0)
				return false;
			// move to the next area
			searchIndex = index+test.length();
		}
		// The suffix must start at or after the point where the earlier parts ended. For "toto"
		// against to*to*to, searchIndex is 4, which is greater than 4-2, so the match fails.
		if ( tests[tests.length-1].length()>0) {
			if ( !value.endsWith(tests[tests.length-1]))
				return false;
			// when the search is positioned at the end the string is to short
			// for example the string toto cannot be matched on to*to*to
			if ( searchIndex > (value.length()-tests[tests.length-1].length()))
				return false;
		}
		return true;
	}
	
	public class MyTEXTGRIDCollection extends TEXTGRIDCollection {
		MyTEXTGRIDCollection m_sortIdValueLines;
		
		/**
		 * Sorts this grid with VVRMSORTInfo instead of the default sort.
		 */
		public SORTInfo createGridSortInfo() {return new VVRMSORTInfo(this);}
	}

	public class VVRMSORTInfo extends SORTInfo {
		MyTEXTGRIDCollection m_sortIdValueLines;

		public VVRMSORTInfo(MyTEXTGRIDCollection items) {
			m_sortIdValueLines = items;
		}
		
		/**
		 * Keeps the search layout while sorting. Walking from the end, the first line seen for
		 * each id stays in the grid, and earlier lines with the same id go to the remainder. After
		 * a search these are the match copies at the top. The remainder is sorted and put back at
		 * the top, and the separator is put right after it.
		 */
		public void sort(String property, boolean firstAscending) {
			// the remainder contains the duplicates in the Id filed
			// this Vector in also used for the restore of these Duplicates
			Vector remainder = new Vector();
			// The Hashtable is used to identify the duplicates
			Hashtable table = new Hashtable();
			ValidValueLine blankValue = null;
			for( int ii=m_sortIdValueLines.size()-1; ii>=0; ii--){
				ValidValueLine value = (ValidValueLine) m_sortIdValueLines.get(ii);
				// A line with no id is taken as the separator. If there are several, the one
				// nearest the top is kept.
				if ( value.getId() == null) {
					blankValue = value;
					m_sortIdValueLines.remove(ii);
				} else if ( table.get(value.getId())==null)
					table.put(value.getId(),value);
				else {
					remainder.add(value);
					m_sortIdValueLines.remove(ii);
				}
			}
			// Only the lines still in the grid are sorted here. The remainder is sorted apart, so
			// matches never mix with the full list.
			VectorUtil.sortVector(m_sortIdValueLines.m_items, property, firstAscending);
			m_sortIdValueLines.itemChanged();
			VectorUtil.sortVector(remainder, property, firstAscending);
			// Restore values from remainder to ms_items
			for ( int jj=0; jj < remainder.size(); jj++){
				m_sortIdValueLines.add(jj, remainder.get(jj));
			}
			// make sure the blank line is at its proper place
			if ( blankValue != null)
				m_sortIdValueLines.add(remainder.size(),blankValue );
		}
}
}
