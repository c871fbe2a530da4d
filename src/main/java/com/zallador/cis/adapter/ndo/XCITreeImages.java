package com.zallador.cis.adapter.ndo;

/**
 * The node images of an NDO tree ("xciBlobsTree": closed, opened, end node) and the name of the
 * node property that may hold an image of its own.
 */
public class XCITreeImages {
    private String m_closed;
    private String m_opened;
    private String m_endnode;
    private String m_imageprop;

    public XCITreeImages(String closed, String opened, String endnode, String imageprop) {
        m_closed = closed;
        m_opened = opened;
        m_endnode = endnode;
        m_imageprop = imageprop;
    }

    public String getClosed() { return m_closed; }

    public String getOpened() { return m_opened; }

    public String getEndnode() { return m_endnode; }

    public String getImageprop() { return m_imageprop; }
}
