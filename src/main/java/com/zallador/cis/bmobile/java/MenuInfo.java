package com.zallador.cis.bmobile.java;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of a menu bound to a (non-NDO) adapter property: its items (MenuitemInfo), of which at
 * most one is selected.
 */
public class MenuInfo
{

  private List<MenuitemInfo> m_items = new ArrayList<MenuitemInfo>();

  public MenuInfo()
  {
  }

  public Object[] getItems()
  {
    return m_items.toArray();
  }

  /** Appends the item; the item belongs to this menu from now on. */
  public void addItem(MenuitemInfo item)
  {
    item.m_menu = this;
    m_items.add(item);
  }

  public void clear()
  {
    for (MenuitemInfo item : m_items)
    {
      item.m_menu = null;
    }
    m_items.clear();
  }

  /** Makes the given item the only selected one. */
  void select(MenuitemInfo selected)
  {
    for (MenuitemInfo item : m_items)
    {
      item.setSelected(item == selected);
    }
  }
}
