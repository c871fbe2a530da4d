package com.zallador.cis.adapter;

import commonj.sdo.DataObject;

import java.util.Map;

/**
 * Processes a page method: gets the page's xdo graph (header with method and inquery, data) and
 * returns the reply graph.
 */
public interface IMethodProcessor
{
  public void init(Map map);

  public DataObject doProcess(DataObject xdo, IMethodProcessorContext context);

  public void serialize(IMethodProcessorContext context);

  public void deserialize(IMethodProcessorContext context);

  public void discard();
}
