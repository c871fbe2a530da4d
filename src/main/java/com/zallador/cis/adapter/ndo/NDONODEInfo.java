package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;

/**
 * Tree node of an NDOTREECollection, backed by one NDO item (placeholder nodes of server-side
 * scrolling have none). Selecting it runs the node's method; without an image of its own it
 * shows the tree image for its state.
 */
public class NDONODEInfo extends NODEInfo {
    private INDOObject m_ndo;
    private boolean m_nullItem;
    private String m_method;
    private XCITreeImages m_treeImages;

    public NDONODEInfo(String text) {
        this(text, false);
    }

    public NDONODEInfo(String text, boolean nullItem) {
        super(text);
        m_nullItem = nullItem;
    }

    public boolean isNullItem() {
        return m_nullItem;
    }

    public void setNDO(INDOObject ndo) {
        m_ndo = ndo;
    }

    public INDOObject getNDO() {
        return m_ndo;
    }

    /** Writes a value into the node's NDO item. */
    public void setPropertyValue(String property, String value) {
        if (m_ndo != null) m_ndo.setAttributeValue(property, value);
    }

    /** True when the node's NDO item has the selection property set to true. */
    public boolean initSelected(String property) {
        if (m_ndo == null || property == null || !m_ndo.isSet(property)) return false;
        Object value = m_ndo.getDataObject().get(property);
        return value != null && "true".equalsIgnoreCase(value.toString());
    }

    public void setMethod(String method) {
        m_method = method;
    }

    public void setTreeImages(XCITreeImages treeImages) {
        m_treeImages = treeImages;
    }

    /**
    * The node's own image; otherwise the image in the item's image property, otherwise the tree
    * image for closed, opened or end node.
    */
    public String getImage() {
        String image = super.getImage();
        if (image != null && image.length() > 0) return image;
        if (m_treeImages == null) return image;
        String imageprop = m_treeImages.getImageprop();
        if (m_ndo != null && imageprop != null && imageprop.length() > 0 && m_ndo.isSet(imageprop)) {
            Object value = m_ndo.getDataObject().get(imageprop);
            if (value != null && value.toString().length() > 0) return value.toString();
        }
        switch (getOpened()) {
            case TREECollection.ST_OPENED: return m_treeImages.getOpened();
            case TREECollection.ST_ENDNODE: return m_treeImages.getEndnode();
            default: return m_treeImages.getClosed();
        }
    }

    /** Keeps the open state in the node's NDO item, so that the next load of the tree shows it. */
    public void reactOnToggle() {
        setPropertyValue("opened", String.valueOf(getOpened()));
    }

    /** Runs the node's method in the adapter, with the item's query. */
    public void reactOnSelect() {
        if (m_method == null || m_method.length() == 0 || m_ndo == null) return;
        ((AbstractNDOAdapter) m_ndo.getGraph().getAdapter()).invokeMethod(m_method, m_ndo.getQuery());
    }
}
