package com.zallador.cis.bmobile.java;

/**
 * One item of a MenuInfo: texts, icon (HTML markup), style numbers of the menu and of the item,
 * and the selected flag. Selecting it on the client calls onSelectMenuItem, which makes it the
 * selected item of its menu; subclasses add their reaction after calling super.
 */
public class MenuitemInfo
{

  /** The menu the item was added to, null before. */
  MenuInfo m_menu;

  private int m_menuStyle;
  private int m_itemStyle;
  private boolean m_selected;
  private String m_item;
  private String m_name;
  private String m_icon;

  /**
   * @param menuStyle style number of the menu the item is shown in
   * @param itemStyle style number of the item
   * @param selected whether the item is shown as selected
   * @param item text shown for the item
   * @param name name of the item (e.g. its tooltip)
   * @param icon HTML of the icon shown before the text, may be null
   */
  public MenuitemInfo(int menuStyle, int itemStyle, boolean selected, String item, String name, String icon)
  {
    m_menuStyle = menuStyle;
    m_itemStyle = itemStyle;
    m_selected = selected;
    m_item = item;
    m_name = name;
    m_icon = icon;
  }

  public void onSelectMenuItem()
  {
    if (m_menu != null)
    {
      m_menu.select(this);
    }
    else
    {
      m_selected = true;
    }
  }

  public int getMenuStyle()
  {
    return m_menuStyle;
  }

  public int getItemStyle()
  {
    return m_itemStyle;
  }

  public boolean getSelected()
  {
    return m_selected;
  }

  public void setSelected(boolean selected)
  {
    m_selected = selected;
  }

  public String getItem()
  {
    return m_item;
  }

  public String getName()
  {
    return m_name;
  }

  public String getIcon()
  {
    return m_icon;
  }
}
