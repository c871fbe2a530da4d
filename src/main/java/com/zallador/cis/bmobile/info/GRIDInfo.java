/*
 * Backs a paged, sortable grid bound to an NDO list. It serves the visible page of items and keeps
 * row count, top index and sort choice in step with a grid-info data object on that list. It sorts
 * the list's children in place and builds CSV or tab-separated text of all rows or only selected
 * rows, for file download or the clipboard. Data binding reads the top index and the first sort
 * entry back from the grid info, then calls onPrepareItems, which sorts only when the requested
 * column or order differs from the one last applied. Column definitions arrive through
 * setPropertyValue ("headerlist" and "_export…" names) and are read by every export and copy.
 * Paging and sort state are carried across serialization by GRIDInfoState.
 */
package com.zallador.cis.bmobile.info;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.adapter.ndo.INDOObject;
import com.zallador.cis.adapter.ndo.NDOCustomControlInfoBase;
import com.zallador.cis.adapter.ndo.NDOGridInfo;
import com.zallador.cis.adapter.ndo.NDOGridUtil;
import com.zallador.cis.adapter.ndo.NDOList;
import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.file.CSVDelimiterUtil;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.GridItemsFormatter;
import com.zallador.cis.popups.ExportGridItemsAdapter;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.util.Data2DisplayFormatter;
import com.zallador.cis.util.NJXEditmaskFormatter;
import com.zallador.cis.util.NJXFormatterParams;
import com.zallador.cis.util.VectorUtil;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GRIDInfo extends NDOCustomControlInfoBase
{
  /**
   * Page length; zero or less makes getItems return every item without paging.
   */
  private int m_rowcount;
  private int m_topindex = 0;
  
  private String m_sortcol;
  private String m_sortorder;
  /**
   * Column and order last applied by sortNDOList; onPrepareItems compares the requested
   * m_sortcol/m_sortorder with these, so a repeated request for the same sort does not re-sort.
   */
  private String m_current_sortcol;
  private String m_current_sortorder;
  private String m_exportfileid;
  private String m_clipboardfieldid;
  
  /**
   * List size seen at the previous data binding; when the size changes, m_topindex goes back to 0.
   */
  private int m_oldsize = 0;
  /**
   * One dynamic property name per headerlist column key, with the "__ZZZinternal" suffix;
   * getPropertyValue answers each with a sort icon path.
   */
  private List<String> m_sorticonprops = new ArrayList<String>();
  /**
   * Export columns keyed by the property name after the "_export" prefix; values are "prop" or
   * "prop;options" strings or nested maps, and insertion order fixes the column order of both
   * headers and rows.
   */
  private Map<String, Object> m_exportcols = new LinkedHashMap<String, Object>(); 
  /**
   * Keyed by the column key at offset 2 of each headerlist group; export uses it to find header
   * text and the visibility property.
   */
  private Map<String, GRIDCol> m_headercols = new HashMap<String, GRIDCol>();
  /**
   * Created lazily by findGridInfoData from the first list it finds and reused afterwards.
   */
  private NDOGridInfo m_gridInfo;
  /**
   * When true, clipboard text is passed through GridItemsFormatter before it is stored.
   */
  boolean m_formatcopytoclipboard = true;
  
  // grid related properties
  public Object[] getItems()
  {
    // With rowcount 10 and topindex 20, this returns up to 10 items starting at index 20; a
    // non-positive row count or a negative top index returns all items.
    if (m_rowcount > 0 && m_topindex >= 0)
    {
      return super.toArray(m_topindex, m_rowcount);
    }
    else
    {
      return super.toArray();
    }
  }
  
  /**
   * Writes both the field and the grid info so that both hold the same page length; the grid info
   * write is skipped when the control is not bound to a list.
   */
  public void setRowcount(int rowcount) 
  { 
    m_rowcount = rowcount; 
    
    DataObject gridInfo = findGridInfoData();
    if (gridInfo != null)
    {
      gridInfo.setInt("rowcount", m_rowcount);
    }
  }
  public int getRowcount() { return m_rowcount; }

  public void setTopindex(int topindex) 
  { 
    m_topindex = topindex; 
    DataObject gridInfo = findGridInfoData();
    if (gridInfo != null)
    {
      gridInfo.setInt("topindex", m_topindex);
    }
  }
  public int getTopindex() { return m_topindex; }

  public int getSize()
  {
    return super.getArraySize();
  }
  /**
   * Size always comes from the bound array; the setter exists only so that property binding has
   * something to call.
   */
  public void setSize(int size)
  {
    // do nothing, readonly
  }
  
  public String getSortcol() { return m_sortcol; }
  public String getSortorder() { return m_sortorder; }

  public void setSortcol(String sortcol)
  {
    m_sortcol = sortcol;
  }
  
  public void setSortorder(String sortorder)
  {
    m_sortorder = sortorder;
  }

  /**
   * Applies a requested sort once. It runs only when paging is active (rowcount > 0), both sort
   * fields are non-empty and they differ, ignoring case, from the current sort. After sorting, the
   * page jumps to the top and the grid info's sort entries are replaced by this single column.
   * "asc" means ascending; any other order means descending. With rowcount 0 a requested sort is
   * never applied.
   */
  public void onPrepareItems() 
  {
    if (m_rowcount > 0) 
    {
      if (m_sortcol != null && m_sortorder != null)
      {
        if (!m_sortcol.isEmpty() && !m_sortorder.isEmpty())
        {
          if (!m_sortcol.equalsIgnoreCase(m_current_sortcol) || !m_sortorder.equalsIgnoreCase(m_current_sortorder))
          {
            // different sort is requested -> perform immediate sorting and repaint
            sortNDOList();
            setTopindex(0);
            
            // and mark this sort as current
            m_current_sortcol = m_sortcol;
            m_current_sortorder = m_sortorder;
            
            DataObject gridInfo = findGridInfoData();
            if (gridInfo != null)
            {
              m_gridInfo.clearSortInfo(gridInfo);
              m_gridInfo.addSortInfo(gridInfo, m_current_sortcol, "asc".equalsIgnoreCase(m_sortorder));              
            }
          }
        }
      }
      // Runs on every call while paging is active, whether or not a sort took place.
      NDOList ndoList = (NDOList) super.findNDO();
      NDOUtil.suppressProcessAsDefault(ndoList);
    }    
  }
  
  // allitems collection : all items, regardless of paging
  public Object[] getAllItems()
  {
    return super.toArray();
  }
  
  @Override
  public boolean reactOnDataBinding()
  {
    // check if whole thing has been changed, calculate and set new top index 
    int actualsize = getSize();
    // A different item count means the list content changed, so paging restarts from the first
    // row.
    if (actualsize != m_oldsize)
    {
      m_oldsize = actualsize;
      m_topindex = 0;
    }
 
    // get whole the GridInfo data object
    DataObject gridInfo = findGridInfoData();
    
    if (gridInfo != null)
    {
      // rowcount
      gridInfo.setInt("rowcount", m_rowcount);

      // topindex
      int newTopIndex = (m_rowcount > 0) ? gridInfo.getInt("topindex") / m_rowcount * m_rowcount : 0;
  
      // if all seems ok try to adjust the topindex
      if (newTopIndex >= 0)
      {
        // newTopIndex uses integer division to align the client's top index down to a page start:
        // topindex 23 with rowcount 10 gives 20. Without paging it is 0.
        setTopindex(newTopIndex);
      }
      
      // Only the first sort entry is used. An empty list clears the requested sort, but
      // m_current_sortcol and m_current_sortorder keep their values.
      List<DataObject> sortList = gridInfo.getList("sortprops");
      if (sortList.isEmpty())
      {
        m_sortcol = null;
        m_sortorder = null;
      }
      else
      {
        DataObject sortInfo = sortList.get(0);
        m_sortcol = sortInfo.getString("propname");
        m_sortorder = "";
        // The ascending flag is compared as the text "true", so any other value gives "desc".
        if (("true").equalsIgnoreCase(sortInfo.getString("ascending")))
        {
          m_sortorder = "asc";
        }
        else
        {
          m_sortorder = "desc";
        }
        // Called after m_sortcol and m_sortorder are filled, so a sort chosen on the client is
        // applied during this same binding.
        onPrepareItems();
      }
    }
    
    return super.reactOnDataBinding();
  }  
  
  // returns the grid info data object of the bound list, or null if not bound to a list
  private DataObject findGridInfoData() {
    // Returns null when the bound object is not an NDOList, so every caller checks for null. The
    // NDOGridInfo name is built once, from the first list seen.
    INDOObject ndo = super.findNDO();
    if (!(ndo instanceof NDOList))
    {
      return null;
    }
    NDOList ndoList = (NDOList) ndo;
    if (m_gridInfo == null)
    {
      m_gridInfo = new NDOGridInfo(NDOGridUtil.buildGridInfoName(ndoList));
    }
    return m_gridInfo.getGridInfo(ndoList);
  }  

  /**
   * Writes the text "false" to the "selected" attribute of every child; exporting selected rows
   * compares this attribute with "true", ignoring case.
   */
  public void onDeselectAll()
  {
    // deselect all elements in the list
    NDOList ndoList = (NDOList) super.findNDO();
    List acls = ndoList.getChildren();
    for (Object aclo : acls)
    {
      INDOObject ndo = (INDOObject) aclo;
      ndo.setAttributeValue("selected", "false");
    }
  }

  public void onSelectAll()
  {
    // select all elements in the list
    NDOList ndoList = (NDOList) super.findNDO();
    List acls = ndoList.getChildren();
    for (Object aclo : acls)
    {
      INDOObject ndo = (INDOObject) aclo;
      ndo.setAttributeValue("selected", "true");
    }
  }

  /**
   * Toggles direction. If m_sortcol is the column currently sorted ascending, the order becomes
   * descending; for any other column, or after a descending sort, it becomes ascending. The column
   * must already be set in m_sortcol, and onPrepareItems does the actual sorting.
   */
  public void onSort()
  {
    // control method for sorting
    if (m_sortcol == null)
    {
      return;
    }
    if (m_sortcol.equalsIgnoreCase(m_current_sortcol)
        && "asc".equalsIgnoreCase(m_current_sortorder))
    {
      m_sortorder = "desc";
    }
    else
    {
      m_sortorder = "asc";
    }
    onPrepareItems();
  }

  /**
   * Each recognised name updates local state and falls through; every property, recognised or not,
   * is also passed to the superclass.
   */
  @Override
  public void setPropertyValue(String propertyName, Object value)
  {    
    if ("rowcount".equalsIgnoreCase(propertyName))
    {
      // The value must be a numeric String; anything else makes the cast or parseInt throw.
      setRowcount(Integer.parseInt((String) value));
    }
    if ("exportfileid".equalsIgnoreCase(propertyName))
    {
      m_exportfileid = "" + value;
    }
    if ("headerlist".equalsIgnoreCase(propertyName))
    {
      // fill column headers
      if (value != null)
      {
        String[] items = CSVManager.decodeString((String) value);
        
        // decode headerlist, groups of five elements per column:
        // first position (#1) header name
        // second position (#2) column property
        // third position (#3) property that makes column invisible when 'false'
        // fourth position (#4) property holding the header name
        for (int i = 0; i <= items.length - 5; i += 5)
        {
          // Groups are read only while five items remain: 12 items give groups at offsets 0 and 5,
          // and the last two items are ignored. A group with an empty key at offset 2 is skipped.
          // Otherwise the key gets a sort icon property and a GRIDCol with header name (offset 1),
          // visibility property (offset 3) and header name property (offset 4).
          if (items[i+2].length() > 0)
          {
            m_sorticonprops.add(items[i+2] + "__ZZZinternal");
            m_headercols.put(items[i+2], new GRIDCol(items[i+1], items[i+4], items[i+3]));
          }
        }
      }
    }
    // substring(7) removes the seven-character "_export" prefix, so "_exportname" is stored under
    // "name". A later property with the same suffix replaces the value but keeps the original map
    // position.
    if (propertyName.startsWith("_export"))
    {    
      // pick up all properties to export!
      String propKey = propertyName.substring(7);
      m_exportcols.put(propKey, value);      
    }
    if ("clipboardfieldid".equalsIgnoreCase(propertyName))
    {
      m_clipboardfieldid = "" + value;
    }
    super.setPropertyValue(propertyName, value);
  }
  
  @Override
  public Object getPropertyValue(String propName)
  {
    // For sort icon requests, the sorted column gets an up or down arrow chosen by m_sortorder,
    // and every other column gets the filter icon.
    if (propName.endsWith("__ZZZinternal"))
    {
      if (NDOUtil.cutoffNDOInternal(propName).equalsIgnoreCase(m_sortcol))
      {
        if ("asc".equalsIgnoreCase(m_sortorder))
        {
          return "../HTMLBasedGUI/bootstrapicons/icons/sort-up.svg";
        }
        else
        {
          return "../HTMLBasedGUI/bootstrapicons/icons/sort-down.svg";        
        }
      }
      else
      {
        return "../HTMLBasedGUI/bootstrapicons/icons/filter.svg";
      }
    }
    return super.getPropertyValue(propName);
  }
  
  @Override
  public String[] findDynamicAccessProperties()
  {
    // Superclass properties come first, followed by the sort icon properties.
    if (m_sorticonprops.isEmpty())
    {
      return super.findDynamicAccessProperties();
    }
    else
    {
      String[] superProps = super.findDynamicAccessProperties();
      String[] sorticonProps = new String[m_sorticonprops.size()];
      m_sorticonprops.toArray(sorticonProps);
      String[] resultProps = new String[superProps.length + sorticonProps.length];
      System.arraycopy(superProps, 0, resultProps, 0, superProps.length);
      System.arraycopy(sorticonProps, 0, resultProps, superProps.length, sorticonProps.length);
      return resultProps; 
    }
  }
  
  public void onExportToFile()
  {
    // build CSV file that contains contents of all elements in grid
    StringBuilder sb = new StringBuilder();
    
    // Exports every row, not only the page shown, using the configured CSV delimiter.
    copyItemsForExport(sb, CSVDelimiterUtil.getCsvDelimiter(), false);
    onExportToFile(sb);
  }

  public void onExportSelectedToFile()
  {
    // build CSV file that contains selected elements in grid only
    StringBuilder sb = new StringBuilder();
    
    copyItemsForExport(sb, CSVDelimiterUtil.getCsvDelimiter(), true);
    onExportToFile(sb);
  }

  public void onCopyAllToClipboard()
  {
    // build text that contains contents of all elements in grid
    StringBuilder sb = new StringBuilder();
    
    copyItemsForExport(sb, "\t", false); // copy data into clipboard with tabs instead of the CSV delimiter

    onCopyToClipboard(sb);
  }

  public void onCopySelectedToClipboard()
  {
    // build text that contains selected elements in grid only
    StringBuilder sb = new StringBuilder();
    
    copyItemsForExport(sb, "\t", true); // copy data into clipboard with tabs instead of the CSV delimiter

    onCopyToClipboard(sb);
  }

  /**
   * Uses the popup when the "popupexport" addon property is "true". Otherwise it asks the client
   * to copy through m_clipboardfieldid. In both cases the text goes into the "clipboard" addon
   * property.
   */
  private void onCopyToClipboard(StringBuilder sb) {
    // fill clipboard with a text result
    NDOList ndoList = (NDOList) super.findNDO();

    Adapter adapter = ndoList.getGraph().getAdapter();
    String popupExport = (String) adapter.getCISAddons().getPropertyValue("popupexport");
    String secureExport = (String) adapter.getCISAddons().getPropertyValue("secureexport");
    boolean secureConnection = false;
    boolean usePopup = "true".equalsIgnoreCase(popupExport);
    if ("true".equalsIgnoreCase(secureExport))
    {
      // secure export is activated -> check for https
      secureConnection = adapter.findHttpServletRequest().getServerName().equalsIgnoreCase("localhost") || adapter.findHttpServletRequest().getScheme().equalsIgnoreCase("https");
      // Localhost counts as secure, as does https. So with secureexport "true", a plain http
      // request to any other host forces the popup even when popupexport is off.
      if (!secureConnection)
      {
        usePopup = true;
      }
    }
    if (usePopup)
    {
      // open the export popup with the text
      ExportGridItemsAdapter egia = (ExportGridItemsAdapter) ndoList.getGraph().getAdapter().findAdapter(ExportGridItemsAdapter.class);
      egia.init();
      egia.setThetext(sb.toString());
      ndoList.getGraph().getAdapter().openPagePopup("../HTMLBasedGUI/popupExportGridItems.html");
    }
    else
    {
      // The secure flag reaches the client as the text "true" or "false" inside the javascript
      // call.
      String cmd = "javascript:onCopyTextToClipboard('" + m_clipboardfieldid + "','" + secureConnection + "' )"; 
      adapter.getCISAddons().setPropertyValue("invokeMethod", cmd);
    }
    
    // so put the text into buffer
    String text = sb.toString();
    
    // check if we need to reformat the copy to clipboard contents somehow
    if (m_formatcopytoclipboard)
    {
      text = GridItemsFormatter.formatGridItems(text);
    }
    
    // Set after the popup or the invoke command has been arranged, in both branches.
    adapter.getCISAddons().setPropertyValue("clipboard", text);
  }

  /**
   * Appends one row's cells, each followed by delimChar, in export map order. Nested maps recurse
   * with the same row, so their cells continue the same line.
   */
  private void addColumnsForExport(NJXFormatterParams njxfp, NJXEditmaskFormatter njxem, Data2DisplayFormatter njxdf, INDOObject ndo, Map<String, Object> thecols, StringBuilder sb, String delimChar)
  {
    // write column contents to export in CSV format
    for (String mapKey : thecols.keySet())
    {
      Object mapValue = thecols.get(mapKey);
      String exportprop = null, exportopts = null; 
      Object exportvalue = null;
      if (mapValue instanceof String)
      {
        // value is simple something
        int lenv = ((String) mapValue).indexOf(";");
        // Text before the first ';' is the attribute name and the rest is options: "amount;X"
        // splits into "amount" and "X". A null attribute value exports as an empty string.
        if (lenv < 0)
        {
          exportprop = (String) mapValue;
        }
        else
        {
          exportprop = ((String) mapValue).substring(0, lenv);
          exportopts = ((String) mapValue).substring(lenv + 1, ((String) mapValue).length());
        }
        String valuestring = "";
        exportvalue = ndo.getAttributeValue(exportprop);
        if (exportvalue != null)
        {
          valuestring = "" + exportvalue.toString();
        }
        // additional formatting of values goes here
        if (exportopts != null && exportopts.length() > 0)
        {
          // decide, how to format the contents...
          String[] opts = CSVManager.decodeString(exportopts);
          // Options decode into name/value pairs; with an odd count, the loop stops before the
          // last item, so an unpaired trailing item is ignored.
          Map<String, String> exportmetadata = new HashMap<String, String>();
          for (int i = 0; i < opts.length - 1; i += 2)
          {
            exportmetadata.put(opts[i], opts[i+1]);
          }
          // datatype picks the formatter. "emtype" uses the edit mask with digits and decimal
          // digits; "float" uses decimal digits only; date, time, timestamp and int use the
          // display formatter. An unrecognised datatype leaves the raw text.
          String datatype = exportmetadata.get("datatype");
          if (datatype != null && datatype.length() > 0)
          {
            // formatting needed
            int digits = 0, decimaldigits = 0;
            String editmask = "";
            if (exportmetadata.containsKey("digits"))
            {
              // Integer.valueOf throws NumberFormatException on a non-numeric value, which ends
              // the whole export.
              digits = Integer.valueOf(exportmetadata.get("digits"));
            }
            if (exportmetadata.containsKey("decimaldigits"))
            {
              decimaldigits = Integer.valueOf(exportmetadata.get("decimaldigits"));
            }
            if (exportmetadata.containsKey("editmask"))
            {
              editmask = exportmetadata.get("editmask");
            }        
            // format the contents
            if ("emtype".equalsIgnoreCase(datatype))
            {
              valuestring = njxem.convertValueToDisplayString(valuestring, digits, decimaldigits, editmask);
            }
            else if ("date".equalsIgnoreCase(datatype))
            {
              // date... show as formatted
              valuestring = njxdf.convertYYYYMMDDIntoDisplayString(valuestring);
            }
            else if ("time".equalsIgnoreCase(datatype))
            {
              // time... show as formatted
              valuestring = njxdf.convertHHMMSSIntoDisplayString(valuestring);
            }
            else if ("timestamp".equalsIgnoreCase(datatype))
            {
              // timestamp... show as formatted
              valuestring = njxdf.convertYYYYMMDDHHMMSSMMMIntoDisplayString(valuestring, "HHMMSSMMM");
            }
            else if ("float".equalsIgnoreCase(datatype))
            {
              // float
              valuestring = njxdf.convertFLOATIntoDisplayString(valuestring, decimaldigits);
            }
            else if ("int".equalsIgnoreCase(datatype))
            {
              // int
              valuestring = njxdf.convertINTIntoDisplayString(valuestring);
            }
          }
          
          // Join mode replaces whatever formatting produced, and any other mode keeps it; this
          // step runs only when options were given.
          valuestring = getStringFromExportMetadata(exportmetadata, exportvalue, valuestring);
        }
          // A cell is left out when its column's visibility property reads "FALSE" in any case,
          // matching the header logic so that cells stay under their headers. Columns without a
          // headerlist entry are always written.
          if (m_headercols.containsKey(exportprop))
          {
            GRIDCol axgc = m_headercols.get(exportprop);
            String visibleprop = axgc.visibleprop;
            
            if (!"FALSE".equalsIgnoreCase(NDOUtil.getPropertyValueFromGraph((NDOList) super.findNDO(), visibleprop)))
            {
              sb.append(valuestring);
              sb.append(delimChar);
            }
          }
          else
          {
            sb.append(valuestring);
            sb.append(delimChar);
          }
      }
      else if (mapValue instanceof Map)
      {
        // nested column map
        addColumnsForExport(njxfp, njxem, njxdf, ndo, (Map<String, Object>) mapValue, sb, delimChar);
      }
    }
  }

  /**
   * Returns the joined collection text only when the option "exportmode" is "join", ignoring case;
   * otherwise it returns the already formatted value.
   */
  private String getStringFromExportMetadata(Map<String, String> exportmetadata, Object exportvalue,
      String defaultstring)
  {
    String exportmode = exportmetadata.get(GRIDCol.EXPORTMODE);
    if (GRIDCol.EXPORTMODE_JOIN.equalsIgnoreCase(exportmode))
    {
      String exportitemprop = exportmetadata.get(GRIDCol.EXPORTITEMPROP);
      String exportseparator = exportmetadata.get(GRIDCol.EXPORTSEPARATOR);
      
      return joinExportValues(exportvalue, exportitemprop, exportseparator);
    }
    
    return defaultstring;
  }

  /**
   * A collection ["a", null, "", "b"] with separator "|" gives "a|b" wrapped in double quotes,
   * which keeps it one CSV field. A non-collection, or a collection with no non-empty values,
   * gives an empty string. With no separator option, the CSV delimiter is used.
   */
  private String joinExportValues(Object value, String exportitemprop, String exportseparator)
  {
    if (!(value instanceof Collection<?>))
    {
      return "";
    }
    
    StringBuilder exportvalue = new StringBuilder();
    String separator = exportseparator != null ? exportseparator : CSVDelimiterUtil.getCsvDelimiter();
    int itemcount = 0;
    for (Object entry : (Collection<?>) value)
    {
      Object valueobj = getExportEntryValue(entry, exportitemprop);
      if (valueobj == null)
      {
        continue;
      }
      String itemvalue = valueobj.toString();
      if (itemvalue.isEmpty())
      {
        continue;
      }
      if (exportvalue.length() > 0)
      {
        exportvalue.append(separator);
      }
      exportvalue.append(itemvalue);
      itemcount++;
    }
    
    if (itemcount == 0)
    {
      return "";
    }
    return '"' + exportvalue.toString() + '"';
  }

  /**
   * With no item property, the entry itself is used. Otherwise only DataObject and INDOObject
   * entries can be read; other types give null, and the caller skips them.
   */
  private Object getExportEntryValue(Object entry, String exportitemprop)
  {
    if (entry == null)
    {
      return null;
    }
    
    if (exportitemprop == null || exportitemprop.isEmpty())
    {
      return entry;
    }
    
    if (entry instanceof DataObject)
    {
      return ((DataObject) entry).get(exportitemprop);
    }
    else if (entry instanceof INDOObject)
    {
      return ((INDOObject) entry).getAttributeValue(exportitemprop);
    }
    
    return null;
  }

  /**
   * Writes header cells in the same order and with the same visibility check as
   * addColumnsForExport. Columns with no GRIDCol entry get no header cell, although their data
   * cells are still written.
   */
  private void addHeadersForExport(Map<String, Object> thecols, StringBuilder sb, String delimChar)
  {
    for (String mapKey : thecols.keySet())
    {
      Object mapValue = thecols.get(mapKey);
      String exportprop = null;
      if (mapValue instanceof String)
      {
        // value is simple something
        int lenv = ((String) mapValue).indexOf(";");
        if (lenv < 0)
        {
          exportprop = (String) mapValue;
        }
        else
        {
          exportprop = ((String) mapValue).substring(0, lenv);
        }
        if (exportprop != null)
        {
          GRIDCol axgc = m_headercols.get(exportprop);
          if (axgc != null)
          {
            // found the the header column property
            String headername = axgc.headername;
            // A fixed header name wins; the graph property is read only when the fixed name is
            // blank.
            if (headername.isBlank() && !axgc.headernameprop.isBlank())
            {
              // headername does not exist, but headernameprop exists -> get value from properties
              headername = NDOUtil.getPropertyValueFromGraph((NDOList) super.findNDO(), axgc.headernameprop);
            }
            if (headername.isBlank())
            {
            }
            if (headername.isBlank())
            {
              // write an empty header
              headername = "";
            }
            // A blank visibility property means the column is always shown.
            if (!axgc.visibleprop.isBlank())
            {
              if (!"FALSE".equalsIgnoreCase(NDOUtil.getPropertyValueFromGraph((NDOList) super.findNDO(), axgc.visibleprop)))
              {
                sb.append(headername);
                sb.append(delimChar);
              }
            }
            else
            {
              sb.append(headername);
              sb.append(delimChar);
            }
          }
        }
      }
      else if (mapValue instanceof Map)
      {
        // nested column map
        addHeadersForExport((Map<String, Object>) mapValue, sb, delimChar);
      }
    }
  }
  
  /**
   * Builds a header line, then one line per item from all items regardless of paging. With
   * onlyselected, only items whose "selected" attribute reads "true" are included.
   */
  private void copyItemsForExport(StringBuilder sb, String delimChar, boolean onlyselected)
  {
    // according to the passed parameters prepare a CSV string that contains the elements according to the MAP collection of all fields to export inside 
    NDOList ndoList = (NDOList) super.findNDO();
    Adapter adapter = ndoList.getGraph().getAdapter();
    String decimalSeparator = adapter.getDecimalSeparator();
    String thousandSeparator = getCurrentThsepChar(ndoList);
    boolean isEmfm = isCurrentEmfm(ndoList);
    boolean isZP = isCurrentZp(ndoList);
    
    NJXFormatterParams njxparams = new NJXFormatterParams(decimalSeparator, thousandSeparator, isEmfm, isZP);
    NJXEditmaskFormatter njxem = new NJXEditmaskFormatter(njxparams);
    Data2DisplayFormatter njxdf = new Data2DisplayFormatter(adapter.getDateDisplay(), adapter.getTimeDisplay(), decimalSeparator, adapter.findCISSessionContext().getThousandSeparator());
    
    addHeadersForExport(m_exportcols, sb, delimChar);
    // prevent the trailing last character to be something other than line change
    int lsb = sb.length();
    // Each line ends with a delimiter, so its last character is overwritten by a newline instead
    // of appending one: "A;B;" becomes "A;B\n".
    if (lsb > 0)
    {
      sb.setCharAt(lsb - 1, '\n');
    }
    
    Object[] ndos = super.toArray();
    for (int i = 0; i < ndos.length; i++)
    {
      Object ndo = ndos[i];
      if (ndo instanceof INDOObject)
      {
        if (!onlyselected || "true".equalsIgnoreCase("" + ((INDOObject) ndo).getAttributeValue("selected")))
        {
          addColumnsForExport(njxparams, njxem, njxdf, (INDOObject) ndo, m_exportcols, sb, delimChar);
          // prevent the trailing last character to be something other than line change
          lsb = sb.length();
          // If a row wrote no cells, the previous line's newline is overwritten by another
          // newline, so no blank line appears. A lone newline is appended only when nothing has
          // been written at all.
          if (lsb > 0)
          {
            sb.setCharAt(lsb - 1, '\n');
          }
          else
          {
            // only a line change will be added here...
            sb.append("\n");
          }
        }
      }
    }
  }

  /**
   * Does nothing for empty text. The file is named after the list plus ".csv" and is written with
   * a UTF-8 byte order mark when the configuration asks for one, or as plain UTF-8 bytes
   * otherwise.
   */
  private void onExportToFile(StringBuilder sb) 
  {
    // export a file to browser from StringBuilder data
    NDOList ndoList = (NDOList) super.findNDO();
    String fileurl = null;
    if (sb.length() == 0 )
    {
      return;
    }
    
    Adapter adapter = ndoList.getGraph().getAdapter();
    try
    {
      if (CISConfig.getInstance().isExporttofileutf8bom())
      {
        fileurl = adapter.findCISSessionContext().getSessionBuffer().addDocumentBOM(ndoList.getName()+".csv", sb.toString(), "text/comma-separated-values");
      }
      else
      {
        fileurl = adapter.findCISSessionContext().getSessionBuffer().addDocument(ndoList.getName()+".csv", sb.toString().getBytes("UTF-8"), "text/comma-separated-values");
      }
    }
    catch (Exception e)
    {
      // A failure is only logged; fileurl stays null, so the client is never told to download.
      ServerLog.appendException(e);
    }
    
    if (fileurl != null)
    {
      // set URL and export file  right away
      adapter.getCISAddons().setPropertyValue("exporturl", fileurl);
      String cmd = "javascript:onExportToFile('" + m_exportfileid + "' )"; 
      adapter.getCISAddons().setPropertyValue("invokeMethod", cmd);
    }
  }
  
  /**
   * Reads the thousand separator from the session parameters for the edit mask formatter.
   */
  private String getCurrentThsepChar(NDOList ndoList) 
  {
    INDOAdapter ndoa  = (INDOAdapter) ndoList.getGraph().getAdapter();
    return ndoa.getPageContext().getApplicationContext().getSessionParams().getThsepch();
  }

  boolean isCurrentZp(NDOList ndoList)
  {
    INDOAdapter ndoa  = (INDOAdapter) ndoList.getGraph().getAdapter();
    return ndoa.getPageContext().getApplicationContext().getSessionParams().isZp();
  }
  
  boolean isCurrentEmfm(NDOList ndoList)
  {
    INDOAdapter ndoa  = (INDOAdapter) ndoList.getGraph().getAdapter();
    return ndoa.getPageContext().getApplicationContext().getSessionParams().isEmfm();
  }
  
  /**
   * Copies the children into a Vector, sorts it by m_sortcol, empties both the NDO children and
   * the data object's list, then rebuilds both in sorted order so they stay aligned.
   */
  private void sortNDOList() 
  {
    // sort NDO list by current sort column and direction
    NDOList ndoList = (NDOList) super.findNDO();
    Vector toBeSorted = new Vector();    
    List acls = ndoList.getChildren();
    for (int i = 0; i < acls.size(); i++)
    {
      if (toBeSorted.add(acls.get(i)))
      {
      }
    }
    VectorUtil.sortVector(toBeSorted, m_sortcol, "asc".equalsIgnoreCase(m_sortorder));
    ndoList.removeAllChildren(); // this clears the whole list from its children
    List dos = ndoList.getDataObject().getList(ndoList.getName());
    acls.clear();
    dos.clear(); // removes all from the dataobject as well
    int max2sort = toBeSorted.size();
    for (int i = 0; i < max2sort; i++) 
    {
      Object toAppend = toBeSorted.get(i);
      // The first element that is not an INDOObject ends the rebuild, so it and every element
      // after it are left out of the list.
      if (toAppend instanceof INDOObject)
      {
        INDOObject ndo2a = (INDOObject) toAppend;        
        // reset query as well according to a new position!!!
        ndo2a.resetQuery(ndo2a.getQuery(), ndoList.getQuery() + "[" + (i + 1) + "]");
        acls.add(ndo2a);
        dos.add(ndo2a.getDataObject());
      }
      else
      {
        // something went wrong... simply drop the rest...
        break;
      }
    }    
    toBeSorted.clear();
  }

  // implementation for the serialize/deserialize function of AdapterItem...
  public ISerAdapterItem serializeState()
  {
    // Returns null when the control is not bound to a list. Only paging and sort fields are saved;
    // m_oldsize and the header and export maps are not, so they come back only through
    // setPropertyValue.
    NDOList ndoList = (NDOList) super.findNDO();
    if (ndoList == null)
    {
      return null;
    }
    GRIDInfoState state = new GRIDInfoState();
    state.m_current_sortcol = this.m_current_sortcol;
    state.m_current_sortorder = this.m_current_sortorder;
    state.m_rowcount = this.m_rowcount;
    state.m_sortcol = this.m_sortcol;
    state.m_sortorder = this.m_sortorder;
    state.m_topindex = this.m_topindex;
    return state;
  }
  
  public void deserializeState(ISerAdapterItem serstate)
  {
    // Any other state type is ignored, and the current values stay as they are.
    if (!(serstate instanceof GRIDInfoState))
    {
      return;
    }
    
    GRIDInfoState state = (GRIDInfoState) serstate;
    this.m_current_sortcol = state.m_current_sortcol;
    this.m_current_sortorder = state.m_current_sortorder;
    this.m_rowcount = state.m_rowcount;
    this.m_sortcol = state.m_sortcol;
    this.m_sortorder = state.m_sortorder;
    this.m_topindex = state.m_topindex;
  }
  
  // inner class for grid column info
  private static class GRIDCol
  {
    /**
     * Option names and the "join" value, read from a column's export options by
     * getStringFromExportMetadata.
     */
    private static final String EXPORTMODE_JOIN = "join";

    private static final String EXPORTMODE = "exportmode";
    private static final String EXPORTITEMPROP = "exportitemprop";
    private static final String EXPORTSEPARATOR = "exportseparator";

    /**
     * Fixed header text, the graph property that supplies header text when the fixed text is
     * blank, and the graph property whose "FALSE" value hides the column.
     */
    String headername, headernameprop, visibleprop;
    
    GRIDCol(String cn, String chp, String vp)
    {
      headername = cn;
      headernameprop = chp;
      visibleprop = vp;
    }
    
  }

  // inner class for serialization/deserialization of current state only
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
  public static class GRIDInfoState implements ISerAdapterItem
  {
    /**
     * Jackson reads and writes these fields directly, because the class annotation turns off
     * getter and setter detection; the field names therefore are the serialized names.
     */
    int m_rowcount;
    int m_topindex = 0;
    
    String m_sortcol;
    String m_sortorder;
    String m_current_sortcol;
    String m_current_sortorder;
    
  }
}
