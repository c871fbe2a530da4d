package com.zallador.cis.adapter;

import com.zallador.cis.adapter.ndo.BlobManager;
import com.zallador.cis.adapter.ndo.NDOGraph;
import com.zallador.cis.adapter.sdo.HeaderType;

import commonj.sdo.DataObject;

/**
 * State of one page of an NDO adapter: names, graph and the parts of its SDO state.
 */
public interface IPageContext
{
  public String getPageId();

  public String getPageName();

  public String getProjectName();

  public NDOGraph getNDO();

  public IApplicationContext getApplicationContext();

  public DataObject getXCIState();

  public DataObject getXCIData();

  public DataObject getXCITrailer();

  public HeaderType getXCIHeader();

  public BlobManager getBlobManager();

  public boolean hasRegistry();

  public void initNextColIndex(int value);
}
