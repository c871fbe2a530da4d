package com.zallador.cis.bmobile.java;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of a simple grid bound to a (non-NDO) adapter property: the row objects, whose bean
 * properties are the grid columns. Subclasses may return their rows from elsewhere by overriding
 * getItems.
 */
public class SimplegridInfo
{

  protected List<Object> m_items = new ArrayList<Object>();

  public SimplegridInfo()
  {
  }

  /** The rows, in the order they were added. */
  public Object[] getItems()
  {
    return m_items.toArray();
  }

  public void addItem(Object item)
  {
    m_items.add(item);
  }

  public void clear()
  {
    m_items.clear();
  }
}
