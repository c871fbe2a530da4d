/*
 * Keeps a change counter for a menu bound to an NDO list. Each data binding builds a text summary
 * of every entry's display attributes and raises the counter when the summary differs from the
 * previous one, so a reader of getChangeIndex can tell whether the menu changed.
 */
package com.zallador.cis.bmobile.info;

import com.zallador.cis.adapter.ndo.INDOObject;
import com.zallador.cis.adapter.ndo.NDOCustomControlInfoBase;
import com.zallador.cis.adapter.ndo.NDOList;
import com.zallador.cis.server.ServerLog;

import java.util.List;

// info class for NAVMENU2, tracks changes of the menu hierarchy
public class NAVMENU2Info extends NDOCustomControlInfoBase
{
  /**
   * Starts at 0; the first binding always raises it to 1, because m_summary starts as null.
   */
  private long m_changeIndex = 0;
  private String m_summary;

  public NAVMENU2Info()
  {
    // Constructor
    ServerLog.append("D", "NAVMENU2Info()");
  }
  public Object[] getItems()
  {
      return super.toArray();
  }
  
  @Override
  public boolean reactOnDataBinding()
  {
    // refresh internal data changeindex
    calculateSummary();
    return super.reactOnDataBinding();
  }
  
  public long getChangeIndex()
  {
    return m_changeIndex;
  }
  
  private void calculateSummary()
  {
    NDOList ndoList = (NDOList) super.findNDO();
    
    List acls = ndoList.getChildren();
    StringBuilder summary = new StringBuilder();
    int i = 0;
    for (Object aclo : acls) 
    {
      INDOObject addinfo = (INDOObject) aclo;
      // The entry position is part of the summary, so reordering entries also counts as a change.
      summary.append("\ni=" + i++);
      summary.append("\ttext=" + addinfo.getAttributeValue("text"));
      summary.append("\ttitle=" + addinfo.getAttributeValue("title"));
      summary.append("\ticonfont=" + addinfo.getAttributeValue("iconfont"));
      summary.append("\topened=" + addinfo.getAttributeValue("opened"));
      summary.append("\tlevel=" + addinfo.getAttributeValue("level"));
      summary.append("\tselected=" + addinfo.getAttributeValue("selected"));
    }
    
    String summstring = summary.toString();
    boolean bChanged = !summstring.equals(m_summary);
    if (bChanged) 
    {
      m_summary = summstring; 
      m_changeIndex++;
    }
  }
}
