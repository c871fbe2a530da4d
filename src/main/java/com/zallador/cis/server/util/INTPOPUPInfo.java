package com.zallador.cis.server.util;

import com.zallador.cis.server.Adapter;

/**
 * State of the page-internal (layered) popup of an adapter: the popup's adapter and its size,
 * position and draggable feature (null = default of the client).
 */
public class INTPOPUPInfo {

    private Adapter m_popupAdapter;
    private String m_width;
    private String m_height;
    private String m_left;
    private String m_top;
    private String m_draggable;

    public INTPOPUPInfo() {
    }

    public Adapter getPopupAdapter() {
        return m_popupAdapter;
    }

    /** The adapter of the open popup; null = no popup open. */
    public void setPopupAdapter(Adapter popupAdapter) {
        m_popupAdapter = popupAdapter;
    }

    public String getWidth() {
        return m_width;
    }

    public void setWidth(String width) {
        m_width = width;
    }

    public String getHeight() {
        return m_height;
    }

    public void setHeight(String height) {
        m_height = height;
    }

    public String getLeft() {
        return m_left;
    }

    public void setLeft(String left) {
        m_left = left;
    }

    public String getTop() {
        return m_top;
    }

    public void setTop(String top) {
        m_top = top;
    }

    public String getDraggable() {
        return m_draggable;
    }

    public void setDraggable(String draggable) {
        m_draggable = draggable;
    }
}
