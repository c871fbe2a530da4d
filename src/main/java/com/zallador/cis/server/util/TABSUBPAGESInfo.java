/*
 * Keeps the tab pages of a sub-page tab bar, along with which tab is selected, which was selected
 * before it, and which was last closed. Each tab is a TabInfo holding its name, page URL, IDs,
 * level, title, nowrap and close flags. Almost every mutator raises a shared change index, so a
 * reader can compare it with a value it stored earlier to see whether anything changed. The
 * exceptions are setSelectedIndex(index, false), an unchanged selection, and removals or renames
 * whose name has no match.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.util.UniqueIdMgmt;

import java.util.Enumeration;
import java.util.Vector;

/**
 * TABSUBPAGES-meta value.
 */
public class TABSUBPAGESInfo {

    /**
     * Seeded with a session-unique ID rather than zero, then only incremented, so values from
     * different instances are unlikely to coincide.
     */
    protected long m_changeIndex;

    /**
     * Selection starts at tab 0 even while the list is empty; nothing here checks it against the
     * item count.
     */
    private int m_selectedIndex = 0;
    /**
     * Stays at -1 until setClosedIndex is called.
     */
    private int m_closedIndex = -1;
    private int m_previouslySelectedIndex = 0;
    /**
     * Holds TabInfo objects in insertion order; the list index is the tab index used by the
     * selection and closed-index fields.
     */
    private Vector m_items;

    /**
     * Default constructor
     */
    public TABSUBPAGESInfo() {
        m_items = new Vector();

        m_changeIndex = UniqueIdMgmt.createSessionUniqueId();
    }

    /**
     * Index that is increased whenever the tab pages or the selection change.
     */
    public long getChangeIndex() {
        return m_changeIndex;
    }

    /**
     * Element gets.
     */
    public TabInfo[] getItems() {
        // Returns a fresh array, so callers can reorder it without touching the list, but the
        // TabInfo objects themselves are shared and editable.
        TabInfo[] result = new TabInfo[m_items.size()];
        m_items.copyInto(result);
        return result;
    }

    /**
     * Element sets.
     */
    public void addItem(String name, String page) {
        TabInfo tabInfo = new TabInfo(name, page, false);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }

    /**
     * Element sets.
     */
    public void addItem(String name, String page, boolean nowrap) {
        TabInfo tabinfo = new TabInfo(name, page, nowrap);
        m_items.addElement(tabinfo);
        m_changeIndex++;
    }

    /**
     * Element sets.
     */
    public void addItem(String name, String page, boolean nowrap, String pageId) {
        TabInfo tabInfo = new TabInfo(name, page, nowrap, pageId);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }

    /**
     * This variant takes the text ID.
     */
    public void addItem(String name, String page, String textId, boolean dummy) {
        // Only this variant sets the text ID; its page ID stays null rather than the empty string
        // the boolean-only constructor uses.
        TabInfo tabInfo = new TabInfo(name, page, textId, dummy);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }

    /**
     * Variant to give a title.
     */
    public void addItemWithTitle(String name, String page, String title) {
        // The title is set before the tab is added, so no reader sees the tab with its default
        // empty title.
        TabInfo tabInfo = new TabInfo(name, page, false);
        tabInfo.setTitle(title);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }

    /**
     * Variant to give a title.
     */
    public void addItemWithTitle(String name, String page, String title, boolean nowrap) {
        TabInfo tabInfo = new TabInfo(name, page, nowrap);
        tabInfo.setTitle(title);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }

    /**
     * Variant to give a page ID.
     */
    public void addItem(String name, String page, String pageId) {
        TabInfo tabInfo = new TabInfo(name, page, pageId);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }

    /**
     * Variant to give page ID and TAB level.
     */
    public void addItem(String name, String page, String pageId, int level) {
        TabInfo tabInfo = new TabInfo(name, page, pageId, level);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }
    
    /**
     * Same as the level variant, except the close flag is set; all other variants leave it false.
     */
    public void addItem(String name, String page, String pageId, int level, boolean close) {
        TabInfo tabInfo = new TabInfo(name, page, pageId, level);
        tabInfo.setClose(close);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }

    /**
     * Variant to give page ID and title.
     */
    public void addItemWithTitle(String name, String page, String pageId, String title) {
        TabInfo tabInfo = new TabInfo(name, page, pageId);
        tabInfo.setTitle(title);
        m_items.addElement(tabInfo);
        m_changeIndex++;
    }

    /**
     * Element removes.
     */
    public void removeItem(String name) {
        // Only the first tab with a matching name is removed. A name with no match changes
        // nothing, not even the change index. Every stored name must be non-null, because
        // getName().equals is called on each one.
        Enumeration enumeration = m_items.elements();
        while (enumeration.hasMoreElements()) {
            TabInfo info = (TabInfo)enumeration.nextElement();
            if (info.getName().equals(name)) {
                // Returning right after removal means the enumeration is never advanced over the
                // list it just modified.
                m_items.remove(info);
                m_changeIndex++;
                return;
            }
        }
    }

    /**
     * Element removes.
     */
    public void removeAllItems() {
        m_items.removeAllElements();
        m_changeIndex++;
    }

    /**
     * Last closed tab.
     */
    public void setClosedIndex(int index) {
        // The change index rises even when the same index is set again.
        m_closedIndex = index;
        m_changeIndex++;
    }

    /**
     * Last closed tab.
     */
    public int getClosedIndex() {
        return m_closedIndex;
    }

    /**
     * Set.
     */
    public void setSelectedIndex(int index) {
        setSelectedIndex(index, true);
    }

    /**
     * Set with indication if the change index should be increased
     * when the selection changes.
     */
    public void setSelectedIndex(int index, boolean update) {
        // The previous index is recorded on every call, whatever the update flag. Example:
        // selection 2, then setSelectedIndex(2) makes previous 2 with no increment;
        // setSelectedIndex(3) then makes previous 2, selected 3, and increments the index.
        m_previouslySelectedIndex = m_selectedIndex;
        m_selectedIndex = index;

        // With update false, a real selection change is stored without raising the change index,
        // so readers comparing the index will not notice it.
        if (update && m_selectedIndex != m_previouslySelectedIndex) {
            m_changeIndex++;
        }
    }

    /**
     * Selected item gets.
     */
    public int getSelectedIndex() {
        return m_selectedIndex;
    }

    /**
     * Method to enforce a full reload.
     */
    public void forceReload() {
        m_changeIndex++;
    }

    /**
     * Logs the currently selected index.
     */
    public void trigger() {
        // Logs at level "I" and changes no state; the change index is not touched.
        ServerLog.append("I", "Trigger method was called, selected index = " + m_selectedIndex);
        ServerLog.append("I", "Trigger method was called, selected index = " + m_selectedIndex);
        ServerLog.append("I", "Trigger method was called, selected index = " + m_selectedIndex);
        ServerLog.append("I", "Trigger method was called, selected index = " + m_selectedIndex);
        ServerLog.append("I", "Trigger method was called, selected index = " + m_selectedIndex);
    }

    /**
     * Provides replacement of NAME value.
     */
    public void replaceName(String name, String newName) {

        // Only the first tab whose name equals the given one is renamed. The new name itself is
        // not checked.
        if (name == null)
            throw new RuntimeException("parameter NAME must not be null");

        // it: loop over the tabpages
        boolean nameFound = false;

        for (int it = 0; it < m_items.size(); it++) {
            TabInfo tabInfo = (TabInfo) m_items.get(it);
            if (name.equals(tabInfo.m_name)) {
                tabInfo.m_name = newName;
                nameFound = true;
                break;
            }
        }

        // Throwing before the increment leaves the change index untouched when no tab matched.
        if (!nameFound)
            throw new RuntimeException("No tab page for name: " + name);

        m_changeIndex++;
    }

    /**
     * Provides replacement of TITLE text.
     */
    public void replaceTitle(String name, String newTitle) {

        // Matching works as in replaceName: only the first tab with this exact name gets the new
        // title.
        if (name == null)
            throw new RuntimeException("parameter NAME must not be null");

        // it: loop over the tabpages
        boolean nameFound = false;

        for (int it = 0; it < m_items.size(); it++) {
            TabInfo tabInfo = (TabInfo)m_items.get(it);
            if (name.equals(tabInfo.m_name)) {
                tabInfo.setTitle(newTitle);
                nameFound = true;
                break;
            }
        }

        if (!nameFound)
            throw new RuntimeException("No tab page for name: " + name);

        m_changeIndex++;

    }

    /**
     * Starts at 0 and otherwise holds the selection that was in place before the most recent
     * setSelectedIndex call.
     */
    protected int getPreviouslySelectedIndex() {
    	return m_previouslySelectedIndex;
    }

    /**
     * TabInfo class is the class which defines each
     * tab in a TABSUBPAGES mov.
     */
    public class TabInfo {

        // data members
        private String m_name;
        private String m_pageURL;
        private String m_pageId;
        private String m_textId;
        private boolean m_nowrap;
        private int m_level;

        // data members, updatable
        private String m_title = "";
        private boolean m_close = false;

        /**
         * Stores the page as given by Adapter.appendHTMLToPageName and sets an empty page ID. The
         * level stays 0, and the text ID stays null.
         */
        public TabInfo(String name, String page, boolean nowrap) {
            m_nowrap = nowrap;
            m_name = name;
            m_pageURL = Adapter.appendHTMLToPageName(page);
            m_pageId = "";
        }

        public TabInfo(String name, String page, boolean nowrap, String pageId) {
            m_nowrap = nowrap;
            m_name = name;
            m_pageURL = Adapter.appendHTMLToPageName(page);
            m_pageId = pageId;
        }

        /**
         * Constructor in case the pageId should be defined for this tab.
         */
        public TabInfo(String name, String page, String pageId) {
            // Leaves nowrap false and level 0, and the page ID is whatever the caller passes.
            m_name = name;
            m_pageURL = Adapter.appendHTMLToPageName(page);
            m_pageId = pageId;
        }

        /**
         * Constructor in case the pageId should be defined for this tab.
         */
        public TabInfo(String name, String page, String pageId, int level) {
            m_name = name;
            m_pageURL = Adapter.appendHTMLToPageName(page);
            m_pageId = pageId;
            m_level = level;
        }
        
        /**
         * Constructor in case the textId should be defined for this tab.
         */
        public TabInfo(String name, String page, String textId, boolean nonWrapped) {
            // The nonWrapped argument is not stored, so nowrap stays false and the page ID stays
            // null.
            m_name = name;
            m_pageURL = Adapter.appendHTMLToPageName(page);
            m_textId = textId;
        }

        /**
         * NAME property.
         */
        public String getName() {
            return m_name;
        }

        /**
         * PAGE_URL property.
         */
        public String getPageURL() {
            return m_pageURL;
        }

        /**
         * pageId property.
         */
        public String getPageId() {
            return m_pageId;
        }

        /**
         * TITLE property.
         */
        public String getTitle() {
            return m_title;
        }

        /**
         * LEVEL property.
         */
        public int getLevel() {
        	return m_level;
        }
        
        /**
         * textId property.
         */
        public String getTextId() {
            return m_textId;
        }

        /**
         * NOWRAP property.
         */
        public boolean getNowrap() {
            return m_nowrap;
        }
        
        public boolean getClose() {
        	return m_close;
        }
        
        /**
         * Only the five-argument addItem calls this in the shown code. Changing it afterwards on a
         * tab from getItems does not raise the owner's change index.
         */
        public void setClose(boolean b) {
        	m_close = b;
        }
        
        /**
         * TITLE property.
         */
        public void setTitle(String title) {
            // Called directly on a tab, this skips the change index. replaceTitle is the route
            // that raises it.
            m_title = title;
        }

    }

}
