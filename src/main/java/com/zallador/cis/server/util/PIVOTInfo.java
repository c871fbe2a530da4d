/*
 * Builds a grouped pivot report from IPIVOTData and renders it into a REPORTInfo subclass that
 * routes clicks back here. createPIVOT, run by setPivotData, lays out a header line, sorts the
 * rows by their group values and walks them. During the walk it accumulates sums, minima, maxima
 * and counts per group level, emits a line each time a group closes (deepest level first) and ends
 * with a grand total line. All of these lines go into itemLines. printData replays itemLines into
 * the report, recursing level by level through checkGroup so that a collapsed group prints as one
 * merged line. Clicking a group or total cell toggles that line's expanded state and reprints from
 * the existing itemLines without recomputing.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.VectorUtil;

import java.util.Objects;
import java.util.Vector;

public class PIVOTInfo
{
    private static final String DATA_HEADER_COLOR = "gray";

    private static final String DATA_CELL_COLOR = "#F0F0F0";

    private static final String GROUP_HEADER_COLOR = "gray";

    // Used for the cells showing group names.
    private static final String GROUP_CELL_COLOR = "white";

    private static final String SEPERATE_CELL_COLOR = "gray";

    /**
     * Labels indexed by the COMPUTE_ constants; used for the grand total's first cell and as the
     * prefix of expanded subtotal names, e.g. "Total X".
     */
    private String description[] = { "Total", "Average", "Maximum", "Minimum",
        "Count" };
    
    // Actions to be performed during printing the report
    private static final int REPORT_SETINDENT = 1;
    private static final int REPORT_SETTEXT   = 2;
    private static final int REPORT_SETDISTANCE = 3;

    /**
     * The COMPUTE_ values select the aggregate in createGroup and createAllLine and also index
     * description, so they must stay 0 to 4 in this order.
     */
    public static final int COMPUTE_SUM = 0;

    public static final int COMPUTE_AVERAGE = 1;

    public static final int COMPUTE_MAX = 2;

    public static final int COMPUTE_MIN = 3;

    public static final int COMPUTE_COUNT = 4;

    // Default colors, the slot #0 is used for the total line.
    private String m_defaultGroupColors[] =
    {
        "#D0D0D0", "#D0FFD0", "#D0D0FF", "#FFD0D0", "#FFFFD0", "#FFD0FF",
        "#D0FFFF"
    };
    /**
     * Value-cell backgrounds with the same slot layout; a group line at level k uses slot k + 1 of
     * both arrays.
     */
    private String m_defaultValueColors[] =
    {
        "#D0D0D0", "#D0FFD0", "#D0D0FF", "#FFD0D0", "#FFFFD0", "#FFD0FF",
        "#D0FFFF"
    };
    private IPIVOTData m_pivotData;

    private Adapter m_model;

    private int m_computedType = COMPUTE_SUM;

    /**
     * One REPORTCellFormat per slot, filled from the defaults by setPivotData and overridden by
     * setColors; slot 0 is the total line, slot k + 1 is group level k.
     */
    private Vector m_groupColors = new Vector();

    private Vector m_valueColors = new Vector();

    /**
     * Number of group columns, i.e. levels, and of value columns, both taken from the first data
     * row by initData.
     */
    private int m_groupCellCount;

    private int m_valueCellCount;

    /**
     * Every built line in display order: the header at 0, then group lines in the order createData
     * emits them, and the grand total last. printData and reactOnClick address lines by their
     * position here.
     */
    private Vector itemLines = new Vector();

    /**
     * Running aggregates per group level and value column; createGroup resets a level's row when
     * it emits that level's line, so the row covers only the rows since that group began.
     */
    private double m_groupSum[][];

    private double m_groupMin[][];

    private double m_groupMax[][];

    /**
     * Rows counted per group level since that level's last line.
     */
    private int m_groupCount[];

    /**
     * Grand aggregates over all rows, not reset during a build.
     */
    private double m_totalSum[];

    private double m_totalMin[];

    private double m_totalMax[];

    private int m_totalCount;

    /**
     * Gray format for the single separator cell between the group cells and the value cells.
     */
    private REPORTCellFormat m_emptyCellFormat;

    private String m_dataCellAlign = "left";

    private String m_valueCellAlign = "right";

    /**
     * When false, printData skips both the grand total and the closing lines of expanded groups;
     * collapsed groups still print their merged line.
     */
    private boolean m_withTotal = true;

    /**
     * Report target; its inner subclass forwards click callbacks back to this instance.
     */
    private MyReportInfoObject m_pivotReport = new MyReportInfoObject();
    private Vector m_reportInfoData = new Vector();
    
    public MyReportInfoObject getReport()
    {
      return m_pivotReport;
    }

    /**
     * Leaves the pivot data unset; setPivotData must be called before createPIVOT, which otherwise
     * throws.
     */
    public PIVOTInfo(Adapter model)
    {
        m_model = model;
    }

    /**
     * The model is stored first because setPivotData hands it to the report before building.
     */
    public PIVOTInfo(Adapter model, IPIVOTData pivotData)
    {
        m_model = model;
        setPivotData(pivotData);
    }

    /**
     * Reacts on a click on the REPORT.
     */
    public void onClickReport(String id)
    {
        reactOnClick(id);
    }

    /**
     * Click ids have the form position_KIND_level_name, built by printLine; e.g. "5_TOTAL_1_X"
     * splits into 5, TOTAL, 1, X and toggles the line at position 5. A GROUP click such as
     * "5_GROUP_0_A" toggles the next line after position 5 whose level is 0, the closing line of
     * the enclosing group. Only printData runs afterwards, so aggregates are not recomputed. Other
     * kinds, such as VALUE and ALL, change nothing.
     */
    public void reactOnClick(String id)
    {
        ItemLine itemLine = null;
        int strPos = 0;
        // Underscores become semicolons so that CSVManager.decodeString splits the id into its
        // fields.
        String[] strings = CSVManager.decodeString(id.replace('_', ';'));
        int idx = Integer.parseInt(strings[strPos++]);
        if (strings[strPos].equals("GROUP"))
        {
            int index = Integer.parseInt(strings[strPos + 1]);
            // search for the next item line with the given index
            while (idx != itemLines.size())
            {
                // The pre-increment skips the clicked line itself, so the search starts after it.
                itemLine = (ItemLine) itemLines.get(++idx);
                if (itemLine.getIndex() == index) break;
            }
            itemLine.setShowSub(!itemLine.getShowSub());
            printData();
        }
        if (strings[strPos].equals("TOTAL"))
        {
            itemLine = (ItemLine) itemLines.get(idx);
            itemLine.setShowSub(!itemLine.getShowSub());
            printData();
        }
    }

    /*
     * Reacts on a click on the REPORT with the right mouse button.
     */
    private void onContextMenuRequest(String id)
    {
        reactOnContextMenuRequest(id);
    }

    /*
     * Reacts on a click on the REPORT with the right mouse button.
     */
    public void reactOnContextMenuRequest(String id)
    {
    }

    /**
     * Throws Error on null. Default formats are appended rather than replaced, so a repeated call
     * leaves the first set in front where getColor reads it. Ends by building and printing the
     * whole pivot.
     */
    public void setPivotData(IPIVOTData pivotData)
    {
        if (pivotData == null) throw new Error("No PIVOT data set.");
        m_pivotData = pivotData;
        m_pivotReport.setModel(m_model);

        for (int i = 0; i < m_defaultGroupColors.length; i++)
        {
            REPORTCellFormat cellFormat = new REPORTCellFormat();
            cellFormat.setBackgroundColor(m_defaultGroupColors[i]);
            cellFormat.setAlign(m_dataCellAlign);
            m_groupColors.add(cellFormat);
        }

        for (int i = 0; i < m_defaultValueColors.length; i++)
        {
            REPORTCellFormat cellFormat = new REPORTCellFormat();
            cellFormat.setBackgroundColor(m_defaultValueColors[i]);
            cellFormat.setAlign(m_valueCellAlign);
            m_valueColors.add(cellFormat);
        }
        createPIVOT();
    }

    /**
     * Overwrites slot i with a new format or appends past the end; a null array leaves that side
     * untouched. Formats are copied into cells when lines are built, so the change shows only
     * after the next createPIVOT.
     */
    public void setColors(String[] groupColors, String[] valueColors)
    {
        if (groupColors != null)
            for (int i = 0; i < groupColors.length; i++)
            {
                REPORTCellFormat cellFormat = new REPORTCellFormat();
                cellFormat.setBackgroundColor(groupColors[i]);
                cellFormat.setAlign(m_dataCellAlign);
                if (i < m_groupColors.size())
                    m_groupColors.set(i, cellFormat);
                else
                    m_groupColors.add(cellFormat);
            }
        if (valueColors != null)
            for (int i = 0; i < valueColors.length; i++)
            {
                REPORTCellFormat cellFormat = new REPORTCellFormat();
                cellFormat.setBackgroundColor(valueColors[i]);
                cellFormat.setAlign(m_valueCellAlign);
                if (i < m_valueColors.size())
                    m_valueColors.set(i, cellFormat);
                else
                    m_valueColors.add(cellFormat);
            }
    }

    /**
     * Must be one of the COMPUTE_ constants, since it also indexes description. Aggregates are
     * computed while createPIVOT builds the lines, but printLine reads the current type for its
     * prefix, so call createPIVOT after changing it.
     */
    public void setComputedValueType(int computedType)
    {
        m_computedType = computedType;
    }

    /**
     * Read only by printData and checkGroup, so it takes effect at the next print, e.g. the next
     * click.
     */
    public void setShowTotal(boolean withTotal)
    {
        m_withTotal = withTotal;
    }

    /**
     * Rebuilds itemLines from scratch and prints them. The header line holds the group headers, a
     * gray blank cell spanning two columns, then the value headers. Throws Error if the data or
     * any of its four parts is null.
     */
    public void createPIVOT()
    {
        if (m_pivotData == null) throw new Error("No PIVOT data set.");

        itemLines.clear();

        ItemLine itemLine = new ItemLine(0, true);
        itemLines.add(itemLine);
        int gCounter;

        String[] groupHeaders = m_pivotData.getGroupColumnNames();
        if (groupHeaders == null) throw new Error("No group columns defined.");

        REPORTCellFormat cellFormat = new REPORTCellFormat();
        cellFormat.setBackgroundColor(GROUP_HEADER_COLOR);
        cellFormat.setAlign(m_dataCellAlign);

        // gCounter becomes the number of group headers, so the value headers' ids continue the
        // numbering after them.
        gCounter = createHeader(groupHeaders, cellFormat, itemLine, 0);

        REPORTCellFormat emptyFormat = new REPORTCellFormat();
        emptyFormat.setBackgroundColor(GROUP_HEADER_COLOR);

        itemLine.addCell("", 2, emptyFormat,"");

        String[] values = m_pivotData.getValueColumnNames();
        if (values == null) throw new Error("No value columns defined.");

        cellFormat = new REPORTCellFormat();
        cellFormat.setBackgroundColor(DATA_HEADER_COLOR);
        cellFormat.setAlign(m_valueCellAlign);

        createHeader(values, cellFormat, itemLine, gCounter);

        String[][] groups = m_pivotData.getGroupData();
        double[][] values2 = m_pivotData.getValueData();

        if (groups == null) throw new Error("No group data defined.");
        if (values2 == null) throw new Error("No value data defined.");

        createData(groups, values2);
        printData();
    }

    /**
     * Levels beyond the configured slots fall back to a new white format with no alignment set.
     */
    private REPORTCellFormat getColor(boolean isGroup, int idx)
    {
        REPORTCellFormat cellFormat;
        Vector colors = isGroup ? m_groupColors : m_valueColors;
        if (idx < colors.size())
            cellFormat = (REPORTCellFormat) colors.get(idx);
        else
        {
            cellFormat = new REPORTCellFormat();
            cellFormat.setBackgroundColor(GROUP_CELL_COLOR);
        }
        return cellFormat;
    }

    /**
     * Header ids take the form 0_n_HEADER_name, with n counted from gCounter; printHeader does not
     * pass these ids on.
     */
    private int createHeader(String[] headers, REPORTCellFormat cellFormat,
            ItemLine itemLine, int gCounter)
    {

        for (int i = 0; i < headers.length; i++)
        {
            itemLine.addCell(headers[i], 100, cellFormat,
                    "0_" + (gCounter + i) + "_HEADER_" + headers[i]);
        }
        return headers.length;
    }

    /**
     * Minima start at positive infinity and maxima at negative infinity, so the first value always
     * replaces them.
     */
    private void initData(int groupCellCount, int valueCellCount)
    {
        m_emptyCellFormat = new REPORTCellFormat();
        m_emptyCellFormat.setBackgroundColor(GROUP_HEADER_COLOR);
        m_groupCellCount = groupCellCount;
        m_valueCellCount = valueCellCount;
        m_groupSum = new double[m_groupCellCount][];
        m_groupMin = new double[m_groupCellCount][];
        m_groupMax = new double[m_groupCellCount][];
        m_groupCount = new int[m_groupCellCount];
        m_totalSum = new double[m_valueCellCount];
        m_totalMin = new double[m_valueCellCount];
        m_totalMax = new double[m_valueCellCount];
        m_totalCount = 0;
        for (int i = 0; i < groupCellCount; i++)
        {
            // Every row, the first one included, is counted below.
            m_groupCount[i] = 0;
            m_groupSum[i] = new double[m_valueCellCount];
            m_groupMin[i] = new double[m_valueCellCount];
            m_groupMax[i] = new double[m_valueCellCount];
            for (int j = 0; j < m_valueCellCount; j++)
            {
                m_groupSum[i][j] = 0d;
                m_groupMin[i][j] = Double.POSITIVE_INFINITY;
                m_groupMax[i][j] = Double.NEGATIVE_INFINITY;
                m_totalSum[j] = 0d;
                m_totalMin[j] = Double.POSITIVE_INFINITY;
                m_totalMax[j] = Double.NEGATIVE_INFINITY;
            }
        }

    }

    // Sorts the rows by their groups with VectorUtil.sortVector and builds
    // the group lines and the total line.
    private void createData(String groups[][], double values[][])
    {
        // Sizes come from the first row, so both arrays need at least one row, and every row must
        // have the same widths.
        initData(groups[0].length, values[0].length);
        Vector vector = new Vector();

        // scan through the array and give each set of groups a String key.
        for (int i = 0; i < groups.length; i++)
        {
            // The key joins a row's group values with ";", e.g. A and X give "A;X;"; rows with
            // equal keys are meant to end up adjacent after sorting.
            String key = "";
            for (int j = 0; j < groups[i].length; j++)
                key += groups[i][j] + ";";
            vector.addElement(new Item(key, i));
        }

        // sort
        VectorUtil.sortVector(vector, "groups", true);

        // We get our first item.
        Item item = (Item) vector.get(0);

        // groups of the previous row, used for detecting group changes.
        String[] lastGroups = new String[groups[0].length];

        // store the first item's groups data.
        for (int j = 0; j < groups[item.getIndex()].length; j++)
            lastGroups[j] = groups[item.getIndex()][j];

        // Lowest level that changed at the previous break; createGroup leaves parent names before
        // it blank, so a name is shown only where it changed.
        int firstChanged = 0;
        
        // loop through the vector, and make sure to loop through the original
        // array.
        for (int i = 0; i < vector.size(); i++)
        {
            item = (Item) vector.get(i);
            // j is the row's position in the unsorted arrays, which is where its values are read.
            int j = item.getIndex();

            // if subgroups have been changed then make an item line which
            // displays the group information.
            for (int k = 0; k < groups[0].length; k++)
            {
                // Objects.equals tolerates null group values. The first differing level k closes
                // every group from the deepest level up to k, because a change at level k also
                // ends all groups below it. The first row equals lastGroups, so it never emits a
                // line.
                if (!Objects.equals(lastGroups[k], groups[item.getIndex()][k]))
                {
                    createGroupLine(k, lastGroups, firstChanged);
                    
                    firstChanged = k;
                    
                    break;
                }
            }

            // Update the last groups data.
            for (int k = 0; k < groups[0].length; k++)
            {
                lastGroups[k] = groups[item.getIndex()][k];
            }

            // Counts and values are added only after any closing lines were emitted, so the
            // current row starts the new groups.
            m_totalCount++;

            for (int k = 0; k < groups[0].length; k++)
                m_groupCount[k]++;

            // update the values.
            for (int k = 0; k < values[j].length; k++)
            {
                m_totalSum[k] += values[j][k];
                if (m_totalMax[k] < values[j][k]) m_totalMax[k] = values[j][k];
                if (m_totalMin[k] > values[j][k]) m_totalMin[k] = values[j][k];
                for (int l = 0; l < groups[0].length; l++)
                {
                    m_groupSum[l][k] += values[j][k];
                    if (m_groupMax[l][k] < values[j][k])
                        m_groupMax[l][k] = values[j][k];
                    if (m_groupMin[l][k] > values[j][k])
                        m_groupMin[l][k] = values[j][k];
                }
            }
        }
        // After the last row, every open group closes from the deepest level down to 0, followed
        // by the grand total.
        createGroupLine(0, lastGroups, firstChanged);
        createAllLine();
    }

    /**
     * Emits lines from the deepest level up to firstColumn. Only the first line gets the caller's
     * firstChanged; later ones get m_groupCellCount, which blanks all their leading names. With
     * rows (A,X,1),(A,X,2),(A,Y,1), the break at Y emits a level-2 line for 2 with both parents
     * blank, then a level-1 line for X with A blank.
     */
    private void createGroupLine(int firstColumn, String[] lastGroups, int firstChanged)
    {
        for (int k = lastGroups.length - 1; k >= firstColumn; k--)
        {
            createGroup(k, lastGroups, firstChanged);
            firstChanged = m_groupCellCount;
        }
    }

    /**
     * Appends one line that closes the group at this level: blank or parent-name cells for the
     * levels above, the group name spanning the rest of the group columns, the separator cell,
     * then one aggregate per value column.
     */
    private void createGroup(int column, String lastGroups[], int firstChanged)
    {
        ItemLine itemLine;

        itemLine = new ItemLine(column, true);
        itemLines.add(itemLine);

        REPORTCellFormat cellFormat = new REPORTCellFormat();
        cellFormat.setBackgroundColor(GROUP_CELL_COLOR);
        cellFormat.setAlign(m_dataCellAlign);

        int k;
        for (k = 0; k < column; k++)
        {
            String text;
            // Group names before the first changed group are left blank
            if (k >= firstChanged)
                text = lastGroups[k];
            else
                text = "";
            itemLine.addCell(text, 1, cellFormat, "GROUP_"+k +"_"+lastGroups[k]);
        }

        REPORTCellFormat cellFormat1;
        REPORTCellFormat cellFormat2;

        // k now equals column, so id names this level and its value, e.g. "1_X"; the name and
        // value cells prefix it with TOTAL_ or VALUE_.
        String id = k+"_"+lastGroups[k];
        
        if (column == lastGroups.length - 1)
        {
            cellFormat1 = getColor(true, column + 1);
            itemLine.addCell(lastGroups[k], 1, cellFormat1, "TOTAL_"+id);
            cellFormat2 = getColor(false, column + 1);
        }
        else
        {
            cellFormat1 = getColor(true, column + 1);
            // Leading cells plus this name cell cover m_groupCellCount columns, e.g. level 1 of 3
            // has one leading cell and a name spanning 2.
            itemLine.addCell(lastGroups[k], lastGroups.length - column,
                    cellFormat1, "TOTAL_"+id);
            cellFormat2 = getColor(false, column + 1);
        }
        addEmptyCell(itemLine);

        for (int i = 0; i < m_groupSum[column].length; i++)
        {
            double value;
            switch (m_computedType)
            {
                case COMPUTE_SUM:
                    value = m_groupSum[column][i];
                    break;
                case COMPUTE_AVERAGE:
                    // Divides by the group's row count, e.g. a sum of 30 over 4 rows gives 7.5.
                    value = m_groupSum[column][i] / m_groupCount[column];
                    break;
                case COMPUTE_MAX:
                    value = m_groupMax[column][i];
                    break;
                case COMPUTE_MIN:
                    value = m_groupMin[column][i];
                    break;
                case COMPUTE_COUNT:
                    if (column == lastGroups.length - 1)
                        value = m_groupSum[column][i];
                    else
                        value = m_groupCount[column];
                    break;
                default:
                    value = m_groupSum[column][i];
            }
            itemLine.addCell(StringMgmt
                    .convertObjectIntoString(new Double(value)), 1, cellFormat2,
                    "VALUE_"+i +"_"+id);

            // Reset after use so the next group at this level starts empty; levels above keep
            // accumulating.
            m_groupSum[column][i] = 0;
            m_groupMin[column][i] = Double.POSITIVE_INFINITY;
            m_groupMax[column][i] = Double.NEGATIVE_INFINITY;
        }
        m_groupCount[column] = 0;
    }

    /**
     * Grand total line at level 0 with showSub false, so printLine adds no prefix to it. Its label
     * cell spans all group columns and uses slot 0 of both color lists.
     */
    private void createAllLine()
    {
        ItemLine itemLine = new ItemLine(0, false);
        itemLines.add(itemLine);
        itemLine.addCell(description[m_computedType], m_groupCellCount,
                getColor(true, 0),"ALL_0_TOTAL");

        addEmptyCell(itemLine);

        for (int i = 0; i < m_valueCellCount; i++)
        {
            double value;
            switch (m_computedType)
            {
                case COMPUTE_SUM:
                    value = m_totalSum[i];
                    break;
                case COMPUTE_AVERAGE:
                    value = m_totalSum[i] / m_totalCount;
                    break;
                case COMPUTE_MAX:
                    value = m_totalMax[i];
                    break;
                case COMPUTE_MIN:
                    value = m_totalMin[i];
                    break;
                case COMPUTE_COUNT:
                    value = m_totalCount;
                    break;
                default:
                    value = m_totalSum[i];
            }
            itemLine.addCell(StringMgmt
                    .convertObjectIntoString(new Double(value)), 1,
                    getColor(false, 0),"ALL_"+i+"_VALUE");
        }
    }

    /**
     * The separator has an empty id, so printLine sends it without an id and it cannot be clicked.
     */
    private void addEmptyCell(ItemLine itemLine)
    {
        itemLine.addCell("", 1, m_emptyCellFormat,"");
    }

    /**
     * Clears the report and renders itemLines: the header first, then each top-level group through
     * checkGroup. checkGroup returns the position after the line it finished, and the loop stops
     * before the last entry, which is the grand total.
     */
    private void printData()
    {
        int idx = 1;
        
        m_pivotReport.clear();
        for (int i=0; i<m_reportInfoData.size(); i++)
        {
          ItemLine itemLine = (ItemLine) m_reportInfoData.get(i);
          for (int j=0; j<itemLine.getCellCount(); j++)
          {
            ReportCell reportCell = itemLine.getCell(j);
            switch (reportCell.getColspan())
            {
              case REPORT_SETINDENT:
                m_pivotReport.setIndent(reportCell.getText());
                break;
              case REPORT_SETTEXT:
                m_pivotReport.addText(reportCell.getText(), reportCell.getId(), reportCell.getFormat());
                break;
              case REPORT_SETDISTANCE:
                m_pivotReport.addVerticalDistance(reportCell.getText());
                break;
            }
          }
        }
        
        printHeader((ItemLine) itemLines.get(0));
        while (idx < itemLines.size() - 1)
        {
            idx = checkGroup(idx, 0);
        }
        if (m_withTotal) printLine((ItemLine) (itemLines.get(idx)), false, idx);
    }

    /**
     * Prints the group at level index that starts at position idx and returns the position after
     * its closing line. At the deepest level each line is a leaf. Otherwise the closing line is
     * the next one at this level, since createData emits it after all of its sub-lines.
     */
    private int checkGroup(int idx, int index)
    {
        int start = idx;
        ItemLine itemLine;
        itemLine = ((ItemLine) itemLines.get(idx));
        if (index == m_groupCellCount - 1)
        {
            printLine(itemLine, false, idx);
            return idx + 1;
        }
        do
        {
            itemLine = (ItemLine) itemLines.get(++idx);
        }
        while (itemLine.getIndex() != index);

        // Collapsed: one merged line stands for the whole group. It takes its leading cells from a
        // line found scanning back no further than start and the rest from the closing line. It is
        // printed with the closing line's position, so a further click reaches that line.
        if (!itemLine.getShowSub())
        {
            int tmp = idx-1;
            ItemLine tmpItemLine;
            // searching for a tmpItemLine with index. 
            do
            {
                tmpItemLine = (ItemLine) itemLines.get(tmp--);
            }
            // Stop as soon, as the last indexed line is found...
            while (tmpItemLine.getIndex() != index && tmp >= start);
            
            ItemLine tmpItemLine2 = new ItemLine(idx, false);
            for (int i=0; i<itemLine.getCellCount(); i++)
            {
              // add all parent groups from the previous group
              if (i<index)
                tmpItemLine2.addCell(tmpItemLine.getCell(i));
              else
                tmpItemLine2.addCell(itemLine.getCell(i));
            }
            printLine(tmpItemLine2,false, idx);
        }
        else
        {
            // Expanded: each sub-group prints recursively, then the closing line itself with
            // showSub true, so its name gets the aggregate label, e.g. "Total X".
            while (start < idx)
            {
                start = checkGroup(start, index + 1);
            }
            if (m_withTotal)
              printLine(itemLine, itemLine.getShowSub(), idx);
        }
        return idx + 1;
    }

    /**
     * A cell with a non-empty id is sent with the position prepended, e.g. TOTAL_1_X at position 5
     * becomes 5_TOTAL_1_X, which reactOnClick parses. The label goes only on cells spanning more
     * than one column, so a deepest-level name cell, which spans one, never gets it.
     */
    private void printLine(ItemLine itemLine, boolean showSub, int idx)
    {
        String prefix = "";

        m_pivotReport.addNewLine();
        for (int i=0; i<itemLine.getCellCount(); i++)
        {
          ReportCell cell = itemLine.getCell(i);
          if (showSub && cell.getColspan()>1)
          {
              prefix = description[m_computedType]+" ";
          }
          else
          {
              prefix = "";
          }

          String id = cell.getId();
          if (!id.equals(""))
          {
            id=idx+"_"+id;
            m_pivotReport.addContentCell(prefix+cell.getText(),cell.getColspan(),
                cell.getFormat(), id);
          }
          else
            m_pivotReport.addContentCell(prefix+cell.getText(),cell.getColspan(),
                cell.getFormat());
        }
    }
    
    /**
     * Sends each header cell with its colspan passed as text.
     */
    private void printHeader(ItemLine itemLine)
    {
        for (int i=0; i<itemLine.getCellCount(); i++)
        {
          ReportCell cell = itemLine.getCell(i);
          m_pivotReport.addHeadlineCell(cell.getText(), ""+cell.getColspan(), cell.getFormat());
        }
    }
    
    /**
     * Forwards REPORTInfo's click and context-menu callbacks to the enclosing PIVOTInfo; as an
     * inner class it can call the private handler.
     */
    public class MyReportInfoObject extends REPORTInfo
    {
        /*
         * Reacts on a click on the REPORT.
         */
        @Override
        public void reactOnClick(String i_fqName)
        {
            PIVOTInfo.this.onClickReport(i_fqName);
        }

        /*
         * Reacts on a click on the REPORT with the right mouse button.
         */
        @Override
        public void reactOnContextMenuRequest(String i_fqName)
        {
            PIVOTInfo.this.onContextMenuRequest(i_fqName);
        }
    }

    /**
     * One report row: its cells in order, the group level it closes, and whether that group shows
     * expanded.
     */
    private class ItemLine
    {
        private Vector cells = new Vector();

        private boolean m_showSub;

        // index determines the level of hieratical sub group
        private int m_index;

        public ItemLine(int index, boolean showSub)
        {
            m_index = index;
            m_showSub = showSub;
        }

        public void addCell(String text, int colspan,
                REPORTCellFormat reportCellFormat, String id)
        {
            ReportCell cell = new ReportCell(text, colspan, reportCellFormat,id);
            cells.add(cell);
        }

        public void addCell(ReportCell reportCell)
        {
            cells.add(reportCell);
        }

        public void setShowSub(boolean showSub)
        {
            m_showSub = showSub;
        }

        public int getIndex()
        {
            return m_index;
        }

        public boolean getShowSub()
        {
            return m_showSub;
        }

        public int getCellCount()
        {
            return cells.size();
        }

        public ReportCell getCell(int i)
        {
            // Returns null past the end instead of throwing.
            if (i >= cells.size()) return null;
            return (ReportCell) cells.get(i);
        }
    }

    /**
     * Pairs a row's group key with its position in the unsorted input, so values can be read after
     * sorting.
     */
    public class Item
    {
        String m_groups;

        int m_index;

        public Item(String groups, int index)
        {
            m_groups = groups;
            m_index = index;
        }

        public String getGroups()
        {
            return m_groups;
        }

        public int getIndex()
        {
            return m_index;
        }
    }
 

    /**
     * Cell data kept until printing; an empty id marks a cell that is sent without one.
     */
    private class ReportCell
    {
        // identifier set with data
        String m_id="";
        
        String m_text;

        int m_colspan;

        REPORTCellFormat m_format;

        public ReportCell(String text, int colspan, REPORTCellFormat format, String id)
        {
            m_text = text;
            m_colspan = colspan;
            m_format = format;
            m_id=id;
        }

        public String getText()
        {
            return m_text;
        }

        public int getColspan()
        {
            return m_colspan;
        }

        public REPORTCellFormat getFormat()
        {
            return m_format;
        }
        
        public String getId()
        {
          return m_id;
        }
    }
}
