/*
 * Binds a server-side grid collection to a list of data objects. loadFromDataSource fills the
 * inherited items from the list's children, placing them at the page offset recorded in a
 * grid-info data object, and restores the selection snapshot, sort order and column widths.
 * Paging, selection, sort, top index and row count setters write back into that grid info and
 * register list methods to run, or sort in Java when the grid is not SSS. Properties set on the
 * collection configure export columns, headers and visibility, which copyItemsForExport turns into
 * delimited text for a CSV download or the clipboard. setNDO must run before most other methods,
 * since they use the list and grid info it sets.
 */
package com.zallador.cis.adapter.ndo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.file.CSVDelimiterUtil;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.GridItemsFormatter;
import com.zallador.cis.gui.util.GRIDNdoUtil;
import com.zallador.cis.popups.ExportGridItemsAdapter;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.server.util.GRIDCOLHEADERInfo;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.ISSSARRAYInfoListener;
import com.zallador.cis.server.util.SORTItem;
import com.zallador.cis.server.util.SSSARRAYInfo;
import com.zallador.cis.util.Data2DisplayFormatter;
import com.zallador.cis.util.NJXEditmaskFormatter;
import com.zallador.cis.util.NJXFormatterParams;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NDOGRIDCollection extends GRIDCollection implements INDOSerializableBinding, ISSSARRAYInfoListener {
  /**
   * Set by setNDO; its children are the loaded rows and its graph supplies the adapter used
   * throughout.
   */
  protected NDOList m_ndolist;
  protected NDOGridInfo m_gridInfo;
  protected String m_natgridname;

  /**
   * Per-child snapshot of the multi-select flag taken at load time, indexed like the list's
   * children; setSelectIndex compares against it to find the checkbox that changed.
   */
  protected boolean[] m_selPre = new boolean[0];

  /**
   * Column name to GRIDCol, filled from _ndoColvisFor properties; a column whose property in the
   * graph reads FALSE is left out of exports and gets width 0.
   */
  protected Map m_colvis = new HashMap();
  /**
   * Export layout in insertion order: each value is either a "property;options" string or a nested
   * map handled recursively.
   */
  protected Map<String, Object> m_exportcols = new LinkedHashMap<String, Object>();

  /**
   * Splits a name of the form name_number; used to turn a sort property into a column number when
   * m_sortpropasindex is set.
   */
  class DynamicCell {
    private int m_index = 0;
    private String m_name;

    String getName() {
      return m_name;
    }

    int getIndex() {
      return m_index;
    }

    DynamicCell(String propNameIndex) {
      init(propNameIndex);
    }

    // propNameIndex == Propertyname_number
    // Here is tried to split Propertyname from number
    private void init(String propNameIndex) {
      m_name = propNameIndex;
      int pos = propNameIndex.lastIndexOf("_");

      // Only a separator after the first character counts. For "amount_3" this yields name
      // "amount" and index 3; for "amount_x" the parse fails, so the name stays "amount_x" with
      // index 0.
      if (pos > 0) {
        try {
          m_index = (new Integer(propNameIndex.substring(pos + 1))).intValue();
          m_name = propNameIndex.substring(0, pos);
        } catch (Throwable e) {
        }
        // A parsed number below 1, as in "col_0", keeps the shortened name but forces the index to
        // 0.
        if (m_index < 1)
          m_index = 0;
      }
    }
  }

  /**
   * Filled by updateSortInfo only when more than one sort record is present; empty means
   * triggerSort uses the single-column inherited sort.
   */
  protected SORTItem[] m_multiSortItems = new SORTItem[0];
  /**
   * When true, sort properties are stored in the grid info as bare column numbers: "col_4" is
   * written as "4" and read back as "col_4".
   */
  protected boolean m_sortpropasindex = false;

  public NDOGRIDCollection() {
    super.setJavaNotationForSortprop(false);
  }

  /**
   * Besides the inherited value, mirrors the new top index into the grid info and registers this
   * collection as listener there.
   */
  public void setTopIndex(int topIndex) {
    super.setTopIndex(topIndex);
    m_gridInfo.setSSSPropertyValue(m_ndolist, "topindex", "" + topIndex);
    m_gridInfo.registerListenerForSSSMethod(this, m_ndolist);
  }

  /**
   * Changes only the inherited top index, without writing to the grid info or registering a
   * listener.
   */
  protected void setTopIndexInternal(int topIndex) {
    super.setTopIndex(topIndex);
  }

  // notification method
  public void setRowCount(int rowCount) {
    super.setRowCount(rowCount);
    m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", "" + rowCount);
    m_gridInfo.registerListenerForSSSMethod(this, m_ndolist);
  }

  /**
   * These three maps are keyed by the column property returned by GRIDNdoUtil and are the header
   * sources addHeadersForExport tries in turn.
   */
  private Map<String, String> m_exportheadervalues = new HashMap<String, String>();
  private Map<String, String> m_exportheaderprops = new HashMap<String, String>();
  private Map<String, String> m_exportheadertextids = new HashMap<String, String>();
  private boolean m_formatcopytoclipboard = false;
  /**
   * Raw values of every property whose name starts with frozencolumn, keyed by the full name.
   */
  private Map<String, String> m_frozencolumntoggles = new HashMap<String, String>();

  public void setPropertyValue(String name, Object val) {
    String prop = null;

    // Header settings are recognised first and return early, so such names never reach the cases
    // below.
    prop = GRIDNdoUtil.getProprefForHeadername(name);

    if (prop != null) {
      m_exportheadervalues.put(prop, "" + val);

      return;
    }

    prop = GRIDNdoUtil.getProprefForHeaderprop(name);

    if (prop != null) {
      m_exportheaderprops.put(prop, "" + val);

      return;
    }

    prop = GRIDNdoUtil.getProprefForHeadertextid(name);

    if (prop != null) {
      m_exportheadertextids.put(prop, "" + val);

      return;
    }

    if (name.equalsIgnoreCase("rowcount")) {
      // The value must be a String holding an integer; another type fails the cast and a
      // non-numeric string fails the parse.
      setRowCount((new Integer((String)val)).intValue());
    } else if (name.equalsIgnoreCase("topindex")) {
      setTopIndex((new Integer((String)val)).intValue());
    } else if (name.startsWith("_ndoColvisFor")) {
      // 13 is the length of "_ndoColvisFor", so "_ndoColvisForNAME" yields column NAME; the column
      // width known at this moment, possibly null, becomes its remembered width.
      String propname = name.substring(13);
      GRIDCol col = new GRIDCol();
      col.invisibleprop = (String)val;
      col.nonnullwidth = (String)(super.getPropertyValue("columnWidthFor" + propname));
      m_colvis.put(propname, col);
    } else if (name.startsWith("_export")) {
      // 7 is the length of "_export"; the value keeps its type, so a Map here becomes a nested
      // column group.
      String propname = name.substring(7);
      m_exportcols.put(propname, val);
    } else if ("clipboardfieldid".equalsIgnoreCase(name)) {
      m_clipboardfieldid = "" + val;
    } else if ("exportfileid".equalsIgnoreCase(name)) {
      m_exportfileid = "" + val;
    } else if ("exportheaders".equalsIgnoreCase(name)) {
      m_exportheaders = "" + val;
    } else if ("formatcopytoclipboard".equalsIgnoreCase(name)) {
      m_formatcopytoclipboard = "true".equalsIgnoreCase("" + val);
    } else if (name.startsWith("frozencolumn")) {
      m_frozencolumntoggles.put(name, "" + val);
    } else
      super.setPropertyValue(name, val);
  }

  public void beforeDataSourceChange() {
  }

  public void loadFromDataSource() {
    int gridStart = 0;
    int oldListSize = 0;
    int listSize = 0;
    int itemListSize = 0;
    // Starts from the current top index; a valid top index from the grid info replaces it below.
    int thisTopIndex = getTopIndex();

    if (m_items != null)
      oldListSize = m_items.size();

    // Clearing drops the previous rows; oldListSize was read first so a size change can reset the
    // sort.
    super.clear();

    itemListSize = m_ndolist.getChildren().size();

    //
    // load dataObject assigned to Natural array
    //
    DataObject dataObject = m_gridInfo.getGridInfo(m_ndolist);

    // For collection or collectionorblock loading a stored size is reset to 0, so listSize below
    // falls back to the number of children received.
    if (dataObject != null && ("collection".equalsIgnoreCase(getOnloadBehaviour()) || "collectionorblock".equalsIgnoreCase(getOnloadBehaviour())) && dataObject.isSet("size")) {
      dataObject.setInt("size", 0);
    }

    // In the SSS case only a window of rows arrives: listSize is the total from the grid info and
    // children are placed from the top index on. Example: size 100, topindex 20 and 10 children
    // give a 100-item list with items 20 to 29 filled and the rest null.
    if (m_gridInfo.isSSS(dataObject)) {
      int sssvtodoListSize = dataObject.getInt("size");
      int grTopIndex = dataObject.getInt("topindex");

      listSize = 0;

      if (grTopIndex >= 0 && grTopIndex < sssvtodoListSize)
        thisTopIndex = grTopIndex;

      gridStart = thisTopIndex;
      listSize = sssvtodoListSize;
    } else {
      // Otherwise all rows arrive and are placed from 0; the grid-info top index is taken only
      // when it lies inside the number of children.
      if (dataObject != null) {
        int grTopIndex = dataObject.getInt("topindex");

        listSize = 0;

        if (grTopIndex >= 0 && grTopIndex < itemListSize)
          thisTopIndex = grTopIndex;

      }
    }

    // size was 0 or unrealistic, take the # of actually received N-elements
    // just to be safe !
    if (listSize < itemListSize)
      listSize = itemListSize;
    // reset the sort when the list size changed and there is no grid info
    if (oldListSize != listSize && dataObject == null)
      super.prepareColumnSort("null", false);
    // initialize the items
    super.initWithNullItems(listSize, this);

    // now load the sort info
    boolean doSort = updateSortInfo();

    // initializing m_selPre
    m_selPre = new boolean[itemListSize];

    // replace the null items by the actual records from the data source,
    // taking the grid start offset into account

    int thegridsize = m_items.size();

    // Children past the end of the item list are not stored; the selection snapshot is still taken
    // per child, and skipped when no multi-select property is configured.
    for (int ii = 0; ii < itemListSize; ii++) {
      INDOObject anObj = m_ndolist.getChild(ii);

      if (gridStart + ii < thegridsize)
        super.set(gridStart + ii, anObj);

      String selPropName = super.getMultiSelectProp();
      if (selPropName == null)
        continue;

      dataObject = anObj.getDataObject();

      m_selPre[ii] = dataObject.isSet(selPropName) && dataObject.getBoolean(selPropName);
    }

    // An out-of-range top index, including any when listSize is 0, falls back to 0; the final
    // values are then written back into the grid info.
    if (thisTopIndex < 0 || thisTopIndex >= listSize)
      thisTopIndex = 0;

    super.setTopIndex(thisTopIndex);
    m_gridInfo.setSSSPropertyValue(m_ndolist, "topindex", "" + super.getTopIndex());
    m_gridInfo.setSSSPropertyValue(m_ndolist, "rowcount", "" + super.getRowCount());

    // sort after resetting initially the GUI-columns
    // sort after updating the DataObject
    // otherwise sort after reloading the array-data source may cause to
    // inconsistent pages
    if (doSort)
      triggerSort();

    //handle gridcolumnheader (column width)
    handleGridColHeaders();
  }

  /**
   * Exports every loaded row with the configured CSV delimiter; onExportSelectedToFile keeps only
   * rows whose selected attribute reads true.
   */
  public void onExportToFile() {

    StringBuilder exportstringbuffer = new StringBuilder();

    copyItemsForExport(exportstringbuffer, CSVDelimiterUtil.getCsvDelimiter(), false);//is needed for export to file

    onExportToFile(exportstringbuffer);
  }

  public void onExportSelectedToFile() {
    StringBuilder exportstringbuffer = new StringBuilder();

    copyItemsForExport(exportstringbuffer, CSVDelimiterUtil.getCsvDelimiter(), true);//is needed for export to file

    onExportToFile(exportstringbuffer);
  }

  /**
   * An empty buffer produces no document. The text is stored as a .csv named after the list, with
   * a byte order mark if so configured, otherwise as UTF-8 bytes; the returned URL and a client
   * call carrying m_exportfileid are passed on through the add-ons.
   */
  private void onExportToFile(StringBuilder exportstringbuffer) {
    if (exportstringbuffer.length() == 0)
      return;

    String docUrl = null;

    Adapter adapter = m_ndolist.getGraph().getAdapter();

    try {
      if (CISConfig.getInstance().isExporttofileutf8bom())
        docUrl = adapter.findCISSessionContext().getSessionBuffer().addDocumentBOM(m_ndolist.getName() + ".csv", exportstringbuffer.toString(), "text/comma-separated-values");
      else
        docUrl = adapter.findCISSessionContext().getSessionBuffer().addDocument(m_ndolist.getName() + ".csv", exportstringbuffer.toString().getBytes("UTF-8"), "text/comma-separated-values");
    } catch (Exception e) {
      // A failure is logged and leaves docUrl null, so the client is not told to download
      // anything.
      ServerLog.appendException(e);
    }

    if (docUrl != null) {
      adapter.getCISAddons().setPropertyValue("exporturl", docUrl);
      adapter.getCISAddons().setPropertyValue("invokeMethod", "javascript:" + "onExportToFile('" + m_exportfileid + "' )");
    }
  }

  /**
   * Clipboard copies use a tab delimiter instead of the CSV one.
   */
  public void onCopyAllToClipboard() {
    StringBuilder exportstringbuffer = new StringBuilder();

    copyItemsForExport(exportstringbuffer, "\t", false);

    onCopyToClipboard(exportstringbuffer);
  }

  public void onCopySelectedToClipboard() {
    StringBuilder exportstringbuffer = new StringBuilder();

    copyItemsForExport(exportstringbuffer, "\t", true);

    onCopyToClipboard(exportstringbuffer);
  }

  private void onCopyToClipboard(StringBuilder exportstringbuffer) {
    // send event to client
    Adapter adapter = m_ndolist.getGraph().getAdapter();

    String popupexport = (String)adapter.getCISAddons().getPropertyValue("popupexport");
    String secureexport = (String)adapter.getCISAddons().getPropertyValue("secureexport");

    boolean secureconnection = false;

    // A popup holding the text replaces the direct client copy when popupexport is true, or when
    // secureexport is true and the request neither targets localhost nor uses https.
    boolean usefallback = "true".equalsIgnoreCase(popupexport);

    if ("true".equalsIgnoreCase(secureexport)) {
      secureconnection = adapter.findHttpServletRequest().getServerName().equalsIgnoreCase("localhost") || adapter.findHttpServletRequest().getScheme().equalsIgnoreCase("https");

      if (!secureconnection)
        usefallback = true;
    }

    if (usefallback) {
      ExportGridItemsAdapter egi = (ExportGridItemsAdapter)m_ndolist.getGraph().getAdapter().findAdapter(ExportGridItemsAdapter.class);
      egi.init();
      egi.setThetext(exportstringbuffer.toString());
      m_ndolist.getGraph().getAdapter().openPagePopup("../HTMLBasedGUI/popupExportGridItems.html");
    } else
      adapter.getCISAddons().setPropertyValue("invokeMethod", "javascript:" + "onCopyTextToClipboard('" + m_clipboardfieldid + "','" + secureconnection + "' )");

    // The clipboard property is set on both paths, reformatted by GridItemsFormatter when
    // formatcopytoclipboard was set to true.
    String clipboarditems = exportstringbuffer.toString();

    if (m_formatcopytoclipboard)
      clipboarditems = GridItemsFormatter.formatGridItems(clipboarditems);

    adapter.getCISAddons().setPropertyValue("clipboard", clipboarditems);
  }

  /**
   * Writes one header per exported column followed by the delimiter, walking nested maps
   * depth-first in key order. The text comes from the explicit header value, else the adapter
   * property named in the header props, else the literal resolved from the text id, else an empty
   * string.
   */
  private void addHeadersForExport(Map data, StringBuilder exportbuffer, String delimiter) {
    Iterator i = data.keySet().iterator();
    List<String> handledCols = new ArrayList<String>();

    while (i.hasNext()) {
      String colName = (String)i.next();
      Object currentElement = data.get(colName);

      String header = null;
      String columnname = null;
      String colvisProp = null;

      if (currentElement instanceof String) {
        // column properties: property;options
        int idx = ((String)currentElement).indexOf(";");

        if (idx < 0) {
          // no properties for column
          columnname = (String)currentElement;
        } else {
          // get column name
          columnname = ((String)currentElement).substring(0, idx);
        }

        if (columnname == null)
          continue;

        // With exportduplicatemode first, a column already written at this map level is skipped;
        // handledCols is local, so a nested map keeps its own list.
        if ("first".equals(getExportDuplicateMode((String)currentElement)))
          if (handledCols.contains(columnname))
            continue;

        header = m_exportheadervalues.get(columnname);

        if (header == null) {
          String expprop = m_exportheaderprops.get(columnname);

          if (expprop != null)
            header = (String)(((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).getPropertyValue(expprop));
        }

        if (header == null) {
          String expcols = m_exportheadertextids.get(columnname);

          if (expcols != null) {
            Adapter adapter = m_ndolist.getGraph().getAdapter();
            header = adapter.replaceLiteral(adapter.findPageApplication(), expcols);
          }
        }

        if (header == null)
          header = "";

        // A column is left out only when its visibility property in the graph equals FALSE
        // ignoring case; null or any other value exports it, as does a column without a visibility
        // entry.
        if (m_colvis.containsKey(columnname)) {
          GRIDCol tid = (GRIDCol)m_colvis.get(columnname);

          colvisProp = NDOUtil.getPropertyValueFromGraph(m_ndolist, tid.invisibleprop);

          if (!"FALSE".equalsIgnoreCase(colvisProp)) {
            exportbuffer.append(header);
            exportbuffer.append(delimiter);

            handledCols.add(columnname);
          }
        } else {
          exportbuffer.append(header);
          exportbuffer.append(delimiter);

          handledCols.add(columnname);
        }

      } else if (currentElement instanceof Map)
        addHeadersForExport((Map)currentElement, exportbuffer, delimiter);
    }
  }

  /**
   * Writes one row's values in the same column order and with the same visibility and duplicate
   * rules as addHeadersForExport, so values sit under their headers. A null attribute becomes an
   * empty string.
   */
  private void addColumnsForExport(NJXFormatterParams params, NJXEditmaskFormatter nf, Data2DisplayFormatter df, INDOObject thisndoobject, Map data, StringBuilder exportbuffer, String delimiter) {
    Iterator i = data.keySet().iterator();
    List<String> handledCols = new ArrayList<String>();

    while (i.hasNext()) {
      String colName = (String)i.next();
      Object currentElement = data.get(colName);

      String text = null;
      String columnname = null;
      String options = null;
      String colvisProp = null;

      if (currentElement instanceof String) {
        // column properties: property;options
        int idx = ((String)currentElement).indexOf(";");

        if (idx < 0) {
          // no properties for column
          columnname = (String)currentElement;
        } else {
          // get text-property and options
          columnname = ((String)currentElement).substring(0, idx);
          options = ((String)currentElement).substring(idx + 1, ((String)currentElement).length());
        }

        Object currentObject = thisndoobject.getAttributeValue(columnname);

        if (currentObject == null)
          text = "";
        else {
          text = "" + currentObject.toString();
        }

        if (options != null && options.length() > 0) { // convert value

          Map<String, String> optionsmap = new HashMap<String, String>();
          // The decoded array is read as key/value pairs, arr[0] with arr[1] and so on; an
          // unpaired last element is ignored.
          final String[] arr = CSVManager.decodeString(options);

          for (int j = 0; j < arr.length - 1; j += 2) {
            optionsmap.put(arr[j], arr[j + 1]);
          }

          // check exportduplicatemode
          if ("first".equals(optionsmap.get("exportduplicatemode")))
            if (handledCols.contains(columnname))
              continue;

          // datatype
          String datatype = optionsmap.get("datatype");

          // The datatype picks the formatter; digits and decimaldigits default to 0 and editmask
          // to empty, and a datatype not listed leaves the raw text. A non-numeric digits value
          // throws NumberFormatException.
          if (datatype != null && datatype.length() > 0) {
            int ndigits = 0;
            int decdigits = 0;
            String editmask = "";

            if (optionsmap.containsKey("digits"))
              ndigits = Integer.valueOf(optionsmap.get("digits")).intValue();

            if (optionsmap.containsKey("decimaldigits"))
              decdigits = Integer.valueOf(optionsmap.get("decimaldigits")).intValue();

            if (optionsmap.containsKey("editmask"))
              editmask = optionsmap.get("editmask");

            if ("emtype".equalsIgnoreCase(datatype))
              text = nf.convertValueToDisplayString(text, ndigits, decdigits, editmask);
            else if ("date".equalsIgnoreCase(datatype))
              text = df.convertYYYYMMDDIntoDisplayString(text);
            else if ("time".equalsIgnoreCase(datatype))
              text = df.convertHHMMSSIntoDisplayString(text);
            else if ("timestamp".equalsIgnoreCase(datatype))
              text = df.convertYYYYMMDDHHMMSSMMMIntoDisplayString(text, "HHMMSSMMM");
            else if ("float".equalsIgnoreCase(datatype))
              text = df.convertFLOATIntoDisplayString(text, decdigits);
            else if ("int".equalsIgnoreCase(datatype))
              text = df.convertINTIntoDisplayString(text);
            //TODO: Unknown datatype
          }
        }

        if (m_colvis.containsKey(columnname)) {
          GRIDCol tid = (GRIDCol)m_colvis.get(columnname);

          colvisProp = NDOUtil.getPropertyValueFromGraph(m_ndolist, tid.invisibleprop);

          if (!"FALSE".equalsIgnoreCase(colvisProp)) {
            exportbuffer.append(text);
            exportbuffer.append(delimiter);

            handledCols.add(columnname);

          }
        } else {
          exportbuffer.append(text);
          exportbuffer.append(delimiter);

          handledCols.add(columnname);
        }

      } else if (currentElement instanceof Map)
        addColumnsForExport(params, nf, df, thisndoobject, (Map)currentElement, exportbuffer, delimiter);
    }
  }

  /**
   * Formatters are built once per export from the adapter's and session's separators and display
   * settings, then shared by every row.
   */
  private void copyItemsForExport(StringBuilder exportbuffer, String delimiter, boolean selectedonly) {

    Adapter adapter = m_ndolist.getGraph().getAdapter();

    NJXFormatterParams params = new NJXFormatterParams(adapter.getDecimalSeparator(), getCurrentThsepChar(), isCurrentEmfm(), isCurrentZp());

    NJXEditmaskFormatter nf = new NJXEditmaskFormatter(params);

    Data2DisplayFormatter df = new Data2DisplayFormatter(adapter.getDateDisplay(), adapter.getTimeDisplay(), adapter.getDecimalSeparator(), adapter.findCISSessionContext().getThousandSeparator());

    // Headers are written only when the adapter property named by exportheaders reads TRUE.
    if (m_exportheaders != null && "TRUE".equalsIgnoreCase("" + ((AbstractNDOAdapter)m_ndolist.getGraph().getAdapter()).getPropertyValue(m_exportheaders))) {
      addHeadersForExport(m_exportcols, exportbuffer, delimiter);

      int exportbufferlen = exportbuffer.length();

      // The trailing delimiter character of the line is overwritten with a newline: with a tab
      // delimiter "a\tb\t" becomes "a\tb\n". A line without columns becomes a bare newline.
      if (exportbufferlen > 0)
        exportbuffer.setCharAt(exportbufferlen - 1, '\n');
      else
        exportbuffer.append("\n");
    }

    // Null placeholders for rows outside the loaded window are skipped; selectedonly keeps rows
    // whose selected attribute is "true".
    for (int gridNdx = 0; gridNdx < m_items.size(); gridNdx++) {
      Object currentElement = m_items.get(gridNdx);

      if (currentElement instanceof INDOObject) {
        if (!selectedonly || "true".equalsIgnoreCase("" + ((INDOObject)currentElement).getAttributeValue("selected"))) {
          addColumnsForExport(params, nf, df, (INDOObject)currentElement, m_exportcols, exportbuffer, delimiter);

          int exportbufferlen = exportbuffer.length();

          if (exportbufferlen > 0)
            exportbuffer.setCharAt(exportbufferlen - 1, '\n');
          else
            exportbuffer.append("\n");
        }
      }
    }
  }

  /**
   * After the inherited paging, the new window is stored in the grid info and an onPageDown list
   * method is registered; onPageUp, onFirstPage and onLastPage follow the same steps. Focus
   * management stays suppressed until triggerSort re-enables it.
   */
  public void onPageDown() {
    super.onPageDown();

    // register new latest PageInformation
    m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());

    m_gridInfo.registerNDOMethodForSSS(3, NDOGridUtil.createNDOMethod("onPageDown", m_ndolist, m_natgridname), m_ndolist);

    // in order to suppress focusManagement !!
    m_gridInfo.suppressFocusManagement(m_ndolist, true);
  }

  public void onPageUp() {
    super.onPageUp();

    // register new latest PageInformation
    m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());

    m_gridInfo.registerNDOMethodForSSS(3, NDOGridUtil.createNDOMethod("onPageUp", m_ndolist, m_natgridname), m_ndolist);

    // in order to suppress focusManagement !!
    m_gridInfo.suppressFocusManagement(m_ndolist, true);
  }

  public void onFirstPage() {
    super.onFirstPage();

    // register new latest PageInformation
    m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());

    m_gridInfo.registerNDOMethodForSSS(3, NDOGridUtil.createNDOMethod("onFirstPage", m_ndolist, m_natgridname), m_ndolist);

    // in order to suppress focusManagement !!
    m_gridInfo.suppressFocusManagement(m_ndolist, true);
  }

  public void onLastPage() {
    super.onLastPage();

    // register new latest PageInformation
    m_gridInfo.setSSSPropertyValues(m_ndolist, getTopIndex(), getRowCount());

    m_gridInfo.registerNDOMethodForSSS(3, NDOGridUtil.createNDOMethod("onLastPage", m_ndolist, m_natgridname), m_ndolist);

    // in order to suppress focusManagement !!
    m_gridInfo.suppressFocusManagement(m_ndolist, true);
  }

  /**
   * Without a single-select property the click is registered as onCtrlSelect, otherwise as
   * onSelect; the index passed is relative to the top row.
   */
  public void setLastSelectedIndex(int lastSelectedIndex) {
    super.setLastSelectedIndex(lastSelectedIndex);

    NDOMethod theMethod = null;
    if (super.getSingleSelectProp() == null) {
      theMethod = NDOGridUtil.createNDOMethod("onCtrlSelect", m_ndolist, m_natgridname);
      theMethod.setIndex(getNormalizedIndex(lastSelectedIndex));
      m_gridInfo.registerNDOMethodForSSS(1, theMethod, m_ndolist);
    } else {
      theMethod = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, m_natgridname);
      theMethod.setIndex(getNormalizedIndex(lastSelectedIndex));
      m_gridInfo.registerNDOMethodForSSS(0, theMethod, m_ndolist);
    }
  }

  public void setSelectIndex(int selectIndex) {
    super.setSelectIndex(selectIndex);

    // this is to remove all onCtrlSelect events, as soon as simple onSelect is
    // specified
    m_gridInfo.registerNDOMethodForSSS(1, null, m_ndolist);

    // -1 means a checkbox was clicked: the first child whose select flag differs from the m_selPre
    // snapshot becomes the index. If none differs, no onSelect is registered.
    if (selectIndex == -1) {
      // checkboxes were clicked, selectIndex is -1, consult data object
      // instead of selectIndex
      int listSize = m_ndolist.getChildren().size();

      for (int ii = 0; ii < listSize; ii++) {
        INDOObject anObj = m_ndolist.getChild(ii);

        String selPropName = super.getMultiSelectProp();
        if (selPropName == null)
          continue;

        DataObject dataObject = anObj.getDataObject();

        if ((dataObject.isSet(selPropName) && dataObject.getBoolean(selPropName)) != m_selPre[ii]) {
          selectIndex = ii;
          break;
        }
      }
    }

    if (selectIndex >= 0) {
      NDOMethod theMethod = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, m_natgridname);
      theMethod.setIndex(getNormalizedIndex(selectIndex));
      m_gridInfo.registerNDOMethodForSSS(0, theMethod, m_ndolist);
    }
  }

  /**
   * Shift selection always registers onShiftSelect with the index relative to the top row.
   */
  public void setShiftSelectIndex(int shiftSelectIndex) {
    super.setShiftSelectIndex(shiftSelectIndex);

    NDOMethod theMethod = null;

    theMethod = NDOGridUtil.createNDOMethod("onShiftSelect", m_ndolist, m_natgridname);
    theMethod.setIndex(getNormalizedIndex(shiftSelectIndex));
    m_gridInfo.registerNDOMethodForSSS(2, theMethod, m_ndolist);
  }

  /**
   * Chooses between onCtrlSelect and onSelect exactly as setLastSelectedIndex does.
   */
  public void setCtrlSelectIndex(int ctrlSelectIndex) {
    super.setCtrlSelectIndex(ctrlSelectIndex);

    NDOMethod theMethod = null;

    if (super.getSingleSelectProp() == null) {
      theMethod = NDOGridUtil.createNDOMethod("onCtrlSelect", m_ndolist, m_natgridname);
      theMethod.setIndex(getNormalizedIndex(ctrlSelectIndex));
      m_gridInfo.registerNDOMethodForSSS(1, theMethod, m_ndolist);
    } else {
      theMethod = NDOGridUtil.createNDOMethod("onSelect", m_ndolist, m_natgridname);
      theMethod.setIndex(getNormalizedIndex(ctrlSelectIndex));
      m_gridInfo.registerNDOMethodForSSS(0, theMethod, m_ndolist);
    }
  }

  public void setNDO(INDOObject ndoObject) {
    m_ndolist = (NDOList)ndoObject;

    // The grid info is looked up under a name built from the list, so it must follow the list
    // assignment.
    m_gridInfo = new NDOGridInfo(NDOGridUtil.buildGridInfoName(m_ndolist));
  }

  public void discard() {
  }

  public void onSortPost(String propertyname, boolean ascending) { // use
    // the
    // sorting
    // on
    // natgrid

    String prop = propertyname;

    // With m_sortpropasindex only the column number is stored, e.g. "col_4" becomes "4".
    if (m_sortpropasindex) {
      DynamicCell dynamicCell = new DynamicCell(prop);

      prop = "" + dynamicCell.getIndex();
    }

    DataObject dataObject = m_gridInfo.getGridInfo(m_ndolist);

    // reset all sort records before adding the new one
    m_gridInfo.clearSortInfo(dataObject);

    m_gridInfo.addSortInfo(dataObject, prop, ascending);

    // SSS grids leave sorting to the list's onSort method; otherwise the list children are rebuilt
    // from the current item order.
    if (m_gridInfo.isSSS(m_ndolist))
      invokeMethodInAdapter(createMethodName("onSort"), false);
    else
      doSortItems();

    super.onSortPost(propertyname, ascending);
  }

  public void onSortPost(String[] propertynames, boolean[] ascending) { // use
    // the
    // sorting
    // on
    // natgrid

    DataObject dataObject = m_gridInfo.getGridInfo(m_ndolist);

    // reset all sort records before adding the new ones
    m_gridInfo.clearSortInfo(dataObject);

    // Sort records are added in the given order, paired by position with ascending, which must be
    // at least as long as propertynames.
    for (int ii = 0; ii < propertynames.length; ii++) {
      String prop = propertynames[ii];

      if (m_sortpropasindex) {
        DynamicCell dynamicCell = new DynamicCell(prop);

        prop = "" + dynamicCell.getIndex();
      }

      m_gridInfo.addSortInfo(dataObject, prop, ascending[ii]);
    }

    boolean isssarray = m_gridInfo.isSSS(m_ndolist);

    NDOGridUtil.sort(m_items, m_ndolist, isssarray);

    super.onSortPost(propertynames, ascending);
  }

  public void invokeMethod(String val) {
    // xciProcessAsDefault only calls getItems; any other unmatched value goes to the inherited
    // handler.
    if ("__ZZZinternal".equalsIgnoreCase(val))
      invokeNDOMethodInAdapter(val);
    else if (val.equalsIgnoreCase("xciProcessAsDefault"))
      super.getItems();
    else
      super.invokeMethod(val);
  }

  protected String createMethodName(String methodName) {
    return NDOUtil.generateMethodName(m_ndolist, methodName);
  }

  public void prepareAllItems(SSSARRAYInfo sssarrayInfo) {
  }

  /**
   * Writes the prefetch range into the grid info; a non-null result makes the list's
   * onTopindexChanged method run.
   */
  public void prepareItems(SSSARRAYInfo sssarrayInfo, int prefetchfrom, int prefetchto) {
    Object vtodo = m_gridInfo.setSSSPropertyValues(m_ndolist, prefetchfrom, prefetchto);

    if (vtodo != null)
      invokeMethodInAdapter(createMethodName("onTopindexChanged"), false);
  }

  /**
   * Rebuilds both the list children and the data object's list from m_items in their current
   * order, rewriting each child's query to its 1-based position, so the third item gets the list
   * query plus "[3]". Copying stops at the first item that is not a list object.
   */
  protected void doSortItems() {
    AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndolist.getGraph().getAdapter();

    // prepare to sort records on Java
    List children = m_ndolist.getChildren();

    m_ndolist.removeAllChildren();

    List subobjects = m_ndolist.getDataObject().getList(m_ndolist.getName());

    children.clear();
    subobjects.clear();

    for (int ii = 0, itemsize = m_items.size(); ii < itemsize; ii++) {
      Object anObj = m_items.get(ii);

      if (!(anObj instanceof INDOObject))
        break;

      ((INDOObject)anObj).resetQuery(((INDOObject)anObj).getQuery(), m_ndolist.getQuery() + "[" + (ii + 1) + "]");

      children.add(anObj);
      subobjects.add(((INDOObject)anObj).getDataObject());
    }

    // Marks the request as having run a method and keeps the status bar and focus unchanged.
    adapter.setMethodWasCalledDuringRequest(true);

    adapter.setSuppressStatusbarReset(true);
    adapter.getCISAddons().setSuppressFocusManagement(true);

  }

  /**
   * Sorts by one column through the inherited sort, or by all multi-sort items when the inherited
   * sort info is a MySORTInfo; any other sort info leaves the items unsorted in the multi case.
   */
  protected void triggerSort() {
    if (m_multiSortItems.length == 0)
      super.sort();
    else {
      Object SORTInfo = super.getSortInfo();

      if (SORTInfo instanceof GRIDCollection.MySORTInfo) {
        String[] arr = new String[m_multiSortItems.length];
        boolean[] arr2 = new boolean[m_multiSortItems.length];

        for (int i = 0; i < m_multiSortItems.length; i++) {
          arr[i] = m_multiSortItems[i].getPropertyName();
          arr2[i] = m_multiSortItems[i].getIsAscending();
        }

        ((GRIDCollection.MySORTInfo)SORTInfo).sort(arr, arr2);
      }
    }

    // re-enable focus management after sorting
    m_gridInfo.suppressFocusManagement(m_ndolist, false);
  }

  /**
   * Sends one width per visibility-controlled column to the grid: a hidden column gets "0", the
   * others their remembered width. A current width replaces the remembered one only if longer than
   * one character and different, so "0" never overwrites it.
   */
  private void handleGridColHeaders() {
    int ndoColvisSize = m_colvis.size();
    if (ndoColvisSize <= 0)
      return;

    GRIDCOLHEADERInfo[] gridColHeaderInfos = new GRIDCOLHEADERInfo[ndoColvisSize];

    int gridColHeaderInfosIndex = 0;

    for (String elmName: (Set<String>)m_colvis.keySet()) {
      GRIDCol tid = (GRIDCol)m_colvis.get(elmName);

      String colvisProp = NDOUtil.getPropertyValueFromGraph(m_ndolist, tid.invisibleprop);

      String columnwidth = (String)super.getPropertyValue("columnWidthFor" + elmName);

      if (columnwidth != null && columnwidth.length() > 1 && !columnwidth.equalsIgnoreCase(tid.nonnullwidth))
        tid.nonnullwidth = columnwidth;

      columnwidth = tid.nonnullwidth;

      if (colvisProp != null && colvisProp.equalsIgnoreCase("FALSE"))
        columnwidth = "0";

      GRIDCOLHEADERInfo gridColHeaderInfo = new GRIDCOLHEADERInfo(-1, elmName, columnwidth);
      gridColHeaderInfos[gridColHeaderInfosIndex] = gridColHeaderInfo;

      gridColHeaderInfosIndex++;
    }

    super.restoreGridColHeaderWidths(gridColHeaderInfos);
  }

  /**
   * Fill the Infos for GRID so that GRID can sort with them
   * 
   * @return true if sort info is present and the grid is not SSS, so the items have to be sorted in Java
   */
  protected boolean updateSortInfo() {
    // determine initial sort order on array and retrieve
    // corresponding sort order in java
    DataObject dataObject = m_gridInfo.getGridInfo(m_ndolist);

    //Resets the MultiSortInfo
    if (m_multiSortItems.length > 0)
      m_multiSortItems = new SORTItem[0];

    // Without grid info nothing is prepared and false is returned.
    if (dataObject != null) {
      List currList = dataObject.getList("sortprops");

      // An empty sortprops list clears the column sort.
      if (currList.isEmpty()) {
        super.prepareColumnSort("null", false);
      } else {
        int listsize = currList.size();

        // first we do sort by the first sort order
        // after it we continue with the others
        DataObject sortprop = (DataObject)currList.get(0);
        // ascending defaults to false when the record does not set it; with m_sortpropasindex a
        // stored "4" becomes "col_4".
        SORTItem newSI = new SORTItem();
        newSI.setIsAscending(false);

        if (sortprop.isSet("ascending"))
          newSI.setIsAscending(sortprop.getBoolean("ascending"));

        String propName = sortprop.getString("propname");

        if (m_sortpropasindex)
          propName = "col_" + propName;

        newSI.setPropertyName(propName);

        super.prepareColumnSort(newSI.getPropertyName(), newSI.getIsAscending());

        // With several records all of them, the first included, are kept in m_multiSortItems for
        // triggerSort; a single record relies on prepareColumnSort alone.
        if (listsize > 1) {
          m_multiSortItems = new SORTItem[listsize];
          m_multiSortItems[0] = newSI;

          for (int i = 1; i < listsize; i++) {
            DataObject nextSortProp = (DataObject)currList.get(i);

            m_multiSortItems[i] = new SORTItem();
            m_multiSortItems[i].setIsAscending(false);

            if (nextSortProp.isSet("ascending"))
              m_multiSortItems[i].setIsAscending(nextSortProp.getBoolean("ascending"));

            String propName1 = nextSortProp.getString("propname");

            if (m_sortpropasindex)
              propName1 = "col_" + propName1;

            m_multiSortItems[i].setPropertyName(propName1);
          }
        }

        if (!m_gridInfo.isSSS(dataObject)) {
          // sort the data from previous iteration
          // since in none sss case we've got payload
          return true;
        }

      }
    }

    return false;
  }

  private void invokeNDOMethodInAdapter(String method2inv) {
    AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndolist.getGraph().getAdapter();

    adapter.invokeMethod(method2inv);
  }

  /**
   * With withIndex and a selected row, the list query gets that row's 1-based position relative to
   * the top row: selected 22 with top index 20 gives "[3]". A null method name invokes nothing.
   */
  protected void invokeMethodInAdapter(String method2inv, boolean withIndex) {

    String queryofndoobject2inv = m_ndolist.getQuery();

    if (withIndex) {
      int lastSelIndex = super.getLastSelectedIndex();
      if (lastSelIndex >= 0) {
        queryofndoobject2inv += "[" + (lastSelIndex - super.getTopIndex() + 1) + "]";
      }
    }
    if (method2inv != null) {
      AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndolist.getGraph().getAdapter();

      adapter.invokeMethod(method2inv, queryofndoobject2inv);
    }
  }

  /**
   * Converts an absolute row index to a 1-based index in the visible window: 22 with top index 20
   * gives 3.
   */
  private int getNormalizedIndex(int selectedOrCtrlSelectIndex) {
    return selectedOrCtrlSelectIndex - super.getTopIndex() + 1;
  }

  /**
   * These three read the session's thousands separator and editmask flags used to build
   * NJXFormatterParams for exports.
   */
  private String getCurrentThsepChar() {
    return ((INDOAdapter)(m_ndolist.getGraph().getAdapter())).getPageContext().getApplicationContext().getSessionParams().getThsepch();
  }

  boolean isCurrentZp() {
    return ((INDOAdapter)(m_ndolist.getGraph().getAdapter())).getPageContext().getApplicationContext().getSessionParams().isZp();
  }

  boolean isCurrentEmfm() {
    return ((INDOAdapter)(m_ndolist.getGraph().getAdapter())).getPageContext().getApplicationContext().getSessionParams().isEmfm();
  }

  // -------------------------------------------------------------------------
  // GRID STATE
  // -------------------------------------------------------------------------

  private String m_clipboardfieldid;
  private String m_exportfileid;
  /**
   * Name of an adapter property, not the flag itself; that property's value decides whether
   * headers are exported.
   */
  private String m_exportheaders;

  // Deep-copy helper
  private Map copyColvisState(Map source) {
    // Each GRIDCol is copied into a new map, so the state and the live collection share no entry;
    // null entries are dropped and a null source gives an empty map.
    Map out = new HashMap();
    if (source == null) return out;

    for (Object k : source.keySet()) {
      String key = (String) k;
      GRIDCol src = (GRIDCol) source.get(key);
      if (src == null) continue;

      GRIDCol copy = new GRIDCol();
      copy.invisibleprop = src.invisibleprop;
      copy.nonnullwidth = src.nonnullwidth;
      out.put(key, copy);
    }
    return out;
  }

  /**
   * A null array becomes an empty one; otherwise the flags are copied so later loads do not change
   * the state.
   */
  private boolean[] copySelPreState(boolean[] src) {
    if (src == null) return new boolean[0];
    return src.clone();
  }

  // map SORTItems to state DTOs
  private GRIDSortState[] copySortState(SORTItem[] items) {
    if (items == null || items.length == 0) {
      return new GRIDSortState[0];
    }

    // The length is kept; a null SORTItem leaves a null slot at the same position, and
    // restoreSortState mirrors this.
    GRIDSortState[] outArr = new GRIDSortState[items.length];
    for (int i = 0; i < items.length; i++) {
      SORTItem si = items[i];
      if (si == null) continue;

      GRIDSortState st = new GRIDSortState();
      st.m_propertyName = si.getPropertyName();
      st.m_isAscending  = si.getIsAscending();
      outArr[i] = st;
    }
    return outArr;
  }

  private SORTItem[] restoreSortState(GRIDSortState[] states) {
    if (states == null || states.length == 0) {
      return new SORTItem[0];
    }

    SORTItem[] out = new SORTItem[states.length];
    for (int i = 0; i < states.length; i++) {
      GRIDSortState st = states[i];
      if (st == null) continue;

      SORTItem si = new SORTItem();
      si.setPropertyName(st.m_propertyName);
      si.setIsAscending(st.m_isAscending);
      out[i] = si;
    }
    return out;
  }

  /**
   * Returns null before setNDO. Only paging, the last selection, the selection snapshot,
   * multi-sort items and column visibility are captured; export settings and the item list are
   * not.
   */
  public ISerAdapterItem serializeState() {
    if (m_ndolist == null) return null;

    NDOGRIDCollectionState st = new NDOGRIDCollectionState();

    st.m_topindex = super.getTopIndex();
    st.m_rowcount = super.getRowCount();
    st.m_lastSelectedIndex = m_lastSelectedIndex;

    st.m_selPre = copySelPreState(m_selPre);
    st.m_multiSortItems = copySortState(m_multiSortItems);  // DTO instead of SORTItem[]
    st.m_colvis = copyColvisState(m_colvis);

    return st;
  }

  /**
   * Any other state type is ignored. Top index and row count go straight to the inherited fields,
   * without updating the grid info or registering a listener.
   */
  public void deserializeState(ISerAdapterItem st) {
    if (!(st instanceof NDOGRIDCollectionState)) return;
    NDOGRIDCollectionState s = (NDOGRIDCollectionState) st;

    super.setTopIndex(s.m_topindex);
    super.setRowCount(s.m_rowcount);

    m_lastSelectedIndex = s.m_lastSelectedIndex;

    m_selPre = copySelPreState(s.m_selPre);

    m_multiSortItems = restoreSortState(s.m_multiSortItems);

    m_colvis = copyColvisState(s.m_colvis);
  }

  /**
   * Jackson reads and writes these fields directly whatever their access and ignores getters and
   * setters; the initial values give empty arrays and -1 for the last selection when a field is
   * absent.
   */
  @JsonAutoDetect(
          fieldVisibility = JsonAutoDetect.Visibility.ANY,
          getterVisibility = JsonAutoDetect.Visibility.NONE,
          isGetterVisibility = JsonAutoDetect.Visibility.NONE,
          setterVisibility = JsonAutoDetect.Visibility.NONE
  )
  public static class NDOGRIDCollectionState implements ISerAdapterItem {
    int m_topindex;
    int m_rowcount;
    int m_lastSelectedIndex = -1;

    boolean[] m_selPre = new boolean[]{};

    GRIDSortState[] m_multiSortItems = new GRIDSortState[]{};
    Map<String, GRIDCol> m_colvis = new HashMap();
  }

  @JsonAutoDetect(
          fieldVisibility = JsonAutoDetect.Visibility.ANY,
          getterVisibility = JsonAutoDetect.Visibility.NONE,
          isGetterVisibility = JsonAutoDetect.Visibility.NONE,
          setterVisibility = JsonAutoDetect.Visibility.NONE
  )
  private static class GRIDCol {
    String invisibleprop;
    /**
     * Width used for a visible column until a real width is remembered.
     */
    String nonnullwidth = "0";
  }

  @JsonAutoDetect(
          fieldVisibility = JsonAutoDetect.Visibility.ANY,
          getterVisibility = JsonAutoDetect.Visibility.NONE,
          isGetterVisibility = JsonAutoDetect.Visibility.NONE,
          setterVisibility = JsonAutoDetect.Visibility.NONE
  )
  private static class GRIDSortState {
    String m_propertyName;
    boolean m_isAscending;
  }

  // reads the exportduplicatemode option from "property;options"
  private String getExportDuplicateMode(String currentElement) {
    // Returns the value of the first exportduplicatemode key among the options after the first
    // semicolon, or null when there is no semicolon or no such key.
    String result = null;

    if (currentElement != null && currentElement.indexOf(";") >= 0) {
      final String[] arr = CSVManager.decodeString(currentElement.substring(currentElement.indexOf(";") + 1, currentElement.length()));

      for (int j = 0; j < arr.length - 1; j += 2) {
        if ("exportduplicatemode".equals(arr[j])) {
          result = arr[j + 1];
          return result;
        }
      }
    }

    return result;
  }
}
