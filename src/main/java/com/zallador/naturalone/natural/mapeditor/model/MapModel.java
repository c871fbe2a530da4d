package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;

/**
 * Default map model: holds the version the map is loaded with.
 */
public class MapModel implements IMapModel {

    private String m_version;

    public MapModel() {
    }

    public void setVersion(String version) {
        m_version = version;
    }

    public String getVersion() {
        return m_version;
    }
}
