package com.zallador.cis.adapter;

import com.zallador.cis.server.serialization.ISerAdapterItem;

import java.io.Serializable;

/**
 * Serialized state of a TriggerEventAdapterListener: the adapter's xcitriggerevent and
 * xciclientrefresh values.
 */
public class TriggerEventAdapterListenerState implements ISerAdapterItem, Serializable
{
  private static final long serialVersionUID = 1L;

  public String triggerEvent;
  public String clientRefresh;

  public TriggerEventAdapterListenerState()
  {
  }
}
