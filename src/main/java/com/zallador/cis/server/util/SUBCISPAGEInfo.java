package com.zallador.cis.server.util;

import com.zallador.cis.util.UniqueIdMgmt;

/**
 * Content of a SUBCISPAGE control: the URL (and id) of the page shown inside it, optionally in
 * another (sub)session. Every showPage call changes the change index so the page is (re)loaded.
 */
public class SUBCISPAGEInfo {

    private long m_changeIndex = UniqueIdMgmt.createSessionUniqueId();
    private String m_page;
    private String m_pageId;
    private String m_subsessionId;

    public SUBCISPAGEInfo() {
    }

    /**
     * Shows the page with the given URL; null empties the control.
     */
    public void showPage(String url) {
        showPage(url, null);
    }

    /**
     * Shows the page with the given URL as the page with the given id.
     */
    public void showPage(String url, String pageId) {
        m_subsessionId = null;
        m_page = url;
        m_pageId = pageId;
        m_changeIndex++;
    }

    /**
     * Shows the page with the given URL in the given subsession (of the same session).
     */
    public void showPageInDifferentSubsession(String subsessionId, String url) {
        showPageInDifferentSubsession(subsessionId, url, null);
    }

    /**
     * Shows the page with the given URL and id in the given subsession (of the same session).
     */
    public void showPageInDifferentSubsession(String subsessionId, String url, String pageId) {
        showPage(url, pageId);
        m_subsessionId = subsessionId;
    }

    public String getPage() {
        return m_page;
    }

    public String getPageId() {
        return m_pageId;
    }

    /**
     * Session of the shown page: null, the page runs in the session of the containing page
     * (subclasses bound to other data may name one).
     */
    public String getSessionId() {
        return null;
    }

    /** Subsession of the shown page; null = a subsession of its own. */
    public String getSubsessionId() {
        return m_subsessionId;
    }

    public long getChangeIndex() {
        return m_changeIndex;
    }
}
