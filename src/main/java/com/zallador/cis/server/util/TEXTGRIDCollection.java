package com.zallador.cis.server.util;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.InteractionRepository;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.util.StringMgmt;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Classname of a base collection class which can be used as
 * collection for TEXTGRID instances on a server.
 * Collections usually use objects of your application for their
 * items. The data of a subclass should managed via several
 * properties of the managed objects (of your application).
 * Most methods are implemented in this object. Only some code
 * has been implemented in subclasses with your specific solutions.
 */
public class TEXTGRIDCollection extends GRIDCollection implements IDynamicAccess {
    private String contextMenuColName = "";

    /**
     * Name of the context menu column.
     */
    public String getContextMenuColName() {
        return contextMenuColName;
    }

    /**
     * Sets the name of the context menu column.
     */
    public void setContextMenuColName(String s) {
        contextMenuColName = s;
    }

    /**
     * Constructor.
     */
    public TEXTGRIDCollection() {
        // With true, the change index moves only through itemChanged and the setters. The Locale
        // constructor keeps the field default false, so there every getChangeIndex() call reports
        // a change.
        m_changeIndexIsUsed = true;

        m_plusOneItem = false;
    }

    /**
     * Constructor.
     */
    public TEXTGRIDCollection(boolean flag) {
        m_changeIndexIsUsed = flag;
    }

    /**
     * Constructor with LOCALE.
     */
    public TEXTGRIDCollection(Locale locale) {
        super(locale);
    }

    /**
     * m_topIndexProp.
     */
    public void setTopIndex(int value) {

        // Returning early keeps an unchanged value from bumping the change index.
        if (value == m_topIndex)
            return;

        itemChanged();
        super.setTopIndex(value);
    }

    /**
     * m_rowCountProp.
     */
    public void setRowCount(int rows) {

        // Negative counts are clamped to 0; with 0 rows displayItem does nothing.
        if (0 > rows) {
            rows = 0;
        }

        if (m_rowCount == rows)
            return;

        super.setRowCount(rows);
        itemChanged();
    }

    /**
     * m_plusOneItem.
     */
    public void setPlusOneItem(boolean flag) {
        m_plusOneItem = flag;
    }

    /**
     * Find the SORT_META instance for this instance.
     */
    public SORTInfo findSortInfo() {
        Object obj = getSortInfo();
        // A null sort info is returned as null; any other type fails the cast.
        return (SORTInfo)(obj);
    }

    /**
     * Returns the reference to an item which has been selcted last.
     */
    public Object findLastSelectedItem() {
        if (m_lastSelectedIndex < 0) {
            return null;
        }

        // get the selected item
        return m_items.elementAt(m_lastSelectedIndex);
    }

    /**
     * Get method for change index; increases it on each call if the
     * change index is not used.
     */
    public long getChangeIndex() {

        // Example: with the flag false and the index at 5, two reads return 6 and 7, so every read
        // looks like a change.
        if (!m_changeIndexIsUsed) {
            m_changeIndex++;
        }

        return m_changeIndex;
    }

    /**
     * Forces change index to get increased.
     */
    public void itemChanged() {
        m_changeIndex++;
    }

    /**
     * Display an item.
     */
    public void displayItem(Object theItem) {

        if (m_rowCount == 0)
            return;

        // contains and indexOf compare with equals, so the first equal item decides the position.
        if (!m_items.contains(theItem)) {
            ServerLog.append("E", "TEXTGRIDCollection.displayItem(): was asked to display item " +
                             "which is not part of the item colleciton; no grid reaction as consequence");
            return;
        }

        // The change index moves even if the item is already visible and nothing scrolls.
        itemChanged();

        boolean topNode = false;

        int index = m_items.indexOf(theItem);

        if (index >= m_topIndex && index < (m_topIndex + m_rowCount)) {
            topNode = true;
        }

        if (topNode) {
            return;
        }
        else if (index < m_rowCount) {
            setTopIndex(0);
        }
        else {
            // Centres the item: index 40 with 10 rows gives top index 35, so rows 35 to 44 show
            // and the item is the sixth row.
            setTopIndex(index - m_rowCount + m_rowCount / 2);
        }
    }
   
    /**
     * @see GRIDCollection#clear().
     */
    public void clear() {
        super.clear();
        // Indexes into the old items mean nothing after clearing, so the last selection is reset
        // to -1 and any sort order is emptied.
        m_lastSelectedIndex = -1;
        m_selectAllLines = false;

        Object obj = getSortInfo();
        if (obj != null && obj instanceof SORTInfo) {
            ((SORTInfo)obj).setSortItems(new SORTItem[0]);
        }
        m_dynamicProps.clear();
    }

    /**
     * Extended remove method.
     */
    public boolean remove(Object obj) {
        // The last selection is cleared when the removed object equals the selected one.
        // findLastSelectedItem must run before super.remove, while the index still points at that
        // item.
        Object selectedObj = findLastSelectedItem();
        if ( obj != null && selectedObj != null && obj.equals(selectedObj)) {
            m_lastSelectedIndex = -1;
        }

        // original super class method
        return super.remove(obj);
    }

    /**
     * Deselects all lines without loading all items; a value of true
     * is ignored.
     */
    public void setSelectAllLines$FIRSTPRIO$(boolean value) {
        // Does not call loadAllItems, so items not yet loaded keep their select value; true is
        // ignored.
        if (!value) {
            deSelectAllLinesLazy();
        }
    }

    /**
     * Deselects all currently loaded lines without loading all items first.
     */
    private void deSelectAllLinesLazy() {

        if (m_selectProp == null)
            return;

        itemChanged();
        boolean selectAll = false;

        // de/select all lines */
        m_selectAllLines = selectAll;
        m_lastSelectedIndex = -1;

        // change the properties
        for (int i = 0; i < m_items.size(); i++) {

            // get the item
            Object obj = m_items.elementAt(i);

            if (obj != null && isItemSelectable(obj)) {

                if (selectAll) m_lastSelectedIndex = i;

                // by some reasons text can be "False" or "true"
                Object value = ObjectAccessUtil.getPropertyValue(obj,
                                                                 m_selectProp,
                                                                 false);
                // The select property may read back as text in any case. Values already false are
                // skipped, so no setter is called for them.
                if (value == null || value.toString().equalsIgnoreCase("false"))
                    continue;

                // set the property
                ObjectAccessUtil.setPropertyValue(obj, m_selectProp, "false");
            }
        }

    }

    /**
     * Sets all lines as used in TEXTGRID.
     * Loads all items and sets the select property of each
     * selectable item to "true" or "false".
     * @param    selectAll  true - select all items
     *                      false - deselect all items
     */
    public void setSelectAllLines(boolean selectAll) {

        if (m_selectProp == null)
            return;

        // All items are loaded first so the flag reaches every item, not only the loaded ones.
        loadAllItems();

        itemChanged();

        m_selectAllLines = selectAll;

        // de/select all lines
        if (!selectAll) {
            m_lastSelectedIndex = -1;
        }

        // change the properties
        for (int i = 0; i < m_items.size(); i++) {

            // get the item
            Object obj = m_items.elementAt(i);

            if (obj != null && isItemSelectable(obj)) {
                if (selectAll) m_lastSelectedIndex = i;

                Object value = ObjectAccessUtil.getPropertyValue(obj,
                                                                 m_selectProp,
                                                                 false);
                // The value is written as the text true or false. Items already holding it, in any
                // case, are skipped.
                if (value != null)
                    if (value.toString().equalsIgnoreCase(new String("" + m_selectAllLines)))
                        continue;

                // set the property
                ObjectAccessUtil.setPropertyValue(obj,
                                                  m_selectProp,
                                                  new String("" + m_selectAllLines));
            }
        }
    }

    /**
     * Selection of all nodes was made; empty by default.
     */
    public void onSelectAllLines() {
    }

    /**
     * Sets the select-all flag without touching the items.
     */
    protected void setSelectAllLinesFieldInternal(boolean selectAll) {
        m_selectAllLines = selectAll;
    }

    /**
     * Selection of all item status.
     */
    public boolean getSelectAllLines() {
        return m_selectAllLines;
    }

    /**
     * Sets the original column names; derives the column sequence
     * from them if it is not set yet.
     */
    public void setOriginalColumnSequenceAsCSVString(String csvString) {
        // The original names are the reference list, and m_columnSequence holds indexes into it as
        // strings. Example: names a,b,c and sequence 2,0,1 make getColumnSequence return c,a,b.
        m_orginialColumnSequence = CSVManager.decodeString(csvString);
        // prepare if it is not there
        if (m_columnSequence == null) {
            m_columnSequence = new String[m_orginialColumnSequence.length];
            for (int i = 0; i < m_orginialColumnSequence.length; i++) {
                // An identity sequence 0,1,2,... is filled in only when none exists, so a sequence
                // set earlier by setColumnSequenceAsCSVString stays.
                m_columnSequence[i] = "" + findColumnIndex(m_orginialColumnSequence[i]);
            }
        }
    }

    /**
     * Sets the column sequence (column indexes) from a CSV string.
     */
    public void setColumnSequenceAsCSVString(String csvString) {
        // Not validated here; a non-number or out-of-range entry fails only when getColumnSequence
        // reads it.
        m_columnSequence = CSVManager.decodeString(csvString);
    }

    /**
     * For persistance purpose.
     */
    public String getColumnSequenceAsCSVString() {
        if (m_columnSequence == null) {
            return null;
        }

        return CSVManager.encodeString(m_columnSequence);
    }

    /**
     * For persistance purpose.
     */
    public String[] getOriginalColumnSequence() {
        return m_orginialColumnSequence;
    }

    /**
     * Takes column sequence and column widths from the given headers.
     */
    public void setGridcolHeaders(GRIDCOLHEADERInfo[] gridcolheaders) {
        itemChanged();
        m_columnSequence = new String[gridcolheaders.length];

        for (int i = 0; i < gridcolheaders.length; i++)
            m_columnSequence[i] = "" + findColumnIndex(gridcolheaders[i].getPropref());

        // additionaly set column width
        m_columnWidths = new String[gridcolheaders.length];
        for (int i = 0; i < gridcolheaders.length; i++) {
            m_columnWidths[i] = gridcolheaders[i].getWidth();
        }
    }

    /**
     * Internal - you shall not use it.
     * However, it is public or protected.
     */
    public String[] getColumnSequence() {
        if (m_columnSequence == null) {
            return new String[0];
        }

        String[] result = new String[m_columnSequence.length];
        for (int i = 0; i < result.length; i++) {
            // Requires the original names to be set; each entry is parsed as an int index into
            // them.
            int index = new Integer(m_columnSequence[i]).intValue();
            result[i] = m_orginialColumnSequence[index];
        }

        return result;
    }

    /**
     * Sets the column sequence.
     * @param   colsequence  Sequence of columns in a user defined
     *          sequence.
     */
    public void setColumnSequence(String[] colsequence) {
        itemChanged();
        m_columnSequence = new String[colsequence.length];
        for (int i = 0; i < colsequence.length; i++) {
            m_columnSequence[i] = "" + findColumnIndex(colsequence[i]);
        }
    }

    /**
     * Internal - you shall not use it.
     */
    public void setColumnWidths(String[] colwidths) {
        itemChanged();
        m_columnWidths = new String[colwidths.length];
        for (int i = 0; i < colwidths.length; i++) {
            m_columnWidths[i] = colwidths[i];
        }
    }

    /**
     * For persistance purpose.
     */
    public String getColumnWidthsAsCSVString() {
        if (m_columnWidths == null) {
            return null;
        }
        return CSVManager.encodeString(m_columnWidths);
    }

    /**
     * Informs collection class that header moved.
     */
    public void reactOnGridColHeaderMove() {
        itemChanged();

        try {
            GRIDCOLHEADERInfo[] metaArr =
                findGridColHeaderInfo();
            String[] resultColumnSequence = new String[metaArr.length];
            String[] resultColumnWidths = new String[metaArr.length];
            // Both arrays are built in locals and assigned only after the loop, so a failure
            // partway keeps the previous sequence and widths together. super is called in either
            // case.
            for (int i = 0; i < metaArr.length; i++) {
                resultColumnSequence[i] =
                        "" + findColumnIndex(metaArr[i].getPropref());
                resultColumnWidths[i] = metaArr[i].getWidth();
            }

            m_columnSequence = resultColumnSequence;
            m_columnWidths = resultColumnWidths;
        }
        catch (Throwable t) {
        }
    	
    	super.reactOnGridColHeaderMove();
    }

    /**
     * Informs collection class that header got resized.
     */
    public void reactOnGridColHeaderResize() {

        itemChanged();

        try {
            GRIDCOLHEADERInfo[] metaArr = findGridColHeaderInfo();
            String[] resultColumnSequence = new String[metaArr.length];
            String[] resultColumnWidths = new String[metaArr.length];
            for (int i = 0; i < metaArr.length; i++) {
                resultColumnSequence[i] =
                        "" + findColumnIndex(metaArr[i].getPropref());
                resultColumnWidths[i] = metaArr[i].getWidth();
            }

            m_columnSequence = resultColumnSequence;
            m_columnWidths = resultColumnWidths;
        }
        catch (Throwable t) {
        }
        
        super.reactOnGridColHeaderResize();
    }

    /**
     * Internal buffer you are not allowed to touch.
     */
    private boolean m_changeIndexIsUsed = false;
    /**
     * Normally de/select of all lines - you are not allowed to touch it.
     */
    private boolean m_selectAllLines;
    /**
     * Internal - you shall not use it.
     */
    String[] m_orginialColumnSequence; // name
    /**
     * Internal - you shall not use it.
     */
    String[] m_columnSequence; // index
    /**
     * Internal - you shall not use it.
     */
    String[] m_columnWidths;

    /**
     * Internal - you shall not use it.
     * Name.
     */
    String[] m_orginialGroupColumnSequence;
    /**
     * Internal - you shall not use it.
     * Index.
     */
    String[] m_groupColumnSequence;

    /**
     * The match is case-insensitive and the first match wins. An unknown name throws, and so does
     * a null original list.
     */
    private int findColumnIndex(String name) {
        for (int i = 0; i < m_orginialColumnSequence.length; i++)
            if (m_orginialColumnSequence[i].equalsIgnoreCase(name))
                return i;

        throw new RuntimeException("The column " + '"' + name + '"' +
                                   "does not exist inside the grid collection!");
    }

    /**
     * Check if a column exists in TEXTGRID (case insensitive).
     */
    public boolean checkIfColumnExists(String columnName) {
        // Uses the same match as findColumnIndex but returns false instead of throwing, so callers
        // can test a name before passing it to a setter.
        for (int i = 0; i < m_orginialColumnSequence.length; i++)
            if (m_orginialColumnSequence[i].equalsIgnoreCase(columnName))
                return true;

        return false;
    }

    /**
     * Access to size.
     */
    public int getDspSize() {
        // In the grouped flow the size is the count of all grouped rows, so each call builds every
        // row from all items.
        String[] groupColumnSequence = getGroupColumnSequence();

        if (groupColumnSequence == null || groupColumnSequence.length == 0) {
            // normal flow
            return getSize();
        }
        else {
            // grouped way of TEXTGRID flow
            return getAllDspIts().length;
        }
    }

    /**
     * Access to items.
     */
    public Object[] getDspIts() {
        // With group columns set, only items from m_topIndex onward are scanned, and at most
        // m_rowCount grouped rows are returned (all of them without a row count, as ungrouped).
        String[] groupColumnSequence = getGroupColumnSequence();

        if (groupColumnSequence == null || groupColumnSequence.length == 0) {
            // normal flow
            return super.getItems();
        }
        else {
            // grouped way of TEXTGRID flow
            return buildDspIts(m_topIndex, m_rowCount > 0 ? m_rowCount : m_items.size());
        }
    }

    /**
     * Access to all items; grouped items if group columns are set.
     */
    public Object[] getAllDspIts() {
        String[] groupColumnSequence = getGroupColumnSequence();

        if (groupColumnSequence == null || groupColumnSequence.length == 0) {
            // normal flow
            return super.getAllItems();
        }
        else {
            // grouped way of TEXTGRID flow
            return buildDspIts(0, m_items.size());
        }
    }

    /**
     * Function creates grouped dsp_items.
     */
    private TEXTGRIDItem[] buildDspIts(int startIndex, int amount) {
        boolean dummyItem = true;

        String[] dynamicProps = null;
        Method[] getters = null;

        // Getter names and dynamic properties are taken from the first non-null item at or after
        // startIndex and used for every later item. If no such item exists, the result is empty.
        int i = startIndex;
        for (; i < m_items.size(); i++) {
            if (m_items.get(i) == null) {
                continue;
            }
            dummyItem = false;
            getters = InteractionRepository.getGetMethodsForObject(m_items.get(i));
            // Dynamic properties are read only when that first item implements IDynamicAccess;
            // otherwise no extra properties are copied.
            if (m_items.get(i) instanceof IDynamicAccess)
                dynamicProps =
                        ((IDynamicAccess)m_items.get(i)).findDynamicAccessProperties();
            else
                dynamicProps = new String[0];
            break;
        }

        if (dummyItem) {
            return new TEXTGRIDItem[0];
        }

        // collect getters
        String[] getterIds = new String[getters.length];
        for (int id = 0; id < getterIds.length; id++) {
            // Turns a getter name into a property id, so getFirstName gives firstName. Every name
            // must have at least four characters, or substring throws.
            getterIds[id] =
                    StringMgmt.toLowerCase(getters[id].getName().substring(3,
                    4)) + getters[id].getName().substring(4);
        }

        // get group sequence
        String[] groupCols = getGroupColumnSequence();
        boolean first = true;
        Hashtable groupColsMemory = new Hashtable();

        String[] colIds = getColumnSequence();

        Vector resultVector = new Vector();
        for (; i < m_items.size(); i++) {

            Object tmp = m_items.get(i);

            if (tmp == null) {
                continue;
            }

            // gets attribute values
            TEXTGRIDItem dsp_it = new TEXTGRIDItem();

            for (int k = 0; k < getterIds.length; k++) {
                // automatic access to the property getter
                dsp_it.setPropertyValue(getterIds[k],
                                        ObjectAccessUtil.getPropertyValue(tmp,
                                                                          getterIds[k],
                                                                          true));
            }
            for (int k = 0; k < dynamicProps.length; k++) {
                dsp_it.setPropertyValue(dynamicProps[k],
                                        ObjectAccessUtil.getPropertyValue(tmp,
                                                                          dynamicProps[k],
                                                                          true));
            }

            // groups values
            for (int k = 0; k < groupCols.length; k++) {
                Object o1 = dsp_it.getPropertyValue(groupCols[k]);
                // The first non-null item only seeds the memory and always keeps its group values.
                if (first && o1 != null) {
                    // init memorize hashtable
                    groupColsMemory.put(groupCols[k], o1);
                }
                else {
                    // Repeated group values are blanked: rows with group values A, A, B show A,
                    // empty, B. A null value forgets the remembered one, so after A, null, A the
                    // second A is shown again.
                    Object o2 = groupColsMemory.get(groupCols[k]);
                    if (o2 == null && o1 == null) {
                        // nothing remembered and no value
                        continue;
                    }
                    else if (o2 != null && o1 == null) {
                        // this value must be wiped out
                        groupColsMemory.remove(groupCols[k]);
                    }
                    else if (o2 == null && o1 != null) {
                        groupColsMemory.put(groupCols[k], o1);
                    }
                    else if (o2.equals(o1)) {
                        // values are equal
                        dsp_it.setPropertyValue(groupCols[k], null);
                    }
                    else {
                        // values are not equal
                        groupColsMemory.put(groupCols[k], o1);
                    }
                }
            }
            // skip lines whose displayed columns are all empty
            boolean allRelevantPropertiesAreEmpty = true;
            // The group memory above is updated before this check, so a dropped row still decides
            // the blanking of the next one. Only displayed columns count. A row whose displayed
            // columns are all repeated group values is blanked to empty and dropped.
            for (int c = 0; c < colIds.length; c++) {
                Object value = dsp_it.getPropertyValue(colIds[c]);
                if (value != null && !value.equals("")) {
                    allRelevantPropertiesAreEmpty = false;
                    break;
                }
            }
            if (!allRelevantPropertiesAreEmpty) {
                resultVector.add(dsp_it);
                // amount counts emitted rows, not scanned items. Because empty rows are skipped,
                // the scan can go beyond startIndex + amount.
                if (resultVector.size() >= amount) {
                    break;
                }
            }

            // reset flag after an occurrence
            first = false;
        }

        // build up result
        TEXTGRIDItem[] resultTEXTGRIDItem = new TEXTGRIDItem[resultVector.size()];
        for (int c = 0; c < resultVector.size(); c++) {
            resultTEXTGRIDItem[c] = (TEXTGRIDItem)resultVector.get(c);
        }
        return resultTEXTGRIDItem;
    }

    /**
     * Sets the original group column names; subsequent calls are ignored.
     */
    public void setOriginalGroupColumnSequenceAsCSVString(String seqCsv) {

        // Only the first call takes effect; later ones are logged and ignored. The column names
        // must be set before, since each group name is resolved with findColumnIndex.
        if (m_orginialGroupColumnSequence != null) {
            ServerLog.append("W", "TEXTGRIDCollection.setOriginalGroupColumnSequenceAsCSVString: " +
                             "sub sequent call is igonred! Values=" + seqCsv);
            return;
        }

        m_orginialGroupColumnSequence = CSVManager.decodeString(seqCsv);

        m_groupColumnSequence = new String[m_orginialGroupColumnSequence.length];
        for (int i = 0; i < m_orginialGroupColumnSequence.length; i++) {
            m_groupColumnSequence[i] = "" + findColumnIndex(m_orginialGroupColumnSequence[i]);
        }
    }

    /**
     * Sets the group column sequence (column indexes) from a CSV string.
     */
    public void setGroupColumnSequenceAsCSVString(String seqCsv) {
        // Stored as given, even after the original group names are set; entries are checked only
        // when read.
        m_groupColumnSequence = CSVManager.decodeString(seqCsv);
    }

    /**
     * Normal flow.
     */
    public String getGroupColumnSequenceAsCSVString() {
        if (m_groupColumnSequence == null) {
            return null;
        }

        return CSVManager.encodeString(m_groupColumnSequence);
    }

    /**
     * For persistance purpose.
     */
    public String[] getOriginalGroupColumnSequence() {
        return m_orginialGroupColumnSequence;
    }

    /**
     * Internal - for persistancy you have this method.
     */
    public String[] getGroupColumnSequence() {
        if (m_groupColumnSequence == null) {
            return new String[0];
        }

        String[] result = new String[m_groupColumnSequence.length];
        for (int i = 0; i < result.length; i++) {
            int index = new Integer(m_groupColumnSequence[i]).intValue();
            // Group indexes resolve against the column names, not the original group names.
            // Columns a,b,c with group sequence 2 give c.
            result[i] = m_orginialColumnSequence[index];
        }

        return result;
    }

    /**
     * Sets the group column sequence by column names.
     */
    public void setGroupColumnSequence(String[] groupColSequence) {
        m_groupColumnSequence = new String[groupColSequence.length];

        for (int i = 0; i < groupColSequence.length; i++) {
            m_groupColumnSequence[i] = "" + findColumnIndex(groupColSequence[i]);
        }
    }

    public void restoreGridColHeaderWidths(GRIDCOLHEADERInfo[] metaArr) {
        // #### precondition
        if (metaArr == null || metaArr.length == 0) {
            // Null or empty input is logged and ignored without calling super.
            ServerLog.append("D", "TEXTGRIDCollection.restoreGridColHeaderWidths " +
                             "ignores call - passed values are null!");
            return;
        }
        // invoke default implementation when call makes sense
        super.restoreGridColHeaderWidths(metaArr);
        // now continue with special implementation
        Hashtable refPropHashTable = new Hashtable();
        // These checks run after the superclass call, so input rejected here has already been
        // passed to super.
        for (int i = 0; i < metaArr.length; i++) {
            // check attributes - refprop
            String refPropAttr = metaArr[i].getPropref();
            if (refPropAttr == null || refPropAttr.length() == 0) {
                throw new RuntimeException("REFPROP is not set (at info " +
                                           i + ")");
            }
            // check attributes - width
            String widthAttr = metaArr[i].getWidth();
            if (widthAttr == null || widthAttr.length() == 0) {
                throw new RuntimeException("WIDTH is not set (at info " + i +
                                           ")");
            }
            // check attributes - columnindex
            int columnIndex = metaArr[i].getColumnIndex();
            // Only the upper bound is checked here; duplicates are found by the size test below.
            // Example: three infos with indexes 0, 0, 2 leave two keys and throw.
            if (columnIndex >= metaArr.length) {
                throw new RuntimeException("COLUMNINDEX " + columnIndex +
                                           " is out of range (at info " + i +
                                           ")");
            }
            refPropHashTable.put("" + columnIndex, "" + columnIndex);
        }
        if (refPropHashTable.size() != metaArr.length) {
            // duplicate column indexes
            throw new RuntimeException("COLUMNINDEXes must be 0,...,length-1");
        }

        // COLUMNINDEX is defined always as 0,...,length-1
        m_columnWidths = new String[metaArr.length];
        m_columnSequence = new String[metaArr.length];
        for (int i = 0; i < metaArr.length; i++) {
            m_columnWidths[metaArr[i].getColumnIndex()] = metaArr[i].getWidth();
            m_columnSequence[metaArr[i].getColumnIndex()] =
                    "" + findColumnIndex(metaArr[i].getPropref());
        }
        itemChanged();
    }
}
