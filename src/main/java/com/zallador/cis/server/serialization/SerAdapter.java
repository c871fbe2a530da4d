/*
 * Mutable holder for one adapter's state: application, page and model identifiers, flags, a stamp,
 * a page context and a name-keyed map of content items. Plain getters and setters move the values
 * in and out. addSerializableAdapterContent and getSerializableAdapterContent let ISerAdapter
 * callers use the map in terms of Serializable.
 */
package com.zallador.cis.server.serialization;

import java.io.Serializable;
import java.util.HashMap;

/**
 * All fields start at Java defaults except m_adapterContent, which starts as an empty map.
 */
public class SerAdapter implements ISerAdapter {

    private String m_application;
    private String m_dynamicPageName;
    private String m_modelId;
    private String m_modelName;
    private String m_pageFileName;
    private String m_pageFileNameWithoutExtension;
    private boolean m_markedForDestroy;
    /**
     * Carries the page's sdoString, which SerPageContext encrypts when Jackson writes it to JSON.
     */
    private SerPageContext m_pageContext;
    private boolean m_isLayeredPopup;

    private String m_adapterName;
    private long m_stamp;
    private String m_xcipdfpageprop;
    private String m_bootstrapversion;

    // serializable adapter content, keyed by name
    private HashMap<String, ISerAdapterItem> m_adapterContent = new HashMap<String, ISerAdapterItem>();

    public String getApplication() {
        return m_application;
    }

    public void setApplication(String application) {
        this.m_application = application;
    }

    public String getDynamicPageName() {
        return m_dynamicPageName;
    }

    public void setDynamicPageName(String dynamicPageName) {
        this.m_dynamicPageName = dynamicPageName;
    }

    public String getModelId() {
        return m_modelId;
    }

    public void setModelId(String modelId) {
        this.m_modelId = modelId;
    }

    public String getPageFileName() {
        return m_pageFileName;
    }

    public void setPageFileName(String pageFileName) {
        this.m_pageFileName = pageFileName;
    }

    public String getPageFileNameWithoutExtension() {
        return m_pageFileNameWithoutExtension;
    }

    public void setPageFileNameWithoutExtension(String pageFileNameWithoutExt) {
        this.m_pageFileNameWithoutExtension = pageFileNameWithoutExt;
    }

    public String getModelName() {
        return m_modelName;
    }

    public void setModelName(String modelName) {
        this.m_modelName = modelName;
    }

    public boolean isMarkedForDestroy() {
        return m_markedForDestroy;
    }

    public void setMarkedForDestroy(boolean markedForDestroy) {
        this.m_markedForDestroy = markedForDestroy;
    }

    public SerPageContext getPageContext() {
        return m_pageContext;
    }

    public void setPageContext(SerPageContext pageContext) {
        this.m_pageContext = pageContext;
    }

    public String getAdapterName() {
        return m_adapterName;
    }

    public void setAdapterName(String adaptername) {
        this.m_adapterName = adaptername;
    }

    public long getStamp() {
        return m_stamp;
    }

    public void setStamp(long stamp) {
        this.m_stamp = stamp;
    }

    public String getXcipdfpageprop() {
        return m_xcipdfpageprop;
    }

    public void setXcipdfpageprop(String xcipdfpageprop) {
        this.m_xcipdfpageprop = xcipdfpageprop;
    }

    public String getBootstrapversion() {
        return m_bootstrapversion;
    }

    public void setBootstrapversion(String bootstrapversion) {
        m_bootstrapversion = bootstrapversion;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes affect this adapter.
     */
    public HashMap<String, ISerAdapterItem> getAdapterContent() {
        return m_adapterContent;
    }

    /**
     * Replaces the map outright. Passing null makes later addSerializableAdapterContent and
     * getSerializableAdapterContent calls throw NullPointerException.
     */
    public void setAdapterContent(HashMap<String, ISerAdapterItem> adapterContent) {
        this.m_adapterContent = adapterContent;
    }

    /**
     * Lists only the identity and page-file fields. Flags, stamp, adapter name, page context and
     * content are left out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SerAdapter " + super.toString() + "\n");
        sb.append("application=" + m_application + "\n");
        sb.append("dynamicPageName=" + m_dynamicPageName + "\n");
        sb.append("modelId=" + m_modelId + "\n");
        sb.append("modelName=" + m_modelName + "\n");
        sb.append("pageFileName=" + m_pageFileName + "\n");
        sb.append("pageFileNameWithoutExtension=" + m_pageFileNameWithoutExtension + "\n");
        return sb.toString();
    }

    /**
     * Stores the item only if it also implements ISerAdapterItem; any other Serializable is
     * dropped without notice. Adding a second item under the same name replaces the first.
     */
    @Override
    public void addSerializableAdapterContent(String name, Serializable item) {
        if (item instanceof ISerAdapterItem) {
            m_adapterContent.put(name, (ISerAdapterItem) item);
        }
    }

    /**
     * Returns null for a name that was never added.
     */
    @Override
    public Serializable getSerializableAdapterContent(String name) {
        return (Serializable) m_adapterContent.get(name);
    }

    public boolean isLayeredPopup() {
        return m_isLayeredPopup;
    }

    public void setLayeredPopup(boolean isLayeredPopup) {
        this.m_isLayeredPopup = isLayeredPopup;
    }
}
