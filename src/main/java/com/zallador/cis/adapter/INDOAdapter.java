package com.zallador.cis.adapter;

/**
 * An adapter whose page data lives in an NDO graph: gives its page context and the
 * upper-case and deserialization flags that the graph needs.
 */
public interface INDOAdapter
{
  public IPageContext getPageContext();

  public boolean isNatUpperCase();

  public boolean isDeserializing();
}
