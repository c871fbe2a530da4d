package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.adapter.IApplicationContext;
import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.adapter.IPageContext;
import com.zallador.cis.adapter.NDOManager;
import com.zallador.cis.gui.util.XCIPageUtil;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.IInteractionSessionMgr;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.TABSUBPAGESInfo;
import com.zallador.cis.util.StringMgmt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds a tab subpages control to its NDO. The tab items are rebuilt from the NDO's "tabitems"
 * children on every load. On trigger, items at or above the straight tab count are routed to the
 * pager.
 */
public class NDOTABSUBPAGESInfo
    extends TABSUBPAGESInfo implements INDOBinding {

    INDOObject m_tabNDO = null;
    private int m_straightTabCount = 0;
    private PagerInfo m_pager = null;

    @Override
    public void beforeDataSourceChange() {
    }

    @Override
    public void loadFromDataSource() {
        ServerLog.append("D", "");
        // Summary of the items as they are now: name, pageURL (skipped when null or exactly
        // ".html") and pageId for each item. It is compared with the same summary built from the
        // NDO below.
        StringBuilder sb = new StringBuilder();
        // for this tab component we want to make sure that
        // if there was a change in the xci, we do trigger
        // a refresh. we are that careful because changing the
        // selection of the current tab is quite expensive
        // (and it could also lose some information)
        TABSUBPAGESInfo.TabInfo[] ti = getItems();
        for(int j = 0; j < ti.length; j++) {
            sb.append(ti[j].getName());
            // we want to ignore "in-memory" URLs, since we
            // need fresh IDs every time anyway (otherwise
            // we could have ID conflicts)
            String pageURL = ti[j].getPageURL();
            if (pageURL != null && !".html".equalsIgnoreCase(pageURL))
                sb.append(ti[j].getPageURL());
            String pageId = ti[j].getPageId();
            if (pageId != null)
                sb.append(pageId);
        }
        // Kept so the change index can be set back at the end when the rebuilt items give the same
        // summary, which avoids a refresh.
        long old_change_index = getChangeIndex();
        // see if we got a new selected index
        int newSelectedIndex = super.getSelectedIndex();
        // A selectedIndex attribute that is not set, or does not parse, leaves the current index
        // in place; any Throwable here is swallowed.
        try {
            // only replace, if we are told explicitly...
            if (m_tabNDO.isSet("selectedIndex"))
                newSelectedIndex = Integer.parseInt(
                        m_tabNDO.getAttributeValue("selectedIndex").toString());
        }
        catch (Throwable e) {}
        // if so, we set the new value as selected index
        super.setSelectedIndex(newSelectedIndex);
        // now that we did not get lost, we can remove all the other indices
        removeAllItems();
        StringBuilder sb1 = new StringBuilder();
        // Zero is never written, so in that case the NDO keeps whatever straightTabCount it
        // already has.
        if (m_straightTabCount != 0)
            m_tabNDO.setAttributeValue(
                    "straightTabCount", m_straightTabCount);
        //determine the tabNDO's children (which represent the subpages)
        NDOList itemNDOs = (NDOList)m_tabNDO.getChild("tabitems");
        // Returning here leaves the control with no items, and the change index is not set back.
        if (itemNDOs == null)
            return;
        for (INDOObject itemNDO : (List<INDOObject>) itemNDOs.getChildren()) {
            String tabName = (String) itemNDO.getAttributeValue("name");
            String pageURL = (String) itemNDO.getAttributeValue("pageURL");
            String pageId = (String) itemNDO.getAttributeValue("pageid");
            // the "pagename" attribute, to be used for natural pages
            String pageName = (String) itemNDO.getAttributeValue("pagename");
            // see if there is a level set
            Object levelObject = itemNDO.getAttributeValue("level");
            Object closeObject = itemNDO.getAttributeValue("close");
            int level = 0;
            boolean close = false;
            // A level that is not an integer throws NumberFormatException out of the load.
            if (levelObject != null)
                level = Integer.parseInt(levelObject.toString());
            // Only the text "true", in any case, closes; every other value keeps close false.
            if (closeObject != null && "true".equalsIgnoreCase(""+closeObject))
                close = true;
            // An empty pageid is unset on the NDO and treated as null from here on, so it never
            // reaches the summary, the URL rewriting or addItem.
            if (pageId != null && pageId.length() == 0) {
                // we try to avoid PageID handling for empty pages,
                // so we always disable the automated ID generation by
                // setting the pageId value to null
                itemNDO.unset("pageid");
                pageId = null;
            }
            sb1.append(tabName);
            if (pageURL != null && !".html".equalsIgnoreCase(pageURL))
                sb1.append(pageURL);
            // Rewriting is only done for non-blank URLs other than ".html"; any other URL goes to
            // addItem unchanged.
            if (pageURL != null
                    && !".html".equalsIgnoreCase(pageURL)
                    && pageURL.trim().length() > 0) {
                AbstractNDOAdapter adapter = (AbstractNDOAdapter)
                    m_tabNDO.getGraph().getAdapter();
                String sessionId = adapter.findSessionId();
                // The pagename variant below builds its subsession id from this one plus the tab
                // NDO's relName, e.g. "S1" and "tabs" give "S1_tabs".
                String subSessionId = adapter.findSubsessionId();
                // now we will check if there already is a pageId set.
                // if so, we might want to access the pageUrl from our pageinfo
                // table in the application context *plus* instruct the page
                // to re-load state rather than creating a new model
                if (pageId != null && NDOUtil.isNatpageUrl(pageURL)) {
                    // A URL already stored for this pageId in the application context replaces the
                    // NDO value, so the page reloads its state instead of getting new parameters.
                    String oldURL = adapter.getPageContext()
                        .getApplicationContext().getPageInfo(pageId);
                    if (ServerLog.inDebugMode() && oldURL != null)
                        ServerLog.append("D", "NDOTABSUBPAGESInfo.loadFromDataSource(): reusing pageInfo pageId=" +
                                pageId + " -> " + oldURL);
                    // Example: "p.html?x=1" with session "S", subsession "T" and pageId "P7"
                    // becomes
                    // "p.html?x=1&SESSIONID=S&SUBSESSIONID=T&ONUNLOADBEHAVIOUR=NOTHING&MODELID=P7".
                    // ONUNLOADBEHAVIOUR is only added together with MODELID.
                    if (oldURL == null) {
                        // each session parameter is only added
                        // if it is currently missing:
                        if (pageURL.indexOf("SESSIONID") < 0)
                            pageURL = pageURL + "&SESSIONID=" + sessionId;
                        if (pageURL.indexOf("SUBSESSIONID") < 0)
                            pageURL = pageURL + "&SUBSESSIONID=" + subSessionId;
                        if (pageURL.indexOf("MODELID") < 0)
                            pageURL = pageURL + "&ONUNLOADBEHAVIOUR=NOTHING&MODELID=" + pageId;
                    }
                    else {
                        pageURL = oldURL;
                    }
                }
                else
                // variant 2 of creating our session and subsession: the pagename
                // is used
                if (pageName != null && pageName.length() > 0) {
                    // we want to convert our fulName to a relName, because the
                    // framework only likes relNames...
                        String subSessionID = subSessionId + "_" + m_tabNDO.getGraph().fullName2relName(
                                    m_tabNDO.getFullName());
                        if (pageURL.indexOf("SESSIONID") < 0)
                            pageURL = pageURL + "&SESSIONID=" + sessionId;
                        // if there is no "/" in the page name, we will
                        // add the project name prefix ourselves...
                        if (pageName.indexOf("/") < 0)
                            pageName = "/" +
                                adapter.getPageContext().getProjectName() + "/" + pageName;
                        // A page name without "/" has already been prefixed, e.g. "orders" in
                        // project "demo" becomes "/demo/orders". Only the first case-sensitive
                        // "/cisnatural/NatLogon" is replaced.
                        pageURL = pageURL.replaceFirst("/cisnatural/NatLogon", pageName);
                        // another stupid-ass convention of the framework:
                        // when converting to upper case, our lower case lettering gets lost...
                        if (adapter.isNatUpperCase())
                                pageURL = pageURL.replaceFirst(
                                    "CISNATURAL/NATLOGON\\.HTML",
                                    "cisnatural/NatLogon\\.html");
                        if (pageURL.indexOf("SUBSESSIONID") < 0)
                            pageURL += "&SUBSESSIONID=" + subSessionID;
                        // These two parameters are appended in the pagename variant every time,
                        // even when already present.
                        pageURL += "&ONUNLOADBEHAVIOUR=NOTHING&ONPAGESWITCH=SEND";
                }
                // This applies to every URL that reached the rewriting block, whichever variant,
                // if any, changed it.
                if (adapter.isNatUpperCase())
                    // convention of the framework: "Parameters"
                    // are used in lower case, which gets lost
                    // when using one-page mode with upper case...
                    pageURL = StringMgmt.replaceInString(
                            "XCIPARAMETERS", "xciParameters", pageURL); //$NON-NLS-1$
                // The rewritten URL is written back to the NDO, so in the natpage variant the next
                // load finds the parameters present and adds none.
                itemNDO.setAttributeValue("pageURL", pageURL);
            }
            if (pageId != null)
                sb1.append(pageId);
            // Items are added in NDO child order, so control item i matches tabitems child i;
            // closeTab relies on this.
            super.addItem(tabName, pageURL, pageId, level, close);
        }
        // this is the grand finale: if we find no change at all, then we
        // assume that the whole reload was unneeded, and we reset the
        // change index to the old value
        if (sb1.toString().equals(sb.toString()))
            m_changeIndex = old_change_index;
    }

    @Override
    public void setNDO(INDOObject ndo) {
       ServerLog.append("I", ".....> NDOTABSUBPAGESInfo.setNDO");
       m_tabNDO = ndo;
    }

    /**
     * The pager is triggered first, and only when the selected index is at or beyond the straight
     * tab count. Its name comes from item selectedIndex minus straightTabCount, e.g. count 3 and
     * index 5 give item 2. The generated "trigger" method runs on the adapter last, with the tab
     * NDO's query as binding.
     */
    @Override
    public void trigger() {
            //We override the trigger method because we have to trigger our NDO
            //(TabNDO) first, so that all subsequent processActions take place
            //from our TabNDO
            if (m_pager != null && super.getSelectedIndex() >= m_straightTabCount)
                    m_pager.trigger(
                        super.getSelectedIndex(),
                        super.getItems()[super.getSelectedIndex()-m_straightTabCount].getName());
            super.trigger();
            final String methodName = NDOUtil.generateMethodName(m_tabNDO, "trigger");
            AbstractNDOAdapter adapter = ((AbstractNDOAdapter) m_tabNDO.getGraph().getAdapter());
            adapter.invokeMethod(methodName, m_tabNDO.getQuery());
    }

    /**
     * Close all tabs.
     */
    public void closeAllTabs() {
        // in addition to the standard behavior of tab components,
        // we want to discard all other pages of the open tabs,
        // together with their session/transaction/window objects...
        NDOList itemNDOs = (NDOList)m_tabNDO.getChild("tabitems");
        // Without tabitems nothing is closed, and the control, the selection and the NDO stay as
        // they are.
        if (itemNDOs == null)
            return;
        // we take the interaction session mgr *once* and assume it does not
        // change...
        IInteractionSessionMgr interactionSessionMgr =
            InteractionSessionMgrFactory.getInteractionSessionMgr();
        // now, since discarding pages will modify the collection of
        // page contexts, we will have to make a copy first...
        ArrayList<IPageContext> discards = new ArrayList<IPageContext>();
        // For each item, the page contexts with its pageId get xciTerminate when dynamic, are
        // unregistered, and the page state is removed. Afterwards the NDO children, control items
        // and selection are cleared and the generated "closeAllTabs" method is invoked.
        INDOAdapter adapter = m_tabNDO.getGraph().getNDOAdapter();
        IApplicationContext app = adapter.getPageContext().getApplicationContext();
        NDOManager ndoManager = ((AbstractNDOAdapter)adapter).getNDOManager();
        Collection<IPageContext> pages = app.getPageContexts();
        // An item without a pageid matches no page context.
        for (INDOObject itemNDO : (List<INDOObject>) itemNDOs.getChildren()) {
            String pageId = (String) itemNDO.getAttributeValue("pageid");
            String tabName = (String) itemNDO.getAttributeValue("name");
            if (ServerLog.inDebugMode())
                ServerLog.append("D",
                    "NDOTABSUBPAGESInfo.closeAllTabs(): cleaning pageId=" + pageId +
                    " name=" + tabName +
                    " currentTabCount=" + getItems().length);
            // ...and let's see if any of the pages is triggered...
            for (IPageContext pc : pages) {
                // test everyting only for those pages that are affected..
                if (pc.getPageId().equals(pageId)) {
                     Adapter ndoPage = pc.getNDO().getAdapter();
                     // there is a nifty fuckup in the framework that can not even
                     // be avoided on the XCI level:
                     // if you select a tab with an onUnload and then delete the
                     // tab, then the remove action will overwrite the triggered
                     // page, which is then not destroyed. we work around this
                     // issue by triggering an xciTerminate on those pages...
                     if (ndoPage instanceof IDynamicAccess)
                         ((IDynamicAccess)ndoPage).invokeMethod("xciTerminate");
                     // we store our discarded page in an extra list, though
                     discards.add(pc);
                }
            }
            // Each page is unregistered under its own session, subsession and class name, but with
            // the tab item's pageId.
            for (IPageContext pc : discards) {
                 Adapter ndoPage = pc.getNDO().getAdapter();
                 interactionSessionMgr.removeAdapter(
                     ndoPage.findSessionId(),
                     ndoPage.findSubsessionId(),
                     XCIPageUtil.buildJavaClassName(
                             ndoPage.findPageApplication(),
                             pc.getPageName()),
                      pageId);
            }
            // now we will remove the page state, too: just in case...
            ndoManager.removePageState(pageId);
            if (ServerLog.inDebugMode())
                ServerLog.append("D",
                    "NDOTABSUBPAGESInfo.closeAllTabs(): finished cleanup pageId=" + pageId +
                    " remainingPageInfo=" + app.getPageInfo(pageId));
            // now let's re-set our list for the next iteration
            discards.clear();
        }
        // let's remove all those items...
        itemNDOs.deleteAllChildren();
        super.removeAllItems();
        // The control and the NDO both get -1, meaning no tab is selected.
        super.setSelectedIndex(-1);
        m_tabNDO.setAttributeValue("selectedIndex", "-1");
        final String methodName = NDOUtil.generateMethodName(m_tabNDO, "closeAllTabs");
        AbstractNDOAdapter a = ((AbstractNDOAdapter) m_tabNDO.getGraph().getAdapter());
        a.invokeMethod(methodName, m_tabNDO.getQuery());
    }

    /**
     * Close tab.
     */
    public void closeTab() {
        int closedIndex = super.getClosedIndex();
        // Index 0, and the -1 that means none, are ignored, so the first tab is never closed here.
        if (closedIndex < 1)
            return;
        NDOList itemNDOs = (NDOList)m_tabNDO.getChild("tabitems");
        // closedIndex addresses both the NDO child and the control item, which holds because
        // loadFromDataSource adds items in child order.
        INDOObject itemNDO = itemNDOs.getChild(closedIndex);
        String pageId = (String) itemNDO.getAttributeValue("pageid");
        String tabName = (String) itemNDO.getAttributeValue("name");
        if (ServerLog.inDebugMode())
            ServerLog.append("D",
                "NDOTABSUBPAGESInfo.closeTab(): closedIndex=" + closedIndex +
                " pageId=" + pageId +
                " name=" + tabName +
                " selectedIndex=" + super.getSelectedIndex());
        INDOAdapter adapter = m_tabNDO.getGraph().getNDOAdapter();
        // reuse all our page contexts...
        IApplicationContext app = adapter.getPageContext().getApplicationContext();
        NDOManager ndoManager =
            ((AbstractNDOAdapter)adapter).getNDOManager();
        Collection<IPageContext> pages = app.getPageContexts();
        // copy all our triggered page contexts in a list and (this is
        // completely irregular) deactivate them *before* any processing happens...
        // now, since discarding pages will modify the collection of
        // page contexts, we will have to make a copy first...
        ArrayList<IPageContext> discards = new ArrayList<IPageContext>();
        for (IPageContext pc : pages) {
            // test everyting only for those pages that are affected..
            if (pc.getPageId().equals(pageId)) {
                // look for a dynamic access object and discard the page
                // (if we are dealing with a dynamic page)
                Adapter ndoPage = pc.getNDO().getAdapter();
                 // there is a nifty fuckup in the framework that can not even
                 // be avoided on the XCI level:
                 // if you select a tab with an onUnload and then delete the
                 // tab, then the remove action will overwrite the triggered
                 // page, which is then not destroyed. we work around this
                 // issue by triggering an xciTerminate on those pages...
                if (ndoPage instanceof IDynamicAccess)
                    ((IDynamicAccess)ndoPage).invokeMethod("xciTerminate");
                // we store our discarded page in an extra list, though
                discards.add(pc);
            }
        }
        // since we now have all our stuff in the list, let's unregister...
        // this is still not robust if there are several tabComponents with the
        // same stuff, but it's better than having to restart the servlet..
        for (IPageContext pc : discards) {
            // Same unregistering as in closeAllTabs, for this single pageId.
            Adapter ndoPage = pc.getNDO().getAdapter();
            InteractionSessionMgrFactory.getInteractionSessionMgr().removeAdapter(
                            ndoPage.findSessionId(),
                            ndoPage.findSubsessionId(),
                            XCIPageUtil.buildJavaClassName(
                                    ndoPage.findPageApplication(),
                                    pc.getPageName()),
                            pageId);
        }
        // now we will remove the page state, too: just in case...
        ndoManager.removePageState(pageId);
        if (ServerLog.inDebugMode())
            ServerLog.append("D",
                "NDOTABSUBPAGESInfo.closeTab(): finished cleanup pageId=" + pageId +
                " remainingPageInfo=" + app.getPageInfo(pageId));
        discards.clear();
        // let's remove just this one item...
        itemNDOs.deleteChild(closedIndex);
        // The NDO child is deleted by position, the control item by tab name.
        super.removeItem(tabName);
        int selectedIndex = super.getSelectedIndex();
        // if the selected index is the same as the closed index, we need to trigger
        // the re-direct...
        boolean doPostClose = (closedIndex == selectedIndex);
        // reset the closed index while we are at it...
        super.setClosedIndex(-1);
        // Closing the selected tab selects the one before it, e.g. closing selected tab 2 selects
        // tab 1, writes it to the NDO and triggers it. Because closedIndex is at least 1, this
        // stays at 0 or above. Closing any other tab only suppresses default processing.
        if (doPostClose) {
            // change tab with "discard" command...
            selectedIndex--;
            super.setSelectedIndex(selectedIndex);
            // update the NDO as well...
            m_tabNDO.setAttributeValue("selectedIndex", ""+selectedIndex);
            // and trigger our tab again...
            trigger();
        }
        else
            // let's try to suppress re-rendering...
            NDOUtil.suppressProcessAsDefault(m_tabNDO);
    }

    @Override
    public void discard() {
        ServerLog.append("I", ".....> NDOTABSUBPAGESInfo.discard");
        m_tabNDO = null;
    }

    /**
     * Mirrors the index into the NDO as a string while bound; after discard only the control
     * changes.
     */
    @Override
    public void setSelectedIndex(int selectedIndex) {
        if (m_tabNDO != null)
                m_tabNDO.setAttributeValue("selectedIndex", ""+selectedIndex);
        super.setSelectedIndex(selectedIndex, false);
    }

    @Override
    public String[] findDynamicAccessProperties() {
        return null;
    }

    @Override
    public Class getClassForProperty(String propertyName) {
        return null;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        return null;
    }

    @Override
    public void invokeMethod(String methodName) {
    }

    /**
     * Names are matched case-insensitively and values are parsed from their string form, so a
     * non-numeric value throws NumberFormatException. "pagerCount" replaces any existing pager;
     * other names are ignored.
     */
    @Override
    public void setPropertyValue(String propertyName, Object value) {
        if (propertyName.equalsIgnoreCase("straightTabCount")){
            m_straightTabCount = Integer.parseInt("" + value);
            if (m_tabNDO != null)
                m_tabNDO.setAttributeValue("straightTabCount", "" + m_straightTabCount);
        }
        if (propertyName.equalsIgnoreCase("pagerCount"))
            m_pager = new PagerInfo(Integer.parseInt("" + value));
    }

    /**
     * Null until a "pagerCount" property has been set.
     */
    public PagerInfo getPager() {
        return m_pager;
    }

}
