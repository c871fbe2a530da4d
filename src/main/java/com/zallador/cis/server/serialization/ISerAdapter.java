package com.zallador.cis.server.serialization;

import java.io.Serializable;

/**
 * Serialized state of an adapter (implemented by SerAdapter). Adapters store additional named
 * content in it when they serialize themselves and read it back when they are deserialized.
 */
public interface ISerAdapter
{
  public void addSerializableAdapterContent(String name, Serializable item);

  public Serializable getSerializableAdapterContent(String name);
}
