package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * Model of a map edited by the map editor, as created by {@link MapModelFactory}.
 */
public interface IMapModel {

    /**
     * Sets the version the map is loaded with (e.g. "9.3.1").
     * @param version the version
     */
    void setVersion(String version);
}
