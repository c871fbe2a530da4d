package com.zallador.cis.server.serialization;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * This is an empty interface that groups the possible classes of an adapter item. The class name of such an
 * instance is written as "@class" property, which helps jackson to deserialize it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public interface ISerAdapterItem
{
}
