/*
 * Holds the valid values of a popup bound to one property of a reference object, and applies a
 * chosen entry by writing its id, and optionally its name, back through ObjectAccessUtil. prepare
 * fills the list and marks it available; setSelIndex and then triggerSel apply one entry and clear
 * availability again. serializeState and deserializeState carry the list and settings but not the
 * reference object, so after a restore triggerSel first rebuilds the values and resolves the
 * object from the access path via the owning adapter. triggerSelFlush then either calls a flush
 * method on the object or, for NDO adapters, writes into the SDO graph and runs an adapter method.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.ndo.NDOObject;
import com.zallador.cis.adapter.sdo.SDOManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.InteractionModel;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.util.StringMgmt;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * POPUPVALUESInfo holds the valid values of a value popup and writes the selected value back.
 */
public class POPUPVALUESInfo  
  {
  public POPUPVALUESInfo(Adapter p_adapter)
    {
    m_owner = p_adapter;
    }
    
  public void destroy()
    {
    m_owner = null;
    }


  /**
   * Set true by prepare and set false by triggerSel whether or not a value is applied, so each
   * prepare allows one selection.
   */
  boolean   m_available        = false;
  /**
   * Not part of the serialized State, so it is null after deserializeState until
   * resolveReferenceFromAccessPath fills it.
   */
  Object    m_refObject;
  String    m_property;
  String    m_textProperty;
  /**
   * Used to rebuild values and resolve the reference object after a restore; the three-argument
   * prepare sets it equal to the property.
   */
  String    m_accessPath;
  ArrayList m_values           = new ArrayList(); // instances of ValidValueLine
  /**
   * Index into m_values, not checked when set; triggerSel rejects it if it is out of range.
   */
  int       m_selIndex;
  String    m_flushMethod;
  int       m_pixelHeight;
  int       m_pixelWidth;
  /**
   * Cleared by destroy; when null, both restore helpers return false, so triggerSel can no longer
   * rebuild its context.
   */
  Adapter   m_owner;
  
  public void setTextProperty(String p_textProperty)
    {
    m_textProperty = p_textProperty;
    }

  public void setAvailable(boolean b)
    {
    m_available = b;
    }

  public boolean getAvailable()
    {
    return m_available;
    }

  public Object[] getItems()
    {
    return m_values.toArray();
    }
    
  public void setSelIndex(int i)
    {
    m_selIndex = i;
    }
    
  /**
   * Blank or whitespace-only names are stored as null, so triggerSelFlush treats them as no flush
   * method, e.g. "  " becomes null.
   */
  public void setFlushMethod(String meth)
    {
    if (meth != null && meth.trim().length() == 0)
      {
      meth = null;
      }
    m_flushMethod = meth;
    }

  public String getProperty()
    {
    return m_property;
    }

  /**
   * Returns the stored index as it is; no lookup in the values takes place.
   */
  public int findSelIndex()
    {
    return m_selIndex;
    }

  public void triggerSel()
    {
    if (ServerLog.inDebugMode())
      {
      ServerLog.append("D", "POPUPVALUESInfo.triggerSel(): " +
        "available=" + m_available +
        ", accessPath=" + m_accessPath +
        ", property=" + m_property +
        ", refObject=" + (m_refObject == null ? "null" : m_refObject.getClass().getName()) +
        ", selIndex=" + m_selIndex +
        ", valueCount=" + m_values.size());
      }

    // Must run before the index check because it may refill an empty list after a restore.
    if (!ensureSelectionContext())
      {
      m_available = false;
      return;
      }

    // The list may have been rebuilt with a different length, e.g. index 3 with two entries only
    // logs a warning and leaves the object untouched.
    if (m_selIndex < 0 || m_selIndex >= m_values.size())
      {
      ServerLog.append("W", "POPUPVALUESInfo.triggerSel(): skip stale valid-values selection for access path " +
        m_accessPath + ", index=" + m_selIndex + ", available items=" + m_values.size());
      m_available = false;
      return;
      }

    ValidValueLine line = (ValidValueLine)m_values.get(m_selIndex);
    // Cleared before any write, so an exception from the property writes still leaves the popup
    // unavailable.
    m_available = false;
    // The text property receives the display name while the main property, in triggerSelFlush,
    // receives the id.
    if (m_textProperty != null && m_textProperty.length() > 0)
      {
      ObjectAccessUtil.setPropertyValue(m_refObject, m_textProperty, line.getName());
      }
    triggerSelFlush(m_refObject, m_owner, m_property, m_flushMethod, line.getId());
    }

  /**
   * Static and given all context as parameters; the value is always written first, and the flush
   * then depends on whether the owner is an AbstractNDOAdapter.
   */
  public static void triggerSelFlush(Object p_refObject, Adapter m_owner, String p_property,
      String p_flushMethod, String newValue)
    {
    ObjectAccessUtil.setPropertyValue(p_refObject, p_property, newValue);

    if (p_flushMethod != null && !(m_owner instanceof AbstractNDOAdapter))
      {
      // Only the part after the last dot is invoked on the object, e.g. "Order.save" calls save
      // and "save" calls save.
      int pPoint = p_flushMethod.lastIndexOf(".");
      String theMethod;
      if (pPoint >= 0)
        {
        theMethod = p_flushMethod.substring(pPoint + 1);
        }
      else
        {
        theMethod = p_flushMethod;
        }
      ObjectAccessUtil.invokeMethod(p_refObject, theMethod);
      }

    if (m_owner instanceof AbstractNDOAdapter)
      {
      AbstractNDOAdapter ndoAdapter = (AbstractNDOAdapter)m_owner;
      // Only NDOObject references are mirrored into the SDO graph; other objects just get the
      // property write above.
      if (p_refObject instanceof NDOObject)
        {
        String moniker = ((NDOObject)p_refObject).getQuery();
        // Drops the first seven characters, replaces each "/xo:" by "/" and appends the property,
        // e.g. "xo:/xo:order/xo:item" with property "status" gives "order/item/status".
        moniker = moniker.substring(7); // remove leading xo:/xo:
        moniker = StringMgmt.replaceInString("/xo:", "/", moniker);
        moniker += "/" + p_property;
        SDOManager.setValueInGraph(ndoAdapter.getPageContext().getXCIState(), moniker, newValue);
        }
      // Without a flush method the NDO adapter runs "xciProcessAsDefault", so an NDO popup always
      // triggers one adapter method.
      if (p_flushMethod == null)
        {
        ndoAdapter.invokeMethod("xciProcessAsDefault");
        }
      else
        {
        ndoAdapter.invokeMethod(p_flushMethod);
        }
      }
    }

  /**
   * Uses the property name as the access path as well.
   */
  public void prepare(ValidValueLine[] validValues, Object p_refObject, String p_property)
    {
    prepare(validValues, p_refObject, p_property, p_property);
    }

  public void prepare(ValidValueLine[] validValues, Object p_refObject, String p_property, 
    String p_accessPath)
    {
    // Only the value list is emptied; text property, flush method and selection index keep their
    // earlier values.
    clear();
    // A null array leaves the list empty but the popup is still marked available.
    for (int i = 0; validValues != null && i < validValues.length; i++)
      {
      m_values.add(validValues[i]);
      }
    m_refObject = p_refObject;
    m_property = p_property;
    m_accessPath = p_accessPath;
    m_available = true;
    }

  /**
   * Empties only the value list; all other fields stay as they are.
   */
  public void clear()
    {
    m_values.clear();
    }

  public int getPixelHeight()
    {
    return m_pixelHeight;
    }

  public void setPixelHeight(int i)
    {
    m_pixelHeight = i;
    }

  public void setPixelWidth(int i)
    {
    m_pixelWidth = i;
    }

  public int getPixelWidth()
    {
    return m_pixelWidth;
    }

  public ISerAdapterItem serializeState()
    {
    // Returns null when there is nothing to keep; selection index and pixel sizes are not
    // considered in this check.
    if (!m_available && m_values.isEmpty() && m_accessPath == null && m_property == null &&
      m_textProperty == null && m_flushMethod == null)
      {
      return null;
      }
    
    if (ServerLog.inDebugMode())
      {
      ServerLog.append("D", "POPUPVALUESInfo.serializeState(): " +
        "available=" + m_available +
        ", accessPath=" + m_accessPath +
        ", property=" + m_property +
        ", textProperty=" + m_textProperty +
        ", flushMethod=" + m_flushMethod +
        ", selIndex=" + m_selIndex +
        ", valueCount=" + m_values.size());
      }

    State state = new State();
    state.setAvailable(m_available);
    state.setProperty(m_property);
    state.setTextProperty(m_textProperty);
    state.setAccessPath(m_accessPath);
    state.setFlushMethod(m_flushMethod);
    state.setSelIndex(m_selIndex);
    state.setPixelHeight(m_pixelHeight);
    state.setPixelWidth(m_pixelWidth);

    // Three parallel arrays of the same length, where index i describes entry i of m_values.
    String[] valueIds = new String[m_values.size()];
    String[] valueNames = new String[m_values.size()];
    boolean[] selectables = new boolean[m_values.size()];
    for (int i = 0; i < m_values.size(); i++)
      {
      ValidValueLine line = (ValidValueLine)m_values.get(i);
      valueIds[i] = line.getId();
      valueNames[i] = line.getName();
      selectables[i] = line.getSelectable();
      }
    state.setValueIds(valueIds);
    state.setValueNames(valueNames);
    state.setSelectables(selectables);
    return state;
    }

  public void deserializeState(ISerAdapterItem serItem)
    {
    // Every field is reset first, so a null or foreign item yields an empty, unavailable popup.
    clear();
    m_available = false;
    m_refObject = null;
    m_property = null;
    m_textProperty = null;
    m_accessPath = null;
    m_flushMethod = null;
    m_selIndex = 0;
    m_pixelHeight = 0;
    m_pixelWidth = 0;

    if (!(serItem instanceof State))
      {
      return;
      }

    State state = (State)serItem;
    m_available = state.isAvailable();
    m_property = state.getProperty();
    m_textProperty = state.getTextProperty();
    m_accessPath = state.getAccessPath();
    m_flushMethod = state.getFlushMethod();
    m_selIndex = state.getSelIndex();
    m_pixelHeight = state.getPixelHeight();
    m_pixelWidth = state.getPixelWidth();

    String[] valueIds = state.getValueIds();
    String[] valueNames = state.getValueNames();
    boolean[] selectables = state.getSelectables();
    // Without ids no values are restored, even if names or selectable flags are present.
    if (valueIds == null)
      {
      return;
      }

    for (int i = 0; i < valueIds.length; i++)
      {
      // Shorter name or flag arrays are tolerated: a missing name becomes null and a missing flag
      // becomes true.
      String valueName = valueNames != null && i < valueNames.length ? valueNames[i] : null;
      boolean selectable = selectables != null && i < selectables.length ? selectables[i] : true;
      m_values.add(new ValidValueLine(valueIds[i], valueName, selectable));
      }
    if (ServerLog.inDebugMode())
      {
      ServerLog.append("D", "POPUPVALUESInfo.deserializeState(): restored " +
        "available=" + m_available +
        ", accessPath=" + m_accessPath +
        ", property=" + m_property +
        ", textProperty=" + m_textProperty +
        ", flushMethod=" + m_flushMethod +
        ", selIndex=" + m_selIndex +
        ", valueCount=" + m_values.size());
      }
    }
    
  /**
   * True only when values are present, a reference object is known or can be resolved, and a
   * property is set; values are rebuilt before the object is resolved.
   */
  private boolean ensureSelectionContext()
    {
    if (m_values.isEmpty())
      {
      if (ServerLog.inDebugMode())
        {
        ServerLog.append("D", "POPUPVALUESInfo.ensureSelectionContext(): value buffer empty, " +
          "trying rebuild for access path " + m_accessPath);
        }
      if (!restoreValuesFromReference())
        {
        ServerLog.append("W", "POPUPVALUESInfo.triggerSel(): valid-values buffer is empty after HA restore for access path " +
          m_accessPath);
        return false;
        }
      }

    // With no object, the outcome is decided by resolveReferenceFromAccessPath, which also checks
    // the property.
    if (m_refObject == null)
      {
      return resolveReferenceFromAccessPath();
      }

    return m_property != null;
    }

  /**
   * Appends the looked-up entries to the list, which is empty when this is called from
   * ensureSelectionContext. Returns true only if the lookup gave at least one entry; any Throwable
   * is logged and gives false.
   */
  private boolean restoreValuesFromReference()
    {
    if (m_owner == null || m_accessPath == null || m_accessPath.length() == 0)
      {
      return false;
      }

    try
      {
      ValidValueLine[] l_validValues = ObjectAccessUtil.findValidValuesFor(m_owner, m_accessPath);
      for (int i = 0; l_validValues != null && i < l_validValues.length; i++)
        {
        m_values.add(l_validValues[i]);
        }
      if (ServerLog.inDebugMode())
        {
        ServerLog.append("D", "POPUPVALUESInfo.restoreValuesFromReference(): rebuilt " +
          "valueCount=" + m_values.size() + " for access path " + m_accessPath);
        }
      return l_validValues != null && l_validValues.length > 0;
      }
    catch (Throwable t)
      {
      ServerLog.append("W", "POPUPVALUESInfo.triggerSel(): could not rebuild valid values for access path " +
        m_accessPath);
      ServerLog.appendException(t);
      return false;
      }
    }

  /**
   * Falls back to the property as the path when the access path is empty. An existing property is
   * kept; the path's property or method name is only used when no property is set.
   */
  private boolean resolveReferenceFromAccessPath()
    {
    if (m_owner == null)
      {
      return false;
      }

    String l_accessPath = m_accessPath;
    if (l_accessPath == null || l_accessPath.length() == 0)
      {
      l_accessPath = m_property;
      }
    if (l_accessPath == null || l_accessPath.length() == 0)
      {
      return false;
      }

    try
      {
      com.zallador.cis.server.InteractionModel.AccessPathInfo pathInfo =
        InteractionModel.findAccessPathInfo(l_accessPath, m_owner);
      m_refObject = pathInfo.m_object;
      if (m_property == null || m_property.length() == 0)
        {
        m_property = pathInfo.m_propertyOrMethodName;
        }
      if (ServerLog.inDebugMode())
        {
        ServerLog.append("D", "POPUPVALUESInfo.resolveReferenceFromAccessPath(): " +
          "resolved accessPath=" + l_accessPath +
          ", property=" + m_property +
          ", refObject=" + (m_refObject == null ? "null" : m_refObject.getClass().getName()));
        }
      return m_refObject != null && m_property != null && m_property.length() > 0;
      }
    catch (Throwable t)
      {
      ServerLog.append("W", "POPUPVALUESInfo.triggerSel(): could not resolve reference object for access path " +
        l_accessPath);
      ServerLog.appendException(t);
      return false;
      }
    }

  /**
   * Serializable snapshot of the popup without the reference object or owner; values are stored as
   * the parallel arrays of ids, names and selectable flags.
   */
  public static class State implements ISerAdapterItem, Serializable
    {
    private static final long serialVersionUID = 1L;

    private boolean m_available;
    private String m_property;
    private String m_textProperty;
    private String m_accessPath;
    private String m_flushMethod;
    private int m_selIndex;
    private int m_pixelHeight;
    private int m_pixelWidth;
    private String[] m_valueIds;
    private String[] m_valueNames;
    private boolean[] m_selectables;

    public boolean isAvailable()
      {
      return m_available;
      }

    public void setAvailable(boolean available)
      {
      m_available = available;
      }

    public String getProperty()
      {
      return m_property;
      }

    public void setProperty(String property)
      {
      m_property = property;
      }

    public String getTextProperty()
      {
      return m_textProperty;
      }

    public void setTextProperty(String textProperty)
      {
      m_textProperty = textProperty;
      }

    public String getAccessPath()
      {
      return m_accessPath;
      }

    public void setAccessPath(String accessPath)
      {
      m_accessPath = accessPath;
      }

    public String getFlushMethod()
      {
      return m_flushMethod;
      }

    public void setFlushMethod(String flushMethod)
      {
      m_flushMethod = flushMethod;
      }

    public int getSelIndex()
      {
      return m_selIndex;
      }

    public void setSelIndex(int selIndex)
      {
      m_selIndex = selIndex;
      }

    public int getPixelHeight()
      {
      return m_pixelHeight;
      }

    public void setPixelHeight(int pixelHeight)
      {
      m_pixelHeight = pixelHeight;
      }

    public int getPixelWidth()
      {
      return m_pixelWidth;
      }

    public void setPixelWidth(int pixelWidth)
      {
      m_pixelWidth = pixelWidth;
      }

    public String[] getValueIds()
      {
      return m_valueIds;
      }

    public void setValueIds(String[] valueIds)
      {
      m_valueIds = valueIds;
      }

    public String[] getValueNames()
      {
      return m_valueNames;
      }

    public void setValueNames(String[] valueNames)
      {
      m_valueNames = valueNames;
      }

    public boolean[] getSelectables()
      {
      return m_selectables;
      }

    public void setSelectables(boolean[] selectables)
      {
      m_selectables = selectables;
      }
    }
  }
